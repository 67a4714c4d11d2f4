/*
 * Holds one company's settings in memory as plain mutable fields: text values that start as empty
 * strings, per-document Cc and Bcc address lists that start empty, integer style flags and a
 * selection flag. Most accessors read or write a field directly, and many fields are reached
 * through several accessor names, so a value stored through one name is what every other name for
 * that field returns. A few getters derive their result instead. The vendor and customer list
 * getters wrap a stored string in a new list. The four tax getters parse the tax JSON afresh on
 * each call and pick one entry out of it. Setters store their argument as given, except the String
 * forms of the selection setters, which parse it.
 */
package app.detail;

/**
 * One company with its settings, as DatabaseHelper.getCompanyDetailParcelObject fills it. Getters
 * under another name for the same value (getCompanyId, getName, getCc ...) read the one field.
 */
public class CompanyInfo {
    /**
     * Every text field starts as an empty string, so a getter for a field no setter has touched
     * returns "" rather than null. A setter stores whatever it is given, including null, and later
     * reads return that. Numbers, dates, flags and JSON are all kept here as unparsed text
     * (dueDays, decimal_place, reminderBeforeDays and fullPdfPage, for example). Each reader
     * converts them itself, and nothing checks their format or range when they are set.
     */
    String templateName = "", companyLogo = "", pk = "", companyName = "", fontName = "", fontSize = "", fontStyle = "", receiptCcEmails = "", taxJson = "", proformaNotes = "",
            proformaTerms = "", signatureMode = "", vendorCcList = "", vendorBccList = "", customerCcList = "",
            customerBccList = "", emailCc = "", emailBcc = "", horizontalAlignment = "", productTax = "", state = "",
            dateFormat = "", localeCode = "", receiptBccEmails = "", paperSize = "", fullPdfPage = "",
            outerBorder = "", verticalAlignment = "", currency = "", bill_notes = "", salesNotes = "", po_note = "",
            credit_note = "", dn_notes = "", bill_terms = "", salesTerms = "", po_terms = "", credit_terms = "",
            dn_terms = "", templateType = "", scallingType = "", email = "", phone = "", mobile = "", fax = "",
            taxNames = "", taxRates = "", taxRateJson = "", billEmailFormat = "", paymentMadeEmailFormat = "",
            invoiceEmailFormat = "", salesEmailFormat = "", proformaEmailFormat = "", estimateEmailFormat = "",
            deliveryChallanEmailformat = "", pOEmailFormat = "", creditEmailFormate = "", debitEmailFormate = "",
            statementEmailFormat = "", paymentEmailFormat = "", paymentReminderEmailFormat = "",
            signatureEmailFormat = "", invoiceSubFormat = "", billSubFormat = "", paymentMadeSubFormat = "",
            salesSubFormat = "", proformaSubFormat = "", estimateSubFormat = "", deliverychallanSubFormat = "",
            creditSubFormat = "", debitSubFormat = "", pOSubFormat = "", statementSubFormat = "",
            paymentSubFormat = "", paymentReminderSubFormat = "", signatureSubEmailFormat = "", emailFontSize = "",
            emailFontStyle = "", scalling = "", invoiceFn = "", billFn = "", salesFn = "", estimateFn = "", deliverychallanFn = "", proformaFn = "", purchaseFn = "", creditFn = "",
            debitFn = "", paymentFn = "", paymentmadeFn = "", statementFn = "", productTax1 = "", numberFormat = "",
            ba_country = "", vendorFileName = "", customerFileName = "", paypalId = "", creditFileName = "",
            debitFileName = "", localizedKey = "", apiToken = "", pdfFileName = "", receiptFileName = "",
            billFileName = "", invoiceNotes = "", invoiceTerms = "", deliveryChallanNotes = "",
            deliveryChallanTerms = "", estimateNotes = "", estimateTerms = "", paymentSettings = "",
            currencySymbol = "", description = "", templateJson = "", company_url = "", language = "", ba_street1 = "",
            ba_street2 = "", ba_city = "", ba_zip = "", decimal_place = "", dueDate = "", defaulthourrate = "",
            year = "", template = "", bank_deatils = "",
            color = "", paypal_email = "", paypalAccount = "", accountType = "", street1 = "", street2 = "", city = "",
            country = "", website = "", bankDetails = "", currencyPrefix = "", registrationNo = "", zip = "",
            timeFormat = "", timeZone = "", reminderBeforeDays = "", reminderAfterDays = "", dueDays = "", dueDayIndex = "",
            fiscalYearStart = "", vatNumber = "", taxNumber = "", settingsJson = "", paymentMethods = "";
    /**
     * Each document kind has its own Cc and Bcc list, created empty so a fresh object never
     * returns null from these getters. Getters hand out the stored list itself, not a copy, so
     * adding to or clearing a returned list changes this object. Setters replace the reference, so
     * a list passed in stays shared with the caller and later changes on either side show up in
     * both.
     */
    java.util.ArrayList<String> creditCc = new java.util.ArrayList<>(), creditBcc = new java.util.ArrayList<>(), debitCc = new java.util.ArrayList<>(), debitBcc = new java.util.ArrayList<>(), invoiceCc = new java.util.ArrayList<>(), invoiceBcc = new java.util.ArrayList<>(), billCc = new java.util.ArrayList<>(), billBcc = new java.util.ArrayList<>(), salesCc = new java.util.ArrayList<>(), salesBcc = new java.util.ArrayList<>(), estimateCc = new java.util.ArrayList<>(), estimateBcc = new java.util.ArrayList<>(), deliveryCc = new java.util.ArrayList<>(), deliveryBcc = new java.util.ArrayList<>(), proformaCc = new java.util.ArrayList<>(), proformaBcc = new java.util.ArrayList<>(), purchaseCc = new java.util.ArrayList<>(), purchaseBcc = new java.util.ArrayList<>(), paymentCc = new java.util.ArrayList<>(), paymentBcc = new java.util.ArrayList<>(), paymentmadeCc = new java.util.ArrayList<>(), paymentmadeBcc = new java.util.ArrayList<>(), statementCc = new java.util.ArrayList<>(), statementBcc = new java.util.ArrayList<>(), paymentReminderCc = new java.util.ArrayList<>(), paymentReminderBcc = new java.util.ArrayList<>(), signatureCc = new java.util.ArrayList<>(), signatureBcc = new java.util.ArrayList<>();
    /**
     * boldEnabled, fontItalic and fontUnderline are ints left at Java's default of 0 until set.
     * bankFontSize alone starts at 18, so a company whose bank font size is never set still
     * reports 18 rather than 0.
     */
    int boldEnabled, fontItalic, fontUnderline, bankFontSize = 18;
    public int getBankFontSize() { return bankFontSize; } public void setBankFontSize(int v) { bankFontSize = v; }
    /**
     * selected starts false; it is written through setSelected and setIsSelected, each in a
     * boolean and a String form, and read only through isSelected.
     */
    boolean selected;

