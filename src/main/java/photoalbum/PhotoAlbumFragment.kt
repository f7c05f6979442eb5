/*
 * Lists the device's image folders from MediaStore and shows them as albums in a RecyclerView.
 * onCreateView inflates the binding, and onViewCreated shows a progress view and starts an IO
 * coroutine that runs loadPhotos. loadPhotos fills bucketList inside an async job held in pending;
 * the coroutine then switches to the main thread and shows either the album adapter or the
 * no-media view. bucketList and pending are shared between the IO work and the main-thread block,
 * and onDestroyView cancels loadJob.
 */
package photoalbum

import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AlbumsBinding
import app.ir.AppPrefs
import gallery.AlbumAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.base.BaseFragment
import app.model.BucketItem
import app.model.ImageItem
import java.io.File

class PhotoAlbumFragment : BaseFragment(), AlbumAdapter.OnAlbumClickListener {
    lateinit var recyclerView: RecyclerView
    private var binding: AlbumsBinding? = null
    /**
     * Rebuilt on the IO thread by loadPhotos and read on the main thread only after that call
     * returns; it holds one entry per distinct folder name.
     */
    private var bucketList: ArrayList<BucketItem>? = null

    private var adapter: AlbumAdapter? = null

    /**
     * The async job inside loadPhotos; the main-thread block checks its completion before touching
     * the views.
     */
    private var pending: Job? = null
    /**
     * Kept so onDestroyView can cancel the load, because the scope it runs in is not tied to the
     * fragment's lifecycle.
     */
    private var loadJob: Job? = null
    private lateinit var prefHelper: AppPrefs

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is created here and then read with !! in onViewCreated and in the coroutine,
        // so those uses depend on this having run first.
        binding = AlbumsBinding.inflate(inflater, container, false)

        recyclerView = binding!!.photoAlbumList

        recyclerView.adapter = adapter

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read here rather than at construction because requireActivity needs the fragment to be
        // attached; it is later passed to each AlbumAdapter.
        prefHelper = AppPrefs.getInstance(requireActivity())

