package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen in settings (stblanguagepref/stblanguageis) to a context.
 */
public class LocaleHelper {

    /** The context with the saved language, "en" when none is saved. */
    public static Context wrap(Context context) {
        return apply(context, context.getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE).getString("stblanguageis", "en"));
    }

    /** Saves the language code and returns the context with it applied. */
    public static Context setLocale(Context context, String code) {
        context.getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE).edit().putString("stblanguageis", code).commit();
        return apply(context, code);
    }

    private static Context apply(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
