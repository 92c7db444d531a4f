/*
 * Resolves the JPG output file for a photos selector fragment, giving null when the fragment has
 * no context, as when it is detached.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.PhotosSelectorFragment
import com.brinovan.accurad.shared.externalJpgImageFileOutput
import java.io.File

internal object JpgOutputFileResolver: (PhotosSelectorFragment) -> File?
{
	override operator fun invoke(fragment: PhotosSelectorFragment): File? = fragment.context?.let { externalJpgImageFileOutput(it) }
}
