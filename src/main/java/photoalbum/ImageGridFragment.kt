/*
 * Loads every external image on an IO coroutine and shows the images in a three-column grid, with
 * a progress view until the images are ready and a no-media view when none are found.
 * onViewCreated starts the first load, and a swipe on the root refresh layout calls
 * refreshGallery, which clears the shared images list and runs loadImages again. loadImages fills
 * images and stores its query job in pendingLoad, which both callers check before they change any
 * view on the main thread. onViewCreated must run before any refresh, because refreshGallery
 * dereferences pendingLoad with !!, and only loadImages sets it.
 */
package photoalbum

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import app.base.BaseFragment
import app.model.ImageItem

import app.binding.PhotosFragmentBinding

import gallery.PhotoAdapter

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import app.ir.AppPrefs

class ImageGridFragment : BaseFragment(), PhotoAdapter.OnPhotoClickListener {
    lateinit var binding : PhotosFragmentBinding
    private var adapter: PhotoAdapter? = null
    private lateinit var prefHelper: AppPrefs
    /**
     * The async query job from the latest loadImages call. Both UI blocks check isCompleted on it
     * before they touch the views.
     */
    private var pendingLoad: Job?= null
    /**
     * The outer IO coroutine of the latest load. Its CoroutineScope is not tied to the fragment,
     * so the cancel in onDestroyView is what stops it.
     */
    private var loadJob: Job? = null
    /**
     * A single shared list. loadImages appends to it in place, and each PhotoAdapter gets this
     * same instance.
     */
    private var images: ArrayList<ImageItem>? = null

