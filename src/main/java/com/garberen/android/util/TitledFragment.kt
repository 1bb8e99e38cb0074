/*
 * A fragment base whose subclasses must supply a title string.
 */
package com.garberen.android.util

import androidx.fragment.app.Fragment

abstract class TitledFragment : Fragment() {
    abstract val title: String
}
