package com.privora.android

/**
 * Implement _EnumInteger to allow enums to be used in places where numbers are expected
 */
@Suppress("MemberVisibilityCanBePrivate")
interface _EnumInteger {
    /**
     * Returns the number an enum value stands for wherever a number is expected.
     */
    fun IntegerValue(): xojonumber
}
