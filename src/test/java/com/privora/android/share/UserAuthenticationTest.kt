/*
 * Tests userauthentication against Robolectric's biometric shadows. sensor sets what the shadow
 * BiometricManager reports, and ShadowBiometricPrompt plays the user's side of each prompt.
 * Callbacks arrive through the main looper, so each prompt action is followed by idle before
 * anything is counted.
 */
package com.privora.android

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class UserAuthenticationTest {

    /**
     * Runs the tasks posted to the main looper, so that showing the prompt and its callbacks have
     * finished before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun sensor(canAuthenticate: Boolean, type: Int) {
        val manager = mobileapplication.appContext().getSystemService(Context.BIOMETRIC_SERVICE) as BiometricManager
        val shadow = Shadow.extract<ShadowBiometricManager>(manager)
        shadow.setCanAuthenticate(canAuthenticate)
        shadow.setAuthenticatorType(type)
    }

    @Test
    fun requestReportsSuccessRejectedAttemptsAndErrors() {
        Robolectric.buildActivity(sharetestscreen::class.java).setup().get()
        sensor(true, BiometricManager.Authenticators.BIOMETRIC_STRONG)
        val auth = userauthentication()
        var succeeded = 0
        val errors = mutableListOf<String>()
        auth.hook_authenticationsucceeded { succeeded++ }
        auth.hook_error { _, e -> errors.add(e.message().toString()) }

        auth.request(xojostring("Open the vault"))
        idle()
        // The text passed to request becomes the prompt's subtitle.
        assertEquals("Open the vault", ShadowBiometricPrompt.getCurrentPrompt()!!.subtitle)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals(1, succeeded)

        auth.request(xojostring("Again"))
        idle()
        // One rejected attempt reaches the Error hook as "Authentication failed.". The lockout
        // then arrives as a second error carrying its own message, while succeeded stays at 1.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        idle()
        assertEquals(listOf("Authentication failed.", "Too many attempts"), errors)
        assertEquals(1, succeeded)
    }

    @Test
    fun sensorTypeFollowsWhatTheDeviceCanDo() {
        Robolectric.buildActivity(sharetestscreen::class.java).setup().get()
        val auth = userauthentication()
        sensor(true, BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // When the shadow can authenticate and reports the strong type, sensortype is strong. Once
        // it cannot, sensortype is none even though the type is unchanged, so whether the device
        // can authenticate is what gives none.
        assertEquals(userauthentication.sensortypes.strong, auth.sensortype)
        sensor(false, BiometricManager.Authenticators.BIOMETRIC_STRONG)
        assertEquals(userauthentication.sensortypes.none, auth.sensortype)
    }
}
