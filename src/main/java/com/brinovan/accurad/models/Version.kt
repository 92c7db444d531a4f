/*
 * Supplies the app's version name as a fixed string literal.
 */
package com.brinovan.accurad.models

inline fun versionName(): String {
    return "2.3.0"
}
