/*
 * Lists four string comparison modes with the numeric codes 0 to 3; invoke finds a mode by its
 * code and throws NoSuchElementException for any other value.
 */
package com.privora.android

enum class comparisonoptions(open val value: xojonumber) : _EnumInteger {

	caseinsensitive(invoke(0)),
	casesensitive(invoke(1)),
	binary(invoke(2)),
	lexicographic(invoke(3)),

	; override fun IntegerValue() = value

	companion object {

		operator fun invoke(value: xojonumber) =	entries.first { it.value == value }

	}

}
