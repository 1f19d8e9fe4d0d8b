package com.norvovia.flutter.bridge

/**
 * Flutter's `homeTopicSubscribe` arguments: the room ([zbId]) whose home topic the user subscribes
 * to.
 */
data class FlutterHomeTopicSubscriptionRequest(val zbId: String) {
    companion object {
        /** Null when the arguments are not a map or carry no non-blank `zbId`. */
        fun from(arguments: Any?): FlutterHomeTopicSubscriptionRequest? {
            val zbId = (arguments as? Map<*, *>)?.get("zbId")?.toString()
            if (zbId.isNullOrBlank()) return null
            return FlutterHomeTopicSubscriptionRequest(zbId)
        }
    }
}