        // This branch runs only once onCreateView has assigned recyclerView.
        if (this::recyclerView.isInitialized) {
            binding!!.progressAlbum.visibility = View.VISIBLE
            binding!!.photoAlbumList.visibility = View.GONE

            // A new CoroutineScope on Dispatchers.IO keeps the MediaStore query off the main
            // thread, and the returned job is stored so that it can be cancelled.
            loadJob = CoroutineScope(Dispatchers.IO).launch {
                loadPhotos()

                // View changes must happen on the main thread, so the result is applied after
                // switching dispatchers.
                withContext(Dispatchers.Main) {
                    // When the async job has not completed, this block changes no views and the
                    // progress view stays visible.
                    if (pending?.isCompleted!!) {
                        if (bucketList?.isNotEmpty()!!) {
                            try {
                                binding!!.progressAlbum.visibility = View.GONE
                                binding!!.photoAlbumList.visibility = View.VISIBLE

                                // Creating the adapter calls requireContext, which throws
                                // IllegalStateException if the fragment is no longer attached;
                                // that case is caught below and only logged.
                                binding!!.photoAlbumList.adapter =
                                    AlbumAdapter(
                                        requireContext(),
                                        bucketList!!,
                                        prefHelper,
                                        this@PhotoAlbumFragment
                                    )
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // With no folders found, both the progress view and the list are
                            // hidden and only the no-media view is shown.
                            binding!!.progressAlbum.visibility = View.GONE
                            binding!!.photoAlbumList.visibility = View.GONE
                            binding!!.noMedia.visibility = View.VISIBLE

                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling before super lets the main-thread block stop at a cancellation check instead
        // of running against a view that is going away.
        loadJob?.cancel()
        super.onDestroyView()
    }

    private suspend fun loadPhotos() {
        // A new list is assigned on every call, so a repeated load starts from empty instead of
        // appending to earlier results.
        bucketList = ArrayList<BucketItem>()
        val list = ArrayList<ImageItem>()
        // Folders are deduplicated by display name, not by BUCKET_ID, so two folders with the same
        // name at different paths share a single entry.
        val bucketNames = ArrayList<String>()
        try {
            // coroutineScope returns only after the async child finishes, and an exception from
            // the child is rethrown here and then caught and logged at the end of this method.
            coroutineScope {
                pending = async {
                    // Both branches run the same query and loop; they differ only in which class
                    // the bucket display name column is taken from.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val columns = arrayOf(
                            MediaStore.Images.Media.TITLE,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.BUCKET_ID,
                        )
                        // Sorting by DATE_TAKEN in descending order means the first row seen for
                        // each folder is its newest image, and that row supplies the folder's
                        // cover URI.
                        val orderBy = MediaStore.Images.Media.DATE_TAKEN

                        // No selection arguments are passed, so the query covers every image row
                        // in external storage.
                        val imageCursor = requireActivity().contentResolver?.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                            "$orderBy DESC"
                        )
                        // A new cursor starts before the first row, so this moveToNext lands on
                        // row one; for an empty result it returns false and the loop never runs.
                        if (imageCursor != null && imageCursor.moveToNext()) {
                            do {
                                // Null columns get fixed fallbacks; a null bucket name becomes
                                // "Internal Storage", which the folder check below then leaves out
                                // of the list.
                                val getTitle =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE))
                                        ?: "Unknown"
                                val getId =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID))
                                        ?: "Unknown"
                                val getBucketName =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                                        ?: "Internal Storage"
                                val getBucketID =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                                        ?: "Unknown"
                                val getsize =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                                        ?: "0"
                                val getData =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                                        ?: "Unknown"

                                // Errors on one row are logged, and the loop goes on to the next
                                // row.
                                try {
                                    val f = File(getData)

                                    // A file URI is built from the DATA path whether or not the
                                    // file exists, and it is used as the folder cover below.
                                    val artUriC = Uri.fromFile(f)

                                    // Only files that exist on disk become ImageItems; a null path
                                    // falls back to "Unknown", which normally does not exist.
                                    if (f.exists()) {
                                        list.add(
                                            ImageItem(
                                                id = getId,
                                                title = getTitle,
                                                folderName = getBucketName,
                                                size = getsize,
                                                path = getData,
                                                artUri = artUriC
                                            )
                                        )
                                    }
                                    // Example: rows Camera/a, Screenshots/b, Camera/c produce two
                                    // buckets, Camera with a as cover and Screenshots with b; the
                                    // third row is skipped because Camera is already in
                                    // bucketNames.
                                    if (!bucketNames.contains(getBucketName)) {
                                        // Any folder whose name contains "Internal Storage" is
                                        // skipped, including the null-name fallback, and it is not
                                        // recorded in bucketNames.
                                        if (!getBucketName.contains("Internal Storage")) {
                                            bucketNames.add(getBucketName)

                                            bucketList?.add(
                                                BucketItem(
                                                    getBucketID,
                                                    getBucketName,
                                                    artUriC,
                                                    ""
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } while (imageCursor.moveToNext())
                        }
                        // The safe call covers the case where the query itself returned null.
                        imageCursor?.close()
                    } else {
                        val columns = arrayOf(
                            MediaStore.Images.Media.TITLE,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.BUCKET_ID,
                        )
                        val orderBy = MediaStore.Images.Media.DATE_TAKEN

                        val imageCursor = requireActivity().contentResolver?.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                            "$orderBy DESC"
                        )
                        // Same flow as the branch above: the first row comes from this moveToNext,
                        // and an empty cursor skips the loop.
                        if (imageCursor != null && imageCursor.moveToNext()) {
                            do {
                                val getTitle =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE))
                                        ?: "Unknown"
                                val getId =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID))
                                        ?: "Unknown"
                                val getBucketName =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))
                                        ?: "Internal Storage"
                                val getBucketID =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                                        ?: "Unknown"
                                val getsize =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                                        ?: "0"
                                val getData =
                                    imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                                        ?: "Unknown"
                                try {
                                    val f = File(getData)

                                    val artUriC = Uri.fromFile(f)

                                    if (f.exists()) {
                                        list.add(
                                            ImageItem(
                                                id = getId,
                                                title = getTitle,
                                                folderName = getBucketName,
                                                size = getsize,
                                                path = getData,
                                                artUri = artUriC
                                            )
                                        )
                                    }
                                    // Same folder deduplication as above, keyed on the display
                                    // name, with the newest row supplying the cover.
                                    if (!bucketNames.contains(getBucketName)) {
                                        if (!getBucketName.contains("Internal Storage")) {
                                            bucketNames.add(getBucketName)

                                            bucketList?.add(
                                                BucketItem(
                                                    getBucketID,
                                                    getBucketName,
                                                    artUriC,
                                                    ""
                                                )
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } while (imageCursor.moveToNext())
                        }
                        // The cursor is closed after the loop ends, and the safe call handles a
                        // null query result.
                        imageCursor?.close()
                    }
                }
                (pending as Deferred<*>).await()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
