package com.brinovan.accurad.raphael.settings

import androidx.fragment.app.Fragment
import kotlin.Pair

/**
 * Subclasses supply the check; this type holds no state.
 */
interface LanguageValidator {

    /**
     * Simple easy to use method to abstract the functionality of checking if a language is supported
     * */
    fun isLanguageSupported(data: Pair<String, List<String>>, fragment: Fragment?): Boolean
}
