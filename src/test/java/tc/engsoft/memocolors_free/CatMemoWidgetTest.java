/*
 * Tests both providers directly. Settings are written under "WIDGETID" + id keys, an update
 * broadcast goes to the provider's onReceive, and the view held by the shadow AppWidgetManager is
 * checked for text, colours, sizes and visibility. Taps on the widget root are followed to the
 * edit screen they start, and a deletion broadcast must remove one widget's keys and leave
 * another's.
 */
package tc.engsoft.memocolors_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Both widgets drawn from PREF_SETTINGS, their taps, and removal. */
@RunWith(RobolectricTestRunner.class)
public class CatMemoWidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
    private final SharedPreferences settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);

    /** The home screen's update broadcast for widgets that it already holds. */
    private void sendUpdate(AppWidgetProvider provider, int appWidgetId) {
        // AppWidgetProvider.onReceive turns this action into an onUpdate call for the ids in the
        // extra.
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));
    }

    /** The shown text view has the note's text, colour and size in sp; the other one is hidden. */
    private static void assertShows(View widget, int shownId, int hiddenId, String text, int textColor, float size, int background, int alarmVisibility) {
        TextView shown = widget.findViewById(shownId);
        assertEquals(text, shown.getText().toString());
        assertEquals(textColor, shown.getCurrentTextColor());
        // The size is stored in sp, so the expected pixel size comes from the display metrics; the
        // delta absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, widget.getResources().getDisplayMetrics()), shown.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Two text views serve left-aligned and centred text, and the one not in use must be
        // hidden.
        assertEquals(View.INVISIBLE, widget.findViewById(hiddenId).getVisibility());
        assertEquals(background, ((ColorDrawable) widget.findViewById(R.id.BackgroundimageView).getBackground()).getColor());
        assertEquals(alarmVisibility, widget.findViewById(R.id.alarmImageView).getVisibility());
    }

    private static int dp(float width) {
        // Converts dp to whole pixels for comparison with getMaxWidth.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void widget4x1DrawsItsNoteAndATapOpensItsEditScreen() {
        int id = home.createWidget(CatMemoAppWidgetProvider.class, R.layout.widget4x1);
        String key = "WIDGETID" + id;
        settings.edit().putString(key + "TEXT", "Buy milk").putInt(key + "TEXTCOLOR", Color.WHITE)
                .putInt(key + "TEXTSIZE", 20).putInt(key + "BACKGROUNDCOLOR", Color.BLUE)
                .putBoolean(key + "CENTRAL", true).putBoolean(key + "ALARMSET", true).commit();
        sendUpdate(home.getAppWidgetProviderFor(id), id);

        View widget = home.getViewFor(id);
        // CENTRAL true puts the text in TexttextView2, and ALARMSET true shows the alarm icon.
        assertShows(widget, R.id.TexttextView2, R.id.TexttextView, "Buy milk", Color.WHITE, 20, Color.BLUE, View.VISIBLE);

        widget.findViewById(R.id.widget4x1relativelayout).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        // The 4x1 widget opens the base CatMemoConfig with its own id.
        assertEquals(CatMemoConfig.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("EXTRA_APPWIDGET_ID", -1));
    }

    @Test
    public void widget1x1DrawsItsNoteAndATapOpensTheSmallEditScreen() {
        int id = home.createWidget(CatMemoAppWidgetProvider_1x1.class, R.layout.widget1x1);
        settings.edit().putString("WIDGETID" + id + "TEXT", "Call Ann").commit();
        sendUpdate(home.getAppWidgetProviderFor(id), id);

        View widget = home.getViewFor(id);
        // Only the text is set, so every other field falls back to its default.
        assertEquals("Call Ann", ((TextView) widget.findViewById(R.id.TexttextView)).getText().toString());

        widget.findViewById(R.id.widget1x1relativelayout).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(CatMemoConfig_s.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("EXTRA_APPWIDGET_ID", -1));
        // Size 1 is what later makes CatMemoConfig redraw through the 1x1 provider.
        assertEquals(1, opened.getIntExtra("EXTRA_APPWIDGET_SIZE", -1));
    }

    @Test
    public void aNewWidgetShowsTheDefaultsLeftAlignedWithoutAlarm() {
        int id = home.createWidget(CatMemoAppWidgetProvider.class, R.layout.widget4x1);

        // No update is sent: the view left by createWidget already shows the defaults, with no
        // text and the alarm icon hidden.
        assertShows(home.getViewFor(id), R.id.TexttextView, R.id.TexttextView2, "", Color.BLACK, 12, Color.argb(255, 255, 207, 64), View.INVISIBLE);
    }

    @Test
    public void maxWidthIsTheHostsWidthElseTheDeclaredOne() {
        int id = home.createWidget(CatMemoAppWidgetProvider.class, R.layout.widget4x1);
        AppWidgetProvider provider = home.getAppWidgetProviderFor(id);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // minWidth is the size declared in the provider info, in dp; with no host options it sets
        // the maximum width.
        info.minWidth = 250;
        home.putWidgetInfo(id, info);
        sendUpdate(provider, id);
        ImageView background = home.getViewFor(id).findViewById(R.id.BackgroundimageView);
        assertEquals(dp(250), background.getMaxWidth());

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        // A minimum width from the host's options wins over the declared one, for the background
        // and the text alike.
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
        sendUpdate(provider, id);
        background = home.getViewFor(id).findViewById(R.id.BackgroundimageView);
        assertEquals(dp(300), background.getMaxWidth());
        assertEquals(dp(300), ((TextView) home.getViewFor(id).findViewById(R.id.TexttextView)).getMaxWidth());
    }

    @Test
    public void removingAWidgetDropsAllItsKeysAndNoOthers() {
        // The seventeen key names the deletion must clear for id 7; all are written as strings,
        // since only their presence is checked.
        String[] names = {"TEXT", "VIBRATE", "HEADERCOLOR", "BACKCOLOR", "ALARMSET", "ALARMDATE", "ALARMTIME",
                "ALARMSOUND", "ALARMVIBRATE", "CATICON", "CATICONID", "TEXTCOLOR", "TEXTSIZE", "BACKGROUND",
                "BACKGROUNDID", "CENTRAL", "BACKGROUNDCOLOR"};
        // The keys are rewritten for each provider, so each provider must clean up on its own.
        for (AppWidgetProvider provider : new AppWidgetProvider[] {new CatMemoAppWidgetProvider(), new CatMemoAppWidgetProvider_1x1()}) {
            SharedPreferences.Editor editor = settings.edit();
            for (String name : names) editor.putString("WIDGETID7" + name, "x");
            // WIDGETID8TEXT belongs to another widget and must survive.
            editor.putString("WIDGETID8TEXT", "kept").commit();

            // AppWidgetProvider.onReceive passes this single id on to onDeleted.
            provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

            for (String name : names) assertFalse(name, settings.contains("WIDGETID7" + name));
            assertTrue(settings.contains("WIDGETID8TEXT"));
        }
    }
}
