/*
 * Shows a grouped alarm list as a child fragment and keeps a date label above it in step with the
 * list's topmost visible group. The child is built in a field initializer, then either added under
 * a fixed tag or swapped for the instance the child fragment manager restored. While resumed, a
 * local broadcast makes the label re-read the child's topmost index and that group's date. Inserts
 * go straight to the child, and the child's detail requests are re-emitted with this fragment as
 * the sender.
 */
package com.brinovan.accurad.raphael.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.R

/**
 * Hosts a [GroupedAlarmListFragment] to display grouped alarm events,
 * and shows the date of the topmost visible group above it.
 */
class DatedGroupAlarmListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = DatedGroupAlarmListFragment()
    }

    private lateinit var currentAlarmGroupDate: TextView

    /**
     * Created with the host, so inserts and renders have a target before the view exists; after
     * recreation it may be replaced by the restored child in addChildFragments.
     */
    private var groupedAlarmListFragment: GroupedAlarmListFragment =
        GroupedAlarmListFragment.newInstance(GroupedAlarmListFragment.DisplayOptions(
            false,
            false,
            true,
            false
        )).onWillViewDetail {
            // Wraps the child's event so listeners receive this fragment rather than the child,
            // keeping only the second value.
            onWillViewDetail?.invoke(Pair(this, it.second))
        }

    private val topmostItemChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            renderTopmostDate()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_dated_group_alarm_list,
            container,
            false
        )


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentAlarmGroupDate = view.findViewById(R.id.currentAlarmGroupDate)

        addChildFragments()
    }

    /**
     * Rendering before registering catches up on changes missed while paused, since the receiver
     * is only registered between onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        renderTopmostDate()

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            topmostItemChangedReceiver,
            IntentFilter("broadcastTopmostItemChanged")
        )
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
            topmostItemChangedReceiver
        )
    }

    private fun addChildFragments() {
        val existingList = childFragmentManager.findFragmentByTag("GroupedAlarmListFragment")
        // A restored child loses the callback set on the discarded instance, so it is reattached
        // here.
        if (existingList is GroupedAlarmListFragment) {
            groupedAlarmListFragment = existingList.onWillViewDetail {
                onWillViewDetail?.invoke(Pair(this, it.second))
            }
        }
        // The fresh field instance is added only when no fragment holds the tag; otherwise a
        // second list would be stacked in the container.
        if (existingList == null)
        {
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.replace(
                R.id.groupedAlarmListContent,
                groupedAlarmListFragment,
                "GroupedAlarmListFragment"
            )
            transaction.commit()
        }
    }

    private fun renderTopmostDate() {
        // Null means no topmost group is known yet, so the label keeps its current text.
        val topmostIndex = groupedAlarmListFragment.topmostIndex
        if (topmostIndex != null)
        {
            val dateText = groupedAlarmListFragment.alarmGroups[topmostIndex].dateText
            // An empty date leaves the previous date shown instead of blanking the label.
            if (dateText.length > 0) {
                currentAlarmGroupDate.text = dateText
            }
        }
    }

    /** Inserts the items into the grouped list; section and row are not used. */
    public fun insert(items: MutableList<AlarmListCellItem>, section: Int = -1, row: Int = -1)
    {
        groupedAlarmListFragment.insert(items)
    }

    /** Inserts a whole group into the grouped list. */
    public fun insert(group: AlarmListCellGroup) {
        groupedAlarmListFragment.insert(group)
    }

    /**
     * Stays null until the setter runs, and the safe calls then drop detail events; the setter
     * returns this for chaining.
     */
    private var onWillViewDetail: ((Pair<DatedGroupAlarmListFragment, String>) -> Unit)? = null
    fun onWillViewDetail(trigger: (Pair<DatedGroupAlarmListFragment, String>) -> Unit) : DatedGroupAlarmListFragment {
        this.onWillViewDetail = trigger
        return this
    }
}
