/*
 * Builds the FlutterBootstrapContext a Flutter page starts with, from the device locale, the
 * accent color, the stored session and cached live-room data. create reads each source once per
 * call and then fills in the object. Only the "/personal" route rewrites data: a non-blank stored
 * zbid replaces the cookie's zbId, and roomInfo becomes a new ShopSwitchBean with just that id
 * when the cached id differs. Every other route gets the cached values unchanged.
 */
package com.norvovia.flutter.navigation

import android.content.Context
import androidx.core.content.ContextCompat
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as UserSession
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.norvovia.R
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterCookieBean
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.utils.HttpParamsUtils
import java.util.Locale

object FlutterBootstrapContextFactory {

    fun create(
        context: Context,
        pageSpec: FlutterPageSpec
    ): FlutterBootstrapContext {
        val locale = Locale.getDefault().toLanguageTag()
        // "%08X" prints the ARGB int as eight uppercase hex digits with alpha first, so 0xFF3366CC
        // becomes "#FF3366CC".
        val colorAccent = String.format(
            "#%08X",
            ContextCompat.getColor(context, R.color.colorAccent)
        )
        // A null or blank domain becomes "", and otherwise at most one trailing slash is dropped,
        // so "base/" gives "base".
        val rawBaseUrl = UserSession.getDomainUrl().orEmpty().let {
            if (it.isBlank()) "" else it.removeSuffix("/")
        }
        val isPersonalPage = pageSpec.route == "/personal"
        val zbid = LiveRoomNotificationUtils.loadFirstZbid().orEmpty()
        val cachedShopSwitch = LiveRoomNotificationUtils.loadShopSwitch()
        // With zbid "42" and a cached id of "7", or no cached bean at all, this gives
        // ShopSwitchBean(id = "42"). With a blank zbid the cached value is kept, even if it is
        // null. The result is only used on the personal page.
        val shopSwitch = cachedShopSwitch.let { cached ->
            if (zbid.isNotBlank() && cached?.id != zbid) {
                ShopSwitchBean(id = zbid)
            } else {
                cached
            }
        }
        // schemaVersion is fixed at 2 and useDemoData is always false. cookieBean is null when no
        // login cookie is stored or FlutterCookieBean.from returns null.
        return FlutterBootstrapContext(
            schemaVersion = 2,
            source = pageSpec.source,
            locale = locale,
            themeColor = colorAccent,
            authState = if (UserSession.isLoggedIn()) {
                "loggedIn"
            } else {
                "guest"
            },
            apiBaseUrl = rawBaseUrl,
            route = pageSpec.route,
            useDemoData = false,
            commonHeaders = HttpParamsUtils.getHttpHeader(),
            flavorConfig = FlutterFlavorConfigFactory.create(),
            // On the personal page the stored zbid overrides the cookie's and the shop switch's.
            cookieBean = UserSession.getLoginCookie()?.let { sourceCookie ->
                FlutterCookieBean.from(sourceCookie)?.let { mappedCookie ->
                    if (isPersonalPage && zbid.isNotBlank()) {
                        mappedCookie.copy(zbId = zbid)
                    } else {
                        mappedCookie
                    }
                }
            },
            roomInfo = if (isPersonalPage) {
                shopSwitch
            } else {
                cachedShopSwitch
            }
        )
    }
}
