/*
 * Shows the images of one media bucket in a three-column grid, the bucket being chosen by the
 * album id passed as an intent extra. onCreate starts a background coroutine that calls
 * loadPhotos, which queries MediaStore for that bucket, keeps only rows whose file is on disk and
 * publishes them through photoList and photosDeferred. The coroutine then switches to the main
 * thread to show either the adapter or an empty-state text. The back and cast buttons finish the
 * screen or open the system cast settings, and onDestroy cancels the load and empties the list.
 */
package com.efs.universal.EFSMirrorSmartRemote.photos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.AlbumVideosBinding
import app.ir.AppPrefs
import app.ir.AppUtils
import app.model.ImageItem
import gallery.PhotoAdapter
import gallery.PhotoAdapter.OnPhotoClickListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own photo click listener, passing itself to PhotoAdapter when the grid is built.
 */
class EFSAlbumPhotosActivity : AppCompatActivity(), OnPhotoClickListener {
    /**
     * Holds the Deferred started in loadPhotos; it is declared as Job, so loadPhotos casts it back
     * to Deferred to await it, and onCreate reads isCompleted on it once loading returns.
     */
    private var photosDeferred: Job? = null
    private var loadJob: Job? = null
    /**
     * Null until loadPhotos runs, which first sets it to an empty list and later replaces it with
     * the existing-file results, so the main-thread block can read it after loading.
     */
    private var photoList: ArrayList<ImageItem>? = null
    lateinit var adapter: PhotoAdapter
    lateinit var prefHelper: AppPrefs


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AlbumVideosBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        prefHelper = AppPrefs.getInstance(this)
        val position = intent.getIntExtra("position", 0)
        binding.title.text = intent.getStringExtra("photoAlbumName")
        // The string concatenation below turns a missing extra into the text null instead of
        // passing null to loadPhotos.
        val albumId = intent.getStringExtra("albumId")
        binding.videosRv.setHasFixedSize(true)
        // The grid stays hidden behind the progress indicator until the loading coroutine picks
        // which view to show.
        binding.videosRv.visibility = View.GONE
        binding.progressAlbum.visibility = View.VISIBLE
        binding.videosRv.setItemViewCacheSize(10)
        binding.videosRv.layoutManager =
            GridLayoutManager(this, 3)
        // Runs the query on the IO dispatcher and is kept in loadJob so onDestroy can cancel it.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            if (photoList == null)
                loadPhotos("" + albumId)
            // Views may only be changed on the main thread, hence the switch before touching them.
            withContext(Dispatchers.Main) {
                // loadPhotos awaits photosDeferred before returning, so this check normally passes
                // once loading has run, even when the query failed.
                if (photosDeferred!!.isCompleted) {
                    if (photoList!!.isNotEmpty()) {
                        try {
                            binding.videosRv.visibility = View.VISIBLE
                            binding.progressAlbum.visibility = View.GONE
                            adapter = PhotoAdapter(this@EFSAlbumPhotosActivity, prefHelper, photoList!!,this@EFSAlbumPhotosActivity)
                            if (this@EFSAlbumPhotosActivity::adapter.isInitialized)
                                binding.videosRv.adapter = adapter
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        } catch (e: ClassCastException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    else{
                        // An empty result, including the empty list left after a failed query,
                        // hides both the grid and the progress indicator and shows the no-media
                        // text.
                        binding.videosRv.visibility = View.GONE
                        binding.progressAlbum.visibility = View.GONE
                        binding.noMediaFoundTv.visibility = View.VISIBLE
                    }
                }
            }
        }

        binding.backBtn.setOnClickListener { onBackClick(it) }
        binding.screenMirrorBtn.setOnClickListener { onCastClick(it) }

    }

    /**
     * Cancelling loadJob stops the loading coroutine, and the withContext switch to the main
     * thread checks for that cancellation before running; clearing empties the list the adapter
     * was built from.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        if (photoList != null)
            photoList!!.clear()
    }

    /**
     * Finishes the activity for every menu item, the toolbar up button included.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    private fun onBackClick(view: View) {
        finish()
    }


    private fun onCastClick(view: View) {
        // startActivity throws ActivityNotFoundException when no app handles the cast settings
        // action; any exception here ends in a toast instead of a crash.
        try {
            val mirrorIntent = "android.settings.CAST_SETTINGS"
            val intent = Intent(mirrorIntent)
            startActivity(intent)
        } catch (e: Exception) {
            AppUtils.showToast(this, "Device not supported Screencast Feature")
        }
    }

    // Function to fetch the photos of albums
    private suspend fun loadPhotos(bucketId: String?) {
        // Set before the query so photoList is non-null even if the query fails and the result
        // assignment below never runs.
        photoList = ArrayList()
        val albumPhotos = ArrayList<ImageItem>()
        val loadedPhotos = ArrayList<ImageItem>()
        try {
            coroutineScope {
                val projection =
                    arrayOf(
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.BUCKET_ID
                    )

                // The async child lets coroutineScope wait for the query, and the await below
                // suspends loadPhotos until the cursor is read and closed.
                photosDeferred = async {
                    // BUCKET_ID like ? with an argument that has no wildcard matches that bucket's
                    // id, and the rows come newest first by DATE_TAKEN.
                    var imageCursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.BUCKET_ID + " like? ",
                        arrayOf(bucketId),
                        MediaStore.Images.Media.DATE_TAKEN + " DESC"
                    )

                    // The first moveToNext moves to the first row and skips the loop on an empty
                    // or null cursor; the do-while reads that row before advancing.
                    if (imageCursor != null && imageCursor.moveToNext()) {
                        do {
                            val titleC = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE))
                            val idC = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID))
                            val folderC = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                            val sizeC = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                            val pathC = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                            try {
                                val path = File(pathC)
                                val imageUri = Uri.fromFile(path)
                                val photo = ImageItem(
                                    id = idC,
                                    title = titleC,
                                    folderName = folderC,
                                    size = sizeC,
                                    path = pathC,
                                    artUri = imageUri
                                )
                                // Only rows whose file exists go into photoList and albumPhotos.
                                if (path.exists()) {
                                    loadedPhotos.add(photo)
                                    albumPhotos.add(photo)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } while (imageCursor.moveToNext())
                    }
                    imageCursor?.close()
                    // Replaces the empty placeholder with the filtered rows; this is reached
                    // unless the query or cursor movement throws, because per-row failures are
                    // caught inside the loop.
                    photoList = loadedPhotos
                }
                (photosDeferred as Deferred<*>).await()
            }
        } catch (e: Exception) {
            // A failure anywhere in the query is only logged, which leaves photoList as the empty
            // list set at the start.
            e.printStackTrace()
        }
    }

}
