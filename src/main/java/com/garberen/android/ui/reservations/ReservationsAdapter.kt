/*
 * Shows reservable spaces, then rentables, then one trailing header-style row, all in a single
 * RecyclerView list. setItems replaces both lists together and redraws everything, and
 * getItemCount and getItemViewType work out row positions from the list sizes. Space clicks go to
 * the callback the owner passes in. Holders are recycled, so each bind sets every visibility and
 * image explicitly.
 */
package com.garberen.android.ui.reservations

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace
import com.garberen.android.ui.common.HeaderViewHolderFactory
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.inflate
import com.garberen.orionseattle.R
import java.text.DecimalFormat

/**
 * The click callback is supplied once at construction and is invoked only with the space bound to
 * the tapped row.
 */
class ReservationsAdapter(private val onReservableSpaceClick: ((ReservableSpace) -> Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var reservableSpaces = listOf<ReservableSpace>()
    private var rentables = listOf<Rentable>()

    override fun getItemCount(): Int {
        // Example: 3 spaces (one reservable) and 2 rentables give 3 + 2 + 1 = 6 rows; if no space
        // is reservable the count is 5.
        var total = reservableSpaces.size + rentables.size
        // One extra row follows the lists when any space is reservable
        if (reservableSpaces.any { it.isReservable }) {
            total += 1
        }
        return total
    }

    /**
     * Types follow the same layout as the count: with 3 spaces and 2 rentables, positions 0–2 give
     * 0, positions 3–4 give 1, and position 5 (the extra row) gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < reservableSpaces.size -> 0
            position < reservableSpaces.size + rentables.size -> 1
            else -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> ReservableSpaceViewHolder(inflate(parent, R.layout.row_reservable_space))
        1 -> RentableViewHolder(inflate(parent, R.layout.row_rentable))
        2 -> HeaderViewHolderFactory.create(parent)
        else -> throw IllegalArgumentException("Unknown view type $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only space and rentable holders receive data here; any other holder, such as the
        // trailing row, stays as it was created.
        when (holder) {
            is ReservableSpaceViewHolder -> {
                if (position >= reservableSpaces.size) {
                    throw IllegalArgumentException("Position is not within expected bounds")
                }

                val reservableSpace = reservableSpaces[position]
                holder.bind(reservableSpace)
            }
            is RentableViewHolder -> {
                if (position < reservableSpaces.size) {
                    throw IllegalArgumentException("Position is not within expected bounds")
                }

                // Rentable rows come after all spaces, so the rentable index is the position minus
                // the space count.
                val rentable = rentables[position - reservableSpaces.size]
                holder.bind(rentable)
            }
        }
    }

    /**
     * Both lists are swapped before notifying, so the next count and type queries see a matching
     * pair; notifyDataSetChanged rebinds every visible row without item animations.
     */
    fun setItems(reservableSpaces: List<ReservableSpace>, rentables: List<Rentable>) {
        this.reservableSpaces = reservableSpaces
        this.rentables = rentables
        notifyDataSetChanged()
    }

    inner class ReservableSpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the last bound space so that the click listener, registered once in init, reports
         * the current item; it is null before the first bind, so clicks then do nothing.
         */
        private var reservableSpace: ReservableSpace? = null

        init {
            itemView.setOnClickListener {
                reservableSpace?.let(onReservableSpaceClick)
            }
        }

        fun bind(reservableSpace: ReservableSpace) {
            this.reservableSpace = reservableSpace

            itemView.findViewById<TextView>(Id.rowReservableSpaceName).text = reservableSpace.name

            val imageView = itemView.findViewById<ImageView>(Id.rowReservableSpaceImage)
            reservableSpace.imageUrl?.let {
                imageView.visibility = View.VISIBLE
                ImageLoader.load(imageView, it)
            } ?: run {
                imageView.visibility = View.GONE
                // Clearing the drawable stops a recycled row from showing the image of the space
                // it held before.
                imageView.setImageResource(0)
            }

            itemView.findViewById<TextView>(Id.rowReservableSpaceDescription).apply {
                visibility = if (reservableSpace.description.isNullOrBlank()) View.GONE else View.VISIBLE
                text = reservableSpace.description
            }

            // Drops the trailing separator for whole numbers, so 4 hours shows as "4" and 1.5 as
            // "1.5" in the default locale.
            val formatter = DecimalFormat().apply { isDecimalSeparatorAlwaysShown = false }
            itemView.findViewById<Group>(Id.rowReservableSpaceMaximumReservationTimeGroup).apply {
                visibility = if (reservableSpace.maxReservationHours != null) View.VISIBLE else View.GONE
                reservableSpace.maxReservationHours?.let {
                    itemView.findViewById<TextView>(Id.rowReservableSpaceMaximumReservationTime).text =
                            itemView.context.getString(R.string.formatted_maximum_reservation_time_hours, formatter.format(it.toDouble()))
                }
            }

            // Both branches set the icon, its accessibility description and the staff text
            // visibility, because a recycled row may still carry the other state.
            if (reservableSpace.requiresStaffContact) {
                itemView.findViewById<ImageView>(Id.rowReservableSpaceSelectIcon).apply {
                    setImageResource(R.drawable.md_phone)
                    contentDescription = itemView.context.getString(R.string.content_description_reservable_space_call_staff_icon)
                }
                itemView.findViewById<TextView>(Id.rowReservableSpaceContactStaffText).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(Id.rowReservableSpaceSelectIcon).apply {
                    setImageResource(R.drawable.md_angle_right)
                    contentDescription = itemView.context.getString(R.string.content_description_reservable_space_select_this_icon)
                }
                itemView.findViewById<TextView>(Id.rowReservableSpaceContactStaffText).visibility = View.GONE
            }

            itemView.findViewById<ImageView>(Id.rowReservableSpaceViewBillableIcon).visibility =
                    if (reservableSpace.isBillable) View.VISIBLE else View.GONE
        }
    }

    inner class RentableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(rentable: Rentable) {
            itemView.findViewById<TextView>(Id.rowRentableName).text = rentable.name
            itemView.findViewById<TextView>(Id.rowRentableDescription).text = rentable.description
            itemView.findViewById<TextView>(Id.rowRentableInstructions).text = rentable.instructions
            // The counts go through %d, so they must be integral values; the sentence is fixed
            // English text, not a string resource.
            itemView.findViewById<TextView>(Id.rowRentableAvailability).text =
                    String.format("%d of %d available for rental.", rentable.availableCount, rentable.totalCount)
        }
    }
}
