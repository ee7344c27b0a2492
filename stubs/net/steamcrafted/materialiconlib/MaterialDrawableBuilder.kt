// Stand-in for net.steamcrafted.materialiconlib.MaterialDrawableBuilder (a library that draws
// icons from an icon font), which no package registry serves. The icon font cannot be had, so the
// builder makes a real Drawable of the requested size and colour that shows a plain placeholder
// shape for the requested icon. IconValue holds only the icon names the runtime itself asks for; any
// other name is unknown to valueOf, and the caller's fallback applies.
package net.steamcrafted.materialiconlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

class MaterialDrawableBuilder private constructor(private val context: Context) {

    /** The placeholder drawn for an icon. Every shape covers the centre of the icon. */
    enum class PlaceholderShape { CIRCLE, SQUARE, TRIANGLE, DIAMOND, CROSS }

    /** The icons the runtime asks for by name, each with the placeholder that shows it. */
    enum class IconValue(val shape: PlaceholderShape) {
        BOOKMARK(PlaceholderShape.SQUARE),
        CAMERA(PlaceholderShape.CIRCLE),
        CHECK(PlaceholderShape.DIAMOND),
        CHECKBOX_MARKED_CIRCLE(PlaceholderShape.CIRCLE),
        CHEVRON_LEFT(PlaceholderShape.TRIANGLE),
        DELETE(PlaceholderShape.SQUARE),
        FAST_FORWARD(PlaceholderShape.TRIANGLE),
        FILE_DOCUMENT(PlaceholderShape.SQUARE),
        GROUP(PlaceholderShape.CIRCLE),
        MAGNIFY(PlaceholderShape.CIRCLE),
        PAUSE(PlaceholderShape.SQUARE),
        PLAY(PlaceholderShape.TRIANGLE),
        PLUS(PlaceholderShape.CROSS),
        REFRESH(PlaceholderShape.CIRCLE),
        REPLY(PlaceholderShape.TRIANGLE),
        REWIND(PlaceholderShape.TRIANGLE),
        STOP(PlaceholderShape.SQUARE)
    }

    private var icon: IconValue? = null
    private var sizePx: Int = -1
    private var color: Int = 0xFF000000.toInt()

    companion object {
        @JvmStatic
        fun with(context: Context): MaterialDrawableBuilder = MaterialDrawableBuilder(context)
    }

    fun setIcon(icon: IconValue): MaterialDrawableBuilder {
        this.icon = icon
        return this
    }

    /** Sets the size in density-independent pixels; the drawable's size is in pixels. */
    fun setSizeDp(size: Int): MaterialDrawableBuilder {
        sizePx = (size * context.resources.displayMetrics.density).roundToInt()
        return this
    }

    fun setColor(color: Int): MaterialDrawableBuilder {
        this.color = color
        return this
    }

    /** Returns the placeholder drawable; an icon must have been set. */
    fun build(): Drawable {
        val i = icon ?: throw IllegalStateException("Icon can't be null")
        return PlaceholderDrawable(i.shape, sizePx, color)
    }

    private class PlaceholderDrawable(val shape: PlaceholderShape, val size: Int, color: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }

        override fun getIntrinsicWidth(): Int = size
        override fun getIntrinsicHeight(): Int = size

        override fun draw(canvas: Canvas) {
            val b = bounds
            val w = b.width().toFloat()
            val h = b.height().toFloat()
            val l = b.left.toFloat()
            val t = b.top.toFloat()
            // The shape fills the middle of the bounds, leaving a margin of an eighth on each side.
            val m = minOf(w, h) / 8f
            when (shape) {
                PlaceholderShape.CIRCLE -> canvas.drawCircle(l + w / 2f, t + h / 2f, minOf(w, h) / 2f - m, paint)
                PlaceholderShape.SQUARE -> canvas.drawRect(l + m, t + m, l + w - m, t + h - m, paint)
                PlaceholderShape.TRIANGLE -> canvas.drawPath(Path().apply {
                    moveTo(l + m, t + m)
                    lineTo(l + w - m, t + h / 2f)
                    lineTo(l + m, t + h - m)
                    close()
                }, paint)
                PlaceholderShape.DIAMOND -> canvas.drawPath(Path().apply {
                    moveTo(l + w / 2f, t + m)
                    lineTo(l + w - m, t + h / 2f)
                    lineTo(l + w / 2f, t + h - m)
                    lineTo(l + m, t + h / 2f)
                    close()
                }, paint)
                PlaceholderShape.CROSS -> {
                    canvas.drawRect(l + m, t + h * 3f / 8f, l + w - m, t + h * 5f / 8f, paint)
                    canvas.drawRect(l + w * 3f / 8f, t + m, l + w * 5f / 8f, t + h - m, paint)
                }
            }
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
            invalidateSelf()
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
