/*
 * Binds the views of the new_edit_company layout to typed, public final fields, so callers can
 * reach each input, layout, image, label and divider without calling findViewById themselves.
 * Instances come only from bind, either called directly or through inflate, which inflates the
 * layout and then hands its root to bind. bind looks up each required child by id in a fixed order
 * and keeps the id of the current lookup in one local. At the first child that is absent, it
 * leaves the lookup block and throws a NullPointerException naming that id. When every lookup
 * succeeds, it passes all the views to the private constructor, which only stores them, so each
 * field of a returned binding refers to a view inside the same inflated tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.Utility.CustomAutoCompleteText;
import com.evdedor.timetracker.R;

/**
 * Implementing ViewBinding obliges getRoot to return the top view of the bound tree. Every field
 * is final and set once in the constructor, so a binding stays tied to one inflated tree for its
 * whole life and never points at views from a later inflation.
 */
public final class ConfirmDialog implements ViewBinding {
    /**
     * Kept private and reached only through getRoot. It is the bound view itself, cast to
     * LinearLayout in bind, not a child found by id.
     */
    private final LinearLayout rootView;
    /**
     * Filled from the ids Cbtn0 to Cbtn4 in matching order, so segmentButton0 is the view with id
     * Cbtn0, segmentButton4 the one with Cbtn4. They are looked up on their own, apart from
     * companySegmentGroup.
     */
    public final SegmentedButton segmentButton0, segmentButton1, segmentButton2, segmentButton3, segmentButton4;
    /**
     * Read from autoCurrencyValue and autoLanguageValue as MaterialAutoCompleteTextView, so the
     * layout must declare views of that class or a subclass under those ids.
     */
    public final MaterialAutoCompleteTextView currencyInput, languageInput;
    /**
     * Each input is read from an id starting with edt, for example cityInput from edtCity and
     * websiteInput from edtWebSite. Its surrounding TextInputLayout is held in a separate field.
     */
    public final TextInputEditText cityInput, companyNameInput, emailInput, faxInput, mobileInput,
            phoneInput, regInput, stateInput, street1Input, street2Input, taxIdInput, websiteInput, zipInput;
    /**
     * Typed as CustomAutoCompleteText rather than TextInputEditText. The view under edtCountry
     * must therefore be of that class or a subclass, or the assignment in bind throws
     * ClassCastException.
     */
    public final CustomAutoCompleteText countryInput;
    /**
     * Read from the id financialYearValue. It is a separate view from financialYearText further
     * down, which comes from textFinancialYear.
     */
    public final TextView financialYearValue;
    /**
     * Read from imgCompany. This ImageView is distinct from imageLayout, a LinearLayout read from
     * imgLayout.
     */
    public final ImageView companyImage;
    public final ImageView settingsHeaderImage;
    public final ImageView addressHeaderImage;
    /**
     * Four separate ImageView lookups, from imgSign1, imgSign2, imgSignPlus and imgSignPlus2, in
     * that order.
     */
    public final ImageView signImage1, signImage2, signPlusImage, signPlusImage2;
    /**
     * Each TextInputLayout comes from an id starting with inputLayout that matches the field, for
     * example cityLayout from inputLayoutCity and emailLayout from inputLayoutEmailId.
     */
    public final TextInputLayout cityLayout, companyNameLayout, countryLayout, emailLayout, faxLayout,
            mobileLayout, phoneLayout, regLayout, stateLayout, street1Layout, street2Layout, taxIdLayout, websiteLayout, zipLayout;
    /**
     * All of these are LinearLayout, including imageLayout from imgLayout, addSign1Layout from
     * linearAddSign1 and decimalPlacesLayout from layoutDecimalsPlaces. A view of another class
     * under any of these ids makes bind throw ClassCastException.
     */
    public final LinearLayout addressDetailsLayout, addressHeaderLayout, currencyLayout, decimalPlacesLayout,
            defaultDateLayout, financialYearLayout, initialLayout, languageLayout, languageCurrencyLayout,
            logoLayout, settingsHeaderLayout, signatureHeaderLayout, textSign1Layout, textSign2Layout,
            addSign1Layout, addSign2Layout, settingsDetailsLayout, mainLayout, imageLayout;
    /**
     * Declared as plain View, so any view class under viewAddressDetails, viewAddressHeader,
     * viewDividerSign, viewSettingsDetail or viewSettingsHeader is accepted without a cast
     * failure.
     */
    public final View addressDetailsDivider, addressHeaderDivider, signDivider, settingsDetailDivider,
            settingsHeaderDivider;
    /**
     * Read from segmentedGroupCompany, after the five segment buttons and after the root cast.
     */
    public final SegmentedButtonGroup companySegmentGroup;
    /**
     * Read from the id nestedScrollView. It is the last lookup before the root is cast.
     */
    public final NestedScrollView nestedScrollView;
    /**
     * Each of these TextViews comes from an id starting with text or tv, for example
     * dueDateValueText from tvDueDateValue and settingHeaderText from tvSettingHeader.
     */
    public final TextView financialYearText, logoText, addSignatureText, addSignatureNewCompanyText,
            addressHeaderText, decimalPlacesText, defaultDueDateText, dueDateValueText, settingHeaderText,
            signatureHeaderText;
    /**
     * These two are TextInputLayout even though their ids, tvCurrencyHeader and tvLanguageHeader,
     * begin like the TextView ids. The layout must declare that class, or a subclass, under those
     * ids for bind to return.
     */
    public final TextInputLayout currencyHeaderLayout, languageHeaderLayout;
    /**
     * Not read from a child id. bind passes the root view into this slot, so contentLayout and
     * getRoot() return the same LinearLayout object.
     */
    public final LinearLayout contentLayout;

