/*
 * Shows one purchasable item and lets the user choose among its purchase options. newInstance puts
 * the parameters into the arguments as a Serializable. Each option becomes a RadioButton tagged
 * with that option, and the first button starts checked. A tap disables the button, shows the
 * loading view and passes the checked option to the listener. The host then calls hideLoading to
 * turn the button back on.
 */
package com.garberen.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.TitledFragment
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

/**
 * Lists the purchase options; the button hands the chosen one to the purchase listener and shows
 * progress until [hideLoading].
 */
class PaymentFragment : TitledFragment() {

  companion object {
    fun newInstance(params: PaymentDialogParams) = PaymentFragment().apply { arguments = bundleOf("params" to params) }
  }

  /**
   * Read lazily on first use; the fragment must come from newInstance or the !! and the cast
   * throw.
   */
  private val params by lazy { arguments!!.getSerializable("params") as PaymentDialogParams }
  /**
   * Null until setOnPurchaseListener is called, and the invoke is skipped while it is null.
   */
  private var onPurchase: ((PurchaseOption) -> Unit)? = null

  override val title: String
    get() = params.screenTitle

  fun setOnPurchaseListener(listener: (PurchaseOption) -> Unit) {
    onPurchase = listener
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_payment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<TextView>(R.id.paymentTitle).text = params.title
    view.findViewById<TextView>(R.id.paymentDate).text = params.dateText
    view.findViewById<TextView>(R.id.paymentInstructor).text = params.instructor
    view.findViewById<TextView>(R.id.paymentDescription).text = params.description

    val options = view.findViewById<RadioGroup>(R.id.paymentOptions)
    params.purchaseOptions.forEach {
      options.addView(RadioButton(context).apply {
        // The generated id is what check() and checkedRadioButtonId use to find the button.
        id = View.generateViewId()
        // The tag carries the option back to the click handler.
        tag = it
        // The format string receives the option's name and then its price as arguments.
        text = getString(params.priceDisplayResId, it.name, it.price)
      })
    }
    // Needs at least one option, since getChildAt(0) is null otherwise. Checking the first button
    // means checkedRadioButtonId is set before any tap.
    options.check(options.getChildAt(0).id)

    val button = view.findViewById<Button>(R.id.paymentButton)
    button.setText(params.buttonTextResId)
    button.setOnClickListener {
      val option = view.findViewById<View>(options.checkedRadioButtonId).tag as PurchaseOption
      // Stays disabled until hideLoading, so further taps cannot start another purchase.
      button.isEnabled = false
      ViewUtils.setVisible(view.findViewById(R.id.paymentLoading), true)
      onPurchase?.invoke(option)
    }
  }

  fun hideLoading() {
    // Returns without effect when the fragment's view no longer exists.
    val view = view ?: return
    view.findViewById<Button>(R.id.paymentButton).isEnabled = true
    ViewUtils.setVisible(view.findViewById(R.id.paymentLoading), false)
  }
}
