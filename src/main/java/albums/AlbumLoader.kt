/*
 * Builds the video folder list from one MediaStore query sorted by date added, newest first. The
 * first row met for each bucket id makes that folder, so its cover is the bucket's most recently
 * added video, and folders come in the order of their newest video.
 */
package albums

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import app.model.FolderItem
import java.io.File

/** Reads the video folders from MediaStore. */
object AlbumLoader {

    /** One folder per bucket id, newest first; each one's newest video is its cover. */
    @JvmStatic
    fun loadAlbums(context: Context): ArrayList<FolderItem> {
        val albums = ArrayList<FolderItem>()
        val seen = HashSet<String>()
        context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA),
            null, null, "${MediaStore.Video.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a bucket id are skipped.
                val id = cursor.getString(0) ?: continue
                if (seen.add(id)) {
                    albums.add(FolderItem(id, cursor.getString(1) ?: "", Uri.fromFile(File(cursor.getString(2) ?: ""))))
                }
            }
        }
        return albums
    }
}
