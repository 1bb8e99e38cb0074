/*
 * The host activity must implement this, because the list fragment casts its activity to it on
 * each tap.
 */
package com.garberen.android.ui.events

import com.garberen.android.model.Event

interface EventSelectionListener {
  fun onEventSelected(event: Event)
}
