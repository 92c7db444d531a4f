package com.brinovan.accurad.raphael.events

import android.view.LayoutInflater
import android.view.ViewGroup
import android.net.Uri
import com.bumptech.glide.Glide
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.PhotoSelectorCameraCellDisplayItem
import com.brinovan.accurad.raphael.models.PhotoSelectorImageCellDisplayItem
import com.brinovan.accurad.raphael.models.PhotoSelectorLoadingCellDisplayItem
import com.brinovan.accurad.raphael.models.PhotosSelectorDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.log

internal const val PHOTO_SELECTOR_FINISHED_CAPTURING_IMAGE_ACTION = "photo.selector.finished.capturing.image.action"

private const val PHOTO_SELECTOR_GALLERY_PERMISSION_REQUEST_CODE = 4234
private const val PHOTO_SELECTOR_CAMERA_PERMISSION_REQUEST_CODE = 4235

private const val PHOTO_SELECTOR_IMAGE_CELL_ITEM_VIEW_TYPE = 5000
private const val PHOTO_SELECTOR_CAMERA_CELL_ITEM_VIEW_TYPE = 5001
private const val PHOTO_SELECTOR_LOADING_CELL_ITEM_VIEW_TYPE = 5002

internal fun photosSelectorAdapter():
        CollectionFragmentAdapter<PhotosSelectorDisplayItem, PhotosSelectorCellViewHolder> =

        object : CollectionFragmentAdapter<PhotosSelectorDisplayItem, PhotosSelectorCellViewHolder>() {

            // Taps on camera and image cells are routed through clickDelay.perform.
            init {
                clickDelay.delay(100)
            }

            override fun getItemViewType(position: Int): Int {
                val item = itemAt(position)
                // Anything that is not a camera or loading item maps to the image view type. This
                // includes a null result from itemAt.
                return when (item) {
                    is PhotoSelectorCameraCellDisplayItem -> PHOTO_SELECTOR_CAMERA_CELL_ITEM_VIEW_TYPE
                    is PhotoSelectorLoadingCellDisplayItem -> PHOTO_SELECTOR_LOADING_CELL_ITEM_VIEW_TYPE
                    else -> PHOTO_SELECTOR_IMAGE_CELL_ITEM_VIEW_TYPE
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): PhotosSelectorCellViewHolder {
                return when (viewType) {
                    PHOTO_SELECTOR_CAMERA_CELL_ITEM_VIEW_TYPE -> {
                        val view = LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.cell_photo_selector_camera, parent, false)

                        val holder = PhotoSelectorCameraCellViewHolder(view)
                        view.setOnClickListener {
                            clickDelay.perform {
                                // The position is read at tap time, not when the holder is
                                // created, because one holder is rebound to different positions as
                                // rows recycle.
                                val position = holder.adapterPosition
                                itemAt(position)?. also { onSelect?.invoke(it) }
                            }
                        }
                        holder
                    }

                    PHOTO_SELECTOR_LOADING_CELL_ITEM_VIEW_TYPE -> {
                        val view = LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.cell_photo_selector_loading, parent, false)

                        PhotoSelectorLoadingCellViewHolder(view)
                    }

                    else -> {
                        val view = LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.cell_photo_selector_image, parent, false)

                        val holder = PhotoSelectorImageCellViewHolder(view)
                        view.setOnClickListener {
                            clickDelay.perform {
                                val position = holder.adapterPosition
                                itemAt(position)?. also { onSelect?.invoke(it) }
                            }
                        }
                        holder
                    }
                }
            }

            override fun onBindViewHolder(holder: PhotosSelectorCellViewHolder, position: Int) {
                val item = itemAt(position)

                // Only image cells need per-item binding. Camera and loading cells show fixed
                // layouts.
                if (holder is PhotoSelectorImageCellViewHolder && item is PhotoSelectorImageCellDisplayItem) {
                    val context = holder.imageView.context
                    // If there is no context, only the image load is skipped. The selection
                    // indicator below is still updated.
                    if (context != null) {
                        log("photo position=${position}, path=${item.path}")

                        Glide
                            .with(context)
                            .load(Uri.parse(item.path))
                            .into(holder.imageView)
                    }

                    // Both branches set the text because holders are recycled. Otherwise a reused
                    // cell could keep a check mark from an earlier selected item.
                    holder.indicatorButton.isSelected = item.isSelected
                    if (item.isSelected) {
                        holder.indicatorButton.setText(R.string.check_symbol)
                    } else {
                        holder.indicatorButton.text = ""
                    }
                }
            }
        }
