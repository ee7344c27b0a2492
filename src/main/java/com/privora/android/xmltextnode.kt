/*
 * XML text node wrapping a DOM node, with a companion cast that accepts either an xmltextnode or a
 * variant holding one.
 */
package com.privora.android

open class xmltextnode : com.privora.android.xmlnode {
	constructor(node: org.w3c.dom.Node) : super(node) {
	}

	constructor() : super() {
	}

	constructor(c: Char) : this()


	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}

		// Casts a variant or object to xmltextnode, raising Xojo exceptions on failure
		operator fun invoke(tocast: Any?): xmltextnode {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				// A variant wrapping some other node type fails this cast and surfaces as
				// illegalcastexception rather than ClassCastException.
				return if (tocast is xojovariant) {
					tocast.variantvalue as xmltextnode
				} else if (tocast is xmltextnode) {
					tocast
				} else {
					throw illegalcastexception()
				}
			} catch (e: NullPointerException) {
				throw nilobjectexception()
			} catch (e: ClassCastException) {
				throw illegalcastexception()
			}
		}
	}
}
