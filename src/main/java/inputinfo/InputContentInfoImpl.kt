package inputinfo

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Wraps the platform's InputContentInfo. */
open class InputContentInfoImpl(private val info: InputContentInfo) {
  open fun requestPermission() = info.requestPermission()

  fun unwrap(): Any = info

  fun getDescription(): ClipDescription = info.description

  fun getContentUri(): Uri = info.contentUri

  fun getLinkUri(): Uri? = info.linkUri
}
