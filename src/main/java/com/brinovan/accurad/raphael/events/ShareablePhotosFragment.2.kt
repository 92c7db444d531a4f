package com.brinovan.accurad.raphael.events

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ShareablePhotosDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

/**
 * Builds the photo grid adapter. A null photoSize keeps the cell_photo layout size, and a null
 * isRemoveButtonShown leaves the button as inflated.
 */
private fun shareablePhotosAdapter(photoSize: Pair<Int, Int>? = null, isRemoveButtonShown: (() -> Boolean)? = null):
        CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> {
    return object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_photo, parent, false)
            // Inflating with the parent gives the view layout params to edit. Assigning them back
            // applies the new width and height.
            photoSize?.let {
                with(view.layoutParams) {
                    width = it.first
                    height = it.second
                    view.layoutParams = this
                }
            }
            val viewHolder = PhotoCellItemViewHolder(view)
            viewHolder.removeButton.setOnClickListener {
                clickDelay.perform {
                    // The position is read at click time, not bind time, because earlier removals
                    // shift the positions.
                    val position = viewHolder.adapterPosition
                    // onRemovedItem gets the id only when removeItemAt returns an item.
                    removeItemAt(position)?.run { onRemovedItem?.invoke(id) }
                }
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            val item = itemAt(position)
            // Any other holder or item type is left unbound.
            if (holder is PhotoCellItemViewHolder && item is ShareablePhotosDisplayItem) {
                holder.imageView.context?.let {
                    Glide.with(it).load(Uri.parse(item.path)).into(holder.imageView)
                }
                // Evaluated on every bind, so a rebind picks up a changed answer.
                isRemoveButtonShown?.let {
                    holder.removeButton.visibility = if (it()) View.VISIBLE else View.GONE
                }
            }
        }
    }
}

fun shareablePhotosFrameLayout(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        id = R.id.shareablePhotosFragmentContainer
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }
}
