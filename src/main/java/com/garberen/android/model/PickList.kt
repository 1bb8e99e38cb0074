package com.garberen.android.model

import org.json.JSONArray
import org.json.JSONObject

/** A maintenance pick list; a child list takes its items from the item chosen in its parent. */
class PickList(json: JSONObject) {
    class Item(json: JSONObject) {
        val id: String = json.getString("id")
        val name: String = json.getString("name")
        val items: List<Item> = items(json.optJSONArray("items"))
    }

    val id: String = json.getString("id")
    val name: String = json.getString("name")
    val parentId: String = json.string("parent_id") ?: ""
    val childIds: List<String> = json.optJSONArray("child_ids")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
    val items: List<Item> = items(json.optJSONArray("items"))
}

private fun items(array: JSONArray?) = array?.let { a -> List(a.length()) { PickList.Item(a.getJSONObject(it)) } } ?: emptyList()
