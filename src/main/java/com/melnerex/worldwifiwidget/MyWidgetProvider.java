/*
 * Drives the home-screen widget. It builds a RemoteViews layout for the colour style in the
 * settings, links the list to MyWidgetService, and turns taps and Wi-Fi state broadcasts into
 * actions. The built views, the last widget id and the last style sit in static fields, so they
 * last across broadcasts while the process lives; onReceive rebuilds them when the views are null
 * or the style changed. Taps on list rows and on the empty view are counted in shared preferences,
 * and a second tap within 500 ms counts as a double tap. The on/off button toggles Wi-Fi, then a
 * delayed MyWorker refreshes the icon and starts or stops the scanner.
 */
package com.melnerex.worldwifiwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MyWidgetProvider extends AppWidgetProvider
{

    // Global properties
    public static RemoteViews widgetViews;
    /**
     * Only the id last passed to updateWidget is kept.
     */
    private static int widgetId;
    /**
     * The style the current layout was built from, compared by hasStyleChanged.
     */
    private static int lastStyle;

    /**
     * If the stored style differs from the current setting, this stores the new style before
     * returning true. A second call with no change in between therefore returns false, so calling
     * it has a side effect.
     */
    private boolean hasStyleChanged()
    {
        if (lastStyle != AppState.INSTANCE.getAppSettings().getStyle())
        {
            lastStyle = AppState.INSTANCE.getAppSettings().getStyle();
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it to that widget. Each call
     * replaces the shared widgetViews, so after a loop over several ids the static field holds the
     * views built for the last one. AppState.init runs first because the style is read from the
     * settings it creates.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // Initialize
        AppState.INSTANCE.init(context);

        // Init object
        widgetId = appWidgetId;
        lastStyle = AppState.INSTANCE.getAppSettings().getStyle();
        // Styles 1 to 5 each pick a layout, and any other value falls back to the default layout.
        // Example: style 3 gives the yellow layout, while style 0 or 7 gives the same layout as
        // style 1.
        switch (lastStyle)
        {
            case 1:
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                break;
            case 2:
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_blue);
                break;
            case 3:
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_yellow);
                break;
            case 4:
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_green);
                break;
            case 5:
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_red);
                break;
            default:
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        }

        // Set adapter
        Intent adapter = new Intent(context, MyWidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Storing the intent's own URI as its data makes intents for different widget ids unequal
        // under Intent.filterEquals. The system therefore keeps a separate list adapter for each
        // widget instead of sharing one.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        widgetViews.setRemoteAdapter(R.id.list_view, adapter);

        // Set no wifi message
        widgetViews.setEmptyView(R.id.list_view, R.id.empty_view);
        // The empty view shows this text whenever the adapter reports no rows.
        widgetViews.setTextViewText(R.id.empty_view, "No WIFI");

        // Emmettre un Intent au clic Connexion
        Intent connectIntent = new Intent(context, MyWidgetProvider.class);
        connectIntent.setAction("ACTION_CONNECT");

        // créer un PendingIntent
        PendingIntent connectPendingIntent = PendingIntent.getBroadcast(context, 0, connectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Each row supplies a fill-in intent that is merged into this template. The connect branch
        // of onReceive then reads the row's network name from the "EXTRA_WIFI" extra.
        widgetViews.setPendingIntentTemplate(R.id.list_view, connectPendingIntent);

        // Emmettre un Intent au double-clic No WIFI -> settings
        Intent settingsIntent = new Intent(context, MyWidgetProvider.class);
        settingsIntent.setAction("ACTION_SETTINGS");

        // créer un PendingIntent
        PendingIntent settingsPendingIntent = PendingIntent.getBroadcast(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // All three PendingIntents use request code 0, but their different actions keep them
        // apart, because the action takes part in intent matching.
        widgetViews.setOnClickPendingIntent(R.id.empty_view, settingsPendingIntent);

        // reset the double-click counter
        SharedPreferences.Editor editor = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).edit();
        // Starting from zero means the first tap after a rebuild is counted as the first tap of a
        // gesture.
        editor.putInt("clicks", 0).apply();

        // Emmettre un Intent On / Off
        Intent onOffIntent = new Intent(context, MyWidgetProvider.class);
        onOffIntent.setAction("ACTION_ON_OFF");

        // créer un PendingIntent
        PendingIntent onOffPendingIntent = PendingIntent.getBroadcast(context, 0, onOffIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.widget_command, onOffPendingIntent);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The icon reflects the Wi-Fi state at build time. Later changes are drawn by the
        // state-change branch of onReceive or by MyWorker.
        if (wifiManager.isWifiEnabled())
            widgetViews.setImageViewResource(R.id.widget_command, R.drawable.widget_wifi_on);
        else
            widgetViews.setImageViewResource(R.id.widget_command, R.drawable.widget_wifi_off);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
        }
    }

    @Override
    public void onDisabled(Context context)
    {
        // With the views cleared, the next onReceive rebuilds every placed widget before it
        // handles its action.
        widgetViews = null;
        widgetId = 0;

        // Stop Wifi Service
        if (AppState.INSTANCE.getWifiController() != null)
        {
            // The framework calls onDisabled when the last instance of the widget is removed, so
            // the scanner stops once no widget is left.
            AppState.INSTANCE.getWifiController().stop();
        }
    }

    @Override
    public void onEnabled(Context context)
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Rebuild the widgets when they are not built yet or the style has changed
        if (widgetViews == null || hasStyleChanged())
        {
            // Every placed widget is rebuilt, not only the one that sent the broadcast.
            // hasStyleChanged is skipped when the views are null, so the stored style is not
            // touched then.
            ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
            // The ids come from the framework. When no widget is placed the loop does not run,
            // widgetViews stays null and the action goes straight to super.onReceive.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int widgetId : widgetIds)
            {
                // Update our widget
                updateWidget(context, appWidgetManager, widgetId);
            }
        }

        if (widgetViews != null)
        {
            // Any action not listed below keeps -1, so no branch runs and the intent falls through
            // to super.onReceive. That includes the framework's update, enable, disable and delete
            // broadcasts.
            int editMode = -1; // I.e.: no edition

            // On / Off
            switch (Objects.requireNonNull(intent.getAction()))
            {
                case "ACTION_ON_OFF":
                    editMode = 1;
                    break;
                case "ACTION_CONNECT":
                    editMode = 2;
                    break;
                case "ACTION_SETTINGS":
                    editMode = 0;
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    editMode = 3;
                    break;
            }

            // Open settings
            if (editMode == 0)
            {
                // Get clicks count
                int clicks = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).getInt("clicks", 0) + 1;
                // The raised count is stored before the handler is made, so a second tap that
                // arrives within the wait finds at least 2 when the message is handled.
                SharedPreferences.Editor editor = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).edit();
                editor.putInt("clicks", clicks).apply();

                // Create message
                final Handler h = new Handler(new Handler.Callback()
                {
                    // Runs once, 500 ms after the first tap. Example: two taps inside the window
                    // leave the count at 2, so the settings screen opens. A single tap leaves it
                    // at 1, so nothing opens. Either way the count goes back to 0 for the next
                    // gesture.
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        int clicks = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).getInt("clicks", 0);

                        if (clicks > 1)
                        {
                            Intent settingsIntent = new Intent(context, MySettingActivity.class);
                            // NEW_TASK is needed to start an activity from a receiver context,
                            // which is not an activity. CLEAR_TASK clears any task already holding
                            // the settings activity.
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(settingsIntent);
                        }

                        context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).edit().putInt("clicks", 0).apply();
                        return true;
                    }
                });

                // send a message on first click
                if (clicks == 1)
                {
                    // Only the first tap of a gesture starts the timer thread; later taps only
                    // raise the count. The Handler was created on the receiver's thread, so its
                    // callback runs on that thread, not on this one.
                    Thread t = new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                synchronized (this)
                                {
                                    // Nothing ever calls notify on this thread object, so the wait
                                    // acts as a 500 ms sleep. If the thread is interrupted, no
                                    // message is sent.
                                    wait(500); // delay in milisec.
                                }
                                h.sendEmptyMessage(0);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                        }
                    };

                    t.start();
                }
                // Every handled branch returns here, so super.onReceive is skipped for that
                // action.
                return;
            }
            else if (editMode == 1) // On / Off
            {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (!wifiManager.isWifiEnabled())
                {
                    // Android 10+ opens the Wi-Fi panel instead
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    {
                        // Before Android 10 the app can switch Wi-Fi directly.
                        wifiManager.setWifiEnabled(true);
                    }
                    else
                    {
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                        // NEW_TASK lets the panel start from the receiver's non-activity context.
                        panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(panelIntent);
                    }
                }
                else
                {
                    // Android 10+ opens the Wi-Fi panel instead
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    {
                        wifiManager.setWifiEnabled(false);
                    }
                    else
                    {
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                        panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(panelIntent);
                    }
                }

                // create Worker for status update in five seconds
                OneTimeWorkRequest.Builder first = new OneTimeWorkRequest.Builder(MyWorker.class).setInitialDelay(5, TimeUnit.SECONDS);
                // The 5-second delay gives the toggle time to take effect before MyWorker reads
                // the state. The linear one-minute backoff only matters if a retry is asked for,
                // and doWork always returns success.
                first = first.setBackoffCriteria(BackoffPolicy.LINEAR, 1L, TimeUnit.MINUTES);
                WorkRequest myWork = first.build();

                // get WorkManager and enqueue
                WorkManager.getInstance(context).enqueue(myWork);
                return;
            }
            else if (editMode == 2) // Connect
            {
                // Get clicks count
                int clicks = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).getInt("clicks", 0)  + 1;
                // Same counting as the settings tap. Row taps and empty-view taps share the
                // "clicks" key, so their counts add up.
                SharedPreferences.Editor editor = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).edit();
                editor.putInt("clicks", clicks).apply();

                // Create message
                final Handler h = new Handler(new Handler.Callback()
                {
                    // On a double tap, this looks in the scanner's current sorted list for the
                    // network whose displayed SSID equals the row's "EXTRA_WIFI", and opens
                    // MyWidgetActivity with its details. The first match wins. Nothing opens when
                    // the scanner, its state or a match is missing.
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        int clicks = context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).getInt("clicks", 0);

                        if (clicks > 1)
                        {
                            // The intent is the one captured by the handler of the first tap, so
                            // the name comes from the first row tapped, even if the second tap hit
                            // another row.
                            String nameWifi = intent.getStringExtra("EXTRA_WIFI");
                            WifiScanner wifiController = AppState.INSTANCE.getWifiController();

                            if (wifiController != null)
                            {
                                WifiNetworkList wifis = wifiController.getState();

                                if (wifis != null)
                                {
                                    for (WifiNetwork wifi : wifis.getSortedNetworks())
                                    {
                                        // If the extra is absent, nameWifi is null and matches no
                                        // row.
                                        if (wifi.getDisplaySsid().equals(nameWifi))
                                        {
                                            Intent connectIntent = new Intent(context, MyWidgetActivity.class);
                                            connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            Bundle bundle = new Bundle();
                                            // The network's fields are copied into a
                                            // NetworkDetails value so they can travel as a
                                            // Serializable extra.
                                            bundle.putSerializable("CONNECT_WIFI", new NetworkDetails(wifi.getDisplaySsid(), wifi.getBssid(), wifi.getFrequency(), wifi.getLevel(), wifi.getCapabilities()));

                                            connectIntent.putExtras(bundle);
                                            context.startActivity(connectIntent);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        context.getSharedPreferences("world_wifi_widget", Context.MODE_PRIVATE).edit().putInt("clicks", 0).apply();
                        return true;
                    }
                });

                // send a message on first click
                if (clicks == 1)
                {
                    Thread t = new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                synchronized (this)
                                {
                                    wait(500); // delay in milisec.
                                }
                                h.sendEmptyMessage(0);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                        }
                    };
                    t.start();
                }
                return;
            }
            else if (editMode == 3) // Wifi State Change
            {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // Update the image if the Wifi is on
                if (wifiManager.isWifiEnabled())
                {
                    // Ask location for Android 6.0+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // From Android 6.0, each Wi-Fi-on broadcast opens MyWidgetLocation. That
                        // activity asks for permissions and location settings, then closes itself.
                        Intent locationIntent = new Intent(context, MyWidgetLocation.class);
                        locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        Bundle locationBundle = new Bundle();

                        locationIntent.putExtras(locationBundle);
                        context.startActivity(locationIntent);
                    }

                    widgetViews.setImageViewResource(R.id.widget_command, R.drawable.widget_wifi_on);

                    // update the data
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppState.INSTANCE.getContext());
                    // Makes every placed widget's list adapter reload its rows. The views are
                    // non-null only after updateWidget ran, and updateWidget calls init, so
                    // AppState already holds a context here.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(AppState.INSTANCE.getContext(), MyWidgetProvider.class)), R.id.list_view);
                }
                else
                {
                    widgetViews.setImageViewResource(R.id.widget_command, R.drawable.widget_wifi_off);

                    // Stop Wifi Service
                    if (AppState.INSTANCE.getWifiController() != null)
                    {
                        // This branch only stops the scanner when Wi-Fi goes off. It never starts
                        // it when Wi-Fi comes on; starting happens only in MyWorker.
                        AppState.INSTANCE.getWifiController().stop();
                    }

                    // update the data
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppState.INSTANCE.getContext());
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(AppState.INSTANCE.getContext(), MyWidgetProvider.class)), R.id.list_view);
                }

                // update the widget Image
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Every placed widget receives the new icon.
                appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)), widgetViews);
                // The same RemoteViews object, with its new icon, is pushed to every placed
                // widget.
                return;
            }
        }

        // Reached by every action not handled above. The base class passes the standard widget
        // broadcasts on to onUpdate, onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Each id gets a full rebuild through updateWidget, which also resets the tap counter and
     * points the static fields at the last widget built.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Perform this loop procedure for each Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds)
        {
            // Update our widget
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    // A worker that can run asynchronously
    public static class MyWorker extends Worker
    {
        // OS Context
        private Context appContext;

        /**
         * WorkManager's default factory builds the worker by reflection through this public
         * (Context, WorkerParameters) constructor, so its signature has to stay as it is.
         */
        public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
        {
            super(context, workerParams);

            appContext = context;
        }

        /**
         * Runs on a WorkManager background thread and changes the static widgetViews that
         * onReceive also uses. In a fresh process where widgetViews is still null, it does nothing
         * and still reports success.
         */
        @NonNull
        @Override
        public ListenableWorker.Result doWork()
        {
            // Update the image if the Wifi is on
            if (widgetViews != null)
            {
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (wifiManager.isWifiEnabled())
                {
                    // With Wi-Fi on the scanner is started, and with Wi-Fi off it is stopped.
                    widgetViews.setImageViewResource(R.id.widget_command, R.drawable.widget_wifi_on);

                    // Start Wifi Service
                    WifiScanner wifiController = AppState.INSTANCE.getWifiController();
                    if (wifiController != null)
                    {
                        wifiController.start();
                    }
                }
                else
                {
                    widgetViews.setImageViewResource(R.id.widget_command, R.drawable.widget_wifi_off);

                    // Stop Wifi Service
                    WifiScanner wifiController = AppState.INSTANCE.getWifiController();
                    if (wifiController != null)
                    {
                        wifiController.stop();
                    }
                }

                // update the widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
                // Pushes the same views, with the updated icon, to every placed widget.
                appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(appContext, MyWidgetProvider.class)), widgetViews);
            }

            // If there were no errors, return SUCCESS
            return ListenableWorker.Result.success();
        }

    }
}
