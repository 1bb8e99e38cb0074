/*
 * Checks that a failed API call reports the server's own error text through both request styles.
 * ApiError.Callback.failure receives the status code and the message. A Retrofit callback reads
 * the same message with ViewUtils.errorMessage. Before each test a fresh server starts from its
 * seed state and the app signs in.
 */
package com.garberen.android.api

import com.garberen.android.StandIn
import com.garberen.android.api.events.EventsApi
import com.garberen.android.api.messages.MessageThreadRequest
import com.garberen.android.util.ViewUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiErrorTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun failedRequestReachesFailureWithServersMessage() {
        var failure: Pair<Int?, String?>? = null
        MessageThreadRequest("gone", object : ApiError.Callback {
            override fun success(jsonResult: JSONObject) = throw AssertionError("no thread gone")

            override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
                failure = errorCode to errorMessage
            }
        }).send()
        // Callbacks run on the main looper, so idleUntil idles it until failure is set, or fails
        // after ten seconds.
        StandIn.idleUntil { failure != null }
        assertEquals(404 to "No message thread with id gone", failure)

        // The Retrofit services' failures carry the same message, read by ViewUtils.errorMessage.
        var message: String? = null
        EventsApi.create().getEventCalendar("gone").enqueue(object : Callback<EventsApi.CalendarResponse> {
            override fun onResponse(call: Call<EventsApi.CalendarResponse>, response: Response<EventsApi.CalendarResponse>) {
                message = ViewUtils.errorMessage(response)
            }

            // A network failure is rethrown, so the test errors out instead of waiting for a
            // message that never comes.
            override fun onFailure(call: Call<EventsApi.CalendarResponse>, t: Throwable) = throw t
        })
        // Stays null until the error answer is parsed, which ends the wait.
        StandIn.idleUntil { message != null }
        assertEquals("No event calendar with id gone", message)
    }
}
