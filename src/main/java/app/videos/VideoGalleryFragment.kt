/*
 * Shows the device's videos in a list. onViewCreated hides the list, shows a progress indicator
 * and starts an IO coroutine that runs loadVideos. loadVideos fills the shared videos list from a
 * MediaStore query, newest first, through an async job kept in videoLoad. The coroutine then
 * switches to the main thread, checks that job, and either binds a VideoAdapter or shows a
 * no-media message. binding must be set by onCreateView before onViewCreated uses it, and
 * onDestroyView cancels the loader.
 */
package app.videos

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.binding.FragmentVideosBinding
import app.gallery.VideoAdapter
import app.model.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class VideoGalleryFragment : BaseFragment(){
    /**
     * This is replaced by a fresh list at each loadVideos call and read on the main thread to
     * build the adapter.
     */
    private var videos : ArrayList<VideoItem>? = null
    lateinit var binding: FragmentVideosBinding
    private var adapter: VideoAdapter? = null
    /**
     * Holds the async query started in loadVideos, and onViewCreated checks that it has completed
     * before updating views.
     */
    private var videoLoad : Job? = null
    /**
     * Holds the outer loader coroutine for the current view, so onDestroyView can cancel it.
     */
    private var viewLoadJob : Job? = null

    /**
     * Fills videos with every external video that has a positive duration. Exceptions at the
     * per-row, cursor and scope levels are printed, not rethrown, so a failure leaves a partial or
     * empty list.
     */
    private suspend fun loadVideos() {
        videos = ArrayList()
        try {
            // Because of coroutineScope, loadVideos returns only after the async child finishes,
            // so the caller sees the finished list.
            coroutineScope {
                val orderBy = MediaStore.Video.Media.DATE_TAKEN

                videoLoad = async {
                    val projection = arrayOf(
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns._ID,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.DATE_ADDED,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.BUCKET_ID
                    )

                    // Rows are sorted by DATE_TAKEN descending, so the newest videos come first in
                    // the list.
                    val cursor = requireActivity().contentResolver?.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        "$orderBy DESC"
                    )
                    try {
                        // On a fresh cursor, moveToNext lands on the first row. If it returns
                        // false, the result is empty and nothing is added.
                        if (cursor != null && cursor.moveToNext()) {
                            do {
                                // When a column is null, the value falls back to a placeholder
                                // such as "Unknown", "Internal Storage" or "0".
                                val title: String? =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)) ?: "Unknown"

                                val id: String =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)) ?: "Unknown"

                                val bucket: String =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)) ?: "Internal Storage"

                                val bucketId =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID))

                                val size: String =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)) ?: "0"

                                val data: String =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)) ?: "Unknown"

                                // DURATION is read as text and parsed, and a null gives 0. For
                                // example, a row with no duration becomes 0 and is skipped below.
                                val duration: Long =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))?.toLong() ?: 0


                                // This per-row try logs a row that fails and lets the loop go on
                                // with the next row.
                                try {
                                    val uri = Uri.fromFile(File(data))
                                    // Only videos with a positive duration reach the list.
                                    if (duration > 0){
                                        val currentVideos = VideoItem(id,
                                            title, duration, bucket, size, data, uri
                                        )
                                        videos?.add(currentVideos)
                                    }
                                }
                                catch (e: Exception)
                                {
                                    e.printStackTrace()
                                }

                            } while (cursor.moveToNext())
                        }
                        cursor?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                (videoLoad as Deferred<*>).await()
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDestroyView() {
        // Cancels the loader for this view and drops the reference; the next onViewCreated starts
        // a new one.
        viewLoadJob?.cancel()
        viewLoadJob = null
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment

        binding = FragmentVideosBinding.inflate(inflater,container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list stays hidden, and the progress indicator stays visible, until the query result
        // is known.
        binding.VideoRV.visibility = View.GONE
        binding.progressAlbum.visibility = View.VISIBLE
        // The MediaStore query runs off the main thread on the IO dispatcher.
        viewLoadJob = CoroutineScope(Dispatchers.IO).launch {
            loadVideos()

            // Views are changed only on the main thread, so the coroutine switches back before it
            // touches binding.
            withContext(Dispatchers.Main){
                if (videoLoad?.isCompleted!!){
                    try {
                        binding.VideoRV.visibility = View.VISIBLE
                        binding.progressAlbum.visibility = View.GONE
                        // A non-empty list gets a new VideoAdapter. An empty one hides both the
                        // list and the progress indicator and shows the no-media text instead.
                        videos?.let { list ->
                            if (list.isNotEmpty()) {
                                adapter = VideoAdapter(requireContext(), list, false)
                                adapter?.let { binding.VideoRV.adapter = it }
                            }
                            else
                            {
                                binding.VideoRV.visibility = View.GONE
                                binding.progressAlbum.visibility = View.GONE
                                binding.noMediaFoundTv.visibility = View.VISIBLE
                            }
                        }
                    }
                    catch (e: IllegalStateException){
                        e.printStackTrace()
                    }
                    catch (e: ClassCastException){
                        e.printStackTrace()
                    }
                    catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }

        }
    }

}
