/*
 * A base fragment that inflates a layout holding a RecyclerView and hands it to subclasses once
 * onViewCreated has run. Each public helper first checks whether that view is bound yet. If it is
 * not, the helper does nothing and returns the fragment, so calls can be chained at any point in
 * the lifecycle.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R

abstract class CollectionFragment : Fragment() {

    protected lateinit var recyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.collectionRecyclerView)
    }

    fun collectionView(): RecyclerView? {
        return if (isRecyclerViewInitialized()) recyclerView else null
    }

    fun scrollTo(id: String): CollectionFragment {
        if (!isRecyclerViewInitialized()) return this

        // Only a CollectionFragmentAdapter is searched; any other adapter, or none, makes this a
        // no-op.
        val collectionFragmentAdapter = recyclerView.adapter as? CollectionFragmentAdapter<*, *> ?: return this

        // A negative index is taken to mean no item has this id.
        val targetIndex = collectionFragmentAdapter.lastIndexOfItemWith { it.id == id }
        if (targetIndex < 0) return this

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return this

        // An offset of 0 puts the item at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(targetIndex, 0)

        return this
    }

    /**
     * Adds to the current bottom padding, so repeated calls add up; a negative value shrinks it,
     * clamped at 0, e.g. 20 plus -50 gives 0.
     */
    fun offsetBottomPaddingTo(value: Int): CollectionFragment {
        if (!isRecyclerViewInitialized()) return this

        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            (recyclerView.paddingBottom + value).run { if (this > 0) this else 0 }
        )

        return this
    }

    private fun isRecyclerViewInitialized(): Boolean {
        return this::recyclerView.isInitialized
    }
}
