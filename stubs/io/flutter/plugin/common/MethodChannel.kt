// Stand-in for Flutter's MethodChannel, MethodCall and BinaryMessenger. The messenger keeps, per
// channel name, the Android-side handler and the Dart-side handler that whoever plays Dart's part
// sets; invokeMethod goes to the Dart-side handler, and Dart's calls go to the Android-side one.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {
  val androidHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
  val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  fun setMethodCallHandler(handler: MethodCallHandler?) {
    if (handler == null) messenger.androidHandlers.remove(name) else messenger.androidHandlers[name] = handler
  }

  /**
   * Runs the Dart handler at once, whereas Flutter answers later and asynchronously.
   */
  fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
    val dart = messenger.dartHandlers[name]
    if (dart == null) callback?.notImplemented() else dart.onMethodCall(MethodCall(method, arguments), callback)
  }

  interface Result {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
  }

  fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result?)
  }
}
