package com.norvovia.flutter.bridge

/**
 * The answer to Flutter's `homeTopicSubscribe`: a [status] ("subscribed", "submitted",
 * "cancelled", "failed" or "unsupported"), whether it succeeded, and a message to show.
 */
data class FlutterHomeTopicSubscriptionResult(
    val status: String,
    val success: Boolean,
    val message: String?
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "status" to status,
        "success" to success,
        "message" to message
    )

    companion object {
        /** This host cannot subscribe to home topics. */
        fun unsupported(): FlutterHomeTopicSubscriptionResult =
            FlutterHomeTopicSubscriptionResult("unsupported", false, null)
    }
}
