// Stand-in for Flutter's FlutterLoader: there are no Flutter assets to load, so initialization is
// immediate and the bundle path is the default asset folder's name.
package io.flutter.embedding.engine.loader

import android.content.Context

class FlutterLoader {
  fun startInitialization(applicationContext: Context) {
  }

  fun ensureInitializationComplete(applicationContext: Context, args: Array<String>?) {
  }

  fun findAppBundlePath(): String = "flutter_assets"
}
