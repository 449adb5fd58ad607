/*
 * Draws the small note widget from per-widget SharedPreferences entries and opens CatMemoConfig_s
 * when it is tapped. onUpdate walks the given ids and hands each one to updateAppWidget. That
 * method builds a fresh widget1x1 RemoteViews, attaches the click intent, copies text, colors,
 * size, alarm icon and centering from keys of the form "WIDGETID<id><FIELD>", caps widths using
 * MaxwidthWidget, and pushes the result to the AppWidgetManager. onDeleted removes the same keys.
 * The bitmap helpers at the end stand apart from this widget path.
 */
package tc.engsoft.memocolors_free;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

/** Classe tipo widget provider: subclasse de AppWidgetProvider para atualizar os widgets. Ela recebe broadcasts do sistema, quando o widget é atualizado, habilitado, desabilitado ou deletado.
**/

@SuppressLint("NewApi")
public class CatMemoAppWidgetProvider_1x1 extends AppWidgetProvider {
    
    /**
     * The _1X1 suffix keeps this action distinct from the larger widget provider's click action.
     */
    public static String CATMEMO_WIDGET_CLICK = "tc.engsoft.memocolors_free.CATMEMO_WIDGET_CLICK_1X1";
    /**
     * Shared static handle; onDeleted and updateAppWidget reassign it from "PREF_SETTINGS" before
     * each use, so nothing has to set it up first.
     */
    static SharedPreferences settings; //PREFERENCIAS
    static String AppUpdateURL= "http://updates.example/2018/07/recent-updates2.html"; //checar atualização do app.

