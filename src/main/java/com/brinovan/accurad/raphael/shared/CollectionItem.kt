/*
 * Base for adapter items, fixing the Identifiable id at construction.
 */
package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.Identifiable

abstract class CollectionItem(override val id: String): Identifiable
