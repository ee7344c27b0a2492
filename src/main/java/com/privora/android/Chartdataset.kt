package com.privora.android

fun xojoarray<colorgroup>.add(element: colorgroup) {
}
fun xojoarray<colorgroup>.add(index: Int, element: colorgroup) {
}
operator fun xojoarray<colorgroup>.set(index: Int, element: colorgroup) {
}
