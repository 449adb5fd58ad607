/*
 * Drives CatMemoActivity through Robolectric and checks several things after each action. It reads
 * the language stored under "language_key" in the default preferences, the R.string.lang value the
 * screen's strings resolve to, the language spinner's position and the text shown. The first-run
 * tests start with no saved language, and some change the JVM default locale, which the field and
 * the @After method put back.
 */
package tc.engsoft.memocolors_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The start screen, its language choice, the promotion link and OK. */
@RunWith(RobolectricTestRunner.class)
public class CatMemoActivityTest {
    /**
     * Captured when JUnit creates the instance for a test, before that test changes the default
     * locale.
     */
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(CatMemoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunShowsTheSystemLanguageWithATappableLink() {
        CatMemoActivity activity = Robolectric.buildActivity(CatMemoActivity.class).setup().get();

        // With no saved language the screen stores one taken from the default locale, "en" here.
        assertEquals("en", prefs().getString("language_key", null));
        assertEquals("1", activity.getString(R.string.lang));
        assertTrue(text(activity, R.id.textView0).startsWith("You MUST add this widget"));
        assertTrue(text(activity, R.id.messagetextView).contains("Memo Premium"));
        TextView message = activity.findViewById(R.id.messagetextView);
        // LinkMovementMethod is what lets links in the message text respond to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void firstRunTellsChineseOfChinaFromOtherChinese() {
        // Chinese of China is stored with its country as "zh_CN", which LocaleManager splits into
        // language and country.
        Locale.setDefault(new Locale("zh", "CN"));
        CatMemoActivity activity = Robolectric.buildActivity(CatMemoActivity.class).setup().get();
        assertEquals("zh_CN", prefs().getString("language_key", null));
        assertEquals("3", activity.getString(R.string.lang));
        assertEquals(2, activity.spinner.getSelectedItemPosition());
        assertTrue(text(activity, R.id.textView0).contains("便利贴"));

        // Clearing the preferences makes the next screen behave as a first run again.
        prefs().edit().clear().commit();
        Locale.setDefault(new Locale("zh", "TW"));
        activity = Robolectric.buildActivity(CatMemoActivity.class).setup().get();
        // Other Chinese, Taiwan here, is stored as plain "zh" and lands on a different spinner
        // position.
        assertEquals("zh", prefs().getString("language_key", null));
        assertEquals("2", activity.getString(R.string.lang));
        assertEquals(1, activity.spinner.getSelectedItemPosition());
        assertTrue(text(activity, R.id.textView0).contains("便利貼"));
    }

    @Test
    public void pickingALanguageSavesItAndRebuildsTheScreenInIt() {
        ActivityController<CatMemoActivity> controller = Robolectric.buildActivity(CatMemoActivity.class).setup();
        controller.get().findViewById(R.id.translate).performClick();
        // Tapping the translate view opens the spinner's drop-down, which is the latest popup
        // window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());    // the spinner's list
        controller.get().spinner.setSelection(5);
        // The selection callback is posted to the main looper, so it and the rebuild it triggers
        // run only once the looper is idled.
        ShadowLooper.idleMainLooper();

        assertEquals("fr", prefs().getString("language_key", null));
        CatMemoActivity rebuilt = controller.get();
        // Position 5 is stored as "fr", and the screen's strings now come from the French folder.
        assertEquals("6", rebuilt.getString(R.string.lang));
        assertTrue(text(rebuilt, R.id.textView0).startsWith("Ceci est un WIDGET"));
        assertEquals(5, rebuilt.spinner.getSelectedItemPosition());
    }

    @Test
    public void resumeBringsTheSpinnerBackToTheSavedLanguage() {
        ActivityController<CatMemoActivity> controller = Robolectric.buildActivity(CatMemoActivity.class).setup();
        controller.pause();
        // The language changes behind the paused screen, so only the resume can bring the spinner
        // and the strings in line with it.
        prefs().edit().putString("language_key", "ja").commit();
        controller.resume();
        ShadowLooper.idleMainLooper();

        CatMemoActivity rebuilt = controller.get();
        assertEquals(3, rebuilt.spinner.getSelectedItemPosition());
        assertEquals("4", rebuilt.getString(R.string.lang));
        assertTrue(text(rebuilt, R.id.textView0).contains("メモ帳ウィジェット"));
    }

    @Test
    public void usageImageOpensTheStorePage() {
        CatMemoActivity activity = Robolectric.buildActivity(CatMemoActivity.class).setup().get();
        activity.findViewById(R.id.usage_8).performClick();

        // The usage image must start a view intent whose data is the store details page given
        // below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=tc.engsoft.memopremium", started.getDataString());
    }

    @Test
    public void okClosesTheScreenAndKeepsTheLanguage() {
        prefs().edit().putString("language_key", "ko").commit();
        CatMemoActivity activity = Robolectric.buildActivity(CatMemoActivity.class).setup().get();
        activity.findViewById(R.id.OKimageView).performClick();

        // OK only finishes the screen; the saved language "ko" must be left as it was.
        assertTrue(activity.isFinishing());
        assertEquals("ko", prefs().getString("language_key", null));
    }
}
