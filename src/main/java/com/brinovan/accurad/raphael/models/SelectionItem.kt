/*
 * Holds a chosen text and its list of options, comparing and hashing the options as sorted copies
 * so their order is ignored.
 */
package com.brinovan.accurad.raphael.models

data class SelectionItem(
    var selectedText: String = "",
    var options: List<String> = emptyList()
){
    // Option order does not matter for equality
    override fun equals(other: Any?): Boolean {
        if(other !is SelectionItem)
            return false
        return selectedText == other.selectedText &&
                options.sorted() == other.options.sorted()
    }

    override fun hashCode(): Int {
        var result = selectedText.hashCode()
        // Hashing the sorted list keeps this consistent with equals, so ["b","a"] and ["a","b"]
        // give the same hash.
        result = 31 * result + options.sorted().hashCode()
        return result
    }
}
