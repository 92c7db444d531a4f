/*
 * Lists the priority categories; Count, ordinal 5, equals the number of entries before it.
 */
package com.brinovan.accurad.services.spirview

enum class PriorityDataType {
    System, CreateEvents,Command  ,Measurements, UpdateEvents, Count
}
