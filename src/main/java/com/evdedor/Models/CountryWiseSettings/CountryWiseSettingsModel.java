/*
 * Holds seven CommonCountryModel blocks under country-code fields, each exposed only by a getter.
 * A block that is never assigned reads as null.
 */
package com.evdedor.Models.CountryWiseSettings;

public class CountryWiseSettingsModel {
    private CommonCountryModel USA, CAD, UK, AUS, IND, SA, UAE;

    public CommonCountryModel getUSA() { return USA; }
    public CommonCountryModel getCAD() { return CAD; }
    public CommonCountryModel getUK() { return UK; }
    public CommonCountryModel getAUS() { return AUS; }
    public CommonCountryModel getIND() { return IND; }
    public CommonCountryModel getSA() { return SA; }
    public CommonCountryModel getUAE() { return UAE; }
}
