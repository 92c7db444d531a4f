/*
 * Holds one process-wide, mutable `BatchSetupClonedData` slot.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Null until assigned, so every reader must handle the null case.
 */
var batchSetupClonedData: BatchSetupClonedData? = null
