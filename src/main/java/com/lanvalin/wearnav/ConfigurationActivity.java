/*
 * Configures the navigation widget. onCreate() reads the widget id from the launching intent, then
 * either runs initialize() or first asks for fine location permission, with
 * onRequestPermissionsResult() running initialize() on a grant. initialize() shows the saved
 * update interval and units from the "WearNav" preferences in two radio groups and saves each new
 * choice at once. NavWidgetProvider reads these same keys, with the same defaults, when it
 * schedules fixes and draws the widget. The OK button refreshes every placed widget and returns
 * RESULT_OK with the id, while a denied permission returns RESULT_CANCELED.
 */
package com.lanvalin.wearnav;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ConfigurationActivity extends Activity {
    private static final int UNITS_METRIC = 0;
    private static final int UNITS_IMPERIAL = 1;
    private static AlertDialog unitsDialog;
    /**
     * Static, so it is shared by every instance of this screen in the process; the radio listeners
     * update it before saving it.
     */
    private static int interval;
    private static int units;
    /**
     * These fields belong to each instance, so each new one (a rotation, or a second widget while
     * an earlier screen is still open) reads its own widget id and checks the permission.
     */
    private int state = STATE_STARTING;
    private int appWidgetId;
    private final static int REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION = 0;
    private final static int STATE_STARTING = 0;
    private final static int STATE_RUNNING = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        // A new instance always starts at STATE_STARTING, so this branch runs on every creation,
        // including after a rotation.
        switch (state) {
            case STATE_STARTING:
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // Without extras the id stays INVALID_APPWIDGET_ID, and that value is what the
                // result intent carries back.
                appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

                if (extras != null) {
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                // When permission is missing, initialize() is deferred until the user answers, so
                // the radio groups and OK button have no listeners in the meantime.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION);
                } else {
                    initialize();
                }

                break;
            default:
                break;
        }
    }

    /**
     * This method is called every time an Android permission is requested.  The same method is
     * called for all permissions.  The permissions requested are identified by the requestCode
     * parameter.  This app uses the permission concept only to prompt the user for permission
     * to fetch the device's location.
     *
     * @param requestCode  will be set to the same value used in the ActivityCompat.requestPermissions
     *                     call.  Currently, for this app only one permission is requested, and so
     *                     only one requestCode is used.
     * @param permissions  see the Android documentation
     * @param grantResults see the Android documentation
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION:
                // An empty grantResults array, which the platform sends when the request is
                // interrupted, is handled like a denial.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize();
                } else {
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // RESULT_CANCELED tells the widget host that configuration did not finish; the
                    // id is included as it is in the success case.
                    setResult(RESULT_CANCELED, resultValue);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * All initialization that needs to be done when the activity starts or restarts.
     */
    private void initialize() {


        SharedPreferences preferences = getSharedPreferences("WearNav", MODE_PRIVATE);
        // Intervals are in milliseconds, and the 5000 default matches the one NavWidgetProvider
        // uses. A stored value with no matching case falls to default and leaves every button
        // unchecked.
        interval = preferences.getInt("com.lanvalin.wearnav.interval", 5000);
        switch (interval) {
            case 5000:
                RadioButton radio5Seconds = (RadioButton) findViewById(R.id.rad_5_seconds);
                radio5Seconds.setChecked(true);
                break;
            case 10000:
                RadioButton radio10Seconds = (RadioButton) findViewById(R.id.rad_10_seconds);
                radio10Seconds.setChecked(true);
                break;
            case 30000:
                RadioButton radio30Seconds = (RadioButton) findViewById(R.id.rad_30_seconds);
                radio30Seconds.setChecked(true);
                break;
            case 60000:
                RadioButton radio1Minute = (RadioButton) findViewById(R.id.rad_1_minute);
                radio1Minute.setChecked(true);
                break;
            case 120000:
                RadioButton radio2Minutes = (RadioButton) findViewById(R.id.rad_2_minutes);
                radio2Minutes.setChecked(true);
                break;
            case 300000:
                RadioButton radio5Minutes = (RadioButton) findViewById(R.id.rad_5_minutes);
                radio5Minutes.setChecked(true);
                break;
            default:
                break;
        }

        RadioGroup intervalRadioGroup = (RadioGroup) findViewById(R.id.rgr_update_interval);
        // The listener is attached only after the saved button is checked, so restoring the saved
        // value does not trigger a write.
        intervalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Find which radio button is selected
                switch (checkedId) {
                    case R.id.rad_5_seconds:
                        interval = 5000;
                        break;
                    case R.id.rad_10_seconds:
                        interval = 10000;
                        break;
                    case R.id.rad_30_seconds:
                        interval = 30000;
                        break;
                    case R.id.rad_1_minute:
                        interval = 60000;
                        break;
                    case R.id.rad_2_minutes:
                        interval = 120000;
                        break;
                    case R.id.rad_5_minutes:
                        interval = 300000;
                        break;
                    // An unknown id leaves interval at its previous value, and that value is still
                    // written back below.
                    default:
                        break;
                }

                SharedPreferences preferences = getSharedPreferences("WearNav", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("com.lanvalin.wearnav.interval", interval);
                // apply() saves asynchronously and returns at once. The provider reads the
                // interval again after each fix, so a change is used on the next cycle.
                editor.apply();
            }
        });

        // Units use the same 0 = metric, 1 = imperial codes as NavWidgetProvider. UNITS_METRIC is
        // the default when nothing has been saved.
        units = preferences.getInt("com.lanvalin.wearnav.units", UNITS_METRIC);
        switch (units) {
            case UNITS_METRIC:
                RadioButton radioMetric = (RadioButton) findViewById(R.id.rad_metric);
                radioMetric.setChecked(true);
                break;
            case UNITS_IMPERIAL:
                RadioButton radioImperial = (RadioButton) findViewById(R.id.rad_imperial);
                radioImperial.setChecked(true);
                break;
            default:
                break;
        }

        RadioGroup unitsRadioGroup = (RadioGroup) findViewById(R.id.rgr_units);
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Find which radio button is selected
                switch (checkedId) {
                    case R.id.rad_metric:
                        units = UNITS_METRIC;
                        break;
                    case R.id.rad_imperial:
                        units = UNITS_IMPERIAL;
                        break;
                    default:
                        break;
                }

                SharedPreferences preferences = getSharedPreferences("WearNav", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("com.lanvalin.wearnav.units", units);
                // commit() writes synchronously on the UI thread. UpdateService reads the units
                // again on each redraw, so the change appears on the next refresh.
                editor.commit();
            }
        });

        ImageButton okay = (ImageButton) findViewById(R.id.btn_okay);
        okay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                // This looks up every placed widget of NavWidgetProvider, so all of them are
                // refreshed, not just the one being configured.
                ComponentName thisWidget = new ComponentName(getApplicationContext().getPackageName(), NavWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                Intent intent = new Intent(ConfigurationActivity.this, NavWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // An explicit ACTION_APPWIDGET_UPDATE broadcast makes NavWidgetProvider run
                // onUpdate() for those ids. onUpdate() schedules an immediate redraw and starts a
                // new location request, which uses the new choices.
                sendBroadcast(intent);

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                // The host matches the result to the widget by this id. RESULT_OK is what lets the
                // widget stay placed.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });

        // This is set last, after every listener is attached, and is the only place the state
        // changes.
        state = STATE_RUNNING;
    }
}
