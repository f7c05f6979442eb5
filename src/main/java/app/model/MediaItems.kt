package app.model

import android.net.Uri

/** A photo read from MediaStore. */
data class ImageItem(
    val id: String,
    val title: String,
    val duration: Long = 0,
    val thumbnail: Uri? = null,
    val folderName: String,
    val size: String,
    val path: String,
    val artUri: Uri
)

/** A video read from MediaStore. */
data class VideoItem(
    val id: String,
    val title: String?,
    val duration: Long,
    val folderName: String,
    val size: String,
    val path: String,
    val uri: Uri
)

/** A video folder: its bucket id, name and the cover shown for it. */
data class FolderItem(val id: String, val name: String, val cover: Uri)

/** A photo album: its bucket id, name, cover and the count shown under it. */
data class BucketItem(val id: String, val name: String, val thumbnailPath: Uri, val count: String)
