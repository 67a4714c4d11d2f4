package com.evdedor.Invoice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import app.detail.AppUtils;
import app.detail.CompanyInfo;
import app.detail.ImageInfoStore;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.db.model.TableImageInfo;
import constants.AppConstants;
import database.DatabaseHelper2;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are set by the caller before buildPdfParams. activity, companies, preferences and
 * appUtils are used without null checks, and settings is too when actionCode is 7.
 */
public class InvoiceCopyHelper {
    // ── Instance fields ────────────────────────────────────────────────────────
    Activity activity;
    ImageInfoStore template;
    ArrayList<CompanyInfo> companies;
    SharedPreferences preferences;
    String country = "", language = "";
    ArrayList<TemplateStyle> templateStyles;
    Bitmap customBackground;
    int actionCode;
    int noteType = 0, reportType = 4;
    ArrayList<Settings> settings;
    AppUtils appUtils;

    /**
     * Builds the parameter map for rendering a PDF with templateName. apiData is a JSON string of
     * column flags, used where the template has no setting. When jsonObject is non-null, it
     * supplies colours, margins and font in place of the company's saved sign info. Layout values
     * go into the nested "comman_layout" map.
     */
    public HashMap<String, Object> buildPdfParams(String templateName, String apiData, JSONObject jsonObject) {
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> comman_layout = new HashMap<>();

        // Opened here and closed before the actionCode 7 overrides; every lookup in between needs
        // it open.
        DatabaseHelper2 databaseHelper2 = new DatabaseHelper2(activity);
        databaseHelper2.open();
        // Report type 4 with section 1 is the default lookup. Only allow_minus_value and
        // append_project_in_invoice read section 2.
        data.put("report_type",4);
        data.put("setting_order","t");
        if (databaseHelper2.hasSetting(4,1,"template_background",templateName))
            data.put("template_background",databaseHelper2.getSettingValue(4,1,"template_background",templateName));
        else
            data.put("template_background",0);
        if (databaseHelper2.hasSetting(reportType,1,"show_Total_HousrQty",templateName))
            data.put("total_hours_quantity",databaseHelper2.getSettingValue(reportType,1,"show_Total_HousrQty",templateName));
        else
            data.put("total_hours_quantity",0);

        data.put("Status_on_off","1");
        if (databaseHelper2.hasSetting(4,2,"allow_minus_value",templateName))
            data.put("allow_minus_value",databaseHelper2.getSettingValue(4,2,"allow_minus_value",templateName));
        else
            data.put("allow_minus_value",0);
        if (databaseHelper2.hasSetting(4,1,"Status_on_off",templateName)) {
            data.put("Status_on_off", databaseHelper2.getSettingValue(4, 1, "Status_on_off", templateName));
        }else {
            data.put("Status_on_off", 1);
        }
        data.put("Sum_inline_Discount", databaseHelper2.getSettingValue(4, 1, "Sum_inline_Discount", templateName));
        data.put("Total", databaseHelper2.getSettingValue(4, 1, "Total", templateName));
        data.put("Tax_Per_Value",databaseHelper2.getSettingValue(4,1,"Tax_Per_Value",templateName));
        data.put("shipping_method",databaseHelper2.getSettingValue(4,1,"shipping_method",templateName));
        data.put("Date_format",databaseHelper2.getSettingValue(4,1,"Date_format",templateName));
        data.put("Payment_Details_Invoice",databaseHelper2.getSettingValue(4,1,"Payment_Details_Invoice",templateName));
        if (databaseHelper2.hasSetting(4,1,"V_Lines",templateName))
            data.put("V_Lines",databaseHelper2.getSettingValue(4,1,"V_Lines",templateName));
        else
            data.put("V_Lines",0);
        data.put("show_sac",databaseHelper2.getGlobalSetting(4,1,"show_sac"));
        data.put("show_hsn",databaseHelper2.getGlobalSetting(4,1,"show_hsn"));
        data.put("T_Notes",databaseHelper2.getSettingValue(4,1,"T_Notes",templateName));
        if (databaseHelper2.hasSetting(4,1,"banks_details_pdf",templateName))
            data.put("banks_details_pdf",databaseHelper2.getSettingValue(4,1,"banks_details_pdf",templateName));
        else
            data.put("banks_details_pdf",1);
        if (databaseHelper2.hasSetting(reportType,1,"banks_details_title_pdf",templateName))
            data.put("t_banks_details_pdf",databaseHelper2.getSettingValue(reportType,1,"banks_details_title_pdf",templateName));
        else
            data.put("t_banks_details_pdf",1);
        if (databaseHelper2.hasSetting(4,1,"TitleAlignment",templateName))
            data.put("TitleAlignment",databaseHelper2.getSettingValue(4,1,"TitleAlignment",templateName));
        else
            data.put("TitleAlignment",0);
        if (databaseHelper2.hasSetting(4,1,"Paypalbtn_alignment",templateName))
            data.put("Paypalbtn_alignment",databaseHelper2.getSettingValue(4,1,"Paypalbtn_alignment",templateName));
        else
            data.put("Paypalbtn_alignment",0);
        data.put("Termsandcondition",databaseHelper2.getSettingValue(4,1,"Termsandcondition",templateName));
        if (databaseHelper2.hasSetting(4,1,"Page_No_Alignment",templateName))
            data.put("PDF_Page_Number_alignment",databaseHelper2.getSettingValue(4,1,"Page_No_Alignment",templateName));
        else
            data.put("PDF_Page_Number_alignment",2);
        data.put("Cust_Mobile",databaseHelper2.getSettingValue(4,1,"Cust_Mobile",templateName));
        if (databaseHelper2.hasSetting(4,1,"Mobile_cont_Alignment",templateName))
            data.put("Mobile_cont_Alignment",databaseHelper2.getSettingValue(4,1,"Mobile_cont_Alignment",templateName));
        else
            data.put("Mobile_cont_Alignment",0);
        data.put("H_Lines",databaseHelper2.getSettingValue(4,1,"H_Lines",templateName));
        data.put("Discount",databaseHelper2.getSettingValue(4,1,"Discount",templateName));
        data.put("str_Header",databaseHelper2.getSettingValue(4,1,"str_CreditNote_Header",templateName));
        data.put("T_Termsandcondition",databaseHelper2.getSettingValue(4,1,"T_Termsandcondition",templateName));
        if (databaseHelper2.hasSetting(4,1,"Terms_Notes_Full_Width",templateName))
            data.put("Terms_Notes_Full_Width",databaseHelper2.getSettingValue(4,1,"Terms_Notes_Full_Width",templateName));
        else
            data.put("Terms_Notes_Full_Width",0);
        data.put("C_Country",databaseHelper2.getSettingValue(4,1,"C_Country",templateName));
        data.put("C_Name_PDF",databaseHelper2.getSettingValue(4,1,"C_Name_PDF",templateName));
        data.put("inline_notes",databaseHelper2.getSettingValue(4,1,"inline_notes",templateName));
        data.put("Vat_no_Cust",databaseHelper2.getSettingValue(4,1,"Vat_no_Cust",templateName));
        data.put("Signature_1",databaseHelper2.getSettingValue(4,1,"Signature_1",templateName));
        data.put("AmountDue",databaseHelper2.getSettingValue(4,1,"AmountDue",templateName));
        data.put("Subtotal",databaseHelper2.getSettingValue(4,1,"Subtotal",templateName));
        data.put("C_Address",databaseHelper2.getSettingValue(4,1,"C_Address",templateName));
        data.put("show_Date",databaseHelper2.getSettingValue(4,1,"show_Date",templateName));
        data.put("Payment_Note",databaseHelper2.getSettingValue(4,1,"Payment_Note",templateName));
        data.put("invoice_hyperlink",databaseHelper2.getSettingValue(4,1,"invoice_hyperlink",templateName));
        data.put("Po_no",databaseHelper2.getSettingValue(4,1,"Po_no",templateName));
        data.put("F_Color", 1);
        data.put("sub_title_alignment",databaseHelper2.getSettingValue(4,1,"sub_title_alignment",templateName));
        data.put("Notes",databaseHelper2.getSettingValue(4,1,"Notes",templateName));
        data.put("Signature_2",databaseHelper2.getSettingValue(4,1,"Signature_2",templateName));
        // From here the signature texts and hsn_sac_table are read under report type 18 when
        // noteType is 1, otherwise under report type 4.
        if (noteType == 1)
            reportType = 18;
        else
            reportType = 4;
        data.put("Signature_2_title",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_2_title",templateName)));
        data.put("Signature_2_name",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_2_name",templateName)));
        data.put("Signature_2_date",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_2_date",templateName)));
        data.put("Signature_1_title",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_1_title",templateName)));
        data.put("Signature_1_name",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"Signature_1_name",templateName)));
        if (databaseHelper2.hasSetting(4,1,"PDF_Page_Number",templateName))
            data.put("PDF_Page_Number",databaseHelper2.getSettingValue(4,1,"PDF_Page_Number",templateName));
        else
            data.put("PDF_Page_Number",0);
        if (databaseHelper2.hasSetting(4,1,"B_AddAlignment",templateName))
            data.put("B_AddAlignment",databaseHelper2.getSettingValue(4,1,"B_AddAlignment",templateName));
        else
            data.put("B_AddAlignment",0);
        data.put("Cust_Home",databaseHelper2.getSettingValue(4,1,"Cust_Home",templateName));
        data.put("Cust_Business",databaseHelper2.getSettingValue(4,1,"Cust_Business",templateName));
        data.put("C_Mobile",databaseHelper2.getSettingValue(4,1,"C_Mobile",templateName));
        data.put("C_Fax",databaseHelper2.getSettingValue(4,1,"C_Fax",templateName));
        if (databaseHelper2.hasSetting(4,1,"Email_Cont_Alignment",templateName))
            data.put("Email_Cont_Alignment",databaseHelper2.getSettingValue(4,1,"Email_Cont_Alignment",templateName));
        else
            data.put("Email_Cont_Alignment",0);
        if (databaseHelper2.hasSetting(4,1,"ContactFirstLastName",templateName))
            data.put("ContactFirstLastName",databaseHelper2.getSettingValue(4,1,"ContactFirstLastName",templateName));
        else
            data.put("ContactFirstLastName",0);
        if (databaseHelper2.hasSetting(4,1,"total_in_words",templateName))
            data.put("num_to_word_show",databaseHelper2.getSettingValue(4,1,"total_in_words",templateName));
        else
            data.put("num_to_word_show",0);
        if (databaseHelper2.hasSetting(reportType,1,"hsn_sac_table",templateName))
            data.put("hsn_sac_table",String.valueOf(databaseHelper2.getSettingValue(reportType,1,"hsn_sac_table",templateName)));
        else
            data.put("hsn_sac_table","1");
        data.put("Cust_Fax",databaseHelper2.getSettingValue(4,1,"Cust_Fax",templateName));
        data.put("logo",databaseHelper2.getSettingValue(4,1,"logo",templateName));
        data.put("S_AddAlignment",databaseHelper2.getSettingValue(4,1,"S_AddAlignment",templateName));
        if (databaseHelper2.hasSetting(4,1,"Payment_alignment",templateName))
            data.put("Payment_alignment",databaseHelper2.getSettingValue(4,1,"Payment_alignment",templateName));
        else
            data.put("Payment_alignment",1);
        data.put("Accepted_Pay_Method_Show",databaseHelper2.getSettingValue(4,1,"Accepted_Pay_Method_Show",templateName));
        // Accepted_Pay_Method_Position mirrors the Payment_alignment setting, with the same
        // default of 1.
        if (databaseHelper2.hasSetting(4,1,"Payment_alignment",templateName))
            data.put("Accepted_Pay_Method_Position",databaseHelper2.getSettingValue(4,1,"Payment_alignment",templateName));
        else
            data.put("Accepted_Pay_Method_Position",1);
        data.put("Vat_no",databaseHelper2.getSettingValue(4,1,"Vat_no",templateName));
        data.put("Contacts_Email",databaseHelper2.getSettingValue(4,1,"Contacts_Email",templateName));
        data.put("C_Email",databaseHelper2.getSettingValue(4,1,"C_Email",templateName));
        data.put("taxable_amount", databaseHelper2.getSettingValue(4, 1, "taxable_amount", templateName));
        data.put("amount_used", databaseHelper2.getSettingValue(4, 1, "AmountUsed", templateName));
        data.put("amount_remains", databaseHelper2.getSettingValue(4, 1, "AmountRemains", templateName));
        data.put("C_Phone", databaseHelper2.getSettingValue(4, 1, "C_Phone", templateName));
        data.put("Due_Date", databaseHelper2.getSettingValue(4, 1, "Due_Date", templateName));
        data.put("Company_URL", databaseHelper2.getSettingValue(4, 1, "Company_URL", templateName));
        data.put("Include_Outstanding", databaseHelper2.getSettingValue(4, 1, "Include_Outstanding", templateName));
        data.put("Total_Amount", databaseHelper2.getSettingValue(4, 1, "Total_Amount", templateName));
        data.put("Invoice_Number", databaseHelper2.getSettingValue(4, 1, "Invoice_Number", templateName));
        data.put("Reg_No_Cust", databaseHelper2.getSettingValue(4, 1, "Reg.No_Cust", templateName));
        data.put("Reg_No", databaseHelper2.getSettingValue(4, 1, "Reg.No", templateName));
        // With actionCode 7, full_pdf and outer_border come from the first template style;
        // otherwise they come from the first company. An empty source gives "1" for both.
        if (actionCode == 7) {
            if (templateStyles != null && templateStyles.size() > 0) {
                data.put("full_pdf", templateStyles.get(0).getFullPDFPage());
                data.put("outer_border", templateStyles.get(0).getOuter_border());
            } else {
                data.put("full_pdf", "1");
                data.put("outer_border", "1");
            }
        } else {
            // companies must be non-null here.
            if (companies.size() > 0) {
                data.put("full_pdf", companies.get(0).getFullPdfPage());
                data.put("outer_border", companies.get(0).getOuterBorder());
            } else {
                data.put("full_pdf", "1");
                data.put("outer_border", "1");
            }
        }
        if (databaseHelper2.hasSetting(4, 1, "Reg.No_Alignment", templateName))
            data.put("Reg_No_Alignment", databaseHelper2.getSettingValue(4, 1, "Reg.No_Alignment", templateName));
        else
            data.put("Reg_No_Alignment", 0);
        data.put("Reg_No_Alignment_Cust", databaseHelper2.getSettingValue(4, 1, "Reg.No_Alignment_Cust", templateName));
        data.put("tax_summary_data", databaseHelper2.getSettingValue(4, 1, "Tax_Detail", templateName));
        data.put("append_projectin_invoice", databaseHelper2.getSettingValue(4, 2, "append_project_in_invoice", templateName));
        data.put("CreditNote_no", databaseHelper2.getSettingValue(4, 1, "CreditNote_Number", templateName));

        JSONObject jsonObjectSettingsRaw = new JSONObject();
        String line_total = "1", line_price = "1", ls_totals = "1", line_hours = "1", line_qty = "1", line_sr_no = "", total_hours_qty = "0", line_discount = "1", line_tax = "", line_sku = "", line_rate = "1", round_off = "0";
        // If apiData fails to parse or a read throws, the flags not yet assigned keep their
        // initial values. Most start at "1", total_hours_qty and round_off at "0", and line_sr_no,
        // line_tax and line_sku at "", which are resolved again below.
        try {
            JSONObject jsonObject1 = new JSONObject(apiData);
            // Each column flag takes the template setting first, then the matching apiData key,
            // then a fixed default. An apiData value that is an empty string counts as absent. The
            // apiData key names differ from the setting names, for example show_Task_Total against
            // show_Line_Total.
            if (databaseHelper2.hasSetting(4, 1, "show_Line_Total", templateName))
                line_total = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Line_Total", templateName));
            else if (jsonObject1.has("show_Task_Total") && !jsonObject1.getString("show_Task_Total").equalsIgnoreCase(""))
                line_total = jsonObject1.getString("show_Task_Total");
            else
                line_total = "1";
            if (databaseHelper2.hasSetting(4, 1, "show_Discount", templateName))
                line_discount = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Discount", templateName));
            else if (jsonObject1.has("show_Discount") && !jsonObject1.getString("show_Discount").equalsIgnoreCase(""))
                line_discount = jsonObject1.getString("show_Discount");
            else
                line_discount = "1";

            if (databaseHelper2.hasSetting(4, 1, "Tax_Column", templateName))
                line_tax = String.valueOf(databaseHelper2.getSettingValue(4, 1, "Tax_Column", templateName));
            else if (jsonObject1.has("show_Tax") && !jsonObject1.getString("show_Tax").equalsIgnoreCase(""))
                line_tax = jsonObject1.getString("show_Tax");
            else
                line_tax = "";

            if (databaseHelper2.hasSetting(4, 1, "show_Price", templateName))
                line_price = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Price", templateName));
            else if (jsonObject1.has("show_UnitPrice") && !jsonObject1.getString("show_UnitPrice").equalsIgnoreCase(""))
                line_price = jsonObject1.getString("show_UnitPrice");
            else
                line_price = "1";

            if (databaseHelper2.hasSetting(4, 1, "item_codes", templateName))
                line_sku = String.valueOf(databaseHelper2.getSettingValue(4, 1, "item_codes", templateName));
            else if (jsonObject1.has("show_Sku") && !jsonObject1.getString("show_Sku").equalsIgnoreCase(""))
                line_sku = jsonObject1.getString("show_Sku");
            else
                line_sku = "";
            // Hours has no template setting, so only apiData or the default "1" sets it.
            if (jsonObject1.has("show_Hours") && !jsonObject1.getString("show_Hours").equalsIgnoreCase(""))
                line_hours = jsonObject1.getString("show_Hours");
            else
                line_hours = "1";
            if (databaseHelper2.hasSetting(4, 1, "serial_no", templateName))
                line_sr_no = String.valueOf(databaseHelper2.getSettingValue(4, 1, "serial_no", templateName));
            else if (jsonObject1.has("show_SR") && !jsonObject1.getString("show_SR").equals(""))
                line_sr_no = jsonObject1.getString("show_SR");
            else
                line_sr_no = "1";

            // line_rate reads the same show_Price setting as line_price, so the two match whenever
            // that setting exists. They differ only through the apiData fallbacks show_Rate and
            // show_UnitPrice.
            if (databaseHelper2.hasSetting(4, 1, "show_Price", templateName))
                line_rate = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Price", templateName));
            else if (jsonObject1.has("show_Rate") && !jsonObject1.getString("show_Rate").equalsIgnoreCase(""))
                line_rate = jsonObject1.getString("show_Rate");
            else
                line_rate = "1";

            // ls_totals shares the show_Line_Total setting with line_total. Without that setting,
            // products fall back to show_Product_Total and tasks to show_Task_Total.
            if (databaseHelper2.hasSetting(4, 1, "show_Line_Total", templateName))
                ls_totals = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Line_Total", templateName));
            else if (jsonObject1.has("show_Product_Total") && !jsonObject1.getString("show_Product_Total").equalsIgnoreCase(""))
                ls_totals = jsonObject1.getString("show_Product_Total");
            else
                ls_totals = "1";

            if (databaseHelper2.hasSetting(4, 1, "show_Qty", templateName))
                line_qty = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Qty", templateName));
            else if (jsonObject1.has("show_Qty") && !jsonObject1.getString("show_Qty").equalsIgnoreCase(""))
                line_qty = jsonObject1.getString("show_Qty");
            else
                line_qty = "1";

            if (databaseHelper2.hasSetting(4, 1, "show_Total_HousrQty", templateName))
                total_hours_qty = String.valueOf(databaseHelper2.getSettingValue(4, 1, "show_Total_HousrQty", templateName));
            else if (jsonObject1.has("show_Total_HousrQty") && !jsonObject1.getString("show_Total_HousrQty").equalsIgnoreCase(""))
                total_hours_qty = jsonObject1.getString("show_Total_HousrQty");
            else
                total_hours_qty = "0";
            if (jsonObject1.has("isroundoff"))
                round_off = jsonObject1.getString("isroundoff");
            else
                round_off = "0";

            // A present but empty isroundoff becomes "0" so that the integer parse below does not
            // fail.
            if (round_off.equalsIgnoreCase(""))
                round_off = "0";
        } catch (Exception e) {
            // values read before the failure are kept, the rest keep their defaults
        }

        // The name columns are always shown.
        data.put("task_name", 1);
        // These parses sit outside the try, so every flag gathered above must be integer text. A
        // value such as "1.0" or "true" throws NumberFormatException out of this method.
        data.put("task_quantity", Integer.parseInt(line_qty));
        data.put("task_rate", Integer.parseInt(line_rate));
        data.put("task_discount", Integer.parseInt(line_discount));
        data.put("task_amount", Integer.parseInt(line_total));
        data.put("product_name", 1);
        data.put("product_quantity", Integer.parseInt(line_qty));
        data.put("product_unitprice", Integer.parseInt(line_price));
        data.put("product_discount", Integer.parseInt(line_discount));
        data.put("product_amount", Integer.parseInt(ls_totals));
        data.put("rounded_value", Integer.parseInt(round_off));
        // line_sr_no is empty only when the try above stopped before assigning it; the serial_no
        // setting is then read directly. The same holds for line_tax and line_sku below.
        data.put("serial_no", Integer.parseInt(line_sr_no.equalsIgnoreCase("") ? String.valueOf(databaseHelper2.getSettingValue(4, 1, "serial_no", templateName)) : line_sr_no));
        data.put("product_table_image_show", databaseHelper2.getSettingValue(4, 1, "line_image", templateName));
        // Include_Outstanding is always "0" in the result, replacing the setting read earlier.
        data.put("Include_Outstanding", "0");
        data.put("tax_summary", Integer.parseInt(line_tax.equalsIgnoreCase("") ? String.valueOf(databaseHelper2.getSettingValue(4, 1, "Tax_Column", templateName)) : line_tax));
        data.put("item_codes", Integer.parseInt(line_sku.equalsIgnoreCase("") ? String.valueOf(databaseHelper2.getSettingValue(4, 1, "item_codes", templateName)) : line_sku));
        String json = "";
        // Without a caller layout object, the company's saved sign info supplies colours and
        // margins. If there are several rows the last one wins. If there are none, json stays
        // empty and the defaults below apply.
        if (jsonObject == null) {
            // preferences must be set here; a missing selected company id falls back to "1".
            for (TableImageInfo info : databaseHelper2.getTableImageInfoList(databaseHelper2.buildImageQuery(preferences.getString(AppConstants.SELECTED_COMPANY_ID, "1"), "3"))) {
                json = info.getSignInfo();
            }
        }
        // These margins reach the output only when templateStyles is null, as the page margin map
        // below shows.
        Integer up_topMargin_template = 30;
        Integer up_bottomMargin_template = 50;
        Integer up_rightMargin_template = 40;
        Integer up_leftMargin_template = 40;
        // Colour defaults are space-separated channel values. They go through the same parse and
        // hex conversion as stored values, so all four leave this block in one format.
        String selectedFontColor = "0.000000 0.000000 0.000000 1", selectedFillColor = "0.827451 0.827451 0.827451 1", selectedLineColor = "0.000000 0.000000 0.000000 1", SelectedFillTextColor = "0.000000 0.000000 0.000000 1";
        try {
            if (json.equalsIgnoreCase("") && jsonObject == null) {
                selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFontColor, " "));
                selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFillColor, " "));
                selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedLineColor, " "));
                SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(SelectedFillTextColor, " "));
            } else {
                JSONObject jsonObject1;
                if (jsonObject != null)
                    jsonObject1 = jsonObject;
                else
                    jsonObject1 = new JSONObject(json);

                // Each colour is looked up under three spellings in turn: lower camel case, upper
                // camel case, then an upper-case constant. An empty value counts as absent. Fill
                // text colour has no constant-style key.
                if (jsonObject1.has("selectedFontColor") && !jsonObject1.getString("selectedFontColor").equalsIgnoreCase(""))
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedFontColor"), " "));
                else if (jsonObject1.has("SelectedFontColor") && !jsonObject1.getString("SelectedFontColor").equalsIgnoreCase(""))
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedFontColor"), " "));
                else if (jsonObject1.has("FONT_COLOR") && !jsonObject1.getString("FONT_COLOR").equalsIgnoreCase(""))
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("FONT_COLOR"), " "));
                else
                    selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFontColor, " "));
                if (jsonObject1.has("selectedFillTextColor") && !jsonObject1.getString("selectedFillTextColor").equalsIgnoreCase(""))
                    SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedFillTextColor"), " "));
                else if (jsonObject1.has("SelectedFillTextColor") && !jsonObject1.getString("SelectedFillTextColor").equalsIgnoreCase(""))
                    SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedFillTextColor"), " "));
                else
                    SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString(SelectedFillTextColor, " "));
                if (jsonObject1.has("selectedFillColor") && !jsonObject1.getString("selectedFillColor").equalsIgnoreCase(""))
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedFillColor"), " "));
                else if (jsonObject1.has("SelectedFillColor") && !jsonObject1.getString("SelectedFillColor").equalsIgnoreCase(""))
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedFillColor"), " "));
                else if (jsonObject1.has("FILL_COLOR") && !jsonObject1.getString("FILL_COLOR").equalsIgnoreCase(""))
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("FILL_COLOR"), " "));
                else
                    selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedFillColor, " "));
                if (jsonObject1.has("selectedLineColor") && !jsonObject1.getString("selectedLineColor").equalsIgnoreCase(""))
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("selectedLineColor"), " "));
                else if (jsonObject1.has("SelectedLineColor") && !jsonObject1.getString("SelectedLineColor").equalsIgnoreCase(""))
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("SelectedLineColor"), " "));
                else if (jsonObject1.has("LINE_COLOR") && !jsonObject1.getString("LINE_COLOR").equalsIgnoreCase(""))
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(jsonObject1.getString("LINE_COLOR"), " "));
                else
                    selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString(selectedLineColor, " "));
                // A margin of 0 counts as unset and keeps the default. getInt throws JSONException
                // on a non-numeric value, which jumps to the catch below.
                if (jsonObject1.has("left") && jsonObject1.getInt("left") != 0)
                    up_leftMargin_template = jsonObject1.getInt("left");

                if (jsonObject1.has("right") && jsonObject1.getInt("right") != 0)
                    up_rightMargin_template = jsonObject1.getInt("right");

                if (jsonObject1.has("top") && jsonObject1.getInt("top") != 0)
                    up_topMargin_template = jsonObject1.getInt("top");

                if (jsonObject1.has("bottom") && jsonObject1.getInt("bottom") != 0)
                    up_bottomMargin_template = jsonObject1.getInt("bottom");
            }
        } catch (JSONException e) {
            // Only the colours are reset here; margins read before the failure keep their values.
            e.printStackTrace();
            selectedFontColor = AppUtils.toHexColor(AppUtils.parseColorString("0.000000 0.000000 0.000000 1", " "));
            selectedFillColor = AppUtils.toHexColor(AppUtils.parseColorString("0.827451 0.827451 0.827451 1", " "));
            selectedLineColor = AppUtils.toHexColor(AppUtils.parseColorString("0.000000 0.000000 0.000000 1", " "));
            SelectedFillTextColor = AppUtils.toHexColor(AppUtils.parseColorString("0.000000 0.000000 0.000000 1", " "));
        }

        // Section 1 of the global Description_FullWidth setting is used when that key exists,
        // otherwise section 2.
        if (databaseHelper2.hasSettingKey(4,1,"Description_FullWidth"))
            data.put("line_description_full_width", databaseHelper2.getGlobalSetting(4,1,"Description_FullWidth"));
        else
            data.put("line_description_full_width", databaseHelper2.getGlobalSetting(4,2,"Description_FullWidth"));

        // companies must hold at least one entry with a non-null template type. The custom flag
        // needs both the "Custom" type and a loaded background bitmap. Scaling and alignment come
        // from the same source that full_pdf uses.
        if (companies.get(0).getTemplateType().equalsIgnoreCase("Custom") && customBackground != null) {
            data.put("custom_template", 1);
            if (actionCode == 7) {
                data.put("Scalling", templateStyles.get(0).getScallingType());
                data.put("Horizontal", templateStyles.get(0).getHorizontalAlignment());
                data.put("Vertical", templateStyles.get(0).getVerticalAlignment());
            } else {
                data.put("Scalling", companies.get(0).getScallingType());
                data.put("Horizontal", companies.get(0).getHorizontalAlignment());
                data.put("Vertical", companies.get(0).getVerticalAlignment());
            }
        } else {
            data.put("custom_template", 0);
        }
        HashMap<String, Object> selectedpagemargin = new HashMap<>();
        // Whenever templateStyles is non-null, its first entry supplies all four margins, whatever
        // actionCode is. The values parsed above are used only when it is null. A non-null list
        // must not be empty here.
        selectedpagemargin.put("left_margin", templateStyles != null ? templateStyles.get(0).getLeft() : up_leftMargin_template);
        selectedpagemargin.put("right_margin", templateStyles != null ? templateStyles.get(0).getRight() : up_rightMargin_template);
        selectedpagemargin.put("top_margin", templateStyles != null ? templateStyles.get(0).getTop() : up_topMargin_template);
        selectedpagemargin.put("bottom_margin", templateStyles != null ? templateStyles.get(0).getBottom() : up_bottomMargin_template);
        comman_layout.put("selectedpagemargin", selectedpagemargin);
        if (actionCode == 7) {
            // With actionCode 7 the colours come from the template style, and the values parsed
            // above are not used.
            comman_layout.put("selectedLineColor", AppUtils.toHexColor(templateStyles.get(0).getLineColor()));
            comman_layout.put("selectedFillColor", AppUtils.toHexColor(templateStyles.get(0).getFillColor()));
            comman_layout.put("selectedFontColor", AppUtils.toHexColor(templateStyles.get(0).getFontColor()));
            comman_layout.put("selectedFillTextColor", AppUtils.toHexColor(templateStyles.get(0).getFillTextColor()));
        } else {
            comman_layout.put("selectedLineColor", selectedLineColor);
            comman_layout.put("selectedFillColor", selectedFillColor);
            comman_layout.put("selectedFontColor", selectedFontColor);
            comman_layout.put("selectedFillTextColor", SelectedFillTextColor);
        }
        String fontStyle = "Arial";
        // A caller layout object's Font_Name wins over the company font. An empty or null company
        // font name keeps "Arial".
        if (jsonObject == null) {
            if (companies.get(0).getFontName() != null && !companies.get(0).getFontName().equalsIgnoreCase(""))
                fontStyle = companies.get(0).getFontName();
        } else {
            if (jsonObject.has("Font_Name")) {
                try {
                    fontStyle = jsonObject.getString("Font_Name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    fontStyle = "Arial";
                }
            }
        }
        // Unsupported names fall back to "Arial", except the all-languages variant, which is
        // mapped to its resource-style name next. A name that passes the check, such as "Open
        // Sans", becomes "opensans" below.
        if (!AppUtils.isSupportedFont(fontStyle.toLowerCase()) && !fontStyle.equals("Arial - All languages")) {
            fontStyle = "Arial";
        }
        if (fontStyle.equals("Arial - All languages")) {
            fontStyle = "arial_all_languages";
        }

        if (actionCode == 7) {
            // With actionCode 7 the template's font name is used without the support check above,
            // only with spaces removed and lower-cased.
            String fontStyleIOS = templateStyles.get(0).getFontName().replace(" ", "").toLowerCase();
            comman_layout.put("selectedregularfontstyle", fontStyleIOS);
            comman_layout.put("selectedboldfontstyle", fontStyleIOS);
        } else {
            comman_layout.put("selectedregularfontstyle", fontStyle.toLowerCase().replace(" ", ""));
            comman_layout.put("selectedboldfontstyle", fontStyle.toLowerCase().replace(" ", ""));
        }
        appUtils.resetCache();
        data.put("comman_layout", comman_layout);
        // Both currency flags are normalised to the strings "1" or "0".
        if (AppUtils.isEnabledFlag(databaseHelper2.getGlobalSetting(0, 2, "Show_Currency_Symbol")))
            data.put("Show_Currency_Symbol", "1");
        else
            data.put("Show_Currency_Symbol", "0");
        if (AppUtils.isEnabledFlag(databaseHelper2.getGlobalSetting(0, 2, "Show_Currency_Code")))
            data.put("Show_Currency_Code", "1");
        else
            data.put("Show_Currency_Code", "0");
        // Joins language and country, so "en" and "US" give "en-US".
        data.put("lang_code", language + "-" + country);

        // The database is closed before the override loop, which reads only the in-memory settings
        // list.
        databaseHelper2.close();

        // With actionCode 7 the in-memory settings list is applied last, so each entry overrides
        // what was read from the database above. Keys are tested in this order and the first match
        // wins. An entry matching none of them is stored under its own pdfKey. Values go in as
        // user_value unchanged, so a flag stored above as an Integer may hold another type after
        // this loop.
        if (actionCode == 7) {
            for (int i = 0; i < settings.size(); i++) {
                ArrayList<String> keyList = appUtils.getSettingKeys(settings.get(i).setting_key);
                if (keyList.contains("str_CreditNote_Header")) {
                    data.put("str_Header", settings.get(i).user_value);
                } else if (keyList.contains("CreditNote_Number")) {
                    data.put("CreditNote_no", settings.get(i).user_value);
                } else if (keyList.contains("show_Qty")) {
                    data.put("product_quantity", settings.get(i).user_value);
                    data.put("task_quantity", settings.get(i).user_value);
                } else if (keyList.contains("show_Discount")) {
                    data.put("task_discount", settings.get(i).user_value);
                    data.put("product_discount", settings.get(i).user_value);
                } else if (keyList.contains("show_Price")) {
                    data.put("task_rate", settings.get(i).user_value);
                    data.put("product_unitprice", settings.get(i).user_value);
                } else if (keyList.contains("show_Line_Total")) {
                    data.put("product_amount", settings.get(i).user_value);
                    data.put("task_amount", settings.get(i).user_value);
                } else if (keyList.contains("total_in_words")) {
                    data.put("num_to_word_show", settings.get(i).user_value);
                } else if (keyList.contains("hsn_sac_table")) {
                    data.put("hsn_sac_table", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("line_image")) {
                    data.put("product_table_image_show", settings.get(i).user_value);
                } else if (keyList.contains("banks_details_title_pdf")) {
                    data.put("t_banks_details_pdf", settings.get(i).user_value);
                } else if (keyList.contains("Signature_2_title")) {
                    data.put("Signature_2_title", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_2_name")) {
                    data.put("Signature_2_name", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_2_date")) {
                    data.put("Signature_2_date", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_1_title")) {
                    data.put("Signature_1_title", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("Signature_1_name")) {
                    data.put("Signature_1_name", String.valueOf(settings.get(i).user_value));
                } else if (keyList.contains("line_image")) {
                    data.put("product_table_image_show", settings.get(i).user_value);
                } else {
                    data.put(settings.get(i).pdfKey, settings.get(i).user_value);
                }
            }
        }
        return data;
    }

}
