/*
 * Hosts the reservable-space list and passes row taps to the activity it is attached to. Data
 * arrives from an activity-scoped view model, and each update replaces the adapter's lists.
 */
package com.garberen.android.ui.reservations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.orionseattle.R.id as Id
import com.garberen.android.model.ReservableSpace
import com.garberen.android.util.TitledFragment
import com.garberen.orionseattle.R

class ReservationsFragment : TitledFragment() {

    companion object {
        fun newInstance(): ReservationsFragment = ReservationsFragment()
    }

    override val title: String = "Reservable Spaces"

    interface OnReservableSpaceClickListener {
        fun onReservableSpaceClick(reservableSpace: ReservableSpace)
    }

    private var listener: OnReservableSpaceClickListener? = null

    /**
     * The lambda reads listener at tap time, so taps after onDetach are dropped.
     */
    private val adapter = ReservationsAdapter { reservableSpace ->
        listener?.onReservableSpaceClick(reservableSpace)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface; otherwise attaching fails at once.
        if (context is OnReservableSpaceClickListener) {
            listener = context
        } else {
            throw ClassCastException("$context must implement OnReservableSpaceClickListener")
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_reservables, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(Id.reservablesRecycler).apply {
            adapter = this@ReservationsFragment.adapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model belongs to the activity and so outlives this fragment; observing with the
        // view lifecycle stops updates once the view is destroyed.
        ViewModelProviders.of(requireActivity())[ReservableSpacesViewModel::class.java].spaces.observe(viewLifecycleOwner, Observer {
            // A null emission is ignored, and the items already shown stay in place.
            it ?: return@Observer
            adapter.setItems(it.reservableSpaces, it.rentables)
        })
    }
}
