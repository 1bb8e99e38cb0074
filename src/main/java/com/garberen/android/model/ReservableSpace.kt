/*
 * A space that can be reserved, as Gson reads it; Serializable, so it can go whole into a Bundle
 * or Intent extra.
 */
package com.garberen.android.model

import java.io.Serializable

class ReservableSpace(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val description: String?,
    val maxReservationHours: Double?,
    val requiresStaffContact: Boolean,
    val isBillable: Boolean,
    val isReservable: Boolean,
    val isOvernight: Boolean,
    val isPhoneReservation: Boolean,
    val phoneNumber: String,
    val paymentMessage: String?,
    private val requiresPayment: Boolean
) : Serializable {
    /**
     * Exposes the private flag as a method rather than as a property.
     */
    fun requiresPayment() = requiresPayment
}
