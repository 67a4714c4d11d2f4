/*
 * Gathers the app's shared helpers: number, amount, date and colour formatting driven by the
 * stored decimal, language and country settings, plus currency and tax JSON, theme and window
 * setup, dialogs, files, bitmaps, assets, plan limits and sync flags. Many public methods are just
 * other names for a few core routines: num, places, loc and fmt for numbers, splitCurrency,
 * checkLimit, showAlertDialog and dir. State is static. track() records the application context
 * and the latest activity, and ctx(null) falls back to them, so some context must have been seen
 * before calls that pass null. Preferences read through P() all come from the one MI_Pref file.
 */
package app.detail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdedor.Models.CurrencyModel;
import com.evdedor.Models.PaymentMethodModel;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import constants.AppConstants;
import database.DatabaseHelper2;

/** Shared helpers: formatting with the company's number settings, theme colours, device, files, dialogs and plan checks. */
public class AppUtils {
    /**
     * PREF names the single preferences file that P() always opens. Renaming it would hide every
     * value stored under the old name from these helpers.
     */
    private static final String TAG = "AppUtils", PREF = "MI_Pref";
    /**
     * Set by track(). appContext and applicationContext hold the same application context, taken
     * from the first non-null context seen and never replaced. currentContext follows the latest
     * context passed in.
     */
    public static Context appContext, applicationContext, currentContext;
    /**
     * The last Activity passed to track(). ctx(null) prefers it over the application context, and
     * this class only replaces it, never clears it.
     */
    public static Activity currentActivity;
    public static SharedPreferences sharedPreferences;
    public static boolean isLoadingAll;

    // theme names as stored in "themeSelectedColor"
    public static final String defaultThemeColor = "#007aff", DEFAULT_THEME_COLOR = defaultThemeColor, defaultTheme = defaultThemeColor, DEFAULT_THEME = defaultThemeColor;
    /**
     * The theme constants are aliases of three colour strings only: this default colour, black and
     * white. Checks such as selectedColor compare them with the stored "themeSelectedColor" text,
     * so which alias a caller uses makes no difference. The constant named themeSelectedColor
     * holds the default colour, not a preference key.
     */
    public static final String themeColorDefault = defaultThemeColor, THEME_BLUE = defaultThemeColor, themeBlue = defaultThemeColor, themeSelectedColor = defaultThemeColor;
    public static final String CUSTOM_THEME = defaultThemeColor, GRAPHITE_COLOR = defaultThemeColor, themeKey = defaultThemeColor;
    /**
     * Every name on these two lines equals "#000000". selectedColor treats this value like the
     * default in dark mode.
     */
    public static final String THEME_BLACK = "#000000", BlackTheme = THEME_BLACK, BLACK = THEME_BLACK, DARK_THEME = THEME_BLACK, THEME_DARK = THEME_BLACK, themeBlack = THEME_BLACK, blackTheme = THEME_BLACK;
    public static final String blackThemeValue = THEME_BLACK, themeColorBlack = THEME_BLACK, BLACK_THEME = THEME_BLACK, BLACK_THEME_COLOR = THEME_BLACK, blackThemeColor = THEME_BLACK;
    /**
     * Everything from here to the end of the constant block equals "#ffffff", whatever its name
     * says. emailIconTintTheme, one of them, is the value isEmailIconTintNeeded compares against.
     */
    public static final String LIGHT_THEME_COLOR = "#ffffff", lightThemeColor = LIGHT_THEME_COLOR, LIGHT_THEME = LIGHT_THEME_COLOR, WHITE_THEME = LIGHT_THEME_COLOR, THEME_WHITE = LIGHT_THEME_COLOR;
    public static final String WHITE_THEME_COLOR = LIGHT_THEME_COLOR, whiteThemeColor = LIGHT_THEME_COLOR, backArrowThemeColor = LIGHT_THEME_COLOR, darkThemeColor = LIGHT_THEME_COLOR;
    public static final String predefine_color = LIGHT_THEME_COLOR, plainThemeColor = LIGHT_THEME_COLOR, SPECIAL_THEME_COLOR = LIGHT_THEME_COLOR, blackTextThemeColor = LIGHT_THEME_COLOR;
    public static final String BLACK_TINT_THEME_COLOR = LIGHT_THEME_COLOR, themeColor = LIGHT_THEME_COLOR, emailIconTintTheme = LIGHT_THEME_COLOR, selectedThemeColor = LIGHT_THEME_COLOR;

    /**
     * Null when the constructor received a context that is not an Activity. shareFile calls it
     * directly and so needs an Activity. Methods that go through ctx(activity) fall back to the
     * tracked context instead.
     */
    private final Activity activity;
    private ProgressDialog progress;

    /**
     * The constructor also records the context in the static fields, so later static calls with a
     * null context can fall back to it.
     */
    public AppUtils(Context context) {
        this.activity = context instanceof Activity ? (Activity) context : null;
        track(context);
    }

    // ---------- context / preferences ----------
    private static void track(Context c) {
        // A null context changes nothing, so the previously tracked activity and context stay in
        // place.
        if (c == null) return;
        if (c instanceof Activity) currentActivity = (Activity) c;
        currentContext = c;
        // Only the first non-null context sets the application context, and later calls leave it
        // alone. Every context of one app process shares the same application context, so the
        // first one is as good as any.
        if (appContext == null) { appContext = c.getApplicationContext(); applicationContext = appContext; }
    }
    /**
     * A given context wins and is tracked. With null, the result is the tracked activity, else the
     * application context, else null if no context was ever seen; helpers that then dereference
     * the result fail in that last case.
     */
    private static Context ctx(Context c) { if (c != null) { track(c); return c; } return currentActivity != null ? currentActivity : appContext; }
    /**
     * Each preference read or write here that is not handed a SharedPreferences object goes
     * through this method, so all of them share the MI_Pref file in private mode.
     */
    private static SharedPreferences P(Context c) { Context x = ctx(c); return x.getSharedPreferences(PREF, Context.MODE_PRIVATE); }
    private static SharedPreferences P() { return P(null); }
    /**
     * Null becomes "" and anything else becomes its String.valueOf text. This lets the string
     * helpers below skip null checks.
     */
    private static String s(Object o) { return o == null ? "" : String.valueOf(o); }
    /**
     * Null, blank text and the literal word "null" in any case count as empty: " NULL " is empty,
     * "0" is not.
     */
    private static boolean empty(Object o) { return o == null || s(o).trim().isEmpty() || s(o).equalsIgnoreCase("null"); }

    public static String getLanguageCode(Context c) { return P(c).getString("Language_code", ""); }
    public static String getLanguageCountry(Context c) { return P(c).getString("Language_country", ""); }
    /**
     * An empty stored code falls back to "en", and country() falls back to "US" the same way, so
     * loc(null, null) is never built from empty parts.
     */
    private static String lang() { String l = getLanguageCode(null); return l.isEmpty() ? "en" : l; }
    private static String country() { String l = getLanguageCountry(null); return l.isEmpty() ? "US" : l; }
    /** "decimal places,country,language" of the selected company as the callers split it. */
    public static String toDecimalPlacesRoundID() { String d = P().getString("DECIMAL_BTN", "2"); return (d.isEmpty() ? "2" : d) + "," + country() + "," + lang(); }
    /**
     * Each of these getters returns the toDecimalPlacesRoundID text, so a change to its format
     * reaches all of them. With nothing stored it is "2,US,en", and an empty stored DECIMAL_BTN
     * also gives 2 places.
     */
    public static String getSettings() { return toDecimalPlacesRoundID(); }
    public static String getFormatSettings() { return toDecimalPlacesRoundID(); }
    public static String getCurrencyLocaleSettings() { return toDecimalPlacesRoundID(); }
    public static String getCodeFormat() { return toDecimalPlacesRoundID(); }
    public static String getCompanyParts() { return toDecimalPlacesRoundID(); }
    public static String getPrefixCodes() { return toDecimalPlacesRoundID(); }
    public static String getNumberFormatSettings() { return toDecimalPlacesRoundID(); }
    public static String getLocaleSettings() { return toDecimalPlacesRoundID(); }
    public static String getCurrencySettings() { return toDecimalPlacesRoundID(); }
    public static String getConfigString() { return toDecimalPlacesRoundID(); }
    public static String getCompanyPrefs() { return toDecimalPlacesRoundID(); }
    public static String getCurrencyInfo() { return toDecimalPlacesRoundID(); }
    /**
     * Publishes the stored language and country as the app-wide locale. num() uses that locale
     * when plain Double parsing fails, so call this after the language changes or num() keeps the
     * old locale, or the device default while it is unset.
     */
    public static void prepareNumberFormat() { AppConstants.appLocale = new Locale(lang(), country()); }
    public static void initNumberFormat() { prepareNumberFormat(); }
    /**
     * Only the decimal-place count derived from numberFormat is stored, not the pattern itself:
     * "#,##0.000" stores 3 through places(). Empty or "null" arguments leave the stored values
     * untouched.
     */
    public static void applyCompanyFormats(Context c, String dateFormat, String numberFormat) {
        SharedPreferences.Editor e = P(c).edit();
        if (!empty(numberFormat)) e.putString("DECIMAL_BTN", String.valueOf(places(numberFormat)));
        if (!empty(dateFormat)) e.putString("DateFormat", dateFormat);
        e.apply();
    }

    /**
     * Scopes a key to the selected company and user. Company "5", user "12" and key "sort" give
     * "5_12_sort"; with nothing stored the result is "_0_sort". The ids are read at call time, so
     * switching company changes the key.
     */
    public static String prefKey(Context c, String key) { return P(c).getString(AppConstants.companyIdKey, "") + "_" + P(c).getString(AppConstants.userIdKey, "0") + "_" + key; }
    public static String getScopedKey(Context c, String key) { return prefKey(c, key); }
    public static String getUserPrefKey(Context c, String key) { return prefKey(c, key); }
    public static String getKeyFor(Context c, String key) { return prefKey(c, key); }
    public static String getPreferenceKey(Context c, String key) { return prefKey(c, key); }
    /**
     * Looks the key up in the shared preferences file, the same store the label lookups elsewhere
     * in this class read from. def is returned when the key was never stored.
     */
    public static String getLocalizedString(String key, String def) { return P().getString(key, def); }
    public static void setPreferences(Context c, String key) { P(c).edit().putBoolean(key, true).apply(); }
    public static void savePushType(Context c, String type) { P(c).edit().putString("pn_type", type).apply(); }
    public static void setRestoreFlag(Context c, boolean v) { P(c).edit().putBoolean("restore_flag", v).apply(); }
    /**
     * The list is serialised with Gson. getSavedData therefore reads back generic structures
     * (lists, maps, numbers as doubles) rather than the original element types.
     */
    public static void saveList(String key, Object list) { P().edit().putString(key, new Gson().toJson(list)).apply(); }
    public static void saveListInPreferences(String key, Object list) { saveList(key, list); }
    /**
     * A missing key parses "[]" into an empty list. Malformed JSON also yields an empty list
     * instead of throwing.
     */
    public static Object getSavedData(String key) {
        try { return new Gson().fromJson(P().getString(key, "[]"), Object.class); } catch (Exception e) { return new ArrayList<>(); }
    }
    /**
     * Stored as an int through toInt's rounding: "1" and "1.4" both store 1, and unreadable text
     * stores 0.
     */
    public static void saveRoundOff(String v) { P().edit().putInt("isroundoff", toInt(v)).apply(); }
    public static void setRoundOff(String v) { saveRoundOff(v); }
    public static int parseRoundOff(String v) { return toInt(v); }
    public static String getConfigValue(String key) { return P().getString(key, ""); }
    /**
     * Id and name are written in one editor apply, so both change together. prefKey and userParams
     * read the id from here.
     */
    public static void saveCompany(Context c, String name, String pk) {
        P(c).edit().putString(AppConstants.companyIdKey, pk).putString("company_name", name).apply();
    }
    public void saveCompanySelection(Context c, String name, String pk) { saveCompany(c, name, pk); }
    public void setCompanyPreferences(Context c, String name, String pk) { saveCompany(c, name, pk); }
    /**
     * Takes the company at that position in the database helper's list and expects a non-negative
     * index. An index past the end stores an empty name and id, which leaves prefKey scoped to an
     * empty company.
     */
    public static void updateCompanySelection(Context c, int index) {
        DatabaseHelper2 db = new DatabaseHelper2(c);
        List<com.evdedor.db.model.TableCompaniesInfo> l = db.getCompanyList();
        if (l.size() > index) { com.evdedor.db.model.TableCompaniesInfo t = l.get(index); saveCompany(c, t.getCompanyName(), t.getPk()); }
        else saveCompany(c, "", "");
    }
    /**
     * Selects the first listed company, or clears the selection when there are no companies.
     */
    public static void resetCompanySelection(Context c) { updateCompanySelection(c, 0); }

