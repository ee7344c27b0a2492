/*
 * Wraps an Android Bitmap as a picture whose reported width and height are logical sizes: the
 * backing bitmap is that size times the display density factor read in init. A picture can instead
 * be backed by a drawable resource id or a Drawable, in which case getBitmap and getDrawable
 * convert on demand and get_IsDrawable reports it. The companion builds pictures from files,
 * encoded data, PDF template data and named icons, and todata and save encode the bitmap as PNG or
 * JPEG. applymask turns a same-sized mask into transparency by luminance.
 */
package com.privora.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import androidx.annotation.DrawableRes
import androidx.core.graphics.createBitmap
import java.io.ByteArrayOutputStream
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder

operator  fun picture.systemimagesizes.invoke(): picture.systemimagesizes   = this

open class picture {

	/**
	 * Logical size reported by width and height; the bitmap holds about this size times dpScale
	 * pixels.
	 */
	private var _w = 1
	private var _h = 1
	/**
	 * Backing bitmap, assigned in init and replaced by the constructors and applymask.
	 */
	private var pic: Bitmap
	var graphics: graphics
	/**
	 * Display density factor, set in init before any constructor body runs.
	 */
	private var dpScale = 1.0f
	/**
	 * The picture last given to applymask; copymask hands it on.
	 */
	private var mask: picture? = null
	private var draw: Drawable? = null
	/**
	 * Drawable resource id, or -1 when the picture is not backed by a resource.
	 */
	private var drawID = -1
	var _isScaled = true

	/**
	 * Delegates to the no-argument constructor first, so init has already set dpScale when this
	 * body runs.
	 */
	constructor(bmp: Bitmap?, isFromPDFJsonData: Boolean = false) : this() {
		if (bmp != null) {
			_isScaled = false
			pic = bmp
			graphics = graphics(pic)
			// PDF template images keep their pixel size as the logical size, so they reload at the
			// size they were exported. Other bitmaps are divided by density: with a factor of 2, a
			// 200×100 bitmap reports 100×50.
			if(isFromPDFJsonData) {
				_h = pic.height
				_w = pic.width}
			else {
				_h = (pic.height / dpScale).toInt()
				_w = (pic.width / dpScale).toInt()
			}
		}
	}

	@XojoIntrospection(
		OrigName = "Height",
		OrigType = "Integer",
		CanWrite = false
	)
	open val height: xojonumber
		get() = xojonumber(_h, _integertype)

	@XojoIntrospection(
		OrigName = "Width",
		OrigType = "Integer",
		CanWrite = false
	)
	open val width: xojonumber
		get() = xojonumber(_w, _integertype)

	@XojoIntrospection(
		OrigName = "Depth",
		OrigType = "Integer",
		CanWrite = false
	)
	open val depth: xojonumber = xojonumber(32)

	@XojoIntrospection(
		OrigName = "HasAlphaChannel",
		OrigType = "Boolean",
		CanWrite = false
	)
	open val hasalphachannel: Boolean
		get() = pic.hasAlpha()

	/**
	 * Builds an alpha-only image with alpha = 255 - luminance, so black mask areas become opaque
	 * and white ones transparent. Example: white (255, 255, 255) gives 255 - 255 = 0.
	 */
	private fun luminanceMaskBitmap(mask: Bitmap): Bitmap {
		val alphaBmp = createBitmap(mask.width, mask.height)
		val canvas = Canvas(alphaBmp)
		val paint = Paint(Paint.ANTI_ALIAS_FLAG)


		// The luminanceColorMatrix converts luminance to alpha.  We will use this to create a mask bitmap.

		val luminanceColorMatrix = ColorMatrix(floatArrayOf(
			0f, 0f, 0f, 0f, 0f,  // "red"
			0f, 0f, 0f, 0f, 0f,  // "green"
			0f, 0f, 0f, 0f, 0f,  // "blue"
			-0.2126f, -0.7152f, -0.0722f, 0f, 255f  // combine those into an alpha
		))

		// Draw the mask on the alphaBmp using the colormatrix that converts luminence to alpha
		paint.setColorFilter(ColorMatrixColorFilter(luminanceColorMatrix))
		canvas.drawBitmap(mask, 0f, 0f, paint)

		return alphaBmp
	}

