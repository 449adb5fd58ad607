/*
 * Lets the user pick one of six interface languages, shows a header and a linked promotional
 * message in the chosen language, and restarts itself whenever the choice changes. The choice is
 * kept under one shared-preferences key that every stage reads and writes. On first launch
 * `attachBaseContext` seeds that key from the system locale and hands the resulting context to
 * `LocaleManager`, before any view exists. `onCreate` then puts the spinner on the stored
 * language, and the spinner listener and `onResume` write a new value and call `recreate()`, so
 * the whole chain runs again under the new language.
 */
package tc.engsoft.memocolors_free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * Spinner positions are a fixed contract used in three places: 0 en, 1 zh, 2 zh_CN, 3 ja, 4 ko, 5
 * fr; reordering the item array requires changing all of them together.
 */
public class CatMemoActivity extends Activity {
    TextView messagetextView;
    ImageView translateImageView;
    ImageView usageImageView;
    TextView headerTextView;
    Spinner spinner;
    /**
     * Language code read in `onCreate`; the spinner listener compares against it to decide whether
     * a selection is really a change.
     */
    String selectedLang;
    private SharedPreferences prefs;
    /**
     * Static, so it holds the manager built for the most recently attached instance of this
     * activity.
     */
    public static LocaleManager localeManager;

    private static final String LANGUAGE_KEY = "language_key";

    /**
     * Runs before `onCreate`, so `prefs` is first assigned here from the raw base context rather
     * than from `this`.
     */
    @Override
    protected void attachBaseContext(Context base) {
        prefs = PreferenceManager.getDefaultSharedPreferences(base);
        // The sentinel "none" marks a first launch; any stored code skips the system-locale
        // detection below.
        String lang = prefs.getString(LANGUAGE_KEY, "none");    // the second parameter is the default language

        // get the LOCALE and LANG string from system language setting
        String localeString = Locale.getDefault().toString();
        // For example "zh_CN" splits into ["zh", "CN"], while a bare "en" gives a one-element
        // array and `country` stays empty.
        String locales[] = localeString.split("_");
        String language = locales[0];
        String country = "";
        if (locales.length>1) country = locales [1]; // country part, if any

        // set the app language as system language for the first use
        if (lang.equals("none")) {
            if ((language.equals("ja"))) {
                // `commit()` writes synchronously, so the value is on disk before `LocaleManager`
                // reads preferences just below.
                prefs.edit().putString(LANGUAGE_KEY, "ja").commit();
            } else if (language.equals("zh")) {
                if (country.equals("CN")) {
                    prefs.edit().putString(LANGUAGE_KEY, "zh_CN").commit();
                } else {
                    prefs.edit().putString(LANGUAGE_KEY, "zh").commit();
                }
            } else if (language.equals("ko")) {
                prefs.edit().putString(LANGUAGE_KEY, "ko").commit();
            } else if (language.equals("fr")) {
                prefs.edit().putString(LANGUAGE_KEY, "fr").commit();
            } else {
                prefs.edit().putString(LANGUAGE_KEY, "en").commit();
            }
        }

        localeManager = new LocaleManager(base);
        // The context returned by `setLocale` becomes this activity's base, which decides which
        // localized resources the rest of the activity sees.
        super.attachBaseContext(localeManager.setLocale(base));
    }

    /**
     * Reconciles the spinner with the stored language when the activity returns to the foreground,
     * in case the stored value changed while it was paused. If they disagree, it moves the spinner
     * and rebuilds the activity so the locale is reapplied. Because the spinner is updated first,
     * a rebuilt instance that reads the same value finds a match and does not recreate again.
     */
    @Override
    public void onResume() {    // recreate with new selection
        super.onResume();
        String selectedLang = prefs.getString(LANGUAGE_KEY, "en");
        int selectedIndex = spinner.getSelectedItemPosition();
        if (selectedLang.equals("zh") && selectedIndex != 1) {
            spinner.setSelection(1);
            recreate();
        } else if (selectedLang.equals("zh_CN") && selectedIndex != 2) {
            spinner.setSelection(2);
            recreate();
        } else if (selectedLang.equals("ja") && selectedIndex != 3) {
            spinner.setSelection(3);
            recreate();
        } else if (selectedLang.equals("ko") && selectedIndex != 4) {
            spinner.setSelection(4);
            recreate();
        } else if (selectedLang.equals("fr") && selectedIndex != 5) {
            spinner.setSelection(5);
            recreate();
        } else if (selectedLang.equals("en") && selectedIndex != 0) {
            spinner.setSelection(0);
            recreate();
        }
    }

