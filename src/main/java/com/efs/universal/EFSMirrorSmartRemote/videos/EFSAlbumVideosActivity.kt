/*
 * Shows the videos of one media-store bucket in a three-column grid. onCreate inflates the
 * binding, sets up the RecyclerView and calls loadAlbumVideos. That method reads the bucket id and
 * title from the intent, shows a progress spinner and starts an IO coroutine. The coroutine runs
 * queryVideos to fill videoList from a MediaStore cursor, then switches to the main thread to hide
 * the spinner and attach a VideoAdapter. The coroutine's Job is kept in a field so that onDestroy
 * can cancel it.
 */
package com.efs.universal.EFSMirrorSmartRemote.videos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.AlbumVideosBinding
import app.gallery.VideoAdapter
import app.ir.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.VideoItem
import java.io.File

class EFSAlbumVideosActivity : AppCompatActivity() {

    /**
     * Stays null until queryVideos runs, which replaces it with a new list; other classes can read
     * it but only this class assigns it.
     */
    var videoList: ArrayList<VideoItem>? = null
        private set
    /**
     * Holds the load coroutine so that onDestroy can cancel it and the main-thread step can check
     * whether it was cancelled.
     */
    var job: Job? = null
    lateinit var binding: AlbumVideosBinding
    lateinit var adapter: VideoAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super .onCreate(savedInstanceState)
        binding = AlbumVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupRecyclerView()
        loadAlbumVideos()

        binding.backBtn.setOnClickListener {
            finish()
        }


        binding.screenMirrorBtn.setOnClickListener {
            try {
                val intent = Intent()
                // startActivity throws when no activity handles this action, and the catch turns
                // that into a toast.
                intent.action = "android.settings.CAST_SETTINGS"
                startActivity(intent)
            } catch (e: Exception){
                AppUtils.showToast(this,"Device not supported Screencast Feature")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoList?.clear()
        job?.cancel()
    }

    /**
     * Every menu item, including the home/up arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    private fun setupRecyclerView(){
        binding.videosRv.setHasFixedSize(true)
        // Keeps up to 10 off-screen item views so they can be shown again without rebinding.
        binding.videosRv.setItemViewCacheSize(10)
        binding.videosRv.layoutManager = GridLayoutManager(this, 3)
    }

    // Make video List
    private suspend fun queryVideos(bucketId: String) {
        val tempVideoList = arrayListOf<VideoItem>() // videos whose file exists
        videoList = arrayListOf() // videoList to hold all video items
        val projection = arrayOf(
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_ID
        )


        // Matches rows whose bucket id is like the given argument, newest DATE_TAKEN first; query
        // can return null, hence the safe calls on cursor below.
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Video.Media.BUCKET_ID + " like? ", arrayOf(bucketId),
            MediaStore.Video.Media.DATE_TAKEN+ " DESC"
        )

        coroutineScope {
            // This job is a child of the load job, so cancelling that in onDestroy cancels it too.
            launch {
                // On a fresh cursor the first moveToNext lands on row one; an empty or null cursor
                // skips the loop entirely.
                if (cursor?.moveToNext() == true){
                    do {
                        val nameC = cursor.getColumnIndex(MediaStore.Video.Media.TITLE)
                        val idC = cursor.getColumnIndex(MediaStore.Video.Media._ID)
                        val folderC = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                        val sizeC = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
                        val pathC = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
                        val durationC = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)

                        val name = cursor.getString(nameC) // video name
                        val id = cursor.getString(idC) // video id
                        val folder = cursor.getString(folderC) // video folder
                        val size = cursor.getString(sizeC)// video size
                        val path = cursor.getString(pathC)// video path
                        // A missing duration falls back to "0", so it parses to 0L.
                        val duration = cursor.getString(durationC) ?: "0" // videoDuration
                        val duration2 = duration.toLong()

                        try {
                            // A row with a null DATA path makes File throw; the catch prints the
                            // error and skips only that row.
                            val file = File(path)
                            val uriFile = Uri.fromFile(file)
                            val video = VideoItem(id, name, duration2, folder, size, path, uriFile)// initialize video Object
                            // videoList and tempVideoList keep only rows whose file exists.
                            if (file.exists()){
                                videoList?.add(video)// updating videoList
                                tempVideoList.add(video) // updating tempVideoList
                            }
                        } catch (e: Exception){
                            e.printStackTrace()
                        }
                    } while (cursor.moveToNext())
                }
                cursor?.close()
            }
        }
    }

    private fun loadAlbumVideos(){
        // A missing "albumId" extra goes into the query as the text "null" because of the string
        // template in the launch below.
        val mImageUri = intent.getStringExtra("albumId")
        val photoAlbumName = intent.getStringExtra("photoAlbumName")
        binding.title.text = photoAlbumName
        binding.progressAlbum.visibility = View.VISIBLE
        binding.videosRv.visibility = View.GONE

        // This scope is not tied to the activity lifecycle; only the saved job lets onDestroy stop
        // it.
        job = CoroutineScope(Dispatchers.IO).launch {
            queryVideos("$mImageUri")

            // View changes must happen on the main thread, so the UI update is moved there after
            // the IO query.
            withContext(Dispatchers.Main){
                // the query has completed here; skip only if the load was cancelled
                if (job?.isCancelled == false){
                    if (videoList?.isNotEmpty()!!){
                        binding.progressAlbum.visibility = View.GONE
                        binding.videosRv.visibility = View.VISIBLE
                        adapter = VideoAdapter(this@EFSAlbumVideosActivity, videoList!!, true)
                        if (::adapter.isInitialized) {
                            binding.videosRv.adapter = adapter
                        }
                    } else {
                        // With no videos the spinner is hidden and the grid is shown with no
                        // adapter, so the screen shows an empty grid.
                        binding.progressAlbum.visibility = View.GONE
                        binding.videosRv. visibility = View.VISIBLE
                    }
                }
            }
        } // close Coroutine call
    }
}
