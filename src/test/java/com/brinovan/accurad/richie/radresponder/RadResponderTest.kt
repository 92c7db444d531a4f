/*
 * Tests the RadResponder client against RadResponderStandIn. Before each test,
 * RadResponderTestHost.start registers serial PRD0001, sets event 7 active and event 8 inactive,
 * and clears the tokens. Each client call reports through a completion callback, and await turns
 * that callback into a plain return value. The tests cover host reachability, the token, equipment
 * registration, active events and field surveys. They also cover sign-in through AppAuth, the
 * dose-rate token, and its refresh and revocation.
 */
package com.brinovan.accurad.richie.radresponder

import com.brinovan.accurad.richie.radresponder.models.Coordinate
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.richie.radresponder.models.FieldSurvey
import com.brinovan.accurad.richie.radresponder.models.RadResponderCoordinate
import com.brinovan.accurad.richie.radresponder.models.RadResponderDoseReading
import com.brinovan.accurad.richie.shared.drAccessToken
import com.brinovan.accurad.richie.shared.getDrAuthResponse
import com.brinovan.accurad.richie.shared.handleDrRefreshTokenResponse
import standin.RadResponderStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadResponderTest {
    private val context = RadResponderTestHost.context
    private val serial = RadResponderTestHost.SERIAL
    private lateinit var server: RadResponderStandIn

    @Before
    fun setUp() {
        server = RadResponderTestHost.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Idles the main looper every 10 ms until the callback has given a value, then returns the
     * first one; it fails with "timed out" after 15 seconds.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T = RadResponderTestHost.result(call)

    private fun signIn() {
        var handled = false
        handleAuthResponse(RadResponderTestHost.signInResult(server)) { handled = true }
        assertTrue(handled)
    }

    /**
     * The index becomes the last minute digit, so reading(1) is collected at "2026-12-17 10:01";
     * only 0 to 9 give a valid time.
     */
    private fun reading(index: Int) = RadResponderDoseReading(
        index = index,
        eventId = 7,
        collectionDate = "2026-12-17 10:0$index",
        coordinate = RadResponderCoordinate("45.5", "-73.6"),
        radiationType = "gamma",
        doseRateRadiationUnit = "uSv/h",
        doseRateValue = 0.12,
        elapsedTimeInSeconds = 60
    )

    @Test
    fun fieldSurveyArrivesForAnActiveEventOfRegisteredEquipment() {
        assertTrue(await<Boolean> { hasRadresponderHostConnection(it) })
        assertTrue(await<Boolean> { requestToken(it) })
        // The answer is nullable; true means PRD0001 is registered.
        assertEquals(true, await<Boolean?> { isEquipmentRegistered(serial, it) })
        val events = await<List<Event>?> {
            fetchActiveEvents(serial, it)
        }!!
        // Only event 7 is returned, because event 8 is inactive.
        assertEquals(listOf(7), events.map { it.id })

        val survey = FieldSurvey(
            events.first().id, "2026-12-17 10:00", Coordinate(45.5, -73.6), "gamma", "uSv/h", 0.25f, "snapshot"
        )
        assertTrue(await<Boolean> { sendFieldSurveys(serial, listOf(survey), it) })

        val received = server.fieldSurveys.single()
        assertEquals(serial, received.getString("equipmentSerialNumber"))
        assertEquals(7, received.getInt("eventId"))
        assertEquals(45.5, received.getJSONObject("coordinate").getDouble("latitude"), 0.0)
        // The Float 0.25f is compared with a small tolerance.
        assertEquals(0.25, received.getDouble("value"), 1e-6)
    }

    @Test
    fun unregisteredEquipmentAndMissingTokenAreTold() {
        // With no token yet, the registration check reports null instead of false.
        assertNull(await<Boolean?> { isEquipmentRegistered(serial, it) })
        assertTrue(await<Boolean> { requestToken(it) })
        // With a token, an unknown serial is reported as not registered.
        assertEquals(false, await<Boolean?> { isEquipmentRegistered("PRD0002", it) })
        // An unregistered serial gets an empty list, not null.
        assertEquals(emptyList<Int>(), await<List<Event>?> {
            fetchActiveEvents("PRD0002", it)
        }!!.map { it.id })
        val survey = FieldSurvey(8, "2026-12-17 10:00", Coordinate(), "gamma", "uSv/h", 0.25f, "")
        // A survey for the inactive event 8 is refused.
        assertFalse(await<Boolean> { sendFieldSurveys(serial, listOf(survey), it) })
    }

    @Test
    fun signInGivesTheDoseRateTokenThatDoseReadingsAreSentWith() {
        // No dose-rate token can be obtained before signing in.
        assertFalse(await<Boolean> { requestDoseRateToken(context, it) })
        signIn()
        assertTrue(await<Boolean> { requestDoseRateToken(context, it) })
        assertTrue(drAccessToken.isNotEmpty())

        assertTrue(await<Boolean> { sendDoseRecords(serial, listOf(reading(1)), it) })
        server.refusedDoseReadingPosts = 1
        assertFalse(await<Boolean> { sendDoseRecords(serial, listOf(reading(2)), it) })
        // Only the 10:01 reading from reading(1) was stored.
        assertEquals(listOf("2026-12-17 10:01"), server.doseReadings.map { it.getString("collectionDate") })
    }

    @Test
    fun refreshRenewsTheTokenUntilTheGrantIsRevoked() {
        signIn()
        assertTrue(await<Boolean> { requestDoseRateToken(context, it) })
        val first = drAccessToken
        assertTrue(await<Boolean> { refreshDoseRateToken(context, it) })
        // The refresh replaces the access token with a different one.
        assertTrue(drAccessToken != first)

        server.revokeRefreshTokens()
        assertFalse(await<Boolean> { refreshDoseRateToken(context, it) })
        // Once refresh is refused, the stored auth response is cleared, so a new token request
        // fails too.
        assertNull(getDrAuthResponse())
        assertFalse(await<Boolean> { requestDoseRateToken(context, it) })
    }

    @Test
    fun aRefreshReplyWithoutARefreshTokenStillStoresTheAccessToken() {
        // The reply carries an access token, a token type and a lifetime, but no refresh_token
        // field.
        val reply = JSONObject().put("access_token", "fresh").put("token_type", "Bearer").put("expires_in", 3600)
        assertTrue(handleDrRefreshTokenResponse(reply))
        assertEquals("fresh", drAccessToken)
    }
}
