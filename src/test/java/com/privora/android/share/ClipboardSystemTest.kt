/*
 * Checks the clipboard and system wrappers against Robolectric's shadow Android services.
 * Clipboard tests copy through one clipboard instance and read through fresh ones, showing that
 * they share the system clipboard. Device, version and battery tests first set shadow build
 * values, settings or sticky battery broadcasts and then read them through system.device() and
 * system.version(). Speech and clock tests check that text reaches the shadow speech engine and
 * that ticks and microseconds move at their rates.
 */
package com.privora.android

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ClipboardSystemTest {

    /**
     * Creates, starts and resumes the activity through setup(), then returns it.
     */
    private fun openScreen(): sharetestscreen = Robolectric.buildActivity(sharetestscreen::class.java).setup().get()

    @Test
    fun textCopiedThroughOneClipboardIsPastedThroughAnother() {
        val copy = clipboard()
        // A new clipboard reports no text and reads its text as an empty string.
        assertFalse(copy.textavailable())
        assertEquals("", copy.text.toString())
        copy.text = xojostring("copied words")

        val paste = clipboard()
        assertTrue(paste.textavailable())
        assertEquals("copied words", paste.text.toString())
        // Text on the clipboard does not count as a picture.
        assertFalse(paste.pictureavailable())

        // Empty text is there, but counts as no text.
        paste.text = xojostring("")
        // Read through the first instance: the empty text set through the second one reaches it
        // too.
        assertFalse(copy.textavailable())
    }

    // Pasting decodes with ImageDecoder, which Robolectric has with its native graphics.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pictureCopiedThroughOneClipboardIsPastedThroughAnother() {
        providerRootsAsOnDevice()
        val pic = picture(xojonumber(6), xojonumber(4))
        // eraseColor fills every pixel with one ARGB colour.
        pic.getBitmap.eraseColor(0xFF0055AA.toInt())
        // Each copy and read below uses a new clipboard instance.
        clipboard().picture = pic

        assertTrue(clipboard().pictureavailable())
        val back = clipboard().picture!!.getBitmap
        assertEquals(pic.getBitmap.width, back.width)
        // The width and a sample pixel show the picture came back unchanged.
        assertEquals(0xFF0055AA.toInt(), back.getPixel(1, 1))
    }

    @Test
    fun deviceAndVersionReadWhatTheSystemReports() {
        // Shadow build values that system.device() and system.version() read below.
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("Phone 7")
        ShadowBuild.setVersionRelease("8.1.2")
        val resolver = mobileapplication.appContext().contentResolver
        Settings.Global.putString(resolver, Settings.Global.DEVICE_NAME, "Kitchen phone")
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        // The screen is opened after the values are set, just before device and version are read.
        openScreen()

        val device = system.device()
        // The model joins the manufacturer and the model with a space.
        assertEquals("Acme Phone 7", device.model.toString())
        assertEquals("Kitchen phone", device.name.toString())
        assertEquals("a1b2c3", device.identifier.toString())
        assertEquals(system.devicedata.userinterfacetypes.phone, device.userinterfacetype)

        val version = system.version()
        // The release "8.1.2" is split into major 8, minor 1 and patch 2.
        assertEquals(8, version.majorversion.toInt())
        assertEquals(1, version.minorversion.toInt())
        assertEquals(2, version.patchversion.toInt())
        // tostring puts "Android " before the release.
        assertEquals("Android 8.1.2", version.tostring().toString())
        // Compared as text, "8.1.2" would sort after "13"; passing here shows the parts are
        // compared as numbers, and 8.1.2 is above 8.1 because of its extra part.
        assertTrue(version < xojostring("13"))
        assertTrue(version > xojostring("8.1"))
    }

    @Test
    fun batteryStateAndLevel() {
        val app = mobileapplication.appContext()
        val battery = shadowOf(app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
        // A capacity of 85 percent is reported below as a batterylevel of 0.85.
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85)
        battery.setIsCharging(true)
        // The sticky broadcast carries the charging status that batterystate reports.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))

        val device = system.device()
        assertEquals(0.85, device.batterylevel.toDouble(), 1e-9)
        assertEquals(system.devicedata.batterystates.charging, device.batterystate)
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        // The same device object now reports full, so batterystate reflects the latest broadcast
        // instead of the value at creation.
        assertEquals(system.devicedata.batterystates.full, device.batterystate)
        // Not charging plus a discharging status is reported as unplugged.
        battery.setIsCharging(false)
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        assertEquals(system.devicedata.batterystates.unplugged, device.batterystate)
    }

    @Test
    fun speakHandsTheTextToTheEngineOnceItIsReady() {
        openScreen()
        // Called before the engine has reported that it is ready.
        system.speak(xojostring("good morning"))
        // The engine system started when first used reports that it is ready (it may have already).
        val tts = system::class.java.getDeclaredField("tts").apply { isAccessible = true }.get(null) as TextToSpeech
        // Calling the listener by hand makes the engine ready whether or not it was ready already.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Runs work posted to the main looper within 50 ms, so queued speech reaches the engine
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        assertEquals("good morning", shadowOf(tts).lastSpokenText)
    }

    @Test
    fun clocksAdvanceAtTheirRates() {
        val ticks = system.ticks().toDouble()
        val micros = system.microseconds().toDouble()
        Thread.sleep(100)
        // Only the differences are checked, so the clocks' starting values do not matter.
        val tickStep = system.ticks().toDouble() - ticks
        val microStep = system.microseconds().toDouble() - micros
        // 100 ms is about 6 ticks and 100000 microseconds; the upper bounds allow a slow machine.
        assertTrue("ticks advanced $tickStep", tickStep >= 5.9 && tickStep < 600)
        assertTrue("microseconds advanced $microStep", microStep >= 99_000 && microStep < 10_000_000)
    }
}
