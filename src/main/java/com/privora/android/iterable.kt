/*
 * Interface with one member: iterator returns an xojoarray of xojovariant values rather than a
 * separate iterator object.
 */
package com.privora.android

public interface iterable {
    @XojoIntrospection(OrigName = "Iterator", OrigType = "Iterator")
    fun iterator(): xojoarray<xojovariant>
}
