/*
 * A bare attendee id, with no other attendee fields held here.
 */
package com.garberen.android.model

class Attendee(val id: String)