	/**
	 * The mask must match the bitmap's pixel size or unsupportedoperationexception is thrown.
	 * DST_IN multiplies the picture's alpha by the mask alpha, so light mask areas become
	 * transparent. The drawable state is cleared so getBitmap returns the masked bitmap.
	 */
	@XojoIntrospection(OrigName = "ApplyMask")
	open fun applymask(newMask: picture?) {
		if (newMask == null)
			throw nilobjectexception()
		val srcBmp = getBitmap
			val maskBmp = newMask.getBitmap
			if (srcBmp.width != maskBmp.width || srcBmp.height != maskBmp.height)
				throw unsupportedoperationexception("The Mask does not match the width/height of the Picture")
			mask = newMask
			// An immutable bitmap is copied first, because a Canvas can only draw into a mutable
			// one.
			val mutable = if (srcBmp.isMutable) srcBmp else srcBmp.copy(Bitmap.Config.ARGB_8888, true)
			val alphaMask = luminanceMaskBitmap(maskBmp) // From luminance
			val canvas = Canvas(mutable)
			val paint = Paint(Paint.ANTI_ALIAS_FLAG)
			paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))
			canvas.drawBitmap(alphaMask, 0f, 0f, paint)
			pic = mutable
			draw = null
			drawID = -1
			graphics = graphics(pic)

	}

	/**
	 * With a mask set it returns a new same-sized picture drawn from this picture's bitmap,
	 * carrying the same mask. Without a mask it returns this picture itself, and mismatched sizes
	 * throw.
	 */
	@XojoIntrospection(OrigName = "CopyMask", OrigType = "Picture")
	open fun copymask(): picture? {
		return mask?.let { m ->

			val srcBmp = getBitmap
			val maskBmp = m.getBitmap
			if (srcBmp.getWidth() != maskBmp.getWidth() || srcBmp.getHeight() != maskBmp.getHeight()) throw unsupportedoperationexception("The Mask does not match the width/height of the Picture")
			val result: Bitmap = createBitmap(srcBmp.getWidth(), srcBmp.getHeight())

			Canvas(result).apply {
				drawBitmap(srcBmp, 0f, 0f, null)
				val alphaMask = luminanceMaskBitmap(maskBmp) // From luminance
				val paint = Paint(Paint.ANTI_ALIAS_FLAG)
				paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST))
				drawBitmap(alphaMask, 0f, 0f, paint)
			}
			picture(result).apply { mask = m }
		} ?: this
	}

	enum class handletypes(val value: xojonumber) : _EnumInteger {
		androidbitmap(xojonumber(0)),
		androiddrawable(xojonumber(1));
		override fun IntegerValue(): xojonumber {
			return value
		}
		companion object {
			operator fun invoke(value: xojonumber): handletypes {
				return entries.first { it.value == value }
			}
		}
	}
	/**
	 * Returns the Bitmap or the Drawable behind the picture, converting from the other form when
	 * needed.
	 */
	@XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
	open fun handle(type: handletypes): Any? {
		return when (type) {
			handletypes.androidbitmap -> getBitmap
			handletypes.androiddrawable -> getDrawable
		}
	}

	enum class formats(val value: xojonumber) : _EnumInteger {
		bmp(xojonumber(350)),
		gif(xojonumber(402)),
		jpeg(xojonumber(151)),
		png(xojonumber(150)),
		tiff(xojonumber(403));
		override fun IntegerValue(): xojonumber {
			return value
		}
		companion object {
			operator fun invoke(value: xojonumber): formats {
				return entries.first { it.value == value }
			}
		}
	}
	/**
	 * PNG ignores the quality value. For JPEG a negative quality means 100 and anything above 100
	 * is capped: -1 gives 100, 150 gives 100 and 80 gives 80. Other formats throw
	 * unsupportedoperationexception.
	 */
	@XojoIntrospection(OrigName = "ToData", OrigType = "MemoryBlock")
	open fun todata(format: formats?, jpegQuality: xojonumber = qualitydefault): memoryblock {
		if (format == null)
			throw nilobjectexception()
			val bmp = getBitmap
			val mb: memoryblock
			when (format) {
				formats.png
								-> {
							val baos = ByteArrayOutputStream()
							bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
							val buf: ByteArray = baos.toByteArray()
							baos.close()
							mb = memoryblock(buf)
						}
				formats.jpeg
								-> {
							val baos = ByteArrayOutputStream()
							// A negative quality means the default (maximum) quality
							val quality = when {
								jpegQuality < xojonumber(0) -> 100
								else -> Math.min(jpegQuality.toInt(), 100)
							}
							bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)
							val buf: ByteArray = baos.toByteArray()
							baos.close()
							mb = memoryblock(buf)
						}
				else
								-> throw unsupportedoperationexception()
			}
			return mb
	}
	/**
	 * A nil file or format throws. The encoded bytes are written to a binarystream created for the
	 * file.
	 */
	@XojoIntrospection(OrigName = "Save")
	open fun save(file: folderitem?, format: formats?, jpegQuality: xojonumber = qualitydefault) {
			if (file == null)
				throw nilobjectexception()

			if (format == null)
				throw nilobjectexception()

			val data = todata(format, jpegQuality)
			binarystream.create(file, true)!!.let {
				it.write(data.stringvalue())

				it.close()
			}
	}

	@XojoIntrospection(
		OrigName = "RGBSurface",
		OrigType = "RGBSurface",
		CanWrite = false
	)
	val rgbsurface: rgbsurface
		get() = rgbsurface(getBitmap)

	// PNG data of the picture encoded as Base64, for the debugger
	fun DebugValue(): String {
		val bmp = getBitmap
		val baos = ByteArrayOutputStream()
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
		val byteArray: ByteArray = baos.toByteArray()
		val encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP)
		baos.close()
		return encoded
	}

	/**
	 * Built once and cached in draw. Resource-backed pictures load the resource; all others wrap
	 * the current bitmap.
	 */
	val getDrawable: Drawable
		get() {
			if (draw == null)
				if (drawID > 0)
					draw = mobileapplication.appContext().getDrawable(drawID)
				else
					draw = BitmapDrawable(mobileapplication.appContext().resources, pic)

			return draw!!

		}

	/**
	 * A resource-backed picture is decoded anew from the resource on each call, and a
	 * Drawable-backed one is rendered to a bitmap. Only plain pictures return pic itself.
	 */
	val getBitmap: Bitmap
		get() {
			if (get_IsDrawable())
				if (drawID > -1) {
					val dpic = BitmapFactory.decodeResource(mobileapplication.appContext().resources, drawID)
					return dpic!!

				} else {
					val dpic = _DrawableToBitmap(draw!!)
					return dpic
				}
			else {
				return pic
			}
		}
    /**
     * A BitmapDrawable's own bitmap is returned directly. Any other drawable is rendered at its
     * intrinsic size, or into 1×1 when it reports no size.
     */
    private fun _DrawableToBitmap(drawable: Drawable): Bitmap {
		var bitmap: Bitmap? = null
		if (drawable is BitmapDrawable) {
			if (drawable.bitmap != null) return drawable.bitmap
		}
		bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0)
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
		else
			Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)

		val canvas = Canvas(bitmap)
		drawable.setBounds(0, 0, canvas.width, canvas.height)
		drawable.draw(canvas)
		return bitmap
	}

	/**
	 * True when the picture is backed by a resource id or a Drawable instead of only pic.
	 */
	fun get_IsDrawable(): Boolean {
		return drawID > -1 || draw != null
	}
	fun GetPic(): Bitmap {
		return pic
	}
	fun _GetDrawableID(): Int {
		return drawID
	}

	fun fromdata(data: memoryblock?): picture? {
		return Companion.fromdata(data)
	}

	fun fromdata(value: xojostring): picture? {
		return Companion.fromdata(value)
	}

	fun open(file: folderitem?): picture? {
		return Companion.open(file)
	}

	fun systemimage(name: xojostring, size: xojonumber = xojonumber(24, _doubletype), templateColor: Int = Int.black): picture? {
		return Companion.systemimage(name, size, templateColor)
	}

	/**
	 * Instance copies of the companion's quality constants, so the constants can also be reached
	 * through an instance.
	 */
	val qualitydefault = xojonumber(1).unaryMinus()
	val qualitymaximum = xojonumber(100)
	val qualityhigh = xojonumber(80)
	val qualitymedium = xojonumber(50)
	val qualitylow = xojonumber(25)
	val qualityminimum = xojonumber(0)

	enum class systemimagesizes(val value: xojonumber) : _EnumInteger {
		dp18(xojonumber(0)),
		dp24(xojonumber(1)),
		dp36(xojonumber(2)),
		dp48(xojonumber(3));
		override fun IntegerValue(): xojonumber {
			return value
		}
		companion object {
			operator fun invoke(value: xojonumber): systemimagesizes {
				return entries.first { it.value == value }
			}
		}
	}

	companion object {
		val qualitydefault: xojonumber = xojonumber(1).unaryMinus()
		val qualitymaximum = xojonumber(100)
		val qualityhigh = xojonumber(80)
		val qualitymedium = xojonumber(50)
		val qualitylow = xojonumber(25)
		val qualityminimum = xojonumber(0)

		operator fun invoke(tocast: Any?): picture {
			if (tocast == null)
				throw nilobjectexception()
			try {
				return when (tocast) {
					is xojovariant -> tocast.variantvalue as picture
					is picture -> tocast
					else -> throw illegalcastexception()
				}
			} catch (e: NullPointerException) {
				throw nilobjectexception()
			} catch (e: ClassCastException) {
				throw illegalcastexception()
			}
		}

		@XojoIntrospection(
			OrigName = "Open",
			OrigType = "Picture"
		)
		/**
		 * A nil file throws. Undecodable content gives null, and a decoded bitmap is copied into a
		 * mutable ARGB_8888 one so it can be drawn on.
		 */
		fun open(file: folderitem?): picture? {
			if (file != null) {

				val bmp = BitmapFactory.decodeFile(file.File().getPath())
				if (bmp != null) {
					val mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true)

					return  picture(mutableBitmap)
				}

				return null

			}

			throw nilobjectexception()
		}


		@XojoIntrospection(
			OrigName = "SystemImage",
			OrigType = "Picture"
		)

		/**
		 * The name is turned into an icon constant: "arrow-left" becomes "ARROW_LEFT". An unknown
		 * name makes valueOf throw IllegalArgumentException, which returns fallback, and a size
		 * below 1 throws invalidargumentexception.
		 */
		fun systemimage(name: xojostring, size: xojonumber = xojonumber(24, _doubletype), templateColor : Int = Int.black, fallback: picture? = null): picture? {
			val iconSize = size.toInt()
			if (iconSize < 1)
				throw invalidargumentexception("Invalid image size.")
			try {
					val newName = name.toString().replace("-", "_").uppercase()
					val materialIcon = MaterialDrawableBuilder.IconValue.valueOf(newName)
					val icon =  MaterialDrawableBuilder.with(mobileapplication.appContext()).setIcon(materialIcon).setSizeDp(iconSize).setColor(templateColor).build()
					return picture(icon!!)
			}
			catch  ( exc: IllegalArgumentException) {
				return fallback
			}
		}

		fun systemimage(name: xojostring, size: xojonumber, templateColor: colorgroup, fallback: picture? = null): picture? {
			return systemimage(name, size, templateColor.tocolor(), fallback)
		}

		/**
		 * The four size steps map to 18, 24, 36 and 48; null falls back to 24.
		 */
		fun systemimage(name: xojostring, size: systemimagesizes?, templateColor : Int = Int.black, fallback: picture? = null): picture? {
			val iconSize: xojonumber = when (size) {
				systemimagesizes.dp18 -> xojonumber(18)
				systemimagesizes.dp24 -> xojonumber(24)
				systemimagesizes.dp36 -> xojonumber(36)
				systemimagesizes.dp48 -> xojonumber(48)
				else -> xojonumber(24)
			}
			return systemimage(name, iconSize, templateColor, fallback)
		}






		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}
		@XojoIntrospection(
			OrigName = "FromData",
			OrigType = "Picture"
		)
		/**
		 * Nil data throws nilobjectexception and empty data throws unsupportedoperationexception.
		 * Data that cannot be decoded gives null, and the bitmap is decoded mutable so it can be
		 * drawn on.
		 */
		fun fromdata(data: memoryblock?): picture? {
			if (data == null)
				throw nilobjectexception()

			if (data.size == xojonumber(0))
				throw unsupportedoperationexception("Picture data must be provided.")

			val b: ByteArray = data.Bytes()
			val opt = BitmapFactory.Options()
			opt.inMutable = true

			val bmp = BitmapFactory.decodeByteArray(b, 0, b.size, opt)
			if (bmp != null) {
				return picture(bmp)
			}
			return null
		}
		fun fromdata(value: xojostring): picture? {
			val data = memoryblock(value)
			return fromdata(data)
		}

		/**
		 * Same decoding as fromdata, but the result keeps its pixel size as its logical size (see
		 * the bitmap constructor).
		 */
		internal fun fromPDFJsonData(value: xojostring): picture? {
			val data = memoryblock(value)
			if (data.size == xojonumber(0))
				throw unsupportedoperationexception("Picture data must be provided.")

			val b: ByteArray = data.Bytes()
			val opt = BitmapFactory.Options()
			opt.inMutable = true

			val bmp = BitmapFactory.decodeByteArray(b, 0, b.size, opt)
			if (bmp != null) {
				return picture(bmp, true)
			}
			return null
		}

		/**
		 * The logical size stays w×h while the bitmap gets w×h times scalefactor pixels. Example:
		 * 100×50 at 2 gives a 200×100 bitmap that still reports 100×50.
		 */
		fun fromscalefactor(w: xojonumber, h: xojonumber, scalefactor: xojonumber): picture? {
			val np = picture(w, h)
			np.pic = createBitmap((w * scalefactor).toInt(), (h * scalefactor).toInt(), Bitmap.Config.ARGB_8888)
			np.graphics = graphics(np.pic)
			return np
		}

	}
	/**
	 * Runs for every constructor, because each one ends up at an implicit super() call, and gives
	 * every picture a 1×1 logical bitmap to start.
	 */
	init {
		this.dpScale = mobileapplication._DisplayDensity()
		pic = Bitmap.createBitmap((_w * dpScale).toInt(), (_h * dpScale).toInt(), Bitmap.Config.ARGB_8888)
		graphics = graphics(pic)
	}

	constructor() {
		`constructor`()
	}

	@XojoIntrospection(
		OrigName = "Constructor"
	)
	constructor(w: xojonumber, h: xojonumber) : this() {
		`constructor`(w.toInt(), h.toInt())
	}

	open fun `constructor`() {}

	/**
	 * Replaces the bitmap with one of w×h logical size at the display density.
	 */
	open fun `constructor`(w: Int, h: Int) {
			_w = w
			_h = h

		pic = Bitmap.createBitmap((w * dpScale).toInt(), (h * dpScale).toInt(), Bitmap.Config.ARGB_8888)
		graphics = graphics(pic)
	}

	operator fun invoke(): picture {
		return this
	}

	// Creates a 1x1 picture without calling the overridable constructor
	constructor(c: Char) {}

	/**
	 * Sized from the resource's intrinsic size divided by density; the resource stays the
	 * picture's source for getBitmap and getDrawable.
	 */
	internal constructor(@DrawableRes drID: Int) : this() {
			drawID = drID
			val dw = mobileapplication.appContext().getDrawable(drID)
			val sw = (dw!!.intrinsicWidth / dpScale).toInt()
			val sh = (dw.intrinsicHeight / dpScale).toInt()

		`constructor`(sw, sh)
	}

	/**
	 * Sized like the resource form, but from a Drawable object that getBitmap renders on demand.
	 */
	internal constructor(dr: Drawable) : this() {
		draw = dr
		_isScaled = false
		val sw = (dr.intrinsicWidth / dpScale).toInt()
		val sh = (dr.intrinsicHeight / dpScale).toInt()
		`constructor`(sw, sh)

	}


}
