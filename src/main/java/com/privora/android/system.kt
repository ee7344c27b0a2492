/*
 * Exposes device and platform services through one singleton: logging, keyboard dismissal,
 * launching view intents, two clocks, a shared random source, text-to-speech, and two data classes
 * for device and OS version details. Most members reach Android through the application context or
 * the current activity from mobileapplication, so those must be available whenever a member runs.
 * The text-to-speech engine is created when the object is first initialised, and its callback sets
 * two flags that speak checks; until the callback arrives, speak reschedules itself through
 * timer.calllater. devicedata and versiondata compute most of their properties fresh on each read.
 */
package com.privora.android

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

object system {

    // Debugging logging support. This makes a system call, so should be not be on critical code
    // paths.
    fun debuglog(msg: xojostring) {
        // The package name serves as the log tag, so entries can be filtered by app.
        val TAG = mobileapplication.appContext().packageName
        Log.d(TAG, msg.toString())
    }

    /**
     * A single instance is returned by random(), so every caller draws from the same generator.
     */
    private val _random = com.privora.android.random()

    // Hides the device's soft keyboard
    fun dismisskeyboard() {
        // The cast is nullable, so a missing service skips the call; with no focused view, the
        // window token passed is null.
        val imm = mobileapplication.appContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(mobileapplication.currentActivity().currentFocus?.windowToken, 0)
    }

