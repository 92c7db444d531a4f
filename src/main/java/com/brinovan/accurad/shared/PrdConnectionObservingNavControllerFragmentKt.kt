/*
 * Builds the shared instance with only a disconnected root, a status screen whose tutorial
 * callback opens the training app's connection page.
 */
@file:JvmName("PrdConnectionObservingNavControllerFragmentKt")

package com.brinovan.accurad.shared

import com.brinovan.accurad.raphael.prd.NoPrdConnectedFragment

fun createPrdConnectionObservingNavControllerFragment(): PrdConnectionObservingNavControllerFragment {
	return PrdConnectionObservingNavControllerFragment.newInstance().disconnectedFragment {
		NoPrdConnectedFragment.newInstance().showStatus().onWillShowTutorialHowToConnect {
			it.context?.let { context -> openTrainingApp(context, "accuradtraining://connection_page") }
		}
	}
}
