/*
 * A calendar's events as Gson reads them from the calendar answer.
 */
package com.garberen.android.model

class EventCalendar(val id: String, val events: List<Event>, val isWeekly: Boolean)
