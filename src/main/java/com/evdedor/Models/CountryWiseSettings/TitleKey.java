/*
 * Holds one title key with a translated string in each language-code field.
 */
package com.evdedor.Models.CountryWiseSettings;

public class TitleKey {
    public String title_key, en, de, fr, es, it, nl, ja, pt, sv, hi, gu;
}
