/*
 * Builds a holder with no bind logic of its own; each call inflates a new row_header view into
 * parent.
 */
package com.garberen.android.ui.common

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R

/** A plain row holding one short text. */
object HeaderViewHolderFactory {

    fun create(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(inflate(parent, R.layout.row_header)) {}
}
