/*
 * Builds a Context whose resources use the language saved in AppPrefs, or the current default
 * language when none is saved. wrapContext picks the code, and applyLanguage turns it into a
 * Locale and makes it the process-wide default. Depending on API level, it then returns either a
 * new configuration context or the original context with its resources updated in place.
 */
package app.ir;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public final class LocaleContextWrapper {
    public static final LocaleContextWrapper INSTANCE = new LocaleContextWrapper();

    private LocaleContextWrapper() {
    }

    public final Context wrapContext(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        String selectedLangCode = prefs.getSelectedLangCode();
        // Every listed code maps to itself, and default returns the code unchanged, so lang equals
        // the saved code and only a null code becomes empty. For example, saved "pt" yields "pt",
        // and saved "system" passes through to applyLanguage's special case.
        String lang = selectedLangCode != null ? switch (selectedLangCode) {
            case "en" -> "en";
            case "in" -> "in";
            case "tr" -> "tr";
            case "pt" -> "pt";
            case "es" -> "es";
            case "vi" -> "vi";
            case "it" -> "it";
            case "ko" -> "ko";
            case "ar" -> "ar";
            default -> selectedLangCode;
        } : "";
        String finalLang = lang;
        return finalLang.length() > 0 ? applyLanguage(context, finalLang) : applyDefaultLanguage(context);
    }

    private final Context applyDefaultLanguage(Context context) {
        // Because applyLanguage calls Locale.setDefault, this reads whatever locale was last
        // applied in this process, not necessarily the device's own.
        String defaultLang = Locale.getDefault().getLanguage();
        return applyLanguage(context, defaultLang);
    }

    private final Context applyLanguage(Context context, String langCode) {
        Locale locale;
        if ("system".equals(langCode)) {
            locale = Build.VERSION.SDK_INT >= 24
                    ? Resources.getSystem().getConfiguration().getLocales().get(0)
                    : Resources.getSystem().getConfiguration().locale;
        } else {
            locale = new Locale(langCode);
        }
        Locale.setDefault(locale);
        // On API 24 and above the caller must use the returned context. Below that, the original
        // context's resources are changed in place and that same context is returned.
        return Build.VERSION.SDK_INT >= 24
                ? createConfigurationContext(context, locale)
                : updateLegacyConfiguration(context, locale);
    }

    private final Context createConfigurationContext(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        Context updated = context.createConfigurationContext(config);
        return updated;
    }

    private final Context updateLegacyConfiguration(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
