/*
 * Wraps an Android Path. Callers give coordinates in display-independent units, and each one is
 * multiplied by the display scaled density before it is added. The current point and the bounds
 * are divided by that density again when they are reported. Every builder method is synchronized
 * on the instance, and all of them except addarc record the scaled end point in _CurrentPoint.
 * bounds and contains read the path without that lock. The companion invoke turns a variant or a
 * graphicspath into this type and raises the library's own exceptions for null or a failed cast.
 */
package com.privora.android

import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import kotlin.math.roundToInt

public open class graphicspath()
{
    /**
     * The Char is ignored; this only delegates to the primary constructor.
     */
    public constructor(c: Char) : this()

    /**
     * Created once and never replaced. Path() and handle both return this same object, so any
     * change made through them also changes this wrapper's geometry.
     */
    private val path: Path = android.graphics.Path()

    public fun Path(): Path {
        return this.path
    }

    /**
     * Read again on each use, so every conversion uses the density reported at that moment.
     */
    private val dpScale: Float get() = mobileapplication._DisplayScaledDensity()

    /**
     * Held in device pixels, already multiplied by dpScale, and it starts at the origin.
     */
    private var _CurrentPoint: point = point(com.privora.android.invoke(0), com.privora.android.invoke(0))

    @XojoIntrospection(OrigName = "CurrentPoint", OrigType = "Point", CanWrite = false)
    public open val currentpoint: point get() = point(this._CurrentPoint.x.toFloat() / this.dpScale, this._CurrentPoint.y.toFloat() / this.dpScale)

    @XojoIntrospection(OrigName = "IsEmpty", OrigType = "Boolean", CanWrite = false)
    public open val isempty: Boolean get() = this.path.isEmpty

    @XojoIntrospection(OrigName = "IsRectangle", OrigType = "Boolean", CanWrite = false)
    public open val isrectangle: Boolean
        get() = this.path.isRect(null)

    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr", CanWrite = false)
    public open val handle: Any?
        get() = this.path

    @XojoIntrospection(OrigName = "AddArc")
    @Synchronized
    public open fun addarc(x: xojonumber, y: xojonumber, radius: xojonumber, startAngle: xojonumber, endAngle: xojonumber, counterclockwise: Boolean) {
        // Convert angles from radians to degrees and adjust sweep based on counterclockwise flag
        var startAngleDegrees = Math.toDegrees(startAngle.toDouble()).toFloat()
        val endAngleDegrees = Math.toDegrees(endAngle.toDouble()).toFloat()

        // Example: start 0 and end π/2 radians give 0° and 90°, so the sweep is 90. With
        // counterclockwise set it becomes -270, drawing the other way round. Equal angles give 0,
        // or -360 when counterclockwise, which Path.arcTo draws as nothing.
        var sweepAngleDegrees = (endAngleDegrees + 360 - startAngleDegrees) % 360

        // Adjust sweep angle based on counterclockwise flag
        if (counterclockwise) {
            sweepAngleDegrees -= 360f
        }

        // These four values are the square that bounds the circle, in pixels. Example: centre (10,
        // 10), radius 5 and dpScale 2 give 10, 10, 30, 30.
        val left = (x - radius).toFloat() * this.dpScale
        val top = (y - radius).toFloat() * this.dpScale
        val right = (x + radius).toFloat() * this.dpScale
        val bottom = (y + radius).toFloat() * this.dpScale

        // With forceMoveTo false, a line joins the current point to the arc start. currentpoint is
        // not updated here. A full turn or more either way is the whole circle, drawn as two halves.
        if (Math.abs(endAngleDegrees - startAngleDegrees) >= 360f) {
            sweepAngleDegrees = if (counterclockwise) -180f else 180f
            path.arcTo(left, top, right, bottom, startAngleDegrees, sweepAngleDegrees, false)
            // Moving the start by the half sweep lets the call below draw the other half. Example:
            // start 0° becomes 180°.
            startAngleDegrees += sweepAngleDegrees
        }
        path.arcTo(left, top, right, bottom, startAngleDegrees, sweepAngleDegrees, false)
    }

    @XojoIntrospection(OrigName = "AddCurveToPoint")
    @Synchronized
    public open fun addcurvetopoint(cp1x: xojonumber, cp1y: xojonumber, cp2x: xojonumber, cp2y: xojonumber, x: xojonumber, y: xojonumber) {
        // Both control points and the end point are scaled, but only the end point becomes the
        // current point.
        val x1 = cp1x.toFloat() * this.dpScale
        val y1 = cp1y.toFloat() * this.dpScale
        val x2 = cp2x.toFloat() * this.dpScale
        val y2 = cp2y.toFloat() * this.dpScale
        val x3 = x.toFloat() * this.dpScale
        val y3 = y.toFloat() * this.dpScale

        this._CurrentPoint = point(x3, y3)
        path.cubicTo(x1, y1, x2, y2, x3, y3)
    }

    @XojoIntrospection(OrigName = "AddLineToPoint")
    @Synchronized
    public open fun addlinetopoint(x: xojonumber, y: xojonumber) {
        val x1 = x.toFloat() * this.dpScale
        val y1 = y.toFloat() * this.dpScale
        this._CurrentPoint = point(x1, y1)
        path.lineTo(x1, y1)
    }

    @XojoIntrospection(OrigName = "AddQuadraticCurveToPoint")
    @Synchronized
    public open fun addquadraticcurvetopoint(cpX: xojonumber, cpY: xojonumber, x: xojonumber, y: xojonumber) {
        val x1 = cpX.toFloat() * this.dpScale
        val y1 = cpY.toFloat() * this.dpScale
        val x2 = x.toFloat() * this.dpScale
        val y2 = y.toFloat() * this.dpScale

        this._CurrentPoint = point(x2, y2)
        path.quadTo(x1, y1, x2, y2)
    }

