/*
 * A mutable point with double coordinates, offering cloning, Euclidean distance, translation in
 * place and an ordering. The companion's invoke casts a xojovariant or point back to point and
 * throws nilobjectexception or illegalcastexception otherwise.
 */
package com.privora.android

operator fun point.invoke(): point{
    return this
}

@Open
class point {
  @Open public constructor(c: Char)

  @Open public constructor() {
    constructor()
  }

  @Open @com.privora.android.XojoIntrospection(OrigName = "Constructor") public constructor(x: xojonumber, y: xojonumber) : this() {
    constructor(x, y)
  }

  /**
   * Float coordinates are stored as double-kind numbers.
   */
  @Open public constructor(x: Float, y: Float) : this() {
    this@point.x = xojonumber(x, _doubletype)
    this@point.y = xojonumber(y, _doubletype)
  }

  @com.privora.android.XojoIntrospection(OrigName = "X", OrigType = "Double") final var x: xojonumber = xojonumber(0.0)

  @com.privora.android.XojoIntrospection(OrigName = "Y", OrigType = "Double") final var y: xojonumber = xojonumber(0.0)

  // Hook run by the default constructor
  @Open open fun constructor() {}

  @Open open fun constructor(x: xojonumber, y: xojonumber) {
    this@point.x = x
    this@point.y = y
  }

  @Open @com.privora.android.XojoIntrospection(OrigName = "Clone", OrigType = "Point") open fun clone() : point? {
    return point(x, y)
  }

  @Open @com.privora.android.XojoIntrospection(OrigName = "DistanceTo", OrigType = "Double") open fun distanceto(other : point?) : xojonumber {
    if (other == null) {
      throw nilobjectexception()
    }
    val dx : xojonumber = xojonumber(other.x - x, _doubletype)
    val dy : xojonumber = xojonumber(other.y - y, _doubletype)
    // Euclidean distance: from (0, 0) to (3, 4) gives sqrt(9 + 16) = 5.
    return sqrt(dx * dx + (dy * dy))
  }

  /**
   * Moves this point in place; other holders of the same object see the change.
   */
  @Open @com.privora.android.XojoIntrospection(OrigName = "Translate") open fun translate(deltaX : xojonumber, deltaY : xojonumber) {
    x += deltaX
    y += deltaY
  }

  // Equal points compare as 0, otherwise ordered by the product x * y, then by x, then by y
  @com.privora.android.KotlinAccessFriendsOnly final operator fun compareTo(other : point?) = when {
    other == null -> {
      throw nilobjectexception()
    }
    x == other.x && y == other.y -> {
      0
    }
    // Example: (2, 3) against (1, 5) compares products 6 and 5, giving 1. Against (3, 2) the
    // products tie at 6 and x 2 < 3 gives -1.
    x * y > other.x * other.y -> {
      1
    }
    x * y < other.x * other.y -> {
      -1
    }
    x > other.x || (x == other.x && y > other.y) -> {
      1
    }
    else -> {
      -1
    }
  }

  @com.privora.android.KotlinAccessFriendsOnly public companion object {
    // Debug hook; has no effect
    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }

    @Open public operator fun invoke(tocast: kotlin.Any?) : point {
      if (tocast == null) {
        throw nilobjectexception()
      }
      return try {
        when (tocast) {
          is xojovariant -> tocast.variantvalue as point

          is point -> tocast

          else -> throw illegalcastexception()
        }
      } catch (e : kotlin.NullPointerException) {
        throw nilobjectexception()
      } catch (c : kotlin.ClassCastException) {
        throw illegalcastexception()
      }
    }
  }
}
