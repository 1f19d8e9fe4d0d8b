package com.norvovia.flutter.model

import android.net.Uri

/** Percent-encodes a route query key or value, so `&`, `=`, `?` and spaces survive in the route. */
fun String.encodeForRoute(): String = Uri.encode(this)
