/*
 * A text row that shows the label and left icon of one ActionType, read from its layout attribute
 * at inflation. action exposes which type it is, or null.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.garberen.orionseattle.R

/** One row of the I want to menu: the label and icon of its action, set with app:action. */
class IWantToActionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    enum class ActionType(val label: Int, val icon: Int) {
        BULLETIN(R.string.iwantto_bulletin, R.drawable.ic_sign_post),
        MAINTENANCE_REQUEST(R.string.iwantto_maintenance_request, R.drawable.ic_maintenance),
        RESERVATION(R.string.iwantto_reservation, R.drawable.ic_reservations_small),
        PAYMENTS_PORTAL(R.string.iwantto_payments_portal, R.drawable.ic_pay),
        PAYMENT(R.string.iwantto_payment, R.drawable.ic_pay),
        VISITOR(R.string.iwantto_visitor, R.drawable.ic_authorized_entries_dark),
        AUTHORIZED_ENTRANT(R.string.iwantto_authorized_entrant, R.drawable.ic_authorized_entries_dark),
        REGISTER_PET(R.string.iwantto_register_pet, R.drawable.ic_paw)
    }

    val action: ActionType?

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.IWantToActionView)
        // The attribute's integer is used as the enum ordinal, so reordering the constants changes
        // which action each layout gets. -1 when unset, or any out-of-range value, yields null and
        // leaves the row with no text or icon.
        action = ActionType.values().getOrNull(a.getInt(R.styleable.IWantToActionView_action, -1))
        // Recycled once the value is read, before the action is applied.
        a.recycle()
        action?.let {
            setText(it.label)
            setCompoundDrawablesWithIntrinsicBounds(it.icon, 0, 0, 0)
        }
    }
}
