/*
 * Holds fixed strings, some as static fields and some as methods that return literals, grouped
 * into nested classes. Only EMPLOYEE_KEY and the help URL come from AppConstants; every other
 * value is a literal. Companion, appSettings and eventType are single shared instances whose
 * methods are called on that instance, while ActivityTypeCodes and EventType expose static
 * methods.
 */
package app.config;

import constants.AppConstants;

/** Analytics event names and message templates. */
public class AppConstants2 {
    /**
     * Takes the value of AppConstants.companyIdKey when this class initializes.
     */
    public static final String EMPLOYEE_KEY = AppConstants.companyIdKey;
    /**
     * loginSuccessEvent and loginFailedEvent are also what EventType.loginSucceeded and
     * loginFailed return.
     */
    public static final String loginScreenEvent = "login_screen", loginClickEvent = "login_click", loginSuccessEvent = "login_success", loginFailedEvent = "login_failed";
    public static final String signUpScreenEvent = "signup_screen", signUpClickEvent = "signup_click", signUpSuccessEvent = "signup_success", signUpFailedEvent = "signup_failed";
    public static final String signUpWithSubscriptionEvent = "signup_with_subscription", signUpWithoutSubscriptionEvent = "signup_without_subscription", resetPasswordScreenEvent = "reset_password_screen";
    /**
     * Each import type is "import_" followed by the record kind, for example "import_customer".
     */
    public static final String addCustomerType = "import_customer", addVendorType = "import_vendor", addProductType = "import_product", addTaskType = "import_task", addTimeLogType = "import_timelog";
    /**
     * Returns the same "company_add" as ActivityTypeCodes.companyAddEvent.
     */
    public static String companyAddEvent() { return "company_add"; }
    public static String companySaveEvent() { return "company_save"; }
    public static String exploreAppsGetStarted() { return "explore_apps_get_started"; }
    public static String exploreAppsClosed() { return "explore_apps_closed"; }
    /**
     * Same text as EventType.getPdfErrorMessage.
     */
    public static String pdfErrorTemplate() { return "PDF error: pdf_error"; }

    /**
     * A single shared instance; its methods are instance methods, so callers reach them as
     * Companion.getSendExpenseEmailEvent().
     */
    public static final Companion Companion = new Companion();
    public static class Companion {
        public String getSendExpenseEmailEvent() { return "send_expense_email"; }
        public String getDeleteCompany() { return "delete_company"; }
    }

    /**
     * Same pattern as Companion: one instance whose methods return the company setup event names.
     */
    public static final AppSettings appSettings = new AppSettings();
    public static class AppSettings {
        public String companySetupStarted() { return "company_setup_started"; }
        public String companySetupNext() { return "company_setup_next"; }
        public String companySetupFinished() { return "company_setup_finished"; }
        public String companyCreated() { return "company_created"; }
        public String companyDefaultsCreated() { return "company_defaults_created"; }
    }

    /**
     * An instance of Events, which is distinct from the static-only EventType class below.
     */
    public static final Events eventType = new Events();
    public static class Events {
        /**
         * Returns a user-facing message rather than an event name.
         */
        public String getAlertMessage() { return "You have no access."; }
        /**
         * The %s is a format placeholder: formatting "%s filter" with "Invoice" gives "Invoice
         * filter". exportEventName works the same way.
         */
        public String filterEventName() { return "%s filter"; }
        public String exportEventName() { return "%s export"; }
        public String freeTrialEvent() { return "free_trial"; }
        public String upgradeEvent() { return "upgrade"; }
    }

    /**
     * Static versions of the company events; companyAddEvent matches the outer class's method of
     * the same name.
     */
    public static class ActivityTypeCodes {
        public static String companyAddEvent() { return "company_add"; }
        public static String companyAddedEvent() { return "company_added"; }
        public static String companyDeletedEvent() { return "company_deleted"; }
    }

    public static class EventType {
        /**
         * The "<type>" part stays literal here; restrictedAccessEvent returns the template
         * unchanged.
         */
        public static final String messageTemplate = "restricted_access_<type>";
        /**
         * Reads AppConstants.getHelpUrl on each call instead of storing a value.
         */
        public static String getHelpUrl() { return AppConstants.getHelpUrl(); }
        public static String getHelpClickEvent() { return "help_click"; }
        public static String getDeleteLocalData() { return "delete_local_data"; }
        public static String getLocalDataCleared() { return "local_data_cleared"; }
        public static String getSyncStatusEvent() { return "sync_status"; }
        public static String getDeviceDataSelectedEvent() { return "device_data_selected"; }
        public static String getDeviceDataConfirmedEvent() { return "device_data_confirmed"; }
        /**
         * The MoonSync-named methods return "cloud_data_..." values.
         */
        public static String getMoonSyncDataSelectedEvent() { return "cloud_data_selected"; }
        public static String getMoonSyncDataConfirmedEvent() { return "cloud_data_confirmed"; }
        public static String getChangeStorageShownEvent() { return "change_storage_shown"; }
        public static String getChangeStorageDismissedEvent() { return "change_storage_dismissed"; }
        public static String getUploadRequestEvent() { return "upload_request"; }
        public static String whatsAppChooserEvent() { return "whatsapp_chooser"; }
        public static String whatsAppSelectedEvent() { return "whatsapp_selected"; }
        public static String whatsAppBusinessSelectedEvent() { return "whatsapp_business_selected"; }
        public static String getPdfErrorMessage() { return "PDF error: pdf_error"; }
        /**
         * getErrorTemplate and getErrorMessageTemplate both delegate to getPdfErrorMessage, so all
         * three return the same text as pdfErrorTemplate.
         */
        public static String getErrorTemplate() { return getPdfErrorMessage(); }
        public static String getErrorMessageTemplate() { return getPdfErrorMessage(); }
        public static String exploreEvent() { return "explore_count"; }
        public static String shareEvent() { return "share"; }
        public static String tryFreeEvent() { return "try_free"; }
        public static String restrictedAccessEvent() { return messageTemplate; }
        public static String trialPromptAccepted() { return "trial_prompt_accepted"; }
        public static String subscriptionOptionsOpened() { return "subscription_options_opened"; }
        public static String expenseToInvoiceEvent() { return "expense_to_invoice"; }
        public static String emailStarted() { return "email_started"; }
        public static String getBackupScreenName() { return "backup_screen"; }
        public static String passwordDialogShown() { return "password_dialog_shown"; }
        public static String passwordDialogHidden() { return "password_dialog_hidden"; }
        /**
         * Returns the outer class's constant, so the two always agree.
         */
        public static String loginSucceeded() { return loginSuccessEvent; }
        public static String loginFailed() { return loginFailedEvent; }
        public static String accountRequested() { return "account_requested"; }
        public static String restoreStarted() { return "restore_started"; }
        public static String restoreFinished() { return "restore_finished"; }
    }
}
