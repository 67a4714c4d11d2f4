/*
 * Tax entry holding a key, a value, a localized name and an optional nested group of entries.
 */
package com.evdedor.Models.CountryWiseSettings;

import java.util.List;

public class Taxe {
    public String key, value;
    public TitleKey name;
    public List<Taxe> group;
}
