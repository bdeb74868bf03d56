package com.bumptech.glide

@Suppress("ClassName")
object e_2 {

    /** The hash that a compact hash table buckets key by: 0 for null. */
    fun g0(key: Any?): Int = key?.hashCode() ?: 0
}