    /**
     * Wires every view. The spinner selection must be set before its listener is attached, and the
     * text views are looked up after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // `VERSION_CODES.O` is API 26. Portrait is locked on every other SDK level and left
        // unlocked on that one only.
        if(android.os.Build.VERSION.SDK_INT!=android.os.Build.VERSION_CODES.O) {    // if not using Oreo
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_cat_memo);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        spinner = findViewById(R.id.spinner);
        String[] items = { "English", "中文(繁體)", "中文(简体)", "日本語", "한국어", "Français" };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(adapter);

        //get the current app language
        if (Integer.parseInt(getString(R.string.lang))==4) {
            selectedLang = prefs.getString(LANGUAGE_KEY, "ja");    // the second parameter is the default language
        } else if (Integer.parseInt(getString(R.string.lang))==3) {
            selectedLang = prefs.getString(LANGUAGE_KEY, "zh_CN");    // the second parameter is the default language
        } else if (Integer.parseInt(getString(R.string.lang))==2) {
            selectedLang = prefs.getString(LANGUAGE_KEY, "zh");    // the second parameter is the default language
        } else if (Integer.parseInt(getString(R.string.lang))==5) {
            selectedLang = prefs.getString(LANGUAGE_KEY, "ko");    // the second parameter is the default language
        } else if (Integer.parseInt(getString(R.string.lang))==6) {
            selectedLang = prefs.getString(LANGUAGE_KEY, "fr");    // the second parameter is the default language
        } else {
            selectedLang = prefs.getString(LANGUAGE_KEY, "en");    // the second parameter is the default language
        }

        // Any code that is not listed, including an unexpected stored value, maps to position 0,
        // English.
        if (selectedLang.equals("zh")) {
            spinner.setSelection(1);
        } else if (selectedLang.equals("zh_CN")) {
            spinner.setSelection(2);
        } else if (selectedLang.equals("ja")) {
            spinner.setSelection(3);
        } else if (selectedLang.equals("ko")) {
            spinner.setSelection(4);
        } else if (selectedLang.equals("fr")) {
            spinner.setSelection(5);
        } else {
            spinner.setSelection(0);
        }

        // to trigger changes when selection changes
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each branch shows the promotion in the new language, stores that language's
                // code, and rebuilds the activity so `attachBaseContext` applies the new locale.
                if (i==1) { // 繁體
                    if (!selectedLang.equals("zh")) {
                        String comment = "<font color=\"#0000A0\">新免費便利貼應用程式「便利貼豪華版」已經推出，使用方法與你正在使用的這個應用程式類似，但</font><b><font color=\"red\">功能更全面</font></b><font color=\"#0000A0\">。請</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>按此</a><font color=\"#0000A0\">了解更多。</font><br>";
                        messagetextView.setText(Html.fromHtml(comment));
                        // `commit()` rather than `apply()` makes the write finish before
                        // `recreate()` starts the new instance that reads it.
                        prefs.edit().putString(LANGUAGE_KEY, "zh").commit();
                        recreate();
                    }
                } else if (i==2) { // 簡體
                    if (!selectedLang.equals("zh_CN")) {
                        String comment = "<font color=\"#0000A0\">新免费便利贴应用程式「便利贴豪华版」已经推出，使用方法与你正在使用的这个应用程式类似，但</font><b><font color=\"red\">功能更全面</font></b><font color=\"#0000A0\">。请</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>按此</a><font color=\"#0000A0\">了解更多。</font><br>";
                        messagetextView.setText(Html.fromHtml(comment));
                        prefs.edit().putString(LANGUAGE_KEY, "zh_CN").commit();
                        recreate();
                    }
                } else if (i==3) { // 日文
                    if (!selectedLang.equals("ja")) {
                        String comment = "<font color=\"#0000A0\">新しい無料メモアプリ「メモ帳ウィジェットプレミアム」が出ました。「メモ帳ウィジェットプレミアム」はこのアプリに似ていますが、</font><b><font color=\"red\">より便利な機能</font></b><font color=\"#0000A0\">を備えています。</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>ここ</a><font color=\"#0000A0\">をタップして「メモ帳ウィジェットプレミアム」の詳細を見る。</font><br>";
                        messagetextView.setText(Html.fromHtml(comment));
                        prefs.edit().putString(LANGUAGE_KEY, "ja").commit();
                        recreate();
                    }
                } else if (i==4) { // 韓文
                    if (!selectedLang.equals("ko")) {
                        String comment = "<font color=\"#0000A0\">새로운 무료 메모 어플리케이션 '메모장 위젯 프리미엄'이 나왔습니다. '메모장 위젯 프리미엄'이 <font color=\"red\">더 편리한 기능</font>을 제공합니다. <a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>여기를 눌러 '메모장 위젯 프리미엄'의 내용을보십시오.</a></font><br>";
                        messagetextView.setText(Html.fromHtml(comment));
                        prefs.edit().putString(LANGUAGE_KEY, "ko").commit();
                        recreate();
                    }
                } else if (i==5) {
                    if (!selectedLang.equals("fr")) {
                        String comment = "<font color=\"#0000A0\">Notre application GRATUITE, \"La note de premier choix\", a été publiée. Veuillez cliquer ICI pour voir. Elle est similaire à cette application, mais avec <font color=\"red\">des fonctions plus complètes.</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>Veuillez cliquer ICI pour voir.</a></font><br>";
                        messagetextView.setText(Html.fromHtml(comment));
                        prefs.edit().putString(LANGUAGE_KEY, "fr").commit();
                        recreate();
                    }
                } else {  // 英文
                    if (!selectedLang.equals("en")) {
                        String comment = "<font color=\"#0000A0\">Our FREE app, Memo Premium, has been released. It is similar to this app, but with more </font><b><font color=\"red\">comprehensive</font></b><font color=\"#0000A0\"> functions. Please tab </font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>HERE</a><font color=\"#0000A0\"> to view.</font><br>";
                        messagetextView.setText(Html.fromHtml(comment));
                        prefs.edit().putString(LANGUAGE_KEY, "en").commit();
                        recreate();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // These lookups come after the listener is set. They still run before its first callback,
        // which is posted after `onCreate` returns, so `messagetextView` is already assigned when
        // the listener uses it.
        translateImageView = findViewById(R.id.translate);
        usageImageView = findViewById(R.id.usage_8);
        messagetextView = findViewById(R.id.messagetextView);
        headerTextView = findViewById(R.id.textView0);

        // header and promotion message in the chosen language
        String lang = prefs.getString(LANGUAGE_KEY, "en");
        if (lang.equals("ja")) {
            Log.d("Debug", "JPN: " + lang);
            String header = "<b>このメモ帳ウィジェットを使うには、<font color=\"red\">必ず</font>このメモ帳ウィジェットをデバイスのホーム画面に設置してください。メモ帳ウィジェットの設置方法：</b><br>";
            // `Html.fromHtml` turns the bold and font-color markup into styled spans on the text
            // view.
            headerTextView.setText(Html.fromHtml(header));
            String comment = "<font color=\"#0000A0\">新しい無料メモアプリ「メモ帳ウィジェットプレミアム」が出ました。「メモ帳ウィジェットプレミアム」はこのアプリに似ていますが、</font><b><font color=\"red\">より便利な機能</font></b><font color=\"#0000A0\">を備えています。</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>ここ</a><font color=\"#0000A0\">をタップして「メモ帳ウィジェットプレミアム」の詳細を見る。</font><br>";
            messagetextView.setText(Html.fromHtml(comment));
        } else if (lang.equals("zh_CN")) {
            String header = "<b>要开始使用这个便利贴小工具（Widget），你<font color=\"red\">必须</font>把这个小工具（Widget）贴在你的装置的主画面："+"</b><br>";
            headerTextView.setText(Html.fromHtml(header));
            String comment = "<font color=\"#0000A0\">新免费便利贴应用程式「便利贴豪华版」已经推出，使用方法与你正在使用的这个应用程式类似，但</font><b><font color=\"red\">功能更全面</font></b><font color=\"#0000A0\">。请</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>按此</a><font color=\"#0000A0\">了解更多。</font><br>";
            messagetextView.setText(Html.fromHtml(comment));
        } else if (lang.equals("zh")) {
            String header = "<b>要開始使用這個便利貼小工具（Widget），你<font color=\"red\">必須</font>把這個小工具（Widget）貼在你的裝置的主畫面："+"</b><br>";
            headerTextView.setText(Html.fromHtml(header));
            String comment = "<font color=\"#0000A0\">新免費便利貼應用程式「便利貼豪華版」已經推出，使用方法與你正在使用的這個應用程式類似，但</font><b><font color=\"red\">功能更全面</font></b><font color=\"#0000A0\">。請</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>按此</a><font color=\"#0000A0\">了解更多。</font><br>";
            messagetextView.setText(Html.fromHtml(comment));
        } else if (lang.equals("ko")) {
            String header = "<b>위젯을 장치의 홈 화면에 부착해야합니다："+"</b><br>";
            headerTextView.setText(Html.fromHtml(header));
            String comment = "<font color=\"#0000A0\">새로운 무료 메모 어플리케이션 '메모장 위젯 프리미엄'이 나왔습니다. '메모장 위젯 프리미엄'이 <font color=\"red\">더 편리한 기능</font>을 제공합니다. <a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>여기를 눌러 '메모장 위젯 프리미엄'의 내용을보십시오.</a></font><br>";
            messagetextView.setText(Html.fromHtml(comment));
        } else if (lang.equals("fr")) {
            String header = "<b>Ceci est un WIDGET. Une fois l'application lancée, il faut ajouter le widget sur l'écran de votre appareil.  Le verset s'affiche dans le widget et non l'application："+"</b><br>";
            headerTextView.setText(Html.fromHtml(header));
            String comment = "<font color=\"#0000A0\">Notre application GRATUITE, \"La note de premier choix\", a été publiée. Veuillez cliquer ICI pour voir. Elle est similaire à cette application, mais avec <font color=\"red\">des fonctions plus complètes.</font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>Veuillez cliquer ICI pour voir.</a></font><br>";
            messagetextView.setText(Html.fromHtml(comment));
        } else {
            String header = "<b>You <font color=\"red\">MUST</font> "+"add this widget onto the homescreen of your device to start using. To add this widget onto the homescreen of your device:"+"</b><br>";
            headerTextView.setText(Html.fromHtml(header));
            String comment = "<font color=\"#0000A0\">Our FREE app, Memo Premium, has been released. It is similar to this app, but with more </font><b><font color=\"red\">comprehensive</font></b><font color=\"#0000A0\"> functions. Please tab </font><a href=https://play.google.com/store/apps/details?id=tc.engsoft.memopremium>HERE</a><font color=\"#0000A0\"> to view.</font><br>";
            messagetextView.setText(Html.fromHtml(comment));
        }
        // The anchor in the message only reacts to taps once a `LinkMovementMethod` is installed;
        // without it the link is drawn but does nothing.
        messagetextView.setMovementMethod(LinkMovementMethod.getInstance());// to be clickable

        usageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page of the promoted app with `ACTION_VIEW`, leaving it to the
                // system to pick the handling app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tc.engsoft.memopremium"));
                startActivity(browserIntent);
            }
        });

        translateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the spinner's drop-down as if the spinner itself had been tapped, so
                // choosing from it goes through the same listener.
                spinner.performClick();
            }
        });

        ImageView OKimageView = findViewById(R.id.OKimageView);
        OKimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen; the stored language stays in preferences for the next
                // launch.
                finish();
            }
        });
    }
}
