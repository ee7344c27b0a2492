/*
 * A VideoView that plays one movie and exposes a control API. Layout, focus and accessibility
 * properties all pass through to a _MobileUIControl helper, while playback, seeking, rate, volume
 * and three event hooks are handled here. A source is set through movie, loadfile or loadurl. When
 * the player is prepared, the listener captures the MediaPlayer and pushes stored settings to it.
 * play, pause, completion and the prepared listener share _playRequested. That flag decides
 * whether a coroutine on the main thread polls the position and fires the position hook.
 */
package com.privora.android

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

import androidx.appcompat.view.ContextThemeWrapper

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("INAPPLICABLE_JVM_NAME")
open class mobilemovieplayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : VideoView(context, attrs, defStyleAttr), mobileuicontrol {
    /**
     * Null until the prepared listener runs, so SetRate and the volume setter do nothing before
     * preparation; they only store or wait.
     */
    var _MediaPlayer : MediaPlayer? = null
    /**
     * The running position-polling coroutine, or null when no reporting is active.
     */
    private var _positionJob : Job? = null
    /**
     * True from play until pause or completion; the prepared listener reads it so that play called
     * before preparation still gets its rate and reporting once the player is ready.
     */
    private var _playRequested : Boolean = false

    init {
        // A polling loop launched by an early play ends at once because isPlaying is still false,
        // so reporting is restarted here after preparation.
        setOnPreparedListener { mediaPlayer ->
            _MediaPlayer = mediaPlayer
            // Applies the stored volume, and the rate and position reporting if play was requested.
            volume = _volume
            if (_playRequested) {
                SetRate()
                _startPositionUpdates()
            }
        }
        // The polling loop would stop by itself once isPlaying turns false; clearing the flag
        // keeps a later preparation from restarting playback settings.
        setOnCompletionListener {
            _playRequested = false
            _stopPositionUpdates()
        }
    }

    /**
     * Every layout, focus, accessibility and opening/closing call in this class is forwarded to
     * this helper.
     */
    private val uiControl : _MobileUIControl = _MobileUIControl(this)

