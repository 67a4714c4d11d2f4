package config;

import constants.AppConstants;

public class ThemeConstants {
    public static final String[] themeColorNames = AppConstants.themeColorCodes;
    public static final int[] themeColors = AppConstants.themeColorValues;
}
