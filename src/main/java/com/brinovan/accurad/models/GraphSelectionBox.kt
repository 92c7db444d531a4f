package com.brinovan.accurad.models

/**
 * This model represents a data container for a graph selection bounding box
 *
 * @property minLinePointXInTimestamp  minimum X timestamp point of selection bounding box
 * @property maxLinePointXInTimestamp  maximum X timestamp point of selection bounding box
 * @property minLinePointY             minimum Y point of selection bounding box
 * @property maxLinePointY             maximum Y point of selection bounding box
 */
data class GraphSelectionBox(
        val minLinePointXInTimestamp: Long = 0,
        val maxLinePointXInTimestamp: Long = 0,
        val minLinePointY: Double = 0.0,
        val maxLinePointY: Double = 0.0
)
