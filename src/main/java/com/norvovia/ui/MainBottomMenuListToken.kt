/*
 * Gson type token capturing the generic type List of RemoteMainBottomMenu for deserialization.
 */
package com.norvovia.ui

import com.google.gson.reflect.TypeToken
import com.norvovia.bean.RemoteMainBottomMenu

internal class MainBottomMenuListToken : TypeToken<List<RemoteMainBottomMenu>>() {}
