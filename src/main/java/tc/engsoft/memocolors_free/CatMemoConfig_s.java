package tc.engsoft.memocolors_free;

/**
 * Edit screen for a 1x1 widget. Its intent carries EXTRA_APPWIDGET_SIZE 1, which CatMemoConfig
 * reads to redraw the note through CatMemoAppWidgetProvider_1x1 and to ring its alarm for that size.
 */
public class CatMemoConfig_s extends CatMemoConfig {
}
