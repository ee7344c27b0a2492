/*
 * Presents an Android Bitmap as a grid of logical pixels, each covering a block of physical pixels
 * sized by scaled display density. The Bitmap constructor sizes that grid once through initBuffer.
 * The getter samples the centre of a block and the setter paints the whole block. Surfaces from
 * the no-argument or Char constructors have no bitmap, so they must not be used for pixel calls.
 */
package com.privora.android

import android.graphics.Bitmap
import kotlin.jvm.JvmStatic

public open class rgbsurface {
  
  public companion object { 
      
      @JvmStatic
      public fun _DebugInit() {
        val keep = 42
    }

    /**
     * Takes an rgbsurface or a xojovariant holding one. A null input raises nilobjectexception,
     * and other types or failed casts raise illegalcastexception.
     */
    public operator fun invoke(tocast: Any?): rgbsurface {
      if (tocast == null) {
        throw nilobjectexception()
      }
      try {
        return if (tocast is xojovariant) (tocast.variantvalue as rgbsurface) else if (tocast is rgbsurface) tocast else throw illegalcastexception()
      } catch(e: NullPointerException) {
        throw nilobjectexception()
      } catch(e: ClassCastException) {
        throw illegalcastexception()
      }
    }
  }
  
  public lateinit var    _pic: Bitmap
  private var bufferWidth: Int = 0
  private var bufferHeight: Int = 0
  
  /**
   * These are computed once in initBuffer and not refreshed later. UserScaleX and UserScaleY stay
   * at 1.0 here, so the scales equal the density.
   */
  private var cachedScaleX: Float = 1.0f
  private var cachedScaleY: Float = 1.0f
  private var UserScaleX: Float = 1.0f
  private var UserScaleY: Float = 1.0f
  
  public constructor() {
  }
  
  public constructor(c: Char) : this()
  
  public constructor(pic: Bitmap) : this() {
    this._pic = pic
    initBuffer()
  }
  
  // Works out the bitmap's size in logical (scaled-density) pixel units
  private fun initBuffer() {
    // The logical grid has the bitmap size divided by density times user scale. A 300x150 bitmap
    // at scale 3 gives a 100x50 grid, and the minimum of 1 keeps it non-empty.
    val dpScale = mobileapplication._DisplayScaledDensity()
    cachedScaleX = dpScale * UserScaleX
    cachedScaleY = dpScale * UserScaleY

    bufferWidth  = (_pic.width / cachedScaleX).toInt().coerceAtLeast(1)
    bufferHeight = (_pic.height / cachedScaleY).toInt().coerceAtLeast(1)
  }
  
  /**
   * Out-of-range indices land on the nearest edge pixel instead of failing.
   */
  private fun clamp(value: Int, max: Int): Int = value.coerceIn(0, max - 1)
  
  @XojoIntrospection(OrigName="Pixel", OrigType="Color")
  public fun pixel(x: xojonumber, y: xojonumber): Int {
    // Reads come from the bitmap as it is now, with clamped coordinates.
    // Samples the centre of the logical pixel. For x=2 at scale 3, 2*3+1.5=7.5 gives column 7.
    val physX = clamp((x.toDouble() * cachedScaleX + cachedScaleX * 0.5f).toInt(), _pic.width)
    val physY = clamp((y.toDouble() * cachedScaleY + cachedScaleY * 0.5f).toInt(), _pic.height)
    
    return _pic.getPixel(physX, physY)
  }
  
  public fun pixel(x: xojonumber, y : xojonumber, value: Int) {
    val xi = x.toInt()
    val yi = y.toInt()
    
    // Writes outside the logical grid are dropped silently.
    if (xi in 0 until bufferWidth && yi in 0 until bufferHeight) {
      val scaleX = cachedScaleX
      val scaleY = cachedScaleY

      // At scale 2.5, x=0 covers columns 0 to 1 and x=1 covers columns int(2.5)=2 to int(5.0)=5
      // exclusive. The blocks therefore tile without gaps or overlap.
      val startX = (x.toDouble() * scaleX).toInt()
      val startY = (y.toDouble() * scaleY).toInt()
      val endX   = ((x.toDouble() + 1.0) * scaleX).toInt()
      val endY   = ((y.toDouble() + 1.0) * scaleY).toInt()

      for (physY in startY until endY) {
        // Clamping covers blocks that run past the edge. For example, a bitmap 2 pixels wide at
        // scale 3 still gets one logical column, and that column spans physical columns 0 to 2, so
        // column 2 is clamped to 1.
        val safeY = clamp(physY, _pic.height)
        for (physX in startX until endX) {
          val safeX = clamp(physX, _pic.width)
          _pic.setPixel(safeX, safeY, value)
        }
      }
    }
  }
  
  @XojoIntrospection(OrigName="FloodFill")
  @Suppress("PropertyName")  
  public fun floodfill(x: xojonumber, y: xojonumber, value: Int)  {
    throw platformnotsupportedexception("FloodFill() not yet supported.")
  }
  
  @XojoIntrospection(OrigName="Transform")
  @Suppress("PropertyName")  
  public fun transform(colormap: xojoarray<xojonumber>)  {
    throw platformnotsupportedexception("Transform() not yet supported.")
  }
  
  @Suppress("PropertyName")  
  public fun transform(redmap: xojoarray<xojonumber>, greenmap: xojoarray<xojonumber>, bluemap: xojoarray<xojonumber>) {
    throw platformnotsupportedexception("Transform() not yet supported.")
  }
}
