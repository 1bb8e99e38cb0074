package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import com.garberen.android.model.PickList
import com.garberen.orionseattle.R

/** A spinner over one pick list's items; row 0 is a prompt, so nothing is chosen at start. */
class PickListSpinner(context: Context, private val pickList: PickList) : AppCompatSpinner(context) {

    val pickListId = pickList.id
    val pickListParentId = pickList.parentId
    val childPickListIds = pickList.childIds

    private val names = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)
    private var items = emptyList<PickList.Item>()

    init {
        names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter = names
        setPickListItems(pickList.items)
    }

    /** The id of the chosen item, or "" while the prompt is shown. */
    val selectedPickListItemId: String
        get() = if (isValidPosition(selectedItemPosition)) getPickListItem(selectedItemPosition).id else ""

    fun isValidPosition(position: Int) = position in 1..items.size

    fun getPickListItem(position: Int) = items[position - 1]

    fun setPickListItems(items: List<PickList.Item>) {
        this.items = items
        names.clear()
        names.add(context.getString(R.string.pick_list_prompt))
        names.addAll(items.map { it.name })
        setSelection(0)
    }

    /** Back to the items it was built with, showing the prompt. */
    fun reset() = setPickListItems(pickList.items)
}
