/*
 * The answer of RSVP and tracking calls, holding one success flag.
 */
package com.garberen.android.api

class RsvpResponse(val success: Boolean)
