/*
 * Supplies the widget list's row factory, built from the application context and the binding
 * intent with its widget id.
 */
package ru.NorneNia.BabyLife.App.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }

}
