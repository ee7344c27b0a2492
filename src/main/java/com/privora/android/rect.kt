/*
 * Holds an axis-aligned rectangle as a mutable origin point and size, and derives its edges and
 * centers from those two objects on every read. Edge setters differ: left and top move the origin
 * and keep the size, while right and bottom keep the origin and change the size. The constructors
 * run the overridable constructor methods after the field initializers, so a subclass can hook
 * setup without its own constructor. Geometry queries such as contains, intersection, union and
 * the splits read the derived edges, and only the split methods and offset change this instance.
 */
package com.privora.android

open class rect {

    // Creates the instance without running constructor()
    constructor(c: Char)

    /**
     * origin and size are initialised for every constructor, including the Char one, so they are
     * never missing when the constructor methods write into them.
     */
    @XojoIntrospection(OrigName = "Origin", OrigType = "Point" )
    public open var origin : point = point()

    @XojoIntrospection(OrigName = "Size", OrigType = "Size" )
    public open var size : size = size()

    constructor() {
        // Runs the no-argument constructor method, which is empty here, so an override in a
        // subclass decides what a blank rectangle does.
        this.constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) : this() {
        // Delegation to this() runs the no-argument constructor method first, and then the
        // four-value method fills origin and size.
        this.constructor(x, y, width, height)
    }

    constructor(p: point?, s: size?) : this() {
        // A null point or size fails at !! with Kotlin's NullPointerException, before anything is
        // written, rather than with nilobjectexception.
        this.constructor(p!!.x, p.y, s!!.width, s.height)
    }

    public open fun constructor() {}

    public open fun constructor(x: xojonumber, y: xojonumber, width: xojonumber, height: xojonumber) {
        // Writes into the existing origin and size objects instead of replacing them, so anything
        // already holding those objects sees the new values.
        origin.x = x
        origin.y = y

        size.width = width
        size.height = height
    }

    @XojoIntrospection(OrigName = "Bottom", OrigType= "Double")
    open var bottom: xojonumber
        get() = xojonumber(origin.y + size.height, _doubletype)
        @Synchronized
        set(value) { size.height = size.height + (value - bottom) }

    @XojoIntrospection(OrigName = "Center", OrigType= "Point")
    open var center: point
        get() = point(horizontalcenter, verticalcenter)
        @Synchronized
        set(value) {
            // Goes through the two center setters, which move the origin and leave the size
            // unchanged.
            horizontalcenter = value.x
            verticalcenter = value.y
        }

    @XojoIntrospection(OrigName = "Height", OrigType= "Double")
    open var height: xojonumber
        get() = size.height
        @Synchronized
        set(value) { size.height = value }

    @XojoIntrospection(OrigName = "HorizontalCenter", OrigType= "Double")
    open var horizontalcenter: xojonumber
        get() = xojonumber((size.width / com.privora.android.invoke(2)) + origin.x, _doubletype)
        @Synchronized
        set(value) { origin.x = value - round((size.width / 2)) }

    @XojoIntrospection(OrigName = "Left", OrigType= "Double")
    open var left: xojonumber
        get() = origin.x
        /**
         * Moving left shifts right by the same amount, because the width is kept.
         */
        @Synchronized
        set(value) { origin.x = value }

    @XojoIntrospection(OrigName = "Right", OrigType= "Double")
    open var right: xojonumber
        get() = xojonumber(origin.x + size.width, _doubletype)

        /**
         * Left stays fixed and the width absorbs the change, which mirrors the bottom setter.
         */
        @Synchronized
        set(value) { size.width = size.width + (value - right) }

    @XojoIntrospection(OrigName = "Top", OrigType= "Double")
    open var top: xojonumber
        get() = origin.y
        @Synchronized
        set(value) { origin.y = value }

    @XojoIntrospection(OrigName = "VerticalCenter", OrigType= "Double")
    open var verticalcenter: xojonumber
        get() = xojonumber((size.height / com.privora.android.invoke(2)) + origin.y, _doubletype)
        @Synchronized
        set(value) { origin.y = value - round((size.height / 2)) }

    @XojoIntrospection(OrigName = "Width", OrigType= "Double")
    open var width: xojonumber
        get() = size.width
        @Synchronized
        set(value) { size.width = value }

    @XojoIntrospection(OrigName = "Clone", OrigType= "Rect")
    public open fun clone_2(): rect {
        // The copy gets its own origin and size objects from the constructor, so later edits to
        // either rectangle do not move the other.
        return rect(origin.x, origin.y, size.width, size.height)
    }

    @XojoIntrospection(OrigName = "Contains", OrigType = "Boolean")
    @Throws(nilobjectexception::class)
    open operator fun contains(other: rect?): Boolean {
        if (other == null) {
            throw nilobjectexception()
        }
        // Edges are inclusive, so a rectangle equal to this one is contained.
        return other.left >= left && other.top >= top && other.right <= this.right && other.bottom <= bottom
    }

    @XojoIntrospection(OrigName = "Contains", OrigType = "Boolean")
    open operator fun contains(p: point?): Boolean {
        if (p == null) {
            throw nilobjectexception()
        }
        val rectTop = origin.y
        val rectLeft = origin.x
        val rectBottom = xojonumber(origin.y + size.height, _doubletype)
        val rectRight = xojonumber(origin.x + size.width, _doubletype)

        // Bounds are inclusive: in (0,0,10,10) the point (10,10) on the corner counts as inside.
        return rectLeft <= p.x && p.x <= rectRight && rectTop <= p.y && p.y <= rectBottom
    }

