package com.privora.android

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import kotlin.math.roundToInt
import org.json.JSONObject

open class pdfdocument {

    sealed interface PDFPageItem

    // Page items keyed by zero-based page index.
    private val pageItems = mutableMapOf<Int, MutableList<PDFPageItem>>()

    private var mAntiAliased: Boolean = false
    private var mBold: Boolean = false
    private var mBrush: Shader? = null
    private var mCharacterSpacing: Float = 0.0f
    private var mDrawingColor: Int = 0
    private var mFont: Typeface? = null
    private var mFontSize: Float = 0.0f
    private var mItalic: Float = 0.0f
    private var mLineCap: Paint.Cap? = null
    private var mLineDashOffset: Double = 0.0
    private var mLineJoin: Paint.Join? = null
    private var mMiterLimit: Float = 0.0f
    private var mOutline: Boolean = false
    private var mPenSize: Float = 0.0f
    private var mTransparency: Int = 0
    private var mUnderline: Boolean = false
    private var cachedShadow: com.privora.android.shadowbrush? = null

    /**
     * Missing keys are skipped, so the result can be shorter than keys and positions need not line
     * up with them.
     */
    private fun JSONObject.getValues(vararg keys: String): List<Any> {
        return keys.mapNotNull { key -> if (has(key)) get(key) else null }
    }

    /**
     * The JSON double is narrowed to Float for Paint setters.
     */
    private fun JSONObject.getFloat(key: String): Float {
        return getDouble(key).toFloat()
    }

    private fun handleAntiAliased(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        // Anti-aliasing has no template action, so it is ignored in template mode.
        if (isTemplate) {
            return
        }

        val value = obj.getBoolean("value")
        paint?.isAntiAlias = value
        mAntiAliased = value
    }

    private fun handleBrush(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        // The presence of a "value" key clears the brush whatever it holds; otherwise "index" must
        // be present.
        if (obj.has("value")) {
            if (isTemplate) {
                addTemplateAction("Brush", "false")
            } else {
                paint?.shader = null
                mBrush = null
            }
        } else {

            val index = obj.getInt("index")

            val brush = getCachedBrush(index)

            if (isTemplate) {

                val values = xojoarray<xojostring>()

                // The template value is a type code followed by its arguments: 1 for linear, 2 for
                // radial, and 0 for picture followed by the cached image index and the mode value.
                // A brush of any other type adds nothing.
                when (brush) {
                    is lineargradientbrush -> values.add("1"())
                    is radialgradientbrush -> values.add("2"())
                    is picturebrush -> {
                        values.add("0"())
                        val imageIndex = cacheImage(brush.image!!)
                        values.add(imageIndex.toString()())
                        values.add(brush.mode!!.value.tostring)
                    }
                }

                val combinedValue = xojostring.fromarray(values, ","())

                addTemplateAction("Brush", combinedValue.toString())
            } else {
                when (brush) {
                    is lineargradientbrush -> paint?.shader = applyLinearGradientBrush(brush)
                    is picturebrush -> paint?.shader = applyPictureBrush(brush)
                    is radialgradientbrush -> paint?.shader = applyRadialGradientBrush(brush)
                }

                // mBrush mirrors the paint's shader, so it becomes null when no paint is passed.
                mBrush = paint?.shader
            }
        }
    }

