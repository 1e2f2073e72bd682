/*
 * Shows a home-screen widget whose value comes from Dart code run in a background Flutter engine.
 * On the first update it initializes the Flutter loader, reads the callback handle saved through
 * WidgetConfig and starts an engine at that Dart entrypoint. The engine and its MethodChannel are
 * kept in companion fields shared by every provider instance. Each update draws every widget id
 * with a fixed text, asks Dart for "update" with that id, and redraws the widget when the reply
 * reaches success. onDisabled tears the engine down, so a later update builds a fresh one.
 */
package com.tallatix.mymoney

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.common.MethodChannel
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.support.v4.media.session.AppWidgetHelper
import android.util.Log
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterCallbackInformation
import widget.WidgetConfig

class AddTransactionWidget : AppWidgetProvider(), MethodChannel.Result {
  companion object {
    /**
     * Non-null only after an engine was started; onUpdate builds a new engine only while this is
     * null.
     */
    var channel: MethodChannel? = null

    /** The background engine behind [channel], destroyed when the last widget is removed. */
    var engine: FlutterEngine? = null
  }

  /**
   * Set in onUpdate and read in success, so a reply is handled only on an instance whose onUpdate
   * has already run.
   */
  lateinit var context: Context

  override fun onDisabled(context: Context?) {
    super.onDisabled(context)

    // Clearing the channel as well as the engine makes the next onUpdate start over rather than
    // send to a destroyed engine.
    channel = null  
    engine?.destroy()
    engine = null
  }

  override fun onEnabled(context: Context) {
  }

  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    this.context = context

    // Start a background Flutter engine that runs the Dart callback stored by the app
    if (channel === null) {
      val flutterLoader = FlutterLoader()

      flutterLoader.startInitialization(context)
      // Blocks until loading finishes, which findAppBundlePath and the engine below depend on.
      flutterLoader.ensureInitializationComplete(context, null)
  
      val handle = WidgetConfig.getCallbackHandle(context)
  
      // -1 means no handle was saved, so no engine is made and channel stays null, which makes the
      // next update try again.
      if (handle == -1L) {
        Log.w("AddTransactionWidget", "Couldn't update widget because there is no handle stored!")
      } else {
        val callbackInformation = FlutterCallbackInformation.lookupCallbackInformation(handle)

        // A stored handle that no longer resolves (after an app update, say) is treated like no handle.
        if (callbackInformation == null) {
          Log.w("AddTransactionWidget", "Couldn't update widget because the stored handle no longer resolves!")
        } else {
          val flutterEngine = FlutterEngine(context.applicationContext)
          engine = flutterEngine

          val dartEntrypoint = DartEntrypoint(flutterLoader.findAppBundlePath(), callbackInformation.callbackName)
          flutterEngine.dartExecutor.executeDartEntrypoint(dartEntrypoint, null)

          GeneratedPluginRegistrant.registerWith(flutterEngine)

          channel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.tallatix.mymoney/widget",
          )
        }
      }
    }
    
    for (appWidgetId in appWidgetIds) {
      AppWidgetHelper.update(context, "$0.0", appWidgetId)

      // Does nothing while channel is null; otherwise the reply is delivered to this object's
      // success or error.
      channel?.invokeMethod("update", appWidgetId, this)
    }

    // Runs whether or not an engine was started, so updates keep being scheduled.
    WidgetConfig.scheduleNext(context, appWidgetManager)
  }

  override fun success(result: Any?) {
    Log.d("AddTransactionWidget", "success " + result)
    // Expects the Dart reply to be a map with an Int "id" and a String "value".
    val map = result as HashMap<*,*>
    val id = map["id"] as Int
    val value = map["value"] as String
    AppWidgetHelper.update(context, value, id)
  }

  override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
    Log.d("AddTransactionWidget", "onError " + errorCode + ", " + errorMessage + ", " + errorDetails)
  }

  override fun notImplemented() {
    Log.d("AddTransactionWidget", "notImplemented")
  }
}
