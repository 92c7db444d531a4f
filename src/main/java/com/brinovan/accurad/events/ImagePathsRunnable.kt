/*
 * Runnable that hands a fixed list of image paths to a completion callback.
 */
package com.brinovan.accurad.events

internal class ImagePathsRunnable(private val completion: (List<String>) -> Unit,
								  private val imagePaths: List<String>): Runnable
{
	override fun run() = completion.invoke(imagePaths)
}
