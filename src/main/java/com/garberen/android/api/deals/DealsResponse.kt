/*
 * Gson targets for the deals list answer and for the single-deal answer.
 */
package com.garberen.android.api.deals

import com.garberen.android.model.Category
import com.garberen.android.model.Deal

class DealsResponse(val deals: List<Deal>, val categories: List<Category>)

class DealResponse(val deal: Deal)
