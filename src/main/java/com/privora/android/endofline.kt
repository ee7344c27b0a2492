/*
 * Fixed line-ending strings: Windows and CRLF are CR followed by LF, CR is a lone carriage return,
 * and every other name is LF.
 */
package com.privora.android

object endofline
{
	@XojoIntrospection(OrigName="macOS",OrigType="String",CanWrite=false) val macos:xojostring = "\n".invoke()
	@XojoIntrospection(OrigName="UNIX",OrigType="String",CanWrite=false) val unix:xojostring="\n".invoke()
	@XojoIntrospection(OrigName="Android",OrigType="String",CanWrite=false) val android:xojostring = "\n".invoke()
	@XojoIntrospection(OrigName="iOS",OrigType="String",CanWrite=false) val ios:xojostring = "\n".invoke()
	@XojoIntrospection(OrigName="Windows",OrigType="String",CanWrite=false) val windows:xojostring="\r\n".invoke()
	// Native is LF whichever platform runs the code.
	@XojoIntrospection(OrigName="Native",OrigType="String",CanWrite=false) val native:xojostring = "\n".invoke()
	@XojoIntrospection(OrigName="CR",OrigType="String",CanWrite=false) val cr:xojostring="\r".invoke()
	@XojoIntrospection(OrigName="CRLF",OrigType="String",CanWrite=false) val crlf:xojostring="\r\n".invoke()
	@XojoIntrospection(OrigName="LF",OrigType="String",CanWrite=false) val lf:xojostring="\n".invoke()
}
