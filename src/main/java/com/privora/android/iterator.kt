/*
 * Interface pairing movenext, which returns a Boolean, with value, which returns an xojovariant.
 * It defines no state or call order of its own.
 */
package com.privora.android

public interface iterator {
    @XojoIntrospection(OrigName = "MoveNext", OrigType = "Boolean")
    fun movenext(): Boolean

    @XojoIntrospection(OrigName = "Value", OrigType = "Variant")
    fun value(): xojovariant
}
