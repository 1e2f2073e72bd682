package contentinfo

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.View

interface ContentBuilder {
  fun setLinkUri(uri: Uri?)

  fun setExtras(extras: Bundle?)

  fun build(): Any
}

/** Before API 31 the builder is itself the payload. */
class ContentBuilderCompat : ContentBuilder {
  var clip: ClipData? = null
  var source = 0
  private var linkUri: Uri? = null
  private var extras: Bundle? = null

  override fun setLinkUri(uri: Uri?) {
    linkUri = uri
  }

  override fun setExtras(extras: Bundle?) {
    this.extras = extras
  }

  override fun build(): Any = this
}

object ViewContent {
  /** Returns the part of [payload] that [view] did not consume; before API 31 views take none. */
  fun performReceiveContent(view: View, payload: Any): Any? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && payload is ContentInfo) view.performReceiveContent(payload) else payload
}
