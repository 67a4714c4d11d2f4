/*
 * Builds the app's anchored popup action menus and forwards each tapped item to one call on an
 * InvoiceActionListener. Each public show method follows the same path: it inflates a menu
 * resource, sets titles (mostly from the "MI_Pref" preferences or AppUtils.getLocalizedString,
 * with English fallbacks), and sets icons. It then decides item visibility from the filter string,
 * the selection mode, the caller's flags, AppConstants.rolePermissions and AppUtils module checks.
 * Those passes run in a fixed order, and the last assignment to an item's visibility decides it.
 * After icons are forced on and the popup is shown, a private handler for that menu maps the
 * tapped id to a listener call; only preferences, role permissions and short-lived database
 * lookups are read.
 */
package app.menus

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuCompat

import com.evdedor.timetracker.R

import app.detail.AppUtils
import app.detail.ParcelableTimelogDetail

import constants.AppConstants

import database.ActivityConstants
import database.DatabaseHelper
import database.DatabaseHelper2

import java.util.ArrayList

/**
 * Has no instance state. All entry points sit in the companion object, so callers reach them
 * through the class name without constructing it. The private handlers are reachable only through
 * the listeners that the show methods install.
 */
class PopupMenus {

    companion object {

        /**
         * Only menu_ascredit leads to onCopyAsCredit. Any other id falls through the when with no
         * action, and true is returned either way as the listener's handled flag.
         */
        private fun onCreditCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_ascredit -> {
                    popupMenuActionCallBack.onCopyAsCredit()
                }
            }
            return true
        }

        /**
         * isPrintable chooses the destructive path for both delete and trash. When it is true,
         * both items call onCreditNoteRemove. When it is false, delete calls onCreditNoteDelete
         * and trash calls onCreditNoteTrash. Example: with isPrintable false and a tap on Trash,
         * onCreditNoteTrash runs. The handled flag returned to PopupMenu is false for every id.
         */
        private fun onCreditNoteItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menuApplyToInvoice -> {
                    popupMenuActionCallBack.onApplyToInvoice()
                }
                R.id.menu_delete ->{
                    if(isPrintable){
                        popupMenuActionCallBack.onCreditNoteRemove()
                    } else{
                        popupMenuActionCallBack.onCreditNoteDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onCreditNoteDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onCreditNoteEmail()
                }
                R.id.menu_move_to_active->{
                    popupMenuActionCallBack.onCreditNoteMoveToActive()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onCreditNotePreview()
                }

                R.id.menu_trash -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onCreditNoteRemove()
                    } else{
                        popupMenuActionCallBack.onCreditNoteTrash()
                    }
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return false
        }

        /**
         * Serves showCreditNoteOptionsMenu, whose three items map one to one onto the
         * apply-existing, create-new and view-credit-notes calls. Unknown ids are ignored and true
         * is still returned.
         */
        private fun onCreditNoteOptionsItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_apply_existing -> {
                    popupMenuActionCallBack.onApplyExistingCreditNote()
                }
                R.id.menu_create_new -> {
                    popupMenuActionCallBack.onCreateNewCreditNote()
                }
                R.id.menu_credit_notes -> {
                    popupMenuActionCallBack.onViewCreditNotes()
                }
            }
            return true
        }

        /**
         * Turns the chosen filter item into the integer passed to onPeopleOptionSelected: customer
         * gives 1, vendor gives 2 and both gives 3. The listener receives only that number, so
         * these values must stay in step with whatever reads them. onStatusFilterItemClick sends 0
         * through the same call.
         */
        private fun onCustomerFilterItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_both -> {
                    popupMenuActionCallBack.onPeopleOptionSelected(3)
                }
                R.id.menu_customer -> {
                    popupMenuActionCallBack.onPeopleOptionSelected(1)
                }
                R.id.menu_vendor -> {
                    popupMenuActionCallBack.onPeopleOptionSelected(2)
                }
            }
            return true
        }

        /**
         * Used by showEstimateConvertMenu. It makes the same onEstimateCopyAs calls as
         * onEstimateCopyItemClick, plus the proforma one, so the listener cannot tell from the
         * call alone which of the two menus was tapped.
         */
        private fun onEstimateConvertItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_asestimate -> {
                    popupMenuActionCallBack.onEstimateCopyAsEstimate()
                }
                R.id.menu_asinvoice -> {
                    popupMenuActionCallBack.onEstimateCopyAsInvoice()
                }
                R.id.menu_asproformainvoice -> {
                    popupMenuActionCallBack.onEstimateCopyAsProformaInvoice()
                }
            }
            return true
        }

        /**
         * Serves showEstimateCopyMenu, where menu_asestimate carries the delivery-challan title; a
         * tap on it still calls onEstimateCopyAsEstimate. menu_asproformainvoice has no branch
         * here, so a tap on it produces no call.
         */
        private fun onEstimateCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_asestimate -> {
                    popupMenuActionCallBack.onEstimateCopyAsEstimate()
                }
                R.id.menu_asinvoice -> {
                    popupMenuActionCallBack.onEstimateCopyAsInvoice()
                }
            }
            return true
        }

        /**
         * Routes the estimate detail menu. It differs from onEstimateItemClick in three ways:
         * duplicate calls onEstimateDetailDuplicate, the packing-slip item is handled, and return
         * items is not handled. isPrintable true sends both delete and trash to onEstimateRemove;
         * false splits them into onEstimateDelete and onEstimateTrash. Returns false for every id.
         */
        private fun onEstimateDetailItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_convert_to_invoice -> {
                    popupMenuActionCallBack.onConvert()
                }
                R.id.menu_delete -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onEstimateRemove()
                    }else {
                        popupMenuActionCallBack.onEstimateDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onEstimateDetailDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onEstimateEmail()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onEstimateMoveToActive()
                }
                R.id.menu_packing_slip -> {
                    popupMenuActionCallBack.onPackingSlip()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onEstimatePreview()
                }
                R.id.menu_setstatus -> {
                    popupMenuActionCallBack.onEstimateSetStatus()
                }

                R.id.menu_trash -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onEstimateRemove()
                    }else {
                        popupMenuActionCallBack.onEstimateTrash()
                    }
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return false
        }

        /**
         * Reached from showEstimateMenu, which passes its canEmail value into the isPrintable
         * slot. With canEmail true, delete and trash both call onEstimateRemove; with canEmail
         * false they go to onEstimateDelete and onEstimateTrash. menu_return_items calls
         * onReturnItems whichever title the menu gave it, Return Items or Undo Partial Return.
         */
        private fun onEstimateItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_convert_to_invoice -> {
                    popupMenuActionCallBack.onConvert()
                }
                R.id.menu_delete -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onEstimateRemove()
                    }else {
                        popupMenuActionCallBack.onEstimateDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onEstimateDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onEstimateEmail()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onEstimateMoveToActive()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onEstimatePreview()
                }
                // The listener gets the same call for returning and for undoing a partial return.
                // It must work out which one was offered from its own state, because the title
                // chosen in showEstimateMenu is not passed along.
                R.id.menu_return_items -> {
                    popupMenuActionCallBack.onReturnItems()
                }
                R.id.menu_setstatus -> {
                    popupMenuActionCallBack.onEstimateSetStatus()
                }
                R.id.menu_trash -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onEstimateRemove()
                    }else {
                        popupMenuActionCallBack.onEstimateTrash()
                    }
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return false
        }

        /**
         * Single-item handler for showExpenseCopyMenu; only menu_asexpense produces a call.
         */
        private fun onExpenseCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_asexpense -> {
                    popupMenuActionCallBack.onCopyAsExpense()
                }
            }
            return true
        }

        /**
         * Has no isPrintable split. The Trash item shown for active expenses and the Delete item
         * shown in the trash view both call onExpenseDelete, so the listener receives identical
         * calls from both filters. Returns false for every id.
         */
        private fun onExpenseItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_create_invoice -> {
                    popupMenuActionCallBack.onExpenseCreateInvoice()
                }
                R.id.menu_delete -> {
                    popupMenuActionCallBack.onExpenseDelete()
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onExpenseDuplicate()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onExpenseMoveToActive()
                }
                R.id.menu_trash -> {
                    popupMenuActionCallBack.onExpenseDelete()
                }
            }
            return false
        }

        /**
         * The Import entry is the menu_export item retitled by showImportMenu. The id checked is
         * therefore menu_export, while the call made is onImport.
         */
        private fun onImportItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_export -> {
                    popupMenuActionCallBack.onImport()
                }
            }
            return true
        }

        /**
         * When showInvoiceCopyMenu gets invoiceType 17, menu_asinvoice and menu_ascreditnote carry
         * bill and debit-note titles, but the calls here remain onCopyAsInvoice and
         * onCopyAsCreditNote. The listener has to use its own document type to tell the cases
         * apart. menu_dc leads to onCopyAsDeliveryChallan.
         */
        private fun onInvoiceCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_ascreditnote -> {
                    popupMenuActionCallBack.onCopyAsCreditNote()
                }
                R.id.menu_asestimate -> {
                    popupMenuActionCallBack.onCopyAsEstimate()
                }
                R.id.menu_asinvoice -> {
                    popupMenuActionCallBack.onCopyAsInvoice()
                }
                R.id.menu_asproformainvoice -> {
                    popupMenuActionCallBack.onCopyAsProformaInvoice()
                }
                R.id.menu_dc -> {
                    popupMenuActionCallBack.onCopyAsDeliveryChallan()
                }
            }
            return true
        }

        /**
         * Takes the PopupMenu itself so that the WhatsApp branch can dismiss it explicitly. Delete
         * and trash map to the detail-specific onInvoiceDetailDelete and onInvoiceDetailTrash. The
         * credit-note, signature-request and payment-reminder items exist only in this handler,
         * not in the list handler.
         */
        private fun onInvoiceDetailItemClick(popupMenuActionCallBack: InvoiceActionListener, popupMenu: PopupMenu, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_add_payments -> {
                    popupMenuActionCallBack.onAddPayment()
                }
                R.id.menu_creditnote -> {
                    popupMenuActionCallBack.onInvoiceCreditNote()
                }
                R.id.menu_delete -> {
                    popupMenuActionCallBack.onInvoiceDetailDelete()
                }
                R.id.menu_delivery_note->{
                    popupMenuActionCallBack.onDeliveryNote()
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onInvoiceDuplicate()
                }
                R.id.menu_mark_as_draft -> {
                    popupMenuActionCallBack.onMarkAsDraft()
                }
                R.id.menu_mark_as_paid -> {
                    popupMenuActionCallBack.onMarkAsPaid()
                }
                R.id.menu_mark_as_sent -> {
                    popupMenuActionCallBack.onMarkAsSent()
                }
                R.id.menu_mark_as_void -> {
                    popupMenuActionCallBack.onMarkAsVoid()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onInvoiceMoveToActive()
                }
                R.id.menu_packing_slip->{
                    popupMenuActionCallBack.onPackingSlip()
                }
                R.id.menu_payment_reminder->{
                    popupMenuActionCallBack.onPaymentReminder()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onPreview()
                }
                R.id.menu_signature_request -> {
                    popupMenuActionCallBack.onSignatureRequest()
                }
                R.id.menu_trash -> {
                    popupMenuActionCallBack.onInvoiceDetailTrash()
                }
                R.id.menu_whatsapp -> {
                    // The popup is closed before onWhatsApp is called, so it is already gone when
                    // the listener starts its work. No other branch dismisses it explicitly.
                    popupMenu.dismiss()
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return true
        }

        /**
         * List-level invoice routing. Delete and Trash both call onInvoiceDelete, so the listener
         * cannot distinguish them. Unlike the detail handler, this one handles Email and has no
         * branch for credit notes, signature request or payment reminder.
         */
        private fun onInvoiceItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_add_payments -> {
                    popupMenuActionCallBack.onAddPayment()
                }
                R.id.menu_delete -> {
                    popupMenuActionCallBack.onInvoiceDelete()
                }
                R.id.menu_delivery_note->{
                    popupMenuActionCallBack.onDeliveryNote()
                }

                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onInvoiceDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onInvoiceEmail()
                }
                R.id.menu_mark_as_draft -> {
                    popupMenuActionCallBack.onMarkAsDraft()
                }
                R.id.menu_mark_as_paid -> {
                    popupMenuActionCallBack.onMarkAsPaid()
                }
                R.id.menu_mark_as_sent -> {
                    popupMenuActionCallBack.onMarkAsSent()
                }
                R.id.menu_mark_as_void -> {
                    popupMenuActionCallBack.onMarkAsVoid()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onInvoiceMoveToActive()
                }
                R.id.menu_packing_slip->{
                    popupMenuActionCallBack.onPackingSlip()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onPreview()
                }
                R.id.menu_trash -> {
                    popupMenuActionCallBack.onInvoiceDelete()
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return true
        }

        /**
         * Payment menus offer only Email and Preview; other ids are ignored and true is returned.
         */
        private fun onPaymentItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_email -> {
                    popupMenuActionCallBack.onPaymentEmail()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onPaymentPreview()
                }
            }
            return true
        }

        /**
         * Each proforma copy item calls its own onProformaCopyAs method; these calls differ from
         * the estimate copy calls, so each document type's listener keeps its own entry points.
         */
        private fun onProformaCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_asinvoice -> {
                    popupMenuActionCallBack.onProformaCopyAsInvoice()
                }
                R.id.menu_asproformainvoice -> {
                    popupMenuActionCallBack.onProformaCopyAsProformaInvoice()
                }
                R.id.menu_asestimate -> {
                    popupMenuActionCallBack.onProformaCopyAsEstimate()
                }
            }
            return true
        }

        /**
         * isPrintable true sends both delete and trash to onProformaRemove; false splits them into
         * onProformaDelete and onProformaTrash. Convert calls onProformaConvertToInvoice, not the
         * shared onConvert that the estimate and purchase order handlers use. Returns false for
         * every id.
         */
        private fun onProformaItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_convert_to_invoice -> {
                    popupMenuActionCallBack.onProformaConvertToInvoice()
                }
                R.id.menu_delete -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onProformaRemove()
                    }else {
                        popupMenuActionCallBack.onProformaDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onProformaDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onProformaEmail()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onProformaMoveToActive()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onProformaPreview()
                }
                R.id.menu_setstatus -> {
                    popupMenuActionCallBack.onProformaSetStatus()
                }
                R.id.menu_trash -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onProformaRemove()
                    }else {
                        popupMenuActionCallBack.onProformaTrash()
                    }
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return false
        }

        /**
         * menu_archive calls onProjectArchive even when showProjectListMenu retitled it Unarchive
         * for the archive filter. The listener decides the direction from the project's current
         * state. menu_copy calls onProjectDuplicate.
         */
        private fun onProjectListItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_archive -> {
                    popupMenuActionCallBack.onProjectArchive()
                }
                R.id.menu_copy -> {
                    popupMenuActionCallBack.onProjectDuplicate()
                }
                R.id.menu_delete -> {
                    popupMenuActionCallBack.onProjectDelete()
                }
            }
            return true
        }

        /**
         * Single-item handler for showPurchaseOrderCopyMenu.
         */
        private fun onPurchaseOrderCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_aspo -> {
                    popupMenuActionCallBack.onCopyAsPurchaseOrder()
                }
            }
            return true
        }

        /**
         * menu_cancel_item reuses onReturnItems and menu_convert_to_bill reuses onConvert, the
         * same calls the estimate handlers make, so the listener must know which document it is
         * serving. Delete and trash follow the usual isPrintable split into Remove, or Delete and
         * Trash. Returns false.
         */
        private fun onPurchaseOrderItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_cancel_item -> {
                    popupMenuActionCallBack.onReturnItems()
                }
                R.id.menu_convert_to_bill -> {
                    popupMenuActionCallBack.onConvert()
                }
                R.id.menu_create_expense -> {
                    popupMenuActionCallBack.onCreateExpense()
                }
                R.id.menu_delete -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onPurchaseOrderRemove()
                    }else {
                        popupMenuActionCallBack.onPurchaseOrderDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onPurchaseOrderDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onPurchaseOrderEmail()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onPurchaseOrderMoveToActive()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onPurchaseOrderPreview()
                }
                R.id.menu_setstatus -> {
                    popupMenuActionCallBack.onPurchaseOrderSetStatus()
                }
                R.id.menu_trash -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onPurchaseOrderRemove()
                    }else {
                        popupMenuActionCallBack.onPurchaseOrderTrash()
                    }
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return false
        }

        /**
         * Single-item handler for showSalesReceiptCopyMenu.
         */
        private fun onSalesReceiptCopyItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_as_sales_receipt -> {
                    popupMenuActionCallBack.onCopyAsSalesReceipt()
                }
            }
            return true
        }

        /**
         * Follows the same isPrintable split for delete and trash as the other document handlers,
         * but reports true as the handled flag.
         */
        private fun onSalesReceiptItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_delete -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onSalesReceiptRemove()
                    } else {
                        popupMenuActionCallBack.onSalesReceiptDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onSalesReceiptDuplicate()
                }
                R.id.menu_email -> {
                    popupMenuActionCallBack.onSalesReceiptEmail()
                }
                R.id.menu_move_to_active -> {
                    popupMenuActionCallBack.onSalesReceiptMoveToActive()
                }
                R.id.menu_preview -> {
                    popupMenuActionCallBack.onSalesReceiptPreview()
                }
                R.id.menu_trash -> {
                    if(isPrintable){
                        popupMenuActionCallBack.onSalesReceiptRemove()
                    } else {
                        popupMenuActionCallBack.onSalesReceiptTrash()
                    }
                }
                R.id.menu_whatsapp -> {
                    popupMenuActionCallBack.onWhatsApp()
                }
            }
            return true
        }

        /**
         * The ids are esti_copy_menu items retitled by showSaveAndContinueMenu: menu_asestimate is
         * Save & Send or Save & New, menu_asinvoice is Save & Preview, and menu_asproformainvoice
         * is Save & Print. The first item calls onSaveAndContinue for either value of
         * isSaveAndSend, so the listener must track which label was shown.
         */
        private fun onSaveAndContinueItemClick(popupMenuActionCallBack: InvoiceActionListener, isSaveAndSend: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_asestimate -> {
                    if (isSaveAndSend) {
                        popupMenuActionCallBack.onSaveAndContinue()
                    } else{
                        popupMenuActionCallBack.onSaveAndContinue()
                    }
                }
                R.id.menu_asinvoice -> {
                    popupMenuActionCallBack.onPreview()
                }
                R.id.menu_asproformainvoice -> {
                    popupMenuActionCallBack.onPrint()
                }
            }
            return true
        }

        /**
         * isPrintable changes two mappings. Delete calls onPeopleTrash when it is true and
         * onPeopleDelete when it is false; move-to-active calls onPeopleArchive when it is true
         * and onPeopleMoveToActive when it is false. Example: with isPrintable true in the trash
         * view, tapping Delete runs onPeopleTrash. Duplicate is reported as
         * onPeopleOptionSelected(0).
         */
        private fun onStatusFilterItemClick(popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_archive -> {
                    popupMenuActionCallBack.onPeopleArchive()
                }
                R.id.menu_delete -> {
                    if (isPrintable) {
                        popupMenuActionCallBack.onPeopleTrash()
                    } else {
                        popupMenuActionCallBack.onPeopleDelete()
                    }
                }
                R.id.menu_duplicate -> {
                    popupMenuActionCallBack.onPeopleOptionSelected(0)
                }
                R.id.menu_move_to_active -> {
                    if (isPrintable) {
                        popupMenuActionCallBack.onPeopleArchive()
                    } else {
                        popupMenuActionCallBack.onPeopleMoveToActive()
                    }
                }
                R.id.menu_statement -> {
                    popupMenuActionCallBack.onPeopleStatement()
                }
                R.id.menu_trash -> {
                    popupMenuActionCallBack.onPeopleTrash()
                }
                R.id.menu_unarchive -> {
                    popupMenuActionCallBack.onPeopleUnarchive()
                }
            }
            return true
        }

        /**
         * Both tax items come from customer_filter_menu as shown by showTaxMenu; each creates a
         * single tax or a tax group through the listener.
         */
        private fun onTaxMenuItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_new_group_tax -> {
                    popupMenuActionCallBack.onNewTaxGroup()
                }
                R.id.menu_new_tax -> {
                    popupMenuActionCallBack.onNewTax()
                }
            }
            return true
        }

        /**
         * Which of these four items can be reached was already settled by the visibility rules in
         * showTimelogMenu. This handler only maps ids, and true is returned for any id.
         */
        private fun onTimelogItemClick(popupMenuActionCallBack: InvoiceActionListener, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_copy -> {
                    popupMenuActionCallBack.onTimelogDuplicate()
                }
                R.id.menu_create_invoice -> {
                    popupMenuActionCallBack.onTimelogCreateInvoice()
                }
                R.id.menu_delete -> {
                    popupMenuActionCallBack.onTimelogDelete()
                }
                R.id.menu_invoiced -> {
                    popupMenuActionCallBack.onTimelogMarkAsInvoiced()
                }
            }
            return true
        }

        /**
         * Tints the ic_menu_email drawable white, but only when the themeSelectedColor preference
         * equals AppUtils.emailIconTintTheme and AppUtils.isEmailIconTintNeeded(context) is true.
         * It returns nothing and does not assign the drawable to any menu item. Callers invoke it
         * right after giving their email item that same icon resource.
         */
        fun tintEmailIcon(preferences : SharedPreferences, context: Context){
            val currentTheme = preferences.getString("themeSelectedColor", "")
            if (currentTheme == AppUtils.emailIconTintTheme) {
                if (AppUtils.isEmailIconTintNeeded(context)) {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_menu_email)
                    // ContextCompat.getDrawable is declared nullable, so the tint is skipped
                    // instead of failing when no drawable comes back.
                    if (drawable != null) {
                        DrawableCompat.setTint(
                            drawable,
                            ContextCompat.getColor(context, R.color.white)
                        )
                    }
                }
            }
        }


        /**
         * Shows the customer, vendor and both chooser, with each title taken from preferences. Any
         * tap ends in onPeopleOptionSelected through onCustomerFilterItemClick. Unlike most menus
         * here, it neither forces icons nor enables group dividers.
         */
        fun showCustomerFilterMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            // Each menu that opens "MI_Pref" reads its titles from it. A key missing from the file
            // yields the English default passed as the second getString argument.
            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.customer_filter_menu, popupMenu.menu)

            // MenuItem.setVisible returns the same item, so the lookup, the visibility and the
            // following title assignment all act on one object.
            val customerSelect = popupMenu.menu.findItem(R.id.menu_customer).setVisible(true)
            customerSelect.title = sp.getString("CustomerKey", "Customer")

            val vendorSelect = popupMenu.menu.findItem(R.id.menu_vendor).setVisible(true)
            vendorSelect.title = sp.getString("VendorKey", "Vendor")

            val bothSelect = popupMenu.menu.findItem(R.id.menu_both).setVisible(true)
            bothSelect.title = sp.getString("BothKey", "Both")

            popupMenu.show()

            // The listener is attached after show(). Both calls run within this one main-thread
            // call, so the listener is in place before the first tap can be delivered.
            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onCustomerFilterItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Visibility is decided in layers. First the selected entries' invoice state shows or
         * hides the two invoice actions. Then the selection mode, the invoice permission together
         * with module 1, and filterType 3 each run in turn. These later layers only hide items, so
         * any single reason is enough to remove an item.
         */
        fun showTimelogMenu(context: Context, view: View, parcelableTimelogDetailArrayList: ArrayList<ParcelableTimelogDetail>, multipleSelectionPK: ArrayList<String>,
                            isMultiSelect: Boolean, isSingleSelect: Boolean, filterType: Int, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context , view)
            popupMenu.menuInflater.inflate(R.menu.timelog_filter_menu, popupMenu.menu)

            // isInvoice becomes true when any selected entry has an invoicePk that
            // AppUtils.hasValue accepts. hasInvoiceStatus becomes true when any selected entry's
            // billingStatus is "1" or "2". Example: two selected rows, one with billingStatus "2"
            // and the other with an invoicePk, hide both Create Invoice and Mark as Invoiced.
            var isInvoice = false
            var hasInvoiceStatus = false
            // Only entries whose pk appears in multipleSelectionPK are examined, so unselected
            // rows never affect the menu. Each flag can only change from false to true, so one
            // matching entry is enough. An empty selection leaves both flags false, and both
            // invoice actions start visible.
            for (element in parcelableTimelogDetailArrayList) {


                if (multipleSelectionPK.contains(element.pk)) {
                    // invoiceStatus is compared as a string. Only the exact values "1" and "2"
                    // hide Create Invoice; any other value, including null, leaves it visible.
                    if (element.invoiceStatus == "1" || element.invoiceStatus == "2") {
                        hasInvoiceStatus = true
                    }

                    // AppUtils.hasValue decides whether invoiceNo counts as present. One selected
                    // entry that passes is enough to hide Mark as Invoiced.
                    if(AppUtils.hasValue(element.invoiceNo)) {
                        isInvoice = true
                    }
                }
            }


            // Duplicate is made visible here, and none of the later layers hide it, whatever the
            // selection mode, permission or filterType.
            popupMenu.menu.findItem(R.id.menu_copy).setVisible(true).setIcon(R.drawable.ic_menu_duplicate).title = sp.getString("CopyKey", "Duplicate")
            popupMenu.menu.findItem(R.id.menu_invoiced).setVisible(!isInvoice)
            popupMenu.menu.findItem(R.id.menu_create_invoice).setVisible(!hasInvoiceStatus).setIcon(R.drawable.ic_menu_invoice).title = sp.getString("CreateInvoiceKey", "Create Invoice")

            // This is a second lookup of the item whose visibility was set two lines earlier; only
            // its icon and title change here.
            popupMenu.menu.findItem(R.id.menu_invoiced).setIcon(R.drawable.ic_menu_mark_as_invoiced).title = sp.getString("MarkAsInvoicedKey", "Mark as Invoiced")
            popupMenu.menu.findItem(R.id.menu_delete).setIcon(R.drawable.ic_menu_trash).title = sp.getString("backupActionSheetDelete", "Delete")

            // Colours red whichever item sits at index 3 of timelog_filter_menu in inflation
            // order, counting hidden items. Reordering that resource moves the red title onto
            // another item. The span runs from 0 to the title's length, so the whole title is
            // coloured.
            val deleteTitle = SpannableString(popupMenu.menu.getItem(3).title)
            deleteTitle.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), 0, deleteTitle.length, 0)
            popupMenu.menu.getItem(3).title = deleteTitle

            // In multi-select only Duplicate remains among these four items. In single-select only
            // Delete is hidden. With neither mode set, the earlier choices stand.
            if (isMultiSelect) {
                popupMenu.menu.findItem(R.id.menu_invoiced).isVisible = false
                popupMenu.menu.findItem(R.id.menu_create_invoice).isVisible = false
                popupMenu.menu.findItem(R.id.menu_delete).isVisible = false
            } else if (isSingleSelect) {
                popupMenu.menu.findItem(R.id.menu_delete).isVisible = false
            }

            // Create Invoice is hidden when the invoice permission is read-only or none, or when
            // AppUtils.isModuleEnabled(1) is false. This runs after the invoice-state test, so
            // either reason alone hides it.
            if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                popupMenu.menu.findItem(R.id.menu_create_invoice).isVisible = false
            }

            // A filterType of 3 hides both invoice actions, whatever the selection and
            // permissions.
            if (filterType == 3) {
                popupMenu.menu.findItem(R.id.menu_create_invoice).isVisible = false
                popupMenu.menu.findItem(R.id.menu_invoiced).isVisible = false
            }

            // PopupMenu leaves item icons out by default. Forcing them on before show() makes the
            // first display include the icons set above.
            forceShowIcons(popupMenu)

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onTimelogItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Offers copy targets for a document. invoiceType 17 gives menu_asinvoice and
         * menu_ascreditnote bill and debit-note titles and hides the estimate and proforma items.
         * Any other type shows all four items plus the delivery-challan item. A second pass then
         * hides each target whose role permission is none or read-only, or whose module check
         * fails.
         */
        fun showInvoiceCopyMenu(context: Context, invoiceType: Int, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.invoice_copy_menu, popupMenu.menu)

            // In the 17 branch, the estimate and proforma items still get titles while being
            // hidden. The permission pass below only ever hides items, so they stay hidden.
            if (invoiceType == 17) {
                val asBill = popupMenu.menu.findItem(R.id.menu_asinvoice)
                asBill.isVisible = true
                asBill.title = sp.getString("AsBillTitleKey", "As Bill")

                val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate)
                asEstimate.isVisible = false
                asEstimate.title = sp.getString("AsEstimateKey", "As Estimate")

                val asDebitNote = popupMenu.menu.findItem(R.id.menu_ascreditnote)
                asDebitNote.isVisible = true
                asDebitNote.title = sp.getString("AsDebitNoteTitleKey", "As Debit Note")

                val asPIN = popupMenu.menu.findItem(R.id.menu_asproformainvoice)
                asPIN.isVisible = false
                asPIN.title = sp.getString("AsProformaInvoiceKey", "As Proforma Invoice")

            } else {
                val asInvoice = popupMenu.menu.findItem(R.id.menu_asinvoice)
                asInvoice.isVisible = true
                asInvoice.title = sp.getString("AsInvoiceKey", "As Invoice")

                val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate)
                asEstimate.isVisible = true
                asEstimate.title = sp.getString("AsEstimateKey", "As Estimate")

                val asCreditNote = popupMenu.menu.findItem(R.id.menu_ascreditnote)
                asCreditNote.isVisible = true
                asCreditNote.title = sp.getString("AsCreditNote", "As Credit Note")

                val asPIN = popupMenu.menu.findItem(R.id.menu_asproformainvoice)
                asPIN.isVisible = true
                asPIN.title = sp.getString("AsProformaInvoiceKey", "As Proforma Invoice")
            }

            // The permission pass depends on the type. For 17, menu_asinvoice is tested against
            // the bill permission with module 17, and menu_ascreditnote against the bill
            // permission with module 18. For other types they are tested against invoice with
            // module 1 and creditNote with module 4. Proforma (module 13) and estimate (module 2)
            // use the same tests in both branches.
            if (invoiceType == 17) {
                if (AppConstants.rolePermissions.bill == ActivityConstants.noPermission() || AppConstants.rolePermissions.bill == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(17)) {
                    popupMenu.menu.findItem(R.id.menu_asinvoice).isVisible = false
                }

                if (AppConstants.rolePermissions.proforma == ActivityConstants.noPermission() || AppConstants.rolePermissions.proforma == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(13)) {

                    popupMenu.menu.findItem(R.id.menu_asproformainvoice).isVisible = false
                }

                if (AppConstants.rolePermissions.estimate == ActivityConstants.noPermission() || AppConstants.rolePermissions.estimate == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(2)) {

                    popupMenu.menu.findItem(R.id.menu_asestimate).isVisible = false
                }
                if (AppConstants.rolePermissions.bill == ActivityConstants.noPermission() || AppConstants.rolePermissions.bill == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(18)) {

                    popupMenu.menu.findItem(R.id.menu_ascreditnote).isVisible = false
                }
            } else {
                if (AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(1)) {
                    popupMenu.menu.findItem(R.id.menu_asinvoice).isVisible = false
                }

                if (AppConstants.rolePermissions.proforma == ActivityConstants.noPermission() || AppConstants.rolePermissions.proforma == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(13)) {

                    popupMenu.menu.findItem(R.id.menu_asproformainvoice).isVisible = false
                }

                if (AppConstants.rolePermissions.estimate == ActivityConstants.noPermission() || AppConstants.rolePermissions.estimate == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(2)) {

                    popupMenu.menu.findItem(R.id.menu_asestimate).isVisible = false
                }

                if (AppConstants.rolePermissions.creditNote == ActivityConstants.noPermission() || AppConstants.rolePermissions.creditNote == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(4)) {
                    popupMenu.menu.findItem(R.id.menu_ascreditnote).isVisible = false
                }

                // Only the branch for types other than 17 makes the delivery-challan item visible,
                // and no permission or module check is applied to it.
                val dc = popupMenu.menu.findItem(R.id.menu_dc)
                dc.isVisible = true
                dc.title = sp.getString("AsDCTitleKey", "As Delivery Challan")


            }

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onInvoiceCopyItemClick(popupMenuActionCallBack, it)
            })
        }

        /**
         * Turns on separators between the item groups defined in a menu resource.
         * Menu.setGroupDividerEnabled exists from API 28 (P); older levels go through MenuCompat.
         */
        fun enableGroupDividers(popup: PopupMenu) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                popup.menu.setGroupDividerEnabled(true)
            } else {
                MenuCompat.setGroupDividerEnabled(popup.menu, true)
            }
        }

        /**
         * Builds the people action menu from customer_filter_menu for three cases: the active
         * string, the menu_archive string, and any other value, which gets the move-to-active and
         * delete set. Titles and icons are set per filter first. A second pass then sets
         * visibility per filter and selection mode. isPrintable additionally gates Statement in
         * the active and archive views, and it changes what delete and move-to-active call.
         */
        fun showStatusFilterMenu(context: Context, view: View, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, isPrintable: Boolean, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.customer_filter_menu, popup.menu)


            // statusFilter is compared with localised resource strings, so callers must pass that
            // same resource text. Any value that matches neither the active nor the archive string
            // lands in the final branch.
            if (statusFilter == context.resources.getString(R.string.active)) {

                val copy = popup.menu.findItem(R.id.menu_duplicate)
                copy.setIcon(R.drawable.ic_menu_duplicate)
                copy.title = sp.getString("CopyKey", "Duplicate")

                val archive = popup.menu.findItem(R.id.menu_archive)
                archive.setIcon(R.drawable.ic_menu_archive)
                archive.title = sp.getString("ArchiveTitleKey", "Archive")

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash)
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                // Statement gets its icon and title only when isPrintable is false. The visibility
                // pass below also touches it only in that case, so with isPrintable true it keeps
                // the visibility set in the menu resource.
                if (!isPrintable) {
                    val statement = popup.menu.findItem(R.id.menu_statement)
                    statement.setIcon(R.drawable.ic_menu_statement)
                    statement.title = sp.getString("StatementKey", "Statement")
                }

            } else if (statusFilter == context.getString(R.string.menu_archive)) {

                val unArchive = popup.menu.findItem(R.id.menu_unarchive)
                unArchive.setIcon(R.drawable.ic_menu_unarchive)
                unArchive.title = sp.getString("UnArchiveTitleKey", "Unarchive")

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash)
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                if (!isPrintable) {
                    val statement = popup.menu.findItem(R.id.menu_statement)
                    statement.setIcon(R.drawable.ic_menu_statement)
                    statement.title = sp.getString("StatementKey", "Statement")
                }

            } else {
                // This is the view for any filter other than active or archive; only
                // move-to-active and delete are prepared.
                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active)
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")

                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash)
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")
            }

            // Multi-select hides every action prepared for the current filter, including Statement
            // when isPrintable is false, so none of the actions prepared above stays visible.
            if (isMultiSelect) {
                if (statusFilter == context.resources.getString(R.string.active)) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_archive).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                    if (!isPrintable) {
                        popup.menu.findItem(R.id.menu_statement).isVisible = false
                    }

                } else if (statusFilter == context.getString(R.string.menu_archive)) {

                    popup.menu.findItem(R.id.menu_unarchive).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                    if (!isPrintable) {
                        popup.menu.findItem(R.id.menu_statement).isVisible = false
                    }

                } else {

                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                }

            } else if (isSingleSelect) {

                // Single-select keeps the main actions. In the archive view it hides trash, and in
                // the last view it hides delete. In the active view trash is not touched here, so
                // it keeps its visibility from the resource.
                if (statusFilter == context.resources.getString(R.string.active)) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = true
                    popup.menu.findItem(R.id.menu_archive).isVisible = true

                    if (!isPrintable) {
                        popup.menu.findItem(R.id.menu_statement).isVisible = true
                    }

                } else if (statusFilter == context.getString(R.string.menu_archive)) {

                    popup.menu.findItem(R.id.menu_unarchive).isVisible = true
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                    if (!isPrintable) {
                        popup.menu.findItem(R.id.menu_statement).isVisible = true
                    }


                } else {
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = true
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                }
            } else {

                // With neither selection mode, every action prepared for the current filter is
                // made visible.
                if (statusFilter == context.resources.getString(R.string.active)) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = true
                    popup.menu.findItem(R.id.menu_archive).isVisible = true
                    popup.menu.findItem(R.id.menu_trash).isVisible = true

                    if (!isPrintable) {
                        popup.menu.findItem(R.id.menu_statement).isVisible = true
                    }

                } else if (statusFilter == context.getString(R.string.menu_archive)) {

                    popup.menu.findItem(R.id.menu_unarchive).isVisible = true
                    popup.menu.findItem(R.id.menu_trash).isVisible = true

                    if (!isPrintable) {
                        popup.menu.findItem(R.id.menu_statement).isVisible = true
                    }

                } else {

                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = true
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                // isPrintable is captured by the lambda, so taps are routed with the same value
                // that shaped this menu's Statement item.
                return@OnMenuItemClickListener onStatusFilterItemClick(popupMenuActionCallBack, isPrintable, it)
            })
        }

        /**
         * In the trash view only delete and move-to-active are prepared, and either selection mode
         * hides both. Otherwise duplicate, apply-to-invoice, email, trash, preview and WhatsApp
         * are prepared. isPrintable chooses between email with Print & Preview and the PDF
         * settings entry with WhatsApp. invoiceType 18 switches the apply item to bill wording.
         * Selection mode and permissions hide items last.
         */
        fun showCreditNoteMenu(
            context: Context,
            view: View,
            statusFilter: String,
            isMultiSelect: Boolean,
            isSingleSelect: Boolean,
            popupMenuActionCallBack: InvoiceActionListener,
            isPrintable: Boolean,
            applyInvoice: Boolean,
            canEmail: Boolean,
            invoiceType: Int
        ) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.credit_main_menu, popup.menu)

            // Dividers are enabled before any item is changed. The grouping itself comes from
            // credit_main_menu.
            enableGroupDividers(popup)

            // Only an exact match with the menu_trash resource string selects the trash view;
            // every other value gets the full action set.
            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")


                // Either selection mode hides both trash-view actions. They stay visible only when
                // neither mode is set.
                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {

                val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                duplicate.title = sp.getString("CopyKey", "Duplicate")

                // For invoiceType 18 the apply item shows exactly when applyInvoice is true, with
                // the bill icon and title. For other types the same rule holds, except that the
                // item is hidden outright when the app's package name equals the fixed package
                // string.
                if (invoiceType == 18) {
                    val applyToInvoice = popup.menu.findItem(R.id.menuApplyToInvoice)
                    applyToInvoice.setIcon(R.drawable.ic_menu_bill).isVisible = applyInvoice
                    applyToInvoice.title = sp.getString("ApplyToBillTitleKey", "Apply to Bill")
                } else {
                    if (context.packageName != "com.evdedor.posandroid") {
                        val applyToInvoice = popup.menu.findItem(R.id.menuApplyToInvoice)
                        applyToInvoice.setIcon(R.drawable.ic_menu_invoice).isVisible = applyInvoice
                        applyToInvoice.title = sp.getString("ApplyToInvoiceTitleKey", "Apply to Invoice")
                    } else {
                        popup.menu.findItem(R.id.menuApplyToInvoice).isVisible = false
                    }
                }

                // With isPrintable true, email follows canEmail. With isPrintable false, email is
                // hidden and the apply item is set visible again when applyInvoice holds and the
                // package check passes.
                if (isPrintable) {

                    if (canEmail) {
                        val email = popup.menu.findItem(R.id.menu_email)
                        email.setIcon(R.drawable.ic_menu_email).isVisible = true
                        email.title = sp.getString("EmailKey", "Email")

                        //colouring email icon white
                        tintEmailIcon(sp, context)
                    } else {

                        popup.menu.findItem(R.id.menu_email).isVisible = false
                    }

                } else {

                    popup.menu.findItem(R.id.menu_email).isVisible = false

                    // For invoiceType 18 this can only confirm what the block above already set,
                    // since that block made the apply item's visibility equal applyInvoice.
                    if (applyInvoice && context.packageName != "com.evdedor.posandroid") {
                        popup.menu.findItem(R.id.menuApplyToInvoice).isVisible = true
                    }
                }

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                // isPrintable also decides the preview item's meaning. True gives it the preview
                // icon and Print & Preview title; false turns it into the PDF & Print Settings
                // entry.
                if (isPrintable) {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.ic_menu_preview).isVisible = true
                    preview.title = sp.getString("PrintNPreview", "Print & Preview")

                } else {
                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.pdf_print_settings).isVisible = true
                    preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")
                }

                // The WhatsApp item is considered only when AppUtils reports it enabled and not
                // restricted; otherwise its visibility is left as inflated. The cast requires the
                // caller to pass an Activity as context.
                if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context as Activity)) {
                    val whatsappPref = sp.getString("whatsapp", "")
                    // The stored "whatsapp" preference must trim to exactly "N", and isPrintable
                    // must be false. Otherwise WhatsApp is hidden.
                    if (whatsappPref!!.trim() == "N" && !isPrintable) {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                        // The connection is opened only to read one module setting and is closed
                        // before the menu is shown.
                        val dynamicDbHelper = DatabaseHelper2(context)
                        dynamicDbHelper.openConnection()

                        val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                        whatsapp.setIcon(R.drawable.ic_whatsapp)
                        whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                        // This overwrites the true set just above, so the final visibility is
                        // whatever AppUtils.isSettingEnabled returns for getModuleSetting(0, 2,
                        // "whatsapp").
                        whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                        dynamicDbHelper.closeConnection()
                    } else {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                    }
                }

                // Multi-select hides duplicate, email and trash, and single-select hides only
                // trash. Apply-to-invoice, preview and WhatsApp are not affected by either mode.
                if (isMultiSelect) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                } else if (isSingleSelect) {
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }

                // A read-only settings permission hides preview whatever isPrintable is. When
                // isPrintable is false, a creditNote permission of none also hides it.
                if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }

                if (!isPrintable) {
                    if (AppConstants.rolePermissions.creditNote == ActivityConstants.noPermission()) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }
                }

            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onCreditNoteItemClick(
                    popupMenuActionCallBack,
                    isPrintable,
                    it
                )

            })
        }

        /**
         * documentType 18 gives the single copy item the debit-note title, and any other value
         * uses the credit-note title. The item's visibility is left as inflated, and no permission
         * check is made.
         */
        fun showCreditCopyMenu(context: Context, view: View, documentType: Int, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.credit_copy_menu, popupMenu.menu)

            if (documentType == 18) {
                val asCreditNote = popupMenu.menu.findItem(R.id.menu_ascredit)
                asCreditNote.title = sp.getString("AsDebitNoteTitleKey", "As Debit Note")
            } else {
                val asCreditNote = popupMenu.menu.findItem(R.id.menu_ascredit)
                asCreditNote.title = sp.getString("AsCreditNote", "As Credit Note")
            }

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onCreditCopyItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Reuses esti_copy_menu. menu_asinvoice keeps the invoice title, menu_asestimate is
         * retitled with the delivery-challan text, and menu_asproformainvoice is hidden.
         */
        fun showEstimateCopyMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.esti_copy_menu, popupMenu.menu)

            val asInvoice = popupMenu.menu.findItem(R.id.menu_asinvoice).setVisible(true)
            asInvoice.title = sp.getString("AsInvoiceKey", "As Invoice")

            val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate).setVisible(true)
            asEstimate.title = sp.getString("AsDCTitleKey", "As Delivery Challan")

            val asPI = popupMenu.menu.findItem(R.id.menu_asproformainvoice).setVisible(false)
            asPI.title = sp.getString("AsProformaInvoiceKey", "As Proforma Invocie")

            // Only the retitled delivery-challan item is tested, against the deliverychallan
            // permission; the invoice item gets no permission or module check in this menu.
            if (AppConstants.rolePermissions.deliverychallan == ActivityConstants.noPermission() || AppConstants.rolePermissions.deliverychallan == ActivityConstants.readOnlyPermission()) {

                popupMenu.menu.findItem(R.id.menu_asestimate).isVisible = false
            }


            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onEstimateCopyItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Action menu for estimate lists. In the trash view only delete and move-to-active are
         * prepared, and either selection mode hides them. Otherwise canEmail controls several
         * items at once: email, the preview label, WhatsApp, convert-to-invoice, and the delete
         * and trash routing in onEstimateItemClick. The return flags drive one shared return item,
         * and permission checks run last.
         */
        fun showEstimateMenu(context: Context, view: View, canConvertToInvoice: Boolean, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, popupMenuActionCallBack: InvoiceActionListener, canEmail: Boolean,
                             isSent: Boolean, isPartialReturnUndo: Boolean, isPartialReturnItemsVisible: Boolean, isSetStatusVisible: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.esti_main_menu, popup.menu)

            enableGroupDividers(popup)

            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")


                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }

            } else {
                if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context as Activity)) {
                    val whatsappPref = sp.getString("whatsapp", "")
                    // WhatsApp needs the trimmed preference to equal "N" and canEmail to be false.
                    // The module setting read from DatabaseHelper2 then sets its final visibility.
                    if (whatsappPref!!.trim() == "N") {

                        if (!canEmail) {

                            popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                            val dynamicDbHelper = DatabaseHelper2(context)
                            dynamicDbHelper.openConnection()

                            val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                            whatsapp.setIcon(R.drawable.ic_whatsapp)
                            whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                            whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                            dynamicDbHelper.closeConnection()

                        } else {
                            popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                        }
                    } else {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                    }
                }

                val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                duplicate.title = sp.getString("CopyKey", "Duplicate")

                if (canEmail) {

                    val email = popup.menu.findItem(R.id.menu_email)
                    email.setIcon(R.drawable.ic_menu_email).isVisible = true
                    email.title = sp.getString("EmailKey", "Email")

                    //colouring email icon white
                    tintEmailIcon(sp, context)
                } else {
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                }

                // isSetStatusVisible can only show Set Status. When it is false the item keeps its
                // inflated visibility, and multi-select may hide it later.
                if (isSetStatusVisible) {
                    val setStatus = popup.menu.findItem(R.id.menu_setstatus)
                    setStatus.setIcon(R.drawable.ic_menu_mark_as_invoiced).isVisible = true
                    setStatus.title = sp.getString("SetStatusKey", "Set Status")
                }

                if (canConvertToInvoice) {
                    val convertToInvoice = popup.menu.findItem(R.id.menu_convert_to_invoice)
                    convertToInvoice.setIcon(R.drawable.ic_menu_invoice).isVisible = true
                    convertToInvoice.title = sp.getString("ConvertToInvoicekey", "Convert to Invoice")
                } else {
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                }

                // Both return flags drive the same menu_return_items item, and the undo check runs
                // second. With both true, the item shows the Undo Partial Return title. With only
                // isPartialReturnUndo true, it is shown even though this block just hid it.
                if (isPartialReturnItemsVisible) {
                    val returnItems = popup.menu.findItem(R.id.menu_return_items)
                    returnItems.setIcon(R.drawable.ic_return_items).isVisible = true
                    returnItems.title = sp.getString("ReturnItemsTitleKey", "Return Items")
                } else {
                    popup.menu.findItem(R.id.menu_return_items).isVisible = false
                }

                if (isPartialReturnUndo) {
                    val returnItems = popup.menu.findItem(R.id.menu_return_items)
                    returnItems.setIcon(R.drawable.ic_return_items).isVisible = true
                    returnItems.title = sp.getString("UndoPartialReturnTitleKey", "Undo Partial Return")
                }


                // In this menu canEmail, not isPrintable, chooses between Print & Preview and PDF
                // & Print Settings.
                if (canEmail) {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.ic_menu_preview).isVisible = true
                    preview.title = sp.getString("PrintNPreview", "Print & Preview")

                } else {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.pdf_print_settings).isVisible = true
                    preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")
                }

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")


                // Multi-select hides six items, including return items; preview and WhatsApp
                // remain as set above.
                if (isMultiSelect) {
                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                    popup.menu.findItem(R.id.menu_setstatus).isVisible = false
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    popup.menu.findItem(R.id.menu_return_items).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                } else if (isSingleSelect) {
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }

                if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }

                // With canEmail false, convert is hidden for a read-only or none invoice
                // permission or module 1 off, and preview is hidden for a deliverychallan
                // permission of none. With canEmail true, convert is hidden in every case,
                // whatever canConvertToInvoice says.
                if (!canEmail) {
                    if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                        popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    }

                    if (AppConstants.rolePermissions.deliverychallan == ActivityConstants.noPermission()) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }

                } else {
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onEstimateItemClick(
                    popupMenuActionCallBack,
                    canEmail,
                    it
                )

            })
        }

        /**
         * Uses the same resource as showEstimateCopyMenu, but each item is titled for its own
         * target. Each is hidden when its permission is none or read-only or its module is off:
         * invoice with module 1, proforma with module 13, estimate with module 2.
         */
        fun showEstimateConvertMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.esti_copy_menu, popupMenu.menu)

            val asInvoice = popupMenu.menu.findItem(R.id.menu_asinvoice).setVisible(true)
            asInvoice.title = sp.getString("AsInvoiceKey", "As Invoice")

            val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate).setVisible(true)
            asEstimate.title = sp.getString("AsEstimateKey", "As Estimate")

            val asPI = popupMenu.menu.findItem(R.id.menu_asproformainvoice).setVisible(true)
            asPI.title = sp.getString("AsProformaInvoiceKey", "As Proforma Invocie")

            if (AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(1)) {
                popupMenu.menu.findItem(R.id.menu_asinvoice).isVisible = false
            }

            if (AppConstants.rolePermissions.proforma == ActivityConstants.noPermission() || AppConstants.rolePermissions.proforma == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(13)) {

                popupMenu.menu.findItem(R.id.menu_asproformainvoice).isVisible = false
            }

            if (AppConstants.rolePermissions.estimate == ActivityConstants.noPermission() || AppConstants.rolePermissions.estimate == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(2)) {
                popupMenu.menu.findItem(R.id.menu_asestimate).isVisible = false
            }

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onEstimateConvertItemClick(popupMenuActionCallBack, it)
            })
        }

        /**
         * Detail-screen variant of the estimate menu. Here isPrintable, not canEmail, drives the
         * email and preview choices and WhatsApp. Set Status is always prepared, packing slip is
         * shown in the non-trash view, and there is no return item. canEmail matters only when
         * isPrintable is true.
         */
        fun showEstimateDetailMenu(context: Context, view: View, canConvertToInvoice: Boolean, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean,
                                   canEmail: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.esti_main_menu, popup.menu)

            enableGroupDividers(popup)

            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")


                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {

                val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                duplicate.title = sp.getString("CopyKey", "Duplicate")

                // Email appears only when isPrintable and canEmail are both true; either one false
                // hides it.
                if (isPrintable) {
                    if (canEmail) {
                        val email = popup.menu.findItem(R.id.menu_email)
                        email.setIcon(R.drawable.ic_menu_email).isVisible = true
                        email.title = sp.getString("EmailKey", "Email")

                        //colouring email icon white
                        tintEmailIcon(sp, context)
                    } else {
                        popup.menu.findItem(R.id.menu_email).isVisible = false
                    }

                } else {
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                }

                // Unlike showEstimateMenu, Set Status has no caller flag here; outside the trash
                // view only multi-select hides it.
                val setStatus = popup.menu.findItem(R.id.menu_setstatus)
                setStatus.setIcon(R.drawable.ic_menu_mark_as_invoiced).isVisible = true
                setStatus.title = sp.getString("SetStatusKey", "Set Status")

                if (canConvertToInvoice) {
                    val convertToInvoice = popup.menu.findItem(R.id.menu_convert_to_invoice)
                    convertToInvoice.setIcon(R.drawable.ic_menu_invoice).isVisible = true
                    convertToInvoice.title = sp.getString("ConvertToInvoicekey", "Convert to Invoice")
                } else {
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                }


                if (isPrintable) {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.ic_menu_preview).isVisible = true
                    preview.title = sp.getString("PrintNPreview", "Print & Preview")

                } else {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.pdf_print_settings).isVisible = true
                    preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")
                }

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                // WhatsApp is offered only when isPrintable is false, the preference trims to "N"
                // and the module setting allows it.
                if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context as Activity)) {
                    val whatsappPref = sp.getString("whatsapp", "")
                    if (whatsappPref!!.trim() == "N" && !isPrintable) {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                        val dynamicDbHelper = DatabaseHelper2(context)
                        dynamicDbHelper.openConnection()

                        val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                        whatsapp.setIcon(R.drawable.ic_whatsapp)
                        whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                        whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                        dynamicDbHelper.closeConnection()
                    } else {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                    }
                }

                // Packing slip is made visible in the non-trash view, and no later pass here hides
                // it, multi-select included.
                val packingSlip = popup.menu.findItem(R.id.menu_packing_slip)
                packingSlip.setIcon(R.drawable.ic_menu_packing_slip)
                packingSlip.title = sp.getString("PackingSlipTitleKey", "Packing Slip")
                packingSlip.isVisible = true

                if (isMultiSelect) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                    popup.menu.findItem(R.id.menu_setstatus).isVisible = false
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                } else if (isSingleSelect) {
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }

                if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }

                // Both branches apply the same invoice test to convert-to-invoice. Only the
                // non-printable branch adds the estimate no-permission check that hides preview.
                if (isPrintable) {

                    if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                        popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    }

                } else {

                    if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                        popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    }

                    if (AppConstants.rolePermissions.estimate == ActivityConstants.noPermission()) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }
                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onEstimateDetailItemClick(
                    popupMenuActionCallBack,
                    isPrintable,
                    it
                )
            })
        }

        /**
         * One item, titled from AsExpenseKey, with no permission check; a tap leads to
         * onCopyAsExpense.
         */
        fun showExpenseCopyMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.expense_copy_menu, popupMenu.menu)

            val asEstimate = popupMenu.menu.findItem(R.id.menu_asexpense)
            asEstimate.title = sp.getString("AsExpenseKey", "As Expense")

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onExpenseCopyItemClick(popupMenuActionCallBack, it)
            })
        }

        /**
         * In the trash view delete and move-to-active are prepared, and either selection mode
         * hides both. Otherwise duplicate, trash and create-invoice are prepared. Create-invoice
         * depends on the package check and on the invoice permission with module 1. No group
         * dividers are enabled for this menu.
         */
        fun showExpenseMenu(context: Context, view: View, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.expense_main_menu, popup.menu)


            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")

                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {

                val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                duplicate.title = sp.getString("CopyKey", "Duplicate")

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                val createInvoice = popup.menu.findItem(R.id.menu_create_invoice)
                createInvoice.setIcon(R.drawable.ic_menu_invoice).isVisible = true
                createInvoice.title = sp.getString("CreateInvoiceKey", "Create Invoice")
                // This replaces the true set on the chained call above. The package check decides
                // first, and the permission pass can only hide the item further.
                createInvoice.isVisible = context.packageName != "com.evdedor.posandroid"

                // Multi-select hides trash and duplicate, and single-select hides only trash.
                // Create Invoice is not affected by either mode.
                if (isMultiSelect) {

                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false

                } else if (isSingleSelect) {

                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }

                if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                    popup.menu.findItem(R.id.menu_create_invoice).isVisible = false
                }

            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onExpenseItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Only menu_export from customer_filter_menu is configured, retitled Import with the
         * import icon. The other items in that resource keep their inflated visibility.
         */
        fun showImportMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.customer_filter_menu, popup.menu)

            val exportImport = popup.menu.findItem(R.id.menu_export)
            exportImport.setIcon(R.drawable.ic_menu_import).isVisible = true
            exportImport.title = sp.getString("ImportKey", "Import")

            forceShowIcons(popup)

            popup.show()
            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onImportItemClick(popupMenuActionCallBack, it)

            })
        }

        fun forceShowIcons(popup: PopupMenu) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // PopupMenu.setForceShowIcon is public only from API 29 (Q), so this branch runs
                // only there.
                popup.setForceShowIcon(true)
            } else {
                // Older platforms have no public API, so the internal popup helper is switched via reflection
                try {
                    // The private field and method are looked up by name. If either is missing on
                    // a device, the exception is printed, execution continues, and the menu is
                    // shown without icons.
                    val declaredField = PopupMenu::class.java.getDeclaredField("mPopup")
                    declaredField.isAccessible = true
                    val menuPopupHelper = declaredField.get(popup)
                    menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                        .invoke(menuPopupHelper, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * Opens DatabaseHelper around a few queries that decide which credit-note actions apply to
         * an invoice. Create New is always shown. Apply Existing needs an open invoice and some
         * Unused or Partial credit note for peoplePk in selectedCurrency. The view item needs
         * db.hasCreditNotes to be true for the all filter. documentType 17 switches the view title
         * to debit notes.
         */
        fun showCreditNoteOptionsMenu(context: Activity, invoiceStatus: String, selectedCurrency: String, view: View,
                                      peoplePk: String, invoicePk: String, documentType: Int, popupMenuActionCallBack: InvoiceActionListener) {


            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.invoice_credite_note_menu, popup.menu)

            val creatNew = popup.menu.findItem(R.id.menu_create_new)
            creatNew.title = sp.getString("CreateNewKey", "Create New")
            creatNew.isVisible = true


            // The database stays open only for the queries below and is closed before show(), so
            // taps on the menu do not depend on it.
            val db = DatabaseHelper(context)
            db.openDatabase()

            val applyExisting = popup.menu.findItem(R.id.menu_apply_existing)
            applyExisting.title = sp.getString("ApplyExitingTitleKey", "Apply Existing")
            // The && and || short-circuit. A status equal to the paid or void resource string
            // hides the item without querying, and the Partial count is queried only when the
            // Unused count is 0. Example: a status matching neither, with Unused 0 and Partial 2,
            // shows Apply Existing.
            applyExisting.isVisible = (invoiceStatus != context.resources.getString(R.string.paid) && invoiceStatus != context.resources.getString(R.string.void_status)
                    && (db.getCreditNoteCount("Unused", peoplePk, selectedCurrency) > 0 || db.getCreditNoteCount("Partial", peoplePk, selectedCurrency) > 0))

            val viewExisting = popup.menu.findItem(R.id.menu_credit_notes)
            if (documentType == 17) {
                viewExisting.title = sp.getString("DebitNotesTitleKey", "Debit Notes")
            } else {
                viewExisting.title = sp.getString("CreditNotesKey", "Credit Notes")
            }


            // hasCreditNotes also receives invoicePk and the menu_all resource string. Its result
            // alone decides whether the credit-notes list is offered.
            val statusAll = db.hasCreditNotes(context.resources.getString(R.string.menu_all), peoplePk, selectedCurrency, invoicePk)

            viewExisting.isVisible = statusAll

            db.closeDatabase()

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onCreditNoteOptionsItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Detail-screen invoice menu. A state equal to "deleted" or the stored Trash title selects
         * the trash view. Otherwise status, compared with localised strings for sent, partial,
         * draft and void, chooses the mark-as and reminder actions. Paid and void hide payments.
         * The packing-slip and delivery-note flags must equal 1 for those items to show. Selection
         * mode and permissions hide items last.
         */
        fun showInvoiceDetailMenu(context: Activity, view: View, state: String, status: String, isMultiSelect: Boolean,
                                  isSingleSelect: Boolean, packingSlipFlag: Int, deliveryNoteFlag: Int,
                                  isSignatureEnabled: Boolean, invoiceType: Int, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            // Gravity.START aligns the popup with the anchor's start edge; the other menus here
            // use the default gravity.
            val popup = PopupMenu(context, view, Gravity.START)
            popup.menuInflater.inflate(R.menu.invo_detail_main_menu, popup.menu)

            enableGroupDividers(popup)
            val deleted = "deleted"

            // Either test is enough: a lowercased match with "deleted", or a case-insensitive
            // match with the TrashKey preference, which defaults to "Trash".
            if (state.lowercase() == deleted || state.equals(sp.getString("TrashKey", "Trash"), ignoreCase = true)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.isVisible = true
                delete.setIcon(R.drawable.ic_menu_trash)
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.isVisible = true
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active)
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")

                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {
                val copy = popup.menu.findItem(R.id.menu_duplicate)
                copy.isVisible = true
                copy.setIcon(R.drawable.ic_menu_duplicate)
                copy.title = sp.getString("CopyKey", "Duplicate")
                // Duplicate is made visible and then overwritten, so it ends hidden only when
                // status equals the void resource string.
                copy.isVisible = status != context.resources.getString(R.string.void_status)

                val creditNotes = popup.menu.findItem(R.id.menu_creditnote)
                creditNotes.isVisible = true

                // The credit-note item is shown in every non-trash case. invoiceType 17 gives it
                // the debit-note icon and title. Multi-select and the creditNote permission check
                // below can still hide it.
                if (invoiceType == 17) {
                    creditNotes.setIcon(R.drawable.ic_menu_debitnote)
                    creditNotes.title = sp.getString("DebitNotesTitleKey", "Debit Notes")
                    creditNotes.isVisible = true
                } else {
                    creditNotes.setIcon(R.drawable.ic_menu_creditnote)
                    creditNotes.title = sp.getString("CreditNotesKey", "Credit Notes")
                    creditNotes.isVisible = true
                }

                val signatureRequest = popup.menu.findItem(R.id.menu_signature_request)
                signatureRequest.isVisible = true
                signatureRequest.setIcon(R.drawable.ic_menu_signature_request)
                signatureRequest.title = sp.getString("SignatureRequestKey", "Signature Request")
                // Signature request needs isSignatureEnabled and the sync_status preference to be
                // true; sync_status defaults to false when the key is absent.
                signatureRequest.isVisible = isSignatureEnabled && sp.getBoolean("sync_status", false)

                // Sent offers draft, void and payment reminder; partial offers only the reminder;
                // draft offers mark as sent and void; void offers mark as draft. Any other status,
                // paid included, hides all four. In the sent and draft cases, the package check
                // can skip void and the reminder, leaving them as inflated.
                if (status == context.resources.getString(R.string.menu_sent)) {
                    val markAsDraft = popup.menu.findItem(R.id.menu_mark_as_draft)
                    markAsDraft.isVisible = true
                    markAsDraft.setIcon(R.drawable.ic_menu_mark_as_invoiced)
                    markAsDraft.title = sp.getString("markAsDraftMsgKey", "Mark as Draft")

                    if(!context.packageName.equals("com.evdedor.posandroid")) {
                        val markAsVoid = popup.menu.findItem(R.id.menu_mark_as_void)
                        markAsVoid.isVisible = true
                        markAsVoid.setIcon(R.drawable.ic_menu_mark_as_void)
                        markAsVoid.title = sp.getString("MarkAsVoidMsgKey", "Mark as Void")
                    }

                    if(!context.packageName.equals("com.evdedor.posandroid")) {
                        val paymentReminder = popup.menu.findItem(R.id.menu_payment_reminder)
                        paymentReminder.isVisible = true
                        paymentReminder.setIcon(R.drawable.bell_outline)
                        paymentReminder.title = sp.getString("PaymentReminderKey", "Payment Reminder")
                        // The reminder ends visible only when sync_status is true; the true set
                        // just above is overwritten.
                        paymentReminder.isVisible = sp.getBoolean("sync_status", false)
                    }

                } else if (status == context.resources.getString(R.string.partial)) {
                    val paymentReminder = popup.menu.findItem(R.id.menu_payment_reminder)
                    paymentReminder.isVisible = true
                    paymentReminder.setIcon(R.drawable.bell_outline)
                    paymentReminder.title = sp.getString("PaymentReminderKey", "Payment Reminder")
                    paymentReminder.isVisible = sp.getBoolean("sync_status", false)

                } else if (status == context.resources.getString(R.string.draft)) {

                    val markAsSent = popup.menu.findItem(R.id.menu_mark_as_sent)
                    markAsSent.isVisible = true
                    markAsSent.setIcon(R.drawable.ic_menu_mark_as_sent)
                    markAsSent.title = sp.getString("markAsSentMsgKey", "Mark as Sent")

                    if(!context.packageName.equals("com.evdedor.posandroid")) {
                        val markAsVoid = popup.menu.findItem(R.id.menu_mark_as_void)
                        markAsVoid.isVisible = true
                        markAsVoid.setIcon(R.drawable.ic_menu_mark_as_void)
                        markAsVoid.title = sp.getString("MarkAsVoidMsgKey", "Mark as Void")
                    }

                } else if (status == context.resources.getString(R.string.void_status)) {

                    val markAsDraft = popup.menu.findItem(R.id.menu_mark_as_draft)
                    markAsDraft.isVisible = true
                    markAsDraft.setIcon(R.drawable.ic_menu_mark_as_invoiced)
                    markAsDraft.title = sp.getString("markAsDraftMsgKey", "Mark as Draft")
                    markAsDraft.isVisible = true

                } else {
                    popup.menu.findItem(R.id.menu_mark_as_draft).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_sent).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_void).isVisible = false
                    popup.menu.findItem(R.id.menu_payment_reminder).isVisible = false
                }

                // Example: a partial status shows Payments and Mark as Paid, while a paid or void
                // status hides both.
                if (status != context.resources.getString(R.string.paid) && status != context.resources.getString(R.string.void_status)) {

                    val addPayment = popup.menu.findItem(R.id.menu_add_payments)
                    addPayment.isVisible = true
                    addPayment.setIcon(R.drawable.ic_menu_payment)
                    addPayment.title = sp.getString("PaymentsKey", "Payments")

                    val markAsPaid = popup.menu.findItem(R.id.menu_mark_as_paid)
                    markAsPaid.isVisible = true
                    markAsPaid.setIcon(R.drawable.ic_menu_mark_as_paid)
                    markAsPaid.title = sp.getString("MarkAsPaidMsgKey", "Mark as Paid")
                    markAsPaid.isVisible = true

                } else {
                    popup.menu.findItem(R.id.menu_add_payments).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_paid).isVisible = false
                }

                // context is already typed as Activity here, so no cast is needed. This WhatsApp
                // check does not depend on any printable flag.
                if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context)) {
                    val whatsappPref = sp.getString("whatsapp", "")

                    if (whatsappPref!!.trim() == "N") {

                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                        val dynamicDbHelper = DatabaseHelper2(context)
                        dynamicDbHelper.openConnection()

                        val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                        whatsapp.setIcon(R.drawable.ic_whatsapp)
                        whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                        whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                        dynamicDbHelper.closeConnection()

                    } else {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                    }
                }

                val packingSlip = popup.menu.findItem(R.id.menu_packing_slip)
                packingSlip.setIcon(R.drawable.ic_menu_packing_slip)
                packingSlip.title = sp.getString("PackingSlipTitleKey", "Packing Slip")
                // Only a flag value of exactly 1 shows the item; 0 or any other value hides it.
                // The same rule applies to deliveryNoteFlag below.
                packingSlip.isVisible = packingSlipFlag == 1

                val deliveryNote = popup.menu.findItem(R.id.menu_delivery_note)
                deliveryNote.setIcon(R.drawable.ic_menu_delivery_note)
                deliveryNote.title = sp.getString("DeliveryNoteHeaderKey", "Delivery Note")
                deliveryNote.isVisible = deliveryNoteFlag == 1

                // The trash title becomes a span in Color.RED across its full length. Here the
                // colour is a fixed platform constant rather than R.color.red.
                val delete = SpannableString(sp.getString("TrashKey", "Trash"))
                delete.setSpan(ForegroundColorSpan(Color.RED), 0, delete.length, 0)
                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.isVisible = true
                trash.setIcon(R.drawable.ic_menu_trash)
                trash.title = delete

                val preview = popup.menu.findItem(R.id.menu_preview)
                preview.isVisible = true
                preview.setIcon(R.drawable.pdf_print_settings)
                // Preview here is always the PDF & Print Settings entry; only the permission
                // checks below can hide it.
                preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")


                // Multi-select hides eight items. Packing slip, delivery note, preview, signature
                // request, payment reminder and WhatsApp are not touched.
                if (isMultiSelect) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_creditnote).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_draft).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_sent).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_void).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_paid).isVisible = false
                    popup.menu.findItem(R.id.menu_add_payments).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                } else if (isSingleSelect) {
                    // Single-select shows credit notes again. The creditNote permission check
                    // below runs later, so it can still hide the item.
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                    popup.menu.findItem(R.id.menu_creditnote).isVisible = true
                }

                // Preview is hidden for an invoice permission of none and, further down, for
                // read-only settings. Credit notes are hidden for a none or read-only creditNote
                // permission or module 4 off.
                if (AppConstants.rolePermissions.invoice == ActivityConstants.noPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }

                if (AppConstants.rolePermissions.creditNote == ActivityConstants.noPermission() || AppConstants.rolePermissions.creditNote == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(4)) {
                    popup.menu.findItem(R.id.menu_creditnote).isVisible = false
                }

                if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                // The popup is passed in so that the WhatsApp branch of the handler can dismiss
                // it.
                return@OnMenuItemClickListener onInvoiceDetailItemClick(popupMenuActionCallBack, popup, it)

            })
        }

        /**
         * List-level invoice menu, driven by caller flags rather than status strings:
         * canDuplicate, isMarkAsSent or isMarkAsDraft, isMarkAsPaid, isMarkAsVoid, isMarkAsUnpaid
         * for Add Payment, and isInvoiceEmail for email. hideWhatsApp is applied after both views,
         * so it also applies in the trash view.
         */
        fun showInvoiceMenu(context: Context, view: View, isMarkAsUnpaid: Boolean, canDuplicate: Boolean, isMarkAsSent: Boolean,
                            isMarkAsDraft: Boolean, isMarkAsVoid: Boolean, isMarkAsPaid: Boolean, statusFilter: String,
                            isMultiSelect: Boolean, isSingleSelect: Boolean, isInvoiceEmail: Boolean,
                            popupMenuActionCallBack: InvoiceActionListener, hideWhatsApp: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.invo_main_menu, popup.menu)

            enableGroupDividers(popup)

            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")

                // The trash-view actions are visible only when neither selection mode is set;
                // either mode hides both.
                if (!isMultiSelect && !isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = true
                } else {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {

                // Packing slip is made visible here, then overwritten below by its module setting
                // inside the same package check.
                if (context.packageName != "com.evdedor.posandroid") {
                    popup.menu.findItem(R.id.menu_packing_slip).isVisible = true
                }

                popup.menu.findItem(R.id.menu_duplicate).isVisible = true


                popup.menu.findItem(R.id.menu_email).isVisible = true

                popup.menu.findItem(R.id.menu_preview).isVisible = true

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.isVisible = true

                // One DatabaseHelper2 connection serves the WhatsApp, packing-slip and
                // delivery-note settings. WhatsApp visibility here comes straight from its
                // setting, without the isWhatsAppEnabled or preference checks the other menus use.
                val dynamicDbHelper = DatabaseHelper2(context)
                dynamicDbHelper.openConnection()

                val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                whatsapp.setIcon(R.drawable.ic_whatsapp)
                whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                if (context.packageName != "com.evdedor.posandroid") {
                    val packingSlip = popup.menu.findItem(R.id.menu_packing_slip)
                    packingSlip.setIcon(R.drawable.ic_menu_packing_slip)
                    packingSlip.title = sp.getString("PackingSlipTitleKey", "Packing Slip")
                    // Packing slip and delivery note read getModuleSetting with 1 as the first
                    // argument, while WhatsApp uses 0. Each result passes through
                    // AppUtils.isSettingEnabled.
                    packingSlip.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(1, 2, "packing_slip"))

                    val deliveryNote = popup.menu.findItem(R.id.menu_delivery_note)
                    deliveryNote.setIcon(R.drawable.ic_menu_delivery_note)
                    deliveryNote.title = sp.getString("DeliveryNoteHeaderKey", "Delivery Note")
                    deliveryNote.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(1, 2, "delivery_note"))

                }
                dynamicDbHelper.closeConnection()

                // canDuplicate overrides the visibility set on duplicate just above: false hides
                // it, true shows it with its icon and title.
                if (canDuplicate) {
                    popup.menu.findItem(R.id.menu_duplicate).isVisible = true
                    popup.menu.findItem(R.id.menu_duplicate).setIcon(R.drawable.ic_menu_duplicate)
                    popup.menu.findItem(R.id.menu_duplicate).title = sp.getString("CopyKey", "Duplicate")
                } else {
                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                }


                // isMarkAsDraft is consulted only when isMarkAsSent is false, so with both true
                // only Mark as Sent is shown. When neither is set, both items keep their inflated
                // visibility.
                if (isMarkAsSent) {
                    popup.menu.findItem(R.id.menu_mark_as_sent).setIcon(R.drawable.ic_menu_mark_as_sent).isVisible = true
                    popup.menu.findItem(R.id.menu_mark_as_sent).title = sp.getString("markAsSentMsgKey", "Mark as Sent")
                } else if (isMarkAsDraft) {

                    popup.menu.findItem(R.id.menu_mark_as_draft).setIcon(R.drawable.ic_menu_mark_as_invoiced).isVisible = true
                    popup.menu.findItem(R.id.menu_mark_as_draft).title = sp.getString("markAsDraftMsgKey", "Mark as Draft")
                }

                if (isMarkAsPaid) {
                    popup.menu.findItem(R.id.menu_mark_as_paid).setIcon(R.drawable.ic_menu_mark_as_paid).isVisible = true
                    popup.menu.findItem(R.id.menu_mark_as_paid).title = sp.getString("MarkAsPaidMsgKey", "Mark as Paid")
                } else {

                    popup.menu.findItem(R.id.menu_mark_as_paid).isVisible = false
                }

                // Void needs isMarkAsVoid and a package name that differs from the fixed string;
                // otherwise it is hidden.
                if (isMarkAsVoid && context.packageName != "com.evdedor.posandroid") {
                    popup.menu.findItem(R.id.menu_mark_as_void).setIcon(R.drawable.ic_menu_mark_as_void).isVisible = true
                    popup.menu.findItem(R.id.menu_mark_as_void).title = sp.getString("MarkAsVoidMsgKey", "Mark as Void")
                } else {
                    popup.menu.findItem(R.id.menu_mark_as_void).isVisible = false
                }

                // isMarkAsUnpaid drives the Add Payment item, which is titled from
                // CreatePaymentKey rather than PaymentsKey as in the detail menu.
                if (isMarkAsUnpaid) {
                    popup.menu.findItem(R.id.menu_add_payments).isVisible = true
                    popup.menu.findItem(R.id.menu_add_payments).setIcon(R.drawable.ic_menu_payment)
                    popup.menu.findItem(R.id.menu_add_payments).title = sp.getString("CreatePaymentKey", "Add Payment")
                } else {
                    popup.menu.findItem(R.id.menu_add_payments).isVisible = false
                }


                // Email was made visible earlier, but this check makes isInvoiceEmail the deciding
                // value.
                if (isInvoiceEmail) {
                    popup.menu.findItem(R.id.menu_email).isVisible = true
                    popup.menu.findItem(R.id.menu_email).setIcon(R.drawable.ic_menu_email)
                    popup.menu.findItem(R.id.menu_email).title = sp.getString("EmailKey", "Email")

                    //colouring email icon white
                    tintEmailIcon(sp, context)

                } else {
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                }


                // Preview here is titled from PreviewKey, unlike the PDF settings title used by
                // the detail menu.
                popup.menu.findItem(R.id.menu_preview).setIcon(R.drawable.ic_menu_preview).isVisible = true
                popup.menu.findItem(R.id.menu_preview).title = sp.getString("PreviewKey", "Preview")


                popup.menu.findItem(R.id.menu_trash).setIcon(R.drawable.ic_menu_trash).isVisible = true
                popup.menu.findItem(R.id.menu_trash).title = AppUtils.getLocalizedString("TrashKey", "Trash")


                // Multi-select hides eight items. Packing slip, delivery note, preview and
                // WhatsApp keep what was set above.
                if (isMultiSelect) {


                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_add_payments).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_sent).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_draft).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_void).isVisible = false
                    popup.menu.findItem(R.id.menu_mark_as_paid).isVisible = false
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                } else if (isSingleSelect) {

                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }

            }

            // This runs after the trash and non-trash branches, so hideWhatsApp hides the item in
            // either view.
            if (hideWhatsApp) {
                popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onInvoiceItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * One item, made visible and then hidden when the po permission is none or read-only or
         * module 3 is off.
         */
        fun showPurchaseOrderCopyMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.po_copy_menu, popupMenu.menu)


            popupMenu.menu.findItem(R.id.menu_aspo).isVisible = true
            popupMenu.menu.findItem(R.id.menu_aspo).title = sp.getString("AsPOKey", "As Purchase Order")

            if (AppConstants.rolePermissions.po == ActivityConstants.noPermission() || AppConstants.rolePermissions.po == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(3)) {
                popupMenu.menu.findItem(R.id.menu_aspo).isVisible = false
            }

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onPurchaseOrderCopyItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Offers only Email and Preview and Print. The whole build sits in a try whose catch does
         * nothing, so a failure while inflating or configuring leaves no popup and reports
         * nothing.
         */
        fun showPaymentMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener, isPaymentEmail: Boolean) {

            try {

                val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

                val popup = PopupMenu(context, view)
                popup.menuInflater.inflate(R.menu.payment_main_menu, popup.menu)

                // isPaymentEmail alone decides whether Email is offered; preview is always made
                // visible.
                if (isPaymentEmail) {
                    popup.menu.findItem(R.id.menu_email).isVisible = true
                    popup.menu.findItem(R.id.menu_email).setIcon(R.drawable.ic_menu_email)
                    popup.menu.findItem(R.id.menu_email).title = sp.getString("EmailKey", "Email")

                    //colouring email icon white
                    tintEmailIcon(sp, context)
                } else {
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                }

                popup.menu.findItem(R.id.menu_preview).setIcon(R.drawable.ic_menu_preview).isVisible = true
                popup.menu.findItem(R.id.menu_preview).title = sp.getString("PreviewPrintKey", "Preview and Print")

                forceShowIcons(popup)

                popup.show()

                popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                    return@OnMenuItemClickListener onPaymentItemClick(popupMenuActionCallBack, it)

                })

            } catch (e: Exception) {
            }

        }

        /**
         * Only the proforma item is set visible explicitly; the invoice and estimate items keep
         * their inflated visibility until the checks below. Each is hidden when its permission is
         * none or read-only or its module is off: invoice with module 1, proforma with module 13,
         * estimate with module 2.
         */
        fun showProformaCopyMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.proforma_invoice_copy_menu, popupMenu.menu)

            val asInvoice = popupMenu.menu.findItem(R.id.menu_asinvoice)
            asInvoice.title = sp.getString("AsInvoiceKey", "As Invoice")

            val asProformaInvoice = popupMenu.menu.findItem(R.id.menu_asproformainvoice)
            asProformaInvoice.title = sp.getString("AsProformaInvoiceKey", "As Proforma Invoice")
            asProformaInvoice.isVisible = true

            val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate)
            asEstimate.title = sp.getString("AsEstimateKey", "As Estimate")

            if (AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(1)) {
                popupMenu.menu.findItem(R.id.menu_asinvoice).isVisible = false
            }

            if (AppConstants.rolePermissions.proforma == ActivityConstants.noPermission() || AppConstants.rolePermissions.proforma == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(13)) {

                popupMenu.menu.findItem(R.id.menu_asproformainvoice).isVisible = false
            }

            if (AppConstants.rolePermissions.estimate == ActivityConstants.noPermission() || AppConstants.rolePermissions.estimate == ActivityConstants.readOnlyPermission() || !AppUtils.isModuleEnabled(2)) {

                popupMenu.menu.findItem(R.id.menu_asestimate).isVisible = false
            }

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onProformaCopyItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * Same structure as showEstimateDetailMenu for email, Set Status, convert, preview and
         * WhatsApp, but without a packing slip. The non-printable preview check uses the proforma
         * permission.
         */
        fun showProformaMenu(context: Context, view: View, canConvertToInvoice: Boolean, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean,
                             canEmail: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.proforma_invoice_main_menu, popup.menu)

            enableGroupDividers(popup)

            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")

                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {

                val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                duplicate.title = sp.getString("CopyKey", "Duplicate")

                // Email needs isPrintable and canEmail to be true together; either one false hides
                // it.
                if (isPrintable) {

                    if (canEmail) {
                        val email = popup.menu.findItem(R.id.menu_email)
                        email.setIcon(R.drawable.ic_menu_email).isVisible = true
                        email.title = sp.getString("EmailKey", "Email")

                        //colouring email icon white
                        tintEmailIcon(sp, context)
                    } else {
                        popup.menu.findItem(R.id.menu_email).isVisible = false
                    }

                } else {
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                }

                val setStatus = popup.menu.findItem(R.id.menu_setstatus)
                setStatus.setIcon(R.drawable.ic_menu_mark_as_invoiced).isVisible = true
                setStatus.title = sp.getString("SetStatusKey", "Set Status")

                if (canConvertToInvoice) {
                    val convertToInvoice = popup.menu.findItem(R.id.menu_convert_to_invoice)
                    convertToInvoice.setIcon(R.drawable.ic_menu_invoice).isVisible = true
                    convertToInvoice.title = sp.getString("ConvertToInvoicekey", "Convert to Invoice")
                } else {
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                }

                if (isPrintable) {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.ic_menu_preview).isVisible = true
                    preview.title = sp.getString("PrintNPreview", "Print & Preview")

                } else {

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.pdf_print_settings).isVisible = true
                    preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")
                }

                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                // WhatsApp is considered only when isPrintable is false and the trimmed preference
                // is "N"; the module setting then gives the final value.
                if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context as Activity)) {
                    val whatsappPref = sp.getString("whatsapp", "")
                    if (whatsappPref!!.trim() == "N" && !isPrintable) {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                        val dynamicDbHelper = DatabaseHelper2(context)
                        dynamicDbHelper.openConnection()

                        val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                        whatsapp.setIcon(R.drawable.ic_whatsapp)
                        whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                        whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                        dynamicDbHelper.closeConnection()
                    } else {
                        popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                    }
                }

                // Multi-select hides duplicate, email, Set Status, convert and trash;
                // single-select hides only trash.
                if (isMultiSelect) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                    popup.menu.findItem(R.id.menu_setstatus).isVisible = false
                    popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false

                } else if (isSingleSelect) {
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }

                if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }

                // Both branches hide convert on the same invoice test. Only the non-printable
                // branch hides preview for a proforma permission of none.
                if (isPrintable) {

                    if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                        popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    }

                } else {

                    if (AppConstants.rolePermissions.invoice == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.invoice == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(1)) {
                        popup.menu.findItem(R.id.menu_convert_to_invoice).isVisible = false
                    }

                    if (AppConstants.rolePermissions.proforma == ActivityConstants.noPermission()) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }
                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onProformaItemClick(
                    popupMenuActionCallBack,
                    isPrintable,
                    it
                )
            })
        }

        /**
         * Archive is visible only when isPlansAvailable is true, and no later step sets it visible
         * again. The active view and any unrecognised filter offer archive, duplicate and delete.
         * The archive view retitles the archive item as Unarchive and leaves duplicate as
         * inflated. isActiveProject hides all three; otherwise isCurrentLoginUser hides delete.
         */
        fun showProjectListMenu(context: Context, view: View, statusFilter: String, isActiveProject: Boolean, isCurrentLoginUser: Boolean, popupMenuActionCallBack: InvoiceActionListener, isPlansAvailable: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.project_list_menu, popupMenu.menu)
            popupMenu.menu.findItem(R.id.menu_archive).isVisible = isPlansAvailable

            if (statusFilter == context.resources.getString(R.string.active)) {


                val archive = popupMenu.menu.findItem(R.id.menu_archive)
                archive.setIcon(R.drawable.ic_menu_archive)
                archive.title = sp.getString("ArchiveTitleKey", "Archive")

                val copy = popupMenu.menu.findItem(R.id.menu_copy)
                copy.setIcon(R.drawable.ic_menu_duplicate)
                copy.title = sp.getString("CopyKey", "Duplicate")
                copy.isVisible = true

                val delete = popupMenu.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash)
                delete.title = sp.getString("backupActionSheetDelete", "Delete")

            } else if (statusFilter == context.resources.getString(R.string.menu_archive)) {

                // The same menu_archive item serves for unarchiving, so its tap still reaches
                // onProjectArchive.
                val unArchive = popupMenu.menu.findItem(R.id.menu_archive)
                unArchive.setIcon(R.drawable.ic_menu_unarchive)
                unArchive.title = sp.getString("UnArchiveTitleKey", "Unarchive")

                val delete = popupMenu.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash)
                delete.title = sp.getString("backupActionSheetDelete", "Delete")
            } else {

                val archive = popupMenu.menu.findItem(R.id.menu_archive)
                archive.setIcon(R.drawable.ic_menu_archive)
                archive.title = sp.getString("ArchiveTitleKey", "Archive")


                val copy = popupMenu.menu.findItem(R.id.menu_copy)
                copy.setIcon(R.drawable.ic_menu_duplicate)
                copy.title = sp.getString("CopyKey", "Duplicate")
                copy.isVisible = true


                val delete = popupMenu.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash)
                delete.title = sp.getString("backupActionSheetDelete", "Delete")
            }

            // Colours red whichever item is at index 2 of project_list_menu in inflation order, so
            // this depends on the item order in that resource.
            val deleteTitle = SpannableString(popupMenu.menu.getItem(2).title)
            deleteTitle.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), 0, deleteTitle.length, 0)
            popupMenu.menu.getItem(2).title = deleteTitle

            // isActiveProject takes precedence: when it is true, isCurrentLoginUser is not
            // examined.
            if (isActiveProject) {
                popupMenu.menu.findItem(R.id.menu_archive).isVisible = false
                popupMenu.menu.findItem(R.id.menu_copy).isVisible = false
                popupMenu.menu.findItem(R.id.menu_delete).isVisible = false
            } else if (isCurrentLoginUser) {
                popupMenu.menu.findItem(R.id.menu_delete).isVisible = false
            }

            forceShowIcons(popupMenu)

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onProjectListItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * In the trash view only delete and move-to-active are prepared. Otherwise Convert to Bill
         * needs canConvertToBill and isPrintable false before the bill-permission test. Create
         * Expense is always prepared and follows the expense permission with module 11. Cancel
         * items follows canCancelItems. WhatsApp is considered only when isPrintable is false.
         */
        fun showPurchaseOrderMenu(context: Context, view: View, canConvertToBill: Boolean, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean,
                                  canCancelItems: Boolean, canEmail: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.po_main_menu, popup.menu)

            enableGroupDividers(popup)

            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")


                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }

            } else {

                val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                duplicate.title = sp.getString("CopyKey", "Duplicate")

                // Email needs isPrintable and canEmail to be true together; otherwise it is
                // hidden.
                if (isPrintable) {
                    if (canEmail) {
                        val email = popup.menu.findItem(R.id.menu_email)
                        email.setIcon(R.drawable.ic_menu_email).isVisible = true
                        email.title = sp.getString("EmailKey", "Email")
                        //colouring email icon white
                        tintEmailIcon(sp, context)
                    } else {
                        popup.menu.findItem(R.id.menu_email).isVisible = false
                    }

                } else {
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                }

                val setStatus = popup.menu.findItem(R.id.menu_setstatus)
                setStatus.setIcon(R.drawable.ic_menu_mark_as_invoiced).isVisible = true
                setStatus.title = sp.getString("SetStatusKey", "Set Status")

                // With isPrintable true, the convert item still gets its icon and title but is set
                // hidden. Only the non-printable path can show it.
                if (canConvertToBill) {
                    if (isPrintable) {
                        val convertToBill = popup.menu.findItem(R.id.menu_convert_to_bill)
                        convertToBill.setIcon(R.drawable.ic_menu_bill).isVisible = false
                        convertToBill.title = sp.getString("ConvertToBillTitleKey", "Convert to Bill")
                    } else {
                        val convertToBill = popup.menu.findItem(R.id.menu_convert_to_bill)
                        convertToBill.setIcon(R.drawable.ic_menu_bill).isVisible = true
                        convertToBill.title = sp.getString("ConvertToBillTitleKey", "Convert to Bill")
                    }
                } else {
                    popup.menu.findItem(R.id.menu_convert_to_bill).isVisible = false
                }

                val createExpense = popup.menu.findItem(R.id.menu_create_expense)
                createExpense.setIcon(R.drawable.ic_menu_expense).isVisible = true
                createExpense.title = sp.getString("CreateExpenseKey", "Create Expense")

                // canCancelItems alone shows or hides the cancel item; selection mode does not
                // change it.
                if (canCancelItems) {
                    val cancelItems = popup.menu.findItem(R.id.menu_cancel_item)
                    cancelItems.setIcon(R.drawable.ic_cancel_item).isVisible = true
                    cancelItems.title = sp.getString("CancelItemsTitleKey", "Cancel Items")
                } else {
                    popup.menu.findItem(R.id.menu_cancel_item).isVisible = false
                }

                if (isPrintable) {
                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.ic_menu_preview).isVisible = true
                    preview.title = sp.getString("PrintNPreview", "Print & Preview")
                } else {
                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.pdf_print_settings).isVisible = true
                    preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")
                }


                val trash = popup.menu.findItem(R.id.menu_trash)
                trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")


                // With isPrintable true, the WhatsApp item is not touched at all and keeps its
                // inflated visibility.
                if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context as Activity)) {

                    if (!isPrintable) {

                        val whatsappPref = sp.getString("whatsapp", "")
                        if (whatsappPref!!.trim() == "N") {
                            popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                            val dynamicDbHelper = DatabaseHelper2(context)
                            dynamicDbHelper.openConnection()

                            val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                            whatsapp.setIcon(R.drawable.ic_whatsapp)
                            whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                            whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                            dynamicDbHelper.closeConnection()
                        } else {
                            popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                        }
                    }
                }

                // Multi-select hides five items; cancel items, create expense, preview and
                // WhatsApp remain.
                if (isMultiSelect) {

                    popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    popup.menu.findItem(R.id.menu_email).isVisible = false
                    popup.menu.findItem(R.id.menu_setstatus).isVisible = false
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                    popup.menu.findItem(R.id.menu_convert_to_bill).isVisible = false

                } else if (isSingleSelect) {
                    popup.menu.findItem(R.id.menu_trash).isVisible = false
                }


                if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                    popup.menu.findItem(R.id.menu_preview).isVisible = false
                }


                if (isPrintable) {
                    if (AppConstants.rolePermissions.expense == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.expense == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(11)) {
                        popup.menu.findItem(R.id.menu_create_expense).isVisible = false
                    }

                } else {

                    if (AppConstants.rolePermissions.expense == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.expense == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(11)) {
                        popup.menu.findItem(R.id.menu_create_expense).isVisible = false
                    }

                    // For the non-printable path, preview is hidden when the po permission is none
                    // or module 3 is off; a read-only po permission keeps it.
                    if (AppConstants.rolePermissions.po == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(3)) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }

                }

                // Convert to Bill is hidden when bill permission is read-only or none, or module
                // 17 is disabled. Both branches apply the same test.
                if (isPrintable) {
                    if (AppConstants.rolePermissions.bill == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.bill == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(17)) {
                        popup.menu.findItem(R.id.menu_convert_to_bill).isVisible = false
                    }
                } else {
                    if (AppConstants.rolePermissions.bill == ActivityConstants.readOnlyPermission() || AppConstants.rolePermissions.bill == ActivityConstants.noPermission() || !AppUtils.isModuleEnabled(17)) {
                        popup.menu.findItem(R.id.menu_convert_to_bill).isVisible = false
                    }
                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onPurchaseOrderItemClick(popupMenuActionCallBack, isPrintable, it)

            })
        }

        /**
         * The title is a fixed English string, not read from preferences like the other titles. A
         * sales permission of none or read-only hides the item, and there is no module check.
         */
        fun showSalesReceiptCopyMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.sales_recepit_copy_menu, popupMenu.menu)


            val asEstimate = popupMenu.menu.findItem(R.id.menu_as_sales_receipt)
            asEstimate.title = "As Sales Receipt"
            asEstimate.isVisible = true

            if (AppConstants.rolePermissions.sales == ActivityConstants.noPermission() || AppConstants.rolePermissions.sales == ActivityConstants.readOnlyPermission()) {
                popupMenu.menu.findItem(R.id.menu_as_sales_receipt).isVisible = false
            }

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onSalesReceiptCopyItemClick(popupMenuActionCallBack, it)

            })
        }

        /**
         * isPrintable chooses one of two complete layouts. Printable shows duplicate, email, trash
         * and Preview, with no permission checks. Non-printable shows duplicate, PDF & Print
         * Settings, trash and WhatsApp, and hides preview for a sales permission of none or
         * read-only settings. Duplicate follows canDuplicate in both layouts.
         */
        fun showSalesReceiptMenu(context: Context, view: View, canDuplicate: Boolean, statusFilter: String, isMultiSelect: Boolean, isSingleSelect: Boolean, popupMenuActionCallBack: InvoiceActionListener, isPrintable: Boolean,
                                 canEmail: Boolean) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.sales_receipt_main_menu, popup.menu)

            enableGroupDividers(popup)

            // The trash view is handled as in the other document menus: either selection mode
            // hides both actions.
            if (statusFilter == context.resources.getString(R.string.menu_trash)) {
                val delete = popup.menu.findItem(R.id.menu_delete)
                delete.setIcon(R.drawable.ic_menu_trash).isVisible = true
                delete.title = AppUtils.getLocalizedString("backupActionSheetDelete", "Delete")

                val moveToActive = popup.menu.findItem(R.id.menu_move_to_active)
                moveToActive.setIcon(R.drawable.ic_menu_move_to_active).isVisible = true
                moveToActive.title = sp.getString("MoveActiveKey", "Move to Active")

                if (isMultiSelect || isSingleSelect) {
                    popup.menu.findItem(R.id.menu_delete).isVisible = false
                    popup.menu.findItem(R.id.menu_move_to_active).isVisible = false
                }
            } else {

                if (isPrintable) {

                    if (canDuplicate) {
                        val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                        duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                        duplicate.title = sp.getString("CopyKey", "Duplicate")
                    } else {
                        popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    }

                    // Email is offered only in the printable layout, and there only when canEmail
                    // is true.
                    if (canEmail) {
                        val email = popup.menu.findItem(R.id.menu_email)
                        email.setIcon(R.drawable.ic_menu_email).isVisible = true
                        email.title = sp.getString("EmailKey", "Email")

                        //colouring email icon white
                        tintEmailIcon(sp, context)
                    } else {
                        popup.menu.findItem(R.id.menu_email).isVisible = false
                    }

                    val trash = popup.menu.findItem(R.id.menu_trash)
                    trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                    trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.ic_menu_preview).isVisible = true
                    preview.title = sp.getString("PreviewKey", "Preview")

                    // Printable layout: multi-select hides duplicate, email and trash, and
                    // single-select hides only trash.
                    if (isMultiSelect) {
                        popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                        popup.menu.findItem(R.id.menu_email).isVisible = false
                        popup.menu.findItem(R.id.menu_trash).isVisible = false
                    } else if (isSingleSelect) {
                        popup.menu.findItem(R.id.menu_trash).isVisible = false
                    }
                } else {

                    if (canDuplicate) {
                        val duplicate = popup.menu.findItem(R.id.menu_duplicate)
                        duplicate.setIcon(R.drawable.ic_menu_duplicate).isVisible = true
                        duplicate.title = sp.getString("CopyKey", "Duplicate")
                    } else {
                        popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                    }

                    val preview = popup.menu.findItem(R.id.menu_preview)
                    preview.setIcon(R.drawable.pdf_print_settings).isVisible = true
                    preview.title = sp.getString("PDFSettingsKey", "PDF & Print Settings")

                    val trash = popup.menu.findItem(R.id.menu_trash)
                    trash.setIcon(R.drawable.ic_menu_trash).isVisible = true
                    trash.title = AppUtils.getLocalizedString("TrashKey", "Trash")

                    // WhatsApp appears only in the non-printable layout, needing the trimmed
                    // preference "N" and the module setting.
                    if (AppUtils.isWhatsAppEnabled() && !AppUtils.isWhatsAppRestricted(context as Activity)) {
                        val whatsappPref = sp.getString("whatsapp", "")
                        if (whatsappPref!!.trim() == "N") {
                            popup.menu.findItem(R.id.menu_whatsapp).isVisible = true

                            val dynamicDbHelper = DatabaseHelper2(context)
                            dynamicDbHelper.openConnection()

                            val whatsapp = popup.menu.findItem(R.id.menu_whatsapp)
                            whatsapp.setIcon(R.drawable.ic_whatsapp)
                            whatsapp.title = sp.getString("WhatsAppTitleKey", "WhatsApp")
                            whatsapp.isVisible = AppUtils.isSettingEnabled(dynamicDbHelper.getModuleSetting(0, 2, "whatsapp"))

                            dynamicDbHelper.closeConnection()
                        } else {
                            popup.menu.findItem(R.id.menu_whatsapp).isVisible = false
                        }
                    }

                    // Non-printable layout: multi-select hides duplicate and trash, and
                    // single-select hides only trash.
                    if (isMultiSelect) {
                        popup.menu.findItem(R.id.menu_duplicate).isVisible = false
                        popup.menu.findItem(R.id.menu_trash).isVisible = false
                    } else if (isSingleSelect) {
                        popup.menu.findItem(R.id.menu_trash).isVisible = false
                    }
                    if (AppConstants.rolePermissions.sales == ActivityConstants.noPermission()) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }

                    if (AppConstants.rolePermissions.settings == ActivityConstants.readOnlyPermission()) {
                        popup.menu.findItem(R.id.menu_preview).isVisible = false
                    }

                }
            }

            forceShowIcons(popup)

            popup.show()

            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onSalesReceiptItemClick(popupMenuActionCallBack, isPrintable, it)

            })
        }

        /**
         * Reuses esti_copy_menu only for its three ids, each retitled as a save action; the first
         * item's title depends on isSaveAndSend. As in showPaymentMenu, the try has an empty
         * catch, so any failure skips the popup without a report.
         */
        fun showSaveAndContinueMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener, isSaveAndSend: Boolean) {

            try {
                val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

                val popupMenu = PopupMenu(context, view)
                popupMenu.menuInflater.inflate(R.menu.esti_copy_menu, popupMenu.menu)

                val asInvoice = popupMenu.menu.findItem(R.id.menu_asinvoice).setVisible(true)
                asInvoice.title = sp.getString("SavenPreviewTitleKey", "Save & Preview")

                val asPI = popupMenu.menu.findItem(R.id.menu_asproformainvoice).setVisible(true)
                asPI.title = sp.getString("SavenPrintTitleKey", "Save & Print")

                if (isSaveAndSend) {

                    val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate).setVisible(true)
                    asEstimate.title = sp.getString("SaveAndSendKey", "Save & Send")
                } else {
                    val asEstimate = popupMenu.menu.findItem(R.id.menu_asestimate).setVisible(true)
                    asEstimate.title = sp.getString("SavenNewTitleKey", "Save & New")
                }

                popupMenu.show()

                popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                    return@OnMenuItemClickListener onSaveAndContinueItemClick(popupMenuActionCallBack, isSaveAndSend, it)

                })

            } catch (e: Exception) {
            }

        }

        /**
         * Shows the two tax-creation items from customer_filter_menu with their icons; the
         * resource's other items keep their inflated visibility.
         */
        fun showTaxMenu(context: Context, view: View, popupMenuActionCallBack: InvoiceActionListener) {

            val sp: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


            val popupMenu = PopupMenu(context, view)
            popupMenu.menuInflater.inflate(R.menu.customer_filter_menu, popupMenu.menu)

            val addNewTax = popupMenu.menu.findItem(R.id.menu_new_tax)
            addNewTax.setIcon(R.drawable.ic_add_single_tax).isVisible = true
            addNewTax.title = sp.getString("NewTaxKey", "New Tax")

            val addNewGroupTax = popupMenu.menu.findItem(R.id.menu_new_group_tax)
            addNewGroupTax.setIcon(R.drawable.ic_add_group_tax).isVisible = true
            addNewGroupTax.title = sp.getString("NewTaxGroupTitleKey", "New Tax Group")

            forceShowIcons(popupMenu)

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                return@OnMenuItemClickListener onTaxMenuItemClick(popupMenuActionCallBack, it)

            })
        }

    }
}
