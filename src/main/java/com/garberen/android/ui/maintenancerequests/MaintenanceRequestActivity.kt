/*
 * Collects a maintenance request (summary, optional photo, unit entry permission with schedule
 * details, and the current building's pick lists) and sends it with SubmitRequestTask. The text
 * watchers, the entry switch and every spinner selection all call updateSubmitState, which turns
 * the submit menu item on or off. Pick list spinners are built once in onCreate from the current
 * building, kept in pickListSpinners, and linked so that a parent's selection fills and enables
 * its children. Submitting disables the menu item and shows progress; only a failure turns it back
 * on.
 */
package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.garberen.android.Application
import com.garberen.android.api.ApiError
import com.garberen.android.api.CoordinatorCallback
import com.garberen.android.api.maintenance.SubmitRequestTask
import com.garberen.android.model.MaintenanceRequest
import com.garberen.android.model.PickList
import com.garberen.android.ui.home.myunit.HomeActivity
import com.garberen.android.ui.views.AddPhotoView
import com.garberen.android.ui.views.MDProgressView
import com.garberen.android.util.DimensionUtils
import com.garberen.android.util.PhoneUtils
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

import org.json.JSONObject

class MaintenanceRequestActivity : AppCompatActivity() {

    private val progressView by lazy { MDProgressView(this).apply { setSize(80) } }
    private val coordinatorLayout by lazy { findViewById<CoordinatorLayout>(R.id.coordinator_layout) }
    private val summaryEditText by lazy { findViewById<EditText>(R.id.summary_edittext) }
    private val addPhotoView by lazy { findViewById<AddPhotoView>(R.id.add_photo_view) }
    private val scheduleInfoView by lazy { findViewById<View>(R.id.schedule_info_view) }
    private val allowedToEnterUnitSwitchCompat by lazy { findViewById<SwitchCompat>(R.id.allowed_to_enter_unit_switch_compat) }
    private val scheduleInfoEditText by lazy { findViewById<EditText>(R.id.schedule_info_edittext) }
    private val pickListsLayout by lazy { findViewById<LinearLayout>(R.id.pick_lists_layout) }

