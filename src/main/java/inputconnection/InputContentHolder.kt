package inputconnection

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import contentinfo.ContentBuilder

/** Holds the [target] content from the keyboard; on API 31+ also builds the platform's content payload. */
class InputContentHolder private constructor(val target: Any?, private val builder: ContentInfo.Builder?) : ContentBuilder {
  constructor(target: Any?) : this(target, null)

  constructor(clip: ClipData, source: Int) : this(null, ContentInfo.Builder(clip, source))

  override fun setLinkUri(uri: Uri?) {
    builder!!.setLinkUri(uri)
  }

  override fun setExtras(extras: Bundle?) {
    builder!!.setExtras(extras)
  }

  override fun build(): Any = builder!!.build()
}
