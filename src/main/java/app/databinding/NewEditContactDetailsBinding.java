/*
 * Binds the children of the new_edit_contact_details layout to typed, final fields, so callers can
 * reach every input, header and container without doing their own lookups. A caller either calls
 * inflate, which inflates the layout, optionally attaches it and hands the root to bind, or calls
 * bind directly on a root it already has. bind looks up each child by id in a fixed order and
 * stops at the first one it can't find, throwing an error that names that id. Only when every
 * lookup succeeds does it pass all the views to the private constructor, which stores them once
 * and never changes them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Utility.CustomAutoCompleteText;
import com.evdedor.timetracker.R;

/**
 * Holds one reference per bound view. Every field is final and is set only by the private
 * constructor, so an instance's references stay fixed from the moment bind returns it.
 */
public final class NewEditContactDetailsBinding implements ViewBinding {
  /**
   * The root that was inflated or passed to bind, kept private and exposed through getRoot; bind
   * casts that root to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView billingAddressHeaderImage;

  @NonNull
  public final LinearLayout billingAddressDetails;

  @NonNull
  public final LinearLayout billingAddressHeader;

  @NonNull
  public final TextView billingAddressHeaderText;

  @NonNull
  public final View billingAddressHeaderView;

  /**
   * Each TextInputLayout field pairs with the TextInputEditText declared after it, but bind finds
   * the two by separate ids and never checks that the edit field sits inside its layout; the
   * pairing holds by name only.
   */
  @NonNull
  public final TextInputLayout businessLayout;

  @NonNull
  public final TextInputEditText businessEdit;

  @NonNull
  public final TextInputLayout cityLayout;

  @NonNull
  public final TextInputEditText cityEdit;

  /**
   * Same object as rootView: bind sets it by casting the root instead of by an id lookup, so it
   * can't be reported as missing.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Bound from R.id.checkBoxSameAsBillingAddress; like several fields here, its name differs from
   * its id, so trace a field back to the layout by the id used in bind, not by the field name.
   */
  @NonNull
  public final AppCompatCheckBox sameAsBillingCheckBox;

  @NonNull
  public final TextInputLayout companyNameLayout;

  @NonNull
  public final TextInputEditText companyNameEdit;

  @NonNull
  public final TextInputLayout countryLayout;

  /**
   * Typed as CustomAutoCompleteText, not TextInputEditText; the element with id edtCountry must be
   * of that class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CustomAutoCompleteText countryEdit;

  @NonNull
  public final TextInputLayout emailLayout;

  /**
   * Bound from R.id.edtEmailId, with its layout from R.id.inputLayoutEmailId.
   */
  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final TextInputLayout faxLayout;

  @NonNull
  public final TextInputEditText faxEdit;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final TextInputEditText firstNameEdit;

  @NonNull
  public final TextInputLayout homeLayout;

  @NonNull
  public final TextInputEditText homeEdit;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final TextInputEditText lastNameEdit;

  @NonNull
  public final ImageView mainContactHeaderImage;

  @NonNull
  public final LinearLayout mainContactDetails;

  @NonNull
  public final LinearLayout mainContactHeader;

  @NonNull
  public final TextView mainContactHeaderText;

  @NonNull
  public final View mainContactHeaderView;

  /**
   * This field and mainDetail2View are plain Views bound from viewMainDetail1 and viewMainDetail2;
   * bind requires them even though nothing in this class reads them.
   */
  @NonNull
  public final View mainDetail1View;

  @NonNull
  public final View mainDetail2View;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextInputLayout mobileLayout;

  @NonNull
  public final TextInputEditText mobileEdit;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextInputLayout regNoLayout;

  /**
   * Bound from R.id.edtReg, while its partner regNoLayout comes from R.id.inputLayoutRegNo.
   */
  @NonNull
  public final TextInputEditText regNoEdit;

  @NonNull
  public final TextInputLayout shippingCityLayout;

  @NonNull
  public final TextInputEditText shippingCityEdit;

  @NonNull
  public final TextInputLayout shippingCountryLayout;

  /**
   * Same element type rule as countryEdit: the edtShippingCountry element must be a
   * CustomAutoCompleteText.
   */
  @NonNull
  public final CustomAutoCompleteText shippingCountryEdit;

  @NonNull
  public final ImageView shippingAddressHeaderImage;

  @NonNull
  public final LinearLayout shippingAddressDetails;

