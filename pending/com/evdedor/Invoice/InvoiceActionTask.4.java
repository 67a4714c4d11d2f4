package com.evdedor.Invoice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.db.model.TableImageInfo;
import app.detail.AppUtils;
import app.detail.CompanyInfo;
import app.detail.PaymentDetails;
import constants.AppConstants;
import database.DatabaseHelper2;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the per-document state that getTemplateParams reads. The activity, preferences,
 * settings lists, companies and utlis must be set before that call.
 */
public class InvoiceActionTask {
    Activity activity;
    public SharedPreferences sharedPreferences;
    ArrayList<Settings> settingsList;
    private ArrayList<PaymentDetails> invoices2;
    ArrayList<CompanyInfo> companies;
    ArrayList<TemplateStyle> pdfLayoutStyle;
    Bitmap logoBitmap3;

    AppUtils utlis;

    int accountId = 1, screenType = 0;
    String codeMiddle = "", codeEnd = "";


    // Builds the map of PDF template parameters for a given document type and template,
    // reading stored settings and falling back to defaults when a value is missing.
    public HashMap<String, Object> getTemplateParams(String strTemplateName, String strOldData, int moduleType, JSONObject jsonObject) {

        // Two maps are built here. hashMap receives flat settings, while hashMapStyle gathers
        // margins, colours and fonts and is later nested under "comman_layout".
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> hashMapStyle = new HashMap<>();

        DatabaseHelper2 db = new DatabaseHelper2(activity);
        db.open();

        // The order of these tests decides the type when conditions overlap. For example,
        // moduleType 14 with screenType 12 gets report_type 5, not 23, and screenType 5 gives 7
        // whatever the module.
        if (screenType == 5 || moduleType == 9) {
            hashMap.put("report_type", 7);
        } else if (screenType == 12 || moduleType == 12) {
            hashMap.put("report_type", 5);
        } else if (moduleType == 14) {
            hashMap.put("report_type", 23);
        } else {
            hashMap.put("report_type", 1);
        }

        // The setting order is always "t".
        String str_setting_order = "t";
        hashMap.put("setting_order", str_setting_order);

        if (db.hasSetting(moduleType, 1, "template_background", strTemplateName)) {
            hashMap.put("template_background", db.getSetting(moduleType, 1, "template_background", strTemplateName));
        } else {
            hashMap.put("template_background", 0);
        }

        // Unlike its neighbours, this value is read from settings group 2.
        if (db.hasSetting(moduleType, 2, "allow_minus_value", strTemplateName)) {
            hashMap.put("allow_minus_value", db.getSetting(moduleType, 2, "allow_minus_value", strTemplateName));
        } else {
            hashMap.put("allow_minus_value", 0);
        }

        if (db.hasSetting(moduleType, 1, "Status_on_off", strTemplateName)) {
            hashMap.put("Status_on_off", db.getSetting(moduleType, 1, "Status_on_off", strTemplateName));
        } else {
            // Reached only when no Status_on_off setting exists. It needs at least one entry in
            // invoices2, and a "Draft" reference hides the status by default.
            if (invoices2.get(0).reference.equals("Draft")) {
                hashMap.put("Status_on_off", 0);
            } else {
                hashMap.put("Status_on_off", 1);
            }
        }

        hashMap.put("Sum_inline_Discount", db.getSetting(moduleType, 1, "Sum_inline_Discount", strTemplateName));
        hashMap.put("Total", db.getSetting(moduleType, 1, "Total", strTemplateName));
        hashMap.put("Tax_Per_Value", db.getSetting(moduleType, 1, "Tax_Per_Value", strTemplateName));
        hashMap.put("shipping_method", db.getSetting(moduleType, 1, "shipping_method", strTemplateName));
        hashMap.put("Date_format", db.getSetting(moduleType, 1, "Date_format", strTemplateName));
        hashMap.put("Payment_Details_Invoice", db.getSetting(moduleType, 1, "Payment_Details_Invoice", strTemplateName));

        if (db.hasSetting(moduleType, 1, "V_Lines", strTemplateName)) {
            hashMap.put("V_Lines", db.getSetting(moduleType, 1, "V_Lines", strTemplateName));
        } else {
            hashMap.put("V_Lines", 0);
        }

        // SAC and HSN flags come from module defaults, not from the template's own settings.
        hashMap.put("show_sac", db.getDefaultSetting(moduleType, 1, "show_sac"));
        hashMap.put("show_hsn", db.getDefaultSetting(moduleType, 1, "show_hsn"));
        hashMap.put("T_Notes", db.getSetting(moduleType, 1, "T_Notes", strTemplateName));
        if (db.hasSetting(moduleType, 1, "banks_details_pdf", strTemplateName)) {
            hashMap.put("banks_details_pdf", db.getSetting(moduleType, 1, "banks_details_pdf", strTemplateName));
        } else {
            hashMap.put("banks_details_pdf", 1);
        }

        // The stored key differs from the map key: banks_details_title_pdf is put under
        // t_banks_details_pdf, with default 1.
        if (db.hasSetting(moduleType, 1, "banks_details_title_pdf", strTemplateName)) {
            hashMap.put("t_banks_details_pdf", db.getSetting(moduleType, 1, "banks_details_title_pdf", strTemplateName));
        } else {
            hashMap.put("t_banks_details_pdf", 1);
        }

        if (db.hasSetting(moduleType, 1, "TitleAlignment", strTemplateName)) {
            hashMap.put("TitleAlignment", db.getSetting(moduleType, 1, "TitleAlignment", strTemplateName));
        } else {
            hashMap.put("TitleAlignment", 0);
        }

        if (db.hasSetting(moduleType, 1, "Paypalbtn_alignment", strTemplateName)) {
            hashMap.put("Paypalbtn_alignment", db.getSetting(moduleType, 1, "Paypalbtn_alignment", strTemplateName));
        } else {
            hashMap.put("Paypalbtn_alignment", 0);
        }
        hashMap.put("Termsandcondition", db.getSetting(moduleType, 1, "Termsandcondition", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Page_No_Alignment", strTemplateName)) {
            // Stored as Page_No_Alignment but passed on as PDF_Page_Number_alignment, with default
            // 2.
            hashMap.put("PDF_Page_Number_alignment", db.getSetting(moduleType, 1, "Page_No_Alignment", strTemplateName));
        } else {
            hashMap.put("PDF_Page_Number_alignment", 2);
        }

        hashMap.put("Cust_Mobile", db.getSetting(moduleType, 1, "Cust_Mobile", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Mobile_cont_Alignment", strTemplateName)) {
            hashMap.put("Mobile_cont_Alignment", db.getSetting(moduleType, 1, "Mobile_cont_Alignment", strTemplateName));
        } else {
            hashMap.put("Mobile_cont_Alignment", 0);
        }

        hashMap.put("H_Lines", db.getSetting(moduleType, 1, "H_Lines", strTemplateName));
        hashMap.put("Discount", db.getSetting(moduleType, 1, "Discount", strTemplateName));
        if (moduleType == 14) {
            hashMap.put("str_Header", db.getSetting(moduleType, 1, "str_salesreceipt_Header", strTemplateName));
        } else if (moduleType == 17) {
            hashMap.put("str_Header", db.getSetting(moduleType, 1, "str_Bill_Header", strTemplateName));
        } else {
            hashMap.put("str_Header", db.getSetting(moduleType, 1, "str_Invoice_Header", strTemplateName));
        }
        hashMap.put("T_Termsandcondition", db.getSetting(moduleType, 1, "T_Termsandcondition", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Terms_Notes_Full_Width", strTemplateName)) {
            hashMap.put("Terms_Notes_Full_Width", db.getSetting(moduleType, 1, "Terms_Notes_Full_Width", strTemplateName));
        } else {
            hashMap.put("Terms_Notes_Full_Width", 0);
        }

        hashMap.put("C_Country", db.getSetting(moduleType, 1, "C_Country", strTemplateName));
        hashMap.put("C_Name_PDF", db.getSetting(moduleType, 1, "C_Name_PDF", strTemplateName));
        hashMap.put("inline_notes", db.getSetting(moduleType, 1, "inline_notes", strTemplateName));
        hashMap.put("Vat_no_Cust", db.getSetting(moduleType, 1, "Vat_no_Cust", strTemplateName));
        hashMap.put("Signature_1", db.getSetting(moduleType, 1, "Signature_1", strTemplateName));
        hashMap.put("AmountDue", db.getSetting(moduleType, 1, "AmountDue", strTemplateName));
        hashMap.put("Subtotal", db.getSetting(moduleType, 1, "Subtotal", strTemplateName));
        hashMap.put("C_Address", db.getSetting(moduleType, 1, "C_Address", strTemplateName));
        hashMap.put("show_Date", db.getSetting(moduleType, 1, "show_Date", strTemplateName));
        hashMap.put("invoice_hyperlink", db.getSetting(moduleType, 1, "invoice_hyperlink", strTemplateName));
        hashMap.put("Po_no", db.getSetting(moduleType, 1, "Po_no", strTemplateName));
        // The font colour flag is always 1, with no stored setting behind it.
        hashMap.put("F_Color", 1);
        hashMap.put("sub_title_alignment", db.getSetting(moduleType, 1, "sub_title_alignment", strTemplateName));
        hashMap.put("Notes", db.getSetting(moduleType, 1, "Notes", strTemplateName));
        hashMap.put("Signature_2", db.getSetting(moduleType, 1, "Signature_2", strTemplateName));
        // Signature texts are forced to strings whatever type the stored setting has.
        hashMap.put("Signature_2_title", String.valueOf(db.getSetting(moduleType, 1, "Signature_2_title", strTemplateName)));
        hashMap.put("Signature_2_name", String.valueOf(db.getSetting(moduleType, 1, "Signature_2_name", strTemplateName)));
        hashMap.put("Signature_2_date", String.valueOf(db.getSetting(moduleType, 1, "Signature_2_date", strTemplateName)));
        hashMap.put("Signature_1_title", String.valueOf(db.getSetting(moduleType, 1, "Signature_1_title", strTemplateName)));
        hashMap.put("Signature_1_name", String.valueOf(db.getSetting(moduleType, 1, "Signature_1_name", strTemplateName)));
        if (db.hasSetting(moduleType, 1, "PDF_Page_Number", strTemplateName)) {
            hashMap.put("PDF_Page_Number", db.getSetting(moduleType, 1, "PDF_Page_Number", strTemplateName));
        } else {
            hashMap.put("PDF_Page_Number", 0);
        }

        if (db.hasSetting(moduleType, 1, "B_AddAlignment", strTemplateName)) {
            hashMap.put("B_AddAlignment", db.getSetting(moduleType, 1, "B_AddAlignment", strTemplateName));
        } else {
            hashMap.put("B_AddAlignment", 0);
        }

        hashMap.put("Cust_Home", db.getSetting(moduleType, 1, "Cust_Home", strTemplateName));
        hashMap.put("Cust_Business", db.getSetting(moduleType, 1, "Cust_Business", strTemplateName));
        hashMap.put("C_Mobile", db.getSetting(moduleType, 1, "C_Mobile", strTemplateName));
        hashMap.put("C_Fax", db.getSetting(moduleType, 1, "C_Fax", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Email_Cont_Alignment", strTemplateName)) {
            hashMap.put("Email_Cont_Alignment", db.getSetting(moduleType, 1, "Email_Cont_Alignment", strTemplateName));
        } else {
            hashMap.put("Email_Cont_Alignment", 0);
        }

        if (db.hasSetting(moduleType, 1, "ContactFirstLastName", strTemplateName)) {
            hashMap.put("ContactFirstLastName", db.getSetting(moduleType, 1, "ContactFirstLastName", strTemplateName));
        } else {
            hashMap.put("ContactFirstLastName", 0);
        }

        hashMap.put("qr_code_align", db.getSetting(moduleType, 1, "qr_code_align", strTemplateName));

        if (db.hasSetting(moduleType, 1, "total_in_words", strTemplateName)) {
            // Stored as total_in_words but passed on as num_to_word_show.
            hashMap.put("num_to_word_show", db.getSetting(moduleType, 1, "total_in_words", strTemplateName));
        } else {
            hashMap.put("num_to_word_show", 0);
        }

        // The table flag is always a string, with default "1", unlike most flags here.
        if (db.hasSetting(moduleType, 1, "hsn_sac_table", strTemplateName)) {
            hashMap.put("hsn_sac_table", String.valueOf(db.getSetting(moduleType, 1, "hsn_sac_table", strTemplateName)));
        } else {
            hashMap.put("hsn_sac_table", "1");
        }

        hashMap.put("Cust_Fax", db.getSetting(moduleType, 1, "Cust_Fax", strTemplateName));
        hashMap.put("logo", db.getSetting(moduleType, 1, "logo", strTemplateName));
        hashMap.put("S_AddAlignment", db.getSetting(moduleType, 1, "S_AddAlignment", strTemplateName));
        hashMap.put("Accepted_Pay_Method_Show", db.getSetting(moduleType, 1, "Accepted_Pay_Method_Show", strTemplateName));
        if (db.hasSetting(moduleType, 1, "Payment_alignment", strTemplateName)) {
            // Stored as Payment_alignment but passed on as Accepted_Pay_Method_Position, with
            // default 1.
            hashMap.put("Accepted_Pay_Method_Position", db.getSetting(moduleType, 1, "Payment_alignment", strTemplateName));
        } else {
            hashMap.put("Accepted_Pay_Method_Position", 1);
        }
        hashMap.put("Vat_no", db.getSetting(moduleType, 1, "Vat_no", strTemplateName));
        hashMap.put("Contacts_Email", db.getSetting(moduleType, 1, "Contacts_Email", strTemplateName));
        hashMap.put("ShippingCost", db.getSetting(moduleType, 1, "ShippingCost", strTemplateName));
        hashMap.put("C_Email", db.getSetting(moduleType, 1, "C_Email", strTemplateName));
        hashMap.put("credit_note_apply", db.getSetting(moduleType, 1, "credit_note_apply", strTemplateName));
        hashMap.put("taxable_amount", db.getSetting(moduleType, 1, "taxable_amount", strTemplateName));
        hashMap.put("AmountPaid", db.getSetting(moduleType, 1, "AmountPaid", strTemplateName));
        hashMap.put("C_Phone", db.getSetting(moduleType, 1, "C_Phone", strTemplateName));
        hashMap.put("Due_Date", db.getSetting(moduleType, 1, "Due_Date", strTemplateName));
        hashMap.put("Company_URL", db.getSetting(moduleType, 1, "Company_URL", strTemplateName));
        hashMap.put("Total_Amount", db.getSetting(moduleType, 1, "Total_Amount", strTemplateName));
        hashMap.put("Invoice_Number", db.getSetting(moduleType, 1, "Invoice_Number", strTemplateName));
        // Stored keys contain a dot; map keys use an underscore instead.
        hashMap.put("Reg_No_Cust", db.getSetting(moduleType, 1, "Reg.No_Cust", strTemplateName));
        hashMap.put("Reg_No", db.getSetting(moduleType, 1, "Reg.No", strTemplateName));

        // Page layout flags come from the first layout style on screen type 15 and from the first
        // company otherwise. Both fall back to the string "1" when their list is empty.
        if (screenType == 15) {
            if (pdfLayoutStyle != null && pdfLayoutStyle.size() > 0) {
                hashMap.put("full_pdf", pdfLayoutStyle.get(0).getFullPDFPage());
                hashMap.put("outer_border", pdfLayoutStyle.get(0).getOuter_border());
            } else {
                hashMap.put("full_pdf", "1");
                hashMap.put("outer_border", "1");
            }
        } else if (companies.size() > 0) {
            hashMap.put("full_pdf", companies.get(0).getFullPdfPage());
            hashMap.put("outer_border", companies.get(0).getOuterBorder());
        } else {
            hashMap.put("full_pdf", "1");
            hashMap.put("outer_border", "1");
        }

        if (db.hasSetting(moduleType, 1, "Reg.No_Alignment", strTemplateName)) {
            hashMap.put("Reg_No_Alignment", db.getSetting(moduleType, 1, "Reg.No_Alignment", strTemplateName));
        } else {
            hashMap.put("Reg_No_Alignment", 0);
        }
        hashMap.put("Reg_No_Alignment_Cust", db.getSetting(moduleType, 1, "Reg.No_Alignment_Cust", strTemplateName));
        // Stored as Tax_Detail. This is separate from the tax_summary column flag set further
        // down.
        hashMap.put("tax_summary_data", db.getSetting(moduleType, 1, "Tax_Detail", strTemplateName));
        // Read from settings group 2, and the map key differs from the stored
        // append_project_in_invoice.
        hashMap.put("append_projectin_invoice", db.getSetting(moduleType, 2, "append_project_in_invoice", strTemplateName));

        hashMap.put("hide_payment_number", db.getSetting(moduleType, 1, "hide_payment_number", strTemplateName));
        hashMap.put("Payment_Note", db.getSetting(moduleType, 1, "Payment_Note", strTemplateName));

        String show_rate = "1";
        String show_price = "1";
        String show_task_total = "1";
        String show_product_total = "1";
        String show_discount = "1";
        String show_sr = "";
        String show_tax = "";
        String show_sku = "";
        String serial_no = "";
        String show_quantity = "1";
        String show_total_outstanding = "";
        String show_total_hours_quantity = "0";
        String _roundingoff = "0";

        JSONObject Object = new JSONObject();
        // If strOldData is not valid JSON, the catch below leaves every flag read after the
        // failure at its starting value. In that case serial_no stays "" and is taken from the
        // database further down.
        try {
            Object = new JSONObject(strOldData);

            // Each column flag takes the template setting first, then a non-empty value from the
            // old data, and otherwise keeps its starting value. For example, with no setting and
            // an old show_Discount of "", show_discount stays "1".
            if (db.hasSetting(moduleType, 1, "show_Line_Total", strTemplateName)) {
                show_task_total = String.valueOf(db.getSetting(moduleType, 1, "show_Line_Total", strTemplateName));
            } else {
                if (Object.has("show_Task_Total")) {
                    if (!Object.getString("show_Task_Total").equalsIgnoreCase("")) {
                        show_task_total = Object.getString("show_Task_Total");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Discount", strTemplateName)) {
                show_discount = String.valueOf(db.getSetting(moduleType, 1, "show_Discount", strTemplateName));
            } else {
                if (Object.has("show_Discount")) {
                    if (!Object.getString("show_Discount").equalsIgnoreCase("")) {
                        show_discount = Object.getString("show_Discount");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "Tax_Column", strTemplateName)) {
                show_tax = String.valueOf(db.getSetting(moduleType, 1, "Tax_Column", strTemplateName));
            } else {
                if (Object.has("show_Tax")) {
                    if (!Object.getString("show_Tax").equalsIgnoreCase("")) {
                        show_tax = Object.getString("show_Tax");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Price", strTemplateName)) {
                show_price = String.valueOf(db.getSetting(moduleType, 1, "show_Price", strTemplateName));
            } else {
                if (Object.has("show_UnitPrice")) {
                    if (!Object.getString("show_UnitPrice").equalsIgnoreCase("")) {
                        show_price = Object.getString("show_UnitPrice");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "item_codes", strTemplateName)) {
                show_sku = String.valueOf(db.getSetting(moduleType, 1, "item_codes", strTemplateName));
            } else {
                if (Object.has("show_Sku")) {
                    if (!Object.getString("show_Sku").equalsIgnoreCase("")) {
                        show_sku = Object.getString("show_Sku");
                    }
                }
            }


            if (Object.has("show_Hours")) {
                if (!Object.getString("show_Hours").equalsIgnoreCase("")) {
                    Object.getString("show_Hours");
                }
            }

            // Unlike the other flags, the serial number is forced to "1" when neither the setting
            // nor a non-empty old value exists.
            if (db.hasSetting(moduleType, 1, "serial_no", strTemplateName)) {
                serial_no = String.valueOf(db.getSetting(moduleType, 1, "serial_no", strTemplateName));
            } else {
                if (Object.has("show_SR") && !Object.getString("show_SR").equals("")) {
                    serial_no = Object.getString("show_SR");
                } else {
                    serial_no = "1";
                }
            }

            if (db.hasSetting(moduleType, 1, "Include_Outstanding", strTemplateName)) {
                show_total_outstanding = String.valueOf(db.getSetting(moduleType, 1, "Include_Outstanding", strTemplateName));
            } else {
                if (Object.has("show_Total_Outstanding")) {
                    if (!Object.getString("show_Total_Outstanding").equalsIgnoreCase("")) {
                        show_total_outstanding = Object.getString("show_Total_Outstanding");
                    }
                }
            }


            // Rate reads the same stored show_Price setting as unit price; only the old-data
            // fallback key differs. Likewise, task and product totals both read show_Line_Total.
            if (db.hasSetting(moduleType, 1, "show_Price", strTemplateName)) {
                show_rate = String.valueOf(db.getSetting(moduleType, 1, "show_Price", strTemplateName));
            } else {
                if (Object.has("show_Rate")) {
                    if (!Object.getString("show_Rate").equalsIgnoreCase("")) {
                        show_rate = Object.getString("show_Rate");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Line_Total", strTemplateName)) {
                show_product_total = String.valueOf(db.getSetting(moduleType, 1, "show_Line_Total", strTemplateName));
            } else {
                if (Object.has("show_Product_Total")) {
                    if (!Object.getString("show_Product_Total").equalsIgnoreCase("")) {
                        show_product_total = Object.getString("show_Product_Total");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Qty", strTemplateName)) {
                show_quantity = String.valueOf(db.getSetting(moduleType, 1, "show_Qty", strTemplateName));
            } else {
                if (Object.has("show_Qty")) {
                    if (!Object.getString("show_Qty").equalsIgnoreCase("")) {
                        show_quantity = Object.getString("show_Qty");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Total_HousrQty", strTemplateName)) {
                show_total_hours_quantity = String.valueOf(db.getSetting(moduleType, 1, "show_Total_HousrQty", strTemplateName));
            } else {
                if (Object.has("show_Total_HousrQty")) {
                    if (!Object.getString("show_Total_HousrQty").equalsIgnoreCase("")) {
                        show_total_hours_quantity = Object.getString("show_Total_HousrQty");
                    }
                }
            }

            // A missing or empty isroundoff both become "0", so the parse below always sees a
            // number when the old data parsed.
            if (Object.has("isroundoff")) {
                _roundingoff = Object.getString("isroundoff");
            } else {
                _roundingoff = "0";
            }
            if (_roundingoff.equalsIgnoreCase("")) {
                _roundingoff = "0";
            }


        } catch (Exception e) {
            // Values not read yet keep their defaults.
        }

        // Name columns are always shown.
        hashMap.put("task_name", 1);
        // Every flag parsed here must be a numeric string; a non-numeric stored or old-data value
        // throws from parseInt, because this code is outside the try above. Quantity is shared by
        // the task and product columns.
        hashMap.put("task_quantity", Integer.parseInt(show_quantity));
        hashMap.put("task_rate", Integer.parseInt(show_rate));
        hashMap.put("task_discount", Integer.parseInt(show_discount));
        hashMap.put("task_amount", Integer.parseInt(show_task_total));
        hashMap.put("product_name", 1);
        hashMap.put("product_quantity", Integer.parseInt(show_quantity));
        hashMap.put("product_unitprice", Integer.parseInt(show_price));
        hashMap.put("product_discount", Integer.parseInt(show_discount));
        hashMap.put("product_amount", Integer.parseInt(show_product_total));
        hashMap.put("rounded_value", Integer.parseInt(_roundingoff));
        // An empty serial_no only remains when the old-data parse failed before it was set; the
        // stored serial_no setting is then used instead.
        hashMap.put("serial_no", Integer.parseInt(serial_no.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "serial_no", strTemplateName)) : serial_no));
        hashMap.put("product_table_image_show", db.getSetting(moduleType, 1, "line_image", strTemplateName));
        // Outstanding, tax column and item code flags start as "" and so fall back to their stored
        // setting here when neither source supplied a value.
        hashMap.put("Include_Outstanding", Integer.parseInt(show_total_outstanding.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "Include_Outstanding", strTemplateName)) : show_total_outstanding));
        hashMap.put("tax_summary", Integer.parseInt(show_tax.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "Tax_Column", strTemplateName)) : show_tax));
        hashMap.put("item_codes", Integer.parseInt(show_sku.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "item_codes", strTemplateName)) : show_sku));
        hashMap.put("total_hours_quantity", Integer.parseInt(show_total_hours_quantity));

        String selectedFontColor = "";
        String selectedFillTextColor = "";
        String selectedFillColor = "";
        String selectedLineColor = "";
        int nleftmargin = 40;
        int nrightmargin = 40;
        int ntopmargin = 30;
        int nbottommargin = 50;

        JSONObject styleJson = jsonObject;
        String info = "";
        // Stored style info is only read when no style object was passed in.
        if (jsonObject == null) {
            try {
                // The image info id defaults to "1" when none is stored. If the lookup returns
                // several entries, the last one's sign info is kept. Any failure leaves info
                // empty, which selects the default colours below.
                String img = sharedPreferences.getString(AppConstants.IMAGE_INFO_ID, "1");
                for (TableImageInfo image3 : db.getImageInfoList(db.findImageInfoKey(img, "3"))) {
                    info = image3.getSignInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Colours are space-separated component strings of four numbers. The fill default
            // differs from the font, line and fill-text defaults.
            if (info.equalsIgnoreCase("") && jsonObject == null) {
                selectedFontColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                selectedFillColor = AppUtils.toColorString(AppUtils.splitString("0.827451 0.827451 0.827451 1", " "));
                selectedLineColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
            } else {
                if (jsonObject == null) {
                    styleJson = new JSONObject(info);
                }
                // For each colour the keys are tried as camelCase, then leading capital, then
                // upper snake case, and the first non-empty one wins. Fill text colour has no
                // upper snake case form.
                if (styleJson.has("selectedFontColor") && !styleJson.getString("selectedFontColor").equalsIgnoreCase("")) {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedFontColor"), " "));
                } else if (styleJson.has("SelectedFontColor") && !styleJson.getString("SelectedFontColor").equalsIgnoreCase("")) {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedFontColor"), " "));
                } else if (styleJson.has("FONT_COLOR") && !styleJson.getString("FONT_COLOR").equalsIgnoreCase("")) {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("FONT_COLOR"), " "));
                } else {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                }

                if (styleJson.has("selectedFillTextColor") && !styleJson.getString("selectedFillTextColor").equalsIgnoreCase("")) {
                    selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedFillTextColor"), " "));
                } else if (styleJson.has("SelectedFillTextColor") && !styleJson.getString("SelectedFillTextColor").equalsIgnoreCase("")) {
                    selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedFillTextColor"), " "));
                } else {
                    selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                }

                if (styleJson.has("selectedFillColor") && !styleJson.getString("selectedFillColor").equalsIgnoreCase("")) {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedFillColor"), " "));
                } else if (styleJson.has("SelectedFillColor") && !styleJson.getString("SelectedFillColor").equalsIgnoreCase("")) {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedFillColor"), " "));
                } else if (styleJson.has("FILL_COLOR") && !styleJson.getString("FILL_COLOR").equalsIgnoreCase("")) {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("FILL_COLOR"), " "));
                } else {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString("0.827451 0.827451 0.827451 1", " "));
                }

                if (styleJson.has("selectedLineColor") && !styleJson.getString("selectedLineColor").equalsIgnoreCase("")) {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedLineColor"), " "));
                } else if (styleJson.has("SelectedLineColor") && !styleJson.getString("SelectedLineColor").equalsIgnoreCase("")) {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedLineColor"), " "));
                } else if (styleJson.has("LINE_COLOR") && !styleJson.getString("LINE_COLOR").equalsIgnoreCase("")) {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("LINE_COLOR"), " "));
                } else {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                }

                // A margin of 0 counts as unset, so the defaults of 40 left, 40 right, 30 top and
                // 50 bottom remain.
                if (styleJson.has("left") && styleJson.getInt("left") != 0) {
                    nleftmargin = styleJson.getInt("left");
                }
                if (styleJson.has("right") && styleJson.getInt("right") != 0) {
                    nrightmargin = styleJson.getInt("right");
                }
                if (styleJson.has("top") && styleJson.getInt("top") != 0) {
                    ntopmargin = styleJson.getInt("top");
                }
                if (styleJson.has("bottom") && styleJson.getInt("bottom") != 0) {
                    nbottommargin = styleJson.getInt("bottom");
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            selectedFontColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
            selectedFillColor = AppUtils.toColorString(AppUtils.splitString("0.827451 0.827451 0.827451 1", " "));
            selectedLineColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
            selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
        }

        // When the template has no group 1 value, the group 2 setting of the same name is used.
        if (db.hasSetting(moduleType, 1, "Description_FullWidth", strTemplateName)) {
            hashMap.put("line_description_full_width", db.getSetting(moduleType, 1, "Description_FullWidth", strTemplateName));
        } else {
            hashMap.put("line_description_full_width", db.getSetting(moduleType, 2, "Description_FullWidth", strTemplateName));
        }

        // Requires at least one company. A custom template is flagged only when the first
        // company's type is "Custom" and logoBitmap3 is set; scaling and alignment are added only
        // in that case.
        if (companies.get(0).getTemplateType().equalsIgnoreCase("Custom") && logoBitmap3 != null) {
            hashMap.put("custom_template", 1);
            if (screenType == 15) {
                // Screen type 15 takes scaling and alignment from the first layout style, so that
                // list must be non-empty there.
                hashMap.put("Scalling", pdfLayoutStyle.get(0).getScallingType());
                hashMap.put("Horizontal", pdfLayoutStyle.get(0).getHorizontalAlignment());
                hashMap.put("Vertical", pdfLayoutStyle.get(0).getVerticalAlignment());
            } else {
                hashMap.put("Scalling", companies.get(0).getScalingType());
                hashMap.put("Horizontal", companies.get(0).getHorizontalAlignment());
                hashMap.put("Vertical", companies.get(0).getVerticalAlignment());
            }
        } else {
            hashMap.put("custom_template", 0);
        }

        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        // When a layout style list is present, its first entry's margins replace the parsed or
        // default ones for all four sides.
        hashMap2.put("left_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getLeft() : nleftmargin);
        hashMap2.put("right_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getRight() : nrightmargin);
        hashMap2.put("top_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getTop() : ntopmargin);
        hashMap2.put("bottom_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getBottom() : nbottommargin);
        hashMapStyle.put("selectedpagemargin", hashMap2);

        // Screen type 15 takes its colours from the first layout style and ignores those parsed
        // above.
        if (screenType == 15) {
            hashMapStyle.put("selectedLineColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getLineColor()));
            hashMapStyle.put("selectedFillColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getFillColor()));
            hashMapStyle.put("selectedFontColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getFontColor()));
            hashMapStyle.put("selectedFillTextColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getFillTextColor()));
        } else {
            hashMapStyle.put("selectedLineColor", selectedLineColor);
            hashMapStyle.put("selectedFillColor", selectedFillColor);
            hashMapStyle.put("selectedFontColor", selectedFontColor);
            hashMapStyle.put("selectedFillTextColor", selectedFillTextColor);
        }

        /* text font in drop down start */
        String text_font_in_drop_down = "Arial";
        // The font comes from the first company only when no style object was passed. Otherwise it
        // comes from that object's Font_Name, and Arial is used when neither gives one.
        if (jsonObject == null) {
            if (companies.get(0).getFontName() != null && !companies.get(0).getFontName().equalsIgnoreCase("")) {
                text_font_in_drop_down = companies.get(0).getFontName();
            }
        } else {
            if (jsonObject.has("Font_Name")) {
                try {
                    text_font_in_drop_down = jsonObject.getString("Font_Name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A font that is not available falls back to Arial, except the "Arial - All languages"
        // label, which is kept and mapped to "arial_all_languages" below.
        if (!AppUtils.isFontAvailable(text_font_in_drop_down.toLowerCase())) {
            if (!text_font_in_drop_down.equals("Arial - All languages")) {  // Font not available.
                text_font_in_drop_down = "Arial";
            }
        }
        if (text_font_in_drop_down.equals("Arial - All languages")) {
            text_font_in_drop_down = "arial_all_languages";
        }

        if (screenType == 15) {
            // Spaces are removed before matching, so "Arial - All languages" becomes
            // "arial-alllanguages" and is then mapped to "arial_all_languages".
            String fontname = pdfLayoutStyle.get(0).getFontName().replace(" ", "").toLowerCase();
            if (fontname.equalsIgnoreCase("arial-alllanguages")) {
                fontname = "arial_all_languages";
            }

            hashMapStyle.put("selectedregularfontstyle", fontname);
            hashMapStyle.put("selectedboldfontstyle", fontname);
        } else {
            // Regular and bold use the same name, lower-cased with spaces removed; for example,
            // "Times New Roman" becomes "timesnewroman".
            hashMapStyle.put("selectedregularfontstyle", text_font_in_drop_down.toLowerCase().replace(" ", ""));
            hashMapStyle.put("selectedboldfontstyle", text_font_in_drop_down.toLowerCase().replace(" ", ""));
        }
        /* text font in drop down end */

        utlis.prepare();

        // The style map is attached only after margins, colours and fonts have all been filled in.
        hashMap.put("comman_layout", hashMapStyle);

        // Currency flags come from module 0 defaults in group 2 and are stored as the strings "1"
        // or "0".
        if (AppUtils.isEnabled(db.getDefaultSetting(0, 2, "Show_Currency_Symbol"))) {
            hashMap.put("Show_Currency_Symbol", "1");
        } else {
            hashMap.put("Show_Currency_Symbol", "0");
        }

        if (AppUtils.isEnabled(db.getDefaultSetting(0, 2, "Show_Currency_Code"))) {
            hashMap.put("Show_Currency_Code", "1");
        } else {
            hashMap.put("Show_Currency_Code", "0");
        }

        // The language code joins the two parts with the end part first: codeEnd "en" and
        // codeMiddle "US" give "en-US", and if both are empty the result is just "-".
        hashMap.put("lang_code", codeEnd + "-" + codeMiddle);

        // The database is closed before the screen type 15 overrides, which read only settingsList
        // and never the database.
        db.close();

        // Runs after every other value is in place, so on screen type 15 these per-setting values
        // overwrite what the database lookups above put in. They are stored as given, not parsed
        // to int. Only the signature fields and hsn_sac_table are forced to strings.
        if (screenType == 15) {
            for (int i = 0; i < settingsList.size(); i++) {

                // Branches are tested in order and the first matching key wins, so a setting whose
                // key list holds several names takes only one branch. Anything unmatched is stored
                // under its own pdfKey.
                ArrayList<String> keys = utlis.splitSettingKeys(settingsList.get(i).setting_key);

                if (keys.contains("str_Invoice_Header")) {
                    hashMap.put("str_Header", settingsList.get(i).user_value);
                } else if (keys.contains("Invoice_Number")) {
                    hashMap.put("Invoice_Number", settingsList.get(i).user_value);
                } else if (keys.contains("show_Qty")) {
                    hashMap.put("product_quantity", settingsList.get(i).user_value);
                    hashMap.put("task_quantity", settingsList.get(i).user_value);
                } else if (keys.contains("show_Discount")) {
                    hashMap.put("task_discount", settingsList.get(i).user_value);
                    hashMap.put("product_discount", settingsList.get(i).user_value);
                } else if (keys.contains("show_Price")) {
                    hashMap.put("task_rate", settingsList.get(i).user_value);
                    hashMap.put("product_unitprice", settingsList.get(i).user_value);
                } else if (keys.contains("show_Line_Total")) {
                    hashMap.put("product_amount", settingsList.get(i).user_value);
                    hashMap.put("task_amount", settingsList.get(i).user_value);
                } else if (keys.contains("total_in_words")) {
                    hashMap.put("num_to_word_show", settingsList.get(i).user_value);
                } else if (keys.contains("hsn_sac_table")) {
                    hashMap.put("hsn_sac_table", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("qr_code")) {
                    hashMap.put("qr_code", settingsList.get(i).user_value);
                } else if (keys.contains("line_image")) {
                    hashMap.put("product_table_image_show", settingsList.get(i).user_value);
                } else if (keys.contains("banks_details_title_pdf")) {
                    hashMap.put("t_banks_details_pdf", settingsList.get(i).user_value);
                } else if (keys.contains("Signature_2_title")) {
                    hashMap.put("Signature_2_title", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_2_name")) {
                    hashMap.put("Signature_2_name", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_2_date")) {
                    hashMap.put("Signature_2_date", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_1_title")) {
                    hashMap.put("Signature_1_title", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_1_name")) {
                    hashMap.put("Signature_1_name", String.valueOf(settingsList.get(i).user_value));
                } else {
                    hashMap.put(settingsList.get(i).pdfKey, settingsList.get(i).user_value);
                }
            }
        }


        return hashMap;
    }
}
