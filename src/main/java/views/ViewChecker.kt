package views

import android.view.View

interface ViewChecker {
  fun isViewFocused(view: View): Boolean
}
