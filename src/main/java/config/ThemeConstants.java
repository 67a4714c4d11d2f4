/*
 * Pairs theme colors with theme styles by index: entry i of themeColorNames goes with style i of
 * themeColors.
 */
package config;

import com.evdedor.timetracker.R;
import constants.AppConstants;

public class ThemeConstants {
    public static final String[] themeColorNames = AppConstants.themeColorCodes;
    public static final int[] themeColors = {R.style.ThemeColorBlue, R.style.ThemeColorBlack, R.style.ThemeColorSteelBlue, R.style.ThemeColorNavy, R.style.ThemeColorRed};
}
