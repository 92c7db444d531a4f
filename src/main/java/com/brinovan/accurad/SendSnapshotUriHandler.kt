/*
 * Handles the Uri produced for a snapshot: null triggers the error callback, otherwise an email
 * sender opens with the snapshot's shareable content.
 */
package com.brinovan.accurad

import android.net.Uri
import com.brinovan.accurad.prd.showEmailSender
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.shared.uiScope
import kotlinx.coroutines.launch

internal class SendSnapshotUriHandler(
    private val errorCallback: () -> Unit,
    private val activity: MainActivity,
    private val result: SaveBackgroundAlarmResult
): (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        if (uri == null) {
            uiScope.launch {
                sendSnapshotErrorCallback(errorCallback)
            }
        } else {
            uiScope.launch {
                // Subject reads as the accurad_prd text, the serial's PRD name, ": 1 ", then the
                // snapshot text.
                val subject =
                    activity.getString(R.string.accurad_prd) + " " +
                    result.serialNumber.toPrdName() + " : 1 " +
                    activity.getString(R.string.snapshot)

                // The Uri goes in a one-element array.
                showEmailSender(
                    subject,
                    result.shareableContent,
                    arrayOf(uri),
                    context = activity
                )
            }
        }
    }
}
