/*
 * Drives mobileimagepicker on a pickertestscreen under Robolectric and checks both of its sources,
 * from the intent the picker starts to the screen's hooks. Each test shows the picker and finds
 * the started request with started. It then supplies picture bytes, through the shadow content
 * resolver or through the FileProvider output URI, and hands back a result with receiveResult. The
 * screen's picked and cancelled fields record what the Selected and Cancelled hooks received.
 */
package com.privora.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImagePickerTest {

    /**
     * Runs before each test so that FileProvider maps this test's cache folder, where the camera
     * file is written; otherwise output URIs would resolve to the folders of whichever test first
     * reached the provider.
     */
    @Before
    fun roots() = providerRootsAsOnDevice()

    private fun openScreen(): pickertestscreen = Robolectric.buildActivity(pickertestscreen::class.java).setup().get()

    /**
     * Encodes a solid w×h bitmap of one colour as PNG bytes, which serve as the content a gallery
     * or camera app would supply.
     */
    private fun png(w: Int, h: Int, color: Int): ByteArray {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(color)
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The activity the picker started for its result, skipping the permission request. */
    private fun started(screen: pickertestscreen, action: String): Intent {
        // Pops started activities in order and skips any whose action differs, such as a
        // permission request. It throws once the queue is empty, so a missing request fails the
        // test instead of looping forever.
        while (true) {
            val next = shadowOf(screen).nextStartedActivityForResult ?: throw AssertionError("nothing started for $action")
            if (next.intent.action == action) return next.intent
        }
    }

    @Test
    fun photoPickedFromTheGalleryReachesSelected() {
        val screen = openScreen()
        screen.picker.source = mobileimagepicker.sources.photos
        screen.picker.show()

        val request = started(screen, Intent.ACTION_GET_CONTENT)
        assertEquals("image/*", request.type)
        val photo = Uri.parse("content://com.privora.test.photos/1")
        // Registers the PNG under the gallery URI so the picker can open it through the content
        // resolver.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerInputStream(photo, ByteArrayInputStream(png(5, 4, 0xFF20A040.toInt())))
        // The chosen URI travels as the result's data, where a gallery reply puts its choice.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().setData(photo))

        // Robolectric stands in for MediaStore's decoder with a blank bitmap of its own, so only
        // the picture's arrival, as the mutable ARGB_8888 copy the picker makes, is checked.
        val bmp = screen.picked!!.getBitmap
        assertEquals(Bitmap.Config.ARGB_8888, bmp.config)
        assertTrue(bmp.isMutable)
        // Zero shows that a successful pick does not also raise Cancelled.
        assertEquals(0, screen.cancelled)
    }

    @Test
    fun cameraWritesThroughTheFileProviderAndBackingOutCancels() {
        val screen = openScreen()
        screen.picker.source = mobileimagepicker.sources.camera
        screen.picker.show()

        // The camera app writes its photo to the URI it was handed.
        val capture = started(screen, MediaStore.ACTION_IMAGE_CAPTURE)
        @Suppress("DEPRECATION")
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI must belong to the app's FileProvider, so that another app's process can
        // write to it.
        assertEquals(appFileProvider, output.authority)
        // Writing through the screen's content resolver plays the camera app's part: the bytes
        // land in the file behind the provider URI. The result intent below carries no data,
        // because the photo is already at EXTRA_OUTPUT.
        screen.contentResolver.openOutputStream(output)!!.use { it.write(png(3, 2, 0xFFFF0000.toInt())) }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, Intent())

        val pic = screen.picked!!
        // Here the size and colour written above come back, width 3 and the pixel at the origin,
        // so the camera path decodes the written file itself.
        assertEquals(3, pic.getBitmap.width)
        assertEquals(0xFFFF0000.toInt(), pic.getBitmap.getPixel(0, 0))
        // The captured file is removed once it has been read.
        assertFalse(File(File(screen.cacheDir, "images"), "camera_image.png").exists())

        // Clearing picked lets the final assertNull show that neither cancelled attempt delivers a
        // picture.
        screen.picked = null
        screen.picker.show()
        // RESULT_CANCELED with null data is what backing out of the camera returns, and it must
        // raise Cancelled instead of Selected.
        shadowOf(screen).receiveResult(started(screen, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null)
        screen.picker.source = mobileimagepicker.sources.photos
        screen.picker.show()
        shadowOf(screen).receiveResult(started(screen, Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null)
        // Two cancels, one from each source, so backing out is reported the same way by both.
        assertEquals(2, screen.cancelled)
        assertNull(screen.picked)
    }
}
