/*
 * The event posted as the JSON body of a tracking call; Gson sends its name field.
 */
package com.garberen.android.analytics

data class TrackingEvent(val name: String)
