/*
 * Implements a drawing surface over an Android Canvas and Paint, taking coordinates and sizes in
 * points. Every position passes through ScaledX or ScaledY, which multiply by the display density
 * from mobileapplication and by the scalex or scaley factor; canvas transforms from translate,
 * rotate and scale apply on top of that. Style properties write straight to the shared Paint. The
 * brush, shadow and line dash are turned into a shader, shadow layer and path effect by the _Apply
 * methods, and the last two are rebuilt just before each stroke or fill. savestate pushes a copy
 * of the style onto GraphicsStack together with canvas.save, and restorestate undoes both. A
 * Canvas or Bitmap constructor must run first, since canvas and paint are lateinit.
 */
package com.privora.android

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import java.text.Bidi
import java.util.EmptyStackException
import java.util.Stack
import kotlin.math.roundToInt

/**
 * Returns the receiver, so an invoke-style call on a graphics value yields the same object.
 */
operator fun graphics.invoke(): graphics { return this }

open class graphics {
  /**
   * Canvas pixels are divided by the density and rounded: a 1080-pixel canvas at density 2.625
   * gives 411.43, reported as 411. scalex and scaley are not applied.
   */
  @XojoIntrospection(OrigName = "Height", OrigType = "Integer", Computed = true, CanWrite = false)
  open val height: xojonumber
    get() = xojonumber(canvas.height.toFloat().div(dpScale).roundToInt(), _integertype)

  @XojoIntrospection(OrigName = "Width", OrigType = "Integer", Computed = true, CanWrite = false)
  open val width: xojonumber
    get() = xojonumber(canvas.width.toFloat().div(dpScale).roundToInt(), _integertype)

  /**
   * Written only by the brush setter, RestoreGraphics and the copy constructor; only the setter
   * also rebuilds the shader.
   */
  private var _Brush: graphicsbrush? = null

  /**
   * Dash phase in points, scaled by ScaledX when _ApplyLineDash builds the DashPathEffect.
   */
  @XojoIntrospection(OrigName = "LineDashOffset", OrigType = "Integer", Computed = true)
  open var linedashoffset: xojonumber = xojonumber(0.0)

  /**
   * When true, drawtext, drawtextblock and textblocksize use a stroke style instead of a fill.
   */
  @XojoIntrospection(OrigName = "Outline", OrigType = "Boolean", Computed = true)
  open var outline: Boolean = false

  /**
   * Only stored here; it takes effect at the next draw, when _ApplyShadowBrush reads it.
   */
  private var _ShadowBrush: shadowbrush? = null

  /**
   * Dash lengths in multiples of pensize. Null removes dashing at the next draw, while an empty
   * array (the default) leaves the current path effect as it is.
   */
  open var _LineDash: xojoarray<xojonumber>? = xojoarray()

  @XojoIntrospection(OrigName = "AntiAliased", OrigType = "Boolean", Computed = true)
  open var antialiased: Boolean
    get() = paint.isAntiAlias
    @Synchronized set(value) {
      paint.isAntiAlias = value
    }

  @XojoIntrospection(OrigName = "Bold", OrigType = "Boolean", Computed = true)
  open var bold: Boolean
    get() = paint.isFakeBoldText
    @Synchronized set(value) {
      paint.isFakeBoldText = value
    }

  @XojoIntrospection(OrigName = "Brush", OrigType = "GraphicsBrush", Computed = true)
  open var brush: graphicsbrush?
    get() = _Brush
    /**
     * Assigning a brush rebuilds the shader at once, using the current scale, so a later change to
     * scalex or scaley doesn't move an existing gradient until the brush is set again.
     */
    @Synchronized set(value) {
      _Brush = value
      _ApplyBrush()
    }

  /**
   * Stored as Paint.letterSpacing, in ems, times the density. A value of 10 becomes 0.1 em, times
   * density 2 gives 0.2, and the getter computes 0.2 / 2 * 100 = 10 back.
   */
  @XojoIntrospection(OrigName = "CharacterSpacing", OrigType = "Integer", Computed = true)
  open var characterspacing: xojonumber
    get() = xojonumber(paint.letterSpacing.div(dpScale) * 100, _integertype)

    @Synchronized set(value) {
      val emValue = value.toFloat() / 100.0
      paint.letterSpacing = emValue.toFloat() * dpScale
    }

  /**
   * A raw ARGB Int passed to Paint.color, so its alpha also replaces the transparency setting.
   */
  @XojoIntrospection(OrigName = "DrawingColor", OrigType = "Color", Computed = true)
  open var drawingcolor: Int
    get() = paint.color
    @Synchronized set(value: Int) {
      paint.color = value
    }

  /**
   * The setter uses a fixed skew of -0.25, but the getter reports italic for any non-zero skew,
   * including one set through the Paint handle.
   */
  @XojoIntrospection(OrigName = "Italic", OrigType = "Boolean", Computed = true)
  open var italic: Boolean
    get() = paint.textSkewX < 0 || paint.textSkewX > 0
    @Synchronized set(value: Boolean) {
      if (value) {
        paint.textSkewX = -0.25f
      } else {
        paint.textSkewX = 0.0f
      }
    }

  /**
   * The getter's when is exhaustive over Paint.Cap, so it never returns null; setting null throws
   * nilobjectexception.
   */
  @XojoIntrospection(OrigName = "LineCap", OrigType = "LineCapTypes", Computed = true)
  open var linecap: graphics.linecaptypes?
    get() = when (paint.strokeCap) {
        Paint.Cap.BUTT -> linecaptypes.butt
        Paint.Cap.ROUND -> linecaptypes.round
        Paint.Cap.SQUARE -> linecaptypes.square
    }
    @Synchronized set(value) = paint.setStrokeCap(when (value) {
        linecaptypes.butt -> Paint.Cap.BUTT
        linecaptypes.round -> Paint.Cap.ROUND
        linecaptypes.square -> Paint.Cap.SQUARE
        else -> throw nilobjectexception()
    })

