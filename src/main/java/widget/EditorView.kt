package widget

import android.content.Context
import android.view.View

class EditorView(context: Context) : View(context)
