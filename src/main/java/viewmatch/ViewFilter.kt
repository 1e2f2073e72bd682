package viewmatch

import android.view.View

interface ViewFilter {
  fun matches(view: View): Boolean
}
