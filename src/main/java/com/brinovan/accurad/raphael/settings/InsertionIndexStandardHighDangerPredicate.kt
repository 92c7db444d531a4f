/*
 * Matches a collection item only when its id exactly equals "low.alarms.bottom.vertical.space.id".
 */
package com.brinovan.accurad.raphael.settings

import com.brinovan.accurad.raphael.shared.CollectionItem

internal object InsertionIndexStandardHighDangerPredicate : (CollectionItem) -> Boolean
{
    override fun invoke(item: CollectionItem): Boolean
    {
        return item.id == "low.alarms.bottom.vertical.space.id"
    }
}
