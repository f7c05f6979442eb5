/*
 * Lists the device's video folders. A coroutine on the IO dispatcher queries MediaStore for
 * videos, newest first, and builds one FolderItem per distinct bucket name. It then switches to
 * the main thread and either hands that list to an AlbumAdapter or shows the no-media text.
 * onViewCreated starts the scan only after onCreateView has inflated the binding and loaded
 * prefHelper, which the adapter needs. The fragment passes itself to the adapter as its click
 * listener, and onDestroyView cancels the running load.
 */
package app.videos

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.efs.universal.EFSMirrorSmartRemote.videos.EFSVideosActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File

class VideoListFragment : app.base.BaseFragment(), app.gallery.AlbumAdapter.AlbumClickListener {
    /**
     * Holds the Deferred created inside fetchVideos and is null until the first scan starts;
     * onViewCreated reads it after the scan to check that it completed.
     */
    var pendingJob: kotlinx.coroutines.Job? = null
    /**
     * The outer IO coroutine started in onViewCreated, kept so onDestroyView can cancel it.
     */
    private var loadJob: kotlinx.coroutines.Job? = null
    /**
     * Replaced by a new empty list at the start of each scan and filled on the IO thread, then
     * read on the main thread only after the scan has been awaited.
     */
    private var folders: ArrayList<app.model.FolderItem>? = null
    private var adapter: app.gallery.AlbumAdapter? = null

    lateinit var binding: app.binding.FragmentVideoAlbumBinding
    lateinit var prefHelper: app.ir.AppPrefs

    /**
     * Fetches Video Files from storage
     */
    private suspend fun fetchVideos() {
        folders = ArrayList()
        val videoList = ArrayList<app.model.VideoItem>()
        val list = ArrayList<String>()
        // coroutineScope keeps fetchVideos suspended until the async child finishes, so the caller
        // sees the filled folders list once it resumes.
        kotlinx.coroutines.coroutineScope {
            pendingJob = async {
                val contentResolver =
                    activity?.contentResolver
                // Sorting by DATE_ADDED descending means the first row seen for each folder is its
                // newest video, and that video's Uri becomes the folder's Uri below.
                val cursor = contentResolver?.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.BUCKET_ID
                        ),
                        null,
                        null,
                        "${MediaStore.Video.Media.DATE_ADDED} DESC"
                    )
                // A null cursor, from a missing activity or no provider result, leaves folders
                // empty, which later shows the no-media text.
                if (cursor != null) {
                    try {
                        // moveToNext positions on the first row before the do-while, so an empty
                        // cursor skips the loop entirely.
                        if (cursor.moveToNext()) {
                            do {
                                try {
                                    val name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)) ?: "Unknown"
                                    val id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)) ?: "Unknown"
                                    // A video with no bucket name is filed under "Internal
                                    // Storage", which the folder check below leaves out of the
                                    // list.
                                    val folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)) ?: "Internal Storage"
                                    val folderId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)) ?: "Unknown"
                                    val size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) ?: "0"
                                    val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)) ?: "Unknown"
                                    // A duration that is not a number throws here; the outer catch
                                    // then ends the whole scan, keeping only the folders added
                                    // before that row.
                                    val duration = cursor
                                        .getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))?.toLong() ?: 0L
                                    try {
                                        val file = File(filePath)
                                        val fileUri = Uri.fromFile(file)
                                        // Only videos with a positive duration whose file still
                                        // exists go into videoList, while the folder check below
                                        // runs for every row regardless.
                                        if (duration > 0) {
                                            val data = app.model.VideoItem(
                                                id, name,
                                                duration, folderName, size, filePath, fileUri)
                                            if (file.exists()) {
                                                videoList.add(data)
                                            }
                                        }
                                        // Folders are deduplicated by name, not by BUCKET_ID, so
                                        // two buckets sharing a name appear once; for example,
                                        // rows from Camera, Camera and Download give two folders.
                                        if (!list.contains(folderName) && !folderName.contains(
                                                "Internal Storage"
                                            )
                                        ) {
                                            list.add(folderName)
                                            folders?.add(
                                                app.model.FolderItem(
                                                    folderId,
                                                    folderName,
                                                    fileUri
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // Leaving the async block stops the scan at this row; folders
                                    // added so far stay in the list.
                                    return@async
                                }
                            } while (cursor.moveToNext())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@async
                    }
                    // Closing sits in its own try so a failure while closing does not discard the
                    // folders already collected.
                    try {
                        cursor.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            (pendingJob as Deferred<*>).await()
        }
    }

    override fun onDestroyView() {
        // Cancelling before super means the pending main-thread update can be skipped, since
        // withContext checks for cancellation before entering its block.
        loadJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Called on Creation of View
     */
    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        binding = app.binding.FragmentVideoAlbumBinding.inflate(inflater,container,false)
        val v = binding.root
        // Loaded here so it is ready before onViewCreated passes it to the adapter.
        prefHelper = app.ir.AppPrefs.getInstance(requireActivity())
        return v
    }

    /**
     * Called when View is created
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list stays hidden behind the progress indicator until the scan result arrives.
        binding.videosAlbumRv.visibility = android.view.View.GONE
        binding.progressAlbum.visibility = android.view.View.VISIBLE

        // A standalone IO scope, not tied to the fragment's lifecycle, so only cancelling loadJob
        // stops it.
        loadJob = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {

            fetchVideos()

            // Views may only be touched on the main thread, so the result is applied after
            // switching to Dispatchers.Main.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main)
            {

                if (folders != null) {
                    if (folders!!.isNotEmpty()) {

                        // fetchVideos has already awaited pendingJob, so this is true after a
                        // normal return.
                        if (pendingJob!!.isCompleted) {

                            try {
                                binding.videosAlbumRv.visibility = android.view.View.VISIBLE
                                binding.progressAlbum.visibility = android.view.View.GONE

                                // The adapter shows the folders that the scan found.
                                adapter = app.gallery.AlbumAdapter(
                                    requireContext(),
                                    folders!!,
                                    prefHelper,
                                    this@VideoListFragment
                                )

                                if (adapter != null) {
                                    binding.videosAlbumRv.adapter = adapter
                                }
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        // An empty scan hides both the list and the progress indicator and shows
                        // the no-media message instead.
                        binding.videosAlbumRv.visibility = android.view.View.GONE
                        binding.progressAlbum.visibility = android.view.View.GONE
                        binding.noMediaFoundTv.visibility = android.view.View.VISIBLE
                    }
                }
            }
        }
    }

}
