/*
 * Two display styles to choose between, with STANDARD declared first.
 */
package com.brinovan.accurad.raphael.models

enum class DisplayStyleSelection {
    STANDARD,
    SIMPLE
}
