/*
 * Stylesheet document type built on xmldocument. It can be created empty, from source text, from a
 * file or from a DOM Document, and its companion cast unwraps variants.
 */
package com.privora.android

import org.w3c.dom.Document

open class xmlstylesheet : com.privora.android.xmldocument {
	@XojoIntrospection(OrigName = "Constructor")
	constructor() : super() {
	}

	@XojoIntrospection(OrigName = "Constructor")
	constructor(xsl:xojostring) : super(xsl) {
	}

	@XojoIntrospection(OrigName = "Constructor")
	constructor(file:folderitem?) : super(file) {
	}

	constructor(c: Char) : this()

	constructor(doc: Document) : super(doc) {
	}


	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}

		// Casts a variant or object to xmlstylesheet, raising Xojo exceptions on failure
		operator fun invoke(tocast: Any?): xmlstylesheet {
			// A null argument, or a variant whose value is null, raises nilobjectexception. Any
			// other type, or a variant holding another type, raises illegalcastexception.
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				return if (tocast is xojovariant) {
					tocast.variantvalue as xmlstylesheet
				} else if (tocast is xmlstylesheet) {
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
