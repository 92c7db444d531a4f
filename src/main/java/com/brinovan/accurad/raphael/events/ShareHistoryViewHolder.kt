package com.brinovan.accurad.raphael.events

import android.view.View
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

// it is important this class accessibility stays public as it is indirectly exposed as an open API
open class ShareHistoryViewHolder(view: View) : CollectionItemViewHolder(view)
