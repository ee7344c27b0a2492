package com.privora.android

/**
 * Holds the end-point and line type for a linear chart style; a new instance starts with bullet
 * end points and a solid line.
 */
open class chartlinearstyle {

	/**
	 * The Char overload never calls constructor(), and its argument is unused.
	 */
	constructor(c: Char)

	constructor() {

		// Calls the open constructor() method, so a subclass override runs before that subclass's
		// own property initializers.
		this.constructor()

	}

	open fun constructor() {}

	enum class endpoints(open val value: xojonumber) : _EnumInteger {

		none(invoke(0)),
		bullet(invoke(1)),
		cross(invoke(2)),
		crossrot(invoke(3)),
		dash(invoke(4)),
		line(invoke(5)),
		rect(invoke(6)),
		rectrounded(invoke(7)),
		rectrot(invoke(8)),
		star(invoke(9)),
		triangle(invoke(10)),

		; override fun IntegerValue() = value

		companion object {

			/**
			 * Looks up the entry with the given value; first throws NoSuchElementException when
			 * nothing matches, e.g. 11.
			 */
			operator fun invoke(value: xojonumber) =	entries.first { it.value == value }

		}

	}

	enum class linetypes(open val value: xojonumber) : _EnumInteger {

		dashed(invoke(0)),
		none(invoke(1)),
		solid(invoke(2)),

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
		 * A null input raises nilobjectexception, and a variant is unwrapped before the cast.
		 * NullPointerException and ClassCastException become the matching Xojo exceptions.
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
