// Stand-in for Google Play services' Preconditions: argument checks.
package com.google.android.gms.common.internal

object Preconditions {
  fun <T> checkNotNull(reference: T?): T & Any = reference ?: throw NullPointerException("null reference")

  fun checkNotEmpty(string: String?): String =
    if (string.isNullOrEmpty()) throw IllegalArgumentException("Given String is empty or null") else string
}
