/*
 * Draws and drives each placed instance of a home-screen widget. onUpdate stores the context and a
 * fresh ErrorReporter in fields. For each widget id it then reads settings keyed by that id, fills
 * the header, binds the list to WidgetRemoteViewsService and attaches click broadcasts. Taps on
 * list items come back to onReceive under the clickListener action, which opens an activity or
 * toggles an open sleep record. After a toggle, requestUpdate makes every instance redraw.
 * onDeleted drops the per-widget settings. The step numbers mark progress, so a caught exception
 * is reported with the last stage reached.
 */
package ru.NorneNia.BabyLife.App.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.events.WidgetSettings;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;

public class WidgetApp extends AppWidgetProvider {
    /**
     * Both fields are set by onUpdate or onReceive before anything else runs, and updateWidget and
     * bindClickIntents read them, so those helpers must not be called before either entry point.
     */
    private ErrorReporter logger = null;
    private Context context;

    /**
     * Renders one widget. With a stored kid id of zero or below nothing is pushed and the widget
     * keeps its previous views. Exceptions are caught here, so one failing widget does not stop
     * the loop in onUpdate.
     */
    private void updateWidget(AppWidgetManager appWidgetManager, int widgetID) {
    	logger.log(137, "Начало");
    	double step = 1;
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

            step = 2;
        	int iKidId = AppUtils.getIntSetting(context, "WidgetKidId_" + widgetID);
        	int wid = widgetID;
            logger.log(32, String.format("param {wid=%1$s, kid=%2$s}", wid, iKidId));
            if (iKidId > 0) {
                boolean bAddEvent = AppUtils.getBooleanSetting(context, "WidgetAddEvent_" + widgetID);
                boolean bEditSleep = AppUtils.getBooleanSetting(context, "WidgetEditSleep_" + widgetID);
                boolean bAddSleep = AppUtils.getBooleanSetting(context, "WidgetAddSleep_" + widgetID);
                boolean bShowStart = AppUtils.getBooleanSetting(context, "WidgetShowStart_" + widgetID);
                boolean bButtonsFirst = AppUtils.getBooleanSetting(context, "WidgetButtonsFirst_" + widgetID);
                WidgetSettings widgetSettings = new WidgetSettings(widgetID, iKidId, bAddEvent, bEditSleep, bAddSleep, bButtonsFirst, bShowStart);
                logger.log(32, String.format("param {b_ae=%1$b, b_es=%2$b, b_as=%3$b, b_bf=%4$b, b_t=%5$b}", bAddEvent, bEditSleep, bAddSleep, bButtonsFirst, bShowStart));

                step = 3;
                AppDatabase appDatabase = BabyLifeApp.getInstance().getDatabase();
                step = 4;
        		KidDao kidDao = appDatabase.getPropertyTypeAttrDao();
                step = 5;
                // The record found here only supplies the header name; a null result would throw
                // at step 6 and end up in the catch below.
                EventEntry eventEntry = kidDao.getById(iKidId);
            
                // Имя ребенка
                step = 6;
                remoteViews.setTextViewText(R.id.widget_kid_name_id, eventEntry.getEventName());
                // привязываем адаптер к ListView
                step = 7;
                // The list rows come from the service, not from these views; only the binding is
                // set here.
                bindListAdapter(remoteViews, widgetID);
	            // время обновления
				step = 20;
	            remoteViews.setTextViewText(R.id.widget_date_update_id, AppUtils.formatCurrentDate("HH:mm"));
	            // шаблон интентов для обработки нажатий
				step = 21;
	            logger.log(32, "clicks");
                bindClickIntents(remoteViews, widgetSettings);
				step = 22;
	            logger.log(32, "upd");
	            // updateAppWidget pushes the header and click bindings, and
	            // notifyAppWidgetViewDataChanged then makes the list's factory reload its rows,
	            // which the first call alone would not do.
	            appWidgetManager.updateAppWidget(widgetID, remoteViews);
	            appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.widget_list_id);
            }
        } catch (Exception e) {
			logger.reportError(137, step, e);
        }
        
        logger.log(137, "Окончание");
    }

    /**
     * Запрос обновления всех экземпляров виджета 
     *
     * @param context контекст
     */
    public static void requestUpdate(Context context) {
        // Broadcasts the standard update action to this provider with every current id, so
        // onUpdate runs updateWidget for each one; with no widgets placed the array is empty and
        // nothing is redrawn.
        Intent intent = new Intent(context, WidgetApp.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetApp.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Привязка адаптера-провайдера данных для ListView 
     *
     * @param remoteViews RemoteViews
     * @param widgetID идентификатор виджета
     */
    private void bindListAdapter(RemoteViews remoteViews, int widgetID) {
        Intent adapter = new Intent(context, WidgetRemoteViewsService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // уникальные данные, чтобы интенты разных виджетов не совпадали
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_list_id, adapter);
    }

    /**
     * Привязка событий нажатия (кликов)
     *
     * @param remoteViews RemoteViews
     * @param widgetSettings настройки отображения виджета
     */
    private void bindClickIntents(RemoteViews remoteViews, WidgetSettings widgetSettings) {
    	// From here the shared logger reports under this method's code, including for the
    	// remaining steps of the caller.
    	logger.setMethodName(138);
    	double step = 2;
    	try {
	        // обновление всех виджетов
	        Intent intentMain = new Intent(context, WidgetApp.class);
	        step = 3;
	        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetApp.class));
	        step = 4;
	        intentMain.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	        intentMain.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	        // id должен быть уникальным
	        int iCode = Integer.valueOf("10000" + widgetSettings.getWidgetId());
	        step = 5;
	        // Request codes must differ per widget and per purpose. PendingIntent matching ignores
	        // extras, so an equal intent under the same code would reuse the existing
	        // PendingIntent. For widget 7 the refresh code is 100007 and the list code is 300007.
	        PendingIntent pIntent = PendingIntent.getBroadcast(context, iCode, intentMain, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	        // цепляем обработчик на кнопку обновления
	        step = 6;
	        remoteViews.setOnClickPendingIntent(R.id.widget_update_block_id, pIntent);
	        step = 7;
	
	        // обработка нажатия на список
	        String prmEvent = logger.resolveText(4);
	        Intent intent = new Intent(context, WidgetApp.class);
	        step = 8;
	        intent.setAction("ru.NorneNia.BabyLife.App.widgets.clickListener");
	        intent.putExtra(prmEvent, widgetSettings.getKidId());
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetSettings.getWidgetId());
	        // id должен быть уникальным
	        iCode = Integer.valueOf("30000" + widgetSettings.getWidgetId());
	        step = 9;
	        // A list template must be mutable so each row's fill-in intent can merge its own
	        // extras into it; onReceive expects the view option value to arrive that way, since it
	        // is not set here.
	        pIntent = PendingIntent.getBroadcast(context, iCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	        step = 10;
	        remoteViews.setPendingIntentTemplate(R.id.widget_list_id, pIntent);
    	} catch (Exception e) {
			logger.emailReport(step, e);
    	}
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int id : appWidgetIds) {
        	AppUtils.removeSetting(context, "WidgetKidId_" + id);
        	AppUtils.removeSetting(context, "WidgetAddEvent_" + id);
        	AppUtils.removeSetting(context, "WidgetEditSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetAddSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetShowStart_" + id);
        	AppUtils.removeSetting(context, "WidgetButtonsFirst_" + id);
        	AppUtils.removeSetting(context, "WidgetInfoSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetTwoLine_" + id);
        	AppUtils.removeSetting(context, "WidgetShowTotalAllSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetShowTotalNightSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetShowTotalDaySleep_" + id);
        	AppUtils.removeSetting(context, "WidgetShowTotalCountSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetShowTotalNoSleep_" + id);
        	AppUtils.removeSetting(context, "WidgetStartStop_" + id);
        	AppUtils.removeSetting(context, "WidgetEventType_" + id);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        logger = new ErrorReporter(context);
        logger.setClassName(146);
        logger.setMethodName(0);
        for (int wid : appWidgetIds) {
        	updateWidget(appWidgetManager, wid);
        }
    }
    
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onDeleted and the
        // others, so for an update broadcast the logger already exists; for a click it may still
        // be null and is created here.
        super.onReceive(ctx, intent);
        this.context = ctx;
        if (logger == null) {
        	logger = new ErrorReporter(context);
        	logger.setClassName(146);
        }
        logger.setMethodName(139);
        double step = 1;
        try {
            String sAction = intent.getAction();
            if (!"ru.NorneNia.BabyLife.App.widgets.clickListener".equalsIgnoreCase(sAction)) {
            	return;
            }
            step = 2;
            String prmAct = logger.resolveText(2);
            String prmEvent = logger.resolveText(4);
            String prmGmt = logger.resolveText(29);
            Bundle extras = intent.getExtras();
        	int iKidId = 0;
        	int iWidgetId = 0;
        	int iViewId = 0;
        	step = 3;
        	if (extras != null) {
	            iKidId = extras.getInt(prmEvent, 0);
	            iWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	            iViewId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, 0);
        	}
            // A missing bundle or any absent value leaves a zero, and the tap is ignored.
            if (iKidId == 0 || iWidgetId == 0 || iViewId == 0) return;

        	// The option value picks the action: 1 opens the dialogs screen, 2 edits and 3 adds
        	// through the tabless screen, 4 toggles sleep; other values do nothing.
        	if (iViewId == 1) {
                // переходим на активность с диалогами
                step = 6;
                Intent intentAct = new Intent(context, ActivityDialogs.class);
                intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentAct.putExtra(prmAct, 42);
                intentAct.putExtra(prmEvent, iKidId);
                step = 7;
                context.startActivity(intentAct);
        	} else if (iViewId == 2) {
        		// редактирование события //
                // переходим на активность без вкладок //
                step = 8;
                Intent intentAct = new Intent(context, ActivityNoTabs.class);
                intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intentAct.putExtra(prmAct, 10);
                intentAct.putExtra(prmEvent, iKidId);
                // Passing -100 under this key is the only thing that separates edit from add,
                // which otherwise send the same extras.
                intentAct.putExtra(prmGmt, -100);
                intentAct.putExtra("dbg", "004 widget edit");
                step = 9;
                context.startActivity(intentAct);
        	} else if (iViewId == 3) {
        		// добавление события //
                // переходим на активность без вкладок //
                step = 10;
                Intent intentAct = new Intent(context, ActivityNoTabs.class);
                intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intentAct.putExtra(prmAct, 10);
                intentAct.putExtra(prmEvent, iKidId);
                intentAct.putExtra("dbg", "004 widget add");
                step = 11;
                context.startActivity(intentAct);
        	} else if (iViewId == 4) {
		        // добавление/окончание сна //
        		step = 12;
        		AppDatabase db = BabyLifeApp.getInstance().getDatabase();
        		step = 13;
				EventDao2 dao = db.getSettingDao();
		        EventSummary sleep = dao.getMeasurementByEvent(iKidId);
				String msg = "";
		        // A sleep counts as open only when a record exists with an end time of zero; when
		        // there is none, or it already has an end, a new one is started.
		        boolean noOpenSleep = (sleep == null || sleep.getEventEnd() != 0);
		        if (noOpenSleep) {
		        	// сна нет, надо добавить //
		        	step = 18;
					// The new record starts now with no end, so the next tap with this option
					// finds it open and closes it.
					EventSummary newSleep = new EventSummary(iKidId, 1, System.currentTimeMillis());
					step = 19;
					dao.insertMeasurement(newSleep);
					msg = context.getResources().getString(R.string.main_tab_menu_sleep_timer_on);
		        } else {
		        	// завершение сна //
		        	sleep.setEventEnd(System.currentTimeMillis());
		        	dao.updateMeasurement(sleep);
		        	msg = context.getResources().getString(R.string.main_tab_menu_sleep_timer_off);
		        }
				step = 14;
                // Every instance is redrawn, not just the tapped one, because all widgets may show
                // the same kid.
                requestUpdate(context);
				if (AppUtils.hasText(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				step = 14.1;
	            // The service is started only after the record change and the redraw request, and
	            // only for the sleep toggle.
	            new SettingsServiceStarter(context).startSettingsService(5);
        	}
        } catch (Exception e) {
			logger.emailReport(step, e);
        }
    }

}
