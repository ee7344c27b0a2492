/*
 * Declares the toolbar contract: a button count, adding at the end or at an index, removing one or
 * all buttons, indexed lookup, and a nullable overflow icon picture. Callers pass indexes as
 * xojonumber values.
 */
package com.privora.android

interface mobiletoolbar {
    @XojoIntrospection(OrigName = "Count", OrigType = "Integer")
    val count: xojonumber

    @XojoIntrospection(OrigName = "AddButton")
    fun addbutton(item: mobiletoolbarbutton?)

    @XojoIntrospection(OrigName = "AddButtonAt")
    fun addbuttonat(index: xojonumber, item: mobiletoolbarbutton?)

    @XojoIntrospection(OrigName = "RemoveAllButtons")
    fun removeallbuttons()

    @XojoIntrospection(OrigName = "RemoveButtonAt")
    fun removebuttonat(index: xojonumber)

    @XojoIntrospection(OrigName = "ButtonAt", OrigType = "MobileToolbarButton")
    fun buttonat(index: xojonumber): mobiletoolbarbutton

    @XojoIntrospection(OrigName = "OverflowIcon", OrigType = "Picture", Computed = true)
    var overflowicon: picture?
}
