/*
 * True only for the item whose id is exactly "low.alarms.bottom.vertical.space.id".
 */
package com.brinovan.accurad.raphael.settings

import com.brinovan.accurad.raphael.shared.CollectionItem

internal object InsertionIndexZeroNinePredicate : (CollectionItem) -> Boolean
{
    override fun invoke(item: CollectionItem): Boolean
    {
        return item.id == "low.alarms.bottom.vertical.space.id"
    }
}
