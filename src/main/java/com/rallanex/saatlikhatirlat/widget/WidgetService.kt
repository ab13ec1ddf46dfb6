/*
 * Gives the widget's collection a WidgetViewsFactory built on the application context; the request
 * intent is not passed on.
 */
package com.rallanex.saatlikhatirlat.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Serves the widget's task list.
 */
class WidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = WidgetViewsFactory(applicationContext)
}
