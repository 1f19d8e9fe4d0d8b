/*
 * Carries a page's route, source and string arguments between Android components as a Parcelable,
 * and derives engine ids and an initial route from them. toBundle and fromBundle share EXTRA_KEY,
 * and writeToParcel and Creator must keep one field order: route, source, argument count, then
 * each key and value.
 */
package com.norvovia.flutter.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class FlutterPageSpec(
    val route: String,
    val source: String,
    val arguments: Map<String, String> = emptyMap(),
) : Parcelable {
    init {
        // This also runs on unparceling, so a parcel whose route lacks the leading slash throws
        // IllegalArgumentException there.
        require(route.startsWith("/")) { route }
    }

    /**
     * Every slash becomes an underscore, so "/home/detail" gives "flutter_activity__home_detail".
     */
    fun activityEnginePrefix(): String =
        "flutter_activity_${route.trimStart(*charArrayOf()).replace('/', '_')}"

    fun fragmentEngineId(): String =
        "flutter_fragment_${route.trimStart(*charArrayOf()).replace('/', '_')}"

    /**
     * This matches FlutterNavigationRequest.location for equal route and arguments.
     */
    fun initialRoute(): String {
        if (arguments.isEmpty()) return route
        val query = arguments.entries.joinToString("&") { (key, value) ->
            "${key.encodeForRoute()}=${value.encodeForRoute()}"
        }
        return "$route?$query"
    }

    fun toBundle(): Bundle = Bundle().apply { putParcelable(EXTRA_KEY, this@FlutterPageSpec) }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(route)
        dest.writeString(source)
        // The count tells createFromParcel how many key/value pairs follow.
        dest.writeInt(arguments.size)
        arguments.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    class Creator : Parcelable.Creator<FlutterPageSpec> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): FlutterPageSpec {
            val route = parcel.readString()
            val source = parcel.readString()
            val count = parcel.readInt()
            val arguments = LinkedHashMap<String?, String?>(count)
            repeat(count) { arguments.put(parcel.readString(), parcel.readString()) }
            return FlutterPageSpec(route!!, source!!, arguments as Map<String, String>)
        }

        override fun newArray(size: Int): Array<FlutterPageSpec?> = arrayOfNulls(size)
    }

    companion object {
        const val EXTRA_KEY = "flutter_page_spec"

        @JvmField
        val CREATOR: Parcelable.Creator<FlutterPageSpec> = Creator()

        fun fromBundle(bundle: Bundle?): FlutterPageSpec? =
            bundle?.getParcelable(EXTRA_KEY)
    }
}
