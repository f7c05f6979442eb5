/*
 * Backs a RecyclerView of videos. Each row loads the video's uri into its thumbnail with Glide and
 * opens a player activity with the video's path on tap. A progress spinner is shown at bind time
 * and hidden by a request listener when the load succeeds or fails. Positions are read through the
 * holder's adapterPosition at bind and at click time, and taps on a row that has left the adapter
 * are ignored.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.VideoItemBinding
import app.ir.AppPrefs
import app.util.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.efs.universal.EFSMirrorSmartRemote.videos.EFSVideoPlayActivity
import kotlinx.coroutines.launch
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.model.VideoItem

class VideoAdapter(private val context: Context, private var videoList: ArrayList<VideoItem>, private var autoPlay: Boolean) :
    RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    private var prefs: AppPrefs

    init {
        prefs = AppPrefs.getInstance(context)
    }

    class VideoViewHolder(binding: VideoItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val thumbnail = binding.thumbnail
        val root = binding.root
        val progress = binding.progressItem
    }

    /**
     * Looks the video up at tap time rather than bind time, so a row that moved since binding
     * opens the video now at its position. NO_POSITION means the row is being removed, so the tap
     * does nothing.
     */
    inner class VideoClickListener : View.OnClickListener {
        private val holder: VideoViewHolder

        constructor(holder: VideoViewHolder) {
            this.holder = holder
        }

        override fun onClick(view: View) {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return
           val intent = Intent(context, EFSVideoPlayActivity::class.java)
            intent.putExtra("videoPath",videoList.get(holder.adapterPosition).path)
            context.startActivity(intent)
        }

    }
    /**
     * Hides the row's spinner on both success and failure and sets the decoded bitmap without
     * scaling. Returning false lets Glide still deliver the drawable to its target.
     */
    private inner class VideoImageListener : RequestListener<Drawable> {
        private val holder: VideoViewHolder


        constructor(holder: VideoViewHolder) {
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
            // The cast assumes the loaded drawable is a BitmapDrawable and throws for any other
            // type.
            val bitmap = (resource as BitmapDrawable).bitmap
            holder.thumbnail.setImageBitmap(bitmap)
            return false
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VideoViewHolder {
        val binding =  VideoItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return VideoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, i: Int) {
        holder.progress.visibility = View.VISIBLE
        // Uses adapterPosition rather than i; the item's uri serves as the Glide model for the
        // thumbnail.
        val item = videoList.get(holder.adapterPosition)
        val thumbnail = item.uri
        // The request starts from a coroutine on the thumbnail view's lifecycle scope. A new
        // listener is built per bind, so it only touches this holder's own spinner.
        holder.thumbnail.lifecycleScope.launch {
            Glide.with(context)
                .load(thumbnail)
                .centerCrop()
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .listener(VideoImageListener(holder))
                .into(holder.thumbnail)
        }
        // A fresh click listener is attached on each bind and replaces the one left from the row's
        // previous use.
        holder.root.setOnClickListener(VideoClickListener(holder))
    }



    override fun getItemCount(): Int {
        return videoList.size
    }
}