    /**
     * A no-argument constructor that wraps the current activity in the Material button theme and
     * passes the same style as defStyleAttr.
     */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button)

    /**
     * Cancelling first ensures at most one loop runs; with the 250 ms delay the hook fires about
     * four times per second.
     */
    private fun _startPositionUpdates() {
        _positionJob?.cancel()
        // Reports the position every 250 ms while the video is playing
        _positionJob = CoroutineScope(Dispatchers.Main).launch {
            // Each delay is a cancellation point, so cancel stops the loop within one period;
            // pausing ends it through the isPlaying check.
            while (isActive && this@mobilemovieplayer.isPlaying) {
                positionChangedMethod?.invoke(this@mobilemovieplayer)
                delay(250.milliseconds)
            }
        }
    }
    private fun _stopPositionUpdates() {
        _positionJob?.cancel(); _positionJob = null
    }
    /**
     * Stops polling when the view leaves the window, so no coroutine keeps calling the hook for a
     * view that is gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        _stopPositionUpdates()
    }

    operator fun invoke(): mobilemovieplayer {
        return this
    }

    override fun _CallOpeningEvent() {
        return uiControl._CallOpeningMethod()
    }

    override fun _setName(s: xojostring) {
        return uiControl._setName(s)
    }

    /**
     * Reads come from uiControl; CanWrite = false marks the property read-only for introspection.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name : xojostring = com.privora.android.invoke("")
        get() {
            return uiControl.name
        }

    // The getters of left, top, width, height and parent are renamed so they don't clash with View's own
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left : xojonumber
        @JvmName("getLeft_2")
        get() {
            return uiControl.left
        }
        set(value) {
            uiControl.left = value
        }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top : xojonumber
        @JvmName("getTop_2")
        get() {
            return uiControl.top
        }
        set(value) {
            uiControl.top = value
        }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width : xojonumber
        @JvmName("getWidth_2")
        get() {
            return uiControl.width
        }
        set(value) {
            uiControl.width = value
        }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height : xojonumber
        @JvmName("getHeight_2")
        get() {
            return uiControl.height
        }
        set(value) {
            uiControl.height = value
        }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft : Boolean
        get() {
            return uiControl.lockleft
        }
        set(value) {
            uiControl.lockleft = value
        }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright : Boolean
        get() {
            return uiControl.lockright
        }
        set(value) {
            uiControl.lockright = value
        }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop : Boolean
        get() {
            return uiControl.locktop
        }
        set(value) {
            uiControl.locktop = value
        }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom : Boolean
        get() {
            return uiControl.lockbottom
        }
        set(value) {
            uiControl.lockbottom = value
        }

    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled : Boolean
        get() {
            return uiControl.enabled
        }
        /**
         * Renamed so the setter's JVM signature does not clash with View.setEnabled(boolean).
         */
        @JvmName("SetEnabled_")
        set(value) {
            uiControl.enabled = value
        }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible : Boolean
        get() {
            return uiControl.visible
        }
        set(value) {
            uiControl.visible = value
        }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint : xojostring
        get() {
            return uiControl.accessibilityhint
        }
        set(value) {
            uiControl.accessibilityhint = value
        }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel : xojostring
        get() {
            return uiControl.accessibilitylabel
        }
        set(value) {
            uiControl.accessibilitylabel = value
        }

    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent : mobileuicontrol? = null
        /**
         * Stored here rather than in uiControl; the getter is renamed to avoid View.getParent.
         */
        @JvmName("getParent_2")
        get

    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() {
        return uiControl.refresh()
    }

    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() {
        return uiControl.setfocus()
    }

    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() {
        return uiControl.clearfocus()
    }

    override fun _ApplyPositioning() {
        return uiControl._ApplyPositioning()
    }

    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        return uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        return uiControl.hook_closing(closing)
    }

    @XojoIntrospection(OrigName = "Movie", OrigType = "Movie")
    open var movie : movie? = null
        set(value) {
            field = value
            // Setting a new source makes VideoView prepare again, and the prepared listener then
            // reapplies the stored volume.
            setVideoURI(value?.movieUri)
        }

    @XojoIntrospection(OrigName = "Duration", OrigType = "Integer", CanWrite = false)
    open val duration : xojonumber
        @JvmName("getDuration_2")
        get() {
            // Reported in milliseconds, as returned by VideoView.getDuration.
            return xojonumber(getDuration(), _integertype)
        }

    @XojoIntrospection(OrigName = "Position", OrigType = "Integer")
    open var position : xojonumber
        get() {
            // Integer division turns milliseconds into whole seconds, so 2750 ms reads as 2.
            return xojonumber(currentPosition / 1000, _doubletype)
        }
        set(value) {
            // Seconds are converted back to milliseconds, so 1.5 becomes 1500.
            val positionInMilliseconds = (value.toDouble() * 1000).toInt()
            seekTo(positionInMilliseconds)
            // Fired at once because the polling loop may not be running, for example while paused.
            positionChangedMethod?.invoke(this)
        }

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        return this
    }

    private fun SetRate() {
        val playParam: PlaybackParams = PlaybackParams()
        // The player speed is taken from rate; 1.0 is normal speed.
        playParam.setSpeed(_rate.toFloat())
        _MediaPlayer?.playbackParams = playParam
    }

    @XojoIntrospection(OrigName = "Play")
    open fun play() {
        // Applies the rate and starts the video before the started event, then begins position
        // reporting.
        _playRequested = true
        // The rate is applied before start so playback begins at that speed.
        SetRate()
        start()
        playbackStartedMethod?.invoke(this)
        _startPositionUpdates()
    }

    @XojoIntrospection(OrigName = "Pause")
    override fun pause() {
        super.pause()
        // Clearing the flag before firing the hook means a later preparation will not restart rate
        // or reporting.
        _playRequested = false
        playbackPausedMethod?.invoke(this)
        _stopPositionUpdates()
    }

    @XojoIntrospection(OrigName = "GoToStart")
    open fun gotostart() {
        // Seeks to 0 ms and reports the new position right away.
        seekTo(0)
        positionChangedMethod?.invoke(this)
    }

    @XojoIntrospection(OrigName = "LoadFile")
    open fun loadfile(file : folderitem?) {
        // A null file raises nilobjectexception instead of loading anything.
        if (file != null) {
            setVideoPath(file.File().absolutePath)
        } else {
            throw nilobjectexception()
        }
    }

    @XojoIntrospection(OrigName = "LoadURL")
    open fun loadurl(url : xojostring) {
        // The string is parsed as a Uri without validation; a malformed one only fails when the
        // player tries to open it.
        setVideoURI(Uri.parse(url.toString()))
    }

    private var isStart : Boolean = true

    /**
     * Starts at 1.0, normal speed.
     */
    private var _rate : xojonumber = com.privora.android.invoke(1.0)

    /**
     * Starts at 100 and is sent to the player when volume is assigned and when it is prepared.
     */
    private var _volume : xojonumber = xojonumber(100, _integertype)

    open var rate : xojonumber
        get() {
            return _rate
        }
        set(value) {
            // Negative rates throw and zero is accepted; the new rate reaches the player only on
            // the next play or preparation, because this setter does not call SetRate.
            if (value < com.privora.android.invoke(0)) {
                throw outofboundsexception()
            } else {
                _rate = value
            }
        }

    @XojoIntrospection(OrigName = "Volume", OrigType = "Integer")
    open var volume : xojonumber
        get() {
            return _volume
        }
        set(value) {
            // Maps the 0-100 volume logarithmically onto the player's volume
            val volume = value.toDouble()
            // Worked values: 0 gives 1 - ln100/ln100 = 0; 90 gives 1 - ln10/ln100 = 0.5; 99 gives
            // 1 - 0 = 1; 100 gives positive infinity, which coerceAtMost clamps to 1.
            val playerVolume = (1 - kotlin.math.ln(100 - volume) / kotlin.math.ln(100.0)).toFloat().coerceAtMost(1f)
            _MediaPlayer?.setVolume(playerVolume, playerVolume)
            // The value is stored even without a player so the prepared listener can apply it
            // later.
            _volume = value
        }

    /**
     * Each hook holds a single callback; registering again replaces the previous one.
     */
    private var playbackStartedMethod : ((mobilemovieplayer) -> Unit)? = null
    open fun hook_playbackstarted(playbackStarted : (mobilemovieplayer) -> Unit) {
        playbackStartedMethod = playbackStarted
    }

    private var playbackPausedMethod : ((mobilemovieplayer) -> Unit)? = null
    open fun hook_playbackpaused(playbackPaused : (mobilemovieplayer) -> Unit) {
        playbackPausedMethod = playbackPaused
    }

    private var positionChangedMethod : ((mobilemovieplayer) -> Unit)? = null
    open fun hook_positionchanged(positionChanged : (mobilemovieplayer) -> Unit) {
        positionChangedMethod = positionChanged
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val msg = 42
        }

        /**
         * A variant is unwrapped before casting. A failed cast becomes illegalcastexception, and a
         * null input or a NullPointerException during unwrapping becomes nilobjectexception.
         */
        operator fun invoke(tocast : Any?) : mobilemovieplayer {
            if (tocast != null) {
                try {
                    if (tocast is xojovariant) {
                        return tocast.variantvalue as mobilemovieplayer
                    } else {
                        if (tocast is mobilemovieplayer) {
                            return tocast
                        } else {
                            throw illegalcastexception()
                        }
                    }
                } catch (e : ClassCastException) {
                    throw illegalcastexception()
                } catch (e : NullPointerException) {
                    throw nilobjectexception()
                }
            } else {
                throw nilobjectexception()
            }
        }
    }
}
