/*
 * Carries an invoice key, a people key and a selected currency as a Serializable bean, so it can
 * travel whole in an Intent or Bundle. It can be built either with the full constructor or with
 * the empty one followed by the setters. Any field left unset reads as null.
 */
package com.evdedor.Models;

import java.io.Serializable;

public class PaymentInvoiceData implements Serializable {
    private String invoicePK, peoplePk, selectedCurrency;

    public PaymentInvoiceData() {
    }

    public PaymentInvoiceData(String invoicePK, String peoplePk, String selectedCurrency) {
        this.invoicePK = invoicePK;
        this.peoplePk = peoplePk;
        this.selectedCurrency = selectedCurrency;
    }

    public String getInvoicePK() { return invoicePK; }
    public void setInvoicePK(String invoicePK) { this.invoicePK = invoicePK; }
    public String getPeoplePk() { return peoplePk; }
    public void setPeoplePk(String peoplePk) { this.peoplePk = peoplePk; }
    public String getSelectedCurrency() { return selectedCurrency; }
    public void setSelectedCurrency(String selectedCurrency) { this.selectedCurrency = selectedCurrency; }
}