    @XojoIntrospection(OrigName = "Contains", OrigType = "Boolean")
    public open fun contains(x: xojonumber, y: xojonumber): Boolean {
        val p = point(x, y)
        return contains(p)
    }

    @XojoIntrospection(OrigName = "Intersection", OrigType= "Rect")
    @Throws(nilobjectexception::class)
    public open fun intersection(other: rect?): rect {
        if (other == null) {
            throw nilobjectexception()
        }
        val r = rect()
        // r.left and r.top are set before the width and height, because those two lines subtract
        // them. For (0,0,10,10) and (5,5,10,10) the result is (5,5,5,5).
        r.left = max(left, other.left)
        r.top = max(top, other.top)
        // Rectangles that do not overlap give a width or height of zero or less. Only intersects
        // reports overlap.
        r.width = min(right, other.right) - r.left
        r.height= min(bottom, other.bottom) - r.top
        return r
    }

    @XojoIntrospection(OrigName = "Intersects", OrigType = "Boolean")
    public open fun intersects(other: rect?): Boolean {
        // Unlike the other methods here, a null argument gives false instead of an exception.
        val otherRect = other ?: return false

        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        if (bottom <= otherRect.top) {
            return false
        }
        if (top >= otherRect.bottom) {
            return false
        }
        if (right <= otherRect.left) {
            return false
        }
        if (left >= otherRect.right) {
            return false
        }
        return true
    }

    @XojoIntrospection(OrigName = "LocalPoint", OrigType= "Point")
    @Throws(nilobjectexception::class)
    public open fun localpoint(p: point?): point {
        if (p == null) {
            throw nilobjectexception()
        }
        // Subtracts this origin: with origin (10,20), the point (15,25) becomes (5,5).
        return point(xojonumber(p.x - origin.x, _doubletype), xojonumber(p.y - origin.y, _doubletype))
    }

    @XojoIntrospection(OrigName = "LocalRect", OrigType= "Rect")
    @Throws(nilobjectexception::class)
    public open fun localrect(other: rect?): rect {
        if (other == null) {
            throw nilobjectexception()
        }
        val result = rect()
        result.size = other.size.clone()
        // Other's origin expressed relative to this rectangle's origin, as localpoint does for a
        // point; other's size is cloned unchanged.
        result.origin = localpoint(other.origin)
        return result
    }

    @XojoIntrospection(OrigName = "Offset")
    public open fun offset(deltaX: xojonumber, deltaY: xojonumber) {
        // Only the origin moves, through its translate method, so the size and the width and
        // height are kept.
        origin.translate(deltaX, deltaY)
    }

    @XojoIntrospection(OrigName = "SplitHorizontal", OrigType= "Rect")
    public open fun splithorizontal(x: xojonumber): rect? {
        // x must lie strictly inside. Otherwise the method returns null and leaves this rectangle
        // unchanged.
        if (x <= left || x >= right) {
            return null
        }

        val selfWidth = xojonumber(x - left, _doubletype)
        val otherWidth = xojonumber(width - selfWidth, _doubletype)

        val other = rect()
        other.top = top
        other.height = height
        other.left = x
        other.width = otherWidth

        // Shrinks this rectangle to the left part. With left 0, width 100 and x 30, this keeps
        // width 30, and the returned part has left 30 and width 70.
        width = selfWidth

        return other
    }

    @XojoIntrospection(OrigName = "SplitVertical", OrigType= "Rect")
    public open fun splitvertical(y: xojonumber): rect? {
        // y must lie strictly between top and bottom. This rectangle keeps the upper part and the
        // returned one covers the rest.
        if (y <= top || y >= bottom) {
            return null
        }

        val selfHeight = xojonumber(y - top, _doubletype)
        val otherHeight = xojonumber(height - selfHeight, _doubletype)

        val other = rect()
        other.left = left
        other.width = width
        other.top = y
        other.height = otherHeight

        height = selfHeight

        return other
    }

    @XojoIntrospection(OrigName = "Union", OrigType= "Rect")
    @Throws(nilobjectexception::class)
    public open fun union(other: rect?): rect {
        if (other == null) {
            throw nilobjectexception()
        }
        val r = rect()
        r.origin.x = min(origin.x, other.origin.x)
        r.origin.y = min(origin.y, other.origin.y)
        // Gives the smallest box that covers both: (0,0,10,10) with (5,5,10,10) gives (0,0,15,15).
        r.size.width = max(right, other.right) - r.origin.x
        r.size.height = max(bottom, other.bottom) - r.origin.y
        return r
    }

    /**
     * A null target orders this rectangle first, by returning 1. Rectangles whose origin and size
     * differ are ordered only by comparing their sizes, so the origin only matters for equality.
     */
    fun compareTo(target: rect?): Int {
        val t = target ?: return 1
        if (t.origin == origin && t.size == size) {
            return 0
        } else if (t.size < size) {
            return 1
        } else {
            return -1
        }
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Casts any value to rect. Null raises nilobjectexception, a xojovariant is unwrapped and
         * cast, and any other non-rect raises illegalcastexception.
         */
        operator fun invoke(tocast: Any?): rect {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as rect
                } else {
                    if (tocast !is rect) {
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

}
