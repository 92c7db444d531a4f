package com.brinovan.accurad.services.spirview

/** Queue object for storing any parameters change */
data class QueueItem( val index : Int, val filename : String ="", val value : String, val timestamp : Long = 0)
