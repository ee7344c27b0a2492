/*
 * Declares what every on-screen control must offer: geometry and edge locks, enabled and visible
 * state, accessibility text, a nullable parent link, and focus, refresh and handle operations.
 * Implementers must also satisfy mobilecontrol, which this interface extends.
 */
package com.privora.android

interface mobileuicontrol: mobilecontrol {
    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    var left:xojonumber
    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    var top:xojonumber
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    var width:xojonumber
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    var height:xojonumber
    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    var lockleft:Boolean
    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    var locktop:Boolean
    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    var lockright:Boolean
    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    var lockbottom:Boolean
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    @Suppress("INAPPLICABLE_JVM_NAME")
    @set:JvmName("SetEnabled_")
    var enabled:Boolean
    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    var visible:Boolean
    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    var accessibilityhint:xojostring
    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    var accessibilitylabel:xojostring
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    var parent:mobileuicontrol?
    @XojoIntrospection(OrigName = "ClearFocus")
    fun clearfocus()
    @XojoIntrospection(OrigName = "Refresh")
    fun refresh()
    @XojoIntrospection(OrigName = "SetFocus")
    fun setfocus()
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    fun handle():Any?
    fun _ApplyPositioning()
    fun _setName(s:xojostring)
}
