/*
 * Wraps the AndroidX BiometricPrompt as a non-visual control that asks the user to authenticate
 * and reports the outcome through hooked callbacks. Each call to request builds a new executor,
 * prompt and prompt info on the current activity, then shows the prompt. A success calls the
 * succeeded hook, while both errors and rejected attempts go to the error hook with a
 * runtimeexception. Reading sensortype queries BiometricManager on every read, and the opening and
 * closing hooks are stored until the event methods call them.
 */
package com.privora.android

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executor

open class userauthentication(): mobilecontrol, NonVisualControl {
  
  /**
   * These three are only assigned inside request, so each request replaces the previous prompt,
   * and reading them before the first request throws UninitializedPropertyAccessException.
   */
  private lateinit var executor: Executor
  private lateinit var biometricPrompt: BiometricPrompt
  private lateinit var promptInfo: BiometricPrompt.PromptInfo

  constructor(c: Char): this() {
  }

  private var openingMethod: ((mobilecontrol)->Unit)? = null
  private var closingMethod: ((mobilecontrol)->Unit)? = null
  override fun _CallOpeningEvent() { this.openingMethod?.invoke(this) }
  override fun _CallClosingEvent() { this.closingMethod?.invoke(this) }
  override fun hook_opening(opening: (mobilecontrol)->Unit) { openingMethod = opening }
  override fun hook_closing(closing: (mobilecontrol)->Unit) { closingMethod = closing }
  fun _setName(s: xojostring) { _name = s }
  private var _name: xojostring = xojostring("")

  /**
   * Both hooks may stay null; the prompt callbacks use safe calls, so an unset hook silently drops
   * that outcome.
   */
  internal open var authenticationSucceededMethod: ((userauthentication)->Unit)? = null
  internal open var errorMethod: ((userauthentication, runtimeexception)->Unit)? = null

  // Reads the name assigned through _setName; the setter only stores its own value
  @XojoIntrospection(OrigName = "Name", OrigType = "String")
  override var name: xojostring = xojostring("")
    get() = _name

  enum class sensortypes(val value: xojonumber) : _EnumInteger {
    none(com.privora.android.xojonumber(0)),
    fingerprint(com.privora.android.xojonumber(1)),
    face(com.privora.android.xojonumber(2)),
    strong(com.privora.android.xojonumber(3)),
    weak(com.privora.android.xojonumber(4));

    override fun IntegerValue(): xojonumber {
      return value
    }

    companion object {
      operator fun invoke(value: xojonumber): sensortypes {
        // Maps a stored number back to its entry; first throws NoSuchElementException when no
        // entry's value equals the argument.
        return entries.first { it.value == value  }
      }
    }
  }

  @XojoIntrospection(OrigName = "SensorType", OrigType = "SensorTypes", CanWrite = false)
  open val sensortype: sensortypes?
    get() {
      val biometricManager = BiometricManager.from(com.privora.android.mobileapplication.currentActivity())
      // Strong is checked before weak, so a device that supports both reports strong; this getter
      // only returns strong, weak or none, never fingerprint or face.
      if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS)
      {
        return sensortypes.strong
      }
      else if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS)
      {
        return sensortypes.weak
      }
      else
      {
        return sensortypes.none
      }
    }

  @XojoIntrospection(OrigName = "Reset")
  open fun reset( ) {}

  @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
  open fun handle( ): Any? {
    // Only valid after request has run, because biometricPrompt is lateinit.
    return biometricPrompt
  }

  @XojoIntrospection(OrigName = "Request")
  open fun request( reason: xojostring, includePasscode: Boolean = false ) {
    // The main executor makes every callback below run on the main thread.
    executor = ContextCompat.getMainExecutor(com.privora.android.mobileapplication.currentActivity())
    // The cast throws ClassCastException when the current activity is not a FragmentActivity.
    biometricPrompt = BiometricPrompt(mobileapplication.currentActivity() as FragmentActivity, executor,
      object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
          super.onAuthenticationError(errorCode, errString)
          val exc = runtimeexception(errString.toString())
          errorMethod?.invoke(this@userauthentication, exc)
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
          super.onAuthenticationSucceeded(result)
          authenticationSucceededMethod?.invoke(this@userauthentication)
        }

        // BiometricPrompt calls this for a rejected attempt while the prompt stays open, so the
        // error hook can fire several times during one request.
        override fun onAuthenticationFailed() {
          super.onAuthenticationFailed()
          val exc = runtimeexception("Authentication failed.")
          errorMethod?.invoke(this@userauthentication, exc)
        }
      })

      // BiometricPrompt does not allow a negative button together with device credentials and
      // requires one otherwise, which is why only the non-passcode branch sets Cancel.
      if (includePasscode)
      {
        promptInfo = BiometricPrompt.PromptInfo.Builder()
          .setTitle("Authenticate")
          .setDeviceCredentialAllowed(true)
          .setSubtitle(reason.toString())
          .build()
      }
      else
      {
        promptInfo = BiometricPrompt.PromptInfo.Builder()
          .setTitle("Authenticate")
          .setSubtitle(reason.toString())
          .setNegativeButtonText("Cancel")
          .build()
      }

      biometricPrompt.authenticate(promptInfo)
  }

  /**
   * The callbacks read these fields when they fire, so a hook set after request but before the
   * outcome is still used.
   */
  open fun hook_authenticationsucceeded(authSucc: (userauthentication)->Unit) { authenticationSucceededMethod = authSucc }
  open fun hook_error(error: (userauthentication, runtimeexception)->Unit) { errorMethod = error }
}
