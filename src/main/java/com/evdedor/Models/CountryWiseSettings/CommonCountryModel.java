/*
 * Holds one country's settings as public fields. Each Field pairs a string value with its
 * localized title entries, and taxes holds the tax entries as raw JSON objects.
 */
package com.evdedor.Models.CountryWiseSettings;

import com.google.gson.JsonObject;

import java.util.List;

public class CommonCountryModel {
    public Field financial_year, estimate, paper_size, tax_id, check_or_cheque, state, zip_code;
    public List<JsonObject> taxes;

    public List<JsonObject> getTaxes() { return taxes; }

    public static class Field {
        public String value;
        public List<TitleKey> title_key;
    }
}