    private fun applyLinearGradientBrush(brush: lineargradientbrush): LinearGradient {

        val gradientStops = brush.gradientstops

        val colors = IntArray(gradientStops?.size ?: 0)
        val positions = FloatArray(gradientStops?.size ?: 0)

        if (gradientStops != null) {
            // Each stop pairs a position (left) with a color (right), filling both arrays at the
            // same index. With null stops both arrays are empty, and Android's gradient
            // constructors reject fewer than two colors.
            for ((i, pair) in gradientStops.withIndex()) {
                colors[i] = pair?.right!!.colorvalue()
                positions[i] = pair.left!!.doublevalue().toFloat()
            }
        }

        val startx = brush.startpoint!!.x.toFloat()
        val starty = brush.startpoint!!.y.toFloat()

        val endx = brush.endpoint!!.x.toFloat()
        val endy = brush.endpoint!!.y.toFloat()

        return LinearGradient(
            startx,
            starty,
            endx,
            endy,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
    }

    private fun applyPictureBrush(brush: picturebrush): BitmapShader {

        val image = brush.image!!
        val sourceBitmap = if (image.get_IsDrawable()) {
            image.getBitmap
        } else {
            image.GetPic()
        }

        val width: Int = image.width.toInt()
        val height: Int = image.height.toInt()

        // The bitmap is scaled to the image's reported width and height, so one tile of the shader
        // covers that size.
        val bmp = Bitmap.createScaledBitmap(sourceBitmap, width, height, true)

        // DECAL on API 31 and later, CLAMP before that
        val defaultTileMode: Shader.TileMode
        // TileMode.DECAL exists only from API 31. It leaves the area outside the bitmap
        // transparent, while CLAMP stretches the edge pixels.
        defaultTileMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Shader.TileMode.DECAL
        } else {
            Shader.TileMode.CLAMP
        }

        // UNSUPPORTED throws. Any other mode, including null, falls back to the default tile mode.
        val mode = when (brush.mode) {
            picturebrush.modes.MIRROR -> Shader.TileMode.MIRROR
            picturebrush.modes.TILE -> Shader.TileMode.REPEAT
            picturebrush.modes.UNSUPPORTED -> throw unsupportedoperationexception("Only Default, Mirror and Tile modes are supported on Android.")
            else -> defaultTileMode
        }

        return BitmapShader(bmp, mode, mode)
    }

    private fun applyRadialGradientBrush(brush: radialgradientbrush): RadialGradient {

        val gradientStops = brush.gradientstops

        val colors = IntArray(gradientStops?.size ?: 0)
        val positions = FloatArray(gradientStops?.size ?: 0)

        if (gradientStops != null) {
            for ((i, pair) in gradientStops.withIndex()) {
                colors[i] = pair?.right!!.colorvalue()
                positions[i] = pair.left!!.doublevalue().toFloat()
            }
        }

        val startpointx = brush.startpoint!!.x.toFloat()
        val startpointy = brush.startpoint!!.y.toFloat()

        val startradius = brush.startradius.toFloat()
        val endradius = brush.endradius.toFloat()

        // RadialGradient takes a single radius, so the larger of the two is used and the other is
        // dropped; radii 10 and 40 give 40.
        val radius = maxOf(startradius, endradius).toFloat()

        return RadialGradient(
            startpointx,
            startpointy,
            radius,
            colors,
            positions,
            android.graphics.Shader.TileMode.CLAMP
        )
    }