    /**
     * Private, so bind is the only way to create an instance, and bind calls it only after every
     * view was found. As a result, no field of a returned binding is null. The parameter order
     * differs from the field declaration order, and many parameters share a type. A call that
     * swaps two LinearLayout or TextView arguments still compiles but wires fields to the wrong
     * views.
     */
    private ConfirmDialog(LinearLayout rootView, SegmentedButton segmentButton0, SegmentedButton segmentButton1, SegmentedButton segmentButton2, SegmentedButton segmentButton3, SegmentedButton segmentButton4, MaterialAutoCompleteTextView currencyInput, MaterialAutoCompleteTextView languageInput, TextInputEditText cityInput, TextInputEditText companyNameInput, CustomAutoCompleteText countryInput, TextInputEditText emailInput, TextInputEditText faxInput, TextInputEditText mobileInput, TextInputEditText phoneInput, TextInputEditText regInput, TextInputEditText stateInput, TextInputEditText street1Input, TextInputEditText street2Input, TextInputEditText taxIdInput, TextInputEditText websiteInput, TextInputEditText zipInput, TextView financialYearValue, ImageView addressHeaderImage, ImageView companyImage, LinearLayout imageLayout, ImageView settingsHeaderImage, ImageView signImage1, ImageView signImage2, ImageView signPlusImage, ImageView signPlusImage2, TextInputLayout cityLayout, TextInputLayout companyNameLayout, TextInputLayout countryLayout, TextInputLayout emailLayout, TextInputLayout faxLayout, TextInputLayout mobileLayout, TextInputLayout phoneLayout, TextInputLayout regLayout, TextInputLayout stateLayout, TextInputLayout street1Layout, TextInputLayout street2Layout, TextInputLayout taxIdLayout, TextInputLayout websiteLayout, TextInputLayout zipLayout, LinearLayout addressDetailsLayout, LinearLayout addressHeaderLayout, LinearLayout currencyLayout, LinearLayout decimalPlacesLayout, LinearLayout defaultDateLayout, LinearLayout financialYearLayout, LinearLayout initialLayout, LinearLayout languageLayout, LinearLayout languageCurrencyLayout, LinearLayout logoLayout, LinearLayout settingsHeaderLayout, LinearLayout signatureHeaderLayout, LinearLayout textSign1Layout, LinearLayout textSign2Layout, LinearLayout addSign1Layout, LinearLayout addSign2Layout, LinearLayout settingsDetailsLayout, LinearLayout mainLayout, NestedScrollView nestedScrollView, LinearLayout contentLayout, SegmentedButtonGroup companySegmentGroup, TextView financialYearText, TextView logoText, TextView addSignatureText, TextView addSignatureNewCompanyText, TextView addressHeaderText, TextInputLayout currencyHeaderLayout, TextView decimalPlacesText, TextView defaultDueDateText, TextView dueDateValueText, TextInputLayout languageHeaderLayout, TextView settingHeaderText, TextView signatureHeaderText, View addressDetailsDivider, View addressHeaderDivider, View signDivider, View settingsDetailDivider, View settingsHeaderDivider) {
        // Each assignment copies one parameter into the field of the same name. No parameter is
        // checked here; the null checks all happen in bind.
        this.rootView = rootView;
        this.segmentButton0 = segmentButton0;
        this.segmentButton1 = segmentButton1;
        this.segmentButton2 = segmentButton2;
        this.segmentButton3 = segmentButton3;
        this.segmentButton4 = segmentButton4;
        this.currencyInput = currencyInput;
        this.languageInput = languageInput;
        this.cityInput = cityInput;
        this.companyNameInput = companyNameInput;
        this.countryInput = countryInput;
        this.emailInput = emailInput;
        this.faxInput = faxInput;
        this.mobileInput = mobileInput;
        this.phoneInput = phoneInput;
        this.regInput = regInput;
        this.stateInput = stateInput;
        this.street1Input = street1Input;
        this.street2Input = street2Input;
        this.taxIdInput = taxIdInput;
        this.websiteInput = websiteInput;
        this.zipInput = zipInput;
        this.financialYearValue = financialYearValue;
        this.addressHeaderImage = addressHeaderImage;
        this.companyImage = companyImage;
        this.imageLayout = imageLayout;
        this.settingsHeaderImage = settingsHeaderImage;
        this.signImage1 = signImage1;
        this.signImage2 = signImage2;
        this.signPlusImage = signPlusImage;
        this.signPlusImage2 = signPlusImage2;
        this.cityLayout = cityLayout;
        this.companyNameLayout = companyNameLayout;
        this.countryLayout = countryLayout;
        this.emailLayout = emailLayout;
        this.faxLayout = faxLayout;
        this.mobileLayout = mobileLayout;
        this.phoneLayout = phoneLayout;
        this.regLayout = regLayout;
        this.stateLayout = stateLayout;
        this.street1Layout = street1Layout;
        this.street2Layout = street2Layout;
        this.taxIdLayout = taxIdLayout;
        this.websiteLayout = websiteLayout;
        this.zipLayout = zipLayout;
        this.addressDetailsLayout = addressDetailsLayout;
        this.addressHeaderLayout = addressHeaderLayout;
        this.currencyLayout = currencyLayout;
        this.decimalPlacesLayout = decimalPlacesLayout;
        this.defaultDateLayout = defaultDateLayout;
        this.financialYearLayout = financialYearLayout;
        this.initialLayout = initialLayout;
        this.languageLayout = languageLayout;
        this.languageCurrencyLayout = languageCurrencyLayout;
        this.logoLayout = logoLayout;
        this.settingsHeaderLayout = settingsHeaderLayout;
        this.signatureHeaderLayout = signatureHeaderLayout;
        this.textSign1Layout = textSign1Layout;
        this.textSign2Layout = textSign2Layout;
        this.addSign1Layout = addSign1Layout;
        this.addSign2Layout = addSign2Layout;
        this.settingsDetailsLayout = settingsDetailsLayout;
        this.mainLayout = mainLayout;
        this.nestedScrollView = nestedScrollView;
        // Receives the same object as rootView, since bind passes the root in the contentLayout
        // position.
        this.contentLayout = contentLayout;
        this.companySegmentGroup = companySegmentGroup;
        this.financialYearText = financialYearText;
        this.logoText = logoText;
        this.addSignatureText = addSignatureText;
        this.addSignatureNewCompanyText = addSignatureNewCompanyText;
        this.addressHeaderText = addressHeaderText;
        this.currencyHeaderLayout = currencyHeaderLayout;
        this.decimalPlacesText = decimalPlacesText;
        this.defaultDueDateText = defaultDueDateText;
        this.dueDateValueText = dueDateValueText;
        this.languageHeaderLayout = languageHeaderLayout;
        this.settingHeaderText = settingHeaderText;
        this.signatureHeaderText = signatureHeaderText;
        this.addressDetailsDivider = addressDetailsDivider;
        this.addressHeaderDivider = addressHeaderDivider;
        this.signDivider = signDivider;
        this.settingsDetailDivider = settingsDetailDivider;
        this.settingsHeaderDivider = settingsHeaderDivider;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, which Java allows as a covariant
     * override, so callers can use LinearLayout methods on the root without a cast.
     */
    @Override
    public LinearLayout getRoot() { return rootView; }

    /**
     * parent may be null only when attachToParent is false, because parent.addView is called on it
     * whenever attachToParent is true.
     */
    public static ConfirmDialog inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params that suit
        // parent while still returning the inflated root. Inflating with attachToRoot true would
        // return parent instead, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.new_edit_company, parent, false);
        // The view is attached before bind runs. If a required child is absent, the root is
        // already inside parent when the exception leaves this method.
        if (attachToParent) parent.addView(root);
        // Whatever bind throws propagates from here unchanged. inflate adds no handling of its
        // own.
        return bind(root);
    }

