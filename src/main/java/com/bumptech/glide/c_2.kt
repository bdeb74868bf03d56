package com.bumptech.glide

@Suppress("ClassName")
object c_2 {

    /** The list of the three arguments, in that order. */
    fun h0(a: Any?, b: Any?, c: Any?): List<Any?> = listOf(a, b, c)
}
