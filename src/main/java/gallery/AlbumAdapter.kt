/*
 * Shows albums as tiles with a name, an item count and a thumbnail, and opens the album's photo
 * screen on tap. Each bind starts a Glide load in the cover view's coroutine scope, and
 * AlbumImageListener switches the progress bar and sets the image itself. All taps share one
 * lastClickTime, so taps on any tiles less than 400 ms apart open only one screen. An accepted tap
 * records selectedPosition and selectedAlbum before the activity starts.
 */
package gallery

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoAlbumSingleItemBinding
import app.ir.AppPrefs
import app.ir.DebouncedClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.efs.universal.EFSMirrorSmartRemote.photos.EFSAlbumPhotosActivity
import extensions.viewScope
import kotlinx.coroutines.launch
import app.model.BucketItem

class AlbumAdapter(
    private val context: Context,
    private var albumList: ArrayList<BucketItem>,
    private val prefHelper: AppPrefs,
    private var listener: OnAlbumClickListener
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    /**
     * Adapter position of the last album opened. It stays 0 until the first tap, so it cannot tell
     * "nothing chosen" apart from the first album.
     */
    var selectedPosition = 0

    // Interface for click events
    interface OnAlbumClickListener

    /**
     * Last album opened, or null before any tap. It is set together with selectedPosition.
     */
    var selectedAlbum: BucketItem? = null

    // ViewHolder class that binds view references
    class AlbumViewHolder(binding: VideoAlbumSingleItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val albumCountView: TextView = binding.albumCount
        val albumCount: TextView get() = albumCountView

        private val coverView: ImageView = binding.imageView
        val cover: ImageView get() = coverView

        private val albumNameView: TextView = binding.albumName
        val albumName: TextView get() = albumNameView

        private val progressBar: ProgressBar = binding.progressItem
        val progress: ProgressBar get() = progressBar

        private val rootLayout: ConstraintLayout = binding.root
        val root: ConstraintLayout get() = rootLayout
    }

    /**
     * Starts at construction time, so a tap within 400 ms of the adapter's creation is also
     * ignored.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    private val clickDelayMs = 400L

    // Called when a ViewHolder needs to be initialized
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // Passing parent without attaching gives the root the RecyclerView's layout params, and
        // RecyclerView adds the view itself.
        val binding = VideoAlbumSingleItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return AlbumViewHolder(binding)
    }

    // Returns the total number of items in the dataset
    override fun getItemCount(): Int {
        return albumList.size
    }

    // Called when binding data to a ViewHolder
    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        // Set album name and item count
        holder.albumName.text = albumList[position].name
        holder.albumCount.text = albumList[position].count

        // The path is looked up with holder.adapterPosition when the coroutine runs, not with the
        // bound position. The transformed image is cached on disk and the memory cache stays on,
        // so rebinding the same path can skip decoding.
        holder.cover.viewScope().launch {
            Glide.with(context)
                .load(albumList[holder.adapterPosition].thumbnailPath)
                .centerCrop()
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .listener(AlbumImageListener(holder))
                .into(holder.cover)
        }
        // Set click listener for the album item
        holder.root.setOnClickListener(object:DebouncedClickListener(){
            // Adds the adapter's own 400 ms check on top of DebouncedClickListener. For example,
            // after a tap accepted at 5000 ms, a tap at 5300 ms (a gap of 300) is dropped. A tap
            // at 5400 ms passes and becomes the new lastClickTime.
            override fun onDebouncedClick(view: View?) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime >= clickDelayMs) {
                    // The window restarts before the position check, so a tap on a holder with no
                    // position still blocks the next 400 ms.
                    lastClickTime = currentTime
                    val pos = holder.adapterPosition
                    // NO_POSITION means the holder is no longer tied to an item, for example after
                    // a removal, so nothing opens.
                    if (pos == RecyclerView.NO_POSITION) return
                    val selectedAlbum = albumList[pos]
                    selectedPosition = pos
                    this@AlbumAdapter.selectedAlbum = selectedAlbum

                    val intent = Intent(context, EFSAlbumPhotosActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("photoAlbumName", selectedAlbum.name)
                    intent.putExtra("albumId", selectedAlbum.id)

                    ContextCompat.startActivity(context, intent, null)
                }
            }

        })
    }

    /**
     * Holds the holder so it can reach its views. On failure it shows the progress bar and returns
     * true, so Glide skips the target's own failure handling and no error drawable is set.
     */
    class AlbumImageListener(private val holder: AlbumViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            holder.progress.visibility = View.VISIBLE
            return true
        }
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning true stops Glide from setting the drawable itself, so the bitmap is
            // applied here. A resource that is not a BitmapDrawable is set as a drawable instead.
            holder.progress.visibility = View.GONE

            val myDrawable = resource
            if (myDrawable is BitmapDrawable) {
                // setImageBitmap wraps the bitmap in a new drawable and does not keep Glide's
                // drawable object.
                val originalBitmap: Bitmap = myDrawable.bitmap
                holder.cover.setImageBitmap(originalBitmap)
            } else {
                holder.cover.setImageDrawable(myDrawable)
            }
            return true
        }


    }
}
