package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Represents a processed device in batch setup screen.
 *
 * @param id Device's id.
 * @param nameText Device's name.
 */
data class PrdBatchSetupProcessedDeviceDisplayItem(override val id: String = "", val nameText: String = "") : CollectionItem(id)
