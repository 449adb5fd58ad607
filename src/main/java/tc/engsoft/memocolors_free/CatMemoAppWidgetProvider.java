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
public class CatMemoAppWidgetProvider extends AppWidgetProvider {
    
    /**
     * Action string for clicks on this provider's widgets. It differs from the 1x1 provider's
     * action, so the two kinds of click intent never match each other.
     */
    public static String CATMEMO_WIDGET_CLICK = "tc.engsoft.memocolors_free.CATMEMO_WIDGET_CLICK";
    static SharedPreferences settings; //PREFERENCIAS
    static String AppUpdateURL= "http://updates.example/2018/07/recent-updates2.html"; //checar atualização do app.
    
	/**
	 * Calling super is what dispatches the system broadcasts to onUpdate, onDeleted and the other
	 * callbacks; without it none of them would run.
	 */
	@Override
	public void onReceive(Context context, Intent intent) { //repassa o broadcast para o AppWidgetProvider
		super.onReceive(context, intent); 
	}
    
	/**
	 * Every key removed here must match a key that is written for the widget elsewhere. A key
	 * added without a matching remove stays in PREF_SETTINGS after the widget is gone.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { // quando um widget é deletado ele exclui as referências nas SharedPreferences
		// All widget settings share one private preferences file. Keys are built as "WIDGETID" +
		// id + field name.
		settings = context.getSharedPreferences("PREF_SETTINGS",Context.MODE_PRIVATE);  
		final int N = appWidgetIds.length;
    	for (int i = 0; i < N; i++){
    		// A new editor is used and committed for each widget id. commit writes to disk
    		// synchronously before the next id is handled. An empty id array removes nothing.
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
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { //atualiza os widgets

        // The system may pass several ids in one broadcast. Each one gets its own click intent and
        // its own RemoteViews.
        for (int appWidgetId : appWidgetIds) { //para cada widget CatMemo na homescreen
        	
        	Intent configIntent = new Intent(context, CatMemoConfig.class); //foca na activity de configuração
        	configIntent.setAction(CATMEMO_WIDGET_CLICK);
            configIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
            // The per-widget data URI makes each intent distinct under Intent.filterEquals.
            // Without it, every widget would share one PendingIntent, since the request code is
            // always 0. FLAG_UPDATE_CURRENT would then overwrite the extras, and every click would
            // open the config for the last widget id.
            configIntent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTMEMOCOLORSFREE://widget/id/"), String.valueOf(appWidgetId)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
        	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
        	views.setOnClickPendingIntent(R.id.widget4x1relativelayout, pendingIntent);

        	updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

	/**
	 * This method can be called outside onUpdate to redraw one widget from its stored settings. It
	 * rebuilds the whole RemoteViews each time, so every visible property must be set here.
	 */
	@SuppressLint("NewApi") //há a atualização do layout do widget. Cada elemento do widget (TextView, ImageView) tem seus elementos (cor, texto, imagem, alinhamento, visibilidade,...) atualizados a partir das Shared Preferences. 
	static public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) { //update de cada appwidget especificado

    	Intent configIntent = new Intent(context, CatMemoConfig.class); //Clique no widget, inicia a activity de configuração.
    	configIntent.setAction(CATMEMO_WIDGET_CLICK);
        configIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
        // The same URI rule as in onUpdate applies here; it keeps this widget's PendingIntent
        // separate from the others.
        configIntent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTMEMOCOLORSFREE://widget/id/"), String.valueOf(appWidgetId)));
        settings = context.getSharedPreferences("PREF_SETTINGS",Context.MODE_PRIVATE); 
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
		views.setOnClickPendingIntent(R.id.widget4x1relativelayout, pendingIntent);

		// Missing keys fall back to an empty text, black text colour, 12 sp text size and an
		// opaque amber background. A widget that has never been configured still renders.
		views.setTextViewText(R.id.TexttextView, settings.getString("WIDGETID"+Integer.toString(appWidgetId)+"TEXT","")); //pega as prefs do widget no mínimo 4x1 (ou +).
		views.setTextColor(R.id.TexttextView, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTCOLOR", Color.BLACK)); //seta a cor do TextView
		// Both text views always get the same text, colour and size, so the visibility switch
		// below changes only which one is shown.
		views.setTextViewText(R.id.TexttextView2, settings.getString("WIDGETID"+Integer.toString(appWidgetId)+"TEXT","")); //text view alternativo para permitir mais customizações
		views.setTextColor(R.id.TexttextView2, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTCOLOR", Color.BLACK)); 
		
		// INVISIBLE rather than GONE keeps the icon's space in the layout, so the text does not
		// shift when the alarm is toggled.
		if(settings.getBoolean("WIDGETID"+Integer.toString(appWidgetId)+"ALARMSET",false))views.setViewVisibility(R.id.alarmImageView, View.VISIBLE); //mostra o ícone do alarme caso setado, senão esconde o ícone
		else views.setViewVisibility(R.id.alarmImageView, View.INVISIBLE);
		
		// When CENTRAL is false or missing, TexttextView is shown. When it is true, TexttextView2
		// is shown instead. Exactly one of the two is visible.
		if(!settings.getBoolean("WIDGETID"+Integer.toString(appWidgetId)+"CENTRAL",false))//centralizar texto do TextView no widget
		{
			views.setViewVisibility(R.id.TexttextView, View.VISIBLE);	 //TextView visivel
			views.setViewVisibility(R.id.TexttextView2, View.INVISIBLE); //TextView2 invisivel
		}
		else {
			views.setViewVisibility(R.id.TexttextView, View.INVISIBLE);	
			views.setViewVisibility(R.id.TexttextView2, View.VISIBLE); //TextView2 visivel 
		}
		views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTSIZE",12)); //seta o tamanho do texto dinamicamente
		views.setTextViewTextSize(R.id.TexttextView2, TypedValue.COMPLEX_UNIT_SP, settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"TEXTSIZE",12)); //seta o tamanho do texto dinamicamente
		views.setInt(R.id.BackgroundimageView, "setBackgroundColor", settings.getInt("WIDGETID"+Integer.toString(appWidgetId)+"BACKGROUNDCOLOR", Color.argb(255, 255, 207, 64)));
		
		// MaxwidthWidget returns a width in dp, or 0 when the widget info cannot be found. With 0,
		// no max width is applied and the layout's own sizing is kept.
		float MaxWidth = MaxwidthWidget(context, appWidgetId); //checar se MaxWidth nulo antes de usá-lo
        if(MaxWidth!=0){
	        // This converts dp to px for the current screen. For example, 250 dp at density 2.0
	        // gives 500 px. The cast truncates any fraction.
	        int MaxWidthPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MaxWidth, context.getResources().getDisplayMetrics());
	        views.setInt(R.id.BackgroundimageView, "setMaxWidth", MaxWidthPX);
	        views.setInt(R.id.TexttextView, "setMaxWidth", MaxWidthPX);
	        views.setInt(R.id.TexttextView2, "setMaxWidth", MaxWidthPX);
        }

        // Nothing is shown to the user until this push. All the setters above only record
        // operations on the RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views); //atualiza o widget com o layout
	}

    /**
     * This prefers the host-reported OPTION_APPWIDGET_MIN_WIDTH when it is above 0, and falls back
     * to the provider's declared minWidth. Both are in dp. The result is 0 only when
     * getAppWidgetInfo returns null.
     */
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
     * The result is always a power of two and at least 1. It doubles only while both halved
     * dimensions still exceed the request, so the decoded image stays at least reqWidth x
     * reqHeight. For example, 2000x1000 with a request of 400x200 gives 4 and a 500x250 decode.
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
    
    /**
     * Two passes are used. The first decodes only the bounds: it allocates no pixels and fills
     * outWidth/outHeight. The second decodes the pixels with the computed inSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);  //chama calculateinsamplesize          
        // This must be reset to false, or the second decode would also return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    
    /**
     * A BitmapDrawable's own bitmap is returned as is, not a copy. Changes to the result affect
     * that drawable.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) { //converte o drawable em bitmap
        
    	Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) return bitmapDrawable.getBitmap();
        }

        // Drawables such as plain colours report an intrinsic size of -1. A 1x1 bitmap then gets
        // the drawable scaled into one pixel, which avoids createBitmap failing on a size that is
        // 0 or less.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        else bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the full canvas so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}   //fim AppWidgetProvider
