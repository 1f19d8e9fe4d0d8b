// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding, which no served
// registry has. It keeps the handler set on each channel name; with no Dart side running, nothing
// is ever sent to them.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler != null) {
            handlers[channel] = handler
        } else {
            handlers.remove(channel)
        }
    }

    fun clear() {
        handlers.clear()
    }
}
