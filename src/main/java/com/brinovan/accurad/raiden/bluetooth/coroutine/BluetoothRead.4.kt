package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

// Readers for about settings, device behavior, sed prd algorithm, date and time,
// operating threshold and HMI, each of which retries a read and extracts the payload.
suspend fun readAboutSettings(): ByteArray? {
	if (isDebug()) log("Reading about settings")

	// Uses the measurement-response extractor, as readDateAndTime does; the other readers here use
	// the settings extractor. If retryReading gives null, extraction is skipped and null is
	// returned.
	val result = retryReading {
		read(PrdCommand.ABOUT_SETTINGS.id)
	}?.let { bytes ->
		extractMeasurementReadResponseData(bytes, PrdCommand.ABOUT_SETTINGS.id)
	}

	// This is logged whether or not any bytes came back.
	if (isDebug()) log("Finished reading about settings")
	return result
}

suspend fun readDeviceBehavior(): ByteArray? {
	if (isDebug()) log("Reading device behavior")

	// Each extractor is passed the same command id that was read.
	val result = retryReading {
		read(PrdCommand.BEHAVIOR.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.BEHAVIOR.id)
	}

	if (isDebug()) log("Finished reading device behavior")
	return result
}

suspend fun readSedPrdAlgorithm(): ByteArray? {
	if (isDebug()) log("Reading sed prd algorithm")

	val result = retryReading {
		read(PrdCommand.SED_PRD.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.SED_PRD.id)
	}

	if (isDebug()) log("Finished reading sed prd algorithm")
	return result
}

suspend fun readDateAndTime(): ByteArray? {
	if (isDebug()) log("Reading date and time")

	// Date and time is parsed with the measurement-response extractor, not the settings one.
	val result = retryReading {
		read(PrdCommand.DATE_TIME.id)
	}?.let { bytes ->
		extractMeasurementReadResponseData(bytes, PrdCommand.DATE_TIME.id)
	}

	if (isDebug()) log("Finished reading date and time")
	return result
}

suspend fun readOperatingThreshold(): ByteArray? {
	if (isDebug()) log("Reading operating threshold")

	val result = retryReading {
		read(PrdCommand.OPERATING_THRESHOLD.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.OPERATING_THRESHOLD.id)
	}

	if (isDebug()) log("Finished reading operating threshold")
	return result
}

suspend fun readHmi(): ByteArray? {
	if (isDebug()) log("Reading hmi")

	val result = retryReading {
		read(PrdCommand.HMI.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.HMI.id)
	}

	if (isDebug()) log("Finished reading hmi")
	return result
}
