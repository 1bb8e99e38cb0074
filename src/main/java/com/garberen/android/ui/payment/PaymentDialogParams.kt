package com.garberen.android.ui.payment

import com.garberen.android.model.PurchaseOption
import java.io.Serializable

/** What the payment screen shows; each option is shown through [priceDisplayResId] with its name and price. */
class PaymentDialogParams(
    val purchaseOptions: List<PurchaseOption>,
    val screenTitle: String,
    val priceDisplayResId: Int,
    val title: String,
    val dateText: String,
    val instructor: String?,
    val description: String,
    val buttonTextResId: Int
) : Serializable
