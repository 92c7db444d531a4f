/*
 * Lists the protocol commands, each with a numeric id and two booleans. Ids are not contiguous,
 * and EVENTS_BETWEEN_DATE (503) is declared after 701, so ordinal order differs from id order.
 * Code that needs the wire number must read id, not ordinal.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

enum class PrdCommand(val id: Int, val readWithParameter: Boolean, val cmdForParameter: Boolean) {
    /**
     * The entries pass the booleans by name in the reverse of the constructor order, which named
     * arguments allow. Positional arguments would have to follow the constructor order: id,
     * readWithParameter, cmdForParameter.
     */
    DEVICE_INFO(1, cmdForParameter = true, readWithParameter = false),
    FACTORY(2, cmdForParameter = true, readWithParameter = false),
    BEHAVIOR(4, cmdForParameter = true, readWithParameter = false),
    SED_PRD(6, cmdForParameter = true, readWithParameter = false),
    SED_15_KEV(7, cmdForParameter = true, readWithParameter = false),
    OPERATING_THRESHOLD(8, cmdForParameter = true, readWithParameter = false),
    HMI(9, cmdForParameter = true, readWithParameter = false),
    TIMEOUT_INFO(11, cmdForParameter = true, readWithParameter = false),
    LOGS(12, cmdForParameter = true, readWithParameter = false),
    MISCELLANEOUS_INTERNAL(14, cmdForParameter = true, readWithParameter = false),
    USER_AREA(15, cmdForParameter = false, readWithParameter = false),
    /**
     * Only entry with both booleans set to true.
     */
    USER_AREA_DUMP(16, cmdForParameter = true, readWithParameter = true),
    INTERNAL_PARAM(19, cmdForParameter = true, readWithParameter = false),
    REMOTE_CONTROL(100, cmdForParameter = false, readWithParameter = false),
    USER_COMMAND(101, cmdForParameter = false, readWithParameter = false),
    DATE_TIME(102, cmdForParameter = false, readWithParameter = false),
    ABOUT_SETTINGS(205, cmdForParameter = false, readWithParameter = false),
    SED_PRD_15KEV_MERGED_MEASUREMENT_BATTERY(206, cmdForParameter = false, readWithParameter = false),
    BUTTONS_STATE(207, cmdForParameter = false, readWithParameter = false),
    EVENT_INFO(500, cmdForParameter = false, readWithParameter = false),
    EVENT_DESCRIPTION(501, cmdForParameter = false, readWithParameter = true),
    CUSTOM_MESSAGE(601, cmdForParameter = false, readWithParameter = true),
    DOSE_SUMMARY(700, cmdForParameter = false, readWithParameter = false),
    DOSE_BY_INDEX(701, cmdForParameter = false, readWithParameter = true),
    EVENTS_BETWEEN_DATE(503, cmdForParameter = false, readWithParameter = true),

}