    // Reads all external images, newest first, into images and waits for the query to finish.
    private suspend fun loadImages() {
        // The list is created once and then reused. Later loads append to it, so refreshGallery
        // clears it first.
        if (images == null) {
            images = ArrayList()
        }
        try {
            // coroutineScope suspends until the async child finishes, so loadImages returns only
            // after every row has been read or the query has failed.
            coroutineScope {
                try {
                    pendingLoad = async {
                        val str = "bucket_display_name"
                        val str2 = "_id"
                        val projection = arrayOf("title", "_size", str2, str, "_data", "date_added", "bucket_id")

                        // Rows come sorted by date taken, largest value first.
                        val sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC"
                        // If the resolver returns null, no rows are added and images is left as it
                        // was.
                        val query = requireActivity().contentResolver?.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            sortOrder
                        )
                        // The first moveToNext moves to row one. An empty cursor skips the loop
                        // entirely.
                        if (query != null && query.moveToNext()) {
                            do {
                                // Null columns get fallback strings. For example, a null _size
                                // becomes "0" and a null _data becomes "Unknown", so File and Uri
                                // can still be built.
                                val title = query.getString(query.getColumnIndex("title")) ?: "Unknown"
                                val id = query.getString(query.getColumnIndex(str2)) ?: "Unknown"
                                val bucketDisplayName =
                                    query.getString(query.getColumnIndex(str)) ?: "Internal Storage"
                                val bucketId: String? =
                                    query.getString(query.getColumnIndex("bucket_id"))
                                var size = query.getString(query.getColumnIndex("_size"))
                                if (size == null) {
                                    size = "0"
                                }
                                var path = query.getString(query.getColumnIndex("_data"))
                                if (path == null) {
                                    path = "Unknown"
                                }
                                try {
                                    // Builds a file URI from the raw path column.
                                    val fromFile = Uri.fromFile(File(path))
                                    images?.add(
                                        ImageItem(
                                            id,
                                            title,
                                            0L,
                                            null,
                                            bucketDisplayName,
                                            size,
                                            path,
                                            fromFile
                                        )
                                    )
                                } catch (e: java.lang.Exception) {
                                    // A row that throws is logged and skipped, and the loop
                                    // continues with the next row.
                                    e.printStackTrace()
                                }
                            } while (query.moveToNext())
                        }
                        // The cursor is closed after the last row has been read.
                        query?.close()
                    }
                    (pendingLoad as Deferred<*>).await()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * A reload only starts when the previous load has finished; otherwise the refresh indicator
     * is stopped.
     */
    private fun refreshGallery() {
        // Hides the grid and shows progress while the reload runs.
        binding.allPhotosList.visibility = View.GONE
        binding.progressAlbum.visibility = View.VISIBLE
        // A reload starts only after the previous query job is done. isCompleted is also true for
        // a job that was cancelled or that failed.
        if (pendingLoad!!.isCompleted) {
            // The body only launches a job in an unrelated scope, so runBlocking returns without
            // waiting for the load.
            runBlocking {
                binding.allPhotosList.recycledViewPool.clear()
                // The adapter is told the data changed before the list is cleared below.
                adapter?.notifyDataSetChanged()
                if (images != null) {
                    // Clearing the list stops the next load from adding a second copy of every
                    // image.
                    images?.clear()
                    loadJob = CoroutineScope(Dispatchers.IO).launch {
                        loadImages()
                        withContext(Dispatchers.Main) {
                            if (pendingLoad!!.isCompleted) {
                                // Holds the progress view for 1000 ms before the results are
                                // shown.
                                delay(1000)
                                try {
                                    binding.allPhotosList.visibility = View.VISIBLE
                                    binding.progressAlbum.visibility = View.GONE
                                    if (images!!.isNotEmpty()) {
                                        binding.root.isRefreshing = false
                                        binding.noMediaFound.visibility = View.GONE
                                        // Builds a fresh adapter over the same images list and
                                        // attaches it to the grid.
                                        adapter = PhotoAdapter(
                                            requireContext(), prefHelper, images!!,
                                            this@ImageGridFragment
                                        )
                                        binding.allPhotosList.adapter = adapter
                                        adapter?.notifyDataSetChanged()
                                    } else {
                                        // When the load finds nothing, the grid and progress are
                                        // hidden, the no-media view is shown, and the spinner
                                        // stops.
                                        binding.allPhotosList.visibility = View.GONE
                                        binding.progressAlbum.visibility = View.GONE
                                        binding.noMediaFound.visibility = View.VISIBLE
                                        binding.root.isRefreshing = false
                                    }
                                } catch (ex: IllegalStateException) {
                                    ex.printStackTrace()
                                } catch (ex: ClassCastException) {
                                    ex.printStackTrace()
                                }catch (ex:Exception){
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A load is still running, so only the swipe spinner stops. The running load updates
            // the views when it finishes.
            binding.root.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        // Cancels the outer load so it cannot touch binding after the view is gone.
        loadJob?.cancel()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = PhotosFragmentBinding.inflate(inflater, container, false)
        // The grid has three columns.
        binding.allPhotosList.layoutManager = GridLayoutManager(context, 3)
        // A swipe on the root layout reloads the gallery.
        binding.root.setOnRefreshListener {
            refreshGallery()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // prefHelper is set here, before either load callback builds a PhotoAdapter with it.
        prefHelper = AppPrefs.getInstance(requireActivity())
        binding.allPhotosList.visibility = View.GONE
        binding.progressAlbum.visibility = View.VISIBLE
                    // The first load. Unlike refreshGallery, it neither clears images nor waits
                    // before showing the results.
                    loadJob = CoroutineScope(Dispatchers.IO).launch {
                        loadImages()
                        withContext(Dispatchers.Main) {
                            // The views change only if the query job is done.
                            if (pendingLoad!!.isCompleted) {
                                if (images!!.isNotEmpty()) {
                                    try {
                                        binding.allPhotosList.visibility = View.VISIBLE
                                        binding.progressAlbum.visibility = View.GONE
                                        if (images!!.isNotEmpty()) {
                                            binding.root.isRefreshing = false
                                            adapter = PhotoAdapter(
                                                requireContext(), prefHelper, images!!,
                                                this@ImageGridFragment
                                            )
                                            binding.allPhotosList.adapter = adapter
                                            adapter?.notifyDataSetChanged()
                                        }
                                    } catch (ex: IllegalStateException) {
                                        ex.printStackTrace()
                                    } catch (ex: ClassCastException) {
                                        ex.printStackTrace()
                                    }
                                } else {
                                    // The empty case shows the no-media view. The refresh spinner
                                    // is not reset here.
                                    binding.allPhotosList.visibility = View.GONE
                                    binding.progressAlbum.visibility = View.GONE
                                    binding.noMediaFound.visibility = View.VISIBLE

                                }
                            }
                        }


        }

    }

}