    /**
     * view should be the root of the new_edit_company layout, and every lookup below searches
     * inside it. Calling bind twice on the same view gives two bindings whose fields refer to the
     * same view objects.
     */
    public static ConfirmDialog bind(View view) {

        // Left unassigned here. The compiler accepts its use after the block because the block's
        // first statement assigns it and every break follows an assignment.
        int id;
        // The first missing child leaves this block with its id set for the error message.
        missingId:
        {
            // The lookup order matters only for error reporting. If both edtFax and edtZip were
            // absent, the break happens at edtFax, and the message names that id, never the later
            // one.
            id = R.id.Cbtn0;
            // findChildViewById is generic, so its result is cast to the local's declared type on
            // assignment. A view with the right id but an incompatible class throws
            // ClassCastException here instead of taking the break.
            SegmentedButton segmentButton0 = ViewBindings.findChildViewById(view, id);
            if (segmentButton0 == null) break missingId;

            id = R.id.Cbtn1;
            SegmentedButton segmentButton1 = ViewBindings.findChildViewById(view, id);
            if (segmentButton1 == null) break missingId;

            id = R.id.Cbtn2;
            SegmentedButton segmentButton2 = ViewBindings.findChildViewById(view, id);
            if (segmentButton2 == null) break missingId;

            id = R.id.Cbtn3;
            SegmentedButton segmentButton3 = ViewBindings.findChildViewById(view, id);
            if (segmentButton3 == null) break missingId;

            id = R.id.Cbtn4;
            SegmentedButton segmentButton4 = ViewBindings.findChildViewById(view, id);
            if (segmentButton4 == null) break missingId;

            id = R.id.autoCurrencyValue;
            MaterialAutoCompleteTextView currencyInput = ViewBindings.findChildViewById(view, id);
            if (currencyInput == null) break missingId;

            id = R.id.autoLanguageValue;
            MaterialAutoCompleteTextView languageInput = ViewBindings.findChildViewById(view, id);
            if (languageInput == null) break missingId;

            id = R.id.edtCity;
            TextInputEditText cityInput = ViewBindings.findChildViewById(view, id);
            if (cityInput == null) break missingId;

            id = R.id.edtCompanyName;
            TextInputEditText companyNameInput = ViewBindings.findChildViewById(view, id);
            if (companyNameInput == null) break missingId;

            // Unlike its neighbours, this lookup expects CustomAutoCompleteText, matching the
            // countryInput field type.
            id = R.id.edtCountry;
            CustomAutoCompleteText countryInput = ViewBindings.findChildViewById(view, id);
            if (countryInput == null) break missingId;

            id = R.id.edtEmailId;
            TextInputEditText emailInput = ViewBindings.findChildViewById(view, id);
            if (emailInput == null) break missingId;

            id = R.id.edtFax;
            TextInputEditText faxInput = ViewBindings.findChildViewById(view, id);
            if (faxInput == null) break missingId;

            id = R.id.edtMobile;
            TextInputEditText mobileInput = ViewBindings.findChildViewById(view, id);
            if (mobileInput == null) break missingId;

            id = R.id.edtPhone;
            TextInputEditText phoneInput = ViewBindings.findChildViewById(view, id);
            if (phoneInput == null) break missingId;

            id = R.id.edtReg;
            TextInputEditText regInput = ViewBindings.findChildViewById(view, id);
            if (regInput == null) break missingId;

            id = R.id.edtState;
            TextInputEditText stateInput = ViewBindings.findChildViewById(view, id);
            if (stateInput == null) break missingId;

            id = R.id.edtStreet1;
            TextInputEditText street1Input = ViewBindings.findChildViewById(view, id);
            if (street1Input == null) break missingId;

            id = R.id.edtStreet2;
            TextInputEditText street2Input = ViewBindings.findChildViewById(view, id);
            if (street2Input == null) break missingId;

            id = R.id.edtTaxId;
            TextInputEditText taxIdInput = ViewBindings.findChildViewById(view, id);
            if (taxIdInput == null) break missingId;

            id = R.id.edtWebSite;
            TextInputEditText websiteInput = ViewBindings.findChildViewById(view, id);
            if (websiteInput == null) break missingId;

            id = R.id.edtZip;
            TextInputEditText zipInput = ViewBindings.findChildViewById(view, id);
            if (zipInput == null) break missingId;

            // From here on, the order of lookups moves from inputs to values, images, input
            // layouts, plain layouts, labels and dividers. Only the first absent id in this order
            // is ever reported.
            id = R.id.financialYearValue;
            TextView financialYearValue = ViewBindings.findChildViewById(view, id);
            if (financialYearValue == null) break missingId;

            id = R.id.imgAddressHeader;
            ImageView addressHeaderImage = ViewBindings.findChildViewById(view, id);
            if (addressHeaderImage == null) break missingId;

            id = R.id.imgCompany;
            ImageView companyImage = ViewBindings.findChildViewById(view, id);
            if (companyImage == null) break missingId;

            // imgLayout is read as a LinearLayout, not an ImageView, even though it sits among the
            // image lookups.
            id = R.id.imgLayout;
            LinearLayout imageLayout = ViewBindings.findChildViewById(view, id);
            if (imageLayout == null) break missingId;

            id = R.id.imgSettingsHeader;
            ImageView settingsHeaderImage = ViewBindings.findChildViewById(view, id);
            if (settingsHeaderImage == null) break missingId;

            id = R.id.imgSign1;
            ImageView signImage1 = ViewBindings.findChildViewById(view, id);
            if (signImage1 == null) break missingId;

            id = R.id.imgSign2;
            ImageView signImage2 = ViewBindings.findChildViewById(view, id);
            if (signImage2 == null) break missingId;

            id = R.id.imgSignPlus;
            ImageView signPlusImage = ViewBindings.findChildViewById(view, id);
            if (signPlusImage == null) break missingId;

            id = R.id.imgSignPlus2;
            ImageView signPlusImage2 = ViewBindings.findChildViewById(view, id);
            if (signPlusImage2 == null) break missingId;

            // Each TextInputLayout lookup is independent of the edit text for the same field.
            // Finding edtCity does not guarantee inputLayoutCity is present, and each one can
            // trigger the error on its own.
            id = R.id.inputLayoutCity;
            TextInputLayout cityLayout = ViewBindings.findChildViewById(view, id);
            if (cityLayout == null) break missingId;

            id = R.id.inputLayoutCompanyName;
            TextInputLayout companyNameLayout = ViewBindings.findChildViewById(view, id);
            if (companyNameLayout == null) break missingId;

            id = R.id.inputLayoutCountry;
            TextInputLayout countryLayout = ViewBindings.findChildViewById(view, id);
            if (countryLayout == null) break missingId;

            id = R.id.inputLayoutEmailId;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(view, id);
            if (emailLayout == null) break missingId;

            id = R.id.inputLayoutFax;
            TextInputLayout faxLayout = ViewBindings.findChildViewById(view, id);
            if (faxLayout == null) break missingId;

            id = R.id.inputLayoutMobile;
            TextInputLayout mobileLayout = ViewBindings.findChildViewById(view, id);
            if (mobileLayout == null) break missingId;

            id = R.id.inputLayoutPhone;
            TextInputLayout phoneLayout = ViewBindings.findChildViewById(view, id);
            if (phoneLayout == null) break missingId;

            id = R.id.inputLayoutReg;
            TextInputLayout regLayout = ViewBindings.findChildViewById(view, id);
            if (regLayout == null) break missingId;

            id = R.id.inputLayoutState;
            TextInputLayout stateLayout = ViewBindings.findChildViewById(view, id);
            if (stateLayout == null) break missingId;

            id = R.id.inputLayoutStreet1;
            TextInputLayout street1Layout = ViewBindings.findChildViewById(view, id);
            if (street1Layout == null) break missingId;

            id = R.id.inputLayoutStreet2;
            TextInputLayout street2Layout = ViewBindings.findChildViewById(view, id);
            if (street2Layout == null) break missingId;

            id = R.id.inputLayoutTaxId;
            TextInputLayout taxIdLayout = ViewBindings.findChildViewById(view, id);
            if (taxIdLayout == null) break missingId;

            id = R.id.inputLayoutWebsite;
            TextInputLayout websiteLayout = ViewBindings.findChildViewById(view, id);
            if (websiteLayout == null) break missingId;

            id = R.id.inputLayoutZip;
            TextInputLayout zipLayout = ViewBindings.findChildViewById(view, id);
            if (zipLayout == null) break missingId;

            id = R.id.layoutAddressDetails;
            LinearLayout addressDetailsLayout = ViewBindings.findChildViewById(view, id);
            if (addressDetailsLayout == null) break missingId;

            id = R.id.layoutAddressHeader;
            LinearLayout addressHeaderLayout = ViewBindings.findChildViewById(view, id);
            if (addressHeaderLayout == null) break missingId;

            id = R.id.layoutCurrency;
            LinearLayout currencyLayout = ViewBindings.findChildViewById(view, id);
            if (currencyLayout == null) break missingId;

            id = R.id.layoutDecimalsPlaces;
            LinearLayout decimalPlacesLayout = ViewBindings.findChildViewById(view, id);
            if (decimalPlacesLayout == null) break missingId;

            id = R.id.layoutDefaultDate;
            LinearLayout defaultDateLayout = ViewBindings.findChildViewById(view, id);
            if (defaultDateLayout == null) break missingId;

            id = R.id.layoutFinancialYear;
            LinearLayout financialYearLayout = ViewBindings.findChildViewById(view, id);
            if (financialYearLayout == null) break missingId;

            id = R.id.layoutInitial;
            LinearLayout initialLayout = ViewBindings.findChildViewById(view, id);
            if (initialLayout == null) break missingId;

            id = R.id.layoutLanguage;
            LinearLayout languageLayout = ViewBindings.findChildViewById(view, id);
            if (languageLayout == null) break missingId;

            id = R.id.layoutLanguageCurrency;
            LinearLayout languageCurrencyLayout = ViewBindings.findChildViewById(view, id);
            if (languageCurrencyLayout == null) break missingId;

            id = R.id.layoutLogo;
            LinearLayout logoLayout = ViewBindings.findChildViewById(view, id);
            if (logoLayout == null) break missingId;

            id = R.id.layoutSettingsHeader;
            LinearLayout settingsHeaderLayout = ViewBindings.findChildViewById(view, id);
            if (settingsHeaderLayout == null) break missingId;

            id = R.id.layoutSignatureHeader;
            LinearLayout signatureHeaderLayout = ViewBindings.findChildViewById(view, id);
            if (signatureHeaderLayout == null) break missingId;

            id = R.id.layoutTextSign1;
            LinearLayout textSign1Layout = ViewBindings.findChildViewById(view, id);
            if (textSign1Layout == null) break missingId;

            id = R.id.layoutTextSign2;
            LinearLayout textSign2Layout = ViewBindings.findChildViewById(view, id);
            if (textSign2Layout == null) break missingId;

            id = R.id.linearAddSign1;
            LinearLayout addSign1Layout = ViewBindings.findChildViewById(view, id);
            if (addSign1Layout == null) break missingId;

            id = R.id.linearAddSign2;
            LinearLayout addSign2Layout = ViewBindings.findChildViewById(view, id);
            if (addSign2Layout == null) break missingId;

            id = R.id.linearSettingsDetails;
            LinearLayout settingsDetailsLayout = ViewBindings.findChildViewById(view, id);
            if (settingsDetailsLayout == null) break missingId;

            // mainLayout is a child looked up by id, so it is a different object from the root
            // even though both are LinearLayout.
            id = R.id.mainLayout;
            LinearLayout mainLayout = ViewBindings.findChildViewById(view, id);
            if (mainLayout == null) break missingId;

            id = R.id.nestedScrollView;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(view, id);
            if (nestedScrollView == null) break missingId;

            // The cast comes after the earlier lookups. If view is not a LinearLayout, a
            // ClassCastException appears only once all of those have succeeded. If one of them
            // failed first, the NullPointerException for that id is thrown instead.
            LinearLayout rootView = (LinearLayout) view;

            // The group is found by its own id, after the root cast, so a failure here happens
            // only when the root was already a LinearLayout.
            id = R.id.segmentedGroupCompany;
            SegmentedButtonGroup companySegmentGroup = ViewBindings.findChildViewById(view, id);
            if (companySegmentGroup == null) break missingId;

            id = R.id.textFinancialYear;
            TextView financialYearText = ViewBindings.findChildViewById(view, id);
            if (financialYearText == null) break missingId;

            id = R.id.textLogo;
            TextView logoText = ViewBindings.findChildViewById(view, id);
            if (logoText == null) break missingId;

            id = R.id.tvAddSignature;
            TextView addSignatureText = ViewBindings.findChildViewById(view, id);
            if (addSignatureText == null) break missingId;

            id = R.id.tvAddSignatureNewCompany;
            TextView addSignatureNewCompanyText = ViewBindings.findChildViewById(view, id);
            if (addSignatureNewCompanyText == null) break missingId;

            id = R.id.tvAddressHeader;
            TextView addressHeaderText = ViewBindings.findChildViewById(view, id);
            if (addressHeaderText == null) break missingId;

            // The id starts with tv, but the local is a TextInputLayout. A plain TextView under
            // tvCurrencyHeader would throw ClassCastException on this assignment.
            id = R.id.tvCurrencyHeader;
            TextInputLayout currencyHeaderLayout = ViewBindings.findChildViewById(view, id);
            if (currencyHeaderLayout == null) break missingId;

            id = R.id.tvDecimalPlaces;
            TextView decimalPlacesText = ViewBindings.findChildViewById(view, id);
            if (decimalPlacesText == null) break missingId;

            id = R.id.tvDefaultDueDate;
            TextView defaultDueDateText = ViewBindings.findChildViewById(view, id);
            if (defaultDueDateText == null) break missingId;

            id = R.id.tvDueDateValue;
            TextView dueDateValueText = ViewBindings.findChildViewById(view, id);
            if (dueDateValueText == null) break missingId;

            // Same rule as the currency header: tvLanguageHeader must hold a TextInputLayout or a
            // subclass of it.
            id = R.id.tvLanguageHeader;
            TextInputLayout languageHeaderLayout = ViewBindings.findChildViewById(view, id);
            if (languageHeaderLayout == null) break missingId;

            id = R.id.tvSettingHeader;
            TextView settingHeaderText = ViewBindings.findChildViewById(view, id);
            if (settingHeaderText == null) break missingId;

            id = R.id.tvSignatureHeader;
            TextView signatureHeaderText = ViewBindings.findChildViewById(view, id);
            if (signatureHeaderText == null) break missingId;

            // The five divider lookups accept any View, so only an absent id, never a class
            // mismatch, can stop bind here.
            id = R.id.viewAddressDetails;
            View addressDetailsDivider = ViewBindings.findChildViewById(view, id);
            if (addressDetailsDivider == null) break missingId;

            id = R.id.viewAddressHeader;
            View addressHeaderDivider = ViewBindings.findChildViewById(view, id);
            if (addressHeaderDivider == null) break missingId;

            id = R.id.viewDividerSign;
            View signDivider = ViewBindings.findChildViewById(view, id);
            if (signDivider == null) break missingId;

            id = R.id.viewSettingsDetail;
            View settingsDetailDivider = ViewBindings.findChildViewById(view, id);
            if (settingsDetailDivider == null) break missingId;

            // This is the last required child. Passing its check means every field the constructor
            // receives is non-null.
            id = R.id.viewSettingsHeader;
            View settingsHeaderDivider = ViewBindings.findChildViewById(view, id);
            if (settingsHeaderDivider == null) break missingId;

            // The locals are in scope only inside the labeled block, so the constructor call has
            // to stay inside it. rootView appears twice, first as the root and again in the
            // contentLayout slot.
            return new ConfirmDialog(rootView, segmentButton0, segmentButton1, segmentButton2, segmentButton3, segmentButton4, currencyInput, languageInput, cityInput, companyNameInput, countryInput, emailInput, faxInput, mobileInput, phoneInput, regInput, stateInput, street1Input, street2Input, taxIdInput, websiteInput, zipInput, financialYearValue, addressHeaderImage, companyImage, imageLayout, settingsHeaderImage, signImage1, signImage2, signPlusImage, signPlusImage2, cityLayout, companyNameLayout, countryLayout, emailLayout, faxLayout, mobileLayout, phoneLayout, regLayout, stateLayout, street1Layout, street2Layout, taxIdLayout, websiteLayout, zipLayout, addressDetailsLayout, addressHeaderLayout, currencyLayout, decimalPlacesLayout, defaultDateLayout, financialYearLayout, initialLayout, languageLayout, languageCurrencyLayout, logoLayout, settingsHeaderLayout, signatureHeaderLayout, textSign1Layout, textSign2Layout, addSign1Layout, addSign2Layout, settingsDetailsLayout, mainLayout, nestedScrollView, rootView, companySegmentGroup, financialYearText, logoText, addSignatureText, addSignatureNewCompanyText, addressHeaderText, currencyHeaderLayout, decimalPlacesText, defaultDueDateText, dueDateValueText, languageHeaderLayout, settingHeaderText, signatureHeaderText, addressDetailsDivider, addressHeaderDivider, signDivider, settingsDetailDivider, settingsHeaderDivider);
        }
        // Reached only through a break, so id holds the lookup that failed. getResourceName
        // returns the full name in the form package:type/entry, so an absent edtCity yields a
        // message ending in id/edtCity after the package part.
        String resourceName = view.getResources().getResourceName(id);
        // The exception leaves bind, and through it inflate. Nothing in this class catches it, and
        // no partially filled binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
