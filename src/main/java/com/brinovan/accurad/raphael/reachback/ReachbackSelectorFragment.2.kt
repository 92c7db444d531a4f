package com.brinovan.accurad.raphael.reachback

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ReachbackSelectorDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorSecondStyleDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter

/**
 * View type ids only need to differ from each other within this adapter; the values themselves
 * carry no meaning.
 */
private const val REACHBACK_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE = 8723
private const val REACHBACK_SELECTOR_SECOND_STYLE_ITEM_VIEW_TYPE = 8724

/**
 * Every callback is optional; a null canSelect leaves the checkboxes clickable.
 */
internal fun reachbackSelectorAdapter(
        onToggleFirstRadioButton: ((Pair<String, Boolean>) -> Unit)? = null, onToggleSecondRadioButton: ((Pair<String, Boolean>) -> Unit)? = null, canSelect: (() -> Boolean)? = null
): CollectionFragmentAdapter<ReachbackSelectorDisplayItem, ReachbackSelectorItemViewHolder> =
        object : CollectionFragmentAdapter<ReachbackSelectorDisplayItem, ReachbackSelectorItemViewHolder>() {

            // Anything that is not a first-style item gets the second-style view type.
            override fun getItemViewType(position: Int): Int {
                return if (itemAt(position) is ReachbackSelectorFirstStyleDisplayItem) {
                    REACHBACK_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE
                } else {
                    REACHBACK_SELECTOR_SECOND_STYLE_ITEM_VIEW_TYPE
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReachbackSelectorItemViewHolder {
                return if (viewType == REACHBACK_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE) {
                    val cellLayout = LayoutInflater.from(parent.context).inflate(R.layout.cell_reachback_selector_first_style, parent, false)
                    ReachbackSelectorFirstStyleItemViewHolder(cellLayout).apply {
                        // The item is looked up at event time by adapterPosition, not captured, so
                        // the id stays right after recycling; a null item skips the callback.
                        firstCheckBox.setOnCheckedChangeListener { _, isChecked -> itemAt(adapterPosition)?.also { onToggleFirstRadioButton?.invoke(it.id to isChecked) } }
                    }
                } else {
                    val cellLayout = LayoutInflater.from(parent.context).inflate(R.layout.cell_reachback_selector_second_style, parent, false)
                    ReachbackSelectorSecondStyleItemViewHolder(cellLayout).apply {
                        // The first checkbox of both styles reports through
                        // onToggleFirstRadioButton.
                        firstCheckBox.setOnCheckedChangeListener { _, isChecked -> itemAt(adapterPosition)?.also { onToggleFirstRadioButton?.invoke(it.id to isChecked) } }
                        secondCheckBox.setOnCheckedChangeListener { _, isChecked -> itemAt(adapterPosition)?.also { onToggleSecondRadioButton?.invoke(it.id to isChecked) } }
                    }
                }
            }

            override fun onBindViewHolder(holder: ReachbackSelectorItemViewHolder, position: Int) {
                val item = itemAt(position)
                // An item and holder of mismatched styles are left unbound.
                if (item is ReachbackSelectorFirstStyleDisplayItem && holder is ReachbackSelectorFirstStyleItemViewHolder) {
                    holder.firstCheckBox.text = item.firstText
                    // Only update when changed so the checked-change listener is not fired needlessly
                    if (holder.firstCheckBox.isChecked != item.isFirstSelected) {
                        holder.firstCheckBox.isChecked = item.isFirstSelected
                    }
                    holder.titleTextView.text = item.titleText
                    // canSelect is read only when binding, so a change takes effect only after the
                    // row is rebound.
                    holder.firstCheckBox.isClickable = canSelect?.invoke() ?: true
                } else if (item is ReachbackSelectorSecondStyleDisplayItem && holder is ReachbackSelectorSecondStyleItemViewHolder) {
                    holder.firstCheckBox.text = item.firstText
                    holder.secondCheckBox.text = item.secondText
                    // Same guard as above, applied to each checkbox.
                    if (holder.firstCheckBox.isChecked != item.isFirstSelected) {
                        holder.firstCheckBox.isChecked = item.isFirstSelected
                    }
                    if (holder.secondCheckBox.isChecked != item.isSecondSelected) {
                        holder.secondCheckBox.isChecked = item.isSecondSelected
                    }
                    holder.titleTextView.text = item.titleText
                    holder.firstCheckBox.isClickable = canSelect?.invoke() ?: true
                    holder.secondCheckBox.isClickable = canSelect?.invoke() ?: true
                }
            }
        }
