/*
 * Holds one name and value pair taken from a XojoAttributes annotation. typeinfo and
 * constructorinfo build one per entry through the internal constructor, which wraps the value
 * string in a new xojovariant.
 */
package com.privora.android.introspection

import com.privora.android.XojoIntrospection
import com.privora.android.xojostring
import com.privora.android.xojovariant

import kotlin.jvm.JvmStatic

public open class attributeinfo()
{
    constructor( c: Char ): this()

    internal constructor( n: xojostring, v: xojostring ): this()
    {
        _Name = n
        value = xojovariant(v)
    }

    companion object
    {
        @JvmStatic
        fun _DebugInit()
        {
            val keep = 42
        }
    }
    
    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite=false)
    public val name : xojostring
        get() = _Name
    /**
     * Set only by the internal constructor, which name reads through.
     */
    lateinit var _Name : xojostring
    
    @XojoIntrospection(OrigName = "Value", OrigType = "Variant", CanWrite=false)
    public var value: xojovariant? = null
        get
        set

}
