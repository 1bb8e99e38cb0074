/*
 * One calendar event as Gson reads it; any purchase option sends its RSVP through the payment
 * screen.
 */
package com.garberen.android.model

data class Event(
    val id: String,
    val reserved: Boolean,
    val title: String,
    val dateText: String,
    val description: String,
    val instructor: String?,
    val purchaseOptions: List<PurchaseOption>,
    val requiresPayment: Boolean,
    val paymentRequiredMessage: String?
)
