/*
 * Immutable record of a country's display name, phone code and image path.
 */
package com.evdedor.Models

data class CountryListAll(val countryName: String, val phoneCode: String, val imagePath: String)
