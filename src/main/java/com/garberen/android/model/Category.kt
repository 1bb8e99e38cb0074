/*
 * A deal category; all gives the All entry with an empty icon.
 */
package com.garberen.android.model

data class Category(val name: String, val icon: String) {
    companion object {
        fun all() = Category("All", "")
    }
}
