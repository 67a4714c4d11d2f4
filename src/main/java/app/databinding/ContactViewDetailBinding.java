/*
 * Holds typed references to the views of the contact_view_detail layout so callers can reach each
 * one without repeated id lookups. inflate builds the view tree from the layout and hands it to
 * bind. bind looks up every required child by id in a fixed order and then either returns a fully
 * populated instance through the private constructor or throws, naming the first id it could not
 * find. The root must be a LinearLayout, and it is exposed both through getRoot and through the
 * containerLayout field. All fields are final and set once, so a binding stays tied to the one
 * view tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Instances come only from bind, because the constructor is private; getRoot is the one
 * ViewBinding method implemented here.
 */
public final class ContactViewDetailBinding implements ViewBinding {
  /**
   * The layout's top-level view, cast in bind; the same object is also stored in containerLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by a child lookup: bind fills it by casting the root itself, so it is the identical
   * object to rootView and to what getRoot returns.
   */
  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final ImageView imgAddressHeader;

  @NonNull
  public final ImageView imgMainContactHeader;

  @NonNull
  public final LinearLayout layoutAddressDetails;

  @NonNull
  public final LinearLayout layoutAddressHeader;

  @NonNull
  public final LinearLayout layoutBilling;

  @NonNull
  public final LinearLayout layoutCompany;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutMainContactDetails;

  @NonNull
  public final LinearLayout layoutMainContactHeader;

  @NonNull
  public final LinearLayout layoutRegNo;

  @NonNull
  public final LinearLayout layoutShipping;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final LinearLayout linearBusiness;

  @NonNull
  public final LinearLayout linearFax;

  @NonNull
  public final LinearLayout linearFirstName;

  @NonNull
  public final LinearLayout linearHome;

  @NonNull
  public final LinearLayout linearLastName;

  @NonNull
  public final LinearLayout linearMobile;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Bound from R.id.tvAddressHeader; several fields here carry names that differ from their ids,
   * so check bind before renaming either a field or an id.
   */
  @NonNull
  public final TextView addressHeaderText;

  @NonNull
  public final TextView billingText;

  /**
   * Bound from R.id.tvBusinessVal; the constructor receives it under the parameter name
   * businessValueText.
   */
  @NonNull
  public final TextView tvBusinessVal;

  @NonNull
  public final TextView companyText;

  @NonNull
  public final TextView tvCompanyVal;

  @NonNull
  public final TextView tvEmailVal;

  @NonNull
  public final TextView tvFaxVal;

  @NonNull
  public final TextView tvFirstNameVal;

  /**
   * Bound from R.id.tvHeaderBilling; each HeaderText field from here through taxIdHeaderText comes
   * from the matching R.id.tvHeader id, for example faxHeaderText from R.id.tvHeaderFax.
   */
  @NonNull
  public final TextView billingHeaderText;

  @NonNull
  public final TextView businessHeaderText;

  @NonNull
  public final TextView emailHeaderText;

  @NonNull
  public final TextView faxHeaderText;

  @NonNull
  public final TextView firstNameHeaderText;

  @NonNull
  public final TextView homeHeaderText;

  @NonNull
  public final TextView lastNameHeaderText;

  @NonNull
  public final TextView mobileHeaderText;

  @NonNull
  public final TextView regNoHeaderText;

  @NonNull
  public final TextView shippingHeaderText;

  @NonNull
  public final TextView taxIdHeaderText;

  @NonNull
  public final TextView tvHomeVal;

  @NonNull
  public final TextView tvLastNameVal;

  @NonNull
  public final TextView mainContactHeaderText;

  @NonNull
  public final TextView tvMobileVal;

  /**
   * Bound from R.id.tvRegNoVal, an id that does not match this field's name.
   */
  @NonNull
  public final TextView tvBussinessRegNoVal;

  @NonNull
  public final TextView shippingValueText;

  /**
   * Bound from R.id.tvTaxIdVal.
   */
  @NonNull
  public final TextView tvVatNoVal;

  /**
   * Bound from R.id.viewAddressHeader; typed as plain View, so the layout may use any view class
   * for it and bind still accepts it.
   */
  @NonNull
  public final View addressHeaderDivider;

  @NonNull
  public final View mainContactHeaderDivider;

  /**
   * Bound from R.id.viewMainDetail1, and layoutMainDetailDevider2 below from R.id.viewMainDetail2.
   */
  @NonNull
  public final View layoutMainDetailDevider1;

  @NonNull
  public final View layoutMainDetailDevider2;

