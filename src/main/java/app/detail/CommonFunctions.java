package app.detail;

import android.content.Context;
import android.content.SharedPreferences;

/** Purchase details kept for the plan screens. */
public class CommonFunctions {
    private final SharedPreferences prefs;

    public CommonFunctions(Context context) { prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE); }

    /** Product id of the purchased plan an upgrade replaces; empty when nothing was bought. */
    public String getUpgradeProductKey() { return prefs.getString("upgradeProductKey", ""); }
}