  /**
   * Typed RelativeLayout, unlike the billing and main contact headers, which are LinearLayout; if
   * the layout element changes class, this type and the local in bind must change with it.
   */
  @NonNull
  public final RelativeLayout shippingAddressHeader;

  @NonNull
  public final TextView shippingAddressHeaderText;

  @NonNull
  public final TextInputLayout shippingStateLayout;

  @NonNull
  public final TextInputEditText shippingStateEdit;

  @NonNull
  public final TextInputLayout shippingStreet1Layout;

  @NonNull
  public final TextInputEditText shippingStreet1Edit;

  @NonNull
  public final TextInputLayout shippingStreet2Layout;

  @NonNull
  public final TextInputEditText shippingStreet2Edit;

  @NonNull
  public final TextInputLayout shippingZipLayout;

  @NonNull
  public final TextInputEditText shippingZipEdit;

  /**
   * Declared after the shipping edit fields but looked up near the end of bind; field order,
   * parameter order and lookup order all differ, so match entries by name when editing any of
   * them.
   */
  @NonNull
  public final View shippingAddressHeaderView;

  @NonNull
  public final TextInputLayout stateLayout;

  @NonNull
  public final TextInputEditText stateEdit;

  @NonNull
  public final TextInputLayout street1Layout;

  @NonNull
  public final TextInputEditText street1Edit;

  @NonNull
  public final TextInputLayout street2Layout;

  @NonNull
  public final TextInputEditText street2Edit;

  @NonNull
  public final TextInputLayout taxIdLayout;

  /**
   * Bound from R.id.edtTax, while its partner taxIdLayout comes from R.id.inputLayoutTaxId.
   */
  @NonNull
  public final TextInputEditText taxEdit;

  @NonNull
  public final TextInputLayout zipLayout;

  @NonNull
  public final TextInputEditText zipEdit;

