/*
 * Holds a row's title text view and its RunningSwitch, both looked up once by id when the holder
 * is created.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView

import com.brinovan.accurad.raphael.R

class TitledRunningSwitchItemViewHolder (view: View) : CollectionItemViewHolder(view){
    val titleTextView: TextView = view.findViewById(R.id.titledRunningSwitchCellTitleTextView)
    val runningSwitch: RunningSwitch = view.findViewById(R.id.titledRunningSwitchSelectorView)
}
