/*
 * Shows photos as thumbnail tiles and opens a single-image screen on tap. Each bind hides the
 * layout's play icon and starts a Glide load in the image view's coroutine scope.
 * PhotoImageListener hides the progress bar when the load ends, whether it succeeds or fails. For
 * a bitmap result, it puts a copy processed by scaleBitmap into the view. Taps pass a shared 400
 * ms window on lastClickTime, then record selectedPosition and selectedPhoto and start the
 * activity with the photo's path and title.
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
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoItemBinding
import app.ir.AppPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.efs.universal.EFSMirrorSmartRemote.photos.EFSImageViewActivity
import extensions.viewScope
import kotlinx.coroutines.launch
import app.model.ImageItem

class PhotoAdapter(
    private val context: Context,
    private val prefHelper: AppPrefs,
    private var photoList: ArrayList<ImageItem>,
    private var listener: OnPhotoClickListener
) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>(){

    private var selectedPosition = 0

    // Interface for click events
    interface OnPhotoClickListener
    private var selectedPhoto: ImageItem? = null

    /**
     * Set at construction, so the first accepted tap must come at least 400 ms after the adapter
     * is created.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    private val clickDelayMs = 400L

    // Called when a ViewHolder needs to be initialized
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoAdapter.PhotoViewHolder {
        // Inflate the layout for photo items
        var binding = VideoItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return PhotoViewHolder(binding)
    }

    class PhotoViewHolder(binding: VideoItemBinding) : RecyclerView.ViewHolder(binding.root) {
        // Holds references to the views in the item layout
        private val videoImageView: ImageView = binding.thumbnail
        val videoImage: ImageView get() = videoImageView

        private val playIconView: ImageView = binding.playIcon
        val playIcon: ImageView get() = playIconView

        private val progressBar: ProgressBar = binding.progressItem
        val progress: ProgressBar get() = progressBar

        private val rootLayout: RelativeLayout = binding.root
        val root: RelativeLayout get() = rootLayout


    }

    /**
     * Cuts each side to one sixth, but only when the bitmap holds more than 1,000,000 bytes; a
     * smaller bitmap comes back as the same object. For example, 1000×800 at 4 bytes per pixel is
     * 3,200,000 bytes and becomes 166×133. At the same rate, 400×400 is 640,000 bytes and is
     * returned as it is.
     */
    fun scaleBitmap(image : Bitmap) : Bitmap{
        // Get current dimensions
        val width = image.width
        val height = image.height

        var scaleWidth = 0
        var scaleHeight = 0

        // Integer division rounds down, so 1000/6 gives 166.
        scaleWidth = width / 6
        scaleHeight = height / 6

        // Get the size of the bitmap in bytes
        val bitmapSize = image!!.byteCount

        if(bitmapSize > 1000000) {
            // With filter set to false, pixels are sampled without bilinear smoothing, which is
            // cheaper but coarser.
            val scaledBitmap = Bitmap.createScaledBitmap(image!!, scaleWidth, scaleHeight, false)
            return scaledBitmap
        }else{
            return image
        }
    }

    // Returns the total number of items in the dataset
    override fun getItemCount(): Int {
        return photoList.size
    }
    // Called when binding data to a ViewHolder

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // Photos never show the play icon. It is reset on every bind because holders are reused.
        holder.playIcon.visibility = View.GONE

        holder.videoImage.viewScope().launch {
            // The path is looked up with the holder's current adapter position when the coroutine
            // runs. The listener gets the adapter so it can call scaleBitmap.
            Glide.with(context)
                .load(photoList[holder.adapterPosition].path)
                .centerCrop()
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .listener(PhotoImageListener(holder,this@PhotoAdapter))
                .into(holder.videoImage)

        }


        // Set click listener for the photo item
        holder.root.setOnClickListener {
            // A tap 399 ms after the last accepted one is dropped, and a tap at exactly 400 ms
            // passes.
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime < clickDelayMs) {
                return@setOnClickListener
            }
            // The window restarts before the position check, so a tap on a detached holder still
            // blocks the next 400 ms.
            lastClickTime = currentTime
            // This local variable shadows the bind parameter and holds the holder's current
            // position.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val selectedPhoto = photoList[position]
            this@PhotoAdapter.selectedPosition = position
            this@PhotoAdapter.selectedPhoto = selectedPhoto

            val intent = Intent(context, EFSImageViewActivity::class.java)
            intent.putExtra("photoPath", selectedPhoto.path)
            intent.putExtra("photoName", selectedPhoto.title)
            ContextCompat.startActivity(context, intent, null)
        }

    }

    /**
     * Holds the holder for its views and the adapter for scaleBitmap. Both callbacks return false,
     * so Glide still runs its normal target handling after them.
     */
    class PhotoImageListener(
        private val holder: PhotoViewHolder,
        private val adapter: PhotoAdapter
    ) : RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            holder.progress.visibility = View.GONE
            // A drawable that is not a bitmap makes it return false early, and Glide then sets
            // that drawable as usual.
            val bitmapImage = (resource as? BitmapDrawable)?.bitmap ?: return false
            holder.videoImage.setImageBitmap(adapter.scaleBitmap(bitmapImage))
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // Failure also hides the progress bar, so a failed tile shows no spinner.
            holder.progress.visibility = View.GONE
            return false
        }
    }


}
