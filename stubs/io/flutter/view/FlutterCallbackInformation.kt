// Stand-in for Flutter's FlutterCallbackInformation: Dart callback handles are registered in
// [callbacks] by whoever plays Dart's part, and looked up here.
package io.flutter.view

/**
 * Unlike Flutter's class, this one has only callbackName, without callbackClassName or
 * callbackLibraryPath.
 */
class FlutterCallbackInformation(val callbackName: String) {
  companion object {
    val callbacks = HashMap<Long, FlutterCallbackInformation>()

    @JvmStatic
    fun lookupCallbackInformation(handle: Long): FlutterCallbackInformation? = callbacks[handle]
  }
}
