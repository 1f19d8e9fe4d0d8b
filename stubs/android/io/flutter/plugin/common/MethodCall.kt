// Stand-in for io.flutter.plugin.common.MethodCall of the Flutter embedding, which no served
// registry has: a method name and its arguments.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
