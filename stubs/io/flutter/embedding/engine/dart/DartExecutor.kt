// Stand-in for Flutter's DartExecutor. There is no Dart VM: whoever plays Dart's part (the start
// example, a test) registers each entrypoint by its function name in [entrypoints], and
// executeDartEntrypoint runs it with this executor's messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
  val binaryMessenger = BinaryMessenger()

  /**
   * Args ignored; Flutter passes them to Dart.
   */
  fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint, dartEntrypointArgs: List<String>?) {
    entrypoints[dartEntrypoint.dartEntrypointFunctionName]?.invoke(binaryMessenger)
  }

  class DartEntrypoint(val pathToBundle: String, val dartEntrypointFunctionName: String)

  companion object {
    val entrypoints = HashMap<String, (BinaryMessenger) -> Unit>()
  }
}
