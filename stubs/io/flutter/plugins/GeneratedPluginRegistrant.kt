// Stand-in for Flutter's generated plugin registrant. The app's Flutter plugins cannot be had
// here, so it registers none.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
  @JvmStatic
  fun registerWith(flutterEngine: FlutterEngine) {
  }
}