	@Override
	public void onReceive(Context context, Intent intent) { //repassa o broadcast para o AppWidgetProvider
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { // quando um widget é deletado ele exclui as referências nas SharedPreferences
		settings = context.getSharedPreferences("PREF_SETTINGS",Context.MODE_PRIVATE);
		final int N = appWidgetIds.length;
    	for (int i = 0; i < N; i++){
    		// Each id gets its own editor and a synchronous commit, so an empty id array writes
    		// nothing. The 17 key names must match the ones written for the widget; any key left
    		// out of this list stays in the file after the widget is gone.
    		SharedPreferences.Editor editor = settings.edit();
    		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"TEXT");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"VIBRATE");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"HEADERCOLOR");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"BACKCOLOR");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"ALARMSET");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"ALARMDATE");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"ALARMTIME");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"ALARMSOUND");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"ALARMVIBRATE");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"CATICON");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"CATICONID"); 
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"TEXTCOLOR");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"TEXTSIZE");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"BACKGROUND");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"BACKGROUNDID");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"CENTRAL");
       		editor.remove("WIDGETID"+Integer.toString(appWidgetIds[i])+"BACKGROUNDCOLOR");
    		editor.commit();
    	}

	}

	@SuppressLint("NewApi")
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
        	Intent configIntent = new Intent(context, CatMemoConfig_s.class); //COM CARTÃO PEQUENO
        	configIntent.setAction(CATMEMO_WIDGET_CLICK);
            configIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
            configIntent.putExtra("EXTRA_APPWIDGET_SIZE", 1); //cor pequeno tamanho widget
            configIntent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTMEMOCOLORSFREE1X1://widget/id/"), String.valueOf(appWidgetId))); //MemoColors 1x1
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        	RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget1x1); //seta o layout widget1x1
        	views.setOnClickPendingIntent(R.id.widget1x1relativelayout, pendingIntent);

        	// updateAppWidget rebuilds its own views and click intent; it is the call that
        	// actually sends them to the manager.
        	updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

	@SuppressLint({ "NewApi", "DefaultLocale" })
	static public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) { //update de cada appwidget especificado

    	Intent configIntent = new Intent(context, CatMemoConfig_s.class); //Clique inicia a activity de configuração.
    	configIntent.setAction(CATMEMO_WIDGET_CLICK);
        configIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
        configIntent.putExtra("EXTRA_APPWIDGET_SIZE", 1); //cor pequeno tamanho widget
        // Same per-widget URI as in onUpdate, so a tap on each widget opens the configuration with
        // its own EXTRA_APPWIDGET_ID.
        configIntent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTMEMOCOLORSFREE1X1://widget/id/"), String.valueOf(appWidgetId))); //MemoColors 1x1
        // Must be loaded before the reads below.
        settings = context.getSharedPreferences("PREF_SETTINGS",Context.MODE_PRIVATE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1x1); //seta o layout widget1x1
		views.setOnClickPendingIntent(R.id.widget1x1relativelayout, pendingIntent);

		// Both text views get the same text, color and size, and the CENTRAL flag decides which
		// one shows. A missing key gives empty text in black.
		views.setTextViewText(R.id.TexttextView, settings.getString("WIDGETID"+Integer.toString(appWidgetId)+"TEXT",""));
		views.setTextColor(R.id.TexttextView, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTCOLOR", Color.BLACK));
		views.setTextViewText(R.id.TexttextView2, settings.getString("WIDGETID"+Integer.toString(appWidgetId)+"TEXT","")); //text view alternativo para permitir mais customizações
		views.setTextColor(R.id.TexttextView2, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTCOLOR", Color.BLACK));

		if(settings.getBoolean("WIDGETID"+Integer.toString(appWidgetId)+"ALARMSET",false))views.setViewVisibility(R.id.alarmImageView, View.VISIBLE); //mostra o ícone do alarme caso setado, senão esconde o ícone
		else views.setViewVisibility(R.id.alarmImageView, View.INVISIBLE);

		// A CENTRAL value that is false or absent shows TexttextView; true shows TexttextView2.
		// INVISIBLE rather than GONE keeps the hidden view's space in the layout.
		if(!settings.getBoolean("WIDGETID"+Integer.toString(appWidgetId)+"CENTRAL",false))//centralizar texto
		{
			views.setViewVisibility(R.id.TexttextView, View.VISIBLE);	//TextView visivel ou não
			views.setViewVisibility(R.id.TexttextView2, View.INVISIBLE); //TextView visivel ou não
		}
		else {
			views.setViewVisibility(R.id.TexttextView, View.INVISIBLE);	//TextView invisivel ou não
			views.setViewVisibility(R.id.TexttextView2, View.VISIBLE); //TextView visivel ou não
		}

		// With no stored size, the text uses 12 sp.
		views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTSIZE",12)); //seta o tamanho do texto dinamicamente
		views.setTextViewTextSize(R.id.TexttextView2, TypedValue.COMPLEX_UNIT_SP, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTSIZE",12)); //seta o tamanho do texto dinamicamente
		// With no stored color, the background is opaque (alpha 255) with RGB 255, 207, 64.
		views.setInt(R.id.BackgroundimageView, "setBackgroundColor", settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"BACKGROUNDCOLOR", Color.argb(255, 255, 207, 64)));

		// A result of 0 means the manager had no info for this id, so no width cap is applied.
		float MaxWidth = MaxwidthWidget(context, appWidgetId); //checar se MaxWidth nulo antes de usá-lo
        if(MaxWidth!=0){
	        // The width is read as dp and converted to pixels, then truncated by the int cast. For
	        // example, 110 dp at density 2.0 becomes 220 px, which caps the background and both
	        // text views.
	        int MaxWidthPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MaxWidth, context.getResources().getDisplayMetrics());
	        views.setInt(R.id.BackgroundimageView, "setMaxWidth", MaxWidthPX);
	        views.setInt(R.id.TexttextView, "setMaxWidth", MaxWidthPX);
	        views.setInt(R.id.TexttextView2, "setMaxWidth", MaxWidthPX);
        }

        // Replaces the widget's whole previous RemoteViews with this one.
        appWidgetManager.updateAppWidget(appWidgetId, views); //atualiza o widget com o layout
	}

    @SuppressLint("NewApi")
    private static float MaxwidthWidget(Context context, int appWidgetId) {
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if(appWidgetInfo!=null){
        	float widthPx = 0;
            Bundle myOptions = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);

            if (myOptions != null && myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)>0) widthPx = myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            else widthPx = appWidgetInfo.minWidth;
            return widthPx;
        }
        else return 0;
    }

    /**
     * Doubles the factor while both halved dimensions divided by it still exceed the request, so
     * the decoded image stays at least the requested size. For example, 2000x1000 with a request
     * of 300x200 gives halves of 1000 and 500. The loop goes 1→2 (1000>300, 500>200), then 2→4
     * (500>300, 250>200), and stops at 4 (250 is not >300). Decoding then yields 500x250. An image
     * already within bounds keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { //calcula o sample size baseado na altura e largura do bitmap

    	final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels;
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);  //chama calculateinsamplesize
        // inJustDecodeBounds must be cleared here, otherwise the second decode would again return
        // only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap drawableToBitmap (Drawable drawable) { //converte o drawable em bitmap

    	Bitmap bitmap = null;

        // A BitmapDrawable that already holds a bitmap is returned through getBitmap directly
        // instead of being redrawn.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) return bitmapDrawable.getBitmap();
        }

        // Drawables with no intrinsic size, such as a plain color (which reports -1), get a 1x1
        // canvas.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        else bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the whole canvas makes the drawing fill it. This also leaves the
        // drawable's own bounds changed afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


} //fim AppWidgetProvider
