/*
 * An item to rent, with how many of the total are available.
 */
package com.garberen.android.model

class Rentable(val name: String, val description: String, val instructions: String, val availableCount: Int, val totalCount: Int)
