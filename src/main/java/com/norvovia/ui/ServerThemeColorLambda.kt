/*
 * Looks up a theme color string from the server's site attributes for the first stored zbid,
 * parsing the attribute value with Gson into AttrValBean.
 */
package com.norvovia.ui

import app.melrarix.GsonUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.net.request.HomeManager
import com.google.gson.reflect.TypeToken
import com.norvovia.bean.AttrValBean
import kotlinx.coroutines.CoroutineScope

internal class ServerThemeColorLambda  {

    internal class AttrValTypeToken : TypeToken<AttrValBean>() {}

    // Reads the theme color from the site attribute of type 851; any failure yields null
    suspend operator fun invoke(scope: CoroutineScope): String? {
        return runCatching result@{
            val zbid = LiveRoomNotificationUtils.loadFirstZbid()
            // Without a stored zbid no request is made.
            if (zbid.isNullOrEmpty()) return@result null
            val params = hashMapOf(
                "zbid" to zbid,
                "type" to "851",
            )
            val rep = HomeManager.getSiteAttributes(params)

            val attrVals = rep.dataBean?.attrval
            // A missing or empty attribute value returns null before parsing.
            if (attrVals.isNullOrEmpty()) return@result null

            var bean: AttrValBean? =
                try { GsonUtils.gson.fromJson(attrVals, AttrValTypeToken().type) }
                catch (e: Exception) { e.printStackTrace(); null }
            bean?.color
        }.getOrElse { null }
    }
}
