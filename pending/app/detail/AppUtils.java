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
}
