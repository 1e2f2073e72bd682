/*
 * Registers plugins and handles Dart calls on the widget channel. An "initialize" call stores the
 * callback handle that AddTransactionWidget later uses to start its background engine, and every
 * other method gets notImplemented. Pausing sends WidgetConfig's broadcast intent.
 */
package com.tallatix.mymoney

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import widget.WidgetConfig

class MainActivity: FlutterActivity(), MethodChannel.MethodCallHandler {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine)

    MethodChannel(
      flutterEngine.dartExecutor.binaryMessenger,
      "com.tallatix.mymoney/widget",
    ).setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result?) {
    if (call.method == "initialize") {
      // Null arguments leave the stored handle unchanged, but the call still answers success.
      call.arguments?.let { WidgetConfig.setCallbackHandle(this, it as Long) }

      result?.success(null)
    } else {
      result?.notImplemented()
    }
  }

  override fun onPause() {
    super.onPause()

    sendBroadcast(WidgetConfig.broadcastIntent(this))
  }
}
