package com.melnerex.worldwifiwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * This class supplies the factory that fills the list of the widget
 */
public class MyWidgetService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        // A new factory is made for each adapter intent, which carries the widget id.
        return new WifiListFactory(this.getApplicationContext(), intent);
    }
}
