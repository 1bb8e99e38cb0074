/*
 * One deal as Gson reads it from the deals answers.
 */
package com.garberen.android.model

class Deal(
    val id: String,
    val company: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val category: String,
    val featured: Boolean
)
