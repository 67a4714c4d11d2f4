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
    private static final String TAG = "AppUtils", PREF = "MI_Pref";
    public static Context appContext, applicationContext, currentContext;
    public static Activity currentActivity;
    public static SharedPreferences sharedPreferences;
    public static boolean isLoadingAll;

    // theme names as stored in "themeSelectedColor"
    public static final String defaultThemeColor = "#007aff", DEFAULT_THEME_COLOR = defaultThemeColor, defaultTheme = defaultThemeColor, DEFAULT_THEME = defaultThemeColor;
    public static final String themeColorDefault = defaultThemeColor, THEME_BLUE = defaultThemeColor, themeBlue = defaultThemeColor, themeSelectedColor = defaultThemeColor;
    public static final String CUSTOM_THEME = defaultThemeColor, GRAPHITE_COLOR = defaultThemeColor, themeKey = defaultThemeColor;
    public static final String THEME_BLACK = "#000000", BlackTheme = THEME_BLACK, BLACK = THEME_BLACK, DARK_THEME = THEME_BLACK, THEME_DARK = THEME_BLACK, themeBlack = THEME_BLACK, blackTheme = THEME_BLACK;
    public static final String blackThemeValue = THEME_BLACK, themeColorBlack = THEME_BLACK, BLACK_THEME = THEME_BLACK, BLACK_THEME_COLOR = THEME_BLACK, blackThemeColor = THEME_BLACK;
    public static final String LIGHT_THEME_COLOR = "#ffffff", lightThemeColor = LIGHT_THEME_COLOR, LIGHT_THEME = LIGHT_THEME_COLOR, WHITE_THEME = LIGHT_THEME_COLOR, THEME_WHITE = LIGHT_THEME_COLOR;
    public static final String WHITE_THEME_COLOR = LIGHT_THEME_COLOR, whiteThemeColor = LIGHT_THEME_COLOR, backArrowThemeColor = LIGHT_THEME_COLOR, darkThemeColor = LIGHT_THEME_COLOR;
    public static final String predefine_color = LIGHT_THEME_COLOR, plainThemeColor = LIGHT_THEME_COLOR, SPECIAL_THEME_COLOR = LIGHT_THEME_COLOR, blackTextThemeColor = LIGHT_THEME_COLOR;
    public static final String BLACK_TINT_THEME_COLOR = LIGHT_THEME_COLOR, themeColor = LIGHT_THEME_COLOR, emailIconTintTheme = LIGHT_THEME_COLOR, selectedThemeColor = LIGHT_THEME_COLOR;

    private final Activity activity;
    private ProgressDialog progress;

    public AppUtils(Context context) {
        this.activity = context instanceof Activity ? (Activity) context : null;
        track(context);
    }

    // ---------- context / preferences ----------
    private static void track(Context c) {
        if (c == null) return;
        if (c instanceof Activity) currentActivity = (Activity) c;
        currentContext = c;
        if (appContext == null) { appContext = c.getApplicationContext(); applicationContext = appContext; }
    }
    private static Context ctx(Context c) { if (c != null) { track(c); return c; } return currentActivity != null ? currentActivity : appContext; }
    private static SharedPreferences P(Context c) { Context x = ctx(c); return x.getSharedPreferences(PREF, Context.MODE_PRIVATE); }
    private static SharedPreferences P() { return P(null); }
    private static String s(Object o) { return o == null ? "" : String.valueOf(o); }
    private static boolean empty(Object o) { return o == null || s(o).trim().isEmpty() || s(o).equalsIgnoreCase("null"); }

    public static String getLanguageCode(Context c) { return P(c).getString("Language_code", ""); }
    public static String getLanguageCountry(Context c) { return P(c).getString("Language_country", ""); }
    private static String lang() { String l = getLanguageCode(null); return l.isEmpty() ? "en" : l; }
    private static String country() { String l = getLanguageCountry(null); return l.isEmpty() ? "US" : l; }
    /** "decimal places,country,language" of the selected company as the callers split it. */
    public static String toDecimalPlacesRoundID() { String d = P().getString("DECIMAL_BTN", "2"); return (d.isEmpty() ? "2" : d) + "," + country() + "," + lang(); }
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
    public static void prepareNumberFormat() { AppConstants.appLocale = new Locale(lang(), country()); }
    public static void initNumberFormat() { prepareNumberFormat(); }
    public static void applyCompanyFormats(Context c, String dateFormat, String numberFormat) {
        SharedPreferences.Editor e = P(c).edit();
        if (!empty(numberFormat)) e.putString("DECIMAL_BTN", String.valueOf(places(numberFormat)));
        if (!empty(dateFormat)) e.putString("DateFormat", dateFormat);
        e.apply();
    }

    public static String prefKey(Context c, String key) { return P(c).getString(AppConstants.companyIdKey, "") + "_" + P(c).getString(AppConstants.userIdKey, "0") + "_" + key; }
    public static String getScopedKey(Context c, String key) { return prefKey(c, key); }
    public static String getUserPrefKey(Context c, String key) { return prefKey(c, key); }
    public static String getKeyFor(Context c, String key) { return prefKey(c, key); }
    public static String getPreferenceKey(Context c, String key) { return prefKey(c, key); }
    public static String getLocalizedString(String key, String def) { return P().getString(key, def); }
    public static void setPreferences(Context c, String key) { P(c).edit().putBoolean(key, true).apply(); }
    public static void savePushType(Context c, String type) { P(c).edit().putString("pn_type", type).apply(); }
    public static void setRestoreFlag(Context c, boolean v) { P(c).edit().putBoolean("restore_flag", v).apply(); }
    public static void saveList(String key, Object list) { P().edit().putString(key, new Gson().toJson(list)).apply(); }
    public static void saveListInPreferences(String key, Object list) { saveList(key, list); }
    public static Object getSavedData(String key) {
        try { return new Gson().fromJson(P().getString(key, "[]"), Object.class); } catch (Exception e) { return new ArrayList<>(); }
    }
    public static void saveRoundOff(String v) { P().edit().putInt("isroundoff", toInt(v)).apply(); }
    public static void setRoundOff(String v) { saveRoundOff(v); }
    public static int parseRoundOff(String v) { return toInt(v); }
    public static String getConfigValue(String key) { return P().getString(key, ""); }
    public static void saveCompany(Context c, String name, String pk) {
        P(c).edit().putString(AppConstants.companyIdKey, pk).putString("company_name", name).apply();
    }
    public void saveCompanySelection(Context c, String name, String pk) { saveCompany(c, name, pk); }
    public void setCompanyPreferences(Context c, String name, String pk) { saveCompany(c, name, pk); }
    public static void updateCompanySelection(Context c, int index) {
        DatabaseHelper2 db = new DatabaseHelper2(c);
        List<com.evdedor.db.model.TableCompaniesInfo> l = db.getCompanyList();
        if (l.size() > index) { com.evdedor.db.model.TableCompaniesInfo t = l.get(index); saveCompany(c, t.getCompanyName(), t.getPk()); }
        else saveCompany(c, "", "");
    }
    public static void resetCompanySelection(Context c) { updateCompanySelection(c, 0); }

    // ---------- numbers and amounts ----------
    static int places(Object setting) {
        String v = s(setting).trim();
        if (v.matches("\\d+")) return Math.min(Integer.parseInt(v), 10);
        int dot = v.lastIndexOf('.');
        return dot >= 0 ? v.length() - dot - 1 : 2;
    }
    private static Locale loc(Object l, Object c) { return new Locale(empty(l) ? lang() : s(l), empty(c) ? country() : s(c)); }
    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        String v = s(o).trim();
        if (v.isEmpty()) return 0;
        try { return Double.parseDouble(v.replace(",", "")); } catch (Exception e) { return parseLocalizedNumber(AppConstants.appLocale != null ? AppConstants.appLocale : Locale.getDefault(), v); }
    }
    static String fmt(double v, int places, Locale l, boolean group) {
        NumberFormat f = NumberFormat.getNumberInstance(l);
        f.setGroupingUsed(group); f.setMinimumFractionDigits(places); f.setMaximumFractionDigits(places); f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(v);
    }
    private static String fmt(Object v, Object places, Object l, Object c) { return fmt(num(v), places(places), loc(l, c), true); }
    /** Amount with optional symbol: (value, prefix, negative-in-brackets, grouping, symbol, showSymbol, document, places, language, country). */
    public static String formatAmount(Object value, String prefix, boolean brackets, boolean grouping, String symbol, boolean showSymbol, String doc, String places, String l, String c) {
        double v = num(value);
        String n = fmt(brackets ? Math.abs(v) : v, places(places), loc(l, c), grouping);
        String sym = !empty(prefix) ? prefix : showSymbol && !empty(symbol) ? symbol : "";
        String out = sym + n;
        return brackets && v < 0 ? "(" + out + ")" : out;
    }
    public static String formatCurrency(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatNumber(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatPrice(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatCurrencyAmount(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String showAmountCurrencyFormat(Object v, String p, boolean b, boolean g, String sym, boolean show, String d, String pl, String l, String c) { return formatAmount(v, p, b, g, sym, show, d, pl, l, c); }
    public static String formatAmount(Object v) { return fmt(num(v), places(P().getString("DECIMAL_BTN", "2")), loc(null, null), false); }
    public static String formatDecimal(Object v) { return formatAmount(v); }
    public static String formatAmount(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatNumber(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatDecimal(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatDouble(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatStock(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String getAmountHint(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatCurrency(Object v, String code, String l, String c) { return fmt(v, P().getString("DECIMAL_BTN", "2"), l, c); }
    public static String formatPercentage(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatQuantity(Object v) { double d = num(v); return d == Math.rint(d) ? String.valueOf((long) d) : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }
    public static String formatQuantity(Object v, String places, String l, String c) { return fmt(v, places, l, c); }
    public static String formatAmountWithSymbol(Object v, String symbol, String code, Locale l) { return s(symbol) + fmt(num(v), places(P().getString("DECIMAL_BTN", "2")), l == null ? loc(null, null) : l, true); }
    public static String formatNumber(Locale l, Object v) { return fmt(num(v), places(P().getString("DECIMAL_BTN", "2")), l == null ? loc(null, null) : l, false); }
    public static String formatWithLocale(Locale l, Object v) { return formatNumber(l, v); }
    public static String formatRateForLocale(Locale l, Object v) { return formatNumber(l, v); }
    public static String formatCurrency(Locale l, Object formatted) { String code = P().getString("CURRENCY_SYMBOL", ""); return code + s(formatted); }
    public static String getLocalizedNumber(String v) { return formatNumber(loc(null, null), v); }
    public static String localizeDigits(String v) {
        if (v == null) return "";
        NumberFormat f = NumberFormat.getIntegerInstance(loc(null, null)); f.setGroupingUsed(false);
        StringBuffer b = new StringBuffer(); Matcher m = Pattern.compile("\\d+").matcher(v);
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.format(Long.parseLong(m.group()))));
        m.appendTail(b); return b.toString();
    }

    /** Parses text written with the locale's separators; bad text gives 0. */
    public static double parseLocalizedNumber(Locale l, String v) {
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
    public static String normalizeNumber(Locale l, String v) { return String.valueOf(parseLocalizedNumber(l, v)); }
    public static double normalizeNumber(Object v, String places, String l, String c) { return new BigDecimal(num(v)).setScale(places(places), RoundingMode.HALF_UP).doubleValue(); }
    public static double stringToDouble(Object v) { return num(v); }
    public static double toRoundedDouble(Object v, String places) { return new BigDecimal(num(v)).setScale(places(places), RoundingMode.HALF_UP).doubleValue(); }
    public static double roundToDecimal(double v, Object places) { return toRoundedDouble(v, s(places)); }
    public static double roundAmount(double v, String numberFormat) { return toRoundedDouble(v, numberFormat); }
    public static boolean isZero(double v) { return Math.abs(v) < 0.0000001; }
    public static boolean isZeroAmount(double v) { return isZero(v); }
    public static boolean isInvalidNumber(double v) { return Double.isNaN(v) || Double.isInfinite(v) || v <= 0; }
    public static int toInt(Object v) { try { return (int) Math.round(num(v)); } catch (Exception e) { return 0; } }
    public static int parseInt(Object v) { return toInt(v); }
    public static int parseIntValue(Object v) { return toInt(v); }
    public static int stringToInt(Object v) { return toInt(v); }
    public static int toIntValue(Object v) { return toInt(v); }
    public static int toRoundOffInt(Object v) { return toInt(v); }
    public static String incrementNumber(String v) { Matcher m = Pattern.compile("(\\d+)(?!.*\\d)").matcher(s(v)); if (!m.find()) return s(v) + "1"; String d = m.group(1); String n = String.format(Locale.US, "%0" + d.length() + "d", new java.math.BigInteger(d).add(java.math.BigInteger.ONE)); return s(v).substring(0, m.start(1)) + n + s(v).substring(m.end(1)); }
    public static String extractNumber(String v) { return s(v).replaceAll("[^0-9]", ""); }
    public static int getDaysFromText(String v) { Matcher m = Pattern.compile("\\d+").matcher(s(v)); return m.find() ? Integer.parseInt(m.group()) : 0; }
    public static String getTrialDays(SharedPreferences p) { int d = getDaysFromText(p.getString("PromotionalText", "")); return String.valueOf(d > 0 ? d : 7); }
    public static String getFreeTrialDays(SharedPreferences p) { return getTrialDays(p); }
    public static int getTrialDays() { return toInt(getTrialDays(P())); }

    /** Document total after the company's round-off rule: [0] the amount as text, [1] the difference. */
    public static String[] roundAmount(Context c, String doc, Object amount, Object roundOff) {
        double v = num(amount), r = toInt(roundOff) == 1 ? Math.round(v) : v;
        int pl = places(P(c).getString("DECIMAL_BTN", "2"));
        return new String[]{BigDecimal.valueOf(r).setScale(pl, RoundingMode.HALF_UP).toPlainString(), BigDecimal.valueOf(r - v).setScale(pl, RoundingMode.HALF_UP).toPlainString()};
    }
    public static String[] getRoundedAmount(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }
    public static String[] getRoundOffAmount(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }
    public static String[] getAmountValues(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r); }
    public static String applyRoundOff(Context c, String d, Object a, Object r) { return roundAmount(c, d, a, r)[0]; }

    public static String normalizeNumber(String v) { return s(v).matches(".*\\d.*") ? s(v).replaceAll("[^0-9.,\\-]", "") : ""; }
    public static String formatDecimalText(String v) { return normalizeNumber(v); }
    public static String formatNumberText(String v) { return normalizeNumber(v); }
    public static String cleanText(String v) { return s(v).trim().replace("'", "''"); }
    public static String sanitizeText(String v) { return cleanText(v); }
    public static void applyRate(double rate) { AppConstants.pendingRefresh = true; }

    // ---------- dates and durations ----------
    private static Locale dl(Object l, Object c) { return loc(l, c); }
    public static String formatMillis(long ms, String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms)); }
    public static String formatDate(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String formatDateFromMillis(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String formatDateMillis(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String formatMillisPattern(long ms, String pattern) { return formatMillis(ms, pattern); }
    public static String getDataFromMillis(Object ms, String pattern) { return formatMillis((long) num(ms), pattern); }
    /** Date text: dateStyle/timeStyle are java.text.DateFormat styles; time only when withTime. */
    public static String formatDate(long ms, int dateStyle, int unused, int timeStyle, boolean withTime, String l, String c) {
        java.text.DateFormat f = withTime ? java.text.DateFormat.getDateTimeInstance(dateStyle, timeStyle, dl(l, c)) : java.text.DateFormat.getDateInstance(dateStyle, dl(l, c));
        return f.format(new Date(ms));
    }
    public static String formatDateTime(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDisplayDate(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDuration(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatActivityTime(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String getFormattedDateTime(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDateRange(long ms, int d, int u, int t, boolean w, String l, String c) { return formatDate(ms, d, u, t, w, l, c); }
    public static String formatDate(Object ms) { return empty(ms) ? "" : formatDate((long) num(ms), 2, 0, 3, false, lang(), country()); }
    public static String formatDisplayDate(Object ms) { return formatDate(ms); }
    public static String getDateString(String ms) { return formatMillis((long) num(ms), "yyyyMMddHHmmss"); }
    public static long parseDate(String text, String pattern) { try { return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime(); } catch (Exception e) { return 0; } }
    public static long parseDateMillis(String t, String p) { return parseDate(t, p); }
    public static long getMillisFromDate(String t, String p) { return parseDate(t, p); }
    public static long parseDateToMillis(String t, String p) { return parseDate(t, p); }
    public static long getDateMillis(int y, int m, int d) { Calendar c = Calendar.getInstance(); c.clear(); c.set(y, m, d); return c.getTimeInMillis(); }
    public static long convertDatetoMilliSecond(int y, int m, int d) { return getDateMillis(y, m, d); }
    public static long convertDateToMillis(int y, int m, int d) { return getDateMillis(y, m, d); }
    public static String convertDatetoMillisForTime(int y, int m, int d) { Calendar c = Calendar.getInstance(); c.set(y, m, d); return String.valueOf(c.getTimeInMillis()); }
    public static long convertTimelogInOutTimeInMillis(String dateTime) {
        for (String p : new String[]{"dd-MM-yyyy, hh:mm a", "dd-MM-yyyy, HH:mm", "MMM dd, yyyy, hh:mm a", "yyyy-MM-dd, HH:mm"}) { long v = parseDate(dateTime, p); if (v != 0) return v; }
        return System.currentTimeMillis();
    }
    public static String[] splitFiscalYearStart(String v) { return s(v).split("[-/ ,]"); }
    public long calculateDueDate(long from, int days) { return from + days * 86400000L; }
    public long getCurrentDate() { return System.currentTimeMillis(); }
    public long getCurrentTimestamp() { return System.currentTimeMillis(); }
    public long getCurrentTimeMillis() { return System.currentTimeMillis(); }
    public long getCurrentMillis() { return System.currentTimeMillis(); }
    public long getCurrentTime() { return System.currentTimeMillis(); }
    public long currentTimeMillis() { return System.currentTimeMillis(); }
    private static String hms(long sec, boolean withSeconds) { sec = Math.max(0, sec); return withSeconds ? String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60) : String.format(Locale.US, "%02d:%02d", sec / 3600, sec / 60 % 60); }
    public static String formatTime(long seconds) { return hms(seconds, false); }
    public static String formatHours(long seconds) { return hms(seconds, false); }
    public static String formatDuration(long seconds) { return hms(seconds, false); }
    public static String formatTimeMillis(long seconds) { return hms(seconds, false); }
    public static String formatElapsedTime(long millis) { return hms(millis / 1000, true); }
    public static long elapsedToSeconds(long millis) { return millis / 1000; }
    public static long convertMillisToDuration(long millis) { return millis / 1000; }
    /** Hours as a decimal number, from seconds. */
    public static String formatDuration(Object seconds, String places, String l, String c) { return fmt(num(seconds) / 3600.0, places(places), loc(l, c), true); }
    private static final String[][] INTERVALS = {{"Daily", "1", "Day"}, {"Weekly", "1", "Week"}, {"Fortnightly", "2", "Week"}, {"Monthly", "1", "Month"}, {"BiMonthly", "2", "Month"},
            {"Quarterly", "3", "Month"}, {"6 Months", "6", "Month"}, {"Annually", "1", "Year"}, {"2 Years", "2", "Year"}};
    public static String getIntervalName(String unit, Object days) { for (String[] i : INTERVALS) if (i[2].equalsIgnoreCase(s(unit)) && i[1].equals(s(days).trim())) return i[0]; return ""; }
    public static String[] getIntervalParts(String name) { for (String[] i : INTERVALS) if (i[0].equalsIgnoreCase(s(name))) return new String[]{i[1], i[2]}; return new String[0]; }

    // ---------- currency ----------
    /** {symbol, code} of a stored currency: a locale id ("en_US"), an ISO code, or "symbol,code". */
    public static String[] splitCurrency(String id) {
        String v = s(id).trim();
        try {
            if (v.contains(",")) { String[] p = v.split(","); return new String[]{p[0].trim(), p.length > 1 ? p[1].trim() : ""}; }
            Currency cur; Locale l;
            if (v.matches("[A-Z]{3}")) { cur = Currency.getInstance(v); l = loc(null, null); }
            else { String[] p = v.split("[_-]"); l = p.length > 1 ? new Locale(p[0], p[1]) : loc(null, null); cur = Currency.getInstance(l); }
            return new String[]{cur.getSymbol(l), cur.getCurrencyCode()};
        } catch (Exception e) { return new String[]{P().getString("CURRENCY_SYMBOL", "$"), P().getString("CURRENCY_CODE", "USD")}; }
    }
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
    public static String getCurrencySymbol(String id) { return splitCurrency(id)[0]; }
    public static String getCurrencyFromCompany() {
        com.evdedor.db.model.TableCompaniesInfo t = new DatabaseHelper2(ctx(null)).getCompanyInfo(P().getString(AppConstants.companyIdKey, ""));
        return t != null && t.getCurrency() != null ? t.getCurrency() : getDefaultCurrency();
    }
    public static String getDefaultCurrency() { String c = new DatabaseHelper2(ctx(null)).getDefaultCurrency(); return c.isEmpty() ? loc(null, null).toString() : c; }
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
    public static boolean isPaypalCurrencySupported(String id) { return PAYPAL.contains(s(id).matches("[A-Z]{3}") ? s(id) : splitCurrency(id)[1]); }
    public static boolean isPayPalCurrencySupported(String id) { return isPaypalCurrencySupported(id); }
    public static boolean supportsCurrencyImage(String id) { return "INR".equals(s(id).matches("[A-Z]{3}") ? s(id) : splitCurrency(id)[1]); }
    /** One "symbol amount" per currency group, joined by new lines. */
    public static String getCurrencySybmolByCode(Context c, Map<String, ?> groups, String l, String co, String places) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, ?> e : groups.entrySet()) {
            if (b.length() > 0) b.append("\n");
            b.append(splitCurrency(e.getKey())[0]).append(fmt(num(prop(e.getValue(), "total")), places(places), loc(l, co), true));
        }
        return b.toString();
    }
    static Object prop(Object o, String name) {
        if (o == null) return null;
        if (o instanceof Map) return ((Map<?, ?>) o).get(name);
        String g = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try { java.lang.reflect.Method m = k.getDeclaredMethod(g); m.setAccessible(true); return m.invoke(o); } catch (Exception ignored) { }
            try { java.lang.reflect.Field f = k.getDeclaredField(name); f.setAccessible(true); return f.get(o); } catch (Exception ignored) { }
        }
        return null;
    }

    // ---------- taxes shown on lines ----------
    /** A group tax ("G") as the sum of its member taxes, members being the listed taxes whose pk is in the group's id list. */
    private static double groupRate(List<?> taxes, String groupIds) {
        List<String> ids = splitToList(groupIds); double r = 0;
        for (Object t : taxes) if (ids.contains(s(prop(t, "pk")))) r += num(prop(t, "percentageDec"));
        return r;
    }
    public static String formatTaxValue(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return fmt(groupRate(taxes, groupIds), places(places), loc(l, c), true) + "%"; }
    public static String formatAmount(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatGroupTaxAmount(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatGroupTaxRate(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatGroupTaxLabel(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }
    public static String formatFixedTax(List<?> taxes, String symbol, String places, String l, String c, String groupIds) { return formatTaxValue(taxes, symbol, places, l, c, groupIds); }

    // ---------- strings and lists ----------
    public static ArrayList<String> splitToList(String v) {
        ArrayList<String> out = new ArrayList<>();
        for (String p : s(v).replace("[", "").replace("]", "").split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }
    public static ArrayList<String> splitList(String v) { return splitToList(v); }
    public static ArrayList<String> parseStringList(String v) { return splitToList(v); }
    public static ArrayList<String> splitSelectedList(String v) { return splitToList(v); }
    public static ArrayList<String> splitTaxes(String v) { return splitToList(v); }
    public static ArrayList<String> splitTaxCodes(String v) { return splitToList(v); }
    public static ArrayList<String> toStringList(Object v) { return v instanceof List ? new ArrayList<>(splitToList(TextUtils.join(",", (List<?>) v))) : splitToList(s(v)); }
    public ArrayList<String> splitStringToArrayList(String v) { return splitToList(v); }
    public ArrayList<String> getGroupTaxIds(String v) { return splitToList(v); }
    public ArrayList<String> splitGroupTaxIds(String v) { return splitToList(v); }
    public ArrayList<String> getTaxIdList(String v) { return splitToList(v); }
    public ArrayList<String> splitPks(String v) { return splitToList(v); }
    public ArrayList<String> getSettingKeys(String v) { return splitToList(v); }
    public ArrayList<String> splitSettingKeys(String v) { return splitToList(v); }
    public ArrayList<String> splitEmailList(String v) { return splitToList(v); }
    public ArrayList<String> getEmailList(String v) { return splitToList(v); }
    public static String[] splitString(String v, String sep) { return s(v).trim().split(Pattern.quote(sep)); }
    public static String[] splitString(String v) { return s(v).split(","); }
    public static String[] splitValue(String v) { return s(v).split(","); }
    public static String[] splitFormatInfo(String v) { String[] p = s(v).split(","); return p.length > 1 ? p : new String[]{s(v), ""}; }
    public static String[] splitName(String v) { String t = s(v).trim(); int i = t.indexOf(' '); return i < 0 ? new String[]{t, ""} : new String[]{t.substring(0, i), t.substring(i + 1).trim()}; }
    public static String listToString(List<?> l, String sep) { return l == null ? "" : TextUtils.join(sep, l); }
    public static String valueOrDefault(String v, String def) { return empty(v) ? def : v; }
    public static String checkStringStatus(String v, String def) { return valueOrDefault(v, def); }
    public static boolean hasValue(String v) { return !empty(v); }
    public static boolean isEmptyString(String v) { return empty(v); }
    public static boolean isValidEmail(CharSequence v) { return v != null && Patterns.EMAIL_ADDRESS.matcher(v.toString().trim()).matches(); }
    public boolean isValidIp(String ip) { return ip != null && Patterns.IP_ADDRESS.matcher(ip.trim()).matches(); }
    public static boolean isRightToLeft(String v) { return !empty(v) && Character.getDirectionality(v.trim().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || !empty(v) && Character.getDirectionality(v.trim().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC; }
    public static boolean isRtl(String v) { return isRightToLeft(v); }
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
    public static boolean isInvoiced(String invoiceNo) { return !empty(invoiceNo) && !s(invoiceNo).equals("0"); }
    public static String generateKey() { return UUID.randomUUID().toString(); }
    public static String generateImageUrl() { return UUID.randomUUID().toString() + ".png"; }
    public static long generateId(long seed) { return System.currentTimeMillis() * 1000 + seed % 1000; }
    public static HashMap<String, String> addTwoStringField(String name, String value, String key) { HashMap<String, String> m = new HashMap<>(); m.put("name", name); m.put("value", value); m.put("key", key); return m; }
}
