/*
 * Fetches RadResponder events for a device serial number and hands back the active ones.
 * fetchActiveEvents builds the request with createEventFetchRequest and parses the reply into
 * Event objects in handleEventFetchReply. It keeps those whose isActive is true and posts that
 * list to uiHandler, or null on any failure. The completion is skipped when uiHandler is null.
 */
package com.brinovan.accurad.richie.radresponder

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.richie.radresponder.models.toEvent
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log
import com.brinovan.accurad.richie.shared.logFuelRequest
import com.brinovan.accurad.richie.shared.logFuelResponse
import com.brinovan.accurad.richie.shared.uiHandler
import java.nio.charset.Charset

fun fetchActiveEvents(serialNumber: String, completion: (List<Event>?) -> Unit) {
    createEventFetchRequest(serialNumber, true).responseJson { _, response, result ->
        val eventList = handleEventFetchReply(response, result)

        // The server is already asked for isActive=true. This filter still keeps only active
        // events if the reply holds others, and a null list stays null.
        val activeEvents = eventList?.filter { it.isActive }

        uiHandler?.post { completion(activeEvents) }
    }
}

private fun createEventFetchRequest(
    serialNumber: String,
    isActive: Boolean? = null,
    searchTerm: String? = null
): Request {
    // listOfNotNull drops parameters left null, so only the filters given reach the query string.
    // For example, isActive=true with no searchTerm sends just isActive=true. The serial number
    // travels in a header, not in the URL.
    val request = Fuel.get(eventUrl, listOfNotNull(
        isActive?.let { "isActive" to isActive },
        searchTerm?.let { "searchTerm" to searchTerm }))
        .header(getDefaultAuthenticatedHeader())
        .header("serial-number", serialNumber)

    if (isDebug()) {
        log("Requesting for fetching events for serial number = $serialNumber, isActive = $isActive, " +
            "searchTerm = $searchTerm")

        logFuelRequest(request)
    }

    return request
}

private fun handleEventFetchReply(response: Response, result: Result<FuelJson, FuelError>): MutableList<Event>? {
    if (isDebug()) {
        log("Handling reply of the RadResponder event fetch request")

        logFuelResponse(response)
    }

    return when (result) {
        is Result.Failure -> {
            if (isDebug()) {
                log("RadResponder event fetch request FAILED")
                log("error = ${result.error}")

                val data = result.error.errorData
                val dataString = String(bytes = data, charset = Charset.defaultCharset())

                log("error.data = $dataString")
            }

            null
        }
        is Result.Success -> {
            val dataJson = result.value

            if (isDebug()) {
                log("RadResponder event fetch request SUCCESS")
                log("jsonString = ${result.value.content}")
            }

            var eventList: MutableList<Event>? = null

            try {
                // A body that is not a JSON array, or any element toEvent can't convert, throws
                // and makes the whole result null rather than a partial list. For example, three
                // valid elements with ids 5, -8080 and 7 give a list of two.
                val jsonArray = dataJson.array()

                // Events with the reserved id -8080 are left out
                eventList = MutableList(jsonArray.length()) { index ->
                    jsonArray.getJSONObject(index).toEvent()
                }.filter { it.id != -8080 }.toMutableList()

                if (isDebug()) {
                    log("Events count = ${eventList.size}")

                    eventList.forEachIndexed { index, event ->
                        log("${index + 1}.) $event")
                    }
                }
            } catch(error: Throwable) {
                if (isDebug()) {
                    log("Unable to parse JSON content")
                    log("Error details = ${error.localizedMessage}")
                }

                eventList = null
            }

            eventList
        }
    }
}
