/*
 * Endpoint URLs: three append a path to the base URL; login is taken whole.
 */
package api;

import static constants.AppConstants.BASE_URL;

public class ApiUrls {
    public static final String LOGIN_URL = constants.AppConstants.loginEndpoint, STATUS_URL = BASE_URL + "api/status";
    public static final String PURCHASE_BASE_URL = BASE_URL + "purchase/?", TEAM_BASE_URL = BASE_URL + "team/?";
}
