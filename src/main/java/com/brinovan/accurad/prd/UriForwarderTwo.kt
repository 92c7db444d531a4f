package com.brinovan.accurad.prd

import android.net.Uri

/**
 * Passes the generated report URI on to [onFinishedGenerating].
 */
internal class UriForwarderTwo(
    private val onFinishedGenerating: (Uri?) -> Unit
): (Uri?) -> Unit {

    /**
     * A null URI is forwarded unchanged, leaving failure handling to the receiver.
     */
    override fun invoke(uri: Uri?) {
        onFinishedGenerating(uri)
    }
}
