package com.garberen.android.ui.home.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64

import androidx.fragment.app.Fragment

import com.garberen.android.Application
import com.garberen.android.api.ApiError
import com.garberen.android.api.requests.UpdateAvatarRequest
import com.garberen.android.util.ViewUtils
import com.garberen.orionseattle.R

import org.json.JSONObject

/**
 * A view-less step of SettingsActivity: picks an image, uploads it as the user's avatar, stores the
 * answer and ends with result 332 on the activity.
 */
class SettingsPhotoUploadFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(Intent.createChooser(pick, getString(R.string.settings_change_photo)), 332)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            done(resultCode)
            return
        }
        val bytes = requireContext().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        UpdateAvatarRequest(Base64.encodeToString(bytes, Base64.NO_WRAP), object : ApiError.Callback {
            override fun success(jsonResult: JSONObject) {
                Application.getInstance().updateFromJson(jsonResult)
                done(Activity.RESULT_OK)
            }

            override fun failure(errorCode: Int?, errorMessage: String?, request: ApiError, jsonResult: JSONObject?) {
                ViewUtils.showErrorMessage(requireActivity(), errorMessage)
                done(Activity.RESULT_CANCELED)
            }
        }).showLoading().send()
    }

    private fun done(resultCode: Int) {
        val activity = requireActivity() as SettingsActivity
        parentFragmentManager.beginTransaction().remove(this).commit()
        activity.onActivityResult(332, resultCode, null)
    }

}
