/*
 * Shows a color picker dialog from the ColorPickerDialog library, adds a row of value readouts
 * under the picker, and passes the confirmed color to a callback. Callers register handlers with
 * the hook_ methods before calling show; the opening and closing handlers run when the host calls
 * _CallOpeningEvent and _CallClosingEvent. show builds labelled squares for red, green, blue,
 * optional alpha and hex, then inserts them into the dialog's view tree after the dialog is shown.
 * setValues fills the readouts once from the initial color and again on each color change.
 * hasalpha decides both whether the alpha slider is attached and whether the alpha field appears.
 */
package com.privora.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.flag.BubbleFlag
import com.skydoves.colorpickerview.flag.FlagMode
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

open class mobilecolorpicker() : mobilecontrol, NonVisualControl {
	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}

		// Casts a value, or a variant holding one, to a mobilecolorpicker
		operator fun invoke(tocast: Any?): mobilecolorpicker {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				// A variant is unwrapped and its value cast; a value of another type raises
				// ClassCastException, which the catch below turns into illegalcastexception.
				return if (tocast is xojovariant) {
					tocast.variantvalue as mobilecolorpicker
				} else {
					if (tocast !is mobilecolorpicker) {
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
	}

	constructor(c: Char) : this()

	override fun _CallOpeningEvent() {
		// Does nothing when no opening handler has been hooked; closing below behaves the same
		// way.
		openingMethod?.invoke(this)
	}

	override fun _CallClosingEvent() {
		closingMethod?.invoke(this)
	}

	/**
	 * Built once when the object is created; the !! throws if systemimage returns null, so a null
	 * image makes construction itself fail.
	 */
	private val checkIcon = picture.systemimage(
			xojostring("check"), xojonumber(24), Int.primarythemecolor())!!.getDrawable

	/**
	 * Read on each call to show, so changing it affects only dialogs opened afterwards.
	 */
	@XojoIntrospection(OrigName = "HasAlpha", OrigType = "Boolean")
	open var hasalpha = true

	/**
	 * Stays null until hook_colorselected is called; the positive-button listener then skips the
	 * call and no color is delivered.
	 */
	private var colorSelectedMethod: ((obj: mobilecolorpicker, color: Int) -> Unit)? = null

	open fun hook_colorselected(
			colorSelected: (obj: mobilecolorpicker, color: Int) -> Unit) {
		colorSelectedMethod = colorSelected
	}

	private var _name = xojostring("")

	fun _setName(s: xojostring) {
		_name = s
	}

	// Reads always return the name given through _setName
	@XojoIntrospection(OrigName = "Name", OrigType = "String")
	override var name: xojostring = xojostring("")
		get() = _name

	private var openingMethod: ((obj: mobilecontrol) -> Unit)? = null

	override fun hook_opening(opening: (obj: mobilecontrol) -> Unit) {
		openingMethod = opening
	}

	private var closingMethod: ((obj: mobilecontrol) -> Unit)? = null

	override fun hook_closing(closing: (obj: mobilecontrol) -> Unit) {
		closingMethod = closing
	}

	@XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
	open fun handle(): Any? {
		// Returns the picker object itself, not any Android view or dialog.
		return this
	}

	// Helper function to create a color square view
	private fun createColorSquare(currentScreen: Activity, density: Float, color: Int, size: Int): View {
		// size is in pixels, so callers convert from dp first; the stroke and margin are scaled by
		// density to stay 1dip and 4dip.
		val view = View(currentScreen)
		val colorSquareDrawable = GradientDrawable()
		colorSquareDrawable.setColor(color)
		colorSquareDrawable.setStroke((1 * density).toInt(), Color.GRAY) // 1dip border
		view.background = colorSquareDrawable
		val layoutParams = LinearLayout.LayoutParams(
			size,
			size
		)

		layoutParams.marginEnd = (4 * density).toInt() // 4dip margin
		layoutParams.gravity = Gravity.CENTER_VERTICAL
		view.layoutParams = layoutParams
		return view
	}

	// Helper function to create a square with a checkerboard background
	private fun createCheckerSquare(density: Float, currentScreen: Activity, size: Int): View {
		// 1. Create a bitmap to draw the checkerboard pattern
		val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		val paint = Paint()
		// With a 42px square, halfSize is 21, so the top-left and bottom-right 21px quadrants turn
		// light gray over the white base, giving a two-by-two checker.
		val halfSize = size / 2

		// 2. Draw the checkerboard pattern
		paint.color = Color.WHITE // White
		canvas.drawRect(0f, 0f, size.toFloat(), size.toFloat(), paint)
		paint.color = Color.LTGRAY // Light gray
		canvas.drawRect(0f, 0f, halfSize.toFloat(), halfSize.toFloat(), paint)
		canvas.drawRect(halfSize.toFloat(), halfSize.toFloat(), size.toFloat(), size.toFloat(), paint)


		// 3. Draw a border
		paint.color = Color.GRAY
		paint.style = Paint.Style.STROKE
		paint.strokeWidth = (1 * density)
		// The stroke is centered on the rectangle's edge, so the half-pixel inset keeps more of it
		// inside the bitmap.
		canvas.drawRect(0.5f, 0.5f, size - 0.5f, size - 0.5f, paint)

		// 4. Create the view to display the bitmap
		val view = View(currentScreen)
		val bitmapDrawable = BitmapDrawable(currentScreen.resources, bitmap)
		view.background = bitmapDrawable
		val layoutParams = LinearLayout.LayoutParams(
			size,
			size
		)

		layoutParams.marginEnd = (4 * density).toInt() // 4dip margin
		layoutParams.gravity = Gravity.CENTER_VERTICAL
		view.layoutParams = layoutParams
		return view
	}

	// Helper function to create a LinearLayout to hold a color square and a TextView
	private fun createFieldContainer(currentScreen: Activity, square: View, label: TextView): LinearLayout {
		// The caller sets the row's width weight when adding it to the parent layout.
		val fieldLayout = LinearLayout(currentScreen)
		fieldLayout.orientation = LinearLayout.HORIZONTAL
		fieldLayout.gravity = Gravity.CENTER_VERTICAL
		fieldLayout.addView(square)
		fieldLayout.addView(label)
		return fieldLayout
	}

    private fun setValues(
		rLabel: TextView, gLabel: TextView, bLabel: TextView, aLabel: TextView,
		hexLabel: TextView, hexSquare: View, rgba: IntArray
	) {
		// rgba follows the library's argb order: index 0 is alpha, and 1 to 3 are red, green and
		// blue.
		rLabel.text = rgba[1].toString()
		gLabel.text = rgba[2].toString()
		bLabel.text = rgba[3].toString()
		aLabel.text = rgba[0].toString()

		// The hex text leaves alpha out; for rgba [128, 255, 128, 0] it shows #FF8000, and
		// Color.rgb makes the square opaque orange.
		val hex = String.format("%02X%02X%02X", rgba[1], rgba[2], rgba[3])
		hexLabel.text = "#$hex"

		// Update the background color of the hexSquare
		(hexSquare.background as? GradientDrawable)?.setColor(Color.rgb(rgba[1], rgba[2], rgba[3]))
	}

    @XojoIntrospection(OrigName="Show")
	open fun show(
			initialcolor: Int,
			prompt: xojostring = xojostring(""), parentscreen: mobilescreen? = null,
			parentcontrol: mobileuicontrol? = null) {
		val currentScreen = mobileapplication.currentActivity()
		val density = currentScreen.resources.displayMetrics.density
		
		// UI properties shared by the labels and squares
		val textSizeSp = 14f
		val textTypeface = Typeface.MONOSPACE
		val labelColor = Color.BLACK
		val squareSizeDp = 16
		// At a density of 2.625, 16dp becomes 42.0 and then 42 pixels; toInt truncates, so
		// fractional sizes round down.
		val squareSizePx = (squareSizeDp * density).toInt()

		// --- Color Squares ---
		val rSquare = createColorSquare(currentScreen, density, Color.RED, squareSizePx)
		val gSquare = createColorSquare(currentScreen, density, Color.GREEN, squareSizePx)
		val bSquare = createColorSquare(currentScreen, density, Color.BLUE, squareSizePx)
		val aSquare = createCheckerSquare(density, currentScreen, squareSizePx)
		// setValues recolors this square through its GradientDrawable background; it shows black
		// until the first setValues call.
		val hexSquare = View(currentScreen)
		val hexDrawable = GradientDrawable().apply {
			setColor(Color.BLACK) // Default color
			setStroke((1 * density).toInt(), Color.GRAY) // 1dip border
		}

		hexSquare.background = hexDrawable
		val hexColorParams = LinearLayout.LayoutParams(squareSizePx, squareSizePx)
		hexColorParams.marginEnd = (4 * density).toInt()
		hexColorParams.gravity = Gravity.CENTER_VERTICAL
		hexSquare.layoutParams = hexColorParams

		// --- Text Labels ---
		val rLabel = TextView(currentScreen).apply {
			textSize = textSizeSp
			typeface = textTypeface
			setTextColor(labelColor)
		}
		val gLabel = TextView(currentScreen).apply {
			textSize = textSizeSp
			typeface = textTypeface
			setTextColor(labelColor)
		}
		val bLabel = TextView(currentScreen).apply {
			textSize = textSizeSp
			typeface = textTypeface
			setTextColor(labelColor)
		}
		val aLabel = TextView(currentScreen).apply {
			textSize = textSizeSp
			typeface = textTypeface
			setTextColor(labelColor)
		}
		val hexLabel = TextView(currentScreen).apply {
			textSize = textSizeSp
			typeface = textTypeface
			setTextColor(labelColor)
		}

		// --- Layouts ---
		// Single row for all fields
		val valuesLayout = LinearLayout(currentScreen).apply {
			orientation = LinearLayout.HORIZONTAL // Horizontal layout for all fields
			addView(createFieldContainer(currentScreen, rSquare, rLabel), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
			addView(createFieldContainer(currentScreen, gSquare, gLabel), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
			addView(createFieldContainer(currentScreen, bSquare, bLabel), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
			// Without alpha the row has four fields; aLabel is still created and written by
			// setValues but never shown.
			if (hasalpha) {
				addView(createFieldContainer(currentScreen, aSquare, aLabel), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
			}

			// The hex field gets weight 1.5 against 1 for each other field, so with alpha it takes
			// 1.5 of 5.5 shares, about 27 percent of the row width.
			addView(createFieldContainer(currentScreen, hexSquare, hexLabel), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f))

		}

		// Main info layout
		val infoLayout = LinearLayout(currentScreen).apply {
			orientation = LinearLayout.VERTICAL
			setPadding((16 * density).toInt(), (8 * density).toInt(), (16 * density).toInt(), (8 * density).toInt())
			addView(valuesLayout) // The single row of values
		}

		// --- Color Picker Dialog ---
		val builder = ColorPickerDialog.Builder(currentScreen)

		builder.setTitle(prompt.toString())
		// The random suffix gives each dialog its own preference name, so any state the library
		// stores under that name is not shared between dialogs.
		builder.setPreferenceName("MobileColorPicker" + random.uuid())

		builder.attachAlphaSlideBar(hasalpha)
		builder.attachBrightnessSlideBar(true)

		builder.setPositiveButtonIcon(checkIcon)
		// The button shows an icon with empty text; its listener builds a color from the
		// envelope's argb array and passes it to the hooked colorSelected handler.
		builder.setPositiveButton("", ColorEnvelopeListener { envelope: ColorEnvelope, fromUser: Boolean ->
			val values = envelope.argb
			val r = xojonumber(values[1])
			val g = xojonumber(values[2])
			val b = xojonumber(values[3])
			val a = xojonumber(255 - values[0])

			val result = Int.rgb(r, g, b, a)
			colorSelectedMethod?.invoke(this, result)
		})

		// The picker view may be null, so each use below is guarded; if it is null, there is no
		// flag, no readout row and no live updates.
		val colorPickerView = builder.getColorPickerView()
		colorPickerView?.setInitialColor(initialcolor)

		if (colorPickerView != null) {
			val flag = BubbleFlag(currentScreen)
			// The bubble flag stays visible at all times, not only while the user drags.
			flag.setFlagMode(FlagMode.ALWAYS)
			colorPickerView.setFlagView(flag)
		}

		builder.show()

		// Inject our layout into the dialog
		val dialogLayout = colorPickerView?.getParent() as? ViewGroup
		// The readout row is placed directly after the picker's container inside the grandparent;
		// if the grandparent is not a LinearLayout, the dialog appears without the readouts.
		val grandParent = dialogLayout?.getParent() as? LinearLayout
		if (grandParent != null) {
			val index = grandParent.indexOfChild(dialogLayout) + 1
			grandParent.addView(infoLayout, index)
		}

		// Update the values whenever the picked color changes
		colorPickerView?.setColorListener(ColorEnvelopeListener { envelope, fromUser ->
			setValues(rLabel, gLabel, bLabel, aLabel, hexLabel, hexSquare, envelope.argb)
		})

		// Set initial values
		setValues(
			rLabel,
			gLabel,
			bLabel,
			aLabel,
			hexLabel,
			hexSquare,
			intArrayOf(
				Color.alpha(initialcolor),
				initialcolor.red.toInt(),
				initialcolor.green.toInt(),
				initialcolor.blue.toInt()
			)
		)
	}
}
