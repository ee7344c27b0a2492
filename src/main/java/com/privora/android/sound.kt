/*
 * Plays one audio clip from a file or an Android raw resource id through a MediaPlayer held by
 * each instance. Volume and pan are combined into left and right gains that are pushed to the
 * player whenever either changes. Rate is applied as playback speed on each play call.
 */
package com.privora.android

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri

open class sound {

    /**
     * Assigned only by the file and resource-id constructors; a sound built any other way has no
     * player, and methods that touch it need one of those constructors first.
     */
    private lateinit var player: MediaPlayer
    private var soundFile: folderitem? = null
    private var soundID = -1

    constructor(c: Char) {
    }

    constructor() {
        this.constructor()
    }

    /**
     * this() runs first, then the constructor(file) method checks the file: null throws
     * nilobjectexception, and a file that does not exist throws unsupportedoperationexception.
     */
    constructor(file: folderitem?) : this() {
        this.constructor(file)
    }

    constructor(id: Int) : this() {
        soundID = id
        val c = mobileapplication.appContext()
        player = MediaPlayer.create(c, id)
    }

    open fun constructor() {
    }

    open fun constructor(file: folderitem?) {
        if (file == null) {
            throw nilobjectexception()
        }
        if (!file.exists) {
            throw unsupportedoperationexception()
        }
        soundFile = file
        val c = mobileapplication.appContext()
        val uri = Uri.fromFile(file.File());
        player = MediaPlayer.create(c, uri)
    }

    @XojoIntrospection(OrigType = "Integer", OrigName = "Pan")
    open var pan = com.privora.android.invoke(0)
        get() = field
        set(value) {
            field = value
            // Reassigning volume reruns its setter, which recomputes the channel gains with the
            // new pan.
            volume = volume //reset
        }

    @XojoIntrospection(OrigType = "Double", OrigName = "Rate")
    open var rate = com.privora.android.invoke(1.0)
        get() = field
        set(value) {
            if (value < com.privora.android.invoke(0)) throw outofboundsexception()
            field = value
        }

    @XojoIntrospection(OrigType = "Integer", OrigName = "Volume")
    open var volume = com.privora.android.invoke(100)
        get() = field
        set(value) {
            field = value
            var leftVolAmount = com.privora.android.invoke(100)
            var rightVolAmount = com.privora.android.invoke(100)
            // Pan only lowers the opposite side: pan -30 with volume 50 gives left 1.0*0.5 = 0.5
            // and right 0.7*0.5 = 0.35, while pan 40 gives left 0.6*0.5 = 0.3 and right 0.5.
            if (pan < 0) {
                rightVolAmount += pan
            } else {
                leftVolAmount -= pan
            }
            val leftVol = (leftVolAmount.toDouble() / 100.0 * volume.toDouble() / 100.0).toFloat()
            val rightVol = (rightVolAmount.toDouble() / 100.0 * volume.toDouble() / 100.0).toFloat()
            player.setVolume(leftVol, rightVol)
        }

    @XojoIntrospection(OrigName = "Clone", OrigType = "Sound")
    open fun cloneSound(): sound {
        return if (soundFile != null)
            sound(soundFile)
        else
            sound(soundID)
    }

    @XojoIntrospection(OrigName = "IsPlaying", OrigType = "Boolean")
    open fun isplaying(): Boolean {
        return player.isPlaying
    }

    private fun SetRate(): PlaybackParams {
        var playParam = PlaybackParams()
        // A rate of exactly 0 passes the setter's check but sets no speed on the params.
        if (rate > 0) {
            playParam.setSpeed(rate.toFloat())
        }
        return playParam
    }

    @XojoIntrospection(OrigName = "Play")
    open fun play() {
        player.isLooping = false
        player.playbackParams = SetRate()
        player.start()
    }

    @XojoIntrospection(OrigName = "PlayLooping")
    open fun playlooping() {
        player.isLooping = true
        player.playbackParams = SetRate()
        player.start()
    }

    @XojoIntrospection(OrigName = "Stop")
    open fun stop() {
        // MediaPlayer.pause keeps the current position, so the player is moved back to the start
        // and the next play begins from there.
        player.pause()
        player.seekTo(0)
    }

    fun open(file: folderitem?): sound {
        return Companion.open(file)
    }

    companion object {

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Unwraps a variant's value or accepts a sound directly; null input or null contents
         * become nilobjectexception, and wrong types become illegalcastexception.
         */
        operator fun invoke(tocast: Any?): sound {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as sound
                } else {
                    if (tocast !is sound) {
                        throw illegalcastexception()
                    }
                    tocast
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @XojoIntrospection(OrigName = "Open", OrigType = "Sound")
        fun open(file: folderitem?): sound {
            return sound(file)
        }
    }
}
