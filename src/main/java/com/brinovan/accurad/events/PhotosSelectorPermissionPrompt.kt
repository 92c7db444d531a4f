/*
 * Asks the fragment's context to show the photo-selector permission info prompt, passing the
 * activity's fragment manager, which is null when the fragment is detached.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.PhotosSelectorFragment

internal object PhotosSelectorPermissionPrompt: (PhotosSelectorFragment) -> Unit
{
	override fun invoke(fragment: PhotosSelectorFragment)
	{
		fragment.context.showPhotoSelectorPermissionInfoMessagePrompt(fragment.activity?.supportFragmentManager)
	}
}