  /**
   * Arguments are positional and many share a type. Swapping two TextView or LinearLayout
   * arguments here or in the call at the end of bind still compiles but wires fields to the wrong
   * views, so this list and that call must stay in the same order.
   */
  private ContactViewDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerLayout, @NonNull ImageView imgAddressHeader,
      @NonNull ImageView imgMainContactHeader, @NonNull LinearLayout layoutAddressDetails,
      @NonNull LinearLayout layoutAddressHeader, @NonNull LinearLayout layoutBilling,
      @NonNull LinearLayout layoutCompany, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutMainContactDetails, @NonNull LinearLayout layoutMainContactHeader,
      @NonNull LinearLayout layoutRegNo, @NonNull LinearLayout layoutShipping,
      @NonNull LinearLayout layoutTax, @NonNull LinearLayout linearBusiness,
      @NonNull LinearLayout linearFax, @NonNull LinearLayout linearFirstName,
      @NonNull LinearLayout linearHome, @NonNull LinearLayout linearLastName,
      @NonNull LinearLayout linearMobile, @NonNull LinearLayout mainLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextView addressHeaderText,
      @NonNull TextView billingText, @NonNull TextView businessValueText,
      @NonNull TextView companyText, @NonNull TextView companyValueText,
      @NonNull TextView emailValueText, @NonNull TextView faxValueText,
      @NonNull TextView firstNameValueText, @NonNull TextView billingHeaderText,
      @NonNull TextView businessHeaderText, @NonNull TextView emailHeaderText,
      @NonNull TextView faxHeaderText, @NonNull TextView firstNameHeaderText,
      @NonNull TextView homeHeaderText, @NonNull TextView lastNameHeaderText,
      @NonNull TextView mobileHeaderText, @NonNull TextView regNoHeaderText,
      @NonNull TextView shippingHeaderText, @NonNull TextView taxIdHeaderText,
      @NonNull TextView homeValueText, @NonNull TextView lastNameValueText,
      @NonNull TextView mainContactHeaderText, @NonNull TextView mobileValueText,
      @NonNull TextView regNoValueText, @NonNull TextView shippingValueText,
      @NonNull TextView taxIdValueText, @NonNull View addressHeaderView,
      @NonNull View mainContactHeaderView, @NonNull View mainDetailView1,
      @NonNull View mainDetailView2) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.imgAddressHeader = imgAddressHeader;
    this.imgMainContactHeader = imgMainContactHeader;
    this.layoutAddressDetails = layoutAddressDetails;
    this.layoutAddressHeader = layoutAddressHeader;
    this.layoutBilling = layoutBilling;
    this.layoutCompany = layoutCompany;
    this.layoutEmail = layoutEmail;
    this.layoutMainContactDetails = layoutMainContactDetails;
    this.layoutMainContactHeader = layoutMainContactHeader;
    this.layoutRegNo = layoutRegNo;
    this.layoutShipping = layoutShipping;
    this.layoutTax = layoutTax;
    this.linearBusiness = linearBusiness;
    this.linearFax = linearFax;
    this.linearFirstName = linearFirstName;
    this.linearHome = linearHome;
    this.linearLastName = linearLastName;
    this.linearMobile = linearMobile;
    this.mainLayout = mainLayout;
    this.nestedScrollView = nestedScrollView;
    this.addressHeaderText = addressHeaderText;
    this.billingText = billingText;
    // From here on several parameters and fields have different names, such as businessValueText
    // into tvBusinessVal; the pairing is fixed by these assignments, not by name.
    this.tvBusinessVal = businessValueText;
    this.companyText = companyText;
    this.tvCompanyVal = companyValueText;
    this.tvEmailVal = emailValueText;
    this.tvFaxVal = faxValueText;
    this.tvFirstNameVal = firstNameValueText;
    this.billingHeaderText = billingHeaderText;
    this.businessHeaderText = businessHeaderText;
    this.emailHeaderText = emailHeaderText;
    this.faxHeaderText = faxHeaderText;
    this.firstNameHeaderText = firstNameHeaderText;
    this.homeHeaderText = homeHeaderText;
    this.lastNameHeaderText = lastNameHeaderText;
    this.mobileHeaderText = mobileHeaderText;
    this.regNoHeaderText = regNoHeaderText;
    this.shippingHeaderText = shippingHeaderText;
    this.taxIdHeaderText = taxIdHeaderText;
    this.tvHomeVal = homeValueText;
    this.tvLastNameVal = lastNameValueText;
    this.mainContactHeaderText = mainContactHeaderText;
    this.tvMobileVal = mobileValueText;
    this.tvBussinessRegNoVal = regNoValueText;
    this.shippingValueText = shippingValueText;
    this.tvVatNoVal = taxIdValueText;
    this.addressHeaderDivider = addressHeaderView;
    this.mainContactHeaderDivider = mainContactHeaderView;
    this.layoutMainDetailDevider1 = mainDetailView1;
    this.layoutMainDetailDevider2 = mainDetailView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same instance that containerLayout holds.
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it.
   */
  @NonNull
  public static ContactViewDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater build layout params from
    // parent, but makes inflate return the layout's own root rather than parent; bind needs that
    // root, since it casts it to LinearLayout.
    View root = inflater.inflate(R.layout.contact_view_detail, parent, false);
    if (attachToParent) {
      // Added after inflation, so the root keeps the layout params the inflater generated from
      // parent.
      parent.addView(root);
    }
    // If bind throws, a root added to parent just above stays attached.
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, including one inflated elsewhere; it either
   * returns a complete binding or throws, and never returns null.
   */
  @NonNull
  public static ContactViewDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the error report below, skipping the
    // constructor call. Lookups run in the order written, alphabetical by id, so when several
    // views are missing only the first one reached is reported. For example, with both
    // imgAddressHeader and tvBilling absent, the message names imgAddressHeader.
    missingId: {
      id = R.id.imgAddressHeader;
      // findChildViewById returns null rather than throwing when no view with this id is found
      // under rootView, which is what each null check relies on.
      ImageView imgAddressHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgAddressHeader == null) {
        break missingId;
      }

      id = R.id.imgMainContactHeader;
      ImageView imgMainContactHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgMainContactHeader == null) {
        break missingId;
      }

      id = R.id.layoutAddressDetails;
      LinearLayout layoutAddressDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddressDetails == null) {
        break missingId;
      }

      id = R.id.layoutAddressHeader;
      LinearLayout layoutAddressHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddressHeader == null) {
        break missingId;
      }

      id = R.id.layoutBilling;
      LinearLayout layoutBilling = ViewBindings.findChildViewById(rootView, id);
      if (layoutBilling == null) {
        break missingId;
      }

      id = R.id.layoutCompany;
      LinearLayout layoutCompany = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompany == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutMainContactDetails;
      LinearLayout layoutMainContactDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainContactDetails == null) {
        break missingId;
      }

      id = R.id.layoutMainContactHeader;
      LinearLayout layoutMainContactHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainContactHeader == null) {
        break missingId;
      }

      id = R.id.layoutRegNo;
      LinearLayout layoutRegNo = ViewBindings.findChildViewById(rootView, id);
      if (layoutRegNo == null) {
        break missingId;
      }

      id = R.id.layoutShipping;
      LinearLayout layoutShipping = ViewBindings.findChildViewById(rootView, id);
      if (layoutShipping == null) {
        break missingId;
      }

      id = R.id.layoutTax;
      LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
        break missingId;
      }

      id = R.id.linearBusiness;
      LinearLayout linearBusiness = ViewBindings.findChildViewById(rootView, id);
      if (linearBusiness == null) {
        break missingId;
      }

      id = R.id.linearFax;
      LinearLayout linearFax = ViewBindings.findChildViewById(rootView, id);
      if (linearFax == null) {
        break missingId;
      }

      id = R.id.linearFirstName;
      LinearLayout linearFirstName = ViewBindings.findChildViewById(rootView, id);
      if (linearFirstName == null) {
        break missingId;
      }

      id = R.id.linearHome;
      LinearLayout linearHome = ViewBindings.findChildViewById(rootView, id);
      if (linearHome == null) {
        break missingId;
      }

      id = R.id.linearLastName;
      LinearLayout linearLastName = ViewBindings.findChildViewById(rootView, id);
      if (linearLastName == null) {
        break missingId;
      }

      id = R.id.linearMobile;
      LinearLayout linearMobile = ViewBindings.findChildViewById(rootView, id);
      if (linearMobile == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // Checked before containerLayout is taken from the root, so a missing scroll view is
      // reported before the root cast below can run.
      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // Taken from the root with a cast rather than a lookup, so it has no null check. The cast
      // throws ClassCastException if the layout root is not a LinearLayout, and the same cast in
      // the constructor call relies on this.
      LinearLayout containerLayout = (LinearLayout) rootView;

      // Text view lookups also follow alphabetical id order, tvAddressHeader, tvBilling,
      // tvBusinessVal and so on, not the order the fields are declared in.
      id = R.id.tvAddressHeader;
      TextView addressHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (addressHeaderText == null) {
        break missingId;
      }

      id = R.id.tvBilling;
      TextView billingText = ViewBindings.findChildViewById(rootView, id);
      if (billingText == null) {
        break missingId;
      }

      id = R.id.tvBusinessVal;
      TextView businessValueText = ViewBindings.findChildViewById(rootView, id);
      if (businessValueText == null) {
        break missingId;
      }

      id = R.id.tvCompany;
      TextView companyText = ViewBindings.findChildViewById(rootView, id);
      if (companyText == null) {
        break missingId;
      }

      id = R.id.tvCompanyVal;
      TextView companyValueText = ViewBindings.findChildViewById(rootView, id);
      if (companyValueText == null) {
        break missingId;
      }

      id = R.id.tvEmailVal;
      TextView emailValueText = ViewBindings.findChildViewById(rootView, id);
      if (emailValueText == null) {
        break missingId;
      }

      id = R.id.tvFaxVal;
      TextView faxValueText = ViewBindings.findChildViewById(rootView, id);
      if (faxValueText == null) {
        break missingId;
      }

      id = R.id.tvFirstNameVal;
      TextView firstNameValueText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameValueText == null) {
        break missingId;
      }

      id = R.id.tvHeaderBilling;
      TextView billingHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (billingHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderBusiness;
      TextView businessHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (businessHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderEmail;
      TextView emailHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (emailHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderFax;
      TextView faxHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (faxHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderFirstName;
      TextView firstNameHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderHome;
      TextView homeHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (homeHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderLastName;
      TextView lastNameHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderMobile;
      TextView mobileHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (mobileHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderRegNo;
      TextView regNoHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (regNoHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderShipping;
      TextView shippingHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (shippingHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHeaderTaxId;
      TextView taxIdHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (taxIdHeaderText == null) {
        break missingId;
      }

      id = R.id.tvHomeVal;
      TextView homeValueText = ViewBindings.findChildViewById(rootView, id);
      if (homeValueText == null) {
        break missingId;
      }

      id = R.id.tvLastNameVal;
      TextView lastNameValueText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameValueText == null) {
        break missingId;
      }

      id = R.id.tvMainContactHeader;
      TextView mainContactHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (mainContactHeaderText == null) {
        break missingId;
      }

      id = R.id.tvMobileVal;
      TextView mobileValueText = ViewBindings.findChildViewById(rootView, id);
      if (mobileValueText == null) {
        break missingId;
      }

      id = R.id.tvRegNoVal;
      TextView regNoValueText = ViewBindings.findChildViewById(rootView, id);
      if (regNoValueText == null) {
        break missingId;
      }

      id = R.id.tvShippingVal;
      TextView shippingValueText = ViewBindings.findChildViewById(rootView, id);
      if (shippingValueText == null) {
        break missingId;
      }

      id = R.id.tvTaxIdVal;
      TextView taxIdValueText = ViewBindings.findChildViewById(rootView, id);
      if (taxIdValueText == null) {
        break missingId;
      }

      // The last four lookups are plain Views, so only their presence is checked, not their class.
      id = R.id.viewAddressHeader;
      View addressHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (addressHeaderView == null) {
        break missingId;
      }

      id = R.id.viewMainContactHeader;
      View mainContactHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (mainContactHeaderView == null) {
        break missingId;
      }

      id = R.id.viewMainDetail1;
      View mainDetailView1 = ViewBindings.findChildViewById(rootView, id);
      if (mainDetailView1 == null) {
        break missingId;
      }

      id = R.id.viewMainDetail2;
      View mainDetailView2 = ViewBindings.findChildViewById(rootView, id);
      if (mainDetailView2 == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view, so every constructor argument is
      // non-null.
      return new ContactViewDetailBinding((LinearLayout) rootView, containerLayout,
          imgAddressHeader, imgMainContactHeader, layoutAddressDetails, layoutAddressHeader,
          layoutBilling, layoutCompany, layoutEmail, layoutMainContactDetails,
          layoutMainContactHeader, layoutRegNo, layoutShipping, layoutTax, linearBusiness, linearFax,
          linearFirstName, linearHome, linearLastName, linearMobile, mainLayout, nestedScrollView,
          addressHeaderText, billingText, businessValueText, companyText, companyValueText,
          emailValueText, faxValueText, firstNameValueText, billingHeaderText, businessHeaderText,
          emailHeaderText, faxHeaderText, firstNameHeaderText, homeHeaderText, lastNameHeaderText,
          mobileHeaderText, regNoHeaderText, shippingHeaderText, taxIdHeaderText, homeValueText,
          lastNameValueText, mainContactHeaderText, mobileValueText, regNoValueText,
          shippingValueText, taxIdValueText, addressHeaderView, mainContactHeaderView,
          mainDetailView1, mainDetailView2);
    }
    // getResourceName returns the full package:type/entry form. For example, a missing tvBilling
    // is reported as "com.evdedor.timetracker:id/tvBilling".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so no caller ever receives a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
