/*
 * Finds the app's launcher activity and its widget providers by querying the package manager, then
 * loads each by reflection instead of naming classes. The activity is set up first and its views
 * are read. Next, each update receiver's provider XML gives the layout that the shadow widget
 * manager inflates. Each widget's visible text, colour, size and background are printed, and then
 * a tap on it is checked. Nothing is asserted, so the test fails only when a step throws.
 */
package tc.engsoft.memocolors_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app as a phone would, with Robolectric standing in for the phone and its home screen:
 * the launcher activity from the manifest, then one widget of each provider that the manifest
 * registers, and prints what they show. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through creation to the resumed, visible state, so views
        // filled in during onCreate or onResume are read below; passing the launch intent makes it
        // the activity's getIntent().
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + launch.getComponent().getShortClassName() + " (" + start.getTitle() + ")");
        System.out.println("language: " + ((Spinner) start.findViewById(R.id.spinner)).getSelectedItem());
        System.out.println("header:   " + ((TextView) start.findViewById(R.id.textView0)).getText());
        System.out.println("message:  " + ((TextView) start.findViewById(R.id.messagetextView)).getText());

        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // Without GET_META_DATA the receivers' metaData would be null and the lookup below would
        // throw.
        for (ResolveInfo receiver : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            XmlResourceParser info = app.getResources().getXml(receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips the document start to reach the root element, whose attributes the next line
            // reads.
            while (info.next() != XmlResourceParser.START_TAG) { }
            // Gives 0 when the provider XML has no initialLayout.
            int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            int id = home.createWidget(Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class), layout);

            View widget = home.getViewFor(id);
            // Only one of the two text views is expected to be visible; its id later decides the
            // alignment printed.
            TextView text = widget.findViewById(widget.findViewById(R.id.TexttextView).getVisibility() == View.VISIBLE ? R.id.TexttextView : R.id.TexttextView2);
            System.out.println("== widget " + id + " of " + receiver.activityInfo.name.substring(receiver.activityInfo.name.lastIndexOf('.') + 1)
                    + " (" + app.getResources().getResourceEntryName(layout) + ")");
            // The size is in pixels, so dividing by scaledDensity gives sp: 24 px at 1.5 prints
            // 16.0 sp.
            System.out.println("text: \"" + text.getText() + "\", colour #" + Integer.toHexString(text.getCurrentTextColor())
                    + ", " + text.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity + " sp"
                    + (text.getId() == R.id.TexttextView2 ? ", centred" : ", left-aligned"));
            System.out.println("background: #" + Integer.toHexString(((ColorDrawable) widget.findViewById(R.id.BackgroundimageView).getBackground()).getColor())
                    + ", alarm icon " + (widget.findViewById(R.id.alarmImageView).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            ((View) widget.findViewById(R.id.BackgroundimageView).getParent()).performClick();
            // If the tap started nothing, the null result ends the test with an exception.
            System.out.println("a tap opens: " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        }
    }
}
