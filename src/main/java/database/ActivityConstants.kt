/*
 * Gives many names to a small set of integer codes: access levels, module ids and activity
 * actions. All are defined once in the companion and re-exported through the nested objects as
 * vals and functions. The three groups reuse the same numbers, so 1 is VIEW, INVOICE and ADD at
 * once, and a bare value does not tell which group it belongs to. The companion also exposes the
 * shared UserAccess holder.
 */
package database

import constants.AppConstants

/**
 * Codes shared by the access checks and the activity log. Access levels: NONE 0, VIEW 1 (read
 * only), EDIT 2 (no delete), FULL 3. Activity rows are (module, action): modules are the module
 * ids (1 invoice, 2 estimate, 3 PO, 4 credit note, 6 time log, 11 expense, 13 proforma, 14 sales
 * receipt, 16 delivery challan, 17 bill, 18 debit note, 19 payment made, 27 project) plus the
 * ones below; actions are ADD..WHATSAPP.
 */
class ActivityConstants {

    /** Activity log codes and access levels, as the callers name them. */
    object AccessRights {
        /**
         * The task names give TASK 12, activityCode gives ADD 1, and subActivityCode and
         * updateAction give EDIT_ACTION 2.
         */
        val taskType = TASK; val activityCode = ADD; val subActivityCode = EDIT_ACTION; val taskEntity = TASK; val updateAction = EDIT_ACTION
        /**
         * Here activityType is PEOPLE 7, while the companion's activityType is PRODUCT 8.
         */
        val activityType = PEOPLE; val accessType = TRASH; val restoredType = RESTORE; val deletedType = DELETE; val movedType = MOVE; val statusType = STATUS
        /**
         * id and creditNoteModule are both CREDIT_NOTE 4; name is ADD 1.
         */
        val id = CREDIT_NOTE; val name = ADD; val creditNoteModule = CREDIT_NOTE; val debitNoteModule = DEBIT_NOTE; val emailAction = EMAIL; val whatsAppAction = WHATSAPP
        val activeRight = CREDIT_NOTE; val typeRight = ADD; val deletedRight = DEBIT_NOTE; val restoreRight = RESTORE; val unusedRight = TRASH
        val invoiceCode = INVOICE; val billCode = BILL; val receiptCode = SALES; val activityCategory = SENT
        /**
         * paymentModule, actionType and type all give PAYMENT 5; moduleType and rights give ADD 1.
         */
        val paymentModule = PAYMENT; val deleteAction = DELETE; val actionType = PAYMENT; val moduleType = ADD; val type = PAYMENT; val rights = ADD
        val activityStatus = EDIT_ACTION; val activityModule = ADD
        /**
         * fullAccess is FULL 3, and readAccess, viewAccess and companyAccess are VIEW 1.
         */
        val adminAccess = EDIT; val fullAccess = FULL; val readAccess = VIEW; val writeAccess = NONE; val noAccess = NONE; val viewAccess = VIEW; val companyAccess = VIEW
        val defaultLevel = FULL; val lockedLevel = VIEW; val editLevel = EDIT; val deleteLevel = FULL
        val editRole = FULL; val viewRole = EDIT; val noAccessRole = NONE; val readOnlyRole = VIEW; val defaultCompany = VIEW
        fun trashAction() = TRASH; fun activeAction() = ACTIVE; fun createAction() = ADD; fun creditNoteType() = CREDIT_NOTE; fun billCreditNoteType() = DEBIT_NOTE
        /**
         * These return the same values as the companion's customerType, VIEW 1, and vendorType,
         * NONE 0.
         */
        fun customerType() = VIEW; fun vendorType() = NONE; fun purchaseType() = NONE
        fun primaryType() = PEOPLE; fun secondaryType() = EDIT_ACTION; fun customerActiveType() = ACTIVE; fun activeType() = ACTIVE; fun restoreType() = RESTORE
    }

    object ActivityTypeCodes {
        fun noAccess() = NONE; fun noAccessCode() = NONE; fun noAccessLevel() = NONE; fun noReportAccess() = NONE
        fun viewOnly() = VIEW; fun getViewOnlyCode() = VIEW; fun viewOnlyPermission() = VIEW; fun viewOnlyRole() = VIEW; fun viewOnlyAccessLevel() = VIEW
        fun fullAccess() = FULL; fun fullPermission() = FULL; @JvmStatic fun getCheckoutType() = VIEW
        @JvmStatic fun getActivityType() = INVOICE; fun companyModule() = COMPANY; fun taxModule() = TAX; fun projectType() = PROJECT; fun taskType() = TASK; fun timelogType() = TIMELOG
        fun addAction() = ADD; fun createAction() = ADD; fun editAction() = EDIT_ACTION; fun updateAction() = EDIT_ACTION; fun editOnly() = EDIT
    }

    /**
     * getValue returns NONE 0; Java reaches it through NO_ACCESS.INSTANCE.
     */
    object NO_ACCESS { fun getValue() = NONE }

    /** The levels at which SettingsFragment hides a row: import/export CSV without that right (as ProductConstants' importCode), company rows at VIEW. */
    object SettingsRights { val fullAccess = NONE; val companyAccess = VIEW; val noAccess = NONE }

