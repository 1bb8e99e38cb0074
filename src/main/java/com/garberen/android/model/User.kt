/*
 * The signed-in user read from the account JSON; features gates options through hasFeature and
 * Application.Features.
 */
package com.garberen.android.model

import org.json.JSONObject

class User(json: JSONObject) {
    val name: String = json.optString("name")
    val email: String = json.optString("email")
    val phone: String = json.optString("phone")
    val avatarUrl: String? = json.string("avatar_url")
    val clickpayRedirectUrl: String = json.optString("clickpay_redirect_url")
    val features: List<String> = json.optJSONArray("features")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
    /**
     * Null without a lease_renewal object; when one is present, LeaseRenewal throws if its term
     * options are missing.
     */
    val leaseRenewal: LeaseRenewal? = json.optJSONObject("lease_renewal")?.let { LeaseRenewal(it) }

    fun hasFeature(name: String) = name in features
}
