package com.brinovan.accurad.shared

/**
 * Kalman filter over latitude and longitude, as isHighQualityLocation drives it. The state is the
 * last estimate and its variance in square metres; between two fixes the variance grows with the
 * elapsed time and the expected speed, and each fix is weighed against its accuracy.
 *
 * @param minAccuracy the best accuracy, in metres, any fix is taken to have
 */
class KalmanLatLong(private val minAccuracy: Float) {

    private var timeStampMillis = 0L
    private var lat = 0.0
    private var lng = 0.0
    /** Negative until the first fix. */
    private var variance = -1.0

    /** Fixes rejected in a row by the caller. */
    var consecutiveRejectCount = 0

    fun get_lat() = lat

    fun get_lng() = lng

    /**
     * Takes one fix: its position, accuracy in metres, time in milliseconds and the expected
     * speed in metres per second.
     */
    fun Process(latMeasurement: Double, lngMeasurement: Double, accuracy: Float, timeStampMillis: Long, speedMetresPerSecond: Float) {
        val measuredAccuracy = maxOf(accuracy, minAccuracy).toDouble()
        if (variance < 0) {
            this.timeStampMillis = timeStampMillis
            lat = latMeasurement
            lng = lngMeasurement
            variance = measuredAccuracy * measuredAccuracy
            return
        }
        val elapsedMillis = timeStampMillis - this.timeStampMillis
        if (elapsedMillis > 0) {
            variance += elapsedMillis * speedMetresPerSecond.toDouble() * speedMetresPerSecond / 1000.0
            this.timeStampMillis = timeStampMillis
        }
        val gain = variance / (variance + measuredAccuracy * measuredAccuracy)
        lat += gain * (latMeasurement - lat)
        lng += gain * (lngMeasurement - lng)
        variance *= (1 - gain)
    }
}
