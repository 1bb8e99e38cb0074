package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.garberen.android.util.TitledFragment
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

/**
 * Tells the user that payment is required. The message is shown one paragraph at a time; Back
 * returns to the previous paragraph before it leaves the screen.
 */
class PaymentRequiredFragment : TitledFragment() {

  companion object {
    fun newInstance(message: String, title: String) =
        PaymentRequiredFragment().apply { arguments = bundleOf("message" to message, "title" to title) }
  }

  override val title: String
    get() = arguments!!.getString("title")!!

  private val pages by lazy { arguments!!.getString("message")!!.split("\n\n") }
  private var page = 0

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_payment_required, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<Button>(R.id.paymentRequiredNext).setOnClickListener {
      page++
      showPage()
    }
    showPage()
  }

  fun canGoBack() = page > 0

  fun goBack() {
    page--
    showPage()
  }

  private fun showPage() {
    val view = view ?: return
    view.findViewById<TextView>(R.id.paymentRequiredMessage).text = pages[page]
    ViewUtils.setVisible(view.findViewById(R.id.paymentRequiredNext), page < pages.size - 1)
  }
}
