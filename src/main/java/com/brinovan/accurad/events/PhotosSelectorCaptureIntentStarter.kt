/*
 * Starts the camera capture intent so the photo is written into the given file, launched through
 * the fragment's activity with PHOTO_SELECTOR_CAPTURE_IMAGE_REQUEST_CODE.
 */
package com.brinovan.accurad.events

import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.brinovan.accurad.raphael.events.PhotosSelectorFragment
import com.brinovan.accurad.shared.PHOTO_SELECTOR_CAPTURE_IMAGE_REQUEST_CODE
import com.brinovan.accurad.shared.fileProviderAuthorities
import java.io.File

internal object PhotosSelectorCaptureIntentStarter: (Pair<PhotosSelectorFragment, File>) -> Unit
{
	override fun invoke(info: Pair<PhotosSelectorFragment, File>)
	{
		val fragment = info.first
		info.first.context?.also { context ->
			val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
			// The camera app gets a FileProvider content URI rather than a raw file path.
			val uri = FileProvider.getUriForFile(context, fileProviderAuthorities(), info.second)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
			// The result comes back to the activity, and a missing context or activity skips the
			// launch without any error.
			fragment.activity?.startActivityForResult(intent, PHOTO_SELECTOR_CAPTURE_IMAGE_REQUEST_CODE)
		}
	}
}