    /**
     * The const vals become static fields of ActivityConstants itself, which is how UserAccess can
     * import FULL statically.
     */
    companion object {
        /**
         * Levels rise with access, so they compare numerically: EDIT 2 is above VIEW 1 and below
         * FULL 3.
         */
        const val NONE = 0; const val VIEW = 1; const val EDIT = 2; const val FULL = 3
        const val INVOICE = 1; const val ESTIMATE = 2; const val PO = 3; const val CREDIT_NOTE = 4; const val PAYMENT = 5; const val TIMELOG = 6; const val PEOPLE = 7
        const val PRODUCT = 8; const val TAX = 9; const val COMPANY = 10; const val EXPENSE = 11; const val TASK = 12; const val PROFORMA = 13; const val SALES = 14
        /**
         * The module ids skip 15 and jump to 27 for PROJECT.
         */
        const val DELIVERY_CHALLAN = 16; const val BILL = 17; const val DEBIT_NOTE = 18; const val PAYMENT_MADE = 19; const val PROJECT = 27
        const val ADD = 1; const val EDIT_ACTION = 2; const val DELETE = 3; const val TRASH = 4; const val RESTORE = 5; const val ACTIVE = 6; const val STATUS = 7; const val MOVE = 8
        const val SENT = 9; const val DRAFT = 10; const val VOIDED = 11; const val EMAIL = 12; const val WHATSAPP = 13

        @JvmField val accessRights = AccessRights
        @JvmField val ACCESS_RIGHTS = SettingsRights
        /**
         * This is the same UserAccess instance as AppConstants.currentUser, so a change made
         * through either name is seen through the other.
         */
        @JvmField val session = AppConstants.currentUser

        /**
         * ORDER is VIEW 1, which also equals INVOICE; getInvoiceCode below returns it.
         */
        const val ORDER = VIEW; const val customerType = VIEW; const val vendorType = NONE
        const val entityCode = PEOPLE; const val productEntityCode = PRODUCT; const val taskEntityCode = TASK; const val timeLogEntityCode = TIMELOG; const val actionCode = ADD
        const val fromEmailKey = "from_email"

        // access levels
        val viewOnly = VIEW; val fullAccess = FULL; val listCode = FULL; val addCode = EDIT; val detailCode = VIEW; val editCode = NONE; val importCode = NONE
        val noAccessPermission = NONE; val restrictedPermission = VIEW
        fun getFeatureDisabled() = NONE; fun noAccessPermission() = NONE
        fun noAccess() = NONE; fun noAccessLevel() = NONE; fun noAccessRight() = NONE; fun noPermission() = NONE; fun blankValue() = NONE
        fun readOnlyAccess() = VIEW; fun readOnlyLevel() = VIEW; fun readOnlyPermission() = VIEW; fun viewOnlyAccess() = VIEW; fun viewOnlyRight() = VIEW; fun unusedValue() = VIEW
        fun restrictedCompany() = VIEW; fun getProjectTaskType() = VIEW; fun noDeleteAccess() = EDIT; fun noDeleteRight() = EDIT; fun fullAccess() = FULL
        /**
         * Both return strings, so the default id "1" compares as text, not as the int VIEW or ADD.
         */
        fun defaultAccessId() = "1"; fun defaultAccessName() = "Owner"

        // activity log: modules
        val invoiceActivity = INVOICE; val invoiceActivityType = INVOICE; val typeThreeInvoiceActivity = BILL; val otherInvoiceActivity = SALES
        val billActivityType = BILL; val salesReceiptActivityType = SALES; val estimateActivity = ESTIMATE; val typeTwoEstimateActivity = PROFORMA
        val typeThreeEstimateActivity = DELIVERY_CHALLAN; val otherEstimateActivity = PO; val createCreditNote = CREDIT_NOTE; val createDebitNote = DEBIT_NOTE
        val expenseModule = EXPENSE; val paymentModule = PAYMENT; val taskEntityType = TASK; val activityType = PRODUCT
        fun taxModule() = TAX; fun taskModule() = TASK; fun timeLogModule() = TIMELOG; fun projectModule() = PROJECT; fun timelogActivityCode() = TIMELOG
        fun peopleType() = PEOPLE; fun peopleModule() = PEOPLE; fun invoiceModule() = INVOICE; fun paymentModule() = PAYMENT; fun billType() = BILL; fun purchaseOrderType() = PO

        // activity log: actions
        val activityCode = ADD; val addAction = ADD; val added = ADD; val created = ADD; val createdAction = ADD; val createActionType = ADD
        val activateAction = ACTIVE; val activated = ACTIVE; val deleteAction = DELETE; val trashAction = TRASH; val sent = SENT; val draft = DRAFT; val voided = VOIDED
        fun actionAdd() = ADD; fun addAction() = ADD; fun addActivityCode() = ADD; fun createAction() = ADD; fun actionEdit() = EDIT_ACTION; fun editAction() = EDIT_ACTION
        fun deleteAction() = DELETE; fun activeAction() = ACTIVE; fun moduleTax() = TAX; fun permissionNone() = NONE; fun getInvoiceCode() = ORDER
    }
}
