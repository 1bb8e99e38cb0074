package com.garberen.android

import android.content.Context
import com.garberen.android.analytics.TrackingCallback
import com.garberen.android.analytics.TrackingEvent
import com.garberen.android.api.ApiError
import com.garberen.android.api.TrackingApi
import com.garberen.android.model.Building
import com.garberen.android.model.User
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds the signed-in account (token, user and building, as the API returned them) in shared
 * preferences; currentUser and currentBuilding are parsed from it on each read.
 */
class Application : android.app.Application() {

    companion object {
        private lateinit var instance: Application

        @JvmStatic
        fun getInstance(): Application = instance

        fun trackScreen(name: String) {
            val event = TrackingEvent(name)
            TrackingApi.create().track(event).enqueue(TrackingCallback(event, event))
        }
    }

    class Features(private val names: List<String>) {
        fun isEnabled(name: String) = name in names
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    private val prefs get() = getSharedPreferences("account", Context.MODE_PRIVATE)

    private val account: JSONObject?
        get() = prefs.getString("account", null)?.let { JSONObject(it) }

    val isSignedIn: Boolean get() = account != null

    val sessionToken: String? get() = account?.optString("token")

    val currentUser: User get() = User(account!!.getJSONObject("user"))

    val currentBuilding: Building get() = Building(account!!.getJSONObject("building"))

    fun getFeatures() = Features(currentUser.features)

    /** Stores the user, building and token that an API answer holds, keeping the rest. */
    fun updateFromJson(json: JSONObject) {
        val updated = account ?: JSONObject()
        for (key in listOf("token", "user", "building")) {
            if (json.has(key)) updated.put(key, json.get(key))
        }
        prefs.edit().putString("account", updated.toString()).apply()
    }

    /** Signs in against the tenant-portal API and stores the account it returns. */
    fun signIn(done: () -> Unit) {
        object : ApiError("POST", "api/session", object : ApiError.Callback {
            override fun success(jsonResult: JSONObject) {
                updateFromJson(jsonResult)
                done()
            }

            override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
                Timber.e("Sign-in failed: $errorMessage")
            }
        }) {}.send()
    }

    fun signOut() {
        prefs.edit().clear().apply()
    }

    fun clearCache() {
        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
