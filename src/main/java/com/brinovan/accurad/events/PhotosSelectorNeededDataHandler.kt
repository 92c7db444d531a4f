/*
 * Shows a loading view and queries image paths through a callback, then hides the loading view and
 * displays one cell per path.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.PhotosSelectorFragment
import com.brinovan.accurad.raphael.models.PhotoSelectorImageCellDisplayItem
import com.brinovan.accurad.shared.dumpLogcat
import com.brinovan.accurad.shared.writeDebugLog
import java.lang.ref.WeakReference

internal object PhotosSelectorNeededDataHandler: (PhotosSelectorFragment) -> Unit
{
	override operator fun invoke(fragment: PhotosSelectorFragment)
	{
		fragment.showLoadingView()
		// The weak reference stops the pending query from holding on to the fragment, and if the
		// fragment was collected the results are dropped.
		val weakReference = WeakReference(fragment)
		writeDebugLog("EventsBuilder createPhotosSelectorFragment onNeededData")
		fragment.context.queryImagePaths { imagePaths ->
			writeDebugLog("EventsBuilder createPhotosSelectorFragment queryImagePaths list=" + imagePaths.size)
			weakReference.get()?.context?.also { dumpLogcat(it) }
			weakReference.get()?.also {
				it.hideLoadingView()
					.displayItems(imagePaths.map { imagePath -> PhotoSelectorImageCellDisplayItem(imagePath, imagePath) })
			}
			// Cleared once the results have been handled.
			weakReference.clear()
		}
	}
}
