/*
 * Holds an object through a Java WeakReference so it can still be garbage collected, handing it
 * back wrapped in a xojovariant, or null once it has been collected. The constructors delegate to
 * the open constructor methods, which assign WeakRef.
 */
package com.privora.android

import java.lang.ref.WeakReference

open class weakref {

    lateinit private var WeakRef: WeakReference<Any>

    constructor(c: Char) {
    }

    constructor() {
      // The empty constructor method leaves WeakRef unassigned, so reading value on such an
      // instance throws UninitializedPropertyAccessException.
      this.constructor()
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(obj: Any?): this() {
      this.constructor(obj)
    }

    open fun constructor() {}

    open fun constructor( obj: Any? ) {
      WeakRef = java.lang.ref.WeakReference(obj)
    }

    @XojoIntrospection(OrigName = "Value", OrigType = "Object", CanWrite = false)
    open val value: xojovariant?
      get() {
        var ref = WeakRef.get()
        return if( ref == null) null else xojovariant(ref)
      }

    companion object {

        @JvmStatic fun _DebugInit() { val keep = 42 }

        /**
         * Unwraps a xojovariant before casting; a null argument or null variant value raises
         * nilobjectexception, a wrong type raises illegalcastexception.
         */
        operator fun invoke(tocast: Any?): com.privora.android.weakref = if (tocast == null) { throw nilobjectexception() } else try { if( tocast is xojovariant ) tocast.variantvalue as com.privora.android.weakref else tocast as com.privora.android.weakref } catch (e: NullPointerException) { throw nilobjectexception() } catch (e: ClassCastException) { throw illegalcastexception() }
    }
}