    private fun handleBold(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Bold", value.toString())
        } else {
            paint?.isFakeBoldText = value
            mBold = value
        }
    }

    private fun handleCharacterSpacing(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getFloat("value")

        if (isTemplate) {
            addTemplateAction("CharacterSpacing", value.toString())
        } else {
            paint?.letterSpacing = value
            mCharacterSpacing = value
        }
    }

    private fun handleDrawingColor(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getInt("value")

        if (isTemplate) {
            val c = xojovariant(value)
            addTemplateAction("Color", c.stringvalue.toString())
        } else {
            paint?.color = value
            mDrawingColor = paint!!.color
        }
    }

    private fun handleFont(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        // The font has no template action, so it is ignored in template mode.
        if (isTemplate) {
            return
        }

        val index = obj.getInt("index")

        var size = obj.getFloat("size")
        if (size == 0.0F) {
            size = 14.0F // a size of 0 falls back to 14
        }

        paint?.typeface = getCachedFont(index)
        paint?.textSize = size
        mFont = paint?.typeface
        mFontSize = paint!!.textSize
    }

    private fun handleItalic(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Italic", value.toString())
        } else {
            // Italic is simulated by skewing the glyphs, so mItalic holds the skew amount (-0.25
            // or 0), not a flag.
            paint?.textSkewX = if (value) {
                -0.25f
            } else {
                0.0f
            }
            mItalic = paint!!.textSkewX
        }
    }

    private fun handleLineCap(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getInt("value")

        if (isTemplate) {
            addTemplateAction("LineCap", value.toString())
        } else {
            // Only 0, 1 and 2 map to a cap; any other value throws.
            paint?.strokeCap = when (value) {
                0 -> Paint.Cap.BUTT
                1 -> Paint.Cap.ROUND
                2 -> Paint.Cap.SQUARE
                else -> throw nilobjectexception()
            }
            mLineCap = paint!!.strokeCap
        }
    }

    private fun handleLineDashOffset(obj: JSONObject, isTemplate: Boolean) {

        val value = obj.getDouble("value")

        if (isTemplate) {
            addTemplateAction("DashPhase", value.toString())
        } else {
            mLineDashOffset = value
        }
    }

    private fun handleLineJoin(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getInt("value")

        if (isTemplate) {
            addTemplateAction("LineJoin", value.toString())
        } else {
            // Join codes follow MITER, BEVEL, ROUND, an order that differs from the cap codes; any
            // other value throws.
            paint?.strokeJoin = when (value) {
                0 -> Paint.Join.MITER
                1 -> Paint.Join.BEVEL
                2 -> Paint.Join.ROUND
                else -> throw nilobjectexception()
            }
            mLineJoin = paint!!.strokeJoin
        }
    }

    private fun handleMiterLimit(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getDouble("value")

        if (isTemplate) {
            addTemplateAction("MiterLimit", value.toString())
        }

        paint?.strokeMiter = value.toFloat()
        mMiterLimit = value.toFloat()
    }

    private fun handleOutline(obj: JSONObject, isTemplate: Boolean) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Outline", value.toString())
        }

        mOutline = value
    }

    private fun handlePenSize(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getFloat("value")

        // The pen size has no template action and is ignored in template mode.
        if (isTemplate) {
            return
        }

        paint?.strokeWidth = value
        mPenSize = value
    }

    private fun handleScaleX(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {
        throw kotlin.NotImplementedError()
    }

    private fun handleScaleY(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {
        throw kotlin.NotImplementedError()
    }

    /**
     * Shadow toggling is a no-op until a shadow brush has been cached.
     */
    private fun disableShadow(paint: Paint) {

        if (cachedShadow == null) {
            return
        }

        paint.clearShadowLayer()
    }

    /**
     * Restores the cached shadow; does nothing when none is cached.
     */
    private fun activateShadow(paint: Paint) {

        if (cachedShadow == null) {
            return
        }

        paint.setShadowLayer(
            cachedShadow!!.bluramount.toFloat(),
            cachedShadow!!.offset.x.toFloat(),
            cachedShadow!!.offset.y.toFloat(),
            cachedShadow!!.shadowcolor
        )
    }

    private fun handleShadowBrush(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        // A "value" key removes the shadow. Otherwise the indexed shadow is applied at once and
        // kept so activateShadow can restore it later.
        if (obj.has("value")) {
            paint?.clearShadowLayer()
            cachedShadow = null
        } else {

            val index = obj.getInt("index")
            val brush = getCachedShadowBrush(index)!!

            cachedShadow = brush

            paint?.setShadowLayer(
                cachedShadow!!.bluramount.toFloat(),
                cachedShadow!!.offset.x.toFloat(),
                cachedShadow!!.offset.y.toFloat(),
                cachedShadow!!.shadowcolor
            )
        }
    }

    private fun handleTransparency(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getFloat("value")

        if (isTemplate) {
            addTemplateAction("Transparency", value.toString())
        } else {
            // Transparency is a percentage where 0 is opaque; 25 gives pct 0.75, and 255 × 0.75 =
            // 191.25 rounds to alpha 191, while 100 gives alpha 0.
            val pct = (100.0 - value) / 100.0
            paint?.alpha = (255 * pct).roundToInt()
            mTransparency = paint!!.alpha
        }
    }

    private fun handleUnderline(obj: JSONObject, isTemplate: Boolean, paint: Paint?) {

        val value = obj.getBoolean("value")

        if (isTemplate) {
            addTemplateAction("Underline", value.toString())
        } else {
            paint?.isUnderlineText = value
            mUnderline = value
        }
    }

    private fun addPageItem(pageIndex: xojonumber, item: PDFPageItem) {
        // Page numbers arrive one-based and are stored zero-based, so page 1 is key 0 and page 3
        // is key 2.
        val key = pageIndex.toInt() - 1
        pageItems.getOrPut(key) { mutableListOf() }.add(item)
    }

    private fun forEachPageItems(visitor: (Int, List<PDFPageItem>) -> Unit) {
        // Keys are sorted so pages are visited in index order whatever order items were added in;
        // pages with no items are skipped.
        val keys = pageItems.keys.sorted()
        for (key in keys) {
            val items = pageItems[key] ?: continue
            if (items.isEmpty()) {
                continue
            }
            visitor(key, items)
        }
    }
    
}