  /**
   * Only bind calls this, and only after every argument was found non-null. Arguments are matched
   * by position, and many neighbours share a type, so swapping two TextInputLayout or
   * TextInputEditText parameters here or in the call would compile and silently bind the wrong
   * views.
   */
  private NewEditContactDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView billingAddressHeaderImage,
      @NonNull LinearLayout billingAddressDetails, @NonNull LinearLayout billingAddressHeader,
      @NonNull TextView billingAddressHeaderText, @NonNull View billingAddressHeaderView,
      @NonNull TextInputLayout businessLayout, @NonNull TextInputEditText businessEdit,
      @NonNull TextInputLayout cityLayout, @NonNull TextInputEditText cityEdit,
      @NonNull LinearLayout contentLayout, @NonNull AppCompatCheckBox sameAsBillingCheckBox,
      @NonNull TextInputLayout companyNameLayout, @NonNull TextInputEditText companyNameEdit,
      @NonNull TextInputLayout countryLayout, @NonNull CustomAutoCompleteText countryEdit,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputEditText emailEdit,
      @NonNull TextInputLayout faxLayout, @NonNull TextInputEditText faxEdit,
      @NonNull TextInputLayout firstNameLayout, @NonNull TextInputEditText firstNameEdit,
      @NonNull TextInputLayout homeLayout, @NonNull TextInputEditText homeEdit,
      @NonNull TextInputLayout lastNameLayout, @NonNull TextInputEditText lastNameEdit,
      @NonNull ImageView mainContactHeaderImage, @NonNull LinearLayout mainContactDetails,
      @NonNull LinearLayout mainContactHeader, @NonNull TextView mainContactHeaderText,
      @NonNull View mainContactHeaderView, @NonNull View mainDetail1View,
      @NonNull View mainDetail2View, @NonNull LinearLayout mainLayout,
      @NonNull TextInputLayout mobileLayout, @NonNull TextInputEditText mobileEdit,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextInputLayout regNoLayout,
      @NonNull TextInputEditText regNoEdit, @NonNull TextInputLayout shippingCityLayout,
      @NonNull TextInputEditText shippingCityEdit, @NonNull TextInputLayout shippingCountryLayout,
      @NonNull CustomAutoCompleteText shippingCountryEdit,
      @NonNull ImageView shippingAddressHeaderImage, @NonNull LinearLayout shippingAddressDetails,
      @NonNull RelativeLayout shippingAddressHeader, @NonNull TextView shippingAddressHeaderText,
      @NonNull TextInputLayout shippingStateLayout, @NonNull TextInputEditText shippingStateEdit,
      @NonNull TextInputLayout shippingStreet1Layout,
      @NonNull TextInputEditText shippingStreet1Edit,
      @NonNull TextInputLayout shippingStreet2Layout,
      @NonNull TextInputEditText shippingStreet2Edit, @NonNull TextInputLayout shippingZipLayout,
      @NonNull TextInputEditText shippingZipEdit, @NonNull View shippingAddressHeaderView,
      @NonNull TextInputLayout stateLayout, @NonNull TextInputEditText stateEdit,
      @NonNull TextInputLayout street1Layout, @NonNull TextInputEditText street1Edit,
      @NonNull TextInputLayout street2Layout, @NonNull TextInputEditText street2Edit,
      @NonNull TextInputLayout taxIdLayout, @NonNull TextInputEditText taxEdit,
      @NonNull TextInputLayout zipLayout, @NonNull TextInputEditText zipEdit) {
    // Plain reference assignments in parameter order; no view is checked or changed here.
    this.rootView = rootView;
    this.billingAddressHeaderImage = billingAddressHeaderImage;
    this.billingAddressDetails = billingAddressDetails;
    this.billingAddressHeader = billingAddressHeader;
    this.billingAddressHeaderText = billingAddressHeaderText;
    this.billingAddressHeaderView = billingAddressHeaderView;
    this.businessLayout = businessLayout;
    this.businessEdit = businessEdit;
    this.cityLayout = cityLayout;
    this.cityEdit = cityEdit;
    // Receives the same reference that was stored in rootView above.
    this.contentLayout = contentLayout;
    this.sameAsBillingCheckBox = sameAsBillingCheckBox;
    this.companyNameLayout = companyNameLayout;
    this.companyNameEdit = companyNameEdit;
    this.countryLayout = countryLayout;
    this.countryEdit = countryEdit;
    this.emailLayout = emailLayout;
    this.emailEdit = emailEdit;
    this.faxLayout = faxLayout;
    this.faxEdit = faxEdit;
    this.firstNameLayout = firstNameLayout;
    this.firstNameEdit = firstNameEdit;
    this.homeLayout = homeLayout;
    this.homeEdit = homeEdit;
    this.lastNameLayout = lastNameLayout;
    this.lastNameEdit = lastNameEdit;
    this.mainContactHeaderImage = mainContactHeaderImage;
    this.mainContactDetails = mainContactDetails;
    this.mainContactHeader = mainContactHeader;
    this.mainContactHeaderText = mainContactHeaderText;
    this.mainContactHeaderView = mainContactHeaderView;
    this.mainDetail1View = mainDetail1View;
    this.mainDetail2View = mainDetail2View;
    this.mainLayout = mainLayout;
    this.mobileLayout = mobileLayout;
    this.mobileEdit = mobileEdit;
    this.nestedScrollView = nestedScrollView;
    this.regNoLayout = regNoLayout;
    this.regNoEdit = regNoEdit;
    this.shippingCityLayout = shippingCityLayout;
    this.shippingCityEdit = shippingCityEdit;
    this.shippingCountryLayout = shippingCountryLayout;
    this.shippingCountryEdit = shippingCountryEdit;
    this.shippingAddressHeaderImage = shippingAddressHeaderImage;
    this.shippingAddressDetails = shippingAddressDetails;
    this.shippingAddressHeader = shippingAddressHeader;
    this.shippingAddressHeaderText = shippingAddressHeaderText;
    this.shippingStateLayout = shippingStateLayout;
    this.shippingStateEdit = shippingStateEdit;
    this.shippingStreet1Layout = shippingStreet1Layout;
    this.shippingStreet1Edit = shippingStreet1Edit;
    this.shippingStreet2Layout = shippingStreet2Layout;
    this.shippingStreet2Edit = shippingStreet2Edit;
    this.shippingZipLayout = shippingZipLayout;
    this.shippingZipEdit = shippingZipEdit;
    this.shippingAddressHeaderView = shippingAddressHeaderView;
    this.stateLayout = stateLayout;
    this.stateEdit = stateEdit;
    this.street1Layout = street1Layout;
    this.street1Edit = street1Edit;
    this.street2Layout = street2Layout;
    this.street2Edit = street2Edit;
    this.taxIdLayout = taxIdLayout;
    this.taxEdit = taxEdit;
    this.zipLayout = zipLayout;
    this.zipEdit = zipEdit;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout; it returns the root stored at
   * construction.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because parent.addView is called
   * otherwise.
   */
  @NonNull
  public static NewEditContactDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout parameters from
    // parent (when it isn't null) without adding the root yet; the add, if wanted, is done just
    // below.
    View root = inflater.inflate(R.layout.new_edit_contact_details, parent, false);
    if (attachToParent) {
      // Adds root as the last child of parent. This happens before bind, so if a required view is
      // missing the exception is thrown after root has already been attached.
      parent.addView(root);
    }
    // Returns the binding built by bind, or passes on its exception unchanged.
    return bind(root);
  }

  /**
   * Inflates and attaches nothing: it only finds children of a root that already exists and checks
   * that each is present, so it can also be used on a view taken from an existing hierarchy.
   */
  @NonNull
  public static NewEditContactDetailsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    // The labeled block lets every failed lookup jump past the constructor call to the error path,
    // with id still holding the value that failed. Example: if edtCity and edtZip are both absent,
    // the edtCity check breaks first, so the message names edtCity and edtZip is never looked up.
    missingId: {
      // id must be assigned before its findChildViewById call, because the error path reads
      // whatever id holds when the break happens.
      id = R.id.checkBoxSameAsBillingAddress;
      // findChildViewById returns null when no view with this id is found under rootView. Its
      // result is cast to the declared local type at the assignment, so a view of another class
      // throws ClassCastException here instead of taking the break.
      AppCompatCheckBox sameAsBillingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (sameAsBillingCheckBox == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of id name, not in field order, and that order decides
      // which id is reported when several are missing.
      id = R.id.edtBusiness;
      TextInputEditText businessEdit = ViewBindings.findChildViewById(rootView, id);
      if (businessEdit == null) {
        break missingId;
      }

      id = R.id.edtCity;
      TextInputEditText cityEdit = ViewBindings.findChildViewById(rootView, id);
      if (cityEdit == null) {
        break missingId;
      }

      id = R.id.edtCompanyName;
      TextInputEditText companyNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (companyNameEdit == null) {
        break missingId;
      }

      id = R.id.edtCountry;
      // The CustomAutoCompleteText cast happens here, so a layout element of a different class
      // fails at this line.
      CustomAutoCompleteText countryEdit = ViewBindings.findChildViewById(rootView, id);
      if (countryEdit == null) {
        break missingId;
      }

      id = R.id.edtEmailId;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.edtFax;
      TextInputEditText faxEdit = ViewBindings.findChildViewById(rootView, id);
      if (faxEdit == null) {
        break missingId;
      }

      id = R.id.edtFirstName;
      TextInputEditText firstNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEdit == null) {
        break missingId;
      }

      id = R.id.edtHome;
      TextInputEditText homeEdit = ViewBindings.findChildViewById(rootView, id);
      if (homeEdit == null) {
        break missingId;
      }

      id = R.id.edtLastName;
      TextInputEditText lastNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEdit == null) {
        break missingId;
      }

      id = R.id.edtMobile;
      TextInputEditText mobileEdit = ViewBindings.findChildViewById(rootView, id);
      if (mobileEdit == null) {
        break missingId;
      }

      id = R.id.edtReg;
      // The id is edtReg, with no RegNo in it; its layout, inputLayoutRegNo, is checked much
      // later, with the other input layouts.
      TextInputEditText regNoEdit = ViewBindings.findChildViewById(rootView, id);
      if (regNoEdit == null) {
        break missingId;
      }

      id = R.id.edtShippingCity;
      TextInputEditText shippingCityEdit = ViewBindings.findChildViewById(rootView, id);
      if (shippingCityEdit == null) {
        break missingId;
      }

      id = R.id.edtShippingCountry;
      // Second CustomAutoCompleteText lookup; the same type rule as edtCountry applies.
      CustomAutoCompleteText shippingCountryEdit = ViewBindings.findChildViewById(rootView, id);
      if (shippingCountryEdit == null) {
        break missingId;
      }

      id = R.id.edtShippingState;
      TextInputEditText shippingStateEdit = ViewBindings.findChildViewById(rootView, id);
      if (shippingStateEdit == null) {
        break missingId;
      }

      id = R.id.edtShippingStreet1;
      TextInputEditText shippingStreet1Edit = ViewBindings.findChildViewById(rootView, id);
      if (shippingStreet1Edit == null) {
        break missingId;
      }

      id = R.id.edtShippingStreet2;
      TextInputEditText shippingStreet2Edit = ViewBindings.findChildViewById(rootView, id);
      if (shippingStreet2Edit == null) {
        break missingId;
      }

      id = R.id.edtShippingZip;
      TextInputEditText shippingZipEdit = ViewBindings.findChildViewById(rootView, id);
      if (shippingZipEdit == null) {
        break missingId;
      }

      id = R.id.edtState;
      TextInputEditText stateEdit = ViewBindings.findChildViewById(rootView, id);
      if (stateEdit == null) {
        break missingId;
      }

      id = R.id.edtStreet1;
      TextInputEditText street1Edit = ViewBindings.findChildViewById(rootView, id);
      if (street1Edit == null) {
        break missingId;
      }

      id = R.id.edtStreet2;
      TextInputEditText street2Edit = ViewBindings.findChildViewById(rootView, id);
      if (street2Edit == null) {
        break missingId;
      }

      id = R.id.edtTax;
      // Paired by name with inputLayoutTaxId below, not with an id containing Tax alone.
      TextInputEditText taxEdit = ViewBindings.findChildViewById(rootView, id);
      if (taxEdit == null) {
        break missingId;
      }

      id = R.id.edtZip;
      TextInputEditText zipEdit = ViewBindings.findChildViewById(rootView, id);
      if (zipEdit == null) {
        break missingId;
      }

      // The three header images are required like every other child; an absent one stops binding
      // just as a missing input would.
      id = R.id.imgBillingAddressHeader;
      ImageView billingAddressHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressHeaderImage == null) {
        break missingId;
      }

      id = R.id.imgMainContactHeader;
      ImageView mainContactHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (mainContactHeaderImage == null) {
        break missingId;
      }

      id = R.id.imgShippingAddressHeader;
      ImageView shippingAddressHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (shippingAddressHeaderImage == null) {
        break missingId;
      }

      // The input layouts are checked apart from their edit fields, so finding an edit field above
      // says nothing about its layout being present.
      id = R.id.inputLayoutBusiness;
      TextInputLayout businessLayout = ViewBindings.findChildViewById(rootView, id);
      if (businessLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutCity;
      TextInputLayout cityLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutCompanyName;
      TextInputLayout companyNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyNameLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutCountry;
      TextInputLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutEmailId;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutFax;
      TextInputLayout faxLayout = ViewBindings.findChildViewById(rootView, id);
      if (faxLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutFirstName;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutHome;
      TextInputLayout homeLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutLastName;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutMobile;
      TextInputLayout mobileLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutRegNo;
      TextInputLayout regNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (regNoLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutShippingCity;
      TextInputLayout shippingCityLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingCityLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutShippingCountry;
      TextInputLayout shippingCountryLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingCountryLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutShippingState;
      TextInputLayout shippingStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingStateLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutShippingStreet1;
      TextInputLayout shippingStreet1Layout = ViewBindings.findChildViewById(rootView, id);
      if (shippingStreet1Layout == null) {
        break missingId;
      }

      id = R.id.inputLayoutShippingStreet2;
      TextInputLayout shippingStreet2Layout = ViewBindings.findChildViewById(rootView, id);
      if (shippingStreet2Layout == null) {
        break missingId;
      }

      id = R.id.inputLayoutShippingZip;
      TextInputLayout shippingZipLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingZipLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutState;
      TextInputLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutStreet1;
      TextInputLayout street1Layout = ViewBindings.findChildViewById(rootView, id);
      if (street1Layout == null) {
        break missingId;
      }

      id = R.id.inputLayoutStreet2;
      TextInputLayout street2Layout = ViewBindings.findChildViewById(rootView, id);
      if (street2Layout == null) {
        break missingId;
      }

      id = R.id.inputLayoutTaxId;
      TextInputLayout taxIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (taxIdLayout == null) {
        break missingId;
      }

      id = R.id.inputLayoutZip;
      TextInputLayout zipLayout = ViewBindings.findChildViewById(rootView, id);
      if (zipLayout == null) {
        break missingId;
      }

      // The section containers and headers are required as well; none of them is optional.
      id = R.id.layoutBillingAddressDetails;
      LinearLayout billingAddressDetails = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressDetails == null) {
        break missingId;
      }

      id = R.id.layoutBillingAddressHeader;
      LinearLayout billingAddressHeader = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressHeader == null) {
        break missingId;
      }

      id = R.id.layoutMainContactDetails;
      LinearLayout mainContactDetails = ViewBindings.findChildViewById(rootView, id);
      if (mainContactDetails == null) {
        break missingId;
      }

      id = R.id.layoutMainContactHeader;
      LinearLayout mainContactHeader = ViewBindings.findChildViewById(rootView, id);
      if (mainContactHeader == null) {
        break missingId;
      }

      id = R.id.layoutShippingAddressDetails;
      LinearLayout shippingAddressDetails = ViewBindings.findChildViewById(rootView, id);
      if (shippingAddressDetails == null) {
        break missingId;
      }

      id = R.id.layoutShippingAddressHeader;
      // Cast to RelativeLayout at this assignment; a LinearLayout here would throw
      // ClassCastException, unlike the other two headers.
      RelativeLayout shippingAddressHeader = ViewBindings.findChildViewById(rootView, id);
      if (shippingAddressHeader == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // Needs no lookup and can't be missing, since it is rootView itself. A root of any class
      // other than LinearLayout throws ClassCastException at this line rather than producing the
      // missing-id message.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // The header text views come after the root cast, so a wrong root class is reported before
      // any missing header text.
      id = R.id.tvBillingAddressHeader;
      TextView billingAddressHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressHeaderText == null) {
        break missingId;
      }

      id = R.id.tvMainContactHeader;
      TextView mainContactHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (mainContactHeaderText == null) {
        break missingId;
      }

      id = R.id.tvShippingAddressHeader;
      TextView shippingAddressHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (shippingAddressHeaderText == null) {
        break missingId;
      }

      // The plain View children are looked up last; their exact class is not checked beyond View.
      id = R.id.viewBillingAddressHeader;
      View billingAddressHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressHeaderView == null) {
        break missingId;
      }

      id = R.id.viewMainContactHeader;
      View mainContactHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (mainContactHeaderView == null) {
        break missingId;
      }

      id = R.id.viewMainDetail1;
      View mainDetail1View = ViewBindings.findChildViewById(rootView, id);
      if (mainDetail1View == null) {
        break missingId;
      }

      id = R.id.viewMainDetail2;
      View mainDetail2View = ViewBindings.findChildViewById(rootView, id);
      if (mainDetail2View == null) {
        break missingId;
      }

      id = R.id.viewShippingAddressHeader;
      View shippingAddressHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (shippingAddressHeaderView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast again for the first parameter,
      // and contentLayout passes that same object a second time, in its own parameter position.
      return new NewEditContactDetailsBinding((LinearLayout) rootView, billingAddressHeaderImage,
          billingAddressDetails, billingAddressHeader, billingAddressHeaderText,
          billingAddressHeaderView, businessLayout, businessEdit, cityLayout, cityEdit, contentLayout,
          sameAsBillingCheckBox, companyNameLayout, companyNameEdit, countryLayout, countryEdit,
          emailLayout, emailEdit, faxLayout, faxEdit, firstNameLayout, firstNameEdit, homeLayout,
          homeEdit, lastNameLayout, lastNameEdit, mainContactHeaderImage, mainContactDetails,
          mainContactHeader, mainContactHeaderText, mainContactHeaderView, mainDetail1View,
          mainDetail2View, mainLayout, mobileLayout, mobileEdit, nestedScrollView, regNoLayout,
          regNoEdit, shippingCityLayout, shippingCityEdit, shippingCountryLayout, shippingCountryEdit,
          shippingAddressHeaderImage, shippingAddressDetails, shippingAddressHeader,
          shippingAddressHeaderText, shippingStateLayout, shippingStateEdit, shippingStreet1Layout,
          shippingStreet1Edit, shippingStreet2Layout, shippingStreet2Edit, shippingZipLayout,
          shippingZipEdit, shippingAddressHeaderView, stateLayout, stateEdit, street1Layout,
          street1Edit, street2Layout, street2Edit, taxIdLayout, taxEdit, zipLayout, zipEdit);
    }
    // Only reached through a break; id holds the first id in lookup order that was not found.
    // getResourceName turns it into the full package:type/entry resource name, so the message ends
    // in a form such as id/edtZip.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as an unchecked NullPointerException, so neither bind nor inflate
    // declares it, and it reaches whatever called inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
