/*
 * Exercises the edit screen end to end on Robolectric's widget host. A widget is created with a
 * provider, its root view is tapped, and the activity class named by the started intent is built
 * from that intent, so each widget size opens its own screen. After Save the tests read back
 * PREF_SETTINGS, the redrawn widget view and the scheduled alarms; one test fires the alarm to
 * check the notification and redraw that follow.
 */
package tc.engsoft.memocolors_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** A widget's tap opens its edit screen; Save redraws the widget and sets its alarm. */
@RunWith(RobolectricTestRunner.class)
public class CatMemoConfigTest {
    /**
     * All fields share the one Robolectric application, so the screens, providers and receiver see
     * the same preferences and system services.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
    private final SharedPreferences settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /** Taps the widget and starts the edit screen that its intent names. */
    private CatMemoConfig tap(int id, int rootId) throws ClassNotFoundException {
        home.getViewFor(id).findViewById(rootId).performClick();
        Intent intent = shadowOf(context).getNextStartedActivity();
        // asSubclass fails the test if the tapped widget names a screen that is not a
        // CatMemoConfig.
        Class<? extends CatMemoConfig> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(CatMemoConfig.class);
        // setup() runs create, start and resume, so onCreate has already filled the form from the
        // stored settings.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void setAlarm(CatMemoConfig edit, int hour, int minute) {
        edit.alarmCheckBox.setChecked(true);
        edit.alarmTimePicker.setCurrentHour(hour);
        edit.alarmTimePicker.setCurrentMinute(minute);
    }

    @Test
    public void savingANoteRedrawsThe4x1WidgetAndShowsAgainOnTheNextEdit() throws Exception {
        int id = home.createWidget(CatMemoAppWidgetProvider.class, R.layout.widget4x1);
        CatMemoConfig edit = tap(id, R.id.widget4x1relativelayout);
        assertEquals("", edit.noteEditText.getText().toString());
        // These match the defaults CatMemoConfig reads for a widget with no keys: black text, size
        // 12 and an amber background.
        assertEquals("Black", edit.textColorSpinner.getSelectedItem());
        assertEquals("12", edit.textSizeSpinner.getSelectedItem());
        assertEquals("Amber", edit.backgroundColorSpinner.getSelectedItem());
        assertFalse(edit.centralCheckBox.isChecked());

        edit.noteEditText.setText("Buy milk");
        // Positions index the colour and size arrays; the trailing comments give the items they
        // select.
        edit.textColorSpinner.setSelection(1);         // White
        edit.textSizeSpinner.setSelection(5);          // 20
        edit.backgroundColorSpinner.setSelection(7);   // Navy
        edit.centralCheckBox.setChecked(true);
        edit.findViewById(R.id.saveButton).performClick();
        // Save redraws before it finishes, so the widget view can be read straight away.
        assertTrue(edit.isFinishing());

        View widget = home.getViewFor(id);
        // With CENTRAL set the note is drawn in TexttextView2 rather than TexttextView.
        TextView centred = widget.findViewById(R.id.TexttextView2);
        assertEquals("Buy milk", centred.getText().toString());
        assertEquals(View.VISIBLE, centred.getVisibility());
        assertEquals(Color.WHITE, centred.getCurrentTextColor());
        assertEquals(20, settings.getInt("WIDGETID" + id + "TEXTSIZE", 0));
        assertEquals(0xFF1A237E, ((ColorDrawable) widget.findViewById(R.id.BackgroundimageView).getBackground()).getColor());

        // A second tap builds a fresh screen, which must show every saved value again.
        edit = tap(id, R.id.widget4x1relativelayout);
        assertEquals("Buy milk", edit.noteEditText.getText().toString());
        assertEquals("White", edit.textColorSpinner.getSelectedItem());
        assertEquals("20", edit.textSizeSpinner.getSelectedItem());
        assertEquals("Navy", edit.backgroundColorSpinner.getSelectedItem());
        assertTrue(edit.centralCheckBox.isChecked());
    }

    @Test
    public void a1x1AlarmShowsItsIconThenRingsTheNoteAndHidesIt() throws Exception {
        int id = home.createWidget(CatMemoAppWidgetProvider_1x1.class, R.layout.widget1x1);
        CatMemoConfig edit = tap(id, R.id.widget1x1relativelayout);
        // A 1x1 widget opens CatMemoConfig_s, whose intent carries size 1.
        assertTrue(edit instanceof CatMemoConfig_s);
        edit.noteEditText.setText("Dentist");
        setAlarm(edit, 7, 30);
        edit.findViewById(R.id.saveButton).performClick();

        // save pads hour and minute to two digits each, so 7:30 is stored as "07:30".
        assertEquals("07:30", settings.getString("WIDGETID" + id + "ALARMTIME", null));
        // The root id tells the layouts apart, showing that the redraw went through the 1x1
        // provider.
        assertEquals(R.id.widget1x1relativelayout, home.getViewFor(id).getId());    // redrawn by the 1x1 provider
        assertEquals(View.VISIBLE, home.getViewFor(id).findViewById(R.id.alarmImageView).getVisibility());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        long delay = scheduled.get(0).getTriggerAtMs() - System.currentTimeMillis();
        // nextTime never returns now or a past moment and moves a passed time by one day only, so
        // the delay lies within (0, 24 h].
        assertTrue(delay > 0 && delay <= 24 * 60 * 60 * 1000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing delivers the broadcast to CatMemoAlarmReceiver; idling the looper lets queued
        // work run before the checks.
        alarms.fireAlarm(scheduled.get(0));
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Dentist", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The default true makes this fail if the receiver removed the key instead of writing
        // false.
        assertFalse(settings.getBoolean("WIDGETID" + id + "ALARMSET", true));
        // The receiver redraws with the size from the alarm intent, so the widget is still 1x1,
        // now without the icon.
        assertEquals(R.id.widget1x1relativelayout, home.getViewFor(id).getId());
        assertEquals(View.INVISIBLE, home.getViewFor(id).findViewById(R.id.alarmImageView).getVisibility());
    }

    @Test
    public void savingWithTheAlarmClearCancelsIt() throws Exception {
        int id = home.createWidget(CatMemoAppWidgetProvider.class, R.layout.widget4x1);
        CatMemoConfig edit = tap(id, R.id.widget4x1relativelayout);
        setAlarm(edit, 18, 5);
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());

        edit = tap(id, R.id.widget4x1relativelayout);
        assertTrue(edit.alarmCheckBox.isChecked());
        // 18:05 was stored as "18:05" and is read back through the substring parsing in onCreate.
        assertEquals(18, (int) edit.alarmTimePicker.getCurrentHour());
        assertEquals(5, (int) edit.alarmTimePicker.getCurrentMinute());
        edit.alarmCheckBox.setChecked(false);
        edit.findViewById(R.id.saveButton).performClick();

        // cancel finds the alarm because the PendingIntent has the same request code and target as
        // the one set earlier.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.INVISIBLE, home.getViewFor(id).findViewById(R.id.alarmImageView).getVisibility());
    }
}
