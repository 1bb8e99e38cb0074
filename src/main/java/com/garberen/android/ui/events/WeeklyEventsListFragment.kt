package com.garberen.android.ui.events

import androidx.core.os.bundleOf

/** The list for a weekly calendar; it lists that calendar's events as [EventsListFragment] does. */
class WeeklyEventsListFragment : EventsListFragment() {

  companion object {
    fun newInstance(calendarId: String) = WeeklyEventsListFragment().apply { arguments = bundleOf("calendar_id" to calendarId) }
  }
}
