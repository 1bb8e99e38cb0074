/*
 * Lets the user attach one photo. The button checks the camera permission, then opens a chooser
 * that offers the gallery and the camera, and the result is kept as bytes and previewed below the
 * button. The view casts its context to Activity, and that activity must pass permission grants to
 * onPermissionGranted and activity results to onActivityResult. getBase64EncodedImage hands the
 * bytes on for sending, and release forgets them.
 */
package com.garberen.android.ui.views

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Base64
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garberen.orionseattle.R
import java.io.ByteArrayOutputStream

/** A button that picks a photo or takes one, and the photo chosen. Its activity forwards results. */
class AddPhotoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val imageView = ImageView(context)
    /**
     * Null until a photo arrives; each newer photo replaces the previous one.
     */
    private var image: ByteArray? = null

    init {
        orientation = VERTICAL
        addView(Button(context).apply {
            setText(R.string.add_photo)
            setOnClickListener { choosePhoto() }
        })
        addView(imageView)
    }

    private fun choosePhoto() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted()
        } else {
            // The grant comes back to the activity under request code 1001, not to this view.
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), 1001)
        }
    }

    /** Offers the gallery and the camera. */
    fun onPermissionGranted() {
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        val chooser = Intent.createChooser(pick, context.getString(R.string.add_photo))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
        (context as Activity).startActivityForResult(chooser, REQUEST_PHOTO)
    }

    /** A picked photo comes as a content URI, a taken one as a small bitmap in "data". */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null) return
        val uri = data.data
        if (uri != null) {
            // The whole picked file is read into memory; if the stream is null, image becomes
            // null.
            image = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            imageView.setImageURI(uri)
        } else {
            val bitmap = data.extras?.get("data") as? Bitmap ?: return
            // The camera's thumbnail is re-encoded as JPEG at quality 90, so both sources leave
            // image bytes in image.
            image = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * NO_WRAP yields a single line without line breaks; returns null when no photo is held.
     */
    fun getBase64EncodedImage(): String? = image?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    fun release() {
        image = null
        imageView.setImageDrawable(null)
    }

    companion object {
        private const val REQUEST_PHOTO = 1002
    }
}