    @XojoIntrospection(OrigName = "AddRectangle")
    @Synchronized
    public open fun addrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        val left = x.toFloat() * this.dpScale
        val top = y.toFloat() * this.dpScale
        val right = (x + width).toFloat() * this.dpScale
        val bottom = (y + height).toFloat() * this.dpScale

        // The current point is set to the rectangle's top-left corner.
        this._CurrentPoint = point(left, top)
        path.addRect(left, top, right, bottom, Path.Direction.CW)
    }

    @XojoIntrospection(OrigName = "AddRectangle")
    @Synchronized
    @Throws(nilobjectexception::class)
    public open fun addrectangle(r: rect?) {
        // A null rect raises nilobjectexception here, before the overload that does the work is
        // reached.
        if (r == null) throw nilobjectexception()
        addrectangle(r.left, r.top, r.width, r.height)
    }

    @XojoIntrospection(OrigName = "AddRoundRectangle")
    @Synchronized
    public open fun addroundrectangle(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber, cornerWidth: xojonumber, cornerHeight: xojonumber) {
        val left = x.toFloat() * this.dpScale
        val top = y.toFloat() * this.dpScale
        val right = (x + width).toFloat() * this.dpScale
        val bottom = (y + height).toFloat() * this.dpScale
        val xRadii = cornerWidth.toFloat() * this.dpScale
        val yRadii = cornerHeight.toFloat() * this.dpScale

        this._CurrentPoint = point(left, top)

        // Each corner gets the same x radius and y radius, and the array alternates between the
        // two.
        val radii = floatArrayOf(xRadii, yRadii, xRadii, yRadii, xRadii, yRadii, xRadii, yRadii, xRadii, yRadii, xRadii, yRadii, xRadii, yRadii, xRadii, yRadii)

        path.addRoundRect(left, top, right, bottom, radii, Path.Direction.CW)
    }

    @XojoIntrospection(OrigName = "AddRoundRectangle")
    @Synchronized
    public open fun addroundrectangle(r: rect?, cornerWidth: xojonumber, cornerHeight: xojonumber) {
        if (r == null) throw nilobjectexception()
        addroundrectangle(r.left, r.top, r.width, r.height, cornerWidth, cornerHeight)
    }

    @XojoIntrospection(OrigName = "Bounds", OrigType = "Rect")
    public open fun bounds(): rect {
        val bounds = RectF()
        // The bounds are found in pixels and then divided back to units. Example: with dpScale 2,
        // a pixel left of 20 and width of 40 give x 10 and width 20.
        path.computeBounds(bounds, true)

        val x = xojonumber((bounds.left) / this.dpScale, _doubletype)
        val y = xojonumber((bounds.top) / this.dpScale, _doubletype)
        val width = xojonumber((bounds.width()) / this.dpScale, _doubletype)
        val height = xojonumber((bounds.height()) / this.dpScale, _doubletype)
        val r = rect(x, y, width, height)

        return r
    }

    @XojoIntrospection(OrigName = "Contains", OrigType = "Boolean")
    public open fun contains(x: xojonumber, y: xojonumber): Boolean {
        val x1 = x.toFloat() * this.dpScale
        val y1 = y.toFloat() * this.dpScale
        val bounds = RectF()
        path.computeBounds(bounds, true)

        val region = Region()
        // The region is clipped to the path bounds rounded to whole pixels, so any point outside
        // those bounds tests false.
        region.setPath(path, Region(bounds.left.roundToInt(), bounds.top.roundToInt(), bounds.right.roundToInt(), bounds.bottom.roundToInt()))

        // The test point is rounded to the nearest pixel. Example: 10.4 units at dpScale 2 is
        // 20.8, which tests pixel 21.
        val result = region.contains(x1.roundToInt(), y1.roundToInt())
        return result
    }

    @XojoIntrospection(OrigName = "Contains", OrigType = "Boolean")
    @Throws(nilobjectexception::class)
    public open fun contains(p: point?): Boolean {
        // A null point throws nilobjectexception instead of reaching the coordinate overload.
        return if (p != null) this.contains(p.x, p.y) else throw nilobjectexception()
    }

    @XojoIntrospection(OrigName = "MoveToPoint")
    @Synchronized
    public open fun movetopoint(x: xojonumber, y: xojonumber) {
        val x1 = x.toFloat() * this@graphicspath.dpScale
        val y1 = y.toFloat() * this@graphicspath.dpScale

        this._CurrentPoint = point(x1, y1)
        path.moveTo(x1, y1)
    }

    public companion object {
        @JvmStatic
        public fun _DebugInit() {
            val keep = 42
        }

        /**
         * Null input fails at once. A variant is unwrapped through variantvalue, and any other
         * type raises illegalcastexception.
         */
        public fun invoke(tocast: Any?): graphicspath {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
				val graphicspath1: graphicspath
				if (tocast is xojovariant)
				{
					val variantvalue = tocast.variantvalue
					graphicspath1 = variantvalue as graphicspath
				} else if (tocast is graphicspath)
				{
					graphicspath1 = tocast
				} else {
					throw illegalcastexception();
				}
				return graphicspath1
			} catch(e: NullPointerException) {
				throw nilobjectexception()
			} catch(e: ClassCastException) {
				throw illegalcastexception()
			}
        }

    }
}
