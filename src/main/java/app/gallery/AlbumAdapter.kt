/*
 * Backs a RecyclerView of video albums. Each row loads the album cover with Glide, shows the album
 * name and, on tap, opens an album screen with the album's position, id and name as intent extras.
 * Binding shows a progress spinner, and a Glide request listener hides it once the cover loads or
 * fails; that listener may shrink a large cover before setting it. Taps pass through a 1.2 second
 * gate held in adapter-wide state. The last tapped album and position are recorded in fields that
 * callers can also set through the two setters.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoAlbumSingleItemBinding
import app.ir.AppPrefs
import app.ir.DebouncedClickListener
import app.util.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.efs.universal.EFSMirrorSmartRemote.videos.EFSAlbumVideosActivity
import kotlinx.coroutines.launch
import app.model.FolderItem

class AlbumAdapter(private val context: Context, private var albumList: ArrayList<FolderItem>, private var prefHelper: AppPrefs, private var listener: AlbumClickListener) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {
    /**
     * Position and album of the last tapped row; the click handler and the setters below both
     * write them.
     */
    private var selectedPosition = 0
    private var selectedAlbum: FolderItem? = null
    /**
     * This starts at construction time, so taps in the first 1.2 seconds after the adapter is
     * created are ignored too. It is shared by every row, so the gate covers the whole list rather
     * than each row.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    private val clickIntervalMs: Long = 1200 // 1.2 seconds

    interface AlbumClickListener {
    }

    class AlbumViewHolder(binding: VideoAlbumSingleItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val albumName: TextView = binding.albumName
        val thumbnail: ImageView = binding.imageView
        val progress: ProgressBar = binding.progressItem
        val root =  binding.root

    }

    /**
     * Returns a tenth-size copy when the bitmap holds more than 1,000,000 bytes, otherwise the
     * same bitmap. Example: a 1000x1000 ARGB_8888 image is 4,000,000 bytes and becomes 100x100,
     * while a 400x400 one is 640,000 bytes and comes back unchanged. Scaling is done without
     * filtering.
     */
    fun scaleBitmap(image: Bitmap): Bitmap {
        val width = image.width
        val height = image.height

        val new_width = width / 10
        val new_height = height / 10

        var scaledBitmap: Bitmap? = null

        if (image.byteCount > 1000000) // value greater than 1 mb
        {
            scaledBitmap = Bitmap.createScaledBitmap(image, new_width, new_height, false)
        } else return image

        return scaledBitmap

    }


    /**
     * Hides the row's spinner once Glide finishes, whether or not the cover loaded. Returning
     * false in both callbacks leaves Glide to handle the result with its own target as usual.
     */
    private inner class AlbumImageListener : RequestListener<Drawable> {
        private val holder: AlbumViewHolder
        constructor(holder: AlbumViewHolder) {
            this.holder = holder
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            holder.progress.visibility = View.GONE
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            holder.progress.visibility = View.GONE
            // The cast assumes the decoded cover is a BitmapDrawable and throws for any other
            // drawable type.
            val bitmapImage = (resource as BitmapDrawable).bitmap
            val scaledBitmap = scaleBitmap(bitmapImage)

            holder.thumbnail.setImageBitmap(scaledBitmap)
            return false
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AlbumViewHolder{
        val binding =  VideoAlbumSingleItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return AlbumViewHolder(binding)


    }

    fun setSelectedAlbum(album: FolderItem?){
        selectedAlbum = album
    }
    fun setSelectedPosition(position: Int){
        selectedPosition = position
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, i: Int) {
        // The spinner is shown again on every bind, including recycled rows, and only the request
        // listener hides it.
        holder.progress.visibility = View.VISIBLE
        try {
            // The cover request runs in a coroutine on the row view's lifecycle scope. It reads
            // the position through adapterPosition when it runs, while the name uses the bound
            // index i.
            holder.root.lifecycleScope.launch {
                Glide.with(context)
                    .load(albumList.get(holder.adapterPosition).cover)
                    .centerCrop()
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false)
                    .listener(AlbumImageListener(holder))
                    .into(holder.thumbnail)
                holder.albumName.text = albumList.get(i).name

            }
        }catch (e : Exception){
        }

        holder.root.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                try {
                    val currentTime = System.currentTimeMillis()
                    // A tap less than clickIntervalMs after the last accepted one is dropped
                    // without updating lastClickTime. For example, with taps at 0, 800 and 1300
                    // ms, the tap at 800 is dropped and the one at 1300 is accepted, since it is
                    // measured from 0.
                    if (currentTime - lastClickTime < clickIntervalMs) {
                        // Ignore click if interval not met
                        return
                    }
                    lastClickTime = currentTime
                // If the row has left the adapter, adapterPosition is -1 and this lookup throws;
                // the catch below logs it instead of crashing.
                val album = albumList[holder.adapterPosition]
                selectedPosition = holder.adapterPosition
                selectedAlbum = album
                val sendIntent = Intent(context, EFSAlbumVideosActivity::class.java)
                sendIntent.putExtra("position", holder.adapterPosition)
                sendIntent.putExtra("albumId", album.id)
                sendIntent.putExtra("photoAlbumName",album.name)
                // A failure here, including one from starting the activity, ends in the log call
                // rather than propagating to the click dispatch.
                ContextCompat.startActivity(context,sendIntent,null)}catch (e : Exception){
                    Log.e("AlbumAdapter", "Could not open album screen", e)
                }
            }

        })

    }


    override fun getItemCount(): Int {
        return albumList.size
    }
}
