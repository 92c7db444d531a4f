package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Every field has a default, so a no-argument instance can be built; equality compares all eleven
 * fields.
 */
data class EventDescriptionLite(
        var type: Int = 0,
        var id: Int = 0,
        var begin: DateTime = DateTime(),
        var end: DateTime = DateTime(),
        var operationalDuration_s: Double = 0.0,
        var flags: Int = 0,
        var timeZoneIndex:Int=0,
        var min_DoseRate_uSv_h: Double = 0.0,
        var max_DoseRate_uSv_h: Double = 0.0,
        var mean_DoseRate_uSv_h: Double = 0.0,
        var integrated_Dose_uSv: Double = 0.0)