    // Invoke Intent to launch Google Maps
    fun gotomap(address: xojostring) {
        try {
            // The address is percent-encoded and sent as a query with 0,0 coordinates, so the map
            // app searches for it; for example, "1 Main St" becomes q=1%20Main%20St.
            val gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address.toString()))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Pinning one package means a device without it throws ActivityNotFoundException
            // rather than using another handler, and that exception is rethrown as
            // unsupportedoperationexception.
            mapIntent.setPackage("com.google.android.apps.maps")
            val current: Activity = mobileapplication.currentActivity()
            current.startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            // Device must not have Google Maps installed.
            throw unsupportedoperationexception(e.message)
        }
    }

    // Open a URL (or an app if the URL scheme is associated with an
    // app on the device)
    fun gotourl(url: xojostring) {
        try {
            val openURL = Intent(Intent.ACTION_VIEW)
            // No package is set, so the system chooses whichever app handles the URL's scheme; if
            // none does, the catch below converts the error.
            openURL.data = Uri.parse(url.toString())
            val current: Activity = mobileapplication.currentActivity()
            current.startActivity(openURL)
        } catch (ex: ActivityNotFoundException) {
            throw unsupportedoperationexception(ex.message)
        }
    }

    // Return the System.nanoTime() clock in microseconds as a Double
    fun microseconds(): xojonumber {
        // The Long division truncates before the value becomes a double, so 1,234,567 ns gives
        // 1234. nanoTime has an arbitrary origin, so only differences between calls are
        // meaningful.
        return xojonumber(System.nanoTime() / 1000, _doubletype)
    }

    fun random(): random {
        return _random
    }

    fun ticks(): xojonumber {
        // approximately 60 ticks/second
        val t = 0.06 * System.currentTimeMillis()
        return xojonumber(t, _doubletype)
    }

    /**
     * The engine starts when this object is first initialised, and the callback arrives later;
     * until then both flags below are false.
     */
    private val tts = TextToSpeech(mobileapplication.appContext()) { status -> _TTSonInit(status) }

    /**
     * Together with _TTSFailed, this flag gives three states: pending (both false), ready, or
     * failed.
     */
    private var _TTSInitialized = false

    private var _TTSFailed = false

    // Called by the tts initializer to indicate that initialization has finished
    fun _TTSonInit(status: Int) {
        // Exactly one of the two flags ends up true, so speak never sees both set.
        _TTSInitialized = status == TextToSpeech.SUCCESS
        _TTSFailed = status != TextToSpeech.SUCCESS
    }

    // Causes text to be spoken, using text-to-speech
    fun speak(value: xojostring) {
        // Failure is checked first, and in that case the request is dropped with only a log entry.
        if (_TTSFailed) {
            debuglog(xojostring("Text-to-speech engine is not available"))
        } else if (!_TTSInitialized) {
            // While the engine is pending, the text is wrapped in a variant and retried through
            // timer.calllater with the value 10; this repeats on every retry until the callback
            // has set a flag.
            timer.calllater(10.invoke(), this::_SpeakLater, xojovariant(value))
        } else {
            // QUEUE_FLUSH discards anything still playing or queued, so the most recent call wins.
            tts.speak(value.toString(), TextToSpeech.QUEUE_FLUSH, null, "")
        }
    }

    /**
     * This is the target of the deferred call: it unwraps the variant and re-enters speak, which
     * checks the flags again.
     */
    fun _SpeakLater(value: xojovariant) {
        speak(value.stringvalue)
    }

    /**
     * Each call builds a new devicedata, so values set on the var fields of one instance are not
     * seen by the next.
     */
    fun device(): devicedata {
        return devicedata()
    }

    open class devicedata() {
        /**
         * The Char argument is ignored, and construction delegates to the primary constructor.
         */
        constructor(c: Char) : this()

        @XojoIntrospection(OrigName = "IsRunningOnDevice", OrigType = "Boolean", CanWrite = false)
        val isrunningondevice: Boolean get() { return !mobileapplication._IsEmulator() }

        @XojoIntrospection(OrigName = "LocalizedModel", OrigType = "String", CanWrite = false)
        val localizedmodel: xojostring get() { return model }

        @XojoIntrospection(OrigName = "Model", OrigType = "String", CanWrite = false)
        val model: xojostring get() = xojostring("${Build.MANUFACTURER} ${Build.MODEL}")

        @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
        val name: xojostring
            get() {
                // The DEVICE_NAME setting is read only from API 25 (N_MR1). Older builds, and
                // devices where the setting is unset, both give "UNKNOWN".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    return "UNKNOWN".invoke()
                } else {
                    val ctx = mobileapplication.appContext()
                    val deviceName = Settings.Global.getString(
                        ctx.contentResolver, Settings.Global.DEVICE_NAME) ?: "UNKNOWN"
                    return xojostring(deviceName)
                }
            }

        @XojoIntrospection(OrigName = "Orientation", OrigType = "Orientations", CanWrite = false)
        val orientation: orientations? get() = run {
            val ctx: Activity = mobileapplication.currentActivity()
            // From API 30 the display comes from the activity and can be null; older releases use
            // the deprecated default display.
            val rotation: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ctx.display?.rotation
            } else {
                @Suppress("DEPRECATION")
                (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay.rotation
            }

            // A null rotation counts as ROTATION_0 and so reads as portrait. Only the four
            // rotations are matched, so faceup and facedown are never produced here.
            when (rotation ?: Surface.ROTATION_0) {
                Surface.ROTATION_0 -> orientations.portrait
                Surface.ROTATION_90 -> orientations.landscapeleft
                Surface.ROTATION_180 -> orientations.portraitupsidedown
                Surface.ROTATION_270 -> orientations.landscaperight
                else -> {
                    orientations.unknown
                }
            }
        }

        @XojoIntrospection(OrigName = "Identifier", OrigType = "String", CanWrite = false)
        val identifier: xojostring
            get() {
                // ANDROID_ID is read again on every access instead of being cached.
                val id = Settings.Secure.getString(
                    mobileapplication.appContext().contentResolver, Settings.Secure.ANDROID_ID)
                return xojostring(id)
            }

        @XojoIntrospection(OrigName = "UserInterfaceType", OrigType = "UserInterfaceTypes", CanWrite = false)
        val userinterfacetype: userinterfacetypes? get() = run {
            val act: Activity = mobileapplication.currentActivity()
            val config = act.resources.configuration
            // Screen-width threshold used to tell tablets from phones
            val isTablet = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                config.screenWidthDp > 840
            else
                config.screenWidthDp > 600
            if (isTablet) userinterfacetypes.tablet else userinterfacetypes.phone
        }

        @XojoIntrospection(OrigName = "ProximityMonitoringEnabled", OrigType = "Boolean")
        var proximitymonitoringenabled = true

        @XojoIntrospection(OrigName = "BatteryMonitoringEnabled", OrigType = "Boolean")
        var batterymonitoringenabled = true

        @XojoIntrospection(OrigName = "BatteryState", OrigType = "BatteryStates", CanWrite = false)
        val batterystate: batterystates? get() = run {
            val ctx: Context = mobileapplication.appContext()
            val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Passing a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
            // last intent without subscribing; if there is no intent, status is -1.
            val batteryStatus: Intent? = ctx.registerReceiver(null, ifilter)
            val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            val isFull = status == BatteryManager.BATTERY_STATUS_FULL

            // Full is tested before charging, so a full battery that is still plugged in reports
            // full. unknown is never returned.
            if (isFull) {
                batterystates.full
            } else if (bm.isCharging) {
                batterystates.charging
            } else {
                batterystates.unplugged
            }
        }

        @XojoIntrospection(OrigName = "IsProximityNear", OrigType = "Boolean", CanWrite = false)
        var isproximitynear: Boolean = false
            private set

        // Battery charge as a fraction of a full charge
        @XojoIntrospection(OrigName = "BatteryLevel", OrigType = "Double", CanWrite = false)
        val batterylevel: xojonumber get() = run {
            val ctx: Context = mobileapplication.appContext()
            val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

            // Capacity is a percentage and is divided to give a fraction, so 85 becomes 0.85.
            val capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toDouble()/100.0
            xojonumber(capacity, _doubletype)
        }

        /**
         * The open constructor hook runs after the properties above are initialised. A subclass
         * override runs before the subclass's own fields are initialised.
         */
        init {
            `constructor`()
        }

        open fun `constructor`() {}

        enum class orientations(val value : xojonumber) : _EnumInteger {
            unknown(value = 0.invoke()),

            portrait(value = 1.invoke()),
            portraitupsidedown(value = 2.invoke()),
            landscapeleft(value = 3.invoke()),
            landscaperight(value = 4.invoke()),

            faceup(value = 5.invoke()),
            facedown(value = 6.invoke());

            override fun IntegerValue(): xojonumber { return value }
            /**
             * This looks up an entry by its value. first throws NoSuchElementException when
             * nothing matches, for example for 7.
             */
            companion object { operator fun invoke(value: xojonumber) : orientations {
                return entries.first { i -> i.value == value } } }
        }

        enum class userinterfacetypes(val value : xojonumber) : _EnumInteger {
            /**
             * unspecified carries -1, the negation of 1.
             */
            unspecified(value = (1.invoke()).unaryMinus()),

            phone(value = 0.invoke()),
            tablet(value = 1.invoke());

            override fun IntegerValue(): xojonumber { return value }
            companion object { operator fun invoke(value: xojonumber) : userinterfacetypes {
                return entries.first { i -> i.value == value } } }
        }

        enum class batterystates(val value : xojonumber) : _EnumInteger {
            unknown(value = 0.invoke()),

            unplugged(value = 1.invoke()),
            charging(value = 2.invoke()),
            full(value = 3.invoke());

            override fun IntegerValue(): xojonumber { return value }
            companion object { operator fun invoke(value: xojonumber) : batterystates {
                return entries.first { i -> i.value == value } } }
        }
    }

    /**
     * Each call returns a new versiondata.
     */
    fun version() = versiondata()

    open class versiondata() {
        constructor(c: Char) : this()

        @XojoIntrospection(OrigName = "MajorVersion", OrigType = "Integer", CanWrite = false)
        open val majorversion: xojonumber
            get() {
                val s = Build.VERSION.RELEASE
                // A RELEASE of "8.1.0" splits into 8, 1 and 0, while "13" gives major 13 and zero
                // for the missing parts.
                val version = s.split(".")
                // A leading part that is not a number becomes 0.
                return xojonumber(version[0].toIntOrNull() ?: 0, _integertype)
            }

        @XojoIntrospection(OrigName = "MinorVersion", OrigType = "Integer", CanWrite = false)
        open val minorversion: xojonumber
            get() {
                val s = Build.VERSION.RELEASE
                val version = s.split(".")
                return if (version.size > 1) {
                    xojonumber(version[1].toIntOrNull() ?: 0, _integertype)
                } else {
                    0.invoke()
                }
            }

        @XojoIntrospection(OrigName = "PatchVersion", OrigType = "Integer", CanWrite = false)
        open val patchversion: xojonumber
            get() {
                val s = Build.VERSION.RELEASE
                val version = s.split(".")
                return if (version.size > 2) {
                    xojonumber(version[2].toIntOrNull() ?: 0, _integertype)
                } else {
                    0.invoke()
                }
            }

        @XojoIntrospection(OrigName = "BuildVersion", OrigType = "String", CanWrite = false)
        open val buildversion: xojostring = xojostring(Build.VERSION.SDK_INT.toString())

        @XojoIntrospection(OrigName = "ToString", OrigType = "String", CanWrite = false)
        open fun tostring(): xojostring {
            return xojostring("Android ${Build.VERSION.RELEASE}")
        }

        // This stores the result of the open tostring() once, during construction; later reads do
        // not call the function again.
        open val tostring: xojostring = tostring()

        init {
            `constructor`()
        }

        open fun `constructor`() {}

        operator fun compareTo(value: xojostring): Int {
            // Compares the version numbers part by part, so "9" is below "13"; a missing or
            // non-numeric part counts as 0, as in majorversion.
            val mine = listOf(majorversion, minorversion, patchversion).map { it.toInt() }
            // The prefix is removed only when it matches exactly, and any other text is split as
            // given; for example, "Android 12.1" becomes 12 and 1.
            val other = value.toString().removePrefix("Android ").split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(mine.size, other.size)) {
                // Missing positions count as 0, so release 13 compared with "13.0.0" returns 0,
                // and compared with "12.1" returns a positive value.
                val c = mine.getOrElse(i) { 0 }.compareTo(other.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
