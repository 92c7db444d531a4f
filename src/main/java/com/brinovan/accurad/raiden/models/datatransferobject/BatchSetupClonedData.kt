/*
 * Groups the device's parameter sets into one immutable value: behaviour, algorithm, threshold,
 * HMI, supervision and reachback partitions, logging and five custom messages. Every field has a
 * default, so `BatchSetupClonedData()` builds a fully populated instance, and `copy()` can replace
 * single groups.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class BatchSetupClonedData(
    val behavior: DeviceBehavior = DeviceBehavior(),
    val sedPrdAlgo: SedPrdAlgoParams = SedPrdAlgoParams(),
    val operatingThresholds: OperatingThresholds = OperatingThresholds(),
    val hmi: HmiParams = HmiParams(),
    val supervision: UserAreaPartition = UserAreaPartition(),
    val reachback: UserAreaPartition = UserAreaPartition(),
    val sed15keV: Sed15keVData = Sed15keVData(),
    val logSettings: LogSettingsData = LogSettingsData(),
    val miscellaneousInternal: MiscellaneousInternalData = MiscellaneousInternalData(),
    val lowCustomMessage: CustomMessage = CustomMessage(),
    val highCustomMessage: CustomMessage = CustomMessage(),
    val dangerCustomMessage: CustomMessage = CustomMessage(),
    val doseHighCustomMessage: CustomMessage = CustomMessage(),
    val doseDangerCustomMessage: CustomMessage = CustomMessage()
)
