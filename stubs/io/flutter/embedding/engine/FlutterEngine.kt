// Stand-in for Flutter's FlutterEngine: runs no Dart VM; it only holds the DartExecutor and its messenger.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(val context: Context) {
  val dartExecutor = DartExecutor()

  /** Stops the engine: the Dart side's handlers go, so nothing answers on its channels again. */
  fun destroy() {
    dartExecutor.binaryMessenger.dartHandlers.clear()
  }
}
