/*
 * Wraps a DOM CDATA section node as an xmlnode and adds no behaviour of its own. Its constructors
 * forward to xmlnode. The companion invoke converts a value or a xojovariant to this type, raising
 * nilobjectexception or illegalcastexception.
 */
package com.privora.android

import org.w3c.dom.Node

open class xmlcdatasection: xmlnode {

    constructor( node: Node): super(node) {
    }

    constructor(): super() {
    }

    constructor(c: Char): this() {
    }

    companion object {

        @JvmStatic fun _DebugInit() { val keep = 42 }

        operator fun invoke(tocast: Any?): com.privora.android.xmlcdatasection = if (tocast == null) { throw nilobjectexception() } else try { if( tocast is xojovariant ) tocast.variantvalue as com.privora.android.xmlcdatasection else tocast as com.privora.android.xmlcdatasection } catch (e: NullPointerException) { throw nilobjectexception() } catch (e: ClassCastException) { throw illegalcastexception() }
    }
}
