/*
 * Backs a list of peripheral rows with a mutable list that the adapter owns and changes in place.
 * Rows are inflated in onCreateViewHolder with click listeners that look up the current item by
 * position and pass its id to caller-set callbacks. Binding delegates to the top-level bind and
 * then applies an optional typeface. updateItems merges each scan result into the list, and
 * callers change an item returned by itemWith and then call updateItemWith to redraw just that
 * row. Setters return the adapter so they can be chained.
 */
package com.brinovan.accurad.raiden.ui

import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raiden.R
import com.brinovan.accurad.raiden.models.PrdPeripheralDisplayItem
import java.util.Locale

class PrdPeripheralsAdapter(private val displayItems : MutableList<PrdPeripheralDisplayItem> = mutableListOf()) : RecyclerView.Adapter<PrdPeripheralItemViewHolder>() {
    private var onSelectItem : ((String) -> Unit)? = null

    override fun getItemCount(): Int = displayItems.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : PrdPeripheralItemViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.cell_prd_peripheral, parent, false)
        val viewHolder = PrdPeripheralItemViewHolder(rootView)
        rootView.setOnClickListener {
            // One shared flag guards all three listeners on every row, so after any tap the others
            // are ignored for 250 ms; row taps also need selection enabled, but the buttons do
            // not.
            if (isOkayToTap && isSelectionEnabled) {
                isOkayToTap = false
                // adapterPosition can be -1 or out of range while the list is changing; itemAt
                // turns such positions into null, so no callback fires.
                itemAt(viewHolder.adapterPosition)?.let { item -> onSelectItem?.invoke(item.id) }
                tapHandler.postDelayed( {isOkayToTap = true }, 250)
            }
        }

        viewHolder.disconnectButton.setOnClickListener {
            if (!isOkayToTap) return@setOnClickListener
            isOkayToTap = false
            itemAt(viewHolder.adapterPosition)?.let { item -> onDisconnect?.invoke(item.id) }
            tapHandler.postDelayed( {isOkayToTap = true }, 250)
        }
        viewHolder.cancelButton.setOnClickListener {
            if (!isOkayToTap) return@setOnClickListener
            isOkayToTap = false
            itemAt(viewHolder.adapterPosition)?.let { item -> onCancel?.invoke(item.id) }
            tapHandler.postDelayed( {isOkayToTap = true }, 250)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: PrdPeripheralItemViewHolder, position: Int) {
        val item = itemAt(position) ?: return
        bind(item, holder)

        textTypeface?.run {
            holder.nameTextView.typeface = this
            holder.subtitleTextView.typeface = this
            holder.disconnectButton.typeface = this
            holder.cancelButton.typeface = this
        }
    }

    fun onSelectItem(callback : ((String) -> Unit)) : PrdPeripheralsAdapter {
        onSelectItem = callback
        return this
    }

    fun updateItems(list : List<PrdPeripheralDisplayItem>) : PrdPeripheralsAdapter {
        // All items are sorted alphabetically by name at the end,
        // so the original order is not kept

        val preservedItems = displayItems.filter { old ->
            list.any { new -> new.id == old.id }
        }

        val newItems = list.filter { new ->
            preservedItems.none { preserved -> preserved.id == new.id }
        }

        // Items missing from the new list stay in the adapter
        val removedItems = displayItems.filter { old ->
            list.none { new -> new.id == old.id }
        }

        // Preserved entries keep their own object, so subtitle and disconnect state survive a
        // rescan; only the name is refreshed, and isConnecting can be raised by the new data but
        // is never cleared here.
        preservedItems.forEach { preserved ->
            val newItem = list.firstOrNull { _item -> _item.id == preserved.id }
            if (newItem != null) {
                preserved.name = newItem.name
                if (!preserved.isConnecting) {
                    preserved.isConnecting = newItem.isConnecting
                }
            }
        }

        // Example: holding A(id1) and B(id2) and receiving B'(id2) and C(id3) gives preserved [B],
        // new [C] and removed [A], so after sorting the list is A, B, C.
        displayItems.run {
            clear()
            addAll(preservedItems)
            addAll(newItems)
            addAll(removedItems)
        }

        displayItems.sortBy { it.name.lowercase(Locale.getDefault()) }
        notifyDataSetChanged()
        return this
    }

    fun itemWith(id : String) : PrdPeripheralDisplayItem? {
        val index = displayItems.indexOfFirst { it.id == id }
        // An id that is not found gives index -1, which itemAt maps to null.
        return itemAt(index)
    }

    fun updateItemWith(id : String) : PrdPeripheralsAdapter {
        val index = displayItems.indexOfFirst { it.id == id }
        if (index < 0) return this
        // Only redraws; the caller must already have changed the item returned by itemWith.
        notifyItemChanged(index)
        return this
    }

    private var textTypeface : Typeface? = null
    fun textTypeface(value : Typeface) : PrdPeripheralsAdapter {
        this.textTypeface = value
        notifyDataSetChanged()
        return this
    }

    private var isSelectionEnabled = true
    fun isSelectionEnabled(isEnabled : Boolean) : PrdPeripheralsAdapter {
        this.isSelectionEnabled = isEnabled
        return this
    }

    private var onDisconnect : ((String) -> Unit)? = null
    fun onDisconnect(callback : ((String) -> Unit)) : PrdPeripheralsAdapter {
        this.onDisconnect = callback
        return this
    }

    private var onCancel : ((String) -> Unit)? = null
    fun onCancel(callback : ((String) -> Unit)) : PrdPeripheralsAdapter {
        this.onCancel = callback
        return this
    }

    private var isOkayToTap = true
    private val tapHandler: Handler by lazy { Handler() }

    private fun itemAt(position : Int) : PrdPeripheralDisplayItem? {
        if (position !in 0 until itemCount) return null
        return displayItems[position]
    }
}
