// Replacement for com.fonfon.kgeohash.GeoHash (not served by any registry): geohash encoding of a
// position at a given number of characters, its text and its eight neighbouring cells. Only the
// members the app uses are here.
package com.fonfon.kgeohash

class GeoHash(latitude: Double, longitude: Double, charsCount: Int) {
    private val hash: String = encode(latitude, longitude, charsCount)

    /** The eight cells around this one, at the same precision. */
    val adjacent: List<GeoHash>
        get() {
            val (latRange, lonRange) = bounds(hash)
            val height = latRange.second - latRange.first
            val width = lonRange.second - lonRange.first
            val lat = (latRange.first + latRange.second) / 2
            val lon = (lonRange.first + lonRange.second) / 2
            return listOf(-1 to -1, -1 to 0, -1 to 1, 0 to -1, 0 to 1, 1 to -1, 1 to 0, 1 to 1).map { (dy, dx) ->
                var neighbourLon = lon + dx * width
                if (neighbourLon > 180) neighbourLon -= 360 else if (neighbourLon < -180) neighbourLon += 360
                GeoHash((lat + dy * height).coerceIn(-90.0, 90.0), neighbourLon, hash.length)
            }
        }

    override fun toString() = hash
    override fun equals(other: Any?) = other is GeoHash && other.hash == hash
    override fun hashCode() = hash.hashCode()

    private companion object {
        const val BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"

        fun encode(latitude: Double, longitude: Double, chars: Int): String {
            var lat = -90.0 to 90.0
            var lon = -180.0 to 180.0
            val text = StringBuilder()
            var bit = 0
            var value = 0
            var even = true
            while (text.length < chars) {
                if (even) {
                    val mid = (lon.first + lon.second) / 2
                    if (longitude >= mid) { value = value * 2 + 1; lon = mid to lon.second } else { value *= 2; lon = lon.first to mid }
                } else {
                    val mid = (lat.first + lat.second) / 2
                    if (latitude >= mid) { value = value * 2 + 1; lat = mid to lat.second } else { value *= 2; lat = lat.first to mid }
                }
                even = !even
                if (++bit == 5) {
                    text.append(BASE32[value])
                    bit = 0
                    value = 0
                }
            }
            return text.toString()
        }

        fun bounds(hash: String): Pair<Pair<Double, Double>, Pair<Double, Double>> {
            var lat = -90.0 to 90.0
            var lon = -180.0 to 180.0
            var even = true
            for (c in hash) {
                val value = BASE32.indexOf(c)
                for (shift in 4 downTo 0) {
                    val on = (value shr shift) and 1 == 1
                    if (even) {
                        val mid = (lon.first + lon.second) / 2
                        lon = if (on) mid to lon.second else lon.first to mid
                    } else {
                        val mid = (lat.first + lat.second) / 2
                        lat = if (on) mid to lat.second else lat.first to mid
                    }
                    even = !even
                }
            }
            return lat to lon
        }
    }
}
