/*
 * Carries batch setup progress as local broadcasts from the code doing the setup to whoever
 * observes it. Each notify function builds an Intent with one shared action and puts in a phase,
 * the peripheral's address and name, and, for the two failure phases only, a failure and a reason.
 * It then sends the Intent through LocalBroadcastManager. batchSetupResultObserver returns a
 * receiver paired with the matching IntentFilter, and the pair must be registered with
 * LocalBroadcastManager to get these broadcasts. The receiver turns each Intent back into a
 * BatchSetupResult and hands it to the callback. The keys are private, so only this file writes
 * and reads these extras.
 */
package com.brinovan.accurad.raiden.bluetooth.batchsetup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raiden.models.PrdPeripheral

/**
 * Action string shared by every sent Intent and by the observer's filter; changing it on only one
 * side stops delivery.
 */
private const val BATCH_SETUP_RESULT_OBSERVER_NAME = "BATCH_SETUP_RESULT_OBSERVER_NAME"
/**
 * Extra that holds the BatchSetupPhase; the observer decodes an Intent only when this key is
 * present.
 */
private const val BATCH_SETUP_PHASE_KEY = "BATCH_SETUP_PHASE_KEY"
private const val BATCH_SETUP_FAILURE_KEY = "BATCH_SETUP_FAILURE_KEY"
private const val BATCH_SETUP_REASON_KEY = "BATCH_SETUP_REASON_KEY"
private const val BATCH_SETUP_PRD_ADDRESS_KEY = "BATCH_SETUP_PRD_ADDRESS_KEY"
private const val BATCH_SETUP_PRD_NAME_KEY = "BATCH_SETUP_PRD_NAME_KEY"


/**
 * Returns a Pair of receiver and IntentFilter; the callback runs once per matching broadcast that
 * the receiver gets.
 */
fun batchSetupResultObserver(action: (BatchSetupResult) -> Unit) =
        object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                // Intents with no phase extra are dropped, so the callback only sees broadcasts
                // shaped like the ones the notify functions build.
                if (context == null || intent == null || !intent.hasExtra(BATCH_SETUP_PHASE_KEY)) return

                // Missing extras become empty strings, so a CONNECTING broadcast, which has no
                // failure key, yields failure "" instead of the null default of BatchSetupResult.
                val address = intent.getStringExtra(BATCH_SETUP_PRD_ADDRESS_KEY) ?: ""
                val name = intent.getStringExtra(BATCH_SETUP_PRD_NAME_KEY) ?: ""
                val failure = intent.getStringExtra(BATCH_SETUP_FAILURE_KEY) ?: ""
                val reason = intent.getStringExtra(BATCH_SETUP_REASON_KEY) ?: ""

                // The phase was stored as a Serializable enum by putExtra, so it is read back the
                // same way and cast to BatchSetupPhase.
                val phase = intent.getSerializableExtra(BATCH_SETUP_PHASE_KEY) as BatchSetupPhase
                val prdPeripheral = PrdPeripheral(address, name)
                val batchSetupResult = BatchSetupResult(phase, prdPeripheral, failure, reason)

                action.invoke(batchSetupResult)
            }

        } to IntentFilter(BATCH_SETUP_RESULT_OBSERVER_NAME)


/**
 * Sends FAILED_TO_CONNECT with failure and reason text; returns true only if a registered receiver
 * matched the action.
 */
fun notifyOnBatchSetupFailedToConnect(context: Context, address: String = "", name: String = "", failure: String = "", reason: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.FAILED_TO_CONNECT)
            putExtra(BATCH_SETUP_FAILURE_KEY, failure)
            putExtra(BATCH_SETUP_REASON_KEY, reason)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }

    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Sends CONNECTING with only the address and name, and no failure or reason extras.
 */
fun notifyOnBatchSetupConnecting(context: Context, address: String = "", name: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.CONNECTING)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }

    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

fun notifyOnBatchSetupDisconnected(context: Context, address: String = "", name: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.DISCONNECTED)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }

    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

fun notifyOnBatchSetupConnected(context: Context, address: String = "", name: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.CONNECTED)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

fun notifyOnBatchSetupReading(context: Context, address: String = "", name: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.READING)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Like the connect failure, this phase also carries failure and reason extras for the observer.
 */
fun notifyOnBatchSetupFailedToDeploy(context: Context, address: String = "", name: String = "", failure: String = "", reason: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.FAILED_TO_DEPLOY)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
            putExtra(BATCH_SETUP_FAILURE_KEY, failure)
            putExtra(BATCH_SETUP_REASON_KEY, reason)
        }
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

fun notifyOnBatchSetupDeploying(context: Context, address: String = "", name: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.DEPLOYING)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Reports the final successful phase, again with only the address and name.
 */
fun notifyOnBatchSetupSuccessfullyDeployed(context: Context, address: String = "", name: String = ""): Boolean {
    val intent = Intent(BATCH_SETUP_RESULT_OBSERVER_NAME)
        .apply {
            putExtra(BATCH_SETUP_PHASE_KEY, BatchSetupPhase.SUCCESSFULLY_DEPLOYED)
            putExtra(BATCH_SETUP_PRD_ADDRESS_KEY, address)
            putExtra(BATCH_SETUP_PRD_NAME_KEY, name)
        }
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}
