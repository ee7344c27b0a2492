/*
 * Holds a chart line style as one endpoint marker and one line type, which default to bullet and
 * solid. Two nested enums map each option to a numeric code and back. The companion turns an
 * untyped value, either bare or wrapped in a variant, into an instance, or throws a typed
 * exception.
 */
package com.privora.android

open class chartlinearstyle {

	constructor(c: Char)

	/**
	 * Only the no-argument constructor runs the overridable constructor hook; the Char constructor
	 * skips it.
	 */
	constructor() {

		this.constructor()

	}

	open fun constructor() {}

	enum class endpoints(open val value: xojonumber) : _EnumInteger {

		none(com.privora.android.invoke(0)),
		bullet(com.privora.android.invoke(1)),
		cross(com.privora.android.invoke(2)),
		crossrot(com.privora.android.invoke(3)),
		dash(com.privora.android.invoke(4)),
		line(com.privora.android.invoke(5)),
		rect(com.privora.android.invoke(6)),
		rectrounded(com.privora.android.invoke(7)),
		rectrot(com.privora.android.invoke(8)),
		star(com.privora.android.invoke(9)),
		triangle(com.privora.android.invoke(10)),

		; override fun IntegerValue() = value

		companion object {

			/**
			 * Returns the first entry whose code equals value, so 11 or any other unmatched code
			 * throws NoSuchElementException.
			 */
			operator fun invoke(value: xojonumber) =	entries.first { it.value == value }

		}

	}

	enum class linetypes(open val value: xojonumber) : _EnumInteger {

		dashed(com.privora.android.invoke(0)),
		none(com.privora.android.invoke(1)),
		solid(com.privora.android.invoke(2)),

		; override fun IntegerValue() = value

		companion object {

			operator fun invoke(value: xojonumber) =	entries.first { it.value == value }

		}

	}

	@XojoIntrospection(OrigName = "EndPoint", OrigType = "ChartLinearStyle.EndPoints")
	open var endpoint: endpoints = endpoints.bullet

	@XojoIntrospection(OrigName = "Line", OrigType = "ChartLinearStyle.LineTypes")
	open var line: linetypes = linetypes.solid

	companion object {

		/**
		 * A variant holding null fails the non-null cast with NullPointerException, reported as
		 * nilobjectexception. A variant holding another type gives illegalcastexception.
		 */
		inline operator fun invoke(tocast: Any?): chartlinearstyle {

			if (null == tocast) {

				throw nilobjectexception()

			}

			else {

				try {

					return when (tocast) {

						is xojovariant -> tocast.variantvalue as chartlinearstyle
						is chartlinearstyle -> tocast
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
