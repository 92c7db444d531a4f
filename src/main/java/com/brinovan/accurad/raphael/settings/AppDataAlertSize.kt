/*
 * Enumerates four alert size options; defaultCase always returns MB_256.
 */
package com.brinovan.accurad.raphael.settings

enum class AppDataAlertSize
{
    NONE,
    MB_64,
    MB_128,
    MB_256;

    companion object
    {
        fun defaultCase(): AppDataAlertSize
        {
            return MB_256
        }
    }
}
