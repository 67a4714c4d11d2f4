/*
 * Holds one settings row in public fields. These cover the user, company, key, value, extra
 * strings and pdfKey, plus three ints. comingFromReset is not a constructor argument: it starts
 * false and changes only through its setter.
 */
package com.evdedor.Models;

public class Settings {
    public String user_id, company_name, setting_key, value, extra1, extra2, pdfKey, extra4, extra5, extra6;
    /** The stored flag or size; callers compare it with ints. */
    public int user_value, settings_for, status;
    private boolean comingFromReset;

    /**
     * Ints and strings alternate in this argument list. user_value and settings_for follow value,
     * and status sits between extra1 and extra2.
     */
    public Settings(String user_id, String company_name, String setting_key, String value, int user_value, int settings_for,
                    String extra1, int status, String extra2, String pdfKey, String extra4, String extra5, String extra6) {
        this.user_id = user_id;
        this.company_name = company_name;
        this.setting_key = setting_key;
        this.value = value;
        this.user_value = user_value;
        this.settings_for = settings_for;
        this.extra1 = extra1;
        this.status = status;
        this.extra2 = extra2;
        this.pdfKey = pdfKey;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
    }

    public int getSettings_for() { return settings_for; }
    public boolean isComingFromReset() { return comingFromReset; }
    public void setComingFromReset(boolean comingFromReset) { this.comingFromReset = comingFromReset; }
}
