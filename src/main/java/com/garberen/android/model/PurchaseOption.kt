/*
 * One paid way to attend an event; price is kept as text.
 */
package com.garberen.android.model

import java.io.Serializable

class PurchaseOption(val id: String, val name: String, val price: String) : Serializable
