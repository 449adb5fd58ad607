/*
 * Edits one widget's note. onCreate takes the widget id and size from the starting intent and
 * fills the form from the keys stored for that id. save writes the form back, schedules or cancels
 * the widget's alarm, redraws the widget and finishes. Keys are "WIDGETID" + id followed by a
 * field name, the same keys the alarm receiver and the providers read. The static helpers are also
 * called by CatMemoAlarmReceiver to redraw a widget after its alarm.
 */
package tc.engsoft.memocolors_free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edit screen of one note, opened by a tap on its widget. It shows the note's stored settings; Save
 * writes them under "WIDGETID" + id + NAME in PREF_SETTINGS, sets or cancels the note's alarm,
 * redraws the widget through the provider of its size and closes.
 */
public class CatMemoConfig extends Activity {
    int appWidgetId;
    int widgetSize;    // 1 when a 1x1 widget opened this screen, from EXTRA_APPWIDGET_SIZE
    SharedPreferences settings;
    /**
     * Colour values in spinner order; a spinner position is used directly as an index here, so
     * both colour spinners' entries must line up with this array.
     */
    int[] colors;
    EditText noteEditText;
    Spinner textColorSpinner;
    Spinner textSizeSpinner;
    Spinner backgroundColorSpinner;
    CheckBox centralCheckBox;
    CheckBox alarmCheckBox;
    TimePicker alarmTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_memo_config);

        appWidgetId = getIntent().getIntExtra("EXTRA_APPWIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetSize = getIntent().getIntExtra("EXTRA_APPWIDGET_SIZE", 4);
        settings = getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        colors = getResources().getIntArray(R.array.color_values);
        String key = "WIDGETID" + appWidgetId;

        noteEditText = findViewById(R.id.noteEditText);
        textColorSpinner = findViewById(R.id.textColorSpinner);
        textSizeSpinner = findViewById(R.id.textSizeSpinner);
        backgroundColorSpinner = findViewById(R.id.backgroundColorSpinner);
        centralCheckBox = findViewById(R.id.centralCheckBox);
        alarmCheckBox = findViewById(R.id.alarmCheckBox);
        alarmTimePicker = findViewById(R.id.alarmTimePicker);

        // the same defaults as updateAppWidget reads
        noteEditText.setText(settings.getString(key + "TEXT", ""));
        // A stored colour is turned back into a spinner position by matching its value in the
        // array.
        textColorSpinner.setSelection(indexOf(colors, settings.getInt(key + "TEXTCOLOR", Color.BLACK)));
        // The size is stored as an int but the spinner holds strings, so a stored 12 is looked up
        // as "12" in the size list.
        textSizeSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.text_sizes)).indexOf(String.valueOf(settings.getInt(key + "TEXTSIZE", 12))));
        backgroundColorSpinner.setSelection(indexOf(colors, settings.getInt(key + "BACKGROUNDCOLOR", Color.argb(255, 255, 207, 64))));
        centralCheckBox.setChecked(settings.getBoolean(key + "CENTRAL", false));
        alarmCheckBox.setChecked(settings.getBoolean(key + "ALARMSET", false));
        String alarmTime = settings.getString(key + "ALARMTIME", null);    // "HH:mm"; else the picker shows the time now
        if (alarmTime != null) {
            // Example: "07:30" gives hour 7 from the first two characters and minute 30 from what
            // follows the colon.
            alarmTimePicker.setCurrentHour(Integer.valueOf(alarmTime.substring(0, 2)));
            alarmTimePicker.setCurrentMinute(Integer.valueOf(alarmTime.substring(3)));
        }

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    void save() {
        String key = "WIDGETID" + appWidgetId;
        boolean alarm = alarmCheckBox.isChecked();
        // The picker is read even with the alarm off, but its time is only stored when the alarm
        // is on, so an unchecked save keeps the previous ALARMTIME.
        int hour = alarmTimePicker.getCurrentHour();
        int minute = alarmTimePicker.getCurrentMinute();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key + "TEXT", noteEditText.getText().toString());
        editor.putInt(key + "TEXTCOLOR", colors[textColorSpinner.getSelectedItemPosition()]);
        // The size spinner's items are strings such as "20", parsed back into the int the widget
        // reads.
        editor.putInt(key + "TEXTSIZE", Integer.parseInt((String) textSizeSpinner.getSelectedItem()));
        editor.putInt(key + "BACKGROUNDCOLOR", colors[backgroundColorSpinner.getSelectedItemPosition()]);
        editor.putBoolean(key + "CENTRAL", centralCheckBox.isChecked());
        editor.putBoolean(key + "ALARMSET", alarm);
        if (alarm) editor.putString(key + "ALARMTIME", String.format(Locale.US, "%02d:%02d", hour, minute));
        // The settings are committed before the alarm and the redraw below, since the redraw draws
        // from them, the alarm icon included.
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same PendingIntent serves both set and cancel; its request code is the widget id, so
        // cancel finds the alarm set by an earlier save of this widget.
        PendingIntent alarmIntent = alarmIntent(this, appWidgetId, widgetSize);
        // Unchecked cancels any pending alarm; otherwise the alarm is set for the next
        // hour:minute, with setExact from API 19, where plain set may be delivered late.
        if (!alarm) alarmManager.cancel(alarmIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime(hour, minute), alarmIntent);
        else alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime(hour, minute), alarmIntent);

        // The redraw uses the size this screen was opened with, so a 1x1 widget stays 1x1.
        updateWidget(this, appWidgetId, widgetSize);
        finish();
    }

    /** One alarm per widget id: the id is the request code, and the intent carries the id and size. */
    static PendingIntent alarmIntent(Context context, int appWidgetId, int widgetSize) {
        Intent intent = new Intent(context, CatMemoAlarmReceiver.class);
        intent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
        intent.putExtra("EXTRA_APPWIDGET_SIZE", widgetSize);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
        // these, so the broadcast carries the latest size.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The next moment, from now on, whose time of day is hour:minute. */
    static long nextTime(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves to tomorrow: at 08:00, 07:30 gives tomorrow 07:30,
        // while 09:00 gives today 09:00.
        if (!next.after(now)) next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis();
    }

    /** Redraws the widget through the provider of its size. */
    static void updateWidget(Context context, int appWidgetId, int widgetSize) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Size 1 picks the 1x1 provider; every other value, the default 4 included, picks the 4x1
        // one.
        if (widgetSize == 1) CatMemoAppWidgetProvider_1x1.updateAppWidget(context, appWidgetManager, appWidgetId);
        else CatMemoAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Returns the position of the first equal value, or -1 when none matches.
     */
    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) if (values[i] == value) return i;
        return -1;
    }
}
