/*
 * Provides a drawing surface backed by a TextureView that paints through a user-supplied handler
 * and reports touch input to pointer handlers. Layout, naming, focus and accessibility properties
 * are stored in a shared _MobileUIControl and read back from it. Handlers are registered through
 * the hook_ methods and kept in nullable fields; an event with no handler does nothing. Drawing
 * happens only after the surface texture listener has marked the surface valid. Position and size
 * changes queue a single delayed refresh.
 */
package com.privora.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.R
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

open class mobilecanvas
@JvmOverloads 
constructor(
	context: Context, 
	attrs: AttributeSet? = null, 
	defStyleAttr: Int =0
): TextureView(context, attrs, defStyleAttr), mobileuicontrol {
	// Holds the control's shared layout, name and focus state; most properties read and write
	// through it.
	private val uiControl = _MobileUIControl(this)
	
	// Reads come from uiControl; writes are only kept locally
	@XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
	override var name: xojostring = "".invoke()
		get() = uiControl.name
	
	// Kept only in this field and null until something assigns it.
	@XojoIntrospection(OrigName="Parent", OrigType="MobileUIControl")
	override var parent: mobileuicontrol? = null

	// Set by the surface texture listener; refresh draws nothing while this is false.
	private var isValid = false
	// True while a delayed refresh is queued, so more layout changes do not queue another one.
	private var PendingRefresh = false
	// Each handler field holds the one callback registered by its hook_ method, and a later hook
	// call replaces it.
	private var paintMethod: ((mobilecanvas, graphics) -> Unit)? = null
	private var pointerDownMethod: ((mobilecanvas, point, xojoarray<pointerevent>) -> Unit)? = null
	private var pointerDragMethod: ((mobilecanvas, point, xojoarray<pointerevent>) -> Unit)? = null
	private var pointerUpMethod: ((mobilecanvas, point, xojoarray<pointerevent>) -> Unit)? = null
	
	// Returns the same instance.
	operator fun invoke(): mobilecanvas {
		return this
	}
			
	override fun _CallOpeningEvent() {
		uiControl._CallOpeningMethod()
	}
	
	override fun _setName(s : xojostring) {
		uiControl._setName(s)
	}
	
	// The position and size setters queue a refresh after updating uiControl; the lock, enabled
	// and visible setters below do not.
	@XojoIntrospection(OrigName="Left", OrigType="Integer")
	override var left: xojonumber get() = uiControl.left; set(__value) { uiControl.left = __value; _RefreshDelay() }
	
	@XojoIntrospection(OrigName="Top", OrigType="Integer")
	override var top: xojonumber get() = uiControl.top; set(__value) { uiControl.top = __value; _RefreshDelay() }
	
	@XojoIntrospection(OrigName="Width", OrigType="Integer")
	override var width: xojonumber get() = uiControl.width; set(__value) { uiControl.width = __value; _RefreshDelay() }
	
	@XojoIntrospection(OrigName="Height", OrigType="Integer")
	override var height: xojonumber get() = uiControl.height; set(__value) { uiControl.height = __value; _RefreshDelay() }
	
	@XojoIntrospection(OrigName="LockLeft", OrigType="Boolean") 
	override var lockleft: Boolean get() = uiControl.lockleft; set(__value) { uiControl.lockleft = __value }
	
	@XojoIntrospection(OrigName="LockRight", OrigType="Boolean") 
	override var lockright: Boolean get() = uiControl.lockright; set(__value) { uiControl.lockright = __value }
	
	@XojoIntrospection(OrigName="LockTop", OrigType="Boolean") 
	override var locktop: Boolean get() = uiControl.locktop; set(__value) { uiControl.locktop = __value }
	
	@XojoIntrospection(OrigName="LockBottom", OrigType="Boolean") 
	override var lockbottom: Boolean get() = uiControl.lockbottom; set(__value) { uiControl.lockbottom = __value }
	
	@XojoIntrospection(OrigName="Enabled", OrigType="Boolean")
	@Suppress("INAPPLICABLE_JVM_NAME")
	@set:JvmName("SetEnabled_")
	override var enabled: Boolean get() = uiControl.enabled; set(__value) { uiControl.enabled = __value }
	
	@XojoIntrospection(OrigName="Visible", OrigType="Boolean")
	override var visible: Boolean get() = uiControl.visible; set(__value) { uiControl.visible = __value }
	
	@XojoIntrospection(OrigName="AccessibilityHint", OrigType="String")
	override var accessibilityhint: xojostring get() = uiControl.accessibilityhint; set(__value) { uiControl.accessibilityhint = __value }
	
	@XojoIntrospection(OrigName="AccessibilityLabel", OrigType="String")
	override var accessibilitylabel: xojostring get() = uiControl.accessibilitylabel; set(__value) { uiControl.accessibilitylabel = __value }
	
	override fun _ApplyPositioning() {
		uiControl._ApplyPositioning()
	}
	
	override fun hook_opening(opening: (mobilecontrol) -> Unit) {
		uiControl.hook_opening(opening)
	}
		
	override fun hook_closing(closing: (mobilecontrol) -> Unit) {
		uiControl.hook_closing(closing)
	}
	
	// Merges repeated refresh requests: after the first call queues a refresh, later calls return
	// at once until refresh clears PendingRefresh. For example, setting left and then width queues
	// one refresh.
	fun _RefreshDelay() {
		if (PendingRefresh) {
			return
		}
		PendingRefresh = true
		timer.calllater(10.invoke()) { 
			refresh()
		}
	}
	
	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}
		
		/**
		 * Unwraps a xojovariant to its variantvalue before casting. A null argument or a
		 * NullPointerException raises nilobjectexception, and a value of the wrong type raises
		 * illegalcastexception.
		 */
		public operator fun invoke(tocast: Any?): mobilecanvas {
			if (tocast == null) {
				throw nilobjectexception()
			}
			
			try {
				return if (tocast is xojovariant) tocast.variantvalue as mobilecanvas else tocast as mobilecanvas
			} catch (e: NullPointerException) {
				throw nilobjectexception()
			} catch (e: ClassCastException) {
				throw illegalcastexception()
			}
		}
	}

	// Builds its context from mobileapplication.currentActivity() wrapped in the Material
	// Components theme, so it needs a current activity.
	constructor() : this(ContextThemeWrapper(mobileapplication.currentActivity(), R.style.Theme_MaterialComponents), null, R.style.Theme_MaterialComponents)
	
	@XojoIntrospection(OrigName="Handle", OrigType="Ptr")
	override fun handle(): Any? {
		return this
	}

	@XojoIntrospection(OrigName="Refresh")
	override fun refresh() {
		if (isValid) {
			// lockCanvas can return null, so doDraw and the unlock step both check for it.
			val c = lockCanvas()
			doDraw(c)
			if (c != null) {
				unlockCanvasAndPost(c)
			}
		}
		PendingRefresh = false
	}

	@XojoIntrospection(OrigName="SetFocus")
	override fun setfocus() {
		uiControl.setfocus()
	}
	
	@XojoIntrospection(OrigName="ClearFocus")
	override fun clearfocus() {
		uiControl.clearfocus()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		setWillNotDraw(false)
		// Non-opaque, so the transparent clear in doDraw shows the views behind this one.
		setOpaque(false)

		this.setSurfaceTextureListener(object: TextureView.SurfaceTextureListener {
			// Paints the first frame as soon as the surface exists, because refreshes requested
			// earlier were skipped while isValid was false.
			override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
				isValid = true
				refresh()
			}
			
			override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
				isValid = true
			}
			
			override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
				// Returning true lets the TextureView release the SurfaceTexture, and isValid
				// turns false so refresh stops drawing.
				isValid = false
				return true
			}
			
			override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
				isValid = true
			}
		})
	}
	
	private var _appearanceChangedMethod: ((mobilecanvas, Boolean)->Unit)? = null
	// Does nothing when no appearance handler has been registered.
	fun appearanceChanged(dark: Boolean) {
		_appearanceChangedMethod?.invoke(this, dark)
	}

	open fun hook_appearancechanged(appearancechanged: (mobilecanvas, Boolean) -> Unit) {
		_appearanceChangedMethod = appearancechanged
	}
	
	override fun onTouchEvent(event: MotionEvent): Boolean {
		val pointerEvents = xojoarray<pointerevent>()
		// Touch coordinates arrive in pixels and are divided by scaledDensity. For example, x =
		// 300 with a scaledDensity of 2.0 reaches the handler as 150.
		val dpPerScaledPixel = mobileapplication.currentActivity().resources.displayMetrics.scaledDensity

		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				pointerEvents.add(pointerevent(point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), xojonumber(event.pressure, _doubletype), xojonumber(event.size, _doubletype)))
				this.pointerDownMethod?.invoke(this, point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), pointerEvents)
			}
			// For multi-pointer actions the array holds every active pointer, but the point
			// argument is still taken from event.x and event.y, which belong to pointer index 0.
			MotionEvent.ACTION_POINTER_DOWN -> {
				for (i in 0 until event.pointerCount) {
					pointerEvents.add(pointerevent(point(xojonumber(event.getX(i) / dpPerScaledPixel, _doubletype), xojonumber(event.getY(i) / dpPerScaledPixel, _doubletype)), xojonumber(event.getPressure(i), _doubletype), xojonumber(event.getSize(i), _doubletype)))
				}
				this.pointerDownMethod?.invoke(this, point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), pointerEvents)
			}
			MotionEvent.ACTION_MOVE -> {
				for (i in 0 until event.pointerCount) {
					pointerEvents.add(pointerevent(point(xojonumber(event.getX(i) / dpPerScaledPixel, _doubletype), xojonumber(event.getY(i) / dpPerScaledPixel, _doubletype)), xojonumber(event.getPressure(i), _doubletype), xojonumber(event.getSize(i), _doubletype)))
				}
				this.pointerDragMethod?.invoke(this, point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), pointerEvents)
			}
			MotionEvent.ACTION_UP -> {
				pointerEvents.add(pointerevent(point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), xojonumber(event.pressure, _doubletype), xojonumber(event.size, _doubletype)))
				this.pointerUpMethod?.invoke(this, point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), pointerEvents)
			}
			MotionEvent.ACTION_POINTER_UP -> {
				for (i in 0 until event.pointerCount) {
					pointerEvents.add(pointerevent(point(xojonumber(event.getX(i) / dpPerScaledPixel, _doubletype), xojonumber(event.getY(i) / dpPerScaledPixel, _doubletype)), xojonumber(event.getPressure(i), _doubletype), xojonumber(event.getSize(i), _doubletype)))
				}
				this.pointerUpMethod?.invoke(this, point(xojonumber(event.x / dpPerScaledPixel, _doubletype), xojonumber(event.y / dpPerScaledPixel, _doubletype)), pointerEvents)
			}
		}
		// Always claims the event, which keeps the rest of the gesture coming to this view.
		// Actions not matched above reach no handler.
		return true
	}
	
	private fun doDraw(canvas: Canvas?) {
		if (canvas == null) {
			return
		}
		// Clears the whole canvas to transparent before painting, because the buffer from
		// lockCanvas may still hold the previous frame.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
		val g = graphics(canvas)
		this.paintMethod?.invoke(this, g)
	}
	
	// The new paint handler is used at the next refresh; existing content stays until then.
	open fun hook_paint(paint: (mobilecanvas, graphics) -> Unit) {
		this.paintMethod = paint
	}
	
	fun hook_pointerdown(pointerDown: (mobilecanvas, point, xojoarray<pointerevent>) -> Unit) {
		this.pointerDownMethod = pointerDown
	}
	
	open fun hook_pointerdrag(pointerDrag: (mobilecanvas, point, xojoarray<pointerevent>) -> Unit) {
		this.pointerDragMethod = pointerDrag
	}
	
	open fun hook_pointerup(pointerUp: (mobilecanvas, point, xojoarray<pointerevent>) -> Unit) {
		this.pointerUpMethod = pointerUp
	}
	
open fun hook_drawcontrolinlayouteditor(drawcontrolinlayouteditor: (mobilecanvas,graphics) -> Unit){
}
}
