package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Marks a property that goes into the serialized user-area object.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Serialize