  /**
   * As with linecap, setting null throws nilobjectexception. The enum's numbers (miter 0, bevel 1,
   * round 2) don't follow its declaration order.
   */
  @XojoIntrospection(OrigName = "LineJoin", OrigType = "LineJoinTypes", Computed = true)
  open var linejoin: graphics.linejointypes?
    get() = when (paint.strokeJoin) {
        Paint.Join.BEVEL -> linejointypes.bevel
        Paint.Join.MITER -> linejointypes.miter
        Paint.Join.ROUND -> linejointypes.round
    }
    @Synchronized set(value) = paint.setStrokeJoin(when (value) {
        linejointypes.bevel -> Paint.Join.BEVEL
        linejointypes.miter -> Paint.Join.MITER
        linejointypes.round -> Paint.Join.ROUND
        else -> throw nilobjectexception()
    })

  /**
   * Stroke width in pixels is points times density only: pensize 1.5 at density 2 gives 3.0, which
   * the getter divides back to 1.5. scalex and scaley don't affect it.
   */
  @XojoIntrospection(OrigName = "PenSize", OrigType = "Double", Computed = true)
  open var pensize: xojonumber
    get() = xojonumber(((paint.strokeWidth.div(dpScale))), _doubletype)
    @Synchronized set(value: xojonumber) {
      paint.strokeWidth = value.toDouble().toFloat() * dpScale
    }

  /**
   * Null is refused. The text size is set only here, from font.size times GetScaleY(), with a size
   * of 0 meaning 14: size 12 at density 3 and scaley 1 gives 36 pixels. A later scaley change only
   * affects text once the font is assigned again.
   */
  @XojoIntrospection(OrigName = "Font", OrigType = "Font", Computed = true)
  open var font: font? = null
    @Synchronized set(value: font?) {
      if (value == null) {
        throw nilobjectexception()
      }

      paint.setTypeface(value!!._mFont)
      var fontSize: Float  =  value!!.size.toFloat()
      if (fontSize == 0.0f) {
        fontSize = 14.0f
      }

      paint.setTextSize(fontSize * GetScaleY())
      field = value
    }

  @XojoIntrospection(OrigName = "Underline", OrigType = "Boolean", Computed = true)
  open var underline: Boolean
    get() = paint.isUnderlineText
    @Synchronized set(value: Boolean) {
      paint.isUnderlineText = value
    }

  /**
   * 0 is opaque and 100 is invisible, mapped to Paint.alpha 255 down to 0. A value of 25 gives
   * alpha round(255 * 0.75) = 191, which reads back as (255 - 191) / 255 * 100 = 25.098, so values
   * don't round-trip exactly. It also sets the shadow's alpha, because _ApplyShadowBrush uses
   * paint.alpha.
   */
  @XojoIntrospection(OrigName = "Transparency", OrigType = "Double", Computed = true)
  open var transparency: xojonumber
    get() {
      val pct = (255 - paint.alpha).toDouble()  / 255.0
      val value = (pct * 100.0)
      return xojonumber(value, _doubletype)
    }

    @Synchronized set(value) {
      var pct = (100.0 - value.toDouble()) / 100.0
      paint.alpha = (255.0 * pct).roundToInt()
    }

  /**
   * Passed to Paint.strokeMiter unscaled, since it is a ratio rather than a length.
   */
  @XojoIntrospection(OrigName = "MiterLimit", OrigType = "Double", Computed = true)
  open var miterlimit: xojonumber
    get() = xojonumber(paint.strokeMiter, _doubletype)
    @Synchronized set(value) {
      paint.strokeMiter = value.toFloat()
    }

  /**
   * Changes only the factor ScaledX uses for coordinates converted later. Unlike scale(), it
   * doesn't touch the canvas matrix, and pensize and dash lengths don't use it.
   */
  @XojoIntrospection(OrigName = "ScaleX", OrigType = "Double", Computed = true)
  open var scalex: xojonumber
    get() = xojonumber(UserScaleX, _doubletype)
    @Synchronized set(value: xojonumber) {
      UserScaleX = value.toFloat()
    }

  @XojoIntrospection(OrigName = "ScaleY", OrigType = "Double", Computed = true)
  open var scaley: xojonumber
    get() = xojonumber(UserScaleY, _doubletype)
    @Synchronized set(value: xojonumber) {
      UserScaleY = value.toFloat()
    }

  @XojoIntrospection(OrigName = "ShadowBrush", OrigType = "ShadowBrush", Computed = true)
  open var shadowbrush: shadowbrush?
    get() = _ShadowBrush
    @Synchronized set(value) {
      _ShadowBrush = value
    }

  /**
   * Set by the Canvas or Bitmap constructor. The copy constructor leaves it unset, so snapshots on
   * GraphicsStack carry style only.
   */
  private lateinit var canvas: Canvas
  /**
   * The shared Paint that every setter writes to and every draw uses; RestoreGraphics replaces it
   * with the saved snapshot's Paint.
   */
  private lateinit var paint: Paint
  private lateinit var textpaint: TextPaint
  /**
   * A last-in, first-out stack of style snapshots: savestate pushes one for each canvas.save, and
   * restorestate pops it.
   */
  private val GraphicsStack = Stack<graphics>()
  private var UserScaleX = 1.0f
  private var UserScaleY = 1.0f
  /**
   * Read from mobileapplication on each access, so a density change shows up in the next
   * conversion.
   */
  private val dpScale: Float
    get() = mobileapplication._DisplayScaledDensity()
  private val fontScale: Float
    get() = mobileapplication._DisplayScaledDensity()

  /**
   * The full point-to-pixel factor, density times the user scale; for example, 2.0 * 1.5 = 3.0.
   */
  private fun GetScaleX(): Float = dpScale * UserScaleX
  private fun GetScaleY(): Float = dpScale * UserScaleY

  /**
   * Replaces paint before the property setters run, because those setters write into paint; the
   * font setter then resets the text size using the current scaley. An empty stack is ignored, so
   * the current style stays.
   */
  @Synchronized
  private fun RestoreGraphics() {
    try {
      val g = GraphicsStack.pop()
      paint = g._GetPaint()
      textpaint = TextPaint(paint)
      font = g.font
      _Brush = g._Brush
      _ShadowBrush = g._ShadowBrush
      outline = g.outline
      _LineDash = g._LineDash
      linecap = g.linecap
      linejoin = g.linejoin
      linedashoffset = g.linedashoffset
      antialiased = g.antialiased
    } catch (e: EmptyStackException) {
      // Nothing was saved, keep the current state
    }
  }

