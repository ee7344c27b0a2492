/*
 * Read-only snapshot of one pointer contact, holding its position, pressure and size. Outside code
 * can set these only through the three-argument constructor. The companion invoke casts variants
 * or instances to this type and maps null and bad casts to the library's exceptions.
 */
package com.privora.android

@Open
class pointerevent() {
  @Open public constructor(c: Char) : this()

  /**
   * position stays null when the object is built with no arguments or with the Char constructor.
   */
  @com.privora.android.XojoIntrospection(OrigName = "Position", OrigType = "Point", CanWrite = false) final var position: point? = null
    private set

  /**
   * Pressure and size default to 0.0 unless the three-argument constructor supplies them.
   */
  @com.privora.android.XojoIntrospection(OrigName = "Pressure", OrigType = "Double", CanWrite = false) final var pressure : xojonumber = xojonumber(0.0)
    private set

  @com.privora.android.XojoIntrospection(OrigName = "Size", OrigType = "Double", CanWrite = false) final var size : xojonumber = xojonumber(0.0)
    private set

  @Open public constructor(pos: point, pr: xojonumber, sz: xojonumber) : this() {
    position = pos
    pressure = pr
    size = sz
  }

  @com.privora.android.KotlinAccessFriendsOnly public companion object {
    // Debug hook; has no effect
    @JvmStatic
    fun _DebugInit() {
      val keep = 42
    }

    /**
     * A variant whose value cannot be cast ends in illegalcastexception, not in a raw
     * ClassCastException.
     */
    @Open public operator fun invoke(tocast: kotlin.Any?) : pointerevent {
      if (tocast == null) {
        throw nilobjectexception()
      }
      return try {
        when (tocast) {
          is xojovariant -> tocast.variantvalue as pointerevent

          is pointerevent -> tocast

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
