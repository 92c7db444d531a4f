/*
 * Enumerates the flags of a 32-bit system status word, each with a distinct single-bit value.
 * fromInt maps one exact value back to its constant. Combined words must go through
 * existingSystemStates instead.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

enum class SystemState(val value: Int) {
   SYSTEM_STATE_COUNTING_FAILURE(0x01),
   SYSTEM_STATE_SENSOR_FAILURE(0x02),
   SYSTEM_STATE_TEMPERATURE_OUT_OF_RANGE(0x04),
   SYSTEM_STATE_CHECK_DATE_TIME(0x08),
   SYSTEM_STATE_ACCUMULATION_ENABLED(0x10),
   SYSTEM_STATE_ACCUMULATION_IN_PROGRESS(0x20),
   SYSTEM_STATE_ACKNOWLEDGED(0x40),
   SYSTEM_STATE_LOW_ALARM(0x80),
   SYSTEM_STATE_HIGH_ALARM(0x100),
   SYSTEM_STATE_DANGER(0x200),
   SYSTEM_STATE_DOSE_ALARM(0x400),
   SYSTEM_STATE_DOSE_DANGER(0x800),
   SYSTEM_STATE_LOW_POWER(0x1000),
   SYSTEM_STATE_SEARCH_MODE(0x2000),
   SYSTEM_STATE_SUPERVISION(0x4000),
   SYSTEM_STATE_CALIBRATION_EXPIRED(0x8000),
   SYSTEM_STATE_VBS(0x10000),
   SYSTEM_STATE_MAGNETOMETER_FAILURE(0x20000),
   SYSTEM_STATE_ACC_GYROMETER_FAILURE(0x40000),
   SYSTEM_STATE_E2P_FAILURE(0x80000),
   SYSTEM_STATE_FLASH_FAILURE(0x100000),
   SYSTEM_STATE_AUDIO_FAILURE(0x200000),
   SYSTEM_STATE_BLE_FAILURE(0x400000),
   SYSTEM_STATE_DISCREET(0x800000),
   SYSTEM_STATE_NOT_USED_24(0x1000000),
   SYSTEM_STATE_NOT_USED_25(0x2000000),
   SYSTEM_STATE_NOT_USED_26(0x4000000),
   SYSTEM_STATE_NOT_USED_27(0x8000000),
   SYSTEM_STATE_NOT_USED_28(0x10000000),
   SYSTEM_STATE_NOT_USED_29(0x20000000),
   SYSTEM_STATE_INITIALIZED(0x40000000),
   /**
    * The literal 0x80000000 exceeds Int.MAX_VALUE and is therefore a Long. toInt turns it into
    * Int.MIN_VALUE, which is the sign bit.
    */
   SYSTEM_STATE_REMOTE_CONTROL(0x80000000.toInt());

   companion object {

      /**
       * This is a linear scan for an exact match, so words with several bits, such as 0x03, or
       * with no bits, such as 0, return null.
       */
      fun fromInt(value: Int): SystemState? {
         for (state: SystemState in values()) {
            if (state.value == value) {
               return state
            }
         }
         return null
      }
   }
}
