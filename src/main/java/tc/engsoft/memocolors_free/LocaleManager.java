package tc.engsoft.memocolors_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language saved under "language_key" (for example "fr" or "zh_CN") to a context,
 * so that its resources, R.string.lang among them, come from that language's folder.
 */
public class LocaleManager {
    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Returns a context whose configuration has the saved locale: "zh_CN" is zh + CN. */
    public Context setLocale(Context context) {
        // The default is "en" when nothing is saved. Splitting on '_' gives "zh_CN" language zh
        // and country CN, while "fr" has a language only.
        String[] parts = prefs.getString("language_key", "en").split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Resources res = context.getResources();
        // A copy, so the resources' own configuration object is left untouched on API 17 and
        // later.
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }
        config.locale = locale;    // API 16 has no configuration contexts
        // Before API 17 the locale is changed on these resources in place, and the same context is
        // returned.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
