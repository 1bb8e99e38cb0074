/*
 * Inflates a layout with the parent's context and layout params without attaching it, and lists a
 * group's children in order.
 */
package com.garberen.android.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun inflate(parent: ViewGroup, layoutId: Int): View =
    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

fun ViewGroup.childrenOf(): List<View> = List(childCount) { getChildAt(it) }
