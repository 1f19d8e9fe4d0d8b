package subscription

/** How a subscription action ended. */
enum class ActionResultCode {
    SUBSCRIBED,
    SUBMITTED,
    CANCELLED,
    FAILED,
}

/** The outcome of a subscription action: its [code], whether it succeeded and a message. */
class ActionResult @JvmOverloads constructor(
    private val code: ActionResultCode,
    private val success: Boolean = false,
    private val msg: String = "",
) {
    fun code(): ActionResultCode = code

    fun success(): Boolean = success

    fun message(): String = msg
}
