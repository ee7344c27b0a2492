/*
 * Holds e, pi and tau (twice pi) as double-typed numbers shared across the program.
 */
package com.privora.android

object math {

    val e: xojonumber = xojonumber(2.71828182845904523536028747135266249775724709369995, get_doubletype())
    val pi: xojonumber = xojonumber(3.14159265358979323846264338327950288419716939937510, get_doubletype())
    val tau: xojonumber = xojonumber(6.28318530717958647692528676655900576839433879875000, get_doubletype())

}