  /**
   * Overloads for both xojonumber and Float, so edges already computed as Floats, such as right
   * and bottom, can be scaled too.
   */
  private fun ScaledX(value: xojonumber) = value.toFloat() * GetScaleX()
  private fun ScaledX(value: Float) = value * GetScaleX()
  private fun ScaledY(value: xojonumber) = value.toFloat() * GetScaleY()
  private fun ScaledY(value: Float) = value * GetScaleY()

  /**
   * Returns the live Canvas, and _GetPaint the live Paint, so changes made through them affect
   * later drawing on this instance.
   */
  fun _GetCanvas(): android.graphics.Canvas {
    return canvas
  }

  fun _GetPaint(): android.graphics.Paint {
    return paint
  }

  /**
   * Returns the live Android object for the requested type; the when covers both enum entries.
   */
  @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
  open fun handle(type: graphics.handletypes): Any? {
    return when (type) {
      graphics.handletypes.androidpaint -> paint
      graphics.handletypes.androidcanvas -> canvas
    }
  }

  /**
   * Clears to transparent by clipping to the rectangle and drawing with PorterDuff CLEAR; save and
   * restore keep that clip from narrowing later drawing. For example, x 10 and width 20 at factor
   * 2 clear pixels 20 to 60.
   */
  @XojoIntrospection(OrigName = "ClearRectangle")
  @Synchronized
  open fun clearrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
    val right = x.toFloat() + width.toFloat()
    val bottom = y.toFloat() + height.toFloat()
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    val scaleRight = ScaledX(right)
    val scaleBottom = ScaledY(bottom)
    canvas.save()
    canvas.clipRect(scaleX, scaleY, scaleRight, scaleBottom)
    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
    canvas.restore()
  }

  /**
   * The rect overloads unpack left, top, width and height into the coordinate overloads, and throw
   * nilobjectexception for null.
   */
  @XojoIntrospection(OrigName = "ClearRectangle")
  @Synchronized
  @Throws(nilobjectexception::class)
  open fun clearrectangle(r: rect?) {
    if (r == null) {
      throw nilobjectexception()
    } else {
      this.clearrectangle(r.left, r.top, r.width, r.height)
    }
  }

  /**
   * Narrows the clip without a save of its own, so it stays until a restorestate undoes the
   * matching savestate.
   */
  @XojoIntrospection(OrigName = "ClipToPath")
  @Synchronized
  open fun cliptopath(path: graphicspath?) {
    if (path == null) {
      throw nilobjectexception()
    } else {
      canvas.clipPath(path.Path())
    }
  }

  /**
   * Same clip as in clearrectangle but without save and restore, so the clip persists, and later
   * clips can only narrow it.
   */
  @XojoIntrospection(OrigName = "ClipToRectangle")
  @Synchronized
  open fun cliptorectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
    val right = x.toFloat() + width.toFloat()
    val bottom = y.toFloat() + height.toFloat()
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    val scaleRight = ScaledX(right)
    val scaleBottom = ScaledY(bottom)
    canvas.clipRect(scaleX, scaleY, scaleRight, scaleBottom)
  }

  @XojoIntrospection(OrigName = "ClipToRectangle")
  @Synchronized
  @Throws(nilobjectexception::class)
  open fun cliptorectangle(r: rect?) {
    if (r == null) {
      throw nilobjectexception()
    } else {
      this.cliptorectangle(r.left, r.top, r.width, r.height)
    }
  }

  /**
   * Turns _Brush into a Paint shader using the scale at this moment. Null removes the shader; a
   * graphicsbrush of any other subclass leaves the existing shader as it was.
   */
  @Synchronized
  private fun _ApplyBrush() {
    val current: graphicsbrush? = _Brush

    if(current == null) {
      paint.setShader(null)
    }
    else when(current) {
      is lineargradientbrush -> {
        paint.setShader(_ApplyLinearGradientBrush(current))
      }

      is picturebrush -> {
        paint.setShader(_ApplyPictureBrush(current))
      }

      is radialgradientbrush -> {
        paint.setShader(_ApplyRadialGradientBrush(current))
      }
    }
  }

  /**
   * Each gradient stop supplies its position from left and its color from right. The arrays are
   * sized from the stops, so no stops gives empty arrays. The start and end points are scaled to
   * pixels, and CLAMP extends the end colors beyond the line.
   */
  @Synchronized
  protected fun _ApplyLinearGradientBrush(brush: lineargradientbrush): LinearGradient {
    val colors = IntArray(brush.gradientstops?.size ?: 0)
    val positions = FloatArray(brush.gradientstops?.size ?: 0)
    brush.gradientstops?.forEachIndexed { index, stop ->
      colors[index] = stop!!.right!!.colorvalue()
      positions[index] = stop.left!!.doublevalue().toFloat()
    }

    return LinearGradient(ScaledX(brush.startpoint!!.x), ScaledY(brush.startpoint!!.y), ScaledX(brush.endpoint!!.x), ScaledY(brush.endpoint!!.y), colors, positions, Shader.TileMode.CLAMP)
  }

  /**
   * Drawable images supply getBitmap, others GetPic. Both axes use the same tile mode: mirror maps
   * to MIRROR, tile to REPEAT, pad throws, and any other mode uses DECAL on API 31 and later or
   * CLAMP before that.
   */
  @Synchronized
  protected fun _ApplyPictureBrush(brush: picturebrush): BitmapShader {
    var bmp: Bitmap? = null
    if (brush.image!!.get_IsDrawable()) {
      bmp = brush.image!!.getBitmap
    }
    else {
      bmp = brush.image!!.GetPic()
    }

    val DefaultTileMode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) Shader.TileMode.DECAL else Shader.TileMode.CLAMP;
    return BitmapShader(bmp, when(brush.mode) {
      picturebrush.modes.mirror -> Shader.TileMode.MIRROR
      picturebrush.modes.tile -> Shader.TileMode.REPEAT
      picturebrush.modes.pad -> throw unsupportedoperationexception("Only Default, Mirror and Tile modes are supported on Android.")
      else -> DefaultTileMode
    }, when(brush.mode) {
      picturebrush.modes.mirror -> Shader.TileMode.MIRROR
      picturebrush.modes.tile -> Shader.TileMode.REPEAT
      picturebrush.modes.pad -> throw unsupportedoperationexception("Only Default, Mirror and Tile modes are supported on Android.")
      else -> DefaultTileMode
    })
  }

  /**
   * Stops are read the same way as in the linear gradient. The center comes from startpoint alone;
   * endpoint is never read.
   */
  @Synchronized
  protected fun _ApplyRadialGradientBrush(brush: radialgradientbrush): RadialGradient {
    val colors = IntArray(brush.gradientstops?.size ?: 0)
    val positions = FloatArray(brush.gradientstops?.size ?: 0)
    brush.gradientstops?.forEachIndexed { index, stop ->
      colors[index] = stop!!.right!!.colorvalue()
      positions[index] = stop.left!!.doublevalue().toFloat()
    }

    // A single radius is used: the larger of the start and end radius
    val scaledStartRadius = ScaledX(brush.startradius)
    val scaledEndRadius = ScaledX(brush.endradius)
    val scaledRadius = Math.max(scaledStartRadius, scaledEndRadius)
    return RadialGradient(ScaledX(brush.startpoint!!.x), ScaledY(brush.startpoint!!.y), scaledRadius, colors, positions, Shader.TileMode.CLAMP)
  }

  /**
   * Called before each draw, so the shadow always follows the current shadowbrush, and null clears
   * it. The blur is scaled by density only, the offsets by the full scale, and the shadow color's
   * red, green and blue are combined with paint.alpha.
   */
  @Synchronized
  private fun _ApplyShadowBrush() {
    val sb = shadowbrush
    if(sb == null) {
      paint.clearShadowLayer()
    }
    else {
      val sbColor = sb.shadowcolor
      // The shadow factor is included in the alpha
      val newColor = android.graphics.Color.argb(paint.alpha, sbColor.red.toInt(), sbColor.green.toInt(), sbColor.blue.toInt())

      val offsetx = sb.offset.x
      val offsety = sb.offset.y

      paint.setShadowLayer(sb.bluramount.toFloat() * dpScale, ScaledX(offsetx.toFloat()), ScaledY(offsety.toFloat()), newColor)
    }
  }

  /**
   * Dash lengths scale with the pen: dashes [2, 1] with pensize 3 at density 2 become intervals
   * [12, 6] pixels. The offset is scaled with ScaledX.
   */
  @Synchronized
  private fun _ApplyLineDash() {
    val ld = _LineDash
    if(ld == null) {
      paint.setPathEffect(null)
    }
    else {
      val intervals = FloatArray(ld.count().toInt())
      if(intervals.size == 0) return
      for (i in 0..ld.size-1) {
        intervals[i] = (ld.get(i) * pensize).toFloat() * dpScale
      }
      paint.setPathEffect(DashPathEffect(intervals, ScaledX(linedashoffset)))
    }
  }

  /**
   * Always strokes. Dash and shadow are applied first, since the state they are built from may
   * have changed since the last draw.
   */
  @XojoIntrospection(OrigName = "DrawLine")
  @Synchronized
  open fun drawline(x1: xojonumber, y1: xojonumber, x2: xojonumber, y2: xojonumber) {
    paint.style = Paint.Style.STROKE
    _ApplyLineDash()
    _ApplyShadowBrush()
    val scaleX1 = ScaledX(x1)
    val scaleY1 = ScaledY(y1)
    val scaleX2 = ScaledX(x2)
    val scaleY2 = ScaledY(y2)
    canvas.drawLine(scaleX1, scaleY1, scaleX2, scaleY2, paint)
  }

  /**
   * filled uses FILL_AND_STROKE, so a filled shape extends half a pen width past its outline. x,
   * y, right and bottom are each scaled separately.
   */
  @XojoIntrospection(OrigName = "DrawOval")
  @Synchronized
  open fun drawoval(
    x: xojonumber,
    y: xojonumber,
    width: xojonumber,
    height: xojonumber,
    filled: Boolean = false
  ) {
    if (filled) {
      paint.style = Paint.Style.FILL_AND_STROKE
    } else {
      paint.style = Paint.Style.STROKE
    }

    _ApplyLineDash()
    _ApplyShadowBrush()

    val right = x.toFloat() + width.toFloat()
    val bottom = y.toFloat() + height.toFloat()
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    val scaleRight = ScaledX(right)
    val scaleBottom = ScaledY(bottom)
    canvas.drawOval(scaleX, scaleY, scaleRight, scaleBottom, paint)
  }

  @XojoIntrospection(OrigName = "DrawOval")
  @Synchronized
  @Throws(nilobjectexception::class)
  open fun drawoval(r: rect?, filled: Boolean = false) {
    if (r == null) {
      throw nilobjectexception()
    } else {
      this.drawoval(r.left, r.top, r.width, r.height, filled)
    }
  }

  /**
   * Strokes only; with autoClose, the path is closed through path.Path().close() before it is
   * drawn.
   */
  @XojoIntrospection(OrigName = "DrawPath")
  @Synchronized
  open fun drawpath(path: graphicspath?, autoClose: Boolean = false) {
    if (path == null) {
      throw nilobjectexception()
    } else {
      paint.style = Paint.Style.STROKE
      _ApplyLineDash()
      _ApplyShadowBrush()
      if (autoClose) {
        path.Path().close()
      }
      canvas.drawPath(path.Path(), paint)
    }
  }

  /**
   * A destination or source size of -1 (the default) or any value up to 0 counts as not given.
   */
  @XojoIntrospection(OrigName = "DrawPicture")
  @Synchronized
  open fun drawpicture(
    image: picture?,
    x: xojonumber,
    y: xojonumber,
    destWidth: xojonumber = -xojonumber(1),
    destHeight: xojonumber = -xojonumber(1),
    sourceX: xojonumber = xojonumber(0),
    sourceY: xojonumber = xojonumber(0),
    sourceWidth: xojonumber = -xojonumber(1),
    sourceHeight: xojonumber = -xojonumber(1)
  ) {
    if (image == null) {
      throw nilobjectexception()
    } else {
      val scaleX = ScaledX(x)
      val scaleY = ScaledY(y)
      var bmp: Bitmap? = null
      if (image.get_IsDrawable()) {
        bmp = image.getBitmap
      } else {
        bmp = image.GetPic()
      }

      _ApplyShadowBrush()
      // When neither destination size is positive, the bitmap is drawn at its own pixel size at
      // the scaled x and y.
      if (destWidth <= xojonumber(0) && destHeight <= xojonumber(0)) {
        canvas.drawBitmap(bmp, scaleX, scaleY, paint)
      } else {
        // Otherwise the destination rectangle starts at 0, 0 and the canvas is translated to x, y,
        // with save and restore around the translation. Source offsets and sizes are scaled like
        // coordinates, so sourceX 10 at factor 2 starts at pixel 20.
        canvas.save()
        val destRect = Rect()
        destRect.right = ScaledX(destWidth).roundToInt()
        destRect.bottom = ScaledY(destHeight).roundToInt()
        var srcRect = Rect()
        var newSourceX = 0
        var newSourceY = 0
        if (sourceX > xojonumber(0)) {
          newSourceX = ScaledX(sourceX).roundToInt()
          srcRect.left = newSourceX
        }

        if (sourceY > xojonumber(0)) {
          newSourceY = ScaledY(sourceY).roundToInt()
          srcRect.top = newSourceY
        }

        // With a positive source width, the source height comes from sourceHeight, or from
        // destHeight when sourceHeight isn't positive. For example, sourceX 5 and sourceWidth 40
        // at factor 2 select pixels 10 to 90.
        if (sourceWidth > xojonumber(0)) {
          if (sourceHeight > xojonumber(0)) {
            srcRect.left = newSourceX
            srcRect.top = newSourceY
            srcRect.right = ScaledX(sourceWidth).roundToInt() + newSourceX
            srcRect.bottom = ScaledY(sourceHeight).roundToInt() + newSourceY
          } else {
            srcRect.left = newSourceX
            srcRect.top = newSourceY
            srcRect.right =
              ScaledX(sourceWidth).roundToInt() + newSourceX
            srcRect.bottom = ScaledY(destHeight).roundToInt() + newSourceY
          }

          canvas.translate(scaleX, scaleY)
        } else {
          // With no source size the source is the whole picture (from sourceX, sourceY on), scaled
          // into the destination rectangle.
          srcRect.right = bmp.width
          srcRect.bottom = bmp.height
          // With no destination height, the picture's own height in points is used for it.
          if (destHeight <= xojonumber(0)) {
            destRect.bottom = ScaledY(image.height).roundToInt()
          }

          canvas.translate(scaleX, scaleY)
        }

        val w = srcRect.width()
        val h = srcRect.height()
        canvas.drawBitmap(bmp, srcRect, destRect, paint)
        canvas.restore()
      }
    }
  }

  /**
   * Strokes or fills as drawoval does; the linejoin is also written to the Paint again before each
   * rectangle.
   */
  @XojoIntrospection(OrigName = "DrawRectangle")
  @Synchronized
  open fun drawrectangle(
    x: xojonumber,
    y: xojonumber,
    width: xojonumber,
    height: xojonumber,
    filled: Boolean = false
  ) {
    if (filled) {
      paint.style = Paint.Style.FILL_AND_STROKE
    } else {
      paint.style = Paint.Style.STROKE
    }

    // Can/should we just do this everywhere before drawing lines?
    val linejoin = this.linejoin

    paint.strokeJoin = when(linejoin) {
      linejointypes.bevel -> Paint.Join.BEVEL
      linejointypes.miter -> Paint.Join.MITER
      linejointypes.round -> Paint.Join.ROUND
      else -> throw nilobjectexception()
    }

    _ApplyLineDash()
    _ApplyShadowBrush()

    val right = x.toFloat() + width.toFloat()
    val bottom = y.toFloat() + height.toFloat()
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    val scaleRight = ScaledX(right)
    val scaleBottom = ScaledY(bottom)
    canvas.drawRect(scaleX, scaleY, scaleRight, scaleBottom, paint)
  }

  @XojoIntrospection(OrigName = "DrawRectangle")
  @Synchronized
  @Throws(nilobjectexception::class)
  open fun drawrectangle(r: rect?, filled: Boolean = false) {
    if (r == null) {
      throw nilobjectexception()
    } else {
      this.drawrectangle(r.left, r.top, r.width, r.height, filled)
    }
  }

  /**
   * arcWidth and arcHeight are scaled and passed to drawRoundRect as the x and y corner radii.
   */
  @XojoIntrospection(OrigName = "DrawRoundRectangle")
  @Synchronized
  open fun drawroundrectangle(
    x: xojonumber,
    y: xojonumber,
    width: xojonumber,
    height: xojonumber,
    arcWidth: xojonumber,
    arcHeight: xojonumber,
    filled: Boolean = false
  ) {
    if (filled) {
      paint.style = Paint.Style.FILL_AND_STROKE
    } else {
      paint.style = Paint.Style.STROKE
    }

    _ApplyLineDash()
    _ApplyShadowBrush()
    val right = x.toFloat() + width.toFloat()
    val bottom = y.toFloat() + height.toFloat()
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    val scaleRight = ScaledX(right)
    val scaleBottom = ScaledY(bottom)
    val scaleArcWidth = ScaledX(arcWidth)
    val scaleArcHeight = ScaledY(arcHeight)
    canvas.drawRoundRect(
      scaleX,
      scaleY,
      scaleRight,
      scaleBottom,
      scaleArcWidth,
      scaleArcHeight,
      paint
    )
  }

  @XojoIntrospection(OrigName = "DrawRoundRectangle")
  @Synchronized
  open fun drawroundrectangle(
    r: rect?,
    arcWidth: xojonumber,
    arcHeight: xojonumber,
    filled: Boolean = false
  ) {
    if (r == null) {
      throw nilobjectexception()
    } else {
      this.drawroundrectangle(r.left, r.top, r.width, r.height, arcWidth, arcHeight, filled)
    }
  }

  /**
   * A wrapWidth of 0 or less wraps at 5000 points. The layout width is wrapWidth times GetScaleX,
   * so 200 at density 2 is 400 pixels. Text is laid out with a copy of paint, so it uses the style
   * and size in effect at the time of the call.
   */
  @XojoIntrospection(OrigName = "DrawText")
  @Synchronized
  open fun drawtext(value: xojostring, x: xojonumber, y: xojonumber, wrapWidth: xojonumber = xojonumber(0), condense: Boolean = false) {
    if (outline) {
      paint.style = Paint.Style.STROKE
    } else {
      paint.style = Paint.Style.FILL
    }

    _ApplyLineDash()
    _ApplyShadowBrush()
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    
    var iWrapWidth = wrapWidth

    if(wrapWidth <= 0L) {
      iWrapWidth = xojonumber(5000)
    }

    val myTextPaint = TextPaint(paint)
    val iWidth = iWrapWidth.toInt() * GetScaleX()
    val oAlignment = Layout.Alignment.ALIGN_NORMAL
    val HasIncludePad = false

    // === Build the layout ===
    val myStaticLayout: StaticLayout
    val sValue = value.toString()
    if(!condense) {
      myStaticLayout = StaticLayout.Builder.obtain(sValue, 0, sValue.length, myTextPaint, iWidth.roundToInt())
        .setAlignment(oAlignment)
        .setIncludePad(HasIncludePad)
        .build()
    }
    else {
      // With condense, the text is laid out 10000 pixels wide and ellipsized at the end to the
      // wrap width, instead of wrapping there.
      myStaticLayout = StaticLayout.Builder.obtain(sValue, 0, sValue.length, myTextPaint, 10000)
        .setAlignment(oAlignment)
        .setIncludePad(HasIncludePad)
        .setEllipsize(TextUtils.TruncateAt.END)
        .setEllipsizedWidth(iWidth.roundToInt())
        .build()
    }

    canvas.save()
    // Text is drawn from the baseline, so move up by the text size in use (a font of size 0
    // draws at 14 points)
    canvas.translate(scaleX, scaleY - myTextPaint.textSize)
    myStaticLayout.draw(canvas)
    canvas.restore()
  }

  /**
   * A default of -1 means no limit on that side. If both limits are -1, the call becomes drawtext
   * with no wrapping, and alignment and truncation are ignored. Unlike drawtext, y is the top of
   * the block, not a baseline.
   */
  @SuppressLint("WrongConstant")
  @XojoIntrospection(OrigName = "DrawTextBlock")
  @Synchronized
  open fun drawtextblock(
      value: xojostring,
      x: xojonumber,
      y: xojonumber,
      maxWidth: xojonumber = -xojonumber(1),
      maxHeight: xojonumber = -xojonumber(1),
      alignment: mobiletextcontrol.alignments = mobiletextcontrol.alignments.left,
      truncateLastLine: Boolean = false) {

    // No size limits given: draw it as plain text
    if (maxWidth == -xojonumber(1) && maxHeight == -xojonumber(1)) {
      drawtext(value, x, y)
      return
    }

    _ApplyLineDash()
    _ApplyShadowBrush()

    // textpaint is refreshed from paint so the block uses the current color, font and shadow.
    textpaint.set(paint)
    textpaint.style = if (outline) { Paint.Style.STROKE } else {Paint.Style.FILL}

    var useJustification: Boolean = false

    // Translate alignment to Android StaticLayout
    val oAlignment = when(alignment) {
      mobiletextcontrol.alignments.center -> Layout.Alignment.ALIGN_CENTER
      mobiletextcontrol.alignments.right -> Layout.Alignment.ALIGN_OPPOSITE
      // justified keeps normal alignment and turns on inter-word justification on the builder
      // below.
      mobiletextcontrol.alignments.justified -> {
        useJustification = true
        Layout.Alignment.ALIGN_NORMAL
      }
      else -> Layout.Alignment.ALIGN_NORMAL
    }

    // === Build the layout ===
    val myStaticLayout: StaticLayout
    val sValue = value.toString()
    // A maxWidth of -1 instead uses the widest paragraph's measured width, rounded up.
    var iMaxWidth = ScaledX(maxWidth)
    if (maxWidth == -xojonumber(1)) {
      iMaxWidth = Math.ceil(Layout.getDesiredWidth(sValue, textpaint).toDouble()).toFloat()
    }
    // The line limit is maxHeight divided by the text size in pixels, then multiplied by the
    // scale: maxHeight 100 with 42-pixel text at factor 3 gives 100 / 42 * 3 = 7.14, truncated to
    // 7 lines. A maxHeight of -1 lifts the limit.
    var iMaxLines = ScaledY(maxHeight / xojonumber(textpaint.getTextSize())).toInt()
    if (maxHeight == -xojonumber(1)) {
      iMaxLines = Int.MAX_VALUE
    }
    val oTruncate = if(truncateLastLine) { TextUtils.TruncateAt.END } else { null }

    val sbuilder = StaticLayout.Builder.obtain(sValue, 0, sValue.length, textpaint, iMaxWidth.toInt())
      .setEllipsize(oTruncate)
      .setMaxLines(iMaxLines)
      .setAlignment(oAlignment)
    if(useJustification) {
      sbuilder.setJustificationMode(1 /* Layout.JUSTIFICATION_MODE_INTER_WORD */)
    }
    myStaticLayout = sbuilder.build()
    // === End layout ===

    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    canvas.save()
    canvas.translate(scaleX, scaleY)
    myStaticLayout.draw(canvas)
    canvas.restore()
  }

  /**
   * Uses FILL only, unlike fillrectangle and filloval, which stroke the edge as well.
   */
  @XojoIntrospection(OrigName = "FillPath")
  @Synchronized
  open fun fillpath(path: graphicspath?, autoClose: Boolean = false) {
    if (path == null) {
      throw nilobjectexception()
    } else {
      paint.style = Paint.Style.FILL
      _ApplyLineDash()
      _ApplyShadowBrush()
      if (autoClose) {
        path.Path().close()
      }

      canvas.drawPath(path.Path(), paint)
    }
  }

  /**
   * The fill methods delegate with filled set to true, so they draw with FILL_AND_STROKE.
   */
  @XojoIntrospection(OrigName = "FillOval")
  @Synchronized
  open fun filloval(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
    this.drawoval(x, y, width, height, true)
  }

  /**
   * A null rect still throws nilobjectexception, from the drawoval overload.
   */
  @XojoIntrospection(OrigName = "FillOval")
  @Synchronized
  @Throws(nilobjectexception::class)
  open fun filloval(r: rect?) {
    this.drawoval(r, true)
  }

  @XojoIntrospection(OrigName = "FillRectangle")
  @Synchronized
  open fun fillrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
    this.drawrectangle(x, y, width, height, true)
  }

  @XojoIntrospection(OrigName = "FillRectangle")
  @Synchronized
  @Throws(nilobjectexception::class)
  open fun fillrectangle(r: rect?) {
    this.drawrectangle(r, true)
  }

  @XojoIntrospection(OrigName = "FillRoundRectangle")
  @Synchronized
  open fun fillroundrectangle(
    x: xojonumber,
    y: xojonumber,
    width: xojonumber,
    height: xojonumber,
    arcWidth: xojonumber,
    arcHeight: xojonumber
  ) {
    this.drawroundrectangle(x, y, width, height, arcWidth, arcHeight, true)
  }

  @XojoIntrospection(OrigName = "FillRoundRectangle")
  @Synchronized
  open fun fillroundrectangle(r: rect?, arcWidth: xojonumber, arcHeight: xojonumber) {
    this.drawroundrectangle(r, arcWidth, arcHeight, true)
  }

  /**
   * Only stored here; _ApplyLineDash turns the dashes into a path effect at the next draw.
   */
  @XojoIntrospection(OrigName = "LineDash")
  @Synchronized
  open fun linedash(dashes: xojoarray<xojonumber>?) {
    _LineDash = dashes
  }

  @XojoIntrospection(OrigName = "LineDash", OrigType = "Double()")
  open fun linedash() = _LineDash

  /**
   * Undoes the canvas transform and clip first, then pops the style snapshot. Each call needs a
   * matching earlier savestate, since Canvas does not allow more restores than saves, even though
   * the style stack tolerates being empty.
   */
  @XojoIntrospection(OrigName = "RestoreState")
  @Synchronized
  open fun restorestate() {
    canvas.restore()
    this.RestoreGraphics()
  }

  /**
   * Radians are converted to degrees for Canvas.rotate; this overload rotates around the current
   * origin.
   */
  @XojoIntrospection(OrigName = "Rotate")
  @Synchronized
  open fun rotate(radians: xojonumber) {
    val degrees = Math.toDegrees(radians.toDouble())
    canvas.rotate(degrees.toFloat())
  }

  /**
   * The pivot x, y is scaled to pixels; the angle is not.
   */
  @XojoIntrospection(OrigName = "Rotate")
  @Synchronized
  open fun rotate(radians: xojonumber, x: xojonumber, y: xojonumber) {
    val scaleX = ScaledX(x)
    val scaleY = ScaledY(y)
    val degrees = Math.toDegrees(radians.toDouble())
    canvas.rotate(degrees.toFloat(), scaleX, scaleY)
  }

  /**
   * Saves the canvas matrix and clip, then pushes a copy of the current style. restorestate undoes
   * both, so each save must be paired with exactly one restore.
   */
  @XojoIntrospection(OrigName = "SaveState")
  @Synchronized
  open fun savestate() {
    canvas.save()
    GraphicsStack.push(graphics(this))
  }

  /**
   * Multiplies the canvas matrix directly by the given factors. This compounds with scalex and
   * scaley, which scale coordinates before they reach the canvas.
   */
  @XojoIntrospection(OrigName = "Scale")
  @Synchronized
  open fun scale(x: xojonumber, y: xojonumber) {
    canvas.scale(x.toFloat(), y.toFloat())
  }

  /**
   * java.text.Bidi defaults to left-to-right when the text has no strongly directional character.
   * Base level 0 means left to right and 1 means right to left.
   */
  @XojoIntrospection(OrigName = "TextDirection", OrigType = "TextDirections")
  open fun textdirection(text: xojostring): graphics.textdirections? {
    val bidi = Bidi(text.toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
    val baseLevel = bidi.baseLevel
    return when (baseLevel) {
      0 -> textdirections.lefttoright
      1 -> textdirections.righttoleft
      else -> textdirections.unknown
    }
  }

  /**
   * Text size divided by GetScaleY, which gives the font size in points as long as scaley hasn't
   * changed since the font was set; for example, 36 pixels at density 3 is 12.
   */
  @XojoIntrospection(OrigName = "TextHeight", OrigType = "Double")
  open fun textheight(): xojonumber {
    return xojonumber(paint.textSize / GetScaleY(), _doubletype)
  }

  /**
   * wrapWidth is used as a character count, not a width: 0 measures the whole text, and "Hello"
   * with 3 measures "Hel", capped at the text length. The bounds are the glyphs' tight ink box,
   * rounded to whole points.
   */
  @XojoIntrospection(OrigName = "TextHeight", OrigType = "Double")
  open fun textheight(text: xojostring, wrapWidth: xojonumber): xojonumber {
    var wrap = if (wrapWidth == xojonumber(0)) text.toString().length  else wrapWidth.toInt()
    wrap = Math.min(wrap, text.toString().length)
    val bounds = Rect()
    // What about when text uses more than one line?
    paint.getTextBounds(text.toString(), 0, wrap, bounds)
    val height: Int = (bounds.height() / GetScaleY()).roundToInt()
    return xojonumber(height, _doubletype)
  }

  /**
   * Measures with the same rules as drawtextblock but always lays out left-aligned. The reported
   * width is the layout's own width, which is the given or measured maxWidth rather than the
   * longest wrapped line. Both sides are divided by density only, so scalex and scaley are not
   * removed.
   */
  @XojoIntrospection(OrigName = "TextBlockSize", OrigType = "Size")
  open fun textblocksize(
      value: xojostring,
      maxWidth: xojonumber = -xojonumber(1.0),
      maxHeight: xojonumber = -xojonumber(1.0), 
      alignment: mobiletextcontrol.alignments = mobiletextcontrol.alignments.left, 
      truncateLastLine: Boolean = false): size {
    textpaint.set(paint)
    textpaint.style = if (outline) { Paint.Style.STROKE } else {Paint.Style.FILL}

    // === Build the layout ===
    val myStaticLayout: StaticLayout
    val sValue = value.toString()
    var iMaxWidth = ScaledX(maxWidth)
    // A width of -1 means no width limit: the layout is as wide as the widest line
    if (maxWidth == -xojonumber(1.0)) {
      iMaxWidth = Math.ceil(Layout.getDesiredWidth(sValue, textpaint).toDouble()).toFloat()
    }
    var iMaxLines = ScaledY(maxHeight / xojonumber(textpaint.getTextSize())).toInt()
    if (maxHeight == -xojonumber(1.0)) {
      iMaxLines = Int.MAX_VALUE
    }
    val oTruncate = if (truncateLastLine) { TextUtils.TruncateAt.END } else { null }
    myStaticLayout = StaticLayout.Builder.obtain(sValue, 0, sValue.length, textpaint, iMaxWidth.toInt())
      .setEllipsize(oTruncate)
      .setMaxLines(iMaxLines)
      .setAlignment(Layout.Alignment.ALIGN_NORMAL)
      .build()
    // === End layout ===

    val width = xojonumber(myStaticLayout.width / dpScale, _doubletype)
    val height = xojonumber(myStaticLayout.height / dpScale, _doubletype)

    return size(width, height)
  }

  /**
   * Empty text gives 0. Other text is split on CRLF, LF and CR, with CRLF listed first so it
   * counts as one break, and the widest line in pixels is divided by GetScaleX.
   */
  @XojoIntrospection(OrigName = "TextWidth", OrigType = "Double")
  open fun textwidth(text: xojostring): xojonumber {
    val txt = text.toString()
    if (txt.length == 0) {
      return xojonumber(0.0)
    } else {
      val lines = txt.split(*arrayOf("\r\n", "\n", "\r"))
      var max = 0.0f
      for (line in lines) {
        val lineWidth = paint.measureText(line)
        if (lineWidth > max) {
          max = lineWidth
        }
      }
      return xojonumber(max / GetScaleX(), _doubletype)
    }
  }

  /**
   * Moves the canvas origin by the scaled x and y; the move lasts until a restorestate undoes it.
   */
  @XojoIntrospection(OrigName = "Translate")
  @Synchronized
  open fun translate(x: xojonumber, y: xojonumber) {
    canvas.translate(ScaledX(x), ScaledY(y))
  }

  /**
   * A plain graphics has no pages, so all three nextpage overloads throw
   * unsupportedoperationexception.
   */
  @XojoIntrospection(OrigName = "NextPage")
  @Throws(unsupportedoperationexception::class)
  open fun nextpage() {
    throw unsupportedoperationexception("Operation supported only for PDFGraphics context on Android.")
  }

  @XojoIntrospection(OrigName = "NextPage")
  open fun nextpage(width: xojonumber, height: xojonumber) {
    throw unsupportedoperationexception("Operation supported only for PDFGraphics context on Android.")
  }

  @XojoIntrospection(OrigName = "NextPage")
  open fun nextpage(value: pdfdocument.pagesizes) {
    throw unsupportedoperationexception("Operation supported only for PDFGraphics context on Android.")
  }

  /**
   * Sets nothing and doesn't call the constructor hook, so canvas and paint stay uninitialized.
   */
  constructor(c: Char) {}

  /**
   * The other constructors delegate here, so the open `constructor` hook runs before their own
   * assignments, while canvas and paint are still unset.
   */
  constructor() {
    `constructor`()
  }

  /**
   * Sets up a fresh Paint with round line caps, a 14-point system font, pen size 1 and
   * antialiasing on. paint must be assigned before the font and pensize setters run, since they
   * write into it.
   */
  constructor(c: Canvas) : this() {
    this.canvas = c
    this.paint = Paint()
    this.textpaint = TextPaint(this.paint)
    this.paint.strokeCap = Paint.Cap.ROUND
    this.font = com.privora.android.font.systemfont(xojonumber(14))
    this.pensize = xojonumber(1)
    this.antialiased = true
  }

  /**
   * Draws into the given Bitmap; unlike the Canvas constructor, it keeps Paint's default line cap
   * and antialiasing.
   */
  constructor(pic: Bitmap) : this() {
    this.canvas = Canvas(pic)
    this.paint = Paint()
    this.textpaint = TextPaint(this.paint)
    this.font = com.privora.android.font.systemfont(xojonumber(14))
    this.pensize = xojonumber(1)
  }

  /**
   * The snapshot used by savestate: copies the Paint and style fields but not the canvas. The
   * setters run after paint is copied, so they write into the new Paint only.
   */
  constructor(g: graphics) : this() {
    this.paint = Paint(g.paint)
    this.textpaint = TextPaint(this.paint)
    this.font = g.font
    this._Brush = g._Brush
    this._ShadowBrush = g._ShadowBrush
    this.outline = g.outline
    this._LineDash = g._LineDash
    this.linecap = g.linecap
    this.linejoin = g.linejoin
    this.linedashoffset = g.linedashoffset
    this.antialiased = g.antialiased
  }

  open fun `constructor`() {}

  /**
   * Each enum's companion invoke returns the first entry with the matching number, and throws
   * NoSuchElementException when none matches.
   */
  enum class handletypes(val value: xojonumber) : _EnumInteger {
    androidcanvas(xojonumber(0)),
    androidpaint(xojonumber(1));
    override fun IntegerValue(): xojonumber {
      return value
    }
    companion object {
      operator fun invoke(value: xojonumber): handletypes = handletypes.entries.first { it.value == value }
    }
  }

  enum class linecaptypes(val value: xojonumber) : _EnumInteger {
    butt(xojonumber(0)),
    round(xojonumber(1)),
    square(xojonumber(2));
    override fun IntegerValue(): xojonumber {
      return value
    }
    companion object {
      operator fun invoke(value: xojonumber): linecaptypes = linecaptypes.entries.first { it.value == value }
    }
  }

  enum class linejointypes(val value: xojonumber) : _EnumInteger {
    bevel(xojonumber(1)),
    miter(xojonumber(0)),
    round(xojonumber(2));
    override fun IntegerValue(): xojonumber {
      return value
    }
    companion object {
      operator fun invoke(value: xojonumber): linejointypes = linejointypes.entries.first { it.value == value }
    }
  }


  enum class textdirections(val value: xojonumber) : _EnumInteger {
    unknown(xojonumber(0)),
    lefttoright(xojonumber(1)),
    righttoleft(xojonumber(2));
    override fun IntegerValue(): xojonumber {
      return value
    }
    companion object {
      operator fun invoke(value: xojonumber): textdirections = textdirections.entries.first { it.value == value }
    }
  }

  /**
   * Casts an object, or an xojovariant's value, to graphics. A null argument, or a variant holding
   * null, becomes nilobjectexception, because casting null to the non-null type throws
   * NullPointerException. A value of any other type becomes illegalcastexception.
   */
  companion object {
    operator fun invoke(tocast: Any?): graphics {
      if (tocast != null) {
        try {
          val graphics: graphics
          if (tocast is xojovariant) {
            graphics = tocast.variantvalue as graphics
          } else {
            graphics = tocast as graphics
          }

          return graphics
        } catch (e: NullPointerException) {
          throw nilobjectexception()
        } catch (e: ClassCastException) {
          throw illegalcastexception()
        }
      } else {
        throw nilobjectexception()
      }

    }
  }
}
