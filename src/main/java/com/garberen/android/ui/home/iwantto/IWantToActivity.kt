/*
 * Shows the signed-in user a menu of actions, hides each row whose feature the account lacks, and
 * opens the matching screen when a row is tapped. onCreate greets the user in the toolbar, sets
 * each row's visibility from a feature key, and then registers the activity as the click listener
 * for every action row. onClick branches on the tapped row's action type. It then finishes the
 * activity in every case, so the menu never stays on the back stack after a tap.
 */
package com.garberen.android.ui.home.iwantto

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.garberen.android.Application
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.pets.PetListActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.ui.views.IWantToActionView
import com.garberen.android.ui.views.IWantToActionView.ActionType
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.orionseattle.R

/** Activity for viewing a list of I Want To actions the user can perform. */
class IWantToActivity : BaseActivity(), View.OnClickListener {

    override val screenTitle: String = "Actions"

    companion object Launcher {

        /**
         * Builds an explicit intent for this screen with no extras, so every launch shows the same
         * menu, filtered only by the current user's features.
         */
        fun createIntent(context: Context) = Intent(context, IWantToActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iwant_to)

        // The current user is read once here and supplies both the greeting name and every feature
        // check below.
        val account = Application.getInstance().currentUser
        findViewById<Toolbar>(R.id.basicToolbar).title = "Hi ${account.name}"
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener { onBackPressed() }

        // GONE removes a row from the layout instead of leaving a blank gap. Each key string must
        // match the account's feature name exactly, or the row stays hidden.
        findViewById<View>(R.id.iWantToActionMaintenanceRequest).visibility =
            if (account.hasFeature("maintenance")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionBulletin).visibility =
            if (account.hasFeature("community")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionReservation).visibility =
            if (account.hasFeature("reservable_spaces")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionPaymentsPortal).visibility =
            if (account.hasFeature("payments_portal")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionPayment).visibility =
            if (account.hasFeature("payments")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionAuthorizedEntrant).visibility =
            if (account.hasFeature("authorized_entrants")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionVisitor).visibility =
            if (account.hasFeature("visitors")) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iWantToActionRegisterPet).visibility =
            if (account.hasFeature("pets")) View.VISIBLE else View.GONE

        // Only direct children of this layout that are IWantToActionView get the listener. Hidden
        // rows are registered too, but a GONE view cannot be tapped.
        findViewById<LinearLayout>(R.id.iWantToActionsLayout).children
            .filter { it is IWantToActionView }
            .forEach { it.setOnClickListener(this) }
    }

    /**
     * The cast cannot fail while this listener is attached only to IWantToActionView rows. A null
     * action skips navigation but still reaches finish below.
     */
    override fun onClick(v: View) {
        (v as IWantToActionView).action?.let {
            when (it) {
                ActionType.BULLETIN ->
                    startActivity(CreateCommunityPostActivity.createIntent(this))
                ActionType.MAINTENANCE_REQUEST ->
                    startActivity(MaintenanceRequestActivity.createIntent(this))
                ActionType.RESERVATION ->
                    startActivity(ReservableSpacesActivity.createIntent(this))
                ActionType.PAYMENTS_PORTAL -> {
                    val url = Application.getInstance().currentBuilding.paymentPortalUrl
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Checks that some installed app can view the portal URL before launching it.
                    // If none can, the URL is logged, nothing opens, and the menu still closes.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Logger.log(
                            "Unable to open payment portal url. Go fix it.",
                            "error",
                            mapOf("payment_portal_url" to url),
                        )
                    }
                }
                ActionType.PAYMENT -> {
                    val currentAccount = Application.getInstance().currentUser
                    val redirectUrl = currentAccount.clickpayRedirectUrl
                    // The account's redirect URL is passed as-is to the payment screen.
                    startActivity(ClickPayActivity.createIntent(this, redirectUrl))
                }
                ActionType.VISITOR ->
                    startActivity(NewVisitorActivity.createIntent(this))
                ActionType.AUTHORIZED_ENTRANT ->
                    startActivity(NewAuthorizedEntrantActivity.createIntent(this))
                ActionType.REGISTER_PET ->
                    startActivity(PetListActivity.createIntent(this))
            }
        }

        // Runs after startActivity in every branch. Pressing back from the launched screen
        // therefore skips this menu and returns to the screen before it.
        finish()
    }

}