    /**
     * templateName and template are separate fields with separate accessors; setting one leaves
     * the other unchanged.
     */
    public String getTemplateName() { return templateName; } public void setTemplateName(String v) { templateName = v; }
    /**
     * pk is also read by getCompanyId, getId, getCompanyPk and companyPk, and written by
     * setCompanyId and setCompanyPk, so all eight of these methods act on one value.
     */
    public String getPk() { return pk; } public void setPk(String v) { pk = v; }
    /**
     * companyName is also read by getName and companyName() and written by setName.
     */
    public String getCompanyName() { return companyName; } public void setCompanyName(String v) { companyName = v; }
    /**
     * fontName is also reached through getFont_name and setFont_name; it is separate from
     * emailFontStyle and fontStyle.
     */
    public String getFontName() { return fontName; } public void setFontName(String v) { fontName = v; }
    /**
     * fontSize is text such as "12" and is also reached through getFont_size and getFontSizeValue,
     * so all three getters return the same string and any of their setters changes it.
     */
    public String getFontSize() { return fontSize; } public void setFontSize(String v) { fontSize = v; }
    /**
     * The credit and debit Cc and Bcc lists are reached only through these four getter and setter
     * pairs. Their setters take a whole list, unlike the vendor and customer setters further down,
     * which take one string.
     */
    public java.util.ArrayList<String> getCreditCc() { return creditCc; } public void setCreditCc(java.util.ArrayList<String> v) { creditCc = v; }
    public java.util.ArrayList<String> getCreditBcc() { return creditBcc; } public void setCreditBcc(java.util.ArrayList<String> v) { creditBcc = v; }
    public java.util.ArrayList<String> getDebitCc() { return debitCc; } public void setDebitCc(java.util.ArrayList<String> v) { debitCc = v; }
    public java.util.ArrayList<String> getDebitBcc() { return debitBcc; } public void setDebitBcc(java.util.ArrayList<String> v) { debitBcc = v; }
    public String getFontStyle() { return fontStyle; } public void setFontStyle(String v) { fontStyle = v; }
    public java.util.ArrayList<String> getReceiptCcEmails() { return paymentCc; } public void setReceiptCcEmails(String v) { receiptCcEmails = v; }
    /**
     * taxJson is the same text that getDefaultTaxes, getDefaultTax and getCurrencylocal return and
     * that the four tax-part getters parse. A write through setTaxJson, setDefaultTaxes,
     * setDefaultTax or setCurrencylocal therefore changes all of their results at once.
     */
    public String getTaxJson() { return taxJson; } public void setTaxJson(String v) { taxJson = v; }
    /**
     * Notes and terms are separate text fields per document kind: proforma here, then the bill_,
     * sales, po_, credit_ and dn_ ones below, and the invoice, estimate and delivery challan ones
     * further on. None falls back to another when it is empty.
     */
    public String getProformaNotes() { return proformaNotes; } public void setProformaNotes(String v) { proformaNotes = v; }
    public String getProformaTerms() { return proformaTerms; } public void setProformaTerms(String v) { proformaTerms = v; }
    public String getSignatureMode() { return signatureMode; } public void setSignatureMode(String v) { signatureMode = v; }
    public java.util.ArrayList<String> getVendorCcList() { return listOf(vendorCcList); } public void setVendorCcList(String v) { vendorCcList = v; }
    public java.util.ArrayList<String> getVendorBccList() { return listOf(vendorBccList); } public void setVendorBccList(String v) { vendorBccList = v; }
    public java.util.ArrayList<String> getCustomerCcList() { return listOf(customerCcList); } public void setCustomerCcList(String v) { customerCcList = v; }
    public java.util.ArrayList<String> getCustomerBccList() { return listOf(customerBccList); } public void setCustomerBccList(String v) { customerBccList = v; }
    /** The stored comma-joined addresses as one entry (senders split it), none when empty. */
    static java.util.ArrayList<String> listOf(String v) { java.util.ArrayList<String> l = new java.util.ArrayList<>(); if (v != null && !v.isEmpty()) l.add(v); return l; }
    /**
     * emailCc is also reached through getCc, getDefaultCc, getEmailcc and getCcEmail, and emailBcc
     * through getBcc, getDefaultBcc, getEmailbcc and getBccEmail. Each is a single text value,
     * held apart from the per-document Cc and Bcc lists; setting it leaves those lists unchanged.
     */
    public String getEmailCc() { return emailCc; } public void setEmailCc(String v) { emailCc = v; }
    public String getEmailBcc() { return emailBcc; } public void setEmailBcc(String v) { emailBcc = v; }
    /**
     * horizontalAlignment is also reached through getHorizontalAlign and setHorizontalAlign.
     */
    public String getHorizontalAlignment() { return horizontalAlignment; } public void setHorizontalAlignment(String v) { horizontalAlignment = v; }
    public String getProductTax() { return productTax; } public void setProductTax(String v) { productTax = v; }
    public String getState() { return state; } public void setState(String v) { state = v; }
    /**
     * dateFormat is stored as given; nothing here checks that it is a usable pattern, so a reader
     * must cope with an empty or unexpected value.
     */
    public String getDateFormat() { return dateFormat; } public void setDateFormat(String v) { dateFormat = v; }
    /**
     * localeCode, language, languageCode, languageCountry and languageCompany are five separate
     * fields; setting one never updates another.
     */
    public String getLocaleCode() { return localeCode; } public void setLocaleCode(String v) { localeCode = v; }
    public java.util.ArrayList<String> getReceiptBccEmails() { return paymentBcc; } public void setReceiptBccEmails(String v) { receiptBccEmails = v; }
    /**
     * paperSize is also reached through getPageSize and setPageSize.
     */
    public String getPaperSize() { return paperSize; } public void setPaperSize(String v) { paperSize = v; }
    /**
     * fullPdfPage is text, also reached through getFullPDF, and outerBorder below is also reached
     * through getOuter_border; both are stored as given without conversion.
     */
    public String getFullPdfPage() { return fullPdfPage; } public void setFullPdfPage(String v) { fullPdfPage = v; }
    public String getOuterBorder() { return outerBorder; } public void setOuterBorder(String v) { outerBorder = v; }
    /**
     * verticalAlignment has three names: this pair, getVerticalAlign and
     * getVerticalAlignmentValue, each with its setter.
     */
    public String getVerticalAlignment() { return verticalAlignment; } public void setVerticalAlignment(String v) { verticalAlignment = v; }
    /**
     * getCurrency reads the currency field, while currency() and getSelectedCurrency read
     * selectedCurrency and getCurrencyCode reads currencyCode. The three are set independently, so
     * a caller must read through an accessor for the same field it wrote.
     */
    public String getCurrency() { return currency; } public void setCurrency(String v) { currency = v; }
    public String getBill_notes() { return bill_notes; } public void setBill_notes(String v) { bill_notes = v; }
    public String getSalesNotes() { return salesNotes; } public void setSalesNotes(String v) { salesNotes = v; }
    public String getPo_note() { return po_note; } public void setPo_note(String v) { po_note = v; }
    public String getCredit_note() { return credit_note; } public void setCredit_note(String v) { credit_note = v; }
    public String getDn_notes() { return dn_notes; } public void setDn_notes(String v) { dn_notes = v; }
    public String getBill_terms() { return bill_terms; } public void setBill_terms(String v) { bill_terms = v; }
    public String getSalesTerms() { return salesTerms; } public void setSalesTerms(String v) { salesTerms = v; }
    public String getPo_terms() { return po_terms; } public void setPo_terms(String v) { po_terms = v; }
    public String getCredit_terms() { return credit_terms; } public void setCredit_terms(String v) { credit_terms = v; }
    public String getDn_terms() { return dn_terms; } public void setDn_terms(String v) { dn_terms = v; }
    public String getTemplateType() { return templateType; } public void setTemplateType(String v) { templateType = v; }
    /**
     * scallingType is also reached through getScalingType and setScalingType, and is held apart
     * from the scalling field.
     */
    public String getScallingType() { return scallingType; } public void setScallingType(String v) { scallingType = v; }
    /**
     * The contact email is a field of its own, apart from paypal_email, paypalAccount and
     * paypalId, which are also stored independently of each other.
     */
    public String getEmail() { return email; } public void setEmail(String v) { email = v; }
    public String getPhone() { return phone; } public void setPhone(String v) { phone = v; }
    public String getMobile() { return mobile; } public void setMobile(String v) { mobile = v; }
    public String getFax() { return fax; } public void setFax(String v) { fax = v; }
    /**
     * taxNames, taxRates and taxRateJson are plain text held apart from taxJson; the tax-part
     * getters read only taxJson, so changing these three never alters their results.
     */
    public String getTaxNames() { return taxNames; } public void setTaxNames(String v) { taxNames = v; }
    public String getTaxRates() { return taxRates; } public void setTaxRates(String v) { taxRates = v; }
    public String getTaxRateJson() { return taxRateJson; } public void setTaxRateJson(String v) { taxRateJson = v; }
    /**
     * Email bodies are kept per document kind in the *EmailFormat fields and subjects in the
     * *SubFormat fields. The bill, payment, debit, credit, sales, signature, payment reminder and
     * invoice ones can also be reached through the *EmailBody and *EmailSubject accessors further
     * down, which read and write these same fields.
     */
    public String getBillEmailFormat() { return billEmailFormat; } public void setBillEmailFormat(String v) { billEmailFormat = v; }
    public String getPaymentMadeEmailFormat() { return paymentMadeEmailFormat; } public void setPaymentMadeEmailFormat(String v) { paymentMadeEmailFormat = v; }
    public String getInvoiceEmailFormat() { return invoiceEmailFormat; } public void setInvoiceEmailFormat(String v) { invoiceEmailFormat = v; }
    public String getSalesEmailFormat() { return salesEmailFormat; } public void setSalesEmailFormat(String v) { salesEmailFormat = v; }
    public String getProformaEmailFormat() { return proformaEmailFormat; } public void setProformaEmailFormat(String v) { proformaEmailFormat = v; }
    public String getEstimateEmailFormat() { return estimateEmailFormat; } public void setEstimateEmailFormat(String v) { estimateEmailFormat = v; }
    public String getDeliveryChallanEmailformat() { return deliveryChallanEmailformat; } public void setDeliveryChallanEmailformat(String v) { deliveryChallanEmailformat = v; }
    public String getPOEmailFormat() { return pOEmailFormat; } public void setPOEmailFormat(String v) { pOEmailFormat = v; }
    public String getCreditEmailFormate() { return creditEmailFormate; } public void setCreditEmailFormate(String v) { creditEmailFormate = v; }
    public String getDebitEmailFormate() { return debitEmailFormate; } public void setDebitEmailFormate(String v) { debitEmailFormate = v; }
    public String getStatementEmailFormat() { return statementEmailFormat; } public void setStatementEmailFormat(String v) { statementEmailFormat = v; }
    public String getPaymentEmailFormat() { return paymentEmailFormat; } public void setPaymentEmailFormat(String v) { paymentEmailFormat = v; }
    public String getPaymentReminderEmailFormat() { return paymentReminderEmailFormat; } public void setPaymentReminderEmailFormat(String v) { paymentReminderEmailFormat = v; }
    public String getSignatureEmailFormat() { return signatureEmailFormat; } public void setSignatureEmailFormat(String v) { signatureEmailFormat = v; }
    /**
     * Subjects mirror the body fields one for one; a subject and its body are stored separately,
     * so updating one leaves the other as it was.
     */
    public String getInvoiceSubFormat() { return invoiceSubFormat; } public void setInvoiceSubFormat(String v) { invoiceSubFormat = v; }
    public String getBillSubFormat() { return billSubFormat; } public void setBillSubFormat(String v) { billSubFormat = v; }
    public String getPaymentMadeSubFormat() { return paymentMadeSubFormat; } public void setPaymentMadeSubFormat(String v) { paymentMadeSubFormat = v; }
    public String getSalesSubFormat() { return salesSubFormat; } public void setSalesSubFormat(String v) { salesSubFormat = v; }
    public String getProformaSubFormat() { return proformaSubFormat; } public void setProformaSubFormat(String v) { proformaSubFormat = v; }
    public String getEstimateSubFormat() { return estimateSubFormat; } public void setEstimateSubFormat(String v) { estimateSubFormat = v; }
    public String getDeliverychallanSubFormat() { return deliverychallanSubFormat; } public void setDeliverychallanSubFormat(String v) { deliverychallanSubFormat = v; }
    public String getCreditSubFormat() { return creditSubFormat; } public void setCreditSubFormat(String v) { creditSubFormat = v; }
    public String getDebitSubFormat() { return debitSubFormat; } public void setDebitSubFormat(String v) { debitSubFormat = v; }
    public String getPOSubFormat() { return pOSubFormat; } public void setPOSubFormat(String v) { pOSubFormat = v; }
    public String getStatementSubFormat() { return statementSubFormat; } public void setStatementSubFormat(String v) { statementSubFormat = v; }
    public String getPaymentSubFormat() { return paymentSubFormat; } public void setPaymentSubFormat(String v) { paymentSubFormat = v; }
    public String getPaymentReminderSubFormat() { return paymentReminderSubFormat; } public void setPaymentReminderSubFormat(String v) { paymentReminderSubFormat = v; }
    public String getSignatureSubEmailFormat() { return signatureSubEmailFormat; } public void setSignatureSubEmailFormat(String v) { signatureSubEmailFormat = v; }
    /**
     * emailFontSize and emailFontStyle are separate from fontSize and fontStyle; setting one pair
     * leaves the other unchanged.
     */
    public String getEmailFontSize() { return emailFontSize; } public void setEmailFontSize(String v) { emailFontSize = v; }
    public String getEmailFontStyle() { return emailFontStyle; } public void setEmailFontStyle(String v) { emailFontStyle = v; }
    /**
     * scalling is text kept apart from scallingType.
     */
    public String getScalling() { return scalling; } public void setScalling(String v) { scalling = v; }
    /**
     * invoiceCc is also returned by getCcEmails and getInvoiceCcEmails, and invoiceBcc by
     * getBccEmails and getInvoiceBccEmails. Since every getter returns the stored list, all three
     * names hand out the same instance, and a setter through any of them replaces it for all.
     */
    public java.util.ArrayList<String> getInvoiceCc() { return invoiceCc; } public void setInvoiceCc(java.util.ArrayList<String> v) { invoiceCc = v; }
    public java.util.ArrayList<String> getInvoiceBcc() { return invoiceBcc; } public void setInvoiceBcc(java.util.ArrayList<String> v) { invoiceBcc = v; }
    /**
     * The *Fn text fields are held apart from the *FileName fields further down; each is read and
     * written only through its own accessors and those with the same field.
     */
    public String getInvoiceFn() { return invoiceFn; } public void setInvoiceFn(String v) { invoiceFn = v; }
    /**
     * billCc and billBcc are also reached through getBillCcEmails and getBillBccEmails, returning
     * the same list instances.
     */
    public java.util.ArrayList<String> getBillCc() { return billCc; } public void setBillCc(java.util.ArrayList<String> v) { billCc = v; }
    public java.util.ArrayList<String> getBillBcc() { return billBcc; } public void setBillBcc(java.util.ArrayList<String> v) { billBcc = v; }
    public String getBillFn() { return billFn; } public void setBillFn(String v) { billFn = v; }
    public java.util.ArrayList<String> getSalesCc() { return salesCc; } public void setSalesCc(java.util.ArrayList<String> v) { salesCc = v; }
    public java.util.ArrayList<String> getSalesBcc() { return salesBcc; } public void setSalesBcc(java.util.ArrayList<String> v) { salesBcc = v; }
    public String getSalesFn() { return salesFn; } public void setSalesFn(String v) { salesFn = v; }
    public java.util.ArrayList<String> getEstimateCc() { return estimateCc; } public void setEstimateCc(java.util.ArrayList<String> v) { estimateCc = v; }
    public java.util.ArrayList<String> getEstimateBcc() { return estimateBcc; } public void setEstimateBcc(java.util.ArrayList<String> v) { estimateBcc = v; }
    public String getEstimateFn() { return estimateFn; } public void setEstimateFn(String v) { estimateFn = v; }
    public java.util.ArrayList<String> getDeliveryCc() { return deliveryCc; } public void setDeliveryCc(java.util.ArrayList<String> v) { deliveryCc = v; }
    public java.util.ArrayList<String> getDeliveryBcc() { return deliveryBcc; } public void setDeliveryBcc(java.util.ArrayList<String> v) { deliveryBcc = v; }
    public String getDeliverychallanFn() { return deliverychallanFn; } public void setDeliverychallanFn(String v) { deliverychallanFn = v; }
    public java.util.ArrayList<String> getProformaCc() { return proformaCc; } public void setProformaCc(java.util.ArrayList<String> v) { proformaCc = v; }
    public java.util.ArrayList<String> getProformaBcc() { return proformaBcc; } public void setProformaBcc(java.util.ArrayList<String> v) { proformaBcc = v; }
    public String getProformaFn() { return proformaFn; } public void setProformaFn(String v) { proformaFn = v; }
    public java.util.ArrayList<String> getPurchaseCc() { return purchaseCc; } public void setPurchaseCc(java.util.ArrayList<String> v) { purchaseCc = v; }
    public java.util.ArrayList<String> getPurchaseBcc() { return purchaseBcc; } public void setPurchaseBcc(java.util.ArrayList<String> v) { purchaseBcc = v; }
    public String getPurchaseFn() { return purchaseFn; } public void setPurchaseFn(String v) { purchaseFn = v; }
    public String getCreditFn() { return creditFn; } public void setCreditFn(String v) { creditFn = v; }
    public String getDebitFn() { return debitFn; } public void setDebitFn(String v) { debitFn = v; }
    public java.util.ArrayList<String> getPaymentCc() { return paymentCc; } public void setPaymentCc(java.util.ArrayList<String> v) { paymentCc = v; }
    public java.util.ArrayList<String> getPaymentBcc() { return paymentBcc; } public void setPaymentBcc(java.util.ArrayList<String> v) { paymentBcc = v; }
    public String getPaymentFn() { return paymentFn; } public void setPaymentFn(String v) { paymentFn = v; }
    public java.util.ArrayList<String> getPaymentmadeCc() { return paymentmadeCc; } public void setPaymentmadeCc(java.util.ArrayList<String> v) { paymentmadeCc = v; }
    public java.util.ArrayList<String> getPaymentmadeBcc() { return paymentmadeBcc; } public void setPaymentmadeBcc(java.util.ArrayList<String> v) { paymentmadeBcc = v; }
    public String getPaymentmadeFn() { return paymentmadeFn; } public void setPaymentmadeFn(String v) { paymentmadeFn = v; }
    /**
     * The statement, payment reminder and signature lists have no other names; only these
     * accessors reach them.
     */
    public java.util.ArrayList<String> getStatementCc() { return statementCc; } public void setStatementCc(java.util.ArrayList<String> v) { statementCc = v; }
    public java.util.ArrayList<String> getStatementBcc() { return statementBcc; } public void setStatementBcc(java.util.ArrayList<String> v) { statementBcc = v; }
    public String getStatementFn() { return statementFn; } public void setStatementFn(String v) { statementFn = v; }
    public java.util.ArrayList<String> getPaymentReminderCc() { return paymentReminderCc; } public void setPaymentReminderCc(java.util.ArrayList<String> v) { paymentReminderCc = v; }
    public java.util.ArrayList<String> getPaymentReminderBcc() { return paymentReminderBcc; } public void setPaymentReminderBcc(java.util.ArrayList<String> v) { paymentReminderBcc = v; }
    public java.util.ArrayList<String> getSignatureCc() { return signatureCc; } public void setSignatureCc(java.util.ArrayList<String> v) { signatureCc = v; }
    public java.util.ArrayList<String> getSignatureBcc() { return signatureBcc; } public void setSignatureBcc(java.util.ArrayList<String> v) { signatureBcc = v; }
    /**
     * productTax and productTax1 are separate text fields, and neither is read by the tax-part
     * getters, which look only at taxJson.
     */
    public String getProductTax1() { return productTax1; } public void setProductTax1(String v) { productTax1 = v; }
    /**
     * numberFormat is stored as given; a reader applying it must handle an empty string, which is
     * what an untouched object returns.
     */
    public String getNumberFormat() { return numberFormat; } public void setNumberFormat(String v) { numberFormat = v; }
    /**
     * The ba_ fields (ba_country, ba_street1, ba_street2, ba_city, ba_zip) are a second address
     * set, held apart from street1, street2, city, country and zip. Nothing in this class copies
     * one set into the other.
     */
    public String getBa_country() { return ba_country; } public void setBa_country(String v) { ba_country = v; }
    /**
     * vendorFileName, customerFileName, creditFileName, debitFileName, pdfFileName,
     * receiptFileName and billFileName are independent text fields with no default names; each is
     * "" until set.
     */
    public String getVendorFileName() { return vendorFileName; } public void setVendorFileName(String v) { vendorFileName = v; }
    public String getCustomerFileName() { return customerFileName; } public void setCustomerFileName(String v) { customerFileName = v; }
    public String getPaypalId() { return paypalId; } public void setPaypalId(String v) { paypalId = v; }
    public String getCreditFileName() { return creditFileName; } public void setCreditFileName(String v) { creditFileName = v; }
    public String getDebitFileName() { return debitFileName; } public void setDebitFileName(String v) { debitFileName = v; }
    public String getLocalizedKey() { return localizedKey; } public void setLocalizedKey(String v) { localizedKey = v; }
    public String getApiToken() { return apiToken; } public void setApiToken(String v) { apiToken = v; }
    public String getPdfFileName() { return pdfFileName; } public void setPdfFileName(String v) { pdfFileName = v; }
    public String getReceiptFileName() { return receiptFileName; } public void setReceiptFileName(String v) { receiptFileName = v; }
    public String getBillFileName() { return billFileName; } public void setBillFileName(String v) { billFileName = v; }
    /**
     * invoiceNotes and invoiceTerms are also reached through getInvo_note and getInvo_terms. The
     * estimate ones are reached through getEsti_note and getEsti_terms, and the delivery challan
     * ones through getDeliverychallanNotes and getDeliverychallanTerms.
     */
    public String getInvoiceNotes() { return invoiceNotes; } public void setInvoiceNotes(String v) { invoiceNotes = v; }
    public String getInvoiceTerms() { return invoiceTerms; } public void setInvoiceTerms(String v) { invoiceTerms = v; }
    public String getDeliveryChallanNotes() { return deliveryChallanNotes; } public void setDeliveryChallanNotes(String v) { deliveryChallanNotes = v; }
    public String getDeliveryChallanTerms() { return deliveryChallanTerms; } public void setDeliveryChallanTerms(String v) { deliveryChallanTerms = v; }
    public String getEstimateNotes() { return estimateNotes; } public void setEstimateNotes(String v) { estimateNotes = v; }
    public String getEstimateTerms() { return estimateTerms; } public void setEstimateTerms(String v) { estimateTerms = v; }
    /**
     * paymentSettings is also returned by paymentJson, which has no setter of its own, so only
     * setPaymentSettings changes what both return.
     */
    public String getPaymentSettings() { return paymentSettings; } public void setPaymentSettings(String v) { paymentSettings = v; }
    /**
     * currencySymbol and currencyPrefix are separate fields, and neither is derived from currency
     * or currencyCode.
     */
    public String getCurrencySymbol() { return currencySymbol; } public void setCurrencySymbol(String v) { currencySymbol = v; }
    public String getDescription() { return description; } public void setDescription(String v) { description = v; }
    /**
     * Of all the JSON held as text here, this class parses only taxJson. templateJson,
     * settingsJson and paymentSettings are returned exactly as stored.
     */
    public String getTemplateJson() { return templateJson; } public void setTemplateJson(String v) { templateJson = v; }
    public String getCompany_url() { return company_url; } public void setCompany_url(String v) { company_url = v; }
    public String getLanguage() { return language; } public void setLanguage(String v) { language = v; }
    public String getBa_street1() { return ba_street1; } public void setBa_street1(String v) { ba_street1 = v; }
    public String getBa_street2() { return ba_street2; } public void setBa_street2(String v) { ba_street2 = v; }
    public String getBa_city() { return ba_city; } public void setBa_city(String v) { ba_city = v; }
    public String getBa_zip() { return ba_zip; } public void setBa_zip(String v) { ba_zip = v; }
    public String getDecimal_place() { return decimal_place; } public void setDecimal_place(String v) { decimal_place = v; }
    /**
     * dueDate, dueDays and dueDayIndex are three separate text fields; setting one neither
     * computes nor clears the others.
     */
    public String getDueDate() { return dueDate; } public void setDueDate(String v) { dueDate = v; }
    public String getDefaulthourrate() { return defaulthourrate; } public void setDefaulthourrate(String v) { defaulthourrate = v; }
    public String getYear() { return year; } public void setYear(String v) { year = v; }
    public String getTemplate() { return template; } public void setTemplate(String v) { template = v; }
    /**
     * bank_deatils and bankDetails are separate fields with separate accessors; a value set
     * through one is not seen by the other.
     */
    public String getBank_deatils() { return bank_deatils; } public void setBank_deatils(String v) { bank_deatils = v; }
    /**
     * The style flag setters accept any int with no range check, so a reader decides what a value
     * other than 0 means.
     */
    public int getBoldEnabled() { return boldEnabled; } public void setBoldEnabled(int v) { boldEnabled = v; }
    public int getFontItalic() { return fontItalic; } public void setFontItalic(int v) { fontItalic = v; }
    public int getFontUnderline() { return fontUnderline; } public void setFontUnderline(int v) { fontUnderline = v; }
    public String getColor() { return color; } public void setColor(String v) { color = v; }
    public String getPaypal_email() { return paypal_email; } public void setPaypal_email(String v) { paypal_email = v; }
    public String getPaypalAccount() { return paypalAccount; } public void setPaypalAccount(String v) { paypalAccount = v; }
    public String getAccountType() { return accountType; } public void setAccountType(String v) { accountType = v; }
    public String getStreet1() { return street1; } public void setStreet1(String v) { street1 = v; }
    public String getStreet2() { return street2; } public void setStreet2(String v) { street2 = v; }
    public String getCity() { return city; } public void setCity(String v) { city = v; }
    public String getCountry() { return country; } public void setCountry(String v) { country = v; }
    public String getWebsite() { return website; } public void setWebsite(String v) { website = v; }
    /**
     * bankDetails is independent of bank_deatils and of bankFontSize; only this pair reads and
     * writes it.
     */
    public String getBankDetails() { return bankDetails; } public void setBankDetails(String v) { bankDetails = v; }
    public String getCurrencyPrefix() { return currencyPrefix; } public void setCurrencyPrefix(String v) { currencyPrefix = v; }
    public String getRegistrationNo() { return registrationNo; } public void setRegistrationNo(String v) { registrationNo = v; }
    public String getZip() { return zip; } public void setZip(String v) { zip = v; }
    /**
     * getEmailBody and getEmailSubject are other names for the payment body and subject, so they
     * return exactly what getPaymentEmailFormat and getPaymentSubFormat do, and their setters
     * overwrite those same fields.
     */
    public String getEmailBody() { return paymentEmailFormat; } public void setEmailBody(String v) { paymentEmailFormat = v; }
    public String getEmailSubject() { return paymentSubFormat; } public void setEmailSubject(String v) { paymentSubFormat = v; }
    /**
     * The debit and credit body and subject pairs here share their fields with
     * getDebitEmailFormate, getDebitSubFormat, getCreditEmailFormate and getCreditSubFormat.
     */
    public String getDebitEmailBody() { return debitEmailFormate; } public void setDebitEmailBody(String v) { debitEmailFormate = v; }
    public String getDebitEmailSubject() { return debitSubFormat; } public void setDebitEmailSubject(String v) { debitSubFormat = v; }
    public String getCreditEmailBody() { return creditEmailFormate; } public void setCreditEmailBody(String v) { creditEmailFormate = v; }
    public String getCreditEmailSubject() { return creditSubFormat; } public void setCreditEmailSubject(String v) { creditSubFormat = v; }
    /**
     * timeFormat and timeZone are stored as given; nothing here checks them.
     */
    public String getTimeFormat() { return timeFormat; } public void setTimeFormat(String v) { timeFormat = v; }
    public String getTimeZone() { return timeZone; } public void setTimeZone(String v) { timeZone = v; }
    /**
     * The sales receipt body and subject are the salesEmailFormat and salesSubFormat fields under
     * another name.
     */
    public String getSalesReceiptEmailBody() { return salesEmailFormat; } public void setSalesReceiptEmailBody(String v) { salesEmailFormat = v; }
    public String getSalesReceiptEmailSubject() { return salesSubFormat; } public void setSalesReceiptEmailSubject(String v) { salesSubFormat = v; }
    public String getBillEmailBody() { return billEmailFormat; } public void setBillEmailBody(String v) { billEmailFormat = v; }
    public String getBillEmailSubject() { return billSubFormat; } public void setBillEmailSubject(String v) { billSubFormat = v; }
    public String getSignatureEmailBody() { return signatureEmailFormat; } public void setSignatureEmailBody(String v) { signatureEmailFormat = v; }
    public String getSignatureEmailSubject() { return signatureSubEmailFormat; } public void setSignatureEmailSubject(String v) { signatureSubEmailFormat = v; }
    /**
     * The reminder body and subject are the paymentReminderEmailFormat and
     * paymentReminderSubFormat fields, so either naming reads the latest write through the other.
     */
    public String getReminderEmailBody() { return paymentReminderEmailFormat; } public void setReminderEmailBody(String v) { paymentReminderEmailFormat = v; }
    public String getReminderEmailSubject() { return paymentReminderSubFormat; } public void setReminderEmailSubject(String v) { paymentReminderSubFormat = v; }
    public String getInvoiceEmailBody() { return invoiceEmailFormat; } public void setInvoiceEmailBody(String v) { invoiceEmailFormat = v; }
    public String getInvoiceEmailSubject() { return invoiceSubFormat; } public void setInvoiceEmailSubject(String v) { invoiceSubFormat = v; }
    /**
     * Reminder and due-day counts are text such as "3". A reader must parse them and handle "",
     * which an untouched field returns, since no setter converts or checks the value.
     */
    public String getReminderBeforeDays() { return reminderBeforeDays; } public void setReminderBeforeDays(String v) { reminderBeforeDays = v; }
    public String getReminderAfterDays() { return reminderAfterDays; } public void setReminderAfterDays(String v) { reminderAfterDays = v; }
    public String getDueDays() { return dueDays; } public void setDueDays(String v) { dueDays = v; }
    public String getDueDayIndex() { return dueDayIndex; } public void setDueDayIndex(String v) { dueDayIndex = v; }
    public String getFiscalYearStart() { return fiscalYearStart; } public void setFiscalYearStart(String v) { fiscalYearStart = v; }
    /**
     * vatNumber is also reached through getVatno, and taxNumber through getTaxId; the two are
     * separate fields.
     */
    public String getVatNumber() { return vatNumber; } public void setVatNumber(String v) { vatNumber = v; }
    public String getTaxNumber() { return taxNumber; } public void setTaxNumber(String v) { taxNumber = v; }
    public String getSettingsJson() { return settingsJson; } public void setSettingsJson(String v) { settingsJson = v; }
    /**
     * paymentMethods is also reached through getPayment_str and getPaymentMethodKeys, each with a
     * setter of the same name.
     */
    public String getPaymentMethods() { return paymentMethods; } public void setPaymentMethods(String v) { paymentMethods = v; }
    public String getDefaultTaxes() { return taxJson; } public void setDefaultTaxes(String v) { taxJson = v; }
    public String getCompanyId() { return pk; } public void setCompanyId(String v) { pk = v; }
    /**
     * getId has no setter of its own; setPk, setCompanyId and setCompanyPk all change what it
     * returns.
     */
    public String getId() { return pk; }
    public String getCompanyPk() { return pk; } public void setCompanyPk(String v) { pk = v; }
    /**
     * These four short readers have no setters. companyPk, companyName and paypalEmail return the
     * same fields as getPk, getCompanyName and getPaypal_email, while currency() returns
     * selectedCurrency, the value getSelectedCurrency also reads.
     */
    public String companyPk() { return pk; } public String companyName() { return companyName; } public String currency() { return selectedCurrency; } public String paypalEmail() { return paypal_email; }
    /**
     * getName and setName act on companyName, the same field as getCompanyName.
     */
    public String getName() { return companyName; } public void setName(String v) { companyName = v; }
    public String getBcc() { return emailBcc; } public void setBcc(String v) { emailBcc = v; }
    public String getCc() { return emailCc; } public void setCc(String v) { emailCc = v; }
    public java.util.ArrayList<String> getCcEmails() { return invoiceCc; } public void setCcEmails(java.util.ArrayList<String> v) { invoiceCc = v; }
    public java.util.ArrayList<String> getBccEmails() { return invoiceBcc; } public void setBccEmails(java.util.ArrayList<String> v) { invoiceBcc = v; }
    /**
     * These bill aliases return the very lists getBillCc and getBillBcc return.
     */
    public java.util.ArrayList<String> getBillCcEmails() { return billCc; } public void setBillCcEmails(java.util.ArrayList<String> v) { billCc = v; }
    public java.util.ArrayList<String> getBillBccEmails() { return billBcc; } public void setBillBccEmails(java.util.ArrayList<String> v) { billBcc = v; }
    public java.util.ArrayList<String> getInvoiceCcEmails() { return invoiceCc; } public void setInvoiceCcEmails(java.util.ArrayList<String> v) { invoiceCc = v; }
    public java.util.ArrayList<String> getInvoiceBccEmails() { return invoiceBcc; } public void setInvoiceBccEmails(java.util.ArrayList<String> v) { invoiceBcc = v; }
    public String getDefaultBcc() { return emailBcc; } public void setDefaultBcc(String v) { emailBcc = v; }
    public String getDefaultCc() { return emailCc; } public void setDefaultCc(String v) { emailCc = v; }
    /**
     * These note and term aliases write the same fields as getInvoiceNotes, getEstimateNotes,
     * getDeliveryChallanNotes and their terms counterparts.
     */
    public String getInvo_note() { return invoiceNotes; } public void setInvo_note(String v) { invoiceNotes = v; }
    public String getEsti_note() { return estimateNotes; } public void setEsti_note(String v) { estimateNotes = v; }
    public String getDeliverychallanNotes() { return deliveryChallanNotes; } public void setDeliverychallanNotes(String v) { deliveryChallanNotes = v; }
    public String getInvo_terms() { return invoiceTerms; } public void setInvo_terms(String v) { invoiceTerms = v; }
    public String getEsti_terms() { return estimateTerms; } public void setEsti_terms(String v) { estimateTerms = v; }
    public String getDeliverychallanTerms() { return deliveryChallanTerms; } public void setDeliverychallanTerms(String v) { deliveryChallanTerms = v; }
    /**
     * getDefaultTax is a further name for taxJson, alongside getTaxJson, getDefaultTaxes and
     * getCurrencylocal.
     */
    public String getDefaultTax() { return taxJson; } public void setDefaultTax(String v) { taxJson = v; }
    public String getEmailbcc() { return emailBcc; } public void setEmailbcc(String v) { emailBcc = v; }
    public String getEmailcc() { return emailCc; } public void setEmailcc(String v) { emailCc = v; }
    public String getFont_name() { return fontName; } public void setFont_name(String v) { fontName = v; }
    public String getFont_size() { return fontSize; } public void setFont_size(String v) { fontSize = v; }
    public String getHorizontalAlign() { return horizontalAlignment; } public void setHorizontalAlign(String v) { horizontalAlignment = v; }
    public String getVerticalAlign() { return verticalAlignment; } public void setVerticalAlign(String v) { verticalAlignment = v; }
    public String getFullPDF() { return fullPdfPage; } public void setFullPDF(String v) { fullPdfPage = v; }
    public String getOuter_border() { return outerBorder; } public void setOuter_border(String v) { outerBorder = v; }
    /**
     * currencyCode is reached only through this pair and is independent of currency and
     * selectedCurrency.
     */
    public String getCurrencyCode() { return currencyCode; } public void setCurrencyCode(String v) { currencyCode = v; }
    public String getScalingType() { return scallingType; } public void setScalingType(String v) { scallingType = v; }
    public String getSelectedCurrency() { return selectedCurrency; } public void setSelectedCurrency(String v) { selectedCurrency = v; }
    /**
     * registrationNo has three names: getRegistrationNo, getRegNo and getRegistrationNumber, each
     * with its setter.
     */
    public String getRegNo() { return registrationNo; } public void setRegNo(String v) { registrationNo = v; }
    public String getVatno() { return vatNumber; } public void setVatno(String v) { vatNumber = v; }
    /** The company tax JSON (TaxDic names, Tax1 pks) TaxActivity reads and writes back through updateTaxJson. */
    public String getCurrencylocal() { return taxJson; } public void setCurrencylocal(String v) { taxJson = v; }
    /**
     * companyLogo is also reached through getImage and getCompanyLogo; it is stored as given and
     * never read or converted here.
     */
    public String getComp_logo() { return companyLogo; } public void setComp_logo(String v) { companyLogo = v; }
    public String getPayment_str() { return paymentMethods; } public void setPayment_str(String v) { paymentMethods = v; }
    public String getRegistrationNumber() { return registrationNo; } public void setRegistrationNumber(String v) { registrationNo = v; }
    public String getTaxId() { return taxNumber; } public void setTaxId(String v) { taxNumber = v; }
    /**
     * zip is also reached through getPinCode and setPinCode; ba_zip is a separate field.
     */
    public String getPinCode() { return zip; } public void setPinCode(String v) { zip = v; }
    public String getPageSize() { return paperSize; } public void setPageSize(String v) { paperSize = v; }
    public String getFontSizeValue() { return fontSize; } public void setFontSizeValue(String v) { fontSize = v; }
    public String getVerticalAlignmentValue() { return verticalAlignment; } public void setVerticalAlignmentValue(String v) { verticalAlignment = v; }
    public String getImage() { return companyLogo; } public void setImage(String v) { companyLogo = v; }
    /**
     * languageCode is read only through this pair; it does not follow localeCode or language.
     */
    public String getLanguageCode() { return languageCode; } public void setLanguageCode(String v) { languageCode = v; }
    public String getCcEmail() { return emailCc; } public void setCcEmail(String v) { emailCc = v; }
    public String getBccEmail() { return emailBcc; } public void setBccEmail(String v) { emailBcc = v; }
    public String getPaymentMethodKeys() { return paymentMethods; } public void setPaymentMethodKeys(String v) { paymentMethods = v; }
    /**
     * paymentJson, which follows, reads paymentSettings, not paymentMethods, so the payment
     * accessors above and it return different fields.
     */
    public String getCompanyLogo() { return companyLogo; } public void setCompanyLogo(String v) { companyLogo = v; }
    /** The company settings JSON that holds payment_str, as PaymentMethodsFragment reads and rewrites it. */
    public String paymentJson() { return paymentSettings; }
    /** Default taxes in the company tax JSON: names under TaxDic (Tax1..TaxN), pks under Tax1 ("Tax" array). */
    public String getTaskTaxKeyed() { return taxPart("TaxDic", "Task"); }
    /**
     * getTaskTaxKeyed and these three getters parse taxJson afresh on each call, so they reflect
     * the latest write through any tax alias. Given
     * {"TaxDic":{"Product":{"Tax1":"VAT"}},"Tax1":{"Product":["7"]}}, getProductTaxKeyed returns
     * {"Tax1":"VAT"} and getProductTaxArray returns ["7"]. Both Task getters return "", because
     * neither object has a Task entry.
     */
    public String getProductTaxKeyed() { return taxPart("TaxDic", "Product"); }
    public String getTaskTaxArray() { return taxPart("Tax1", "Task"); }
    public String getProductTaxArray() { return taxPart("Tax1", "Product"); }
    /**
     * Returns the kind entry inside the key object as text: an object or array comes back as
     * compact JSON, a string without quotes, and an explicit null as the text null. It returns ""
     * when taxJson is empty or not a JSON object, when key is absent or not an object, or when
     * kind is absent. Any exception while parsing is caught, so a malformed value and a missing
     * one look the same to callers.
     */
    private String taxPart(String key, String kind) {
        try { org.json.JSONObject o = new org.json.JSONObject(taxJson).optJSONObject(key); return o != null && o.has(kind) ? o.get(kind).toString() : ""; }
        catch (Exception e) { return ""; }
    }
    /**
     * These fields are declared below the methods but are initialized with the rest when the
     * object is built, before any accessor can run, so each starts as "" like the fields above.
     */
    String languageCountry = "", languageCompany = "", languageCode = "", currencyCode = "", selectedCurrency = "";
    /**
     * languageCountry and languageCompany are reached only through these pairs.
     */
    public String getLanguageCountry() { return languageCountry; } public void setLanguageCountry(String v) { languageCountry = v; }
    public String getLanguageCompany() { return languageCompany; } public void setLanguageCompany(String v) { languageCompany = v; }
    /**
     * Four setters write selected: the boolean pair here and the String pair below. The String
     * forms use Boolean.parseBoolean, which ignores case and yields true only for "true". So
     * "TRUE" sets the flag, while "yes", "1", "" or null clear it rather than raising an error.
     */
    public boolean isSelected() { return selected; } public void setSelected(boolean v) { selected = v; } public void setIsSelected(boolean v) { selected = v; }
    // SettingsFragment and SelectedIds pass "true" / "false".
    public void setSelected(String v) { selected = Boolean.parseBoolean(v); } public void setIsSelected(String v) { selected = Boolean.parseBoolean(v); }
}
