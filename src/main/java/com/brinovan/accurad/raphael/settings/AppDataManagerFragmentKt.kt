@file:JvmName("AppDataManagerFragmentKt")

package com.brinovan.accurad.raphael.settings

import android.content.Context
import com.brinovan.accurad.raphael.R

/**
 * The ages offered for deleting data, in the order of [ageOfAppDataOptionTexts].
 */
internal fun ageOfAppDataAsList() = listOf(AgeOfAppData.DAYS_30, AgeOfAppData.DAYS_60, AgeOfAppData.DAYS_90)

internal fun ageOfAppDataOptionTexts(context: Context) = ageOfAppDataAsList().map { age ->
    val days = when (age) {
        AgeOfAppData.DAYS_30 -> 30
        AgeOfAppData.DAYS_60 -> 60
        AgeOfAppData.DAYS_90 -> 90
    }
    "$days ${context.getString(R.string.days)}"
}

/**
 * The alert sizes offered, in the order of [sizeOfAppDataAlertOptionTexts].
 */
internal fun sizeOfAppDataAlertAsList() = listOf(AppDataAlertSize.NONE, AppDataAlertSize.MB_64, AppDataAlertSize.MB_128, AppDataAlertSize.MB_256)

internal fun sizeOfAppDataAlertOptionTexts(context: Context) = sizeOfAppDataAlertAsList().map { convertSizeToOptionText(context, it) }

/**
 * NONE reads as disabled; the others as their number of megabytes, e.g. "64 MB".
 */
internal fun convertSizeToOptionText(context: Context, size: AppDataAlertSize): String =
    when (size) {
        AppDataAlertSize.NONE -> context.getString(R.string.disabled)
        AppDataAlertSize.MB_64 -> context.getString(R.string.number_of_megabytes_string, "64")
        AppDataAlertSize.MB_128 -> context.getString(R.string.number_of_megabytes_string, "128")
        AppDataAlertSize.MB_256 -> context.getString(R.string.number_of_megabytes_string, "256")
    }
