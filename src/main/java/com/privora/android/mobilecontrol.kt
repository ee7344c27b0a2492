/*
 * Contract each mobile control meets: a read-only name plus opening and closing handler hooks.
 */
package com.privora.android

interface mobilecontrol {
	@XojoIntrospection(OrigName="Name", OrigType="String", CanWrite=false)
	var name: xojostring

	fun _CallOpeningEvent()
	fun hook_opening(opening: (mobilecontrol) -> Unit)
	fun hook_closing(closing: (mobilecontrol) -> Unit)
}
