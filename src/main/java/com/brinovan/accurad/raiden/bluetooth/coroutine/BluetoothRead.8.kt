package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.models.datatransferobject.DoseDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseSummary
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyDoseRecordHistoryLoaded

suspend fun readLatestDoseRecords(context: Context, prdInfo: PrdAllInfo) {
    val doseSummary = readMeasurement(DoseSummary()) ?: return

    log("doseSummary indexOfLastRecord=${doseSummary.indexOfLastRecord}, idOfLastRecord=${doseSummary.idOfLastRecord}, maxNumberOfRecords=${doseSummary.maxNumberOfRecords}, numberOfRecords=${doseSummary.numberOfRecords}")

    // stored index ahead of the device's last record? reset prev index
    if (prdInfo.prevLastDoseRecordIndex > doseSummary.indexOfLastRecord) {
        // Resetting keeps the unsigned subtraction below from wrapping; the whole range up to
        // indexOfLastRecord is then treated as new.
        prdInfo.prevLastDoseRecordIndex = 0u
    }

    // if there are no new dose records then return
    if (prdInfo.prevLastDoseRecordIndex == doseSummary.indexOfLastRecord) {
        prdInfo.doseSummary = doseSummary
        return
    }

    // on the initial connection, limit the number of records we fetch
    val minIndex = if (isInitialConnection(context)) {
        // On the first connection at most the newest two records are fetched, e.g. last=10 and
        // prev=0 gives min(10, 2)=2, so minIndex=8.
        doseSummary.indexOfLastRecord.toInt().minus(
            minOf(
                (doseSummary.indexOfLastRecord - prdInfo.prevLastDoseRecordIndex).toInt(),
                2
            )
        )
    } else {
        // Equals prevLastDoseRecordIndex, so every record after the stored index is fetched, e.g.
        // prev=7 and last=10 gives minIndex=7.
        doseSummary.indexOfLastRecord.toInt().minus((doseSummary.indexOfLastRecord - prdInfo.prevLastDoseRecordIndex).toInt())
    }

    log("doseSummary prevLastDoseRecordIndex=${prdInfo.prevLastDoseRecordIndex}, minIndex=$minIndex")

    val listOfDoseLogData = mutableListOf<DoseLogData>()

    var endIndex = doseSummary.indexOfLastRecord.toInt()
    while (endIndex > minIndex) {
        val doseDescriptionList = DoseDescriptionList.createFromEndIndex(endIndex)

        val allDoseLogData = readMeasurement(doseDescriptionList)

        if (allDoseLogData != null) {
            val result =
                allDoseLogData.listOfDoseLogData.filterNot { it.id == 0u }
                    .sortedByDescending { it.id }
            listOfDoseLogData.addAll(result)
            // Zero-id entries are dropped, and only the records that remain move the window down.
            endIndex -= result.size
        } else {
            if (isDebug()) {
                log("Unable to fetch subset of all doses because dose description list is NULL")
                log("index info = [${doseDescriptionList.index.joinToString(", ")}]")
            }

            // A failed batch skips one index so the loop still moves toward minIndex.
            endIndex -= 1
        }
    }

    // distinctBy keeps the first copy of each id, so records repeated across batches appear once.
    val datesSorted =
        listOfDoseLogData.distinctBy { it.id }.sortedByDescending { it.id }

    // The index advances even if some batches failed, so skipped records are not read again later.
    prdInfo.prevLastDoseRecordIndex = doseSummary.indexOfLastRecord

    if (datesSorted.isNotEmpty()) {
        // The initial flag is cleared only once some records were loaded.
        setRadResponderInitial(context, false)
        notifyDoseRecordHistoryLoaded(context, datesSorted)
    }

    prdInfo.doseSummary = doseSummary
}

suspend fun readUserCommand(): ByteArray? {
    if (isDebug()) {
        log("Reading user command")
    }
    // Null when the retried read fails; the finish log runs either way.
    return (retryReading { read2(PrdCommand.USER_COMMAND.id) })?.let { buffer ->
        extractMeasurementReadResponseData(
            buffer, PrdCommand.USER_COMMAND.id
        )
    }.also {
        if (isDebug()) {
            log("Finished reading user command")
        }
    }
}

suspend fun readRemoteControl(): ByteArray? {
    if (isDebug()) {
        log("Reading remote control")
    }
    return (retryReading { read2(PrdCommand.REMOTE_CONTROL.id) })?.let { buffer ->
        extractMeasurementReadResponseData(
            buffer,
            PrdCommand.REMOTE_CONTROL.id
        )
    }.also {
        if (isDebug()) {
            log("Finished remote control")
        }
    }
}

suspend fun readLogSettingsData(): ByteArray? {
    if (isDebug()) {
        log("Reading Log Settings data")
    }
    return (retryReading { read(PrdCommand.LOGS.id) })?.let { buffer ->
        extractSettingsReadResponseData(buffer, PrdCommand.LOGS.id)
    }.also {
        if (isDebug()) {
            log("Finished Log Settings data")
        }
    }
}

suspend fun readMiscellaneousInternalData(): ByteArray? {
    if (isDebug()) {
        log("Reading Miscellaneous Internal data")
    }
    return (retryReading { read(PrdCommand.MISCELLANEOUS_INTERNAL.id) })?.let { buffer ->
        extractSettingsReadResponseData(buffer, PrdCommand.MISCELLANEOUS_INTERNAL.id)
    }.also {
        if (isDebug()) {
            log("Finished Miscellaneous Internal data")
        }
    }
}
