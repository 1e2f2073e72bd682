package android.support.v4.media.session

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import com.tallatix.mymoney.R

object AppWidgetHelper {
  /** Shows [text] in the widget [appWidgetId]. */
  fun update(context: Context, text: String, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.add_transaction_widget)
    views.setTextViewText(R.id.widget_text, text)
    AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views)
  }
}
