package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Base type with no members of its own.
 */
abstract class DataTransferObject {
    // class supports inheritance, even though it has no declared members
}
