package com.evdedor.Invoice;

import android.app.Activity;
import android.util.Log;
import database.DatabaseHelper;
import app.detail.AppUtils;
import app.detail.ContactRecord;
import app.detail.TaskLineLoader;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvoicePdfBuilder {

    ArrayList<HashMap<String, String>> arrayListForItem;

    HashMap<String, String> extraInfo;

    ArrayList<String> taxAmounts;

    boolean taxInclusive = false;
    int displayMode = 0;
    int pageIndex = 0;

    Activity activity;

    AppUtils utils;


    public void copyTasklineToDB3(String invoiceId, String type) {

        try {
            ArrayList<ContactRecord> valuesArray = new TaskLineLoader().getTaskLines(activity, "", invoiceId,type);

            TaxInfoLoader taxDetail = new TaxInfoLoader();

            for (int i = 0; i < valuesArray.size(); i++) {

                ArrayList<String> taxIdArray = new ArrayList<>();
                ArrayList<TaxItem> taxArray = new ArrayList<>();

                double itemTaxTotal = 0;
                double TotalItemPrice = 0;
                double TotalTaxPrice = 0;

                if (taxInclusive){
                    TotalItemPrice = 0;
                    // A positive region is applied to the line total. When phone is "1", region is
                    // a percentage of postcode × country (2 × 50 at 10 gives 10); otherwise it is
                    // taken as a fixed amount.
                    if (Double.parseDouble(valuesArray.get(i).getRegion()) > 0) {
                        if (valuesArray.get(i).getPhone().equals("1")){
                            TotalItemPrice = (Double.parseDouble(valuesArray.get(i).getPostcode()) * Double.parseDouble(valuesArray.get(i).getCountry())) * Double.parseDouble(valuesArray.get(i).getRegion() ) / 100;
                        }
                        else{
                            TotalItemPrice = Double.parseDouble(valuesArray.get(i).getRegion());
                        }
                    }

                    // The gross line total, postcode × country, which in inclusive mode still
                    // contains its taxes.
                    TotalTaxPrice = (Double)(Double.parseDouble(valuesArray.get(i).getPostcode()) * Double.parseDouble(valuesArray.get(i).getCountry()) );
                }

                String globalTax = "";

                // Tax ids from extra win over tag; tag is read only when extra is null or empty,
                // even if the extra JSON fails to parse.
                if (valuesArray.get(i).getExtra()!=null && !valuesArray.get(i).getExtra().equalsIgnoreCase("")){

                    try {
                        JSONObject editLabourItemTagObject = new JSONObject(valuesArray.get(i).getExtra());

                        if (editLabourItemTagObject.has("Tax1")){
                            JSONArray tagItemJson = editLabourItemTagObject.getJSONArray("Tax1");
                            // A missing "taxType" throws before any id is added, so the line is
                            // then handled as having no taxes.
                            globalTax = editLabourItemTagObject.getString("taxType");

                            for (int taxCount = 0; taxCount < tagItemJson.length(); taxCount++) {
                                taxIdArray.add(tagItemJson.getString(taxCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (valuesArray.get(i).getTag()!=null && !valuesArray.get(i).getTag().equalsIgnoreCase("")) {

                    // Tag is a comma list of tax ids; each part is trimmed, and empty parts are
                    // kept as empty ids.
                    ArrayList<String> stateCountryArray = new ArrayList<>(Arrays.asList(valuesArray.get(i).getTag().trim().split(",")));

                    for (int j = 0; j < stateCountryArray.size(); j++) {
                        taxIdArray.add(stateCountryArray.get(j).trim());
                    }
                }

                if (taxIdArray.size() > 0) {

                    if (taxInclusive) {
                        for (int itemTax = 0; itemTax < taxIdArray.size(); itemTax++) {
                            // The lookup must return at least one tax; an empty result throws and
                            // the outer catch stops all remaining lines.
                            taxArray.add(taxDetail.getTaxes(activity, "usedtaxtoinvoice", invoiceId, taxIdArray.get(itemTax)).get(0));
                        }

                        double totalPercentage = 0;
                        double extraTax = 0;

                        for (int count = 0; count < taxArray.size(); count++) {
                            String taxRate = taxArray.get(count).getRate();
                            String taxType = taxArray.get(count).getType();

                            // Only mode "2" splits taxes here: "P" rates add up as percentages,
                            // every other rate counts as a flat amount.
                            if (globalTax.equalsIgnoreCase("2")) {
                                if (taxType.equalsIgnoreCase("P"))
                                    totalPercentage += Double.parseDouble(taxRate);
                                else
                                    extraTax += Double.parseDouble(taxRate);
                            }
                        }
                        // Share of the inclusive price that belongs to the percentage taxes
                        double extraPriceForLabour = TotalTaxPrice * totalPercentage / (100 + totalPercentage);

                        for (int taxCount = 0; taxCount < taxArray.size(); taxCount++) {
                            String taxName = taxArray.get(taxCount).getName();

                            if (globalTax.equalsIgnoreCase("2")) {
                                DatabaseHelper myDB = new DatabaseHelper(activity);
                                myDB.openDatabase();

                                saveTaxEntry(myDB, taxName, taxIdArray.get(taxCount), Double.parseDouble(taxArray.get(taxCount).getRate()), "", taxArray.get(taxCount).getType(), globalTax, taxArray.get(taxCount).getCode(), "");
                                myDB.closeDatabase();
                            }
                        }


                        // Removes the included taxes to leave the net price: 110 with a 10% tax
                        // and no flat tax gives 110 − 10 = 100.
                        TotalTaxPrice -= (extraTax+extraPriceForLabour);

                        for (int taxCount = 0; taxCount < taxArray.size(); taxCount++) {
                            String taxName = taxArray.get(taxCount).getName();
                            String taxRate = taxArray.get(taxCount).getRate();
                            String taxType = taxArray.get(taxCount).getType();

                            // Modes "" and "1" add each tax on top of the net price instead of
                            // extracting it.
                            if (globalTax.equalsIgnoreCase("") || globalTax.equalsIgnoreCase("1")) {


                                    if (taxType.equalsIgnoreCase("P"))
                                        itemTaxTotal += (Double.parseDouble(taxRate) * TotalTaxPrice) / 100;
                                    else
                                        itemTaxTotal += Double.parseDouble(taxRate);


                                // This checks the first tax of the line on every pass, so the
                                // first tax's group members are saved once per tax.
                                if (taxArray.get(0).getType().equalsIgnoreCase("G")) {

                                    ArrayList<String> taxItemIdArray = utils.getTaxIdList(taxArray.get(0).getGroupIds());

                                    for (int j=0;j<taxItemIdArray.size();j++){
                                        ArrayList<TaxItem> taxStatelabourArray = taxDetail.getTaxes(activity, "usedtaxtoinvoice", invoiceId, taxItemIdArray.get(j));

                                        DatabaseHelper myDB1 = new DatabaseHelper(activity);
                                        myDB1.openDatabase();
                                        saveTaxEntry(myDB1, taxStatelabourArray.get(0).getName(), taxStatelabourArray.get(0).getId(), Double.parseDouble(taxStatelabourArray.get(0).getRate()), taxStatelabourArray.get(0).getCompoundType(), taxStatelabourArray.get(0).getType(), globalTax, taxStatelabourArray.get(0).getCode(), taxStatelabourArray.get(0).getGroupIds());
                                        myDB1.closeDatabase();
                                    }
                                }

                                DatabaseHelper myDB = new DatabaseHelper(activity);
                                myDB.openDatabase();
                                saveTaxEntry(myDB, taxName, taxIdArray.get(taxCount), Double.parseDouble(taxArray.get(taxCount).getRate()), "", taxArray.get(taxCount).getType(), globalTax, taxArray.get(taxCount).getCode(), taxArray.get(0).getGroupIds());
                                myDB.closeDatabase();
                            }
                        }

                        // The amount recorded for the line: net price plus added taxes plus the
                        // extracted percentage share, minus the item price.
                        double getUltimateTaxRate = TotalTaxPrice+itemTaxTotal+extraPriceForLabour-TotalItemPrice;

                        // In inclusive mode each line adds exactly one entry, with or without
                        // taxes, so entries follow line order.
                        taxAmounts.add(String.valueOf(getUltimateTaxRate));


                    }
                    else {


                            for (int taxLabour = 0; taxLabour < taxIdArray.size(); taxLabour++) {

                                ArrayList<TaxItem> taxStatelabourArray = taxDetail.getTaxes(activity, "usedtaxtoinvoice", invoiceId, taxIdArray.get(taxLabour));

                                // Without a taxType from extra, the first tax's mode is used for
                                // the rest of this line.
                                if (globalTax.equalsIgnoreCase(""))
                                    globalTax = taxStatelabourArray.get(0).getTaxMode();

                                // A group tax saves each of its member taxes before saving the
                                // group entry itself.
                                if (taxStatelabourArray.get(0).getType().equalsIgnoreCase("G")){

                                    ArrayList<String> taxItemIdArray = utils.getTaxIdList(taxStatelabourArray.get(0).getGroupIds());

                                    for (int j=0;j<taxItemIdArray.size();j++){
                                        ArrayList<TaxItem> taxStatelabourArray1 = taxDetail.getTaxes(activity, "usedtaxtoinvoice", invoiceId, taxItemIdArray.get(j));

                                        // Every save opens and closes its own DatabaseHelper.
                                        DatabaseHelper myDB1 = new DatabaseHelper(activity);
                                        myDB1.openDatabase();
                                        saveTaxEntry(myDB1, taxStatelabourArray1.get(0).getName(), taxStatelabourArray1.get(0).getId(), Double.parseDouble(taxStatelabourArray1.get(0).getRate()), taxStatelabourArray1.get(0).getCompoundType(), taxStatelabourArray1.get(0).getType(), globalTax, taxStatelabourArray1.get(0).getCode(), taxStatelabourArray1.get(0).getGroupIds());
                                        myDB1.closeDatabase();
                                    }
                                }


                                DatabaseHelper myDB = new DatabaseHelper(activity);
                                myDB.openDatabase();
                                saveTaxEntry(myDB, taxStatelabourArray.get(0).getName(), taxIdArray.get(taxLabour), Double.parseDouble(taxStatelabourArray.get(0).getRate()), taxStatelabourArray.get(0).getCompoundType(), taxStatelabourArray.get(0).getType(), globalTax, taxStatelabourArray.get(0).getCode(), taxStatelabourArray.get(0).getGroupIds());
                                myDB.closeDatabase();
                            }
                    }
                }
                else if (taxInclusive) {
                    // A line with no taxes records its gross total minus the item price.
                    double getUltimateTaxRate = TotalTaxPrice-TotalItemPrice;
                    taxAmounts.add(String.valueOf(getUltimateTaxRate));
                }
            }
        }
        catch(Exception ex) {
            Log.e("InvoiceDetail", "copyTasklineToDB()->" + ex.toString());
        }
    }

    public void finishPdf(boolean exportInvoice) {
        // The file passed on is always null here.
        File mainFile = null;
        sendInvoiceEmails(exportInvoice, mainFile);
    }

}
