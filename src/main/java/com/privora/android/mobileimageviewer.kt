/*
 * An Android image view that shows a picture and forwards the shared control properties (position,
 * size, anchoring locks, enabled, visible, accessibility text, focus) to a _MobileUIControl
 * helper. Content arrives in two ways: assigning image draws it at once, and assigning url
 * downloads and decodes a bitmap on an IO coroutine, then assigns image on the main thread.
 * displaymode turns its enum into an ImageView scale type. hook_pressed stores a tap callback, and
 * the companion's invoke converts arbitrary values to this type, raising the program's own
 * exceptions.
 */
package com.privora.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * The overloaded constructor serves layout inflation and code, and the no-argument constructor
 * builds a themed context from the current activity.
 */
class mobileimageviewer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : AppCompatImageView(context, attrs, defStyleAttr), mobileuicontrol {
    /* Constructors */
    constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button),
            null, com.google.android.material.R.style.Widget_MaterialComponents_Button)

    /* Control */
    private val uiControl: _MobileUIControl = _MobileUIControl(this)
    /**
     * Reads always come from uiControl, so the initializer's backing value is never what the
     * getter returns; renaming goes through _setName.
     */
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = com.privora.android.invoke("")
        get() = this.uiControl.name
    /**
     * None of the geometry is stored here: each getter and setter forwards to uiControl, so the
     * view and its helper share one state.
     */
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() = this.uiControl.left
        set(value) { this.uiControl.left = value }
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() = this.uiControl.top
        set(value) { this.uiControl.top = value }
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() = this.uiControl.width
        set(value) { this.uiControl.width = value }
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() = this.uiControl.height
        set(value) { this.uiControl.height = value }
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() = this.uiControl.lockleft
        set(value) { this.uiControl.lockleft = value }
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() = this.uiControl.lockright
        set(value) { this.uiControl.lockright = value }
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() = this.uiControl.locktop
        set(value) { this.uiControl.locktop = value }
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() = this.uiControl.lockbottom
        set(value) { this.uiControl.lockbottom = value }
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() = this.uiControl.enabled
        // Renamed on the JVM so it does not clash with View.setEnabled
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("SetEnabled_")
        set(value) { this.uiControl.enabled = value }
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() = this.uiControl.visible
        set(value) { this.uiControl.visible = value }
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = this.uiControl.accessibilityhint
        set(value) { this.uiControl.accessibilityhint = value }
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = this.uiControl.accessibilitylabel
        set(value) { this.uiControl.accessibilitylabel = value }
    /**
     * Parent is the only control property kept in this class instead of being forwarded.
     */
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null
    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() = this.uiControl.refresh()
    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() = this.uiControl.setfocus()
    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() = this.uiControl.clearfocus()
    /**
     * Lifecycle entry points and opening or closing callbacks are all delegated to the same
     * helper.
     */
    override fun _CallOpeningEvent() = this.uiControl._CallOpeningMethod()
    override fun _setName(s: xojostring) = this.uiControl._setName(s)
    override fun _ApplyPositioning() = this.uiControl._ApplyPositioning()
    override fun hook_opening(opening: (mobilecontrol) -> Unit) = this.uiControl.hook_opening(opening)
    override fun hook_closing(closing: (mobilecontrol) -> Unit) = this.uiControl.hook_closing(closing)

    /**
     * Calling an instance like a function yields that same instance.
     */
    operator fun invoke() : mobileimageviewer {
        return this
    }

    /* Properties */
    enum class displaymodes(val value : xojonumber) : _EnumInteger {
        /**
         * Each mode carries a fixed numeric value from 0 to 11, returned by IntegerValue.
         */
        scaletofill(com.privora.android.invoke(0)), scaleaspectfit(com.privora.android.invoke(1)), scaleaspectfill(com.privora.android.invoke(2)), center(com.privora.android.invoke(3)),
        top(com.privora.android.invoke(4)), bottom(com.privora.android.invoke(5)), left(com.privora.android.invoke(6)), right(com.privora.android.invoke(7)), topleft(com.privora.android.invoke(8)), topright(com.privora.android.invoke(9)),
        bottomleft(com.privora.android.invoke(10)), bottomright(com.privora.android.invoke(11));
        companion object {
            /**
             * Lookup by numeric value; an unmatched value such as 12 makes first throw
             * NoSuchElementException.
             */
            operator fun invoke(value : xojonumber) =
                    entries.first { it.value == value }
        }
        override fun IntegerValue(): xojonumber = value
    }

    /**
     * The initial scaletofill does not pass through the setter, so the view keeps ImageView's
     * default FIT_CENTER until a mode is assigned.
     */
    @XojoIntrospection(OrigName = "DisplayMode", OrigType = "DisplayModes")
    var displaymode: displaymodes? = displaymodes.scaletofill
        set(value) {
            // Null is rejected before the field is written, so the previous mode stays in effect.
            if (value == null) throw nilobjectexception()
            field = value
            // scaletofill stretches without keeping aspect (FIT_XY), scaleaspectfit fits whole
            // (FIT_CENTER), scaleaspectfill crops to fill (CENTER_CROP), center does not scale.
            when (value) {
                displaymodes.scaletofill -> {
                    this.setScaleType(ScaleType.FIT_XY)
                }
                displaymodes.scaleaspectfit -> {
                    this.setScaleType(ScaleType.FIT_CENTER)
                }
                displaymodes.center -> {
                    this.setScaleType(ScaleType.CENTER)
                }
                displaymodes.scaleaspectfill -> {
                    this.setScaleType(ScaleType.CENTER_CROP)
                }
                displaymodes.topleft -> {
                    this.setScaleType(ScaleType.FIT_START)
                }
                displaymodes.bottomright -> {
                    this.setScaleType(ScaleType.FIT_END)
                }
                else -> {
                    // top, bottom, left, right, topright and bottomleft all share topleft's
                    // FIT_START.
                    this.setScaleType(ScaleType.FIT_START)
                }
            }
        }

    @XojoIntrospection(OrigName = "Image", OrigType = "Picture")
    var image : picture? = null
        set(value) {
            // The field holds the assigned picture even when a scaled copy is what gets drawn.
            field = value
            if (value == null) {
                this.setImageDrawable(null)
                return
            }
            // Drawable pictures are shown as is, skipping density and size scaling.
            if (value.get_IsDrawable()) {
                this.setImageDrawable(value.getDrawable)
            } else {
                var d = mobileapplication._DisplayDensity()
                var bmap = value.GetPic()
                var bHeight = bmap.height.toFloat()
                var bWidth = bmap.width.toFloat()
                // Scaled pictures are divided by display density, so a 600x400 bitmap at density 2
                // becomes 300x200.
                if (value.`_isScaled`) {
                    bHeight = bmap.height / d
                    bWidth = bmap.width / d
                }
                this.height.toFloat()
                this.width.toFloat()
                var maxPicSize = 40
                // Whole megabytes of the bitmap's allocation, truncated; anything below 41 MB is
                // left alone. At 100 MB the factor is 2.5 per side, so the area shrinks 6.25 times
                // to about 16 MB.
                var bl = bmap.allocationByteCount / 1024 / 1024
                if (bl > maxPicSize) { // Too large, scale down
                    var nAboveMax: Float = bl.toFloat() / maxPicSize
                    bHeight /= nAboveMax
                    bWidth /= nAboveMax
                }
                // toInt truncates, and createScaledBitmap throws IllegalArgumentException if
                // either dimension ends up 0.
                val scaledBitmap = Bitmap.createScaledBitmap(bmap, bWidth.toInt(), bHeight.toInt(), true)
                this.setImageBitmap(scaledBitmap)
            }
        }

    /**
     * The native handle is the view object itself.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? = this

    @XojoIntrospection(OrigName = "URL", OrigType = "String")
    var url : xojostring = com.privora.android.invoke("")
        set(value) {
            // The new value is stored first; an empty url returns early and leaves the current
            // image showing.
            field = value
            if (value.isempty()) return

            // Each assignment starts an independent, never-cancelled download in a fresh scope, so
            // with overlapping assignments whichever finishes last sets the image.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val inputStream = URL(value.toString()).openConnection().inputStream
                    val options = BitmapFactory.Options().apply {
                        inMutable = true
                    }
                    // use closes the stream, and decodeStream returns null for undecodable data,
                    // which leaves the image unchanged.
                    val originalBitmap = inputStream.use { BitmapFactory.decodeStream(it, null, options) }
                    // A mutable copy is made; a bitmap with no config falls back to ARGB_8888.
                    val b = originalBitmap?.copy(originalBitmap.config ?: Bitmap.Config.ARGB_8888, true)
                    // The image setter touches the view, so it runs on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        b?.let {
                            this@mobileimageviewer.image = picture(it)
                        }
                    }
                }  catch (e: Exception) {
                    // Any network or decode exception is turned into illegalcastexception on the
                    // main dispatcher.
                    withContext(Dispatchers.Main) {
                        throw illegalcastexception()
                    }
                }
            }
        }

    /* Events */
    private var pressedMethod: ((mobileimageviewer) -> Unit)? = null
    /**
     * Each call replaces the callback and reinstalls the listener; the listener reads the field at
     * tap time, so the latest callback wins.
     */
    fun hook_pressed(pressed: (mobileimageviewer) -> Unit) {
        pressedMethod = pressed
        this.setOnClickListener {
            pressedMethod?.invoke(this)
        }
    }

    companion object {

        /* Casting */
        operator fun invoke(tocast: Any?): mobileimageviewer {
            // Null input becomes nilobjectexception instead of a cast failure.
            if (tocast == null) throw nilobjectexception()
            try {
                // A variant holding null fails the non-null cast with NullPointerException,
                // reported as nilobjectexception; a variant of another type raises
                // ClassCastException, reported as illegalcastexception.
                return when (tocast) {
                    is mobileimageviewer -> tocast
                    is xojovariant -> tocast.variantvalue as mobileimageviewer
                    else -> throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e :ClassCastException) {
                throw illegalcastexception()
            }
        }
        @JvmStatic
        fun _DebugInit() { var x = 42 }
    }
}
