/*
 * Immutable record of a language's display text, country and code.
 */
package com.evdedor.Models

data class LanguageData(val languageDisplay: String, val languageCountry: String, val languageCode: String)
