/*
 * Represents one scatter-chart point as x, y and a radius, all starting at zero. The three-value
 * constructor forwards to the public constructor method, which can also be called later to reset
 * all three fields at once.
 */
package com.privora.android

open class chartscatterdatapoint {

	@XojoIntrospection(OrigName = "X", OrigType = "Double")
	open var x: xojonumber = com.privora.android.invoke(0.0)

	@XojoIntrospection(OrigName = "Y", OrigType = "Double")
	open var y: xojonumber = com.privora.android.invoke(0.0)

	@XojoIntrospection(OrigName = "Radius", OrigType = "Double")
	open var radius: xojonumber = com.privora.android.invoke(0.0)

	constructor(c: Char) : this()

	constructor()

	@XojoIntrospection(OrigName = "Constructor")
	constructor(x: xojonumber, y: xojonumber, radius: xojonumber) {

		this.constructor(x, y, radius)

	}

	fun constructor(x: xojonumber, y: xojonumber, radius: xojonumber) {

		this.x = x
		this.y = y
		this.radius = radius

	}

	companion object {

		/**
		 * Accepts a point or a variant wrapping one. Null input or a null variant value raises
		 * nilobjectexception, and any other type raises illegalcastexception.
		 */
		inline operator fun invoke(tocast: Any?): chartscatterdatapoint {

			if (null == tocast) {

				throw nilobjectexception()

			}

			else {

				try {

					return when (tocast) {

						is xojovariant -> tocast.variantvalue as chartscatterdatapoint
						is chartscatterdatapoint -> tocast
						else -> throw illegalcastexception()

					}

				}

				catch (ncp: NullPointerException) {

					throw nilobjectexception()

				}

				catch (ccp: ClassCastException) {

					throw illegalcastexception()

				}

			}

		}

		@JvmStatic
		fun _DebugInit() {

			@Suppress("DEPRECATION")
			val debugKeep = 42

		}

	}

}