    /**
     * Kept so setSubmitEnabled can reach the submit item. It is null until onCreateOptionsMenu
     * runs, and until then setSubmitEnabled has no effect.
     */
    private var menu: Menu? = null
    /**
     * Spinners in the order of building.pickLists. findSpinner, validation and the submitted id
     * list all read from here.
     */
    private val pickListSpinners = mutableListOf<PickListSpinner>()

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_maintenance_request)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        bindBuildingText()
        setupListeners()
        // Runs after setContentView because the labels and spinners are added to pickListsLayout
        // from the inflated layout.
        addPickLists()

        val building = Application.getInstance().currentBuilding
        val emergencyPhone = building.emergencyPhone
        // The emergency button is shown and wired only when the building has a non-empty emergency
        // phone; otherwise its visibility stays as the layout sets it.
        if (!emergencyPhone.isNullOrEmpty()) {
            findViewById<Button>(R.id.maintenanceEmergencyPhoneButton).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    dialPhone(emergencyPhone)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        addPhotoView.release()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        this.menu = menu
        menuInflater.inflate(R.menu.menu_submit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up navigation starts HomeActivity explicitly and finishes this screen, so any
                // entered data is dropped.
                startActivity(HomeActivity.newIntent(this))
                finish()
                true
            }
            R.id.action_submit -> {
                // Clears focus and hides the soft keyboard before submitting, using the focused
                // view's window token.
                currentFocus?.run {
                    clearFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(windowToken, 0)
                }
                submitRequest()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun submitRequest() {
        progressView.show()
        // Blocks a second tap while the task runs. The success path never re-enables it, so after
        // a successful submit the item stays disabled.
        setSubmitEnabled(false)
        SubmitRequestTask(buildRequest(), object : CoordinatorCallback(coordinatorLayout,
                R.string.error_submitting_maintenance_request) {
            override fun success(jsonResult: JSONObject) {
                progressView.hide()
                ViewUtils.showMessage(this@MaintenanceRequestActivity, R.string.msg_maintenance_request_submitted)
            }

            override fun failure(code: Int?, message: String?, error: ApiError, json: JSONObject?) {
                // The base callback handles the failure first, then progress is hidden and submit
                // is allowed again for a retry.
                super.failure(code, message, error, json)
                progressView.hide()
                setSubmitEnabled(true)
            }
        }).execute()
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        // Safe calls make this a no-op when the menu or the item does not exist yet.
        menu?.findItem(R.id.action_submit)?.isEnabled = enabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, whatever its request code, is handed to addPhotoView.
        addPhotoView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        Application.trackScreen("Create Maintenance Request")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Request code used for the photo permission request
        if (requestCode == 1001) {
            // An empty grantResults means the request was cancelled, so it is not a grant.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                addPhotoView.onPermissionGranted()
            } else {
                ViewUtils.showToast(this, R.string.photo_needs_permission)
            }
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun bindBuildingText() {
        val unitEntryText = Application.getInstance().currentBuilding.unitEntryAuthorization
        findViewById<TextView>(R.id.unit_entry_authorization_text_view).text = unitEntryText
        val subheaderText = Application.getInstance().currentBuilding.subheader
        findViewById<TextView>(R.id.maintenanceNotifyStaff).text = subheaderText
    }

    private fun setupListeners() {
        // Summary
        summaryEditText.addTextChangedListener(object : TextWatcher {
            // Each edit to the summary re-checks whether submit may be enabled.
            override fun afterTextChanged(s: Editable) = updateSubmitState()
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Schedule info
        scheduleInfoEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) = updateSubmitState()
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Unit entry permission
        allowedToEnterUnitSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checked means entry is allowed, so the schedule field is hidden and no longer
                // required. Unchecked shows it and moves focus there, because it becomes
                // mandatory.
                scheduleInfoView.visibility = View.GONE
                updateSubmitState()
            } else {
                scheduleInfoView.visibility = View.VISIBLE
                scheduleInfoEditText.requestFocus()
                updateSubmitState()
            }
        }
    }

    private fun addPickLists() {
        val building = Application.getInstance().currentBuilding
        // With no pick lists nothing is added and pickListSpinners stays empty.
        if (building.hasPickLists()) {
            for (pickList in building.pickLists) {
                val spinner = createPickListSpinner(pickList)
                pickListSpinners += spinner
            }
        }
    }

    private fun createPickListSpinner(pickList: PickList): PickListSpinner {
        // Label
        val label = TextView(this)
        label.text = pickList.name
        // API 23 and up has the context-free setTextAppearance; older versions need the overload
        // that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            label.setTextAppearance(R.style.TextAppearance_PickListSpinnerLabel)
        } else {
            label.setTextAppearance(this, R.style.TextAppearance_PickListSpinnerLabel)
        }
        // Padding is 20dp left, 10dp top, 0 right and 8dp bottom, converted to pixels for this
        // screen's density.
        label.setPadding(DimensionUtils.dpToPx(this, 20), DimensionUtils.dpToPx(this, 10), 0,
                DimensionUtils.dpToPx(this, 8))
        pickListsLayout.addView(label)

        // Spinner
        val spinner = PickListSpinner(this, pickList)
        pickListsLayout.addView(spinner)

        // Child/parent relationship
        val parentId = spinner.pickListParentId
        // A spinner with a parent starts disabled. It is enabled only when its parent selects a
        // valid item.
        if (parentId.isNotEmpty()) {
            spinner.isEnabled = false
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // For each child id that matches a spinner, a valid parent position loads that
                // item's nested items into the child and enables it. Any other position resets the
                // child and disables it, so it no longer counts toward validation or the submitted
                // ids.
                spinner.childPickListIds.forEach { childId ->
                    findSpinner(childId)?.let { childSpinner ->
                        if (spinner.isValidPosition(position)) {
                            val pickListItem = spinner.getPickListItem(position)
                            childSpinner.setPickListItems(pickListItem.items)
                            childSpinner.isEnabled = true
                        } else {
                            childSpinner.reset()
                            childSpinner.isEnabled = false
                        }
                    }
                }
                updateSubmitState()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        return spinner
    }

    private fun findSpinner(pickListId: String): PickListSpinner? {
        // With duplicate ids, the most recently added spinner wins; an unknown id gives null, and
        // the caller then skips that child.
        return pickListSpinners.lastOrNull { it.pickListId == pickListId }
    }

    private fun buildRequest(): MaintenanceRequest {
        val encodedImageForRequest = addPhotoView.getBase64EncodedImage()
        return MaintenanceRequest(summary(), encodedImageForRequest, isUnitEntryRestricted(), scheduleInfo(),
                selectedPickListItemIds())
    }

    private fun summary(): String = summaryEditText.text.toString()

    private fun isUnitEntryRestricted(): Boolean = !allowedToEnterUnitSwitchCompat.isChecked

    private fun scheduleInfo(): String {
        // Example: the switch is checked, so entry is not restricted and "" is sent even if text
        // was typed into the hidden field earlier.
        return if (isUnitEntryRestricted()) scheduleInfoEditText.text.toString() else ""
    }

    private fun selectedPickListItemIds(): List<String> {
        // Disabled spinners, such as children whose parent has no valid selection, are left out.
        // The ids follow the order of pickListSpinners.
        return pickListSpinners.filter { it.isEnabled }
                .map { it.selectedPickListItemId }
    }

    /**
     * summary() never returns null here, so this is simply a non-empty check.
     */
    private fun hasSummary(): Boolean = !summary().isNullOrEmpty()

    private fun isScheduleInfoValid(): Boolean {
        // Valid when entry is allowed. When it is restricted, the schedule text must be non-empty.
        return !isUnitEntryRestricted() || !scheduleInfo().isNullOrEmpty()
    }

    private fun arePickListsValid(): Boolean {
        // all on an empty list is true, so a building without pick lists never blocks submit. A
        // disabled spinner also passes whatever it holds.
        return pickListSpinners.all { !it.isEnabled || it.selectedPickListItemId.isNotEmpty() }
    }

    private fun updateSubmitState() {
        // Example: summary "Leak", switch unchecked, schedule text empty, giving true && false, so
        // submit stays disabled until schedule text is typed.
        val shouldEnable = hasSummary() && isScheduleInfoValid() && arePickListsValid()
        setSubmitEnabled(shouldEnable)
    }

    private fun dialPhone(phone: String) {
        // On a device with telephony the dialer opens with the number; otherwise the number is
        // copied to the clipboard and a long toast says so.
        if (PhoneUtils.hasTelephony(this)) {
            startActivity(PhoneUtils.dialIntent(phone))
        } else {
            PhoneUtils.copyToClipboard(this, phone)
            ViewUtils.showToast(this, R.string.phone_number_copied_to_clipboard, Toast.LENGTH_LONG)
        }
    }

    companion object {
        /**
         * Carries no extras; the screen reads everything it needs from Application's current
         * building.
         */
        fun createIntent(context: Context): Intent = Intent(context, MaintenanceRequestActivity::class.java)
    }
}
