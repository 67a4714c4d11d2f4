/*
 * Builds the sync, e-mail and upload endpoint URLs by appending paths to BASE_URL when the class
 * loads. It also holds the default email-verified flag and the column names of an API log.
 */
package app.config;

import static constants.AppConstants.BASE_URL;

public class ApiConstants {
    public static final String REQUEST_SYNC_URL = BASE_URL + "api/request_sync", SYNC_STATUS_URL = BASE_URL + "api/sync_status";
    public static final String SEND_EMAIL_PATH = BASE_URL + "api/send_email", VERIFY_EMAIL_PATH = BASE_URL + "api/verify_email";
    /**
     * MAIL_UPLOAD is the same URL as SEND_EMAIL_PATH.
     */
    public static final String MAIL_UPLOAD = SEND_EMAIL_PATH, MAIL_RETRY = BASE_URL + "api/mail_retry", WHATSAPP_UPLOAD = BASE_URL + "api/whatsapp_upload";
    public static final boolean DEFAULT_EMAIL_VERIFIED = constants.AppConstants.DEFAULT_VERIFY_EMAIL;
    public static final String[] API_LOG_CONTENT = {"date", "url", "request", "response"};
}