    // ---------- numbers and amounts ----------
    static int places(Object setting) {
        // Turns a decimal setting into a count. A plain number is used as is, capped at 10 ("12"
        // gives 10). A pattern counts the characters after its last dot ("0.00" gives 2, "1.5"
        // gives 1). Anything else, including empty text, gives 2.
        String v = s(setting).trim();
        if (v.matches("\\d+")) return Math.min(Integer.parseInt(v), 10);
        int dot = v.lastIndexOf('.');
        return dot >= 0 ? v.length() - dot - 1 : 2;
    }
    /**
     * A missing language or country falls back to the stored one and then to en/US, so callers can
     * pass null or "" for either part on its own.
     */
    private static Locale loc(Object l, Object c) { return new Locale(empty(l) ? lang() : s(l), empty(c) ? country() : s(c)); }
    /**
     * Numbers pass through unchanged and blank text is 0. Text Java can parse (dot decimal, no
     * grouping) is taken directly; anything else is read with the app locale. Under German
     * "1.234,5" gives 1234.5, while under a US locale "1,5" reads as 15 because the comma is
     * grouping. Text neither parser understands gives 0.
     */
    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        String v = s(o).trim();
        if (v.isEmpty()) return 0;
        try { return Double.parseDouble(v); } catch (Exception e) { return parseLocalizedNumber(AppConstants.appLocale != null ? AppConstants.appLocale : Locale.getDefault(), v); }
    }
    /**
     * Rounds half up to exactly the given places, using the locale's separators: 1234.5 with 2
     * places, en_US and grouping gives "1,234.50". Finite values go through BigDecimal.valueOf, so
     * the double's decimal text is rounded rather than its binary value: 2.675 gives "2.68", not
     * "2.67". NaN and infinities are formatted as they are.
     */
    static String fmt(double v, int places, Locale l, boolean group) {
        NumberFormat f = NumberFormat.getNumberInstance(l);
        f.setGroupingUsed(group); f.setMinimumFractionDigits(places); f.setMaximumFractionDigits(places); f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(Double.isFinite(v) ? BigDecimal.valueOf(v) : v);
    }
    /**
     * Text-in variant. Value, places setting, language and country pass through num, places and
     * loc, and grouping is always on.
     */
    private static String fmt(Object v, Object places, Object l, Object c) { return fmt(num(v), places(places), loc(l, c), true); }
    /** Amount with optional symbol: (value, prefix, negative-in-brackets, grouping, symbol, showSymbol, document, places, language, country). */
    public static String formatAmount(Object value, String prefix, boolean brackets, boolean grouping, String symbol, boolean showSymbol, String doc, String places, String l, String c) {
        // With brackets the sign moves outside the symbol: -1234.5 with brackets, symbol "$",
        // en_US and 2 places gives "($1,234.50)"; without brackets it gives "$-1,234.50".
        double v = num(value);
        String n = fmt(brackets ? Math.abs(v) : v, places(places), loc(l, c), grouping);
        // A non-empty prefix wins even when showSymbol is false. Otherwise the symbol is used only
        // when showSymbol is set and the symbol is non-empty, else nothing.
        String sym = !empty(prefix) ? prefix : showSymbol && !empty(symbol) ? symbol : "";
        String out = sym + n;
        return brackets && v < 0 ? "(" + out + ")" : out;
    }
    public static String formatCurrency(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatNumber(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatPrice(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatCurrencyAmount(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String showAmountCurrencyFormat(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    /**
     * Uses the stored decimal places and the stored locale, without grouping: 1234.5 with "2"
     * stored gives "1234.50".
     */
    public static String formatAmount(Object v) { return fmt(num(v), places(P().getString("DECIMAL_BTN", "2")), loc(null, null), false); }
    public static String formatDecimal(Object v) { return formatAmount(v); }
    public static String formatAmount(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatNumber(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatDecimal(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatDouble(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatStock(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String getAmountHint(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    /**
     * Decimal places come from the stored setting rather than an argument, and grouping is on. The
     * given language and country pick the separators.
     */
    public static String formatCurrency(Object v, String code, String l, String c) { return fmt(v, P().getString("DECIMAL_BTN", "2"), l, c); }
    public static String formatPercentage(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    /**
     * Whole values print without decimals (3.0 gives "3"). Other values keep every significant
     * digit with trailing zeros stripped (2.50 gives "2.5"). The result always uses a dot and no
     * grouping, whatever the locale.
     */
    public static String formatQuantity(Object v) { double d = num(v); return d == Math.rint(d) ? String.valueOf((long) d) : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }
    public static String formatQuantity(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    /**
     * The symbol goes straight in front with no space, and a null symbol adds nothing. Places are
     * the stored ones and grouping is on.
     */
    public static String formatAmountWithSymbol(Object v, String symbol, String l, String c) { return s(symbol) + fmt(num(v), places(P().getString("DECIMAL_BTN", "2")), loc(l, c), true); }
    /**
     * A null locale falls back to the stored language and country. Grouping is off and places are
     * the stored ones.
     */
    public static String formatNumber(Locale l, Object v) { return fmt(num(v), places(P().getString("DECIMAL_BTN", "2")), l == null ? loc(null, null) : l, false); }
    public static String formatWithLocale(Locale l, Object v) { return formatNumber(l, v); }
    public static String formatRateForLocale(Locale l, Object v) { return formatNumber(l, v); }
    /**
     * Expects text that is already formatted and only puts the stored CURRENCY_SYMBOL in front.
     * The text is not reformatted.
     */
    public static String formatCurrency(Locale l, Object formatted) { String code = P().getString("CURRENCY_SYMBOL", ""); return code + s(formatted); }
    public static String getLocalizedNumber(String v) { return formatNumber(loc(null, null), v); }
    /**
     * Rewrites each run of ASCII digits in the locale's own digits without grouping and leaves
     * other characters alone. Leading zeros of a run go through Long.parseLong, so "Inv-042"
     * becomes "Inv-42". A run too long for a long throws.
     */
    public static String localizeDigits(String v) {
        if (v == null) return "";
        NumberFormat f = NumberFormat.getIntegerInstance(loc(null, null)); f.setGroupingUsed(false);
        // quoteReplacement stops characters in the formatted digits from being read as group
        // references by appendReplacement.
        StringBuffer b = new StringBuffer(); Matcher m = Pattern.compile("\\d+").matcher(v);
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.format(Long.parseLong(m.group()))));
        m.appendTail(b); return b.toString();
    }

    /** Parses text written with the locale's separators; bad text gives 0. */
    public static double parseLocalizedNumber(Locale l, String v) {
        // Locale parsing is accepted only when it consumes the whole trimmed text. "12abc" stops
        // early, falls to Double.parseDouble, which throws, and so gives 0. "1e3", which the
        // locale format stops reading at the e, reaches Double.parseDouble and gives 1000.
        if (empty(v)) return 0;
        try {
            ParsePosition pp = new ParsePosition(0);
            Number n = NumberFormat.getNumberInstance(l == null ? Locale.getDefault() : l).parse(v.trim(), pp);
            if (n != null && pp.getIndex() == v.trim().length()) return n.doubleValue();
            return Double.parseDouble(v.trim());
        } catch (Exception e) { return 0; }
    }
    public static double parseAmount(Locale l, String v) { return parseLocalizedNumber(l, v); }
    public static double parseAmount(Object v) { return num(v); }
    public static double parseLocalNumber(Locale l, String v) { return parseLocalizedNumber(l, v); }
    public static double parseLocalizedDouble(Locale l, String v) { return parseLocalizedNumber(l, v); }
    public static double parseDecimal(Locale l, String v) { return parseLocalizedNumber(l, v); }
    public static double parseNumber(Locale l, String v) { return parseLocalizedNumber(l, v); }
    public static double parseLocalized(Locale l, String v) { return parseLocalizedNumber(l, v); }
    public static double parseLocaleNumber(Locale l, String v) { return parseLocalizedNumber(l, v); }
    /**
     * Returns Java's own double text. "1.234,5" under German becomes "1234.5", and whole numbers
     * gain ".0" ("12" gives "12.0").
     */
    public static String normalizeNumber(Locale l, String v) { return String.valueOf(parseLocalizedNumber(l, v)); }
    /**
     * Rounds half up to the places of the setting and returns a double, so trailing zeros
     * disappear: 2.675 with "2" gives 2.68.
     */
    public static double normalizeNumber(Object v, String places, String l, String c) { return BigDecimal.valueOf(num(v)).setScale(places(places), RoundingMode.HALF_UP).doubleValue(); }
    public static double stringToDouble(Object v) { return num(v); }
    /**
     * roundToDecimal and roundAmount(double, String) end here. The places argument may be a count
     * or a pattern, as places() accepts both.
     */
    public static double toRoundedDouble(Object v, String places) { return BigDecimal.valueOf(num(v)).setScale(places(places), RoundingMode.HALF_UP).doubleValue(); }
    public static double roundToDecimal(double v, Object places) { return toRoundedDouble(v, s(places)); }
    public static double roundAmount(double v, String numberFormat) { return toRoundedDouble(v, numberFormat); }
    /**
     * Any value closer to zero than 1e-7 counts as zero. This absorbs floating-point remainders
     * such as the 5.55e-17 left by 0.1 + 0.2 - 0.3.
     */
    public static boolean isZero(double v) { return Math.abs(v) < 0.0000001; }
    public static boolean isZeroAmount(double v) { return isZero(v); }
    /**
     * Zero and negative values count as invalid, along with NaN and the infinities, so only
     * strictly positive finite values pass.
     */
    public static boolean isInvalidNumber(double v) { return Double.isNaN(v) || Double.isInfinite(v) || v <= 0; }
    /**
     * Rounds rather than truncates. Math.round takes halves toward positive infinity, so "2.5"
     * gives 3 and "-2.5" gives -2.
     */
    public static int toInt(Object v) { try { return (int) Math.round(num(v)); } catch (Exception e) { return 0; } }
    public static int parseInt(Object v) { return toInt(v); }
    public static int parseIntValue(Object v) { return toInt(v); }
    public static int stringToInt(Object v) { return toInt(v); }
    public static int toIntValue(Object v) { return toInt(v); }
    public static int toRoundOffInt(Object v) { return toInt(v); }
    /**
     * Increments the last run of digits and keeps its width: "INV-0099" gives "INV-0100". A carry
     * can widen it: "A9" gives "A10". Text with no digits gets "1" appended ("INV" gives "INV1").
     * BigInteger keeps long runs from overflowing.
     */
    public static String incrementNumber(String v) { Matcher m = Pattern.compile("(\\d+)(?!.*\\d)").matcher(s(v)); if (!m.find()) return s(v) + "1"; String d = m.group(1); String n = String.format(Locale.US, "%0" + d.length() + "d", new java.math.BigInteger(d).add(java.math.BigInteger.ONE)); return s(v).substring(0, m.start(1)) + n + s(v).substring(m.end(1)); }
    public static int incrementNumber(int v) { return v + 1; }
    /**
     * Keeps ASCII digits only, so signs and decimal points go too: "-1.50" gives "150".
     */
    public static String extractNumber(String v) { return s(v).replaceAll("[^0-9]", ""); }
    /** The first number in the text, or null when it has none. */
    public static String getDaysFromText(String v) { Matcher m = Pattern.compile("\\d+").matcher(s(v)); return m.find() ? m.group() : null; }
    /**
     * Takes the first number in the stored promotional text and defaults to 7 when there is none
     * or it is 0: "Try 14 days free" gives "14".
     */
    public static String getTrialDays(SharedPreferences p) { int d = toInt(getDaysFromText(p.getString("PromotionalText", ""))); return String.valueOf(d > 0 ? d : 7); }
    public static String getFreeTrialDays(SharedPreferences p) { return getTrialDays(p); }
    /**
     * Applies the same rule to the shared preferences file and returns the result as an int.
     */
    public static int getTrialDays() { return toInt(getTrialDays(P())); }

    /** Document total after the company's round-off rule: [0] the amount as text, [1] the difference. */
    public static String[] roundAmount(Context c, String doc, Object amount, Object roundOff) {
        // Round-off setting 1 rounds to the nearest whole unit, and any other value keeps the
        // amount. Both outputs then take the stored decimal places, half up. 10.456 with round-off
        // 1 and 2 places gives {"10.00", "-0.46"}; with round-off 0 it gives {"10.46", "0.00"}.
        double v = num(amount), r = toInt(roundOff) == 1 ? Math.round(v) : v;
        // A null context reads the tracked context's preferences, which is how getPaymentHistory
        // calls this.
        int pl = places(P(c).getString("DECIMAL_BTN", "2"));
        return new String[]{BigDecimal.valueOf(r).setScale(pl, RoundingMode.HALF_UP).toPlainString(), BigDecimal.valueOf(r - v).setScale(pl, RoundingMode.HALF_UP).toPlainString()};
    }
    public static String[] getRoundedAmount(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }
    public static String[] getRoundOffAmount(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }
    public static String[] getAmountValues(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }
    public static String[] applyRoundOff(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }

    /**
     * Text with at least one digit keeps only digits, dots, commas and minus signs: "$ 1,200.50
     * USD" gives "1,200.50". Text without a digit becomes empty.
     */
    public static String normalizeNumber(String v) { return s(v).matches(".*\\d.*") ? s(v).replaceAll("[^0-9.,\\-]", "") : ""; }
    public static String formatDecimalText(String v) { return normalizeNumber(v); }
    public static String formatNumberText(String v) { return normalizeNumber(v); }
    /**
     * Trims, then doubles each single quote, which is the escape for an SQL string literal.
     */
    public static String cleanText(String v) { return s(v).trim().replace("'", "''"); }
    public static String sanitizeText(String v) { return cleanText(v); }
    public static void applyRate(double rate) { AppConstants.pendingRefresh = true; }

    // ---------- dates and durations ----------
    private static Locale dl(Object l, Object c) { return loc(l, c); }
    /**
     * Pattern letters are read with Locale.US, so month and day names always come out in English.
     * SimpleDateFormat applies the device's default time zone.
     */
    public static String formatMillis(long ms, String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms)); }
    public static String formatDate(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String formatDateFromMillis(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String formatDateMillis(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String formatMillisPattern(long ms, String pattern) { return formatMillis(ms, pattern); }
    /**
     * Millis may be text or a number. Decimals are cut off by the cast, and blank text gives 0,
     * the epoch instant.
     */
    public static String getDataFromMillis(Object ms, String pattern) { return formatMillis((long) num(ms), pattern); }
    public static String formatDate(String ms, String pattern) { return getDataFromMillis(ms, pattern); }
    /** Date text: dateStyle/timeStyle are java.text.DateFormat styles; time only when withTime. */
    public static String formatDate(long ms, int dateStyle, int unused, int timeStyle, boolean withTime, String l, String c) {
        // Three cases. withTime gives date and time in the given styles; otherwise unused equal to
        // 3 gives the time only; anything else gives the date only. DateFormat styles run from 0
        // (FULL) to 3 (SHORT).
        java.text.DateFormat f = withTime ? java.text.DateFormat.getDateTimeInstance(dateStyle, timeStyle, dl(l, c)) : unused == 3 ? java.text.DateFormat.getTimeInstance(timeStyle, dl(l, c)) : java.text.DateFormat.getDateInstance(dateStyle, dl(l, c));
        return f.format(new Date(ms));
    }
    public static String formatDateTime(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDisplayDate(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDuration(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatActivityTime(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String getFormattedDateTime(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDateRange(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    /**
     * Empty input, including the text "null", gives "". Otherwise the result is the date alone in
     * MEDIUM style (2) in the stored locale.
     */
    public static String formatDate(Object ms) { return empty(ms) ? "" : formatDate((long) num(ms), 2, 0, 3, false, lang(), country()); }
    public static String formatDisplayDate(Object ms) { return formatDate(ms); }
    /**
     * Fourteen digits, year down to second, in the device time zone, so the text sorts in time
     * order.
     */
    public static String getDateString(String ms) { return formatMillis((long) num(ms), "yyyyMMddHHmmss"); }
    /**
     * Parsing is strict, so a day 31 in February is rejected instead of rolling into the next
     * month. Any failure, including null text or pattern, returns 0. Text left over after a
     * complete match is ignored by parse.
     */
    public static long parseDate(String text, String pattern) { try { SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US); f.setLenient(false); return f.parse(text).getTime(); } catch (Exception e) { return 0; } }
    public static long parseDateMillis(String t, String p) { return parseDate(t, p); }
    public static long getMillisFromDate(String t, String p) { return parseDate(t, p); }
    public static long parseDateToMillis(String t, String p) { return parseDate(t, p); }
    /**
     * clear() zeroes every field first, so the result is local midnight of that day. The month is
     * zero-based: 0 is January.
     */
    public static long getDateMillis(int y, int m, int d) { Calendar c = Calendar.getInstance(); c.clear(); c.set(y, m, d); return c.getTimeInMillis(); }
    public static long convertDatetoMilliSecond(int y, int m, int d) { return getDateMillis(y, m, d); }
    public static long convertDateToMillis(int y, int m, int d) { return getDateMillis(y, m, d); }
    /**
     * Unlike getDateMillis the calendar is not cleared. The current hour, minute, second and
     * millisecond are kept on the given day, and the result is returned as text.
     */
    public static String convertDatetoMillisForTime(int y, int m, int d) { Calendar c = Calendar.getInstance(); c.set(y, m, d); return String.valueOf(c.getTimeInMillis()); }
    /**
     * Tries each pattern in turn and keeps the first non-zero strict parse, so pattern order
     * settles ambiguous text. A 24-hour time without AM/PM fails the third pattern and is taken by
     * the fourth. Text no pattern accepts gives 0.
     */
    public static long convertTimelogInOutTimeInMillis(String dateTime) {
        for (String p : new String[]{"dd-MMM-yyyy, h:mm:ss a", "MMM d, yyyy, h:mm:ss a", "dd-MM-yyyy, hh:mm a", "dd-MM-yyyy, HH:mm", "MMM dd, yyyy, hh:mm a", "yyyy-MM-dd, HH:mm"}) { long v = parseDate(dateTime, p); if (v != 0) return v; }
        return 0;
    }
    /**
     * Splits on a hyphen, slash, space or comma, so "04-01" and "04/01" both give {"04", "01"}.
     * Consecutive separators produce empty parts.
     */
    public static String[] splitFiscalYearStart(String v) { return s(v).split("[-/ ,]"); }
    /**
     * Adds whole 24-hour days. The long literal makes the product long, so large day counts do not
     * overflow int. Across a daylight-saving change the local clock time of the result shifts by
     * the hour gained or lost.
     */
    public long calculateDueDate(long from, int days) { return from + days * 86400000L; }
    public long getCurrentDate() { return System.currentTimeMillis(); }
    public long getCurrentTimestamp() { return System.currentTimeMillis(); }
    public long getCurrentTimeMillis() { return System.currentTimeMillis(); }
    public long getCurrentMillis() { return System.currentTimeMillis(); }
    public long getCurrentTime() { return System.currentTimeMillis(); }
    public long currentTimeMillis() { return System.currentTimeMillis(); }
    /**
     * Negative input clamps to 0, and hours are not capped at 24: 90061 seconds gives "25:01:01"
     * with seconds and "25:01" without.
     */
    private static String hms(long sec, boolean withSeconds) { sec = Math.max(0, sec); return withSeconds ? String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60) : String.format(Locale.US, "%02d:%02d", sec / 3600, sec / 60 % 60); }
    public static String formatTime(long seconds) { return hms(seconds, false); }
    public static String formatHours(long seconds) { return hms(seconds, false); }
    public static String formatDuration(long seconds) { return hms(seconds, false); }
    public static String formatTimeMillis(long seconds) { return hms(seconds, false); }
    public static String formatElapsedTime(long seconds) { return hms(seconds, true); }
    /**
     * Integer division truncates: 1999 ms gives 1 second.
     */
    public static long elapsedToSeconds(long millis) { return millis / 1000; }
    public static long convertMillisToDuration(long millis) { return millis / 1000; }
    /** Hours as a decimal number, from seconds. */
    public static String formatDuration(Object seconds, String places, String l, String c) { return fmt(num(seconds) / 3600.0, places(places), loc(l, c), true); }
    /**
     * Each row is {name, count, unit}. getIntervalName matches on unit and count, getIntervalParts
     * on name, so a pair that is not listed, such as 4 and Week, has no name and gives "".
     */
    private static final String[][] INTERVALS = {{"Daily", "1", "Day"}, {"Weekly", "1", "Week"}, {"Fortnightly", "2", "Week"}, {"Monthly", "1", "Month"}, {"BiMonthly", "2", "Month"},
            {"Quarterly", "3", "Month"}, {"6 Months", "6", "Month"}, {"Annually", "1", "Year"}, {"2 Years", "2", "Year"}};
    /**
     * The unit matches in any case, but the count must match exactly as trimmed text, so "02" does
     * not match "2".
     */
    public static String getIntervalName(String unit, Object days) { for (String[] i : INTERVALS) if (i[2].equalsIgnoreCase(s(unit)) && i[1].equals(s(days).trim())) return i[0]; return ""; }
    /**
     * An unknown name gives an empty array, so callers must check its length before reading [0]
     * and [1].
     */
    public static String[] getIntervalParts(String name) { for (String[] i : INTERVALS) if (i[0].equalsIgnoreCase(s(name))) return new String[]{i[1], i[2]}; return new String[0]; }

    // ---------- currency ----------
    /** {symbol, code} of a stored currency: a locale id ("en_US"), an ISO code, or "symbol,code". */
    public static String[] splitCurrency(String id) {
        // Accepts three forms. "$,USD" is split as given. A bare three-letter code such as "JPY"
        // takes its symbol in the stored locale. A locale id such as "en_US" or "en-US" uses that
        // country's currency and symbol, and an id without a country part, including "", uses the
        // stored locale's currency. Anything that throws falls back to the stored CURRENCY_SYMBOL
        // and CURRENCY_CODE, which default to "$" and "USD".
        String v = s(id).trim();
        try {
            // Only the first two comma parts count. "$," loses its trailing empty part in split
            // and so yields an empty code.
            if (v.contains(",")) { String[] p = v.split(","); return new String[]{p[0].trim(), p.length > 1 ? p[1].trim() : ""}; }
            Currency cur; Locale l;
            if (v.matches("[A-Z]{3}")) { cur = Currency.getInstance(v); l = loc(null, null); }
            else { String[] p = v.split("[_-]"); l = p.length > 1 ? new Locale(p[0], p[1]) : loc(null, null); cur = Currency.getInstance(l); }
            return new String[]{cur.getSymbol(l), cur.getCurrencyCode()};
        } catch (Exception e) { return new String[]{P().getString("CURRENCY_SYMBOL", "$"), P().getString("CURRENCY_CODE", "USD")}; }
    }
    /**
     * Reverses a pair to {code, symbol} for the getters below that call it.
     */
    private static String[] swap(String[] a) { return new String[]{a[1], a[0]}; }
    public static String[] getCurrencyParts(String id) { return splitCurrency(id); }
    public static String[] getCurrencyInfo(String id) { return splitCurrency(id); }
    public static String[] splitCurrencyPair(String id) { return splitCurrency(id); }
    public static String[] splitLocale(String id) { return splitCurrency(id); }
    public static String[] splitCurrencySymbols(String id) { return splitCurrency(id); }
    public static String[] splitCurrencyPrefix(String id) { return splitCurrency(id); }
    public static String[] splitCurrencyIdentifier(String id) { return splitCurrency(id); }
    public static String[] getCurrencySymbols(String id) { return splitCurrency(id); }
    public static String[] parseCurrency(String id) { return splitCurrency(id); }
    public static String[] getCurrencySymbolAndCode(String id) { return splitCurrency(id); }
    public static String[] currencyParts(String id) { return swap(splitCurrency(id)); }
    public static String[] getCurrencyCodeAndSymbol(String id) { return swap(splitCurrency(id)); }
    public static String[] splitKeyPair(String id) { return swap(splitCurrency(id)); }
    public static String[] splitCurrencyKey(String id) { return swap(splitCurrency(id)); }
    public static String[] getCurrencySymbol(String id) { return splitCurrency(id); }
    /**
     * Uses the current company's stored currency. When the company row or its currency is missing,
     * it takes the first comma part of getDefaultCurrency().
     */
    public static String getCurrencyFromCompany() {
        com.evdedor.db.model.TableCompaniesInfo t = new DatabaseHelper2(ctx(null)).getCompanyInfo(P().getString(AppConstants.companyIdKey, ""));
        return t != null && t.getCurrency() != null ? t.getCurrency() : getDefaultCurrency().split(",")[0];
    }
    /** "code,country,language" as SubNewInvoiceActivity splits it, e.g. "USD,US,en". */
    public static String getDefaultCurrency() { String c = new DatabaseHelper2(ctx(null)).getDefaultCurrency(); return c.contains(",") ? c : (c.isEmpty() ? loc(null, null).toString() : c) + "," + country() + "," + lang(); }
    /**
     * Makes one entry per available locale that has a country and no variant. The TreeMap key is
     * the display country followed by the locale id, so the list is sorted by country name and the
     * languages of one country stay separate entries. Locales without a currency throw inside the
     * try and are skipped.
     */
    public static ArrayList<CurrencyModel> getAllCurrencies(Context c) {
        TreeMap<String, CurrencyModel> m = new TreeMap<>();
        for (Locale l : Locale.getAvailableLocales()) {
            if (l.getCountry().isEmpty() || !l.getVariant().isEmpty()) continue;
            try { Currency cur = Currency.getInstance(l); m.put(l.getDisplayCountry() + l, new CurrencyModel(l.getDisplayCountry() + " (" + l.getDisplayLanguage() + ")", l.toString(), cur.getSymbol(l), cur.getCurrencyCode())); } catch (Exception ignored) { }
        }
        return new ArrayList<>(m.values());
    }
    public static ArrayList<CurrencyModel> getCurrencyData(Context c) { return getAllCurrencies(c); }
    public static ArrayList<CurrencyModel> getAllCurrencyArrayList(Context c) { return getAllCurrencies(c); }
    public static ArrayList<CurrencyModel> getCurrencies(Context c) { return getAllCurrencies(c); }
    private static final List<String> PAYPAL = Arrays.asList("AUD", "BRL", "CAD", "CNY", "CZK", "DKK", "EUR", "HKD", "HUF", "ILS", "JPY", "MYR", "MXN", "TWD", "NZD", "NOK", "PHP", "PLN", "GBP", "SGD", "SEK", "CHF", "THB", "USD");
    /**
     * Accepts a bare three-letter code or any form splitCurrency reads; "en_JP", for example,
     * resolves to JPY before the list lookup.
     */
    public static boolean isPaypalCurrencySupported(String id) { return PAYPAL.contains(s(id).matches("[A-Z]{3}") ? s(id) : splitCurrency(id)[1]); }
    public static boolean isPayPalCurrencySupported(String id) { return isPaypalCurrencySupported(id); }
    /**
     * True only when the code is INR, whether given directly or through any form splitCurrency
     * reads, such as "hi_IN".
     */
    public static boolean supportsCurrencyImage(String id) { return "INR".equals(s(id).matches("[A-Z]{3}") ? s(id) : splitCurrency(id)[1]); }
    /** One "symbol amount" per currency group, joined by new lines. */
    public static String getCurrencySybmolByCode(Context c, Map<String, ?> groups, String l, String co, String places) {
        // Each map key is a currency id as splitCurrency reads it, and each value has a "total"
        // that prop() finds in a map, a getter or a field. Symbol and amount are joined without a
        // space: {"USD": total 1200} with en_US and "2" gives "$1,200.00". Lines follow the map's
        // own iteration order.
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, ?> e : groups.entrySet()) {
            if (b.length() > 0) b.append("\n");
            b.append(splitCurrency(e.getKey())[0]).append(fmt(num(prop(e.getValue(), "total")), places(places), loc(l, co), true));
        }
        return b.toString();
    }
    /**
     * Looks up a named value as a map key, a getX() method or a field, walking up the superclasses
     * and trying the getter before the field on each class. Every failed lookup is swallowed and
     * the next is tried, so a missing name gives null, which num() turns into 0. setAccessible
     * also reaches private members.
     */
    static Object prop(Object o, String name) {
        if (o == null) return null;
        if (o instanceof Map) return ((Map<?, ?>) o).get(name);
        // An empty name throws here, before any lookup.
        String g = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try { java.lang.reflect.Method m = k.getDeclaredMethod(g); m.setAccessible(true); return m.invoke(o); } catch (Exception ignored) { }
            try { java.lang.reflect.Field f = k.getDeclaredField(name); f.setAccessible(true); return f.get(o); } catch (Exception ignored) { }
        }
        return null;
    }

    // ---------- taxes shown on lines ----------
    /** A group tax ("G") as the sum of its member taxes, members being the listed taxes whose id is a taxId of the group's {"tax1":{"taxId",…},…}. */
    private static double groupRate(List<?> taxes, String groupIds) {
        // Sums member rates: {"tax1":{"taxId":"7"},"tax2":{"taxId":"9"}}, with tax 7 at 5 and tax
        // 9 at 12.5, gives 17.5. Keys are read as tax1, tax2 and so on up to the object's key
        // count, so members must be numbered from 1 without gaps. For each member the first
        // matching tax wins. Unparseable JSON logs a warning and returns what was summed so far.
        double r = 0;
        try {
            JSONObject o = new JSONObject(s(groupIds));
            for (int i = 1; i <= o.length(); i++) {
                JSONObject m = o.optJSONObject("tax" + i);
                if (m != null) for (Object t : taxes) if (s(prop(t, "id")).equals(m.optString("taxId"))) { r += num(prop(t, "percentageDec")); break; }
            }
        } catch (Exception e) { Log.w(TAG, e); }
        return r;
    }
    /**
     * Shows the group's summed rate followed by a percent sign: 17.5 with "2" places and en_US
     * gives "17.50%".
     */
    public static String formatTaxValue(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return fmt(groupRate(taxes, groupIds), places(places), loc(l, c), true) + "%"; }
    public static String formatAmount(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatGroupTaxAmount(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatGroupTaxRate(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatGroupTaxLabel(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatFixedTax(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }

    // ---------- strings and lists ----------
    public static ArrayList<String> splitToList(String v) {
        // Removes square brackets anywhere, splits on commas, trims, and skips blank parts: "[a,
        // b,,c]" gives [a, b, c], and null or "" gives an empty list. Quotes are kept, so a JSON
        // array of strings keeps its quote marks.
        ArrayList<String> out = new ArrayList<>();
        for (String p : s(v).replace("[", "").replace("]", "").split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }
    public static ArrayList<String> splitList(String v) { return splitToList(v); }
    public static ArrayList<String> parseStringList(String v) { return splitToList(v); }
    public static ArrayList<String> splitSelectedList(String v) { return splitToList(v); }
    public static ArrayList<String> splitTaxes(String v) { return splitToList(v); }
    public static ArrayList<String> splitTaxCodes(String v) { return splitToList(v); }
    /**
     * A List is joined with commas and then split again, so elements that contain commas become
     * several entries.
     */
    public static ArrayList<String> toStringList(Object v) { return v instanceof List ? new ArrayList<>(splitToList(TextUtils.join(",", (List<?>) v))) : splitToList(s(v)); }
    public ArrayList<String> splitStringToArrayList(String v) { return splitToList(v); }
    public ArrayList<String> getGroupTaxIds(String v) { return splitToList(v); }
    public ArrayList<String> splitGroupTaxIds(String v) { return splitToList(v); }
    public ArrayList<String> getTaxIdList(String v) { return splitToList(v); }
    public ArrayList<String> getUrlList(String v) { return splitToList(v); }
    public ArrayList<String> splitPks(String v) { return splitToList(v); }
    public ArrayList<String> getSettingKeys(String v) { return splitToList(v); }
    public ArrayList<String> splitSettingKeys(String v) { return splitToList(v); }
    public ArrayList<String> splitEmailList(String v) { return splitToList(v); }
    public ArrayList<String> getEmailList(String v) { return splitToList(v); }
    /**
     * The separator is taken literally through Pattern.quote, so "." or "|" split as plain
     * characters. The input is trimmed first.
     */
    public static String[] splitString(String v, String sep) { return s(v).trim().split(Pattern.quote(sep)); }
    public static String[] splitString(String v) { return s(v).split(","); }
    public static String[] splitValue(String v) { return s(v).split(","); }
    /**
     * Without a comma the result is {text, ""}, so index 1 can always be read. split drops
     * trailing empties, so "a," also becomes {"a,", ""}.
     */
    public static String[] splitFormatInfo(String v) { String[] p = s(v).split(","); return p.length > 1 ? p : new String[]{s(v), ""}; }
    /**
     * Splits at the first space only: "First Middle Last" gives {"First", "Middle Last"}, and a
     * single word gives {word, ""}.
     */
    public static String[] splitName(String v) { String t = s(v).trim(); int i = t.indexOf(' '); return i < 0 ? new String[]{t, ""} : new String[]{t.substring(0, i), t.substring(i + 1).trim()}; }
    public static String listToString(Object l, String sep) { return l instanceof List ? TextUtils.join(sep, (List<?>) l) : s(l); }
    public static String valueOrDefault(String v, String def) { return empty(v) ? def : v; }
    public static String checkStringStatus(String v, String def) { return valueOrDefault(v, def); }
    public static boolean hasValue(String v) { return !empty(v); }
    public static boolean isEmptyString(String v) { return empty(v); }
    public static boolean isValidEmail(CharSequence v) { return v != null && Patterns.EMAIL_ADDRESS.matcher(v.toString().trim()).matches(); }
    public boolean isValidIp(String ip) { return ip != null && Patterns.IP_ADDRESS.matcher(ip.trim()).matches(); }
    /**
     * Looks only at the first non-space character. Text starting with a Hebrew or Arabic letter
     * gives true; text starting with a digit or a Latin letter gives false even if the rest is
     * right-to-left.
     */
    public static boolean isRightToLeft(String v) { return !empty(v) && Character.getDirectionality(v.trim().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || !empty(v) && Character.getDirectionality(v.trim().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC; }
    public static boolean isRtl(String v) { return isRightToLeft(v); }
    /**
     * Accepts "1", "true" and "yes" in any case after trimming. Everything else, including "2",
     * "on" and null, is false.
     */
    public static boolean isTrue(Object v) { String t = s(v).trim(); return t.equals("1") || t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes"); }
    public static boolean parseBoolean(Object v) { return isTrue(v); }
    public static boolean isTruthy(Object v) { return isTrue(v); }
    public static boolean toBoolean(Object v) { return isTrue(v); }
    public static boolean intToBoolean(int v) { return v == 1; }
    public static boolean isSettingEnabled(Object v) { return isTrue(v); }
    public static boolean isEnabled(Object v) { return isTrue(v); }
    public static boolean isEnabledFlag(Object v) { return isTrue(v); }
    public static boolean isFlagOn(Object v) { return isTrue(v); }
    public static boolean settingToBoolean(Object v) { return isTrue(v); }
    /**
     * An invoice number counts only when it is non-empty, not the word "null", and not exactly
     * "0", so "00" counts.
     */
    public static boolean isInvoiced(String invoiceNo) { return !empty(invoiceNo) && !s(invoiceNo).equals("0"); }
    public static String generateKey() { return UUID.randomUUID().toString(); }
    public static String generateImageUrl() { return UUID.randomUUID().toString() + ".png"; }
    /**
     * Current millis times 1000 plus the last three digits of seed. Two ids made in the same
     * millisecond differ only if their seeds differ modulo 1000, and a negative seed subtracts.
     */
    public static long generateId(long seed) { return System.currentTimeMillis() * 1000 + seed % 1000; }
    public static HashMap<String, String> addTwoStringField(String name, String value, String key) { HashMap<String, String> m = new HashMap<>(); m.put("name", name); m.put("value", value); m.put("key", key); return m; }

    // ---------- theme colours ----------
    public static boolean isDarkMode(Context c) { Context x = ctx(c); return x != null && (x.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES; }
    /**
     * This and the checks below return isDarkMode, which reads the night bit of the given or
     * tracked context's configuration. With no context at all it is false.
     */
    public static boolean isDarkTheme(Context c) { return isDarkMode(c); }
    public static boolean isDarkThemeActive(Context c) { return isDarkMode(c); }
    public static boolean isDarkModeEnabled(Context c) { return isDarkMode(c); }
    public static boolean isNightMode(Context c) { return isDarkMode(c); }
    public static boolean DARK_MODE(Context c) { return isDarkMode(c); }
    public static boolean isBlackSelected(Context c) { return isDarkMode(c); }
    /**
     * True only in light mode when the saved theme text equals "#ffffff", the value
     * emailIconTintTheme holds.
     */
    public static boolean isEmailIconTintNeeded(Context c) { return !isDarkMode(c) && emailIconTintTheme.equals(P(c).getString("themeSelectedColor", "")); }
    /**
     * Parses the saved theme text as a colour. In dark mode the default and black themes switch to
     * the blackSelected colour resource, and text Color.parseColor rejects falls back to the
     * default colour. With nothing saved the default applies.
     */
    private static int selectedColor(Context c) {
        String v = P(c).getString("themeSelectedColor", defaultThemeColor);
        if (isDarkMode(c) && (defaultThemeColor.equals(v) || THEME_BLACK.equals(v))) return ContextCompat.getColor(ctx(c), com.evdedor.timetracker.R.color.blackSelected);
        try { return Color.parseColor(v); } catch (Exception e) { return Color.parseColor(defaultThemeColor); }
    }
    /** The primary colour of the activity's theme, else the saved theme colour. */
    public int getThemeColor(Activity a) {
        TypedValue tv = new TypedValue();
        // Only a colour-typed colorPrimary is used. A missing attribute, a non-colour value or a
        // null activity falls back to the saved theme colour through selectedColor.
        if (a != null && a.getTheme().resolveAttribute(android.R.attr.colorPrimary, tv, true) && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) return tv.data;
        return selectedColor(a);
    }
    public int getSelectedThemeColor(Activity a) { return getThemeColor(a); }
    public int getDefaultThemeColor(Activity a) { return Color.parseColor(defaultThemeColor); }
    public int getBlackThemeColor(Activity a) { return Color.parseColor(THEME_BLACK); }
    public int getCustomThemeColor(Activity a) { return getThemeColor(a); }
    public int getGraphiteColor(Activity a) { return getThemeColor(a); }
    public int resolveThemeColor(Activity a) { return getThemeColor(a); }
    public int getThemeFallbackColor(Activity a) { return getThemeColor(a); }
    /**
     * Prefers colorAccent when it resolves to a colour; otherwise it follows the same chain as
     * getThemeColor.
     */
    public int getAccentColor(Activity a) {
        TypedValue tv = new TypedValue();
        if (a != null && a.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true) && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) return tv.data;
        return getThemeColor(a);
    }
    /**
     * Replaces the alpha byte and keeps the RGB bits: alpha 128 with 0xFF123456 gives 0x80123456.
     * Alpha is masked to 8 bits, so 256 becomes 0.
     */
    public static int withAlpha(int alpha, int color) { return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24); }
    public static int colorWithAlpha(int alpha, int color) { return withAlpha(alpha, color); }
    public static int adjustAlpha(int alpha, int color) { return withAlpha(alpha, color); }
    public static int getColorWithAlpha(int alpha, int color) { return withAlpha(alpha, color); }
    /**
     * Takes an int colour or any text parseRGB reads: "#rrggbb", "r g b" on 0..255, or "r g b a"
     * fractions.
     */
    public static int applyAlpha(int alpha, Object color) { return withAlpha(alpha, color instanceof Number ? ((Number) color).intValue() : parseRGB(s(color))); }
    /**
     * The saved theme colour of the tracked context, with the given alpha.
     */
    public static int getThemeColor(int alpha) { return withAlpha(alpha, selectedColor(null)); }
    public static int getColorWithAlpha(int alpha) { return getThemeColor(alpha); }
    public static int getThemeColorWithAlpha(int alpha) { return getThemeColor(alpha); }
    public static int themeColorWithAlpha(int alpha) { return getThemeColor(alpha); }
    public static int getSelectionColor(int alpha) { return getThemeColor(alpha); }
    public static int getAlphaColor(int alpha) { return getThemeColor(alpha); }
    public static int getDefaultColor(int alpha) { return getThemeColor(alpha); }
    public static int getThemeAlpha(int alpha) { return getThemeColor(alpha); }
    /**
     * Resolves the gray resource through ctx(null), so some context must have been tracked first.
     */
    public static int grayWithAlpha(int alpha) { return withAlpha(alpha, ContextCompat.getColor(ctx(null), com.evdedor.timetracker.R.color.gray)); }

    // PDF/template colours: stored as "r g b a" fractions (0..1), edited as "r,g,b" 0..255
    private static float[] rgba(String v) {
        // Splits on commas and/or whitespace. If the text contains a dot anywhere, every part is a
        // 0..1 fraction; otherwise the first three parts are 0..255 and are divided. "255,128,0"
        // gives {1, 0.502, 0, 1} and "1 0.5 0 1" gives {1, 0.5, 0, 1}, but "1 0 0" without a dot
        // reads as almost black. A missing alpha stays 1.
        String[] p = s(v).trim().split("[,\\s]+");
        boolean frac = s(v).contains(".");
        float[] out = {0, 0, 0, 1};
        for (int i = 0; i < Math.min(4, p.length); i++) { float f = (float) num(p[i]); out[i] = i < 3 && !frac ? f / 255f : f; }
        return out;
    }
    /**
     * Text starting with # is parsed as hex. Hex that fails falls through to the numeric reading,
     * where its unreadable parts become 0, so it ends as opaque black.
     */
    private static int parseRGB(String v) {
        if (s(v).startsWith("#")) try { return Color.parseColor(v); } catch (Exception ignored) { }
        float[] c = rgba(v); return Color.argb(Math.round(c[3] * 255), Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
    }
    public static String[] splitColor(String v, String sep) { return s(v).trim().split(Pattern.quote(sep)); }
    public static String[] parseColorString(String v, String sep) { return splitColor(v, sep); }
    public static String convertColor(String rgb) { return convertColor(splitColor(rgb, " ")); }
    /**
     * Parts are joined with spaces and read by parseRGB. The result is always six upper-case hex
     * digits with alpha dropped: {"1", "0.5", "0"} gives "#FF8000".
     */
    public static String convertColor(String[] parts) { int c = parseRGB(TextUtils.join(" ", parts)); return String.format("#%06X", c & 0xFFFFFF); }
    public static String toHexColor(String[] parts) { return convertColor(parts); }
    public static String toColorString(String[] parts) { return convertColor(parts); }
    public static String toColorString(String rgb) { return convertColor(rgb); }
    public static String toHexColor(String rgb) { return convertColor(rgb); }
    public static String rgbaToPdfFormat(String v) { return convertColor(new String[]{v}); }
    /**
     * The separator is turned into spaces first, so "255|0|0" with "|" reads as opaque red.
     */
    public static int parseColor(String v, String sep) { return parseRGB(s(v).replace(sep, " ")); }
    public static int getColorFromString(String v, String sep) { return parseColor(v, sep); }
    public static int getColorIndex(String v, String sep) { return parseColor(v, sep); }
    public static int convertRGBSeparatorToColor(String v, String sep) { return parseColor(v, sep); }
    public static int convertDBColorToInt(String v) { return parseRGB(v); }
    /**
     * Turns stored fractions into 0..255 integers: "1 0.5 0 1" with "," gives "255,128,0".
     */
    public static String convertDBColorToRGBSeparator(String v, String sep) { int c = parseRGB(v); return Color.red(c) + sep + Color.green(c) + sep + Color.blue(c); }
    /**
     * The reverse direction, always with alpha 1 and %f's six decimals: "255,128,0" gives
     * "1.000000 0.501961 0.000000 1". Locale.US keeps the decimal mark a dot.
     */
    public static String convertRGBSeparatorToDBColor(String v, String sep) { int c = parseColor(v, sep); return String.format(Locale.US, "%f %f %f 1", Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f); }

    // ---------- device, screen, window ----------
    public static boolean isTablet(Context c) { Context x = ctx(c); return x != null && x.getResources().getConfiguration().smallestScreenWidthDp >= 600; }
    /**
     * This and the checks down to shouldUpdateSelectedMenu reduce to isTablet: a smallest screen
     * width of at least 600 dp, which does not change with rotation.
     */
    public static boolean isTabletDevice(Context c) { return isTablet(c); }
    public static boolean isLargeScreen(Context c) { return isTablet(c); }
    public static boolean isTabletLayout(Context c) { return isTablet(c); }
    public static boolean isTab(Context c) { return isTablet(c); }
    public static boolean isTabletMode(Context c) { return isTablet(c); }
    /** Base activities keep this as isFeatureEnabled: the tablet layout rule (popups size to it). */
    public static boolean isFeatureEnabled(Context c) { return isTablet(c); }
    public static boolean isPlanCardLayout(Context c) { return isTablet(c); }
    public static boolean isCompactMode(Context c) { return !isTablet(c); }
    public static boolean isDialogMode(Context c) { return isTablet(c); }
    public static boolean shouldUpdateSelectedMenu(Context c) { return isTablet(c); }
    /**
     * screenWidthDp is the current width, so this changes with rotation: a phone 340 dp wide
     * counts as small only in portrait.
     */
    public static boolean isSmallDevice(Context c) { return ctx(c).getResources().getConfiguration().screenWidthDp < 360; }
    public static boolean isLandscape(Context c) { return ctx(c).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; }
    public static int[] getScreenSize(Context c) { DisplayMetrics m = ctx(c).getResources().getDisplayMetrics(); return new int[]{m.widthPixels, m.heightPixels}; }
    public static int[] getScreenSize() { return getScreenSize(null); }
    /**
     * The x offset moves left by a fortieth of the screen width (-27 px on a 1080 px screen); the
     * y offset moves down 4 dp.
     */
    public static int[] getDropDownOffsets(Context c) { int w = getScreenSize(c)[0]; return new int[]{-w / 40, dpToPx(4)}; }
    public static int[] getDisplayOffsets(Context c) { return getDropDownOffsets(c); }
    /**
     * Uses the tracked context's density: 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(int dp) { return Math.round(dp * ctx(null).getResources().getDisplayMetrics().density); }
    /**
     * Reads the platform's status_bar_height dimension by name. If that resource is missing, the
     * height is 0.
     */
    public static int getStatusBarHeight(Context c) { Context x = ctx(c); int id = x.getResources().getIdentifier("status_bar_height", "dimen", "android"); return id > 0 ? x.getResources().getDimensionPixelSize(id) : 0; }
    public static int statusBarHeight(Context c) { return getStatusBarHeight(c); }
    public static int getScreenOffset(Context c) { return getStatusBarHeight(c); }
    /**
     * Converts the theme's actionBarSize to pixels, or gives 0 when the theme does not define it.
     */
    public static int getActionBarHeight(Context c) { TypedValue tv = new TypedValue(); Context x = ctx(c); return x.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) ? TypedValue.complexToDimensionPixelSize(tv.data, x.getResources().getDisplayMetrics()) : 0; }
    public static int getToolbarHeight(Context c) { return getActionBarHeight(c); }
    /**
     * Only an Activity that is neither finishing nor destroyed qualifies, so an application
     * context is never valid.
     */
    public static boolean isActivityValid(Context c) { return c instanceof Activity && !((Activity) c).isFinishing() && !((Activity) c).isDestroyed(); }

    /** Saved theme style (if "themeColor" holds one) and, on phones, portrait orientation. */
    public static void applyTheme(Activity a) {
        // Tracks the activity, then applies the saved style only if that resource id still names a
        // style; an id of another type, or one that no longer exists, is skipped by the check or
        // the catch. setTheme must run before the activity inflates its views to affect them.
        track(a);
        int t = P(a).getInt("themeColor", 0);
        try { if (t != 0 && "style".equals(a.getResources().getResourceTypeName(t))) a.setTheme(t); } catch (Exception ignored) { }
        lockPortrait(a);
    }
    /**
     * Phones, as isTablet decides, are forced to portrait. Tablets keep whatever orientation they
     * have, because this never unlocks.
     */
    private static void lockPortrait(Activity a) { if (a != null && !isTablet(a)) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
    public static void setupActivity(Activity a) { applyTheme(a); }
    public static void setupTheme(Activity a) { applyTheme(a); }
    public static void prepareActivity(Activity a) { applyTheme(a); }
    public static void changeActivity(Activity a) { applyTheme(a); }
    public static void applyActivitySettings(Activity a) { applyTheme(a); }
    public static void applyThemeUpdate(Activity a) { applyTheme(a); }
    public static boolean isThemeUpdateRequired(Activity a) { return P(a).getInt("themeColor", 0) != 0; }
    public static void applyConfiguration(Activity a) { lockPortrait(a); }
    public static void setupLayout(Activity a) { lockPortrait(a); }
    public static boolean shouldRestrict(Activity a) { return !isTablet(a); }
    public static boolean shouldLockOrientation(Activity a) { return !isTablet(a); }
    public static boolean needsScreenSetup(Activity a) { return !isTablet(a); }
    public static boolean needsActivitySetup(Activity a) { return !isTablet(a); }
    public static boolean shouldApplyWindowSettings(Activity a) { return !isTablet(a); }
    public static boolean shouldPrepareScreen(Activity a) { return !isTablet(a); }
    public static void restrictAccess(Activity a) { lockPortrait(a); }
    public static void applyOrientationLock(Activity a) { lockPortrait(a); }
    public static void applyScreenSetup(Activity a) { lockPortrait(a); }
    public static void applyActivitySetup(Activity a) { lockPortrait(a); }
    public static void applyWindowSettings(Activity a) { lockPortrait(a); }
    public static void prepareScreen(Activity a) { lockPortrait(a); }
    /**
     * Clears any lock and lets the system choose. Unlike lockPortrait it applies on phones as
     * well.
     */
    public static void setTabletOrientation(Activity a) { a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); }
    /** Tablets show these screens as a centred window of half the screen width. */
    public static void applyTabletWindow(Activity a) {
        // Sets half the screen width and three quarters of its height: a 1600x2560 screen gives an
        // 800x1920 window.
        int[] sz = getScreenSize(a);
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        lp.width = sz[0] / 2; lp.height = sz[1] * 3 / 4;
        a.getWindow().setAttributes(lp);
    }
    /** Recreates the activity when the system night mode no longer matches the one it was built with. */
    public static void restartIfThemeChanged(Activity a) {
        // Compares the system-wide night flag from Resources.getSystem() with the activity's own
        // configuration. On a mismatch it makes the app default night mode follow the system and
        // recreates the activity.
        boolean dark = (Resources_system_uiMode() & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (dark != isDarkMode(a)) { AppCompatDelegate.setDefaultNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO); a.recreate(); }
    }
    private static int Resources_system_uiMode() { return android.content.res.Resources.getSystem().getConfiguration().uiMode; }
    public static void refreshTheme(Activity a) { restartIfThemeChanged(a); }
    public static void restartActivity(Activity a) { a.recreate(); }
    public static void refreshAfterConfigurationChange(Activity a) { lockPortrait(a); }
    /**
     * Makes the stored locale both the app locale and the JVM default, then pushes it into the
     * context's resources. Views that are already inflated keep their old text until they are
     * built again.
     */
    public static void applyLocale(Context c) {
        Locale l = loc(null, null); AppConstants.appLocale = l; Locale.setDefault(l);
        Configuration cf = new Configuration(ctx(c).getResources().getConfiguration()); cf.setLocale(l);
        ctx(c).getResources().updateConfiguration(cf, ctx(c).getResources().getDisplayMetrics());
    }

    // ---------- keyboard, toasts ----------
    public static void hideKeyboard(Context c) {
        // Needs an Activity, and any other context returns at once. The decor view stands in when
        // nothing has focus, so there is always a window token to pass.
        if (!(c instanceof Activity)) return; Activity a = (Activity) c;
        View v = a.getCurrentFocus() != null ? a.getCurrentFocus() : a.getWindow().getDecorView();
        ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static void hideSoftKeyboard(Context a) { hideKeyboard(a); }
    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    public static void showToast(Context c, String msg) { Toast.makeText(ctx(c), msg, Toast.LENGTH_SHORT).show(); }
    public static void showMessage(Context c, String msg) { showToast(c, msg); }
    public static void showError(Context c, String msg) { Log.e(TAG, msg); showToast(c, msg); }
    public static void showErrorMessage(Context c, String msg) { showError(c, msg); }
    public static void sendErrorReport(Context c, String msg) { showError(c, msg); }
    /**
     * Plays the default notification sound. Any failure, including getRingtone returning null, is
     * logged and ignored.
     */
    public static void playSound(Context c) { try { RingtoneManager.getRingtone(ctx(c), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play(); } catch (Exception e) { Log.w(TAG, e); } }

    // ---------- alert dialogs (title or button text "no", the callers' marker, or "" leaves it out; a "No" label shows) ----------
    private static boolean has(String t) { return !empty(t) && !t.equals("no"); }
    /**
     * Returns null without showing anything when the context is a finishing activity. A button
     * appears only when its text passes has(), and the negative and neutral buttons also need
     * their show flags; a button without a listener just dismisses. Tints are applied after show()
     * because getButton returns null before the dialog is shown, and they are skipped in dark
     * mode.
     */
    public AlertDialog showAlertDialog(Context c, String title, CharSequence msg, String pos, String neg, boolean showNeutral, boolean showNeg, String neutral,
                                       DialogInterface.OnClickListener posL, DialogInterface.OnClickListener negL, DialogInterface.OnClickListener neuL, boolean cancelable) {
        Context x = ctx(c);
        if (x instanceof Activity && ((Activity) x).isFinishing()) return null;
        AlertDialog.Builder b = new AlertDialog.Builder(x).setMessage(msg).setCancelable(cancelable);
        if (has(title)) b.setTitle(title);
        DialogInterface.OnClickListener close = (d, w) -> d.dismiss();
        if (has(pos)) b.setPositiveButton(pos, posL != null ? posL : close);
        if (showNeg && has(neg)) b.setNegativeButton(neg, negL != null ? negL : close);
        if (showNeutral && has(neutral)) b.setNeutralButton(neutral, neuL != null ? neuL : close);
        AlertDialog d = b.create();
        d.show();
        int col = selectedColor(x);
        for (int k : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) if (d.getButton(k) != null && !isDarkMode(x)) d.getButton(k).setTextColor(col);
        return d;
    }
    /**
     * This overload is never cancelable and attaches a listener only to the positive button.
     */
    public AlertDialog showAlertDialog(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l, null, null, false); }
    public AlertDialog showAlertDialog(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u) { return showAlertDialog(c, t, m, p, n, b1, b2, u, null, null, null, false); }
    public AlertDialog showAlert(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3, boolean can) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l1, l2, l3, can); }
    /** A group tax's members (its {"tax1":{"taxId","taxOnType"},...}) as line taxes from the document's taxes; taxOnType goes to extra2. */
    public ArrayList<com.evdedor.Models.TaxModel> expandGroupTax(String group, List<TaxItem> taxes, String taxType) {
        // Only tax1 to tax3 are read. Each listed tax whose id matches is added, with no break, so
        // duplicate ids in the list give duplicate lines. Id, name and rate come from the
        // document's tax, and taxOnType comes from the group entry.
        ArrayList<com.evdedor.Models.TaxModel> out = new ArrayList<>();
        try {
            JSONObject o = new JSONObject(s(group));
            for (int i = 1; i <= 3; i++) {
                JSONObject m = o.optJSONObject("tax" + i);
                if (m != null) for (TaxItem t : taxes) if (s(t.getId()).equals(m.optString("taxId")))
                    out.add(new com.evdedor.Models.TaxModel(s(t.getId()), s(t.getId()), s(t.getName()), num(t.getPercentageDec()), t.getPercentage(), taxType, 0, 0, m.optString("taxOnType"), ""));
            }
        } catch (Exception e) { Log.w(TAG, e); }
        return out;
    }
    /** A line's tax JSON {"Tax1":[pk,...]} from a comma-separated tax pk list, with "taxType" when one is given. */
    public String buildTaxString(String taxPks, String taxType, String unusedLabel, int places, List<String> unusedTaxes, int unusedPlaces) {
        // taxPks "3, 5" with taxType "2" gives {"Tax1":["3","5"],"taxType":"2"}. The pks stay
        // strings.
        JSONObject o = new JSONObject();
        try {
            o.put("Tax1", new org.json.JSONArray(splitToList(taxPks)));
            if (!empty(taxType)) o.put("taxType", taxType);
        } catch (Exception e) { Log.w(TAG, e); }
        return o.toString();
    }
    /** A task's or product's tax JSON {"Tax1":{"Tax":[pk,...],"taxType":n}}; with buy/sale pks {"Tax2":{"buy_price":{..},"sales_price":{..}}}. taxType 2 is inclusive. */
    public String buildTaxJson(String taxPks, String buyPks, String salePks, int buyType, List<?> unused, int saleType) {
        // A single tax list gives Tax1, typed with buyType. If either the buy or the sale pks are
        // present, Tax2 holds both groups even when one is empty: buy "1" with type 2 and no sale
        // pks with type 1 gives
        // {"Tax2":{"buy_price":{"Tax":["1"],"taxType":2},"sales_price":{"Tax":[],"taxType":1}}}.
        JSONObject o = new JSONObject();
        try {
            if (empty(buyPks) && empty(salePks)) o.put("Tax1", taxGroup(taxPks, buyType));
            else o.put("Tax2", new JSONObject().put("buy_price", taxGroup(buyPks, buyType)).put("sales_price", taxGroup(salePks, saleType)));
        } catch (Exception e) { Log.w(TAG, e); }
        return o.toString();
    }
    private static JSONObject taxGroup(String pks, int type) throws org.json.JSONException { return new JSONObject().put("Tax", new org.json.JSONArray(splitToList(pks))).put("taxType", type); }
    /** A line's inclusive taxes: [0] the sum of the percentage rates, [1] the sum of the flat amounts. */
    public double[] getInclusiveTaxTotals(List<com.evdedor.Models.TaxModel> taxes) {
        // A tax of type "P" adds its rate to [0], and any other type adds its value to [1]: 5% and
        // a flat 2 give {5, 2}. An empty list gives {0, 0}.
        double[] r = new double[2];
        for (com.evdedor.Models.TaxModel t : taxes) r["P".equals(t.getPercentage()) ? 0 : 1] += t.getPercentageDec();
        return r;
    }
    /** A group tax's members as {"tax1":{"taxId","taxOnType"},...} (up to three), as GroupTaxActivity reads them back. */
    public String getTaxData(String name, String rate, String type, int level, List<TaxItem> taxes, int flag) {
        // Writes only the first three taxes, as tax1 to tax3, each with its id and its index as
        // text for taxOnType. A JSON failure keeps whatever was written before it.
        JSONObject o = new JSONObject();
        try { for (int i = 0; i < taxes.size() && i < 3; i++) o.put("tax" + (i + 1), new JSONObject().put("taxId", taxes.get(i).getId()).put("taxOnType", String.valueOf(taxes.get(i).getIndex()))); }
        catch (Exception ignored) { }
        return o.toString();
    }
    public AlertDialog showAlert(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l, null, null, false); }
    public AlertDialog showThreeButtonDialog(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3, boolean can) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l1, l2, l3, can); }
    public AlertDialog showThreeButtonDialog(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l, null, null, false); }
    public AlertDialog showSpannedAlert(Context c, String t, CharSequence m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3, boolean can, boolean unused) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l1, l2, l3, can); }
    public AlertDialog showConfirmDialog(Context c, String t, CharSequence m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3, boolean can, boolean unused) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l1, l2, l3, can); }
    public AlertDialog showConfirmDialog(Context c, String t, String m, String p, String n, boolean b1, boolean b2, String u, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2, DialogInterface.OnClickListener l3, boolean can) { return showAlertDialog(c, t, m, p, n, b1, b2, u, l1, l2, l3, can); }
    /** Shows a date picker set to the given day (month zero-based). */
    public android.app.DatePickerDialog showDatePicker(Context c, int year, int month, int day, android.app.DatePickerDialog.OnDateSetListener l) { android.app.DatePickerDialog d = new android.app.DatePickerDialog(c, l, year, month, day); d.show(); return d; }

    // ---------- progress dialogs: styling a shown dialog registers it as the current one ----------
    private static ProgressDialog loader;
    /**
     * loader is the one dialog dismissProgress(Context) closes. Registering a new dialog here,
     * even null, replaces it without dismissing the old one. The progress view exists only once
     * the dialog has been shown, so styling a dialog not yet shown finds no bar and leaves it
     * untinted.
     */
    public static void styleProgressDialog(Context c, ProgressDialog d) {
        loader = d;
        if (d == null) return;
        android.widget.ProgressBar bar = d.findViewById(android.R.id.progress);
        if (bar != null) bar.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(selectedColor(c)));
    }
    public static void showProgressDialog(Context c, ProgressDialog d) { styleProgressDialog(c, d); }
    /**
     * Shows the dialog first, and only for a live activity, then styles and registers it. With a
     * finishing activity or a null context the dialog is still registered but not shown, because
     * the check looks at the argument itself.
     */
    public static void attachProgressDialog(Context c, ProgressDialog d) { if (d != null && !d.isShowing() && isActivityValid(c)) d.show(); styleProgressDialog(c, d); }
    public static void showProgress(Context c, ProgressDialog d) { attachProgressDialog(c, d); }
    public static void attachProgress(Context c, ProgressDialog d) { attachProgressDialog(c, d); }
    public static void showPleaseWait(Context c, ProgressDialog d) { attachProgressDialog(c, d); }
    public static void showDialog(Context c, ProgressDialog d) { attachProgressDialog(c, d); }
    public static void registerDialog(Context c, ProgressDialog d) { styleProgressDialog(c, d); }
    public static void styleDialog(Context c, ProgressDialog d) { styleProgressDialog(c, d); }
    public static void applyDialogTheme(Context c, ProgressDialog d) { styleProgressDialog(c, d); }
    /**
     * Dismiss errors are swallowed, since dismissing a dialog whose window has gone can throw.
     */
    public static void dismissProgress(Context c, android.app.Dialog d) { try { if (d != null && d.isShowing()) d.dismiss(); } catch (Exception ignored) { } }
    /**
     * Closes the registered dialog and clears the slot, so a second call does nothing.
     */
    public static void dismissProgress(Context c) { dismissProgress(c, loader); loader = null; }
    public static void dismissProgressDialog(Context c) { dismissProgress(c); }
    public static void hideProgress(Context c) { dismissProgress(c); }
    public static void hideLoader(Context c) { dismissProgress(c); }
    public static void stopLoading(Context c) { dismissProgress(c); }
    public static void prepareDialog(Context c) { dismissProgress(c); }
    /**
     * Closes any registered dialog, then builds a non-cancelable one on the given or tracked
     * context and attaches it. With a null context it is registered but never shown.
     */
    public static void showProgress(Context c, String msg) { dismissProgress(c); ProgressDialog d = new ProgressDialog(ctx(c)); d.setMessage(msg); d.setCancelable(false); attachProgressDialog(c, d); }

    // ---------- network ----------
    public static boolean isNetworkAvailable(Context c) {
        // Reports whether the active network is connected, not whether the internet can actually
        // be reached. With no active network it is false.
        ConnectivityManager cm = (ConnectivityManager) ctx(c).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
        return n != null && n.isConnected();
    }
    public static boolean isNetworkAvailable() { return isNetworkAvailable(null); }
    public static boolean isNetworkConnected(Context c) { return isNetworkAvailable(c); }
    public static boolean isOnline(Context c) { return isNetworkAvailable(c); }
    public static boolean isInternetAvailable(Context c) { return isNetworkAvailable(c); }

    // ---------- analytics: no analytics service here, events go to the log ----------
    public static void logEvent(Context c, String event) { Log.i("Analytics", s(event)); }
    /**
     * Joins category, action and label with slashes: ("sale", "save", "") gives "sale/save/".
     */
    public static void logEvent(String category, String action, String label) { Log.i("Analytics", category + "/" + action + "/" + label); }
    public static void logEvent(Context c, String category, String action) { logEvent(category, action, ""); }
    public static void trackEvent(Context c, String e) { logEvent(c, e); }
    public static void trackEvent(String a, String b, String l) { logEvent(a, b, l); }
    public static void sendEvent(Context c, String e) { logEvent(c, e); }
    public static void logAction(Context c, String e) { logEvent(c, e); }
    public static void saveEventType(Context c, String e) { logEvent(c, e); }
    public static void logError(Context c, String e) { Log.e("Analytics", s(e)); }
    /**
     * Appends the mode to a fixed prefix, for example "sync_mode_auto".
     */
    public static void logSyncMode(Context c, String mode) { logEvent(c, "sync_mode_" + mode); }
    public static void logAnalytics(String a, String b, String l) { logEvent(a, b, l); }
    public static void trackScreen(Context c, String screen) { Log.i("Analytics", "screen " + screen); }
    public static void setScreenNameIntoAnalytics(Context c, String screen) { trackScreen(c, screen); }
    public static void reportException(Throwable e, Context c) { Log.e(TAG, "exception", e); }
    public static void logException(Throwable e, Context c) { reportException(e, c); }
    public static void reportTimeout(Throwable e, Context c) { reportException(e, c); }
    public static void handleException(Throwable e, Context c) { reportException(e, c); }
    public static void logFileSize(long bytes) { Log.i(TAG, "file size " + formatFileSize(bytes)); }

    // ---------- plan, purchase and limits (from stored state only) ----------
    public static boolean hasActiveSubscription() {
        // Any one of three stored signals is enough: the purchase flag, HasSubscription exactly
        // "1", or an owner plan of 1 in AppConstants.planInfo, which must therefore be set.
        // Nothing here asks a store or server, so the answer reflects the last saved state.
        SharedPreferences p = P();
        return p.getBoolean("purchase_found", false) || "1".equals(p.getString("HasSubscription", "0")) || AppConstants.planInfo.getOwnerPlan() == 1;
    }
    public static boolean isPlanActive() { return hasActiveSubscription(); }
    public static boolean isSubscribed() { return hasActiveSubscription(); }
    public static boolean isPremiumUser() { return hasActiveSubscription(); }
    public static boolean isProUser() { return hasActiveSubscription(); }
    public static boolean isPaidPlan() { return hasActiveSubscription(); }
    public static boolean isFullVersion() { return hasActiveSubscription(); }
    public static boolean hasPremiumAccess() { return hasActiveSubscription(); }
    public static boolean isPurchased() { return hasActiveSubscription(); }
    public static boolean hasActivePurchase() { return hasActiveSubscription(); }
    public static boolean canPerformAction() { return hasActiveSubscription(); }
    /**
     * A trial means the trial flag is set and no subscription signal is. isSupportMode below tests
     * the same two conditions.
     */
    public static boolean isTrialPeriod() { return P().getBoolean("trial_taken", false) && !hasActiveSubscription(); }
    public static boolean isSupportMode() { return !hasActiveSubscription() && P().getBoolean("trial_taken", false); }
    public static boolean isLimitExempt() { return hasActiveSubscription(); }
    public static boolean canShowContent(Context c) { return hasActiveSubscription(); }
    public static String getSubscriptionConfig() { return toDecimalPlacesRoundID(); }
    /** Module switch of the company (settings type = module id); a module without a stored switch is on. */
    public static boolean isModuleEnabled(int module) {
        // Settings of type 2 named module_status decide. With no such row the module counts as on;
        // with one, only a value of exactly 1 turns it on.
        DatabaseHelper2 db = new DatabaseHelper2(ctx(null));
        return !db.hasSetting(module, 2, "module_status") || db.getModuleValue(module, 2, "module_status") == 1;
    }
    public static boolean isFeatureEnabled(int module) { return isModuleEnabled(module); }
    public static boolean hasAccess(int module) { return isModuleEnabled(module); }
    /** Room for `adding` more records under a plan limit key ("invoice_limit", "company", ...): unlimited with a plan or purchase, else the stored limit. */
    public static boolean checkLimit(Context c, int current, int adding, String key) {
        // A subscription skips every check. The key gains a _limit suffix when it lacks one.
        // Defaults are 1 for companies and users, 3 for contacts and 5 for anything else, and a
        // stored "-1" means unlimited.
        if (hasActiveSubscription()) return true;
        String k = key.endsWith("_limit") ? key : key + "_limit";
        String def = k.equals("company_limit") || k.equals("user_limit") ? "1" : k.equals("contact_limit") ? "3" : "5";
        String lim = P(c).getString(k, def);
        if (lim.equals("-1")) return true;
        // Usage is the larger of the caller's count and the database count for that key, so the
        // caller's count can raise usage but never lower it.
        int used = Math.max(current, new DatabaseHelper2(ctx(c)).countForLimit(k));
        // With limit 5 and 4 used, adding 1 passes (4 + 1 <= 5) and adding 0 passes (4 < 5). With
        // 5 used, adding 0 fails.
        return used + adding < toInt(lim) || adding > 0 && used + adding <= toInt(lim);
    }
    public static boolean isWithinLimit(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean hasPermission(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean checkDirectorOrNot(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean hasAccess(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean checkPlanLimit(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean canAddRecord(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean checkAccess(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean isWithinPlanLimit(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean isUserAllowed(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean isFeatureAllowed(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean canAddTask(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean isProductLimitReached(Context c, int a, int b, String k) { return checkLimit(c, a, b, k); }
    public static boolean checkDirectorForTrash() { return hasActiveSubscription() || checkLimit(null, 0, 0, "trash_limit"); }
    /**
     * Checked against the expense limit with nothing being added, so it turns false once usage
     * reaches the limit.
     */
    public static boolean canDelete() { return checkLimit(null, 0, 0, "expense_limit"); }
    /** True when the data already stored is more than a plan with these limits allows ("-1" or empty = unlimited). */
    public static boolean isExceedingLimit(Context c, String companyLimit, String contactLimit) {
        // The company count and the contact count are each compared with their own limit, and
        // exceeding either is enough. over() treats an empty, "null" or negative limit as no
        // limit: 3 used against "2" is over, against "-1" it is not.
        DatabaseHelper2 db = new DatabaseHelper2(ctx(c));
        return over(db.getCompanyCount(), companyLimit) || over(db.countForLimit("contact_limit"), contactLimit);
    }
    private static boolean over(int used, String limit) { return !empty(limit) && toInt(limit) >= 0 && used > toInt(limit); }
    /**
     * Reads module 0's setting of type 2 under that name; only a value of exactly 1 turns it on.
     */
    public static boolean isWhatsAppEnabled() { return new DatabaseHelper2(ctx(null)).getModuleSetting(0, 2, "whatsapp") == 1; }
    /**
     * True when neither of the two listed messenger packages is installed.
     */
    public static boolean isWhatsAppRestricted(Activity a) { return !isAppInstalled("com.whatsapp") && !isAppInstalled("com.whatsapp.w4b"); }
    /**
     * Decided by this build's package name alone.
     */
    public static boolean isPosEnabled(Context c) { return "com.evdedor.posandroid".equals(ctx(c).getPackageName()); }
    public static boolean shouldHideCommunicate(Context c) { return isPosEnabled(c); }
    /**
     * Without a subscription the stored plan-limit message is copied into
     * AppConstants.limitMessage. With one, the previous message stays.
     */
    public static void checkPlanStatus(Activity a) { if (!hasActiveSubscription()) AppConstants.limitMessage = P(a).getString("PlanLimitMessageKey", ""); }

    // ---------- storage paths (app-specific storage, so no storage permission is needed) ----------
    private static String dir(Context c, String sub, boolean slash) {
        // Roots everything at the app's external files folder, or at internal files when external
        // storage is unavailable, and creates missing folders on every call. A trailing separator
        // is added only when asked: getImageDirectory ends with one and getImageFolder does not,
        // so the two must not be mixed when appending names.
        Context x = ctx(c); File root = x.getExternalFilesDir(null); if (root == null) root = x.getFilesDir();
        File d = sub.isEmpty() ? root : new File(root, sub); if (!d.exists()) d.mkdirs();
        return d.getAbsolutePath() + (slash ? File.separator : "");
    }
    public static String getStoragePath(Context c) { return dir(c, "", false); }
    public static String getStorageDirectory(Context c) { return getStoragePath(c); }
    public static String getStorageRootPath(Context c) { return getStoragePath(c); }
    public static String getAppDataPath(Context c) { return getStoragePath(c); }
    public static String getStorageDirectoryPath(Context c) { return getStoragePath(c); }
    public static String appStorageRoot(Context c) { return getStoragePath(c); }
    public static String getAppStorageRoot(Context c) { return getStoragePath(c); }
    public static String getPdfBasePath(Context c) { return getStoragePath(c); }
    public static String getLocalStoragePath(Context c) { return getStoragePath(c); }
    public static String getAppFilesPath(Context c) { return getStoragePath(c); }
    public static String getWebServerRoot(Context c) { return getStoragePath(c); }
    public static String getAppFolderPath(Context c) { return dir(c, "MI", false); }
    /**
     * Each named folder sits under MI in the same root, so a change of root moves all of them.
     */
    public static String getPdfDirectory(Context c) { return dir(c, "MI" + File.separator + "PDF", false); }
    public static String getImageDirectory(Context c) { return dir(c, "MI" + File.separator + "Images", true); }
    public static String getImageFolderPath(Context c) { return getImageDirectory(c); }
    public static String getImageFolder(Context c) { return dir(c, "MI" + File.separator + "Images", false); }
    public static String getTempDirectory(Context c) { return dir(c, "MI" + File.separator + "Temp", false); }
    public static String getTempPath(Context c) { return getTempDirectory(c); }
    /**
     * The internal cache folder, which the system may clear when space runs low.
     */
    public static String getCacheFolder(Context c) { return ctx(c).getCacheDir().getAbsolutePath(); }
    public static String getBackupFolder(Context c) { return dir(c, "MI" + File.separator + "Backup", false); }
    public static String getBackupFolderPath(Context c) { return getBackupFolder(c); }
    public static String getDefaultBackupFolder(Context c) { return getBackupFolder(c); }
    public static String getAutoBackUpDefaultPath(Context c) { return getBackupFolder(c); }
    public static String exportFolderPath(Context c) { return dir(c, "MI" + File.separator + "Export", false); }
    public static String exportDirectory(Context c) { return exportFolderPath(c); }
    public static String getTemplateDir(Context c) { return dir(c, "MI" + File.separator + "Template", true); }
    public static String getTemplateDirectory(Context c) { return dir(c, "MI" + File.separator + "Template", false); }
    public static String getTemplateImageDirectory(Context c) { return getTemplateDirectory(c); }
    public static String getAttachmentDirectory(Context c) { return dir(c, "MI" + File.separator + "Attachments", false); }
    /**
     * The app-specific Downloads folder. When external storage is missing it falls back to a
     * Download folder under internal files through dir().
     */
    public static String getDownloadDirectory(Context c) { File d = ctx(c).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS); return d != null ? d.getAbsolutePath() : dir(c, "Download", false); }
    public static String getDownloadDir(Context c) { return getDownloadDirectory(c); }
    /**
     * Writes into the tracked context's temp folder and overwrites any file of that name. On a
     * write error the File is still returned, possibly empty or partial.
     */
    public static File createFile(byte[] data, String name) {
        File f = new File(getTempDirectory(null), name);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); } catch (Exception e) { Log.e(TAG, "createFile", e); }
        return f;
    }
    /** Copies the database file (its WAL checkpointed first) into the temp folder as name.mtbz. */
    public static File createTempBackupFile(Context c, String name) {
        // The file name is the trimmed name followed by the backup extension constant.
        File out = new File(getTempDirectory(c), s(name).trim() + "." + AppConstants.BACKUP_EXTENSION);
        database.DatabaseHelper h = new database.DatabaseHelper(ctx(c));
        // A full WAL checkpoint moves pending write-ahead-log pages into the main database file
        // before it is copied, so the copy includes recent writes. The helper is closed either
        // way.
        try (Cursor k = h.open().sqliteDb.rawQuery("PRAGMA wal_checkpoint(FULL)", null)) { k.moveToFirst(); } catch (Exception e) { Log.w(TAG, e); } finally { h.close(); }
        // On a copy failure the partial output is deleted, but the File is still returned, so
        // callers should check exists() or length().
        try (InputStream in = new java.io.FileInputStream(ctx(c).getDatabasePath(database.DatabaseHelper.DB_NAME)); FileOutputStream o = new FileOutputStream(out)) { copyStream(in, o); }
        catch (Exception e) { Log.e(TAG, "createTempBackupFile", e); out.delete(); }
        return out;
    }
    /**
     * Uses an 8 KB buffer and stops at end of stream. It does not close either stream; the
     * callers' try blocks own them.
     */
    private static void copyStream(InputStream in, java.io.OutputStream o) throws java.io.IOException { byte[] b = new byte[8192]; int n; while ((n = in.read(b)) > 0) o.write(b, 0, n); }
    /**
     * Writes UTF-8 bytes and replaces any existing file, creating the folder first. Null text
     * writes an empty file.
     */
    public void saveTextFile(String folder, String name, String text) {
        new File(folder).mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(folder, name))) { o.write(s(text).getBytes("UTF-8")); } catch (Exception e) { Log.e(TAG, "saveTextFile", e); }
    }
    public void writeTextFile(String folder, String name, String text) { saveTextFile(folder, name, text); }
    /**
     * For content URIs the provider's display name is used. If the query fails or lacks that
     * column, and for every other scheme, the last path segment stands in.
     */
    public static String getFileNameFromUri(Uri uri, Context c) {
        if (uri == null) return "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) try (Cursor cur = ctx(c).getContentResolver().query(uri, null, null, null, null)) {
            if (cur != null && cur.moveToFirst()) { int i = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME); if (i >= 0) return cur.getString(i); }
        } catch (Exception ignored) { }
        return s(uri.getLastPathSegment());
    }
    /**
     * Binary megabytes: 1048576 bytes give 1.0.
     */
    public static double bytesToMegabytes(long bytes) { return bytes / (1024.0 * 1024.0); }
    public static double toMegabytes(long bytes) { return bytesToMegabytes(bytes); }
    public static float getFileSizeInMb(long bytes) { return (float) bytesToMegabytes(bytes); }
    /**
     * Below 1 MiB the size shows in KB with one decimal (1536 gives "1.5 KB"); from 1 MiB it shows
     * MB with two (1572864 gives "1.50 MB").
     */
    public static String formatFileSize(long bytes) { return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", bytes / 1024.0) : String.format(Locale.US, "%.2f MB", bytesToMegabytes(bytes)); }
    private static final List<String> IMPORT_TYPES = Arrays.asList("csv", "xls", "xlsx");
    /**
     * Case and dots are ignored, so ".XLSX" and "csv" both pass. Only the three listed spreadsheet
     * types do.
     */
    public static boolean isSupportedFileType(String ext) { return IMPORT_TYPES.contains(s(ext).toLowerCase(Locale.US).replace(".", "")); }
    public static boolean isSupportedFile(String ext) { return isSupportedFileType(ext); }
    private static final List<String> FONTS = Arrays.asList("arial", "helvetica", "times new roman", "courier", "courier new", "georgia", "verdana", "tahoma", "trebuchet ms", "roboto");
    /**
     * Matches the whole lower-cased, trimmed name exactly, so "Arial Bold" fails.
     */
    public static boolean isSupportedFont(String f) { return FONTS.contains(s(f).toLowerCase(Locale.US).trim()); }
    public static boolean isFontSupported(String f) { return isSupportedFont(f); }
    public static boolean isValidFont(String f) { return isSupportedFont(f); }
    public static boolean isFontAvailable(String f) { return isSupportedFont(f); }
    /** CSS for a title of the given point size. */
    public static String getTextStyle(String size) { return "font-size:" + (empty(size) ? "12" : size) + "px;"; }
    /** CSS for a stored style: "b", "i", "bi"/"ib" or plain. */
    public static String getFontStyleValue(String style) { String v = s(style).toLowerCase(Locale.US); return (v.contains("b") ? "font-weight:bold;" : "font-weight:normal;") + (v.contains("i") ? "font-style:italic;" : "font-style:normal;"); }
    private static final String[] LOGO = {"Small", "Medium", "Large"};
    /**
     * Settings 0, 1 and 2 pick Small, Medium and Large. An empty or out-of-range setting picks
     * Medium.
     */
    public static String getLogoSize(Object setting, int def) { int i = empty(setting) ? -1 : toInt(setting); return LOGO[i >= 0 && i < 3 ? i : 1]; }
    public static String resolveLogoSize(Object setting, int def) { return getLogoSize(setting, def); }
    /** {width, height} of the logo fitted in a box whose side depends on the size name, keeping the aspect ratio. */
    public static float[] calculateLogoSize(Object h, Object w, String size) {
        // The box side is 60, 90 or 120 by size name, and unknown names get 90. The longer side
        // fills the box: height 200, width 400 and "Small" give {60, 30}. A missing or
        // non-positive dimension gives the full square.
        float box = "Small".equalsIgnoreCase(size) ? 60 : "Large".equalsIgnoreCase(size) ? 120 : 90;
        float hh = (float) num(h), ww = (float) num(w);
        if (hh <= 0 || ww <= 0) return new float[]{box, box};
        float k = box / Math.max(hh, ww); return new float[]{ww * k, hh * k};
    }
    public static float[] computeLogoSize(Object h, Object w, String size) { return calculateLogoSize(h, w, size); }

    // ---------- bitmaps ----------
    private static String path(Object f) { return f instanceof File ? ((File) f).getAbsolutePath() : s(f); }
    /**
     * Accepts a File or a path string. BitmapFactory returns null for missing or undecodable
     * files.
     */
    public static Bitmap decodeFile(Object f) { return BitmapFactory.decodeFile(path(f)); }
    public static Bitmap decodeBitmapFile(Object f) { return decodeFile(f); }
    public static Bitmap decodeImageFile(Object f) { return decodeFile(f); }
    public static Bitmap loadBitmapFromFile(Object f) { return decodeFile(f); }
    public static Bitmap loadBitmap(Object f) { return decodeFile(f); }
    /** Decodes a file scaled down to at most about 1024 px per side. */
    public static Bitmap decodeSampledBitmap(Object f, Context c) {
        // The first pass reads only the size. The sample size then doubles while halving once more
        // would still leave at least 1024 px, so 4000 px decodes at 2000 and 2048 px at 1024.
        // Originals of 2048 px or more therefore stay between 1024 and 2047 px. A missing file
        // keeps sample 1 and decodes to null.
        BitmapFactory.Options o = new BitmapFactory.Options(); o.inJustDecodeBounds = true; BitmapFactory.decodeFile(path(f), o);
        o.inSampleSize = 1; while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= 1024) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false; return BitmapFactory.decodeFile(path(f), o);
    }
    public static Bitmap decodeScaledFile(Object f, Context c) { return decodeSampledBitmap(f, c); }
    public static Bitmap decodeScaledBitmap(Object f, Context c) { return decodeSampledBitmap(f, c); }
    /**
     * Decodes sampled, then turns the bitmap upright according to the file's EXIF orientation.
     */
    public static Bitmap loadBitmapFromPath(Object f, Context c) { return fixImageOrientation(f, decodeSampledBitmap(f, c)); }
    /**
     * Decodes at full size from any content resolver URI. Every error, a null URI included, is
     * logged and gives null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context c) {
        try (InputStream in = ctx(c).getContentResolver().openInputStream(uri)) { return BitmapFactory.decodeStream(in); } catch (Exception e) { Log.e(TAG, "getBitmapFromUri", e); return null; }
    }
    public static Bitmap decodeFromUri(Uri u, Context c) { return getBitmapFromUri(u, c); }
    public static Bitmap loadBitmapFromUri(Uri u, Context c) { return getBitmapFromUri(u, c); }
    public static Bitmap decodeUriBitmap(Uri u, Context c) { return getBitmapFromUri(u, c); }
    public static Bitmap bitmapFromUri(Uri u, Context c) { return getBitmapFromUri(u, c); }
    public static Bitmap previewBitmapFromUri(Uri u) { return getBitmapFromUri(u, null); }
    /** Turns the bitmap upright as the file's EXIF orientation says. */
    public static Bitmap fixImageOrientation(Object f, Bitmap b) {
        // Only the three pure rotations are handled, and mirrored EXIF orientations are treated as
        // upright. A rotation creates a new bitmap and leaves the input as it was. A path without
        // readable EXIF returns the input.
        if (b == null) return null;
        try {
            int o = new ExifInterface(path(f)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int deg = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (deg == 0) return b;
            Matrix m = new Matrix(); m.postRotate(deg); return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        } catch (Exception e) { return b; }
    }
    public static Bitmap fixOrientation(Object f, Bitmap b) { return fixImageOrientation(f, b); }
    public static Bitmap rotateBitmapIfNeeded(Object f, Bitmap b) { return fixImageOrientation(f, b); }
    public static Bitmap correctOrientation(Object f, Bitmap b) { return fixImageOrientation(f, b); }
    public static Bitmap adjustBitmapOrientation(Object f, Bitmap b) { return fixImageOrientation(f, b); }
    /** Scales so the longer side is at most max px. */
    public static Bitmap scaleBitmap(Bitmap b, int max) {
        // Never enlarges. 3000x2000 with max 1024 gives 1024x683, and each side is at least 1 px.
        if (b == null || Math.max(b.getWidth(), b.getHeight()) <= max) return b;
        float k = (float) max / Math.max(b.getWidth(), b.getHeight());
        return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * k)), Math.max(1, Math.round(b.getHeight() * k)), true);
    }
    public static Bitmap scaleBitmapTo(Bitmap b, int max) { return scaleBitmap(b, max); }
    public static Bitmap scaleBitmap(Context c, Bitmap b) { return scaleBitmap(b, 1024); }
    /** Given width and height (0 keeps the bitmap's own). */
    public static Bitmap scaleBitmap(Bitmap b, int w, int h) { return b == null || (w <= 0 && h <= 0) ? b : Bitmap.createScaledBitmap(b, w > 0 ? w : b.getWidth(), h > 0 ? h : b.getHeight(), true); }
    public static Bitmap resizeBitmap(Bitmap b, int w, int h) { return scaleBitmap(b, w, h); }
    public static Bitmap decodeBitmap(Bitmap b, int w, int h) { return scaleBitmap(b, w, h); }
    /**
     * Always PNG. PNG is lossless, and Bitmap.compress ignores the quality value for it, so
     * quality does not change the bytes here.
     */
    public static byte[] bitmapToBytes(Bitmap b, int quality) {
        if (b == null) return new byte[0];
        ByteArrayOutputStream o = new ByteArrayOutputStream(); b.compress(Bitmap.CompressFormat.PNG, quality, o); return o.toByteArray();
    }
    public static byte[] convertBitmapToByteArray(Context c, Bitmap b) { return bitmapToBytes(b, 100); }
    public static byte[] bitmapToBlob(Context c, Bitmap b) { return bitmapToBytes(b, 100); }
    public static byte[] bitmapToBytes(Context c, Bitmap b) { return bitmapToBytes(b, 100); }
    public static byte[] bitmapToByteArray(Context c, Bitmap b) { return bitmapToBytes(b, 100); }
    public static byte[] prepareBitmap(Context c, Bitmap b) { return bitmapToBytes(scaleBitmap(b, 1024), 100); }
    /**
     * Unlike the PNG helpers this gives JPEG at quality 80, after the longer side is capped at
     * 1024. Transparency is lost because JPEG has no alpha.
     */
    public static byte[] compressBitmap(Context c, Bitmap b) {
        if (b == null) return new byte[0];
        ByteArrayOutputStream o = new ByteArrayOutputStream(); scaleBitmap(b, 1024).compress(Bitmap.CompressFormat.JPEG, 80, o); return o.toByteArray();
    }
    /**
     * Null or empty bytes give null without calling the decoder.
     */
    public static Bitmap decodeBitmap(byte[] d) { return d == null || d.length == 0 ? null : BitmapFactory.decodeByteArray(d, 0, d.length); }
    public static Bitmap bytesToBitmap(byte[] d) { return decodeBitmap(d); }
    public static Bitmap toBitmap(byte[] d) { return decodeBitmap(d); }
    public static Bitmap decodeImage(byte[] d) { return decodeBitmap(d); }
    public static Bitmap decodeImage(String base64) { return base64ToBitmap(base64); }
    public static Bitmap toImageSource(byte[] d) { return decodeBitmap(d); }
    public static String Base64EncodeToString(byte[] d, int flags) { return d == null ? "" : Base64.encodeToString(d, flags); }
    public static String toBase64(byte[] d) { return Base64EncodeToString(d, Base64.NO_WRAP); }
    public static String blobToBase64(byte[] d) { return toBase64(d); }
    public static String encodeImageBytes(byte[] d) { return toBase64(d); }
    /**
     * Always labels the data as PNG, whatever format the bytes hold.
     */
    public static String toBase64DataUrl(byte[] d) { return "data:image/png;base64," + toBase64(d); }
    public static String encodeBitmap(Bitmap b, int flags) { return Base64EncodeToString(bitmapToBytes(b, 100), flags); }
    public static String bitmapToBase64(Bitmap b, int quality) { return Base64EncodeToString(bitmapToBytes(b, quality), Base64.NO_WRAP); }
    public static String encodeBitmapToString(Bitmap b, int quality) { return bitmapToBase64(b, quality); }
    /**
     * Strips a leading data-URL header such as "data:image/png;base64," before decoding. Empty or
     * malformed text gives an empty array, never null.
     */
    public static byte[] decodeBase64(String v) { try { return empty(v) ? new byte[0] : Base64.decode(v.replaceFirst("^data:[^,]*,", ""), Base64.DEFAULT); } catch (Exception e) { return new byte[0]; } }
    public static byte[] decodeTemplateString(String v) { return decodeBase64(v); }
    public static Bitmap base64ToBitmap(String v) { return decodeBitmap(decodeBase64(v)); }
    public static Bitmap stringToBitmap(String v) { return base64ToBitmap(v); }
    public static byte[] loadTemplateBytes(Context c, byte[] d) { return d; }
    /**
     * Decodes, caps the longer side and re-encodes as PNG base64 without line breaks. Text that is
     * not an image gives "", because a null bitmap becomes empty bytes.
     */
    public static String resizeEncodedImage(String v, int max) { return toBase64(bitmapToBytes(scaleBitmap(base64ToBitmap(v), max), 100)); }
    /**
     * Bytes become a PNG data URL, and anything else becomes its text.
     */
    public static String getImagePath(Object v) { return v instanceof byte[] ? toBase64DataUrl((byte[]) v) : s(v); }
    public static String getImageUrl(Object v) { return getImagePath(v); }

    // ---------- data-changed notices: the screens listen for UPDATE_DATA ----------
    public static void notifyDataChanged(Context c) { AppConstants.isDataChanged = true; Context x = ctx(c); if (x != null) x.sendBroadcast(new Intent("UPDATE_DATA")); }
    /**
     * This and the notifiers below call notifyDataChanged. It sets AppConstants.isDataChanged and
     * broadcasts UPDATE_DATA with no target package; with no context at all only the flag is set.
     */
    public static void notifyDocumentsChanged(Context c) { notifyDataChanged(c); }
    public static void notifyItemsChanged(Context c) { notifyDataChanged(c); }
    /**
     * Clears the pending-refresh flag, then notifies.
     */
    public static void clearPending(Context c) { AppConstants.pendingRefresh = false; notifyDataChanged(c); }
    public static void refreshData(Context c) { notifyDataChanged(c); }
    public static void refreshData() { notifyDataChanged(null); }
    public static void refreshMenu(Context c) { notifyDataChanged(c); }
    public static void onDuplicateComplete(Context c) { notifyDataChanged(c); }
    public static void onShareFinished(Context c) { dismissProgress(c); }
    public static void onResponseReceived(Context c) { dismissProgress(c); }
    public static void onResponseHandled(Context c) { dismissProgress(c); }
    public static void onTitlesUpdated(Context c) { notifyDataChanged(c); }
    public static void notifySaved(Context c) { notifyDataChanged(c); }
    public static void notifyPaymentSaved(Context c) { notifyDataChanged(c); }
    public static void notifySettingsUpdated(Context c) { notifyDataChanged(c); }
    public static void markDataChanged(Context c) { notifyDataChanged(c); }
    public static void refreshAfterSave(Context c) { notifyDataChanged(c); }
    public static void refreshAppData(Context c) { notifyDataChanged(c); }
    public static void refreshCompanies(Context c) { notifyDataChanged(c); }
    public static void refreshUserSettings(Context c) { notifyDataChanged(c); }
    public static void onTaxDataSaved(Context c) { notifyDataChanged(c); }
    /**
     * Only hides the keyboard and notifies; the activity itself is not finished here.
     */
    public static void finishWithRefresh(Activity a) { hideKeyboard(a); notifyDataChanged(a); }
    public static void prepareDoneAction(Activity a) { hideKeyboard(a); }
    public static void closeScreen(Activity a) { hideKeyboard(a); }
    public static void prepareToClose(Activity a) { hideKeyboard(a); }
    public static void prepareActivityExit(Activity a) { hideKeyboard(a); }
    public static void handleBackNavigation(Activity a) { hideKeyboard(a); }
    /**
     * Sets an OK result carrying the "from" extra, then notifies. The activity stays open and no
     * screen is started.
     */
    public static void openNextScreen(Activity a, String extra) { a.setResult(Activity.RESULT_OK, new Intent().putExtra("from", extra)); notifyDataChanged(a); }
    public static void resetSessionState(Context c, int v) { AppConstants.alertDialogCount = v; }
    public static void prepareSession(Context c) { track(c); AppConstants.isPopupShowing = false; }
    /**
     * Empties the shared cart and selection lists held in AppConstants, so both must be non-null.
     */
    public static void clearCache() { AppConstants.cartList.clear(); AppConstants.posSelectedList.clear(); }
    public void resetCache() { clearCache(); }
    public void clearSettings() { clearCache(); }
    public void refreshSettings() { clearCache(); }
    public void prepare() { prepareNumberFormat(); }
    public static void clearAppState(Context c) { clearCache(); dismissProgress(c); }
    /** Signs the user out locally: the session keys go, company data stays. */
    public static void clearSession() {
        // The user id returns to "0", which prefKey and userParams then use. Sync is switched off,
        // so startSync does nothing until it is enabled again.
        P().edit().putString(AppConstants.userIdKey, "0").putString("current_user_email", "").putString("AccessToken", "").putBoolean("email_verified", false).putBoolean("sync_status", false).apply();
    }
    public static void clearUserData() { clearSession(); }
    /**
     * Also forgets both stored subscription signals and zeroes the owner plan, so
     * hasActiveSubscription stays false until a purchase is saved again.
     */
    public static void resetAppData() { clearSession(); clearCache(); P().edit().putBoolean("purchase_found", false).putString("HasSubscription", "0").apply(); AppConstants.planInfo.ownerPlan = 0; }

    // ---------- sync state (the sync itself is run by the sync worker that listens for SYNC_REQUEST) ----------
    public static void startSync(Context c, String type, int code) {
        // Nothing happens while sync_status is off, not even the started flags. The broadcast is
        // limited to this app's package and carries the type and the request code.
        if (!P(c).getBoolean("sync_status", false)) return;
        markSyncStarted(c);
        ctx(c).sendBroadcast(new Intent("SYNC_REQUEST").setPackage(ctx(c).getPackageName()).putExtra("type", type).putExtra("requestCode", code));
    }
    /**
     * The default request is an upload with code 101.
     */
    public static void startSync(Context c) { startSync(c, "UPLOAD", 101); }
    public static void startSyncService(Context c, String t, int code) { startSync(c, t, code); }
    public static void performSync(Context c, String t, int code) { startSync(c, t, code); }
    public static void syncData(Context c) { startSync(c); }
    public static void triggerSync(Context c) { startSync(c); }
    public static void markSyncStarted(Context c) { AppConstants.isSyncing = true; AppConstants.syncProgress = 0; AppConstants.manualSyncStarted = true; }
    /**
     * Any non-zero state means syncing and 0 clears it. The state is kept as text.
     */
    public static void setSyncState(Context c, int state) { AppConstants.syncState = String.valueOf(state); AppConstants.isSyncing = state != 0; }
    public static void setSyncProgress(Context c, int p) { AppConstants.syncProgress = p; }
    public static void setSyncEnabled(Context c, boolean on) { P(c).edit().putBoolean("sync_status", on).apply(); }
    public static void updateLastSyncTime(Context c) { P(c).edit().putString("last_sync_date", String.valueOf(System.currentTimeMillis())).apply(); }
    /**
     * Resets the state to 0 and clears the manual flag; the progress value is left as it was.
     */
    public static void onSyncFailed(Context c) { setSyncState(c, 0); AppConstants.manualSyncStarted = false; }
    public static void onSyncRequestSucceeded() { updateLastSyncTime(null); }

    // ---------- app, device and server ----------
    public static String getDeviceId(Context c) { return s(Settings.Secure.getString(ctx(c).getContentResolver(), Settings.Secure.ANDROID_ID)); }
    public static String getAppId(Context c) { return ctx(c).getPackageName(); }
    /**
     * The application label from the manifest, as text.
     */
    public static String getAppName(Context c) { return s(ctx(c).getApplicationInfo().loadLabel(ctx(c).getPackageManager())); }
    /** 2 for the POS build, 3 for the time tracker, 1 otherwise (as MainActivity's flavour id). */
    public static String getServiceType(Context c) { String p = ctx(c).getPackageName(); return p.equals("com.evdedor.posandroid") ? "2" : p.equals("com.evdedor.timetracker") ? "3" : "1"; }
    /**
     * The same map as userParams: user id, company id, device id and platform.
     */
    public static HashMap<String, String> getBaseUrl() { return userParams(); }
    /** The user's request fields (PaymentReceiptGenerator resends the e-mail request with them on a 202). */
    public static HashMap<String, String> getApiUrl() { return userParams(); }
    public static HashMap<String, String> getMailUrl() { return userParams(); }
    /**
     * The bearer token is the stored AccessToken; with none stored the header is just "Bearer ".
     * Device id, platform, package name and the selected language (default "en") are added.
     */
    public static HashMap<String, String> getHeaders(Context c) {
        HashMap<String, String> h = new HashMap<>(); SharedPreferences p = P(c);
        h.put("Authorization", "Bearer " + p.getString("AccessToken", "")); h.put("device_id", getDeviceId(c)); h.put("platform", "android");
        h.put("app_id", getAppId(c)); h.put("language", p.getString("selected_language", "en"));
        return h;
    }
    /**
     * The user id defaults to "0" and the company to "" when not stored. Values are read on every
     * call, so a company switch shows up in the next call.
     */
    private static HashMap<String, String> userParams() {
        HashMap<String, String> m = new HashMap<>(); SharedPreferences p = P();
        m.put("user_id", p.getString(AppConstants.userIdKey, "0")); m.put("company_id", p.getString(AppConstants.companyIdKey, "")); m.put("device_id", getDeviceId(null)); m.put("platform", "android");
        return m;
    }
    public static HashMap<String, String> getSyncParams() { return userParams(); }
    public static HashMap<String, String> buildLogoutParams() { return userParams(); }
    public static HashMap<String, String> getPaymentIconParams() { return userParams(); }
    /**
     * Package visibility rules on newer Android versions can hide other apps from getPackageInfo,
     * and a hidden package reads here as not installed.
     */
    public static boolean isAppInstalled(String pkg) { try { ctx(null).getPackageManager().getPackageInfo(pkg, 0); return true; } catch (Exception e) { return false; } }
    public static boolean isWhatsAppInstalled(Context c) { return isAppInstalled("com.whatsapp") || isAppInstalled("com.whatsapp.w4b"); }
    public static boolean canSendEmail(Context c) { return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(ctx(c).getPackageManager()) != null; }
    public static void openUrl(Context c, String url) { try { ctx(c).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); } catch (ActivityNotFoundException e) { Log.w(TAG, e); } }
    /**
     * From API 29 on it is always true. Before that it checks WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context c) { return Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(ctx(c), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED; }
    public static boolean checkStoragePermission(Context c) { return hasStoragePermission(c); }
    public static boolean needsPermission(Context c) { return !hasStoragePermission(c); }
    /** Through PermissionChecker: callers (ImportExportActivity, BackupListActivity, Drive, MainActivity) go on in onActivityResult under 9999. */
    public void requestPermissions(Activity a, String[] perms) { a.startActivityForResult(new Intent(a, com.evdedor.Utility.PermissionChecker.class).putExtra("requestPermission", perms), 9999); }
    /**
     * Asks the system directly. The answer arrives in the activity's onRequestPermissionsResult
     * with the given code.
     */
    public void requestStoragePermissions(Activity a, int code) { ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code); }
    public void requestStoragePermissions(Activity a, String[] permissions) { requestPermissions(a, permissions); }
    public void shareFile(String name, String uri) {
        Intent i = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)).putExtra(Intent.EXTRA_SUBJECT, name).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(i, name));
    }

    /** Support mail; the code picks the subject (2 feedback, 3 problem, 4 feature, 5 subscription, 6 cancel subscription, 7 restore, 8 PDF, 9 plan limit). */
    public void openSupportMail(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code, false, null); }
    /** With addText, text opens the mail body (10: a payment method icon request naming the method). */
    public void openSupportMail(Activity a, SharedPreferences p, int code, boolean addText, String text) {
        // The subject index comes from the code, and codes outside 0..10 fall back to Help. The
        // subject text is read from the given preferences under its key, else the English default
        // is used.
        String[][] sub = {{"HelpKey", "Help"}, {"HelpKey", "Help"}, {"FeedbackKey", "Feedback"}, {"ReportProblemKey", "Report a problem"}, {"FeatureRequestKey", "Feature request"},
                {"SubscriptionIssueKey", "Subscription issue"}, {"CancelSubscriptionKey", "Cancel subscription"}, {"RestorePurchaseKey", "Restore purchase"}, {"PdfIssueKey", "PDF issue"}, {"PlanLimitKey", "Plan limit"},
                {"PaymentMethodIconRequestKey", "Payment Method Icon Request"}};
        // The body holds the optional text, then the app name and package, the Android release,
        // the device maker and model, and the stored user e-mail. The recipient is the stored
        // SupportEmailKey.
        String[] k = sub[code >= 0 && code < sub.length ? code : 0];
        String body = (addText ? text : "") + "\n\n" + getAppName(a) + " (" + a.getPackageName() + ")\nAndroid " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + p.getString("current_user_email", "");
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + p.getString("SupportEmailKey", ""))).putExtra(Intent.EXTRA_SUBJECT, p.getString(k[0], k[1])).putExtra(Intent.EXTRA_TEXT, body);
        // A device without any mail app shows a toast instead of throwing.
        try { a.startActivity(Intent.createChooser(i, p.getString(k[0], k[1]))); } catch (ActivityNotFoundException e) { showToast(a, p.getString("NoEmailAppKey", "No email app found")); }
    }
    public void contactSupport(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code); }
    public void openHelpSupport(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code); }
    public void openReportPreview(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code); }
    public void openPage(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code); }
    public void openAppScreen(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code); }
    public void showMessageByCode(Activity a, SharedPreferences p, int code) { openSupportMail(a, p, code); }

    // ---------- drawer ----------
    private static final String[][] NAV = {
            {"DashBoardKey", "Dashboard", "ic_dashboard_menu", "1", "0", "false", "123"},
            {"SalesKey", "Sales", "ic_sales_menu", "1", "1", "true", "13"},
            {"InvoicesKey", "Invoices", "ic_invoice_menu", "0", "1", "false", "123"},
            {"SalesReceiptsKey", "Sales Receipts", "ic_sales_receipt", "0", "1", "false", "1"},
            {"ProformaInvoicesKey", "Proforma Invoices", "ic_proforma_invoice_black", "0", "1", "false", "1"},
            {"EstimatesKey", "Estimates", "ic_estimate_menu", "0", "1", "false", "13"},
            {"DCsTitleKey", "Delivery Challans", "ic_delivery_challan_menu", "0", "1", "false", "1"},
            {"CreditNotesKey", "Credit Notes", "ic_creditnote_menu", "0", "1", "false", "1"},
            {"PaymentReceivedTitleKey", "Payments Received", "ic_menu_payment_received_blue", "0", "1", "false", "13"},
            {"PurchasesKey", "Purchases", "ic_purchases_menu", "1", "2", "true", "1"},
            {"PurchaseKey", "Purchase Orders", "ic_purchaseorder_menu", "0", "2", "false", "1"},
            {"BillsTitleKey", "Bills", "ic_bill_menu", "0", "2", "false", "1"},
            {"DebitNotesTitleKey", "Debit Notes", "ic_debitnote_menu", "0", "2", "false", "1"},
            {"PaymentMadeTitleKey", "Payments Made", "ic_payment_made_menu", "0", "2", "false", "1"},
            {"ExpensesKey", "Expenses", "ic_expense_menu", "0", "2", "false", "1"},
            {"ItemsTitleKey", "Items", "ic_items_menu", "1", "3", "true", "123"},
            {"ProductsKey", "Products", "ic_product_menu", "0", "3", "false", "12"},
            {"ServicesTitleKey", "Services", "ic_tasks_menu", "0", "3", "false", "13"},
            {"ProjectsKey", "Projects", "ic_project_menu", "0", "3", "false", "13"},
            {"TimeLogsKey", "Time Logs", "ic_timelog_menu", "0", "3", "false", "13"},
            {"CheckoutTitleKey", "Checkout", "ic_order_menu", "1", "0", "false", "2"},
            {"PeoplesKey", "Contacts", "ic_contact_menu", "1", "0", "false", "123"},
            {"CustomersKey", "Customers", "ic_contact_menu", "1", "0", "false", ""},
            {"VendorsKey", "Vendors", "ic_contact_menu", "1", "0", "false", ""},
            {"ReportsTitleKey", "Reports", "ic_reports_menu", "1", "0", "false", "123"},
            {"CompaniesKey", "Companies", "ic_company_menu", "1", "0", "false", "123"},
            {"TeamKey", "Team", "ic_team_menu", "1", "0", "false", "123"},
            {"SettingsKey", "Settings", "ic_settings_menu", "1", "0", "false", "123"},
            {"Try&DaysFreeKey", "Try for 7 Days Free", "ic_trial_menu", "1", "0", "false", "123"},
            {"CommunicateTitleKey", "Communicate", "ic_communicate_menu", "1", "0", "false", "123"},
            {"GetHelpKey", "Get Help", "ic_help_menu", "1", "0", "false", "123"},
            {"ContactSupportKey", "Contact Support", "ic_support_menu", "1", "0", "false", "123"},
            {"ShareThisAppKey", "Share This App", "ic_share_menu", "1", "0", "false", "123"},
            {"RateUsKey", "Rate Us", "ic_rate_menu", "1", "0", "false", "123"},
            {"VersionKey", "Version", "ic_version_menu", "1", "0", "false", "123"}};
    /** Drawer rows: title_key, en_name, image_name, isGroup, hasChild (1 Sales, 2 Purchases, 3 Items), drop_down, flavor (1 invoicing, 2 POS, 3 time tracker). */
    public static String getNavigationJson() {
        // Each NAV row becomes one object: isGroup and hasChild as numbers, drop_down as a boolean
        // and flavor as text. The flavor string lists the builds the row belongs to, so "13" means
        // invoicing and time tracker, and "" names none.
        JSONArray a = new JSONArray();
        try {
            for (String[] n : NAV) a.put(new JSONObject().put("title_key", n[0]).put("en_name", n[1]).put("image_name", n[2]).put("isGroup", Integer.parseInt(n[3]))
                    .put("hasChild", Integer.parseInt(n[4])).put("drop_down", Boolean.parseBoolean(n[5])).put("flavor", n[6]));
        } catch (Exception e) { Log.e(TAG, "nav", e); }
        return a.toString();
    }

    // ---------- document status: {label, colour resource id} ----------
    /** Estimate-family modules (2, 3, 13, 16): their status text. Else status 2 = void, 3 = on hold, 0 = draft; otherwise paid / partly paid / overdue / sent from the amounts and the due date. */
    public Object[] getStatus(Context c, int module, Object status, long dueDate, double total, double paid, int mode, String a, String b, String d) {
        // For modules 2, 3, 13 and 16 the status text is compared with the invoiced and sent
        // string resources of c. c must therefore not be null, and only those exact texts get
        // their colours.
        SharedPreferences p = P(c); String st = s(status);
        // Estimates, POs, proformas and challans show their own status (Draft, Sent, Invoiced); they are not paid.
        if (module == 2 || module == 3 || module == 13 || module == 16)
            return new Object[]{st.isEmpty() ? p.getString("DraftKey", "Draft") : st, st.equals(c.getString(com.evdedor.timetracker.R.string.invoiced)) ? com.evdedor.timetracker.R.color.invoiced
                    : st.equals(c.getString(com.evdedor.timetracker.R.string.menu_sent)) ? com.evdedor.timetracker.R.color.sent : com.evdedor.timetracker.R.color.gray};
        // The checks from here run in a fixed order: void or on hold wins over payments, and
        // payment wins over the due date. Total 100, paid 40 and a past due date give Partially
        // Paid, not Overdue.
        if (st.equals("2")) return new Object[]{p.getString("VoidKey", "Void"), com.evdedor.timetracker.R.color.dark_void};
        if (st.equals("3")) return new Object[]{p.getString("OnHoldKey", "On Hold"), com.evdedor.timetracker.R.color.gray};
        // Paid needs a positive total. A zero-total document with nothing paid falls through to
        // the due-date and draft checks.
        if (total > 0 && paid >= total) return new Object[]{p.getString(module == 17 || module == 19 ? "PaidKey" : "PaidKey", "Paid"), com.evdedor.timetracker.R.color.paid};
        if (paid > 0) return new Object[]{p.getString("PartiallyPaidKey", "Partially Paid"), com.evdedor.timetracker.R.color.paid};
        // Overdue only when a due date is set (positive) and has already passed.
        if (dueDate > 0 && System.currentTimeMillis() > dueDate) return new Object[]{p.getString("OverdueKey", "Overdue"), com.evdedor.timetracker.R.color.red};
        // Status "0" or empty with no payment and no passed due date is a draft. Any other status
        // ends as Sent.
        if (st.equals("0") || st.isEmpty()) return new Object[]{p.getString("DraftKey", "Draft"), com.evdedor.timetracker.R.color.gray};
        return new Object[]{p.getString("SentKey", "Sent"), com.evdedor.timetracker.R.color.sent};
    }
    public Object[] getStatusDetails(Context c, int m, Object st, long due, double t, double pd, int mode, String a, String b, String d) { return getStatus(c, m, st, due, t, pd, mode, a, b, d); }
    public Object[] getStatusInfo(Context c, int m, Object st, long due, double t, double pd, int mode, String a, String b, String d) { return getStatus(c, m, st, due, t, pd, mode, a, b, d); }

    // ---------- payment types ----------
    private static final String[][] PAY = {{"1", "CreditCardKey", "Credit Card"}, {"2", "PayPalKey", "PayPal"}, {"3", "BankTransferKey", "Bank Transfer"}, {"4", "CashPaymentKey", "Cash"}, {"5", "CheckKey", "Check"}, {"6", "OthersKey", "Others"}};
    /** English name of a gateway payment-type code (the name is what payments store). */
    public static String getPaymentType(String code) { for (String[] t : PAY) if (t[0].equals(s(code).trim())) return t[2]; return s(code); }
    public static String mapPaymentType(String code) { return getPaymentType(code); }
    public static String getPaymentTypeName(String code) { return getPaymentType(code); }
    public static String formatPaymentType(String code) { return getPaymentType(code); }
    /** Label of a stored payment type in the selected language. */
    public static String getItemType(String name) { for (String[] t : PAY) if (t[2].equalsIgnoreCase(s(name).trim())) return P().getString(t[1], t[2]); return s(name); }
    public static String localizePaymentType(String name) { return getItemType(name); }
    public static String getPaymentMethodName(String name) { return getItemType(name); }
    /**
     * Without online types, codes 1 and 2 are left out, which leaves the four offline names in
     * table order.
     */
    public ArrayList<String> getPaymentTypes(boolean withOnline) { ArrayList<String> l = new ArrayList<>(); for (String[] t : PAY) if (withOnline || !t[0].equals("1") && !t[0].equals("2")) l.add(t[2]); return l; }
    public ArrayList<String> getPaymentTypeList(boolean withOnline) { return getPaymentTypes(withOnline); }
    /** Stored (English) value of each R.array.payment_array entry, in the array's order; the flag is not used by it. */
    public ArrayList<String> getPaymentTypeValues(boolean withOnline) { Configuration cf = new Configuration(ctx(activity).getResources().getConfiguration()); cf.setLocale(Locale.ENGLISH); return new ArrayList<>(Arrays.asList(ctx(activity).createConfigurationContext(cf).getResources().getStringArray(com.evdedor.timetracker.R.array.payment_array))); }
    /**
     * Spaces become underscores to form the resource name. The result is 0 when no mipmap of that
     * name exists.
     */
    public static int getMipmapId(Context c, String name) { return ctx(c).getResources().getIdentifier(s(name).replace(" ", "_"), "mipmap", ctx(c).getPackageName()); }

    // ---------- assets ----------
    private static String asset(String name, String def) {
        // Reads the whole asset as UTF-8 through the tracked context. Any failure, a missing asset
        // included, is logged and returns def, so callers always get text.
        try (InputStream in = ctx(null).getAssets().open(name)) { ByteArrayOutputStream o = new ByteArrayOutputStream(); byte[] b = new byte[8192]; int n; while ((n = in.read(b)) > 0) o.write(b, 0, n); return o.toString("UTF-8"); }
        catch (Exception e) { Log.w(TAG, "asset " + name + " missing"); return def; }
    }
    /**
     * A missing asset or bad JSON gives an empty array.
     */
    private static JSONArray assetArray(String name) { try { return new JSONArray(asset(name, "[]")); } catch (Exception e) { return new JSONArray(); } }
    public static String loadStateJson() { return asset("Json/states.json", "{}"); }
    public static String loadLanguagesJson() { return asset("Json/languages.json", "[]"); }
    public static String getLanguageJson() { return loadLanguagesJson(); }
    /** The languages.json entry whose code is locale (e.g. "en_US"): code, country, display; blanks when none matches. */
    public static String[] loadJSONFromAssetLanguage(String locale) {
        // Searches linearly and returns the first entry whose code matches exactly, case included.
        JSONArray a = assetArray("Json/languages.json");
        for (int i = 0; i < a.length(); i++) { JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString("LANGUAGE_LANGUGECODE").equals(locale)) return new String[]{locale, o.optString("LANGUAGE_COUNTRY"), o.optString("LANGUGE_DISPLAY")}; }
        return new String[]{locale, "", ""};
    }
    /**
     * The file name comes from selected_language, so "fr" reads Language/fr.json. An unknown
     * language gives an empty array, not the English strings.
     */
    public static JSONArray loadLanguageStrings(Context c) { return assetArray("Language/" + P(c).getString("selected_language", "en") + ".json"); }
    public static JSONArray getLanguageStrings(Context c) { return loadLanguageStrings(c); }
    public static JSONArray loadTitlesArray(Context c) { return assetArray("GartaLin/Titles.json"); }
    public JSONArray getDefaultTitles(Context c) { return loadTitlesArray(c); }
    public static String getDefaultSettings() { return toDecimalPlacesRoundID(); }
    public static JSONArray getDefaultCategories(Context c) { return assetArray("Json/categories.json"); }
    public static JSONArray loadDefaultCategories(Context c) { return getDefaultCategories(c); }
    /**
     * The type is part of the file name: 2 reads template_settings_2.json.
     */
    public static String getTemplateSettingsJson(int type) { return asset("Json/template_settings_" + type + ".json", "[]"); }
    public static String loadEmailTemplateJson(Context c) { return asset("Json/email_templates.json", "[]"); }
    public static String getEmailTemplates(Context c) { return loadEmailTemplateJson(c); }
    public static String getEmailConfig(Context c) { return loadEmailTemplateJson(c); }
    /** The payment methods of the asset list for a new company, named in the app language; the flag is kept from the callers. */
    public static ArrayList<PaymentMethodModel> getDefaultPaymentMethods(Context c, String companyPk, boolean isNew) {
        // Each asset entry becomes a method with a fresh random id prefixed "PM-", so two calls
        // give different ids for the same methods. The name is the entry's value under the
        // selected language code, else under "en". show_hide defaults to
        // AppConstants.defaultVisibility. The stored current_user_id, passed through toInt, is
        // used in both user positions.
        ArrayList<PaymentMethodModel> r = new ArrayList<>();
        String lang = P(c).getString("selected_language", "en"); int uid = toInt(P(c).getString("current_user_id", "0"));
        JSONArray a = assetArray("Json/payment_methods.json");
        for (int i = 0; i < a.length(); i++) { JSONObject m = a.optJSONObject(i); if (m == null) continue;
            r.add(new PaymentMethodModel("PM-" + UUID.randomUUID(), m.optString(lang, m.optString("en")), "", companyPk, m.optString("image_name"), "", "", "", uid, uid, "", "", 0,
                    m.optInt("show_hide", AppConstants.defaultVisibility), m.optInt("is_online"), m.optInt("payment_type"), m.optInt("sort_order"), m.optString("db_key"), false)); }
        return r;
    }
    /** The asset defaults followed by the custom (user-added, without a db key) methods of the current company. */
    public static ArrayList<PaymentMethodModel> getDefaultAndCustomPaymentMethods(Context c, String ownerPk, boolean isNew) {
        // Custom methods are the stored methods with an empty db key. The company comes from the
        // stored company id (default "1"), not from ownerPk.
        ArrayList<PaymentMethodModel> r = getDefaultPaymentMethods(c, ownerPk, isNew);
        for (PaymentMethodModel m : new DatabaseHelper2(ctx(c)).getDbQueries().getPaymentMethods(P(c).getString(AppConstants.companyIdKey, "1"), 1)) if (s(m.getDbKey()).isEmpty()) r.add(m);
        return r;
    }
    public static String getPaymentMethodsJson() { return asset("Json/payment_methods.json", "[]"); }
    /**
     * Copies the PDF asset folder into the PDF directory. Names that already exist are skipped, so
     * updated assets do not replace earlier copies.
     */
    public void copyPdfAssets(Context c) { copyAssetDir(c, "PDF", getPdfDirectory(c)); }
    public void copyPdfKitAssets(Context c) { copyPdfAssets(c); }
    public void prepareTemplateFile(Context c) { copyPdfAssets(c); }
    public void generatePdfFile(Context c) { copyPdfAssets(c); }
    private static void copyAssetDir(Context c, String from, String to) {
        try {
            // Copies only the folder's direct entries. A file that fails to copy is skipped
            // without a message.
            String[] names = ctx(c).getAssets().list(from);
            if (names != null) for (String n : names) { File f = new File(to, n); if (!f.exists()) try (InputStream in = ctx(c).getAssets().open(from + "/" + n); FileOutputStream o = new FileOutputStream(f)) { byte[] b = new byte[8192]; int k; while ((k = in.read(b)) > 0) o.write(b, 0, k); } catch (Exception ignored) { } }
        } catch (Exception e) { Log.w(TAG, e); }
    }
    public static String getReportEnTitle(Context c, Object key) { return s(key); }

    public static String[] formatAmount(Context c, String doc, Object amount, int roundOff) { return roundAmount(c, doc, amount, roundOff); }
    /**
     * Works on any text, taking the first run of digits: in {"id":2,"days":14} that gives "2". A
     * missing number or 0 gives "7".
     */
    public static String getTrialDays(String promotionalJson) { int d = toInt(getDaysFromText(promotionalJson)); return String.valueOf(d > 0 ? d : 7); }
    public static Bitmap decodeBitmap(String base64) { return base64ToBitmap(base64); }
    /**
     * Gson's TypeToken keeps the nested elements as ProductListModel objects rather than maps.
     * Missing, null or bad JSON gives an empty list.
     */
    public static ArrayList<ArrayList<com.evdedor.Models.ProductListModel>> getProductList(Context c) {
        try { ArrayList<ArrayList<com.evdedor.Models.ProductListModel>> l = new Gson().fromJson(P(c).getString("ProductLists", "[]"), new com.google.gson.reflect.TypeToken<ArrayList<ArrayList<com.evdedor.Models.ProductListModel>>>() { }.getType()); return l != null ? l : new ArrayList<>(); }
        catch (Exception e) { return new ArrayList<>(); }
    }
    /** Plans of the bundled product list of this build (a server reply as the first element, as ProductListLoader reads it), flattened. */
    public static ArrayList<com.evdedor.Models.ProductListModel> getLocalProductList(Context c) {
        ArrayList<com.evdedor.Models.ProductListModel> out = new ArrayList<>();
        String p = ctx(c).getPackageName();
        try {
            // The asset is chosen by package suffix: posandroid, timetracker, or else the general
            // list. The path is first array element, then data, then plans, then each plan group's
            // array, and every element is mapped by Gson. A missing level leaves the list empty,
            // and a failure part-way keeps what was already added.
            JSONObject plans = new JSONArray(asset(p.endsWith("posandroid") ? "ProductList/productlist_pos.json" : p.endsWith("timetracker") ? "ProductList/productlist_tt.json" : "ProductList/productlist.json", "[{}]")).getJSONObject(0).optJSONObject("data");
            plans = plans != null ? plans.optJSONObject("plans") : null;
            if (plans != null) for (java.util.Iterator<String> k = plans.keys(); k.hasNext(); ) {
                JSONArray a = plans.optJSONArray(k.next());
                if (a != null) for (int i = 0; i < a.length(); i++) out.add(new Gson().fromJson(a.getJSONObject(i).toString(), com.evdedor.Models.ProductListModel.class));
            }
        } catch (Exception e) { Log.w(TAG, e); }
        return out;
    }
    /**
     * Never null: a missing asset, bad JSON or a null parse all give a fresh default model.
     */
    public static com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel loadCountryWiseSettings() {
        try { com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel m = new Gson().fromJson(asset("Json/country_wise_settings.json", "{}"), com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel.class); if (m != null) return m; } catch (Exception ignored) { }
        return new com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel();
    }
    public int getTimelogCount(Context c) { return new DatabaseHelper2(ctx(c)).countForLimit("timelog_limit"); }
    public String getPaymentMethods(String selected) { return s(selected); }
    public ArrayList<String> getPaymentTypes(String selected) { return splitToList(selected); }
    /** The document's accepted payment types that the company still offers (all of them when the company lists none), comma-joined. */
    public String getPaymentTypes(String selected, String currency, ArrayList<app.detail.CompanyInfo> companies) {
        // Only the first company's list counts. Entries are compared as exact trimmed text and
        // kept in the document's order: selected "Cash,Card" with company methods "Cash" gives
        // "Cash".
        ArrayList<String> offered = companies == null || companies.isEmpty() ? new ArrayList<>() : splitToList(companies.get(0).getPaymentMethods());
        ArrayList<String> out = new ArrayList<>();
        for (String t : splitToList(selected)) if (offered.isEmpty() || offered.contains(t)) out.add(t);
        return TextUtils.join(",", out);
    }
    /** Pay link on the own backend for those payment types. */
    public String getPaymentLink(String selected, String currency, ArrayList<app.detail.CompanyInfo> companies) {
        // Passes no invoices and "no" for the callback, so the link carries the payment types, the
        // currency and the first company's API token as merchant_email.
        return getPaymentUrl(getPaymentTypes(selected, currency, companies), currency, companies == null || companies.isEmpty() ? "" : companies.get(0).getApiToken(), "no", new ArrayList<>(), "", "", "", true);
    }
    /** Activity-feed icon: 1 add, 2 edit, else delete. */
    public static android.graphics.drawable.Drawable getActivityIcon(Context c, int operation) {
        // Any operation other than 1 or 2, 0 included, shows the delete icon.
        int r = operation == 1 ? com.evdedor.timetracker.R.drawable.ic_add : operation == 2 ? com.evdedor.timetracker.R.drawable.ic_edit : com.evdedor.timetracker.R.drawable.ic_delete;
        // mutate() gives this drawable its own state, so tinting it does not tint other uses of
        // the same resource.
        return ContextCompat.getDrawable(ctx(c), r).mutate();
    }
    /** "<who> added/updated/deleted <module> <name>" for the activity feed. */
    public static String getActivityText(Context c, int module, int operation, String name, String extra1, String extra2, String info, String ownerEmail) {
        SharedPreferences p = P(c);
        // The actor is the localised "You" when info is empty or equals the owner e-mail ignoring
        // case, and info itself otherwise: operation 2 with name "Website" by the owner gives "You
        // updated Website".
        String who = empty(info) || s(info).equalsIgnoreCase(ownerEmail) ? p.getString("YouKey", "You") : info;
        String op = operation == 1 ? p.getString("AddedKey", "added") : operation == 2 ? p.getString("UpdatedKey", "updated") : p.getString("DeletedKey", "deleted");
        return who + " " + op + " " + s(name).trim();
    }
    // ---------- backup ----------
    /** Writes the database as name.mtbz into folder: a file path, or a SAF tree URI when isTreeUri. */
    public boolean createBackup(String name, String folder, String unused, boolean isTreeUri) {
        // Builds the temp copy first, then streams it to the destination; the finally block
        // deletes the temp file in every outcome. For a tree URI a new document is created under
        // the tree rather than an existing one being opened. For a path the folder is created and
        // a file of the same name is overwritten.
        Context c = ctx(activity);
        File tmp = createTempBackupFile(c, name);
        String file = tmp.getName();
        try (InputStream in = new java.io.FileInputStream(tmp)) {
            java.io.OutputStream out;
            if (isTreeUri) {
                androidx.documentfile.provider.DocumentFile tree = androidx.documentfile.provider.DocumentFile.fromTreeUri(c, Uri.parse(folder));
                androidx.documentfile.provider.DocumentFile f = tree == null ? null : tree.createFile("application/octet-stream", file);
                // A tree that cannot be opened, or that refuses the new document, returns false.
                if (f == null) return false;
                out = c.getContentResolver().openOutputStream(f.getUri());
            } else {
                new File(folder).mkdirs();
                out = new FileOutputStream(new File(folder, file));
            }
            // try-with-resources closes the output even when copying fails, which also flushes it
            // to the provider or file.
            try (java.io.OutputStream o = out) { copyStream(in, o); }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createBackup", e);
            return false;
        } finally {
            tmp.delete();
        }
    }
    /** Whether the device can place phone calls (has telephony). */
    public boolean isCallSupported(Context c) { return ctx(c).getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY); }
    /** Whether the app still holds a persisted write grant on this tree URI. */
    public boolean isUriPermissionValid(Context c, String uri) {
        // Compares the URI text exactly, so the stored string must have the same form as the one
        // the grant was taken for. A read-only grant does not count.
        for (android.content.UriPermission p : ctx(c).getContentResolver().getPersistedUriPermissions()) if (p.getUri().toString().equals(uri) && p.isWritePermission()) return true;
        return false;
    }
    // ---------- settings area: template description, list footers, theme ----------
    /** JSON kept with a company's template image: the four colours and the margins (primary for paper 1, else secondary). */
    public String buildTemplateDescription(String lineColor, String fontColor, String fillColor, String fillTextColor, String paperSize, boolean showLogo, int templateIndex, app.model.ApiTemplate template) {
        try {
            JSONObject o = new JSONObject();
            // The colour arguments are strings, so listToString passes them through unchanged. Any
            // JSON failure makes the whole result "".
            o.put("selectedFillColor", listToString(fillColor, ",")).put("selectedLineColor", listToString(lineColor, ","));
            o.put("selectedFontColor", listToString(fontColor, ",")).put("selectedFillTextColor", listToString(fillTextColor, ","));
            app.model.MarginModel m = template == null ? null : ("1".equals(paperSize) ? template.getPrimaryMargins() : template.getSecondaryMargins());
            if (m != null) o.put("left", m.getLeft()).put("right", m.getRight()).put("top", m.getTop()).put("bottom", m.getBottom());
            return o.toString();
        } catch (Exception e) { return ""; }
    }
    /** Shows the totals footer only when there are rows, and keeps the list clear of it. */
    public void adjustFooterLayout(android.widget.LinearLayout footer, FrameLayout frame, Activity a, boolean padList, boolean hasRows) {
        // The footer shows only when there are rows.
        if (footer == null) return;
        footer.setVisibility(hasRows ? View.VISIBLE : View.GONE);
        // The padding is set inside post() because the footer's height is known only after layout,
        // and reading it earlier would give 0. The frame's bottom padding equals the footer height
        // when rows exist, else 0.
        if (padList && frame != null) footer.post(() -> frame.setPadding(frame.getPaddingLeft(), frame.getPaddingTop(), frame.getPaddingRight(), hasRows ? footer.getHeight() : 0));
    }
    public void setupFooter(android.widget.LinearLayout footer, FrameLayout frame, Activity a, boolean padList, boolean hasRows) { adjustFooterLayout(footer, frame, a, padList, hasRows); }
    /** Theme colour on the floating frame and the row-count label. */
    public void applyThemeColors(Activity a, FrameLayout frame, TextView count) {
        // mutate() keeps the tint on this frame's background from reaching other views that share
        // the drawable.
        int c = selectedColor(a);
        if (frame != null && frame.getBackground() != null) frame.getBackground().mutate().setTint(c);
        if (count != null) count.setTextColor(c);
    }
    /**
     * Uses a fresh CompanyDetailLoader on every call.
     */
    public java.util.ArrayList<CompanyInfo> loadCompanyDetail(Activity a, String companyPk, String flag) { return new CompanyDetailLoader().loadCompanyDetail(a, companyPk, flag); }

    /** Backs up into the chosen backup folder (or the default one), then lets the caller delete. */
    public void takeLocalBackup(int appType, app.document.DeleteCallback callback) {
        // A stored FOLDER_PERMISSION_URI selects the tree-URI route; without it the default backup
        // folder path is used.
        String tree = P(activity).getString("FOLDER_PERMISSION_URI", "");
        // The file name carries the local date and time joined by hyphens and underscores. The
        // callback runs only after a successful backup, so a failed backup returns before anything
        // is deleted.
        if (!createBackup("Backup_" + formatDate(getCurrentDate(), "dd-MMM-yyyy_hh-mm-ss"), tree.isEmpty() ? getBackupFolder(activity) : tree, "", !tree.isEmpty())) return;
        if (callback != null) callback.onDeleteCompany();
    }
    // ---------- POS cart and reports ----------
    /** Latitude and longitude of an address from the platform geocoder; 0,0 when it finds none. */
    public double[] getLocationFromAddress(Context c, String address) { try { List<android.location.Address> l = new android.location.Geocoder(ctx(c)).getFromLocationName(address, 1); if (l != null && !l.isEmpty()) return new double[]{l.get(0).getLatitude(), l.get(0).getLongitude()}; } catch (Exception ignored) { } return new double[]{0, 0}; }
    /** Lists each tax as "name (rate%)" in the drop-downs of the given fields; the second may be null. */
    public void setupTaxDropDown(Context c, List<TaxItem> taxes, android.widget.AutoCompleteTextView first, android.widget.AutoCompleteTextView second, String places, String lang, String country) {
        // formatPercentage rounds each rate to the given places in the given locale: a tax named
        // VAT at 7.5 with "2" and en_US shows as "VAT (7.50%)". Each field gets its own adapter
        // over the same list of names.
        ArrayList<String> names = new ArrayList<>();
        for (TaxItem t : taxes) names.add(s(t.getName()) + " (" + formatPercentage(t.getPercentage(), places, lang, country) + "%)");
        for (android.widget.AutoCompleteTextView v : new android.widget.AutoCompleteTextView[]{first, second}) if (v != null) v.setAdapter(new android.widget.ArrayAdapter<>(ctx(c), android.R.layout.simple_list_item_1, names));
    }
    public long currentMillis() { return System.currentTimeMillis(); }
    /** Time-log round-off: seconds to the nearest multiple of the setting's minutes (half up); "0" leaves them as they are. */
    public long roundOffSeconds(long seconds, String minutes) { long step = (long) (num(minutes) * 60); return step <= 0 ? seconds : (seconds + step / 2) / step * step; }
    public ArrayList<com.evdedor.Models.TaxModel> expandTaxGroup(String group, List<TaxItem> taxes, String taxType) { return expandGroupTax(group, taxes, taxType); }
    public ArrayList<com.evdedor.Models.TaxModel> getTaxesForGroup(String group, List<TaxItem> taxes, String taxType) { return expandGroupTax(group, taxes, taxType); }
    public ArrayList<com.evdedor.Models.TaxModel> getGroupTaxes(String group, List<TaxItem> taxes, String taxType) { return expandGroupTax(group, taxes, taxType); }
    /**
     * A line's taxes in list order as [0] percent of the net amount, [1] flat amount. A compound tax
     * (extra2 "1") is also charged on the tax just before it: 10% then 5% compound gives 15.5.
     */
    public double[] calculateTaxRates(List<com.evdedor.Models.TaxModel> taxes) {
        // pp and pf carry the previous tax's contribution. For 10% then 5% compound, the first
        // gives tp = 10 and the second tp = 5 * (100 + 10) / 100 = 5.5, for a total of 15.5.
        double[] r = new double[2]; double pp = 0, pf = 0;
        for (com.evdedor.Models.TaxModel t : taxes) {
            boolean c = "1".equals(t.getExtra2()); double p = t.getPercentageDec(), tp, tf;
            // A compound percentage also charges its rate on the previous flat amount: a flat 2
            // followed by 5% compound adds 5 to [0] and 0.1 to [1]. A flat tax always adds its own
            // value to [1], compound or not.
            if ("P".equals(t.getPercentage())) { tp = p * (100 + (c ? pp : 0)) / 100; tf = c ? p * pf / 100 : 0; } else { tp = 0; tf = p; }
            r[0] += tp; r[1] += tf; pp = tp; pf = tf;
        }
        return r;
    }
    public double[] getTaxRates(List<com.evdedor.Models.TaxModel> taxes) { return calculateTaxRates(taxes); }
    /** Redraws the hosting activity's menu after the cart changed. */
    public void updateCartBadge(Activity a) { if (a != null) a.invalidateOptionsMenu(); }
    /** Splits the amount paid now over the invoices' unpaid balances (InvoiceDetailStore puts the number in status, total in timezone, paid in code). */
    public static ArrayList<HashMap<String, String>> getPaymentHistory(List<PaymentDetails> invoices, int roundOff, double amount) {
        ArrayList<HashMap<String, String>> out = new ArrayList<>();
        double left = amount;
        for (PaymentDetails d : invoices) {
            // The due amount is the invoice's rounded total minus its rounded paid amount, both
            // under the same round-off rule. roundAmount with a null context reads the tracked
            // context's decimal places.
            double due = num(roundAmount(null, "", d.timezone, roundOff)[0]) - num(roundAmount(null, "", d.getPaidAmount(), roundOff)[0]);
            // With a single invoice the whole amount goes to it, even beyond its balance. With
            // several, each invoice in list order takes min(left, due), and invoices with nothing
            // to take are skipped: 150 over dues of 100 and 80 gives 100, then 50.
            double pay = invoices.size() == 1 ? left : Math.min(left, Math.max(due, 0));
            if (pay <= 0) continue;
            left -= pay;
            HashMap<String, String> m = new HashMap<>();
            m.put("uniqueinvoiceid", s(d.status));
            m.put("amount", roundAmount(null, "", pay, roundOff)[0]); m.put("currency", s(d.currencyCode));
            out.add(m);
        }
        return out;
    }
    /** The gateway page of the own backend that takes payment of the given invoices; its result comes back on payment_gateway_result. */
    public String getPaymentUrl(String paymentType, String currency, String merchantEmail, String isCallback, ArrayList<HashMap<String, String>> invoices,
                                String email, String ccEmail, String roundOffId, boolean isLink) {
        // appendQueryParameter percent-encodes each value, so the invoice JSON and the e-mail
        // addresses arrive as single parameters. The company defaults to "1" and the user to "0"
        // when not stored. Preferences come from the activity field, else from the tracked
        // context.
        SharedPreferences p = P(activity);
        Uri.Builder b = Uri.parse(AppConstants.paymentBaseUrl + "pay").buildUpon()
                .appendQueryParameter("payment_type", s(paymentType)).appendQueryParameter("currency", s(currency))
                .appendQueryParameter("merchant_email", s(merchantEmail)).appendQueryParameter("is_callback", s(isCallback))
                .appendQueryParameter("invoice_details", new JSONArray(invoices).toString())
                .appendQueryParameter("email", s(email)).appendQueryParameter("cc", s(ccEmail)).appendQueryParameter("roundoff", s(roundOffId))
                .appendQueryParameter("is_link", isLink ? "yes" : "no")
                .appendQueryParameter("company_id", p.getString(AppConstants.companyIdKey, "1")).appendQueryParameter("user_id", p.getString("current_user_id", "0"));
        return b.build().toString();
    }
    /** The archived list (status 1) offers unarchive, the active list archive; delete shows in both. */
    public static void updateArchiveDeleteButtons(int archiveStatus, com.getbase.floatingactionbutton.FloatingActionButton archive, com.getbase.floatingactionbutton.FloatingActionButton delete) {
        // Any status other than 1 counts as active. Both buttons are made visible on every call,
        // so hiding one is left to the caller afterwards.
        if (archive != null) { archive.setIcon(archiveStatus == 1 ? com.evdedor.timetracker.R.drawable.ic_menu_unarchive : com.evdedor.timetracker.R.drawable.ic_menu_archive); archive.setVisibility(View.VISIBLE); }
        if (delete != null) { delete.setIcon(com.evdedor.timetracker.R.drawable.ic_delete); delete.setVisibility(View.VISIBLE); }
    }
    /** A loaded list lifts the touch block its screen set while loading. */
    public static void onListLoaded(Activity a) { if (isActivityValid(a)) a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); }
    /**
     * FEATURE_CAMERA_ANY counts front, back and external cameras alike.
     */
    public static boolean isCameraAvailable(Activity a) { return a.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY); }
    public static boolean isBackCameraAvailable() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // Walks the legacy Camera API's list of cameras and stops at the first back-facing one; no
        // camera is opened.
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) { android.hardware.Camera.getCameraInfo(i, info); if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) return true; }
        return false;
    }
}
