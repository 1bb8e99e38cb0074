/*
 * Reads the renewal's term options; getJSONArray and getString throw when term_options, an id or a
 * label is missing.
 */
package com.garberen.android.model

import org.json.JSONObject

class LeaseRenewal(json: JSONObject) {
    class TermOption(val id: String, val label: String)

    val termOptions: List<TermOption> = json.getJSONArray("term_options").let { a ->
        List(a.length()) { a.getJSONObject(it).run { TermOption(getString("id"), getString("label")) } }
    }
}
