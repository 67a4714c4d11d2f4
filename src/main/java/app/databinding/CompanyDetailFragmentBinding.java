/*
 * Holds direct references to the views of the company_detail_fragment layout, so callers reach
 * each view without repeated ID lookups. A caller either uses inflate, which inflates the layout
 * and passes its root to bind, or calls bind on a root that is already inflated. bind looks up
 * each required child by ID in a fixed order and builds the nested FilterViewBinding for the
 * toolbar view. It then passes every result by position to the private constructor, which only
 * stores them. If any lookup returns null, bind throws a NullPointerException that names that ID,
 * and no binding is returned.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.timetracker.R;

/**
 * The constructor is private and is called only from bind, so every instance comes from a root in
 * which all of the listed IDs were found. All fields are final and are set once, which means a
 * binding never changes to point at other views after it is built.
 */
public final class CompanyDetailFragmentBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot returns it as is.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Dbtn0 to Dbtn4 are five separate SegmentedButton fields, each looked up by its own ID of the
   * same name.
   */
  @NonNull
  public final SegmentedButton Dbtn0;

  @NonNull
  public final SegmentedButton Dbtn1;

  @NonNull
  public final SegmentedButton Dbtn2;

  @NonNull
  public final SegmentedButton Dbtn3;

  @NonNull
  public final SegmentedButton Dbtn4;

  /**
   * Filled from the view with ID imageCompany, so this field's name differs from the layout ID;
   * search the layout for imageCompany, not logoImage, when changing it.
   */
  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView imgBank;

  @NonNull
  public final ImageView imgEmailTemp;

  /**
   * Filled from the view with ID imgLayoutCompany, which is bound as a LinearLayout, not as an
   * ImageView.
   */
  @NonNull
  public final LinearLayout logoFrame;

  @NonNull
  public final ImageView imgNotes;

  @NonNull
  public final ImageView imgPayments;

  @NonNull
  public final ImageView imgPdf;

  @NonNull
  public final ImageView imgSign1;

  @NonNull
  public final ImageView imgSign2;

  /**
   * Filled from the view with ID imgSignature.
   */
  @NonNull
  public final ImageView signImage;

  @NonNull
  public final ImageView imgTax;

  @NonNull
  public final ImageView imgTeams;

  @NonNull
  public final ImageView imgTerms;

  @NonNull
  public final LinearLayout layoutAddress;

  @NonNull
  public final LinearLayout layoutBanks;

  @NonNull
  public final LinearLayout layoutDecimalsPlaces;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutEmailTemp;

  /**
   * Filled from the view with ID layoutInitialCompany.
   */
  @NonNull
  public final LinearLayout initialContainer;

  @NonNull
  public final LinearLayout layoutName;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutPayments;

  @NonNull
  public final LinearLayout layoutPdfTemplate;

  @NonNull
  public final LinearLayout layoutTaxes;

  @NonNull
  public final LinearLayout layoutTeams;

  @NonNull
  public final LinearLayout layoutTerms;

  @NonNull
  public final LinearLayout linearBackBank;

  @NonNull
  public final LinearLayout linearBackEmailTemp;

  @NonNull
  public final LinearLayout linearBackNotes;

  @NonNull
  public final LinearLayout linearBackPayments;

  @NonNull
  public final LinearLayout linearBackPdf;

  @NonNull
  public final LinearLayout linearBackSign;

  @NonNull
  public final LinearLayout linearBackTax;

  @NonNull
  public final LinearLayout linearBackTeams;

  @NonNull
  public final LinearLayout linearBackTerms;

  @NonNull
  public final LinearLayout linearBottomSettings;

  @NonNull
  public final LinearLayout linearMainSignature;

  @NonNull
  public final LinearLayout linearViewSign;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Only the view is bound; nothing in this class sets an adapter or a layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerViewAcceptPayment;

  @NonNull
  public final SegmentedButtonGroup segmentedGroupDetail;

  @NonNull
  public final TextView textLogoCompany;

  /**
   * Not a view itself but a nested binding, made by passing the view with ID toolBarLayout to
   * FilterViewBinding.bind; the toolbar's own children are reached through this object.
   */
  @NonNull
  public final FilterViewBinding toolBarLayout;

  /**
   * Filled from the view with ID tvAddressVal; an editable TextInputEditText.
   */
  @NonNull
  public final TextInputEditText addressValue;

  /**
   * Filled from the view with ID tvCurrencyVal; bound as a MaterialAutoCompleteTextView, the same
   * type as languageValue.
   */
  @NonNull
  public final MaterialAutoCompleteTextView currencyValue;

  @NonNull
  public final TextView tvDecimalPlaces;

  @NonNull
  public final TextInputEditText tvDueDateVal;

  @NonNull
  public final TextInputEditText tvEmailVal;

  /**
   * Filled from the view with ID tvFaxVal.
   */
  @NonNull
  public final TextInputEditText faxValue;

  @NonNull
  public final TextView tvHeaderAcceptPayment;

  /**
   * Named like the plain TextView header fields, but bound as a TextInputLayout, as are the other
   * tvHeader fields typed that way below; code that treats every tvHeader field as a TextView must
   * check the type first.
   */
  @NonNull
  public final TextInputLayout tvHeaderAddress;

  @NonNull
  public final TextView tvHeaderBank;

  @NonNull
  public final TextInputLayout tvHeaderCurrency;

  @NonNull
  public final TextInputLayout tvHeaderDueDate;

  @NonNull
  public final TextInputLayout tvHeaderEmail;

  @NonNull
  public final TextView tvHeaderEmailTemp;

  @NonNull
  public final TextInputLayout tvHeaderFax;

  @NonNull
  public final TextInputLayout tvHeaderLanguage;

  @NonNull
  public final TextInputLayout tvHeaderMobile;

  @NonNull
  public final TextInputLayout tvHeaderName;

  @NonNull
  public final TextView tvHeaderNotes;

  @NonNull
  public final TextView tvHeaderPdfTemplate;

  @NonNull
  public final TextInputLayout tvHeaderPhone;

  @NonNull
  public final TextInputLayout tvHeaderReg;

  @NonNull
  public final TextView tvHeaderSign;

  @NonNull
  public final TextView tvHeaderTax;

  @NonNull
  public final TextInputLayout tvHeaderTaxId;

  @NonNull
  public final TextView tvHeaderTeams;

  @NonNull
  public final TextView tvHeaderTerms;

  @NonNull
  public final TextInputLayout tvHeaderWebsite;

  @NonNull
  public final TextInputLayout tvHeaderYear;

  /**
   * Filled from the view with ID tvLanguageVal.
   */
  @NonNull
  public final MaterialAutoCompleteTextView languageValue;

  @NonNull
  public final TextInputEditText tvMobileVal;

  /**
   * Filled from the view with ID tvNameVal.
   */
  @NonNull
  public final TextInputEditText nameValue;

  @NonNull
  public final TextInputEditText tvPhoneVal;

  /**
   * Filled from the view with ID tvRegVal.
   */
  @NonNull
  public final TextInputEditText regValue;

  /**
   * Filled from the view with ID tvTaxVal and editable; it is a different view from taxAmount,
   * which comes from tvValTax and is a plain TextView.
   */
  @NonNull
  public final TextInputEditText taxValue;

  /**
   * Filled from the view with ID tvValBank; a plain TextView, not an input field.
   */
  @NonNull
  public final TextView bankValue;

  @NonNull
  public final TextView tvValEmailTemp;

  /**
   * Filled from the view with ID tvValNotes.
   */
  @NonNull
  public final TextView notesValue;

  /**
   * Filled from the view with ID tvValPdfTemplate.
   */
  @NonNull
  public final TextView pdfTemplateValue;

  /**
   * Filled from the view with ID tvValTax.
   */
  @NonNull
  public final TextView taxAmount;

  @NonNull
  public final TextView tvValTeams;

  /**
   * Filled from the view with ID tvValTerms.
   */
  @NonNull
  public final TextView termsValue;

  @NonNull
  public final TextInputEditText tvWebsiteVal;

  @NonNull
  public final TextInputEditText tvYearStart;

  /**
   * This and the three fields after it are typed as plain View, so only base View operations are
   * available on them without a cast.
   */
  @NonNull
  public final View viewBottomSign;

  /**
   * Filled from the view with ID viewDividerSign.
   */
  @NonNull
  public final View dividerSignView;

  @NonNull
  public final View viewMiddleBelow;

  @NonNull
  public final View viewMiddleGray;

  /**
   * Arguments are matched by position only, and many share a type, so bind must pass them in
   * exactly this order; swapping two arguments of the same type still compiles but attaches the
   * wrong view to a field. Parameter names follow the layout IDs while several fields use other
   * names, so the assignments below are the one place where the two names are tied together.
   */
  private CompanyDetailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull SegmentedButton Dbtn0, @NonNull SegmentedButton Dbtn1,
      @NonNull SegmentedButton Dbtn2, @NonNull SegmentedButton Dbtn3,
      @NonNull SegmentedButton Dbtn4, @NonNull ImageView imageCompany,
      @NonNull ImageView imgBank, @NonNull ImageView imgEmailTemp,
      @NonNull LinearLayout imgLayoutCompany, @NonNull ImageView imgNotes,
      @NonNull ImageView imgPayments, @NonNull ImageView imgPdf, @NonNull ImageView imgSign1,
      @NonNull ImageView imgSign2, @NonNull ImageView imgSignature, @NonNull ImageView imgTax,
      @NonNull ImageView imgTeams, @NonNull ImageView imgTerms,
      @NonNull LinearLayout layoutAddress, @NonNull LinearLayout layoutBanks,
      @NonNull LinearLayout layoutDecimalsPlaces, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutEmailTemp, @NonNull LinearLayout layoutInitialCompany,
      @NonNull LinearLayout layoutName, @NonNull LinearLayout layoutNotes,
      @NonNull LinearLayout layoutPayments, @NonNull LinearLayout layoutPdfTemplate,
      @NonNull LinearLayout layoutTaxes, @NonNull LinearLayout layoutTeams,
      @NonNull LinearLayout layoutTerms, @NonNull LinearLayout linearBackBank,
      @NonNull LinearLayout linearBackEmailTemp, @NonNull LinearLayout linearBackNotes,
      @NonNull LinearLayout linearBackPayments, @NonNull LinearLayout linearBackPdf,
      @NonNull LinearLayout linearBackSign, @NonNull LinearLayout linearBackTax,
      @NonNull LinearLayout linearBackTeams, @NonNull LinearLayout linearBackTerms,
      @NonNull LinearLayout linearBottomSettings, @NonNull LinearLayout linearMainSignature,
      @NonNull LinearLayout linearViewSign, @NonNull LinearLayout mainLayout,
      @NonNull RecyclerView recyclerViewAcceptPayment,
      @NonNull SegmentedButtonGroup segmentedGroupDetail, @NonNull TextView textLogoCompany,
      @NonNull FilterViewBinding toolBarLayout, @NonNull TextInputEditText tvAddressVal,
      @NonNull MaterialAutoCompleteTextView tvCurrencyVal, @NonNull TextView tvDecimalPlaces,
      @NonNull TextInputEditText tvDueDateVal, @NonNull TextInputEditText tvEmailVal,
      @NonNull TextInputEditText tvFaxVal, @NonNull TextView tvHeaderAcceptPayment,
      @NonNull TextInputLayout tvHeaderAddress, @NonNull TextView tvHeaderBank,
      @NonNull TextInputLayout tvHeaderCurrency, @NonNull TextInputLayout tvHeaderDueDate,
      @NonNull TextInputLayout tvHeaderEmail, @NonNull TextView tvHeaderEmailTemp,
      @NonNull TextInputLayout tvHeaderFax, @NonNull TextInputLayout tvHeaderLanguage,
      @NonNull TextInputLayout tvHeaderMobile, @NonNull TextInputLayout tvHeaderName,
      @NonNull TextView tvHeaderNotes, @NonNull TextView tvHeaderPdfTemplate,
      @NonNull TextInputLayout tvHeaderPhone, @NonNull TextInputLayout tvHeaderReg,
      @NonNull TextView tvHeaderSign, @NonNull TextView tvHeaderTax,
      @NonNull TextInputLayout tvHeaderTaxId, @NonNull TextView tvHeaderTeams,
      @NonNull TextView tvHeaderTerms, @NonNull TextInputLayout tvHeaderWebsite,
      @NonNull TextInputLayout tvHeaderYear, @NonNull MaterialAutoCompleteTextView tvLanguageVal,
      @NonNull TextInputEditText tvMobileVal, @NonNull TextInputEditText tvNameVal,
      @NonNull TextInputEditText tvPhoneVal, @NonNull TextInputEditText tvRegVal,
      @NonNull TextInputEditText tvTaxVal, @NonNull TextView tvValBank,
      @NonNull TextView tvValEmailTemp, @NonNull TextView tvValNotes,
      @NonNull TextView tvValPdfTemplate, @NonNull TextView tvValTax,
      @NonNull TextView tvValTeams, @NonNull TextView tvValTerms,
      @NonNull TextInputEditText tvWebsiteVal, @NonNull TextInputEditText tvYearStart,
      @NonNull View viewBottomSign, @NonNull View viewDividerSign,
      @NonNull View viewMiddleBelow, @NonNull View viewMiddleGray) {
    this.rootView = rootView;
    this.Dbtn0 = Dbtn0;
    this.Dbtn1 = Dbtn1;
    this.Dbtn2 = Dbtn2;
    this.Dbtn3 = Dbtn3;
    this.Dbtn4 = Dbtn4;
    // From here on, a parameter named after its layout ID can go to a field with a different name,
    // as with imageCompany to logoImage; the same happens for the value fields further down.
    this.logoImage = imageCompany;
    this.imgBank = imgBank;
    this.imgEmailTemp = imgEmailTemp;
    this.logoFrame = imgLayoutCompany;
    this.imgNotes = imgNotes;
    this.imgPayments = imgPayments;
    this.imgPdf = imgPdf;
    this.imgSign1 = imgSign1;
    this.imgSign2 = imgSign2;
    this.signImage = imgSignature;
    this.imgTax = imgTax;
    this.imgTeams = imgTeams;
    this.imgTerms = imgTerms;
    this.layoutAddress = layoutAddress;
    this.layoutBanks = layoutBanks;
    this.layoutDecimalsPlaces = layoutDecimalsPlaces;
    this.layoutEmail = layoutEmail;
    this.layoutEmailTemp = layoutEmailTemp;
    this.initialContainer = layoutInitialCompany;
    this.layoutName = layoutName;
    this.layoutNotes = layoutNotes;
    this.layoutPayments = layoutPayments;
    this.layoutPdfTemplate = layoutPdfTemplate;
    this.layoutTaxes = layoutTaxes;
    this.layoutTeams = layoutTeams;
    this.layoutTerms = layoutTerms;
    this.linearBackBank = linearBackBank;
    this.linearBackEmailTemp = linearBackEmailTemp;
    this.linearBackNotes = linearBackNotes;
    this.linearBackPayments = linearBackPayments;
    this.linearBackPdf = linearBackPdf;
    this.linearBackSign = linearBackSign;
    this.linearBackTax = linearBackTax;
    this.linearBackTeams = linearBackTeams;
    this.linearBackTerms = linearBackTerms;
    this.linearBottomSettings = linearBottomSettings;
    this.linearMainSignature = linearMainSignature;
    this.linearViewSign = linearViewSign;
    this.mainLayout = mainLayout;
    this.recyclerViewAcceptPayment = recyclerViewAcceptPayment;
    this.segmentedGroupDetail = segmentedGroupDetail;
    this.textLogoCompany = textLogoCompany;
    // Stores the nested binding built in bind, not the raw toolbar view.
    this.toolBarLayout = toolBarLayout;
    this.addressValue = tvAddressVal;
    this.currencyValue = tvCurrencyVal;
    this.tvDecimalPlaces = tvDecimalPlaces;
    this.tvDueDateVal = tvDueDateVal;
    this.tvEmailVal = tvEmailVal;
    this.faxValue = tvFaxVal;
    this.tvHeaderAcceptPayment = tvHeaderAcceptPayment;
    this.tvHeaderAddress = tvHeaderAddress;
    this.tvHeaderBank = tvHeaderBank;
    this.tvHeaderCurrency = tvHeaderCurrency;
    this.tvHeaderDueDate = tvHeaderDueDate;
    this.tvHeaderEmail = tvHeaderEmail;
    this.tvHeaderEmailTemp = tvHeaderEmailTemp;
    this.tvHeaderFax = tvHeaderFax;
    this.tvHeaderLanguage = tvHeaderLanguage;
    this.tvHeaderMobile = tvHeaderMobile;
    this.tvHeaderName = tvHeaderName;
    this.tvHeaderNotes = tvHeaderNotes;
    this.tvHeaderPdfTemplate = tvHeaderPdfTemplate;
    this.tvHeaderPhone = tvHeaderPhone;
    this.tvHeaderReg = tvHeaderReg;
    this.tvHeaderSign = tvHeaderSign;
    this.tvHeaderTax = tvHeaderTax;
    this.tvHeaderTaxId = tvHeaderTaxId;
    this.tvHeaderTeams = tvHeaderTeams;
    this.tvHeaderTerms = tvHeaderTerms;
    this.tvHeaderWebsite = tvHeaderWebsite;
    this.tvHeaderYear = tvHeaderYear;
    this.languageValue = tvLanguageVal;
    this.tvMobileVal = tvMobileVal;
    this.nameValue = tvNameVal;
    this.tvPhoneVal = tvPhoneVal;
    this.regValue = tvRegVal;
    this.taxValue = tvTaxVal;
    this.bankValue = tvValBank;
    this.tvValEmailTemp = tvValEmailTemp;
    this.notesValue = tvValNotes;
    this.pdfTemplateValue = tvValPdfTemplate;
    this.taxAmount = tvValTax;
    this.tvValTeams = tvValTeams;
    this.termsValue = tvValTerms;
    this.tvWebsiteVal = tvWebsiteVal;
    this.tvYearStart = tvYearStart;
    this.viewBottomSign = viewBottomSign;
    this.dividerSignView = viewDividerSign;
    this.viewMiddleBelow = viewMiddleBelow;
    this.viewMiddleGray = viewMiddleGray;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // For a binding made by inflate, this is the freshly inflated layout root, not the parent it
    // may have been added to.
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, because parent.addView is called on it
   * directly; with attachToParent false a null parent is accepted.
   */
  @NonNull
  public static CompanyDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent while leaving attachment to the explicit addView below, so the returned root is
    // always the layout's own root view.
    View root = inflater.inflate(R.layout.company_detail_fragment, parent, false);
    if (attachToParent) {
      // addView with no index adds the root as the parent's last child.
      parent.addView(root);
    }
    // Any required ID missing from the inflated layout makes bind throw here, after inflation and
    // after the optional addView, so the root may already be in parent when the exception is
    // raised.
    return bind(root);
  }

  /**
   * Does no inflation; it only searches below rootView for each required ID. rootView must be a
   * LinearLayout, since the final constructor call casts it, and that cast runs only after every
   * lookup has succeeded.
   */
  @NonNull
  public static CompanyDetailFragmentBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Each failed null check breaks out of this labeled block, which skips the return and lands on
    // the throw after the block. id is reassigned before every lookup, so at the break it holds
    // the ID that failed; for example, if Dbtn0 to Dbtn4 are found but imageCompany is null, id
    // equals R.id.imageCompany when control reaches the throw.
    missingId: {
      // The order of these lookups decides which ID is reported when several are missing: only the
      // first one in this sequence is named. If both imgBank and tvYearStart are absent, the
      // message names imgBank and tvYearStart is never looked up.
      id = R.id.Dbtn0;
      // The generic result is assigned to a typed local, so a view of a different class under this
      // ID fails with a ClassCastException at the assignment instead of reaching the null check.
      SegmentedButton Dbtn0 = ViewBindings.findChildViewById(rootView, id);
      if (Dbtn0 == null) {
        break missingId;
      }

      id = R.id.Dbtn1;
      SegmentedButton Dbtn1 = ViewBindings.findChildViewById(rootView, id);
      if (Dbtn1 == null) {
        break missingId;
      }

      id = R.id.Dbtn2;
      SegmentedButton Dbtn2 = ViewBindings.findChildViewById(rootView, id);
      if (Dbtn2 == null) {
        break missingId;
      }

      id = R.id.Dbtn3;
      SegmentedButton Dbtn3 = ViewBindings.findChildViewById(rootView, id);
      if (Dbtn3 == null) {
        break missingId;
      }

      id = R.id.Dbtn4;
      SegmentedButton Dbtn4 = ViewBindings.findChildViewById(rootView, id);
      if (Dbtn4 == null) {
        break missingId;
      }

      id = R.id.imageCompany;
      ImageView imageCompany = ViewBindings.findChildViewById(rootView, id);
      if (imageCompany == null) {
        break missingId;
      }

      id = R.id.imgBank;
      ImageView imgBank = ViewBindings.findChildViewById(rootView, id);
      if (imgBank == null) {
        break missingId;
      }

      id = R.id.imgEmailTemp;
      ImageView imgEmailTemp = ViewBindings.findChildViewById(rootView, id);
      if (imgEmailTemp == null) {
        break missingId;
      }

      id = R.id.imgLayoutCompany;
      // Bound as a LinearLayout although its ID starts with img, so the layout must use a
      // LinearLayout or a subclass of it for this ID.
      LinearLayout imgLayoutCompany = ViewBindings.findChildViewById(rootView, id);
      if (imgLayoutCompany == null) {
        break missingId;
      }

      id = R.id.imgNotes;
      ImageView imgNotes = ViewBindings.findChildViewById(rootView, id);
      if (imgNotes == null) {
        break missingId;
      }

      id = R.id.imgPayments;
      ImageView imgPayments = ViewBindings.findChildViewById(rootView, id);
      if (imgPayments == null) {
        break missingId;
      }

      id = R.id.imgPdf;
      ImageView imgPdf = ViewBindings.findChildViewById(rootView, id);
      if (imgPdf == null) {
        break missingId;
      }

      id = R.id.imgSign1;
      ImageView imgSign1 = ViewBindings.findChildViewById(rootView, id);
      if (imgSign1 == null) {
        break missingId;
      }

      id = R.id.imgSign2;
      ImageView imgSign2 = ViewBindings.findChildViewById(rootView, id);
      if (imgSign2 == null) {
        break missingId;
      }

      id = R.id.imgSignature;
      ImageView imgSignature = ViewBindings.findChildViewById(rootView, id);
      if (imgSignature == null) {
        break missingId;
      }

      id = R.id.imgTax;
      ImageView imgTax = ViewBindings.findChildViewById(rootView, id);
      if (imgTax == null) {
        break missingId;
      }

      id = R.id.imgTeams;
      ImageView imgTeams = ViewBindings.findChildViewById(rootView, id);
      if (imgTeams == null) {
        break missingId;
      }

      id = R.id.imgTerms;
      ImageView imgTerms = ViewBindings.findChildViewById(rootView, id);
      if (imgTerms == null) {
        break missingId;
      }

      id = R.id.layoutAddress;
      LinearLayout layoutAddress = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddress == null) {
        break missingId;
      }

      id = R.id.layoutBanks;
      LinearLayout layoutBanks = ViewBindings.findChildViewById(rootView, id);
      if (layoutBanks == null) {
        break missingId;
      }

      id = R.id.layoutDecimalsPlaces;
      LinearLayout layoutDecimalsPlaces = ViewBindings.findChildViewById(rootView, id);
      if (layoutDecimalsPlaces == null) {
        break missingId;
      }

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutEmailTemp;
      LinearLayout layoutEmailTemp = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmailTemp == null) {
        break missingId;
      }

      id = R.id.layoutInitialCompany;
      LinearLayout layoutInitialCompany = ViewBindings.findChildViewById(rootView, id);
      if (layoutInitialCompany == null) {
        break missingId;
      }

      id = R.id.layoutName;
      LinearLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutPayments;
      LinearLayout layoutPayments = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayments == null) {
        break missingId;
      }

      id = R.id.layoutPdfTemplate;
      LinearLayout layoutPdfTemplate = ViewBindings.findChildViewById(rootView, id);
      if (layoutPdfTemplate == null) {
        break missingId;
      }

      id = R.id.layoutTaxes;
      LinearLayout layoutTaxes = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaxes == null) {
        break missingId;
      }

      id = R.id.layoutTeams;
      LinearLayout layoutTeams = ViewBindings.findChildViewById(rootView, id);
      if (layoutTeams == null) {
        break missingId;
      }

      id = R.id.layoutTerms;
      LinearLayout layoutTerms = ViewBindings.findChildViewById(rootView, id);
      if (layoutTerms == null) {
        break missingId;
      }

      id = R.id.linearBackBank;
      LinearLayout linearBackBank = ViewBindings.findChildViewById(rootView, id);
      if (linearBackBank == null) {
        break missingId;
      }

      id = R.id.linearBackEmailTemp;
      LinearLayout linearBackEmailTemp = ViewBindings.findChildViewById(rootView, id);
      if (linearBackEmailTemp == null) {
        break missingId;
      }

      id = R.id.linearBackNotes;
      LinearLayout linearBackNotes = ViewBindings.findChildViewById(rootView, id);
      if (linearBackNotes == null) {
        break missingId;
      }

      id = R.id.linearBackPayments;
      LinearLayout linearBackPayments = ViewBindings.findChildViewById(rootView, id);
      if (linearBackPayments == null) {
        break missingId;
      }

      id = R.id.linearBackPdf;
      LinearLayout linearBackPdf = ViewBindings.findChildViewById(rootView, id);
      if (linearBackPdf == null) {
        break missingId;
      }

      id = R.id.linearBackSign;
      LinearLayout linearBackSign = ViewBindings.findChildViewById(rootView, id);
      if (linearBackSign == null) {
        break missingId;
      }

      id = R.id.linearBackTax;
      LinearLayout linearBackTax = ViewBindings.findChildViewById(rootView, id);
      if (linearBackTax == null) {
        break missingId;
      }

      id = R.id.linearBackTeams;
      LinearLayout linearBackTeams = ViewBindings.findChildViewById(rootView, id);
      if (linearBackTeams == null) {
        break missingId;
      }

      id = R.id.linearBackTerms;
      LinearLayout linearBackTerms = ViewBindings.findChildViewById(rootView, id);
      if (linearBackTerms == null) {
        break missingId;
      }

      id = R.id.linearBottomSettings;
      LinearLayout linearBottomSettings = ViewBindings.findChildViewById(rootView, id);
      if (linearBottomSettings == null) {
        break missingId;
      }

      id = R.id.linearMainSignature;
      LinearLayout linearMainSignature = ViewBindings.findChildViewById(rootView, id);
      if (linearMainSignature == null) {
        break missingId;
      }

      id = R.id.linearViewSign;
      LinearLayout linearViewSign = ViewBindings.findChildViewById(rootView, id);
      if (linearViewSign == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewAcceptPayment;
      // Only the RecyclerView itself is required here; its items are not inspected.
      RecyclerView recyclerViewAcceptPayment = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAcceptPayment == null) {
        break missingId;
      }

      id = R.id.segmentedGroupDetail;
      SegmentedButtonGroup segmentedGroupDetail = ViewBindings.findChildViewById(rootView, id);
      if (segmentedGroupDetail == null) {
        break missingId;
      }

      id = R.id.textLogoCompany;
      TextView textLogoCompany = ViewBindings.findChildViewById(rootView, id);
      if (textLogoCompany == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      // Looked up as a plain View because the nested binding, not this class, takes care of the
      // toolbar's children.
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }
      // Runs only after the null check above, so FilterViewBinding.bind always receives a found
      // view; any failure it raises for the toolbar's own children propagates out of this bind
      // unchanged.
      FilterViewBinding toolBarLayoutBinding = FilterViewBinding.bind(toolBarLayout);

      // From here, the value views are looked up under their tv-prefixed IDs even though several
      // are stored in fields with other names.
      id = R.id.tvAddressVal;
      TextInputEditText tvAddressVal = ViewBindings.findChildViewById(rootView, id);
      if (tvAddressVal == null) {
        break missingId;
      }

      id = R.id.tvCurrencyVal;
      MaterialAutoCompleteTextView tvCurrencyVal = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyVal == null) {
        break missingId;
      }

      id = R.id.tvDecimalPlaces;
      TextView tvDecimalPlaces = ViewBindings.findChildViewById(rootView, id);
      if (tvDecimalPlaces == null) {
        break missingId;
      }

      id = R.id.tvDueDateVal;
      TextInputEditText tvDueDateVal = ViewBindings.findChildViewById(rootView, id);
      if (tvDueDateVal == null) {
        break missingId;
      }

      id = R.id.tvEmailVal;
      TextInputEditText tvEmailVal = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailVal == null) {
        break missingId;
      }

      id = R.id.tvFaxVal;
      TextInputEditText tvFaxVal = ViewBindings.findChildViewById(rootView, id);
      if (tvFaxVal == null) {
        break missingId;
      }

      id = R.id.tvHeaderAcceptPayment;
      TextView tvHeaderAcceptPayment = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderAcceptPayment == null) {
        break missingId;
      }

      id = R.id.tvHeaderAddress;
      TextInputLayout tvHeaderAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderAddress == null) {
        break missingId;
      }

      id = R.id.tvHeaderBank;
      TextView tvHeaderBank = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderBank == null) {
        break missingId;
      }

      id = R.id.tvHeaderCurrency;
      TextInputLayout tvHeaderCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCurrency == null) {
        break missingId;
      }

      id = R.id.tvHeaderDueDate;
      TextInputLayout tvHeaderDueDate = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderDueDate == null) {
        break missingId;
      }

      id = R.id.tvHeaderEmail;
      TextInputLayout tvHeaderEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderEmail == null) {
        break missingId;
      }

      id = R.id.tvHeaderEmailTemp;
      TextView tvHeaderEmailTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderEmailTemp == null) {
        break missingId;
      }

      id = R.id.tvHeaderFax;
      TextInputLayout tvHeaderFax = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderFax == null) {
        break missingId;
      }

      id = R.id.tvHeaderLanguage;
      TextInputLayout tvHeaderLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderLanguage == null) {
        break missingId;
      }

      id = R.id.tvHeaderMobile;
      TextInputLayout tvHeaderMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderMobile == null) {
        break missingId;
      }

      id = R.id.tvHeaderName;
      TextInputLayout tvHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderName == null) {
        break missingId;
      }

      id = R.id.tvHeaderNotes;
      TextView tvHeaderNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderNotes == null) {
        break missingId;
      }

      id = R.id.tvHeaderPdfTemplate;
      TextView tvHeaderPdfTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderPdfTemplate == null) {
        break missingId;
      }

      id = R.id.tvHeaderPhone;
      TextInputLayout tvHeaderPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderPhone == null) {
        break missingId;
      }

      id = R.id.tvHeaderReg;
      TextInputLayout tvHeaderReg = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderReg == null) {
        break missingId;
      }

      id = R.id.tvHeaderSign;
      TextView tvHeaderSign = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderSign == null) {
        break missingId;
      }

      id = R.id.tvHeaderTax;
      TextView tvHeaderTax = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTax == null) {
        break missingId;
      }

      id = R.id.tvHeaderTaxId;
      TextInputLayout tvHeaderTaxId = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTaxId == null) {
        break missingId;
      }

      id = R.id.tvHeaderTeams;
      TextView tvHeaderTeams = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTeams == null) {
        break missingId;
      }

      id = R.id.tvHeaderTerms;
      TextView tvHeaderTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTerms == null) {
        break missingId;
      }

      id = R.id.tvHeaderWebsite;
      TextInputLayout tvHeaderWebsite = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderWebsite == null) {
        break missingId;
      }

      id = R.id.tvHeaderYear;
      TextInputLayout tvHeaderYear = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderYear == null) {
        break missingId;
      }

      id = R.id.tvLanguageVal;
      MaterialAutoCompleteTextView tvLanguageVal = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageVal == null) {
        break missingId;
      }

      id = R.id.tvMobileVal;
      TextInputEditText tvMobileVal = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileVal == null) {
        break missingId;
      }

      id = R.id.tvNameVal;
      TextInputEditText tvNameVal = ViewBindings.findChildViewById(rootView, id);
      if (tvNameVal == null) {
        break missingId;
      }

      id = R.id.tvPhoneVal;
      TextInputEditText tvPhoneVal = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneVal == null) {
        break missingId;
      }

      id = R.id.tvRegVal;
      TextInputEditText tvRegVal = ViewBindings.findChildViewById(rootView, id);
      if (tvRegVal == null) {
        break missingId;
      }

      id = R.id.tvTaxVal;
      TextInputEditText tvTaxVal = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxVal == null) {
        break missingId;
      }

      id = R.id.tvValBank;
      TextView tvValBank = ViewBindings.findChildViewById(rootView, id);
      if (tvValBank == null) {
        break missingId;
      }

      id = R.id.tvValEmailTemp;
      TextView tvValEmailTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvValEmailTemp == null) {
        break missingId;
      }

      id = R.id.tvValNotes;
      TextView tvValNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvValNotes == null) {
        break missingId;
      }

      id = R.id.tvValPdfTemplate;
      TextView tvValPdfTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvValPdfTemplate == null) {
        break missingId;
      }

      id = R.id.tvValTax;
      TextView tvValTax = ViewBindings.findChildViewById(rootView, id);
      if (tvValTax == null) {
        break missingId;
      }

      id = R.id.tvValTeams;
      TextView tvValTeams = ViewBindings.findChildViewById(rootView, id);
      if (tvValTeams == null) {
        break missingId;
      }

      id = R.id.tvValTerms;
      TextView tvValTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvValTerms == null) {
        break missingId;
      }

      id = R.id.tvWebsiteVal;
      TextInputEditText tvWebsiteVal = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsiteVal == null) {
        break missingId;
      }

      id = R.id.tvYearStart;
      TextInputEditText tvYearStart = ViewBindings.findChildViewById(rootView, id);
      if (tvYearStart == null) {
        break missingId;
      }

      id = R.id.viewBottomSign;
      // The last four lookups accept any View subclass, so these IDs may belong to views of any
      // type in the layout.
      View viewBottomSign = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomSign == null) {
        break missingId;
      }

      id = R.id.viewDividerSign;
      View viewDividerSign = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerSign == null) {
        break missingId;
      }

      id = R.id.viewMiddleBelow;
      View viewMiddleBelow = ViewBindings.findChildViewById(rootView, id);
      if (viewMiddleBelow == null) {
        break missingId;
      }

      id = R.id.viewMiddleGray;
      // Last required lookup; reaching the return below means every ID in the sequence was found.
      View viewMiddleGray = ViewBindings.findChildViewById(rootView, id);
      if (viewMiddleGray == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only here, and the arguments follow the constructor's
      // order exactly, with toolBarLayoutBinding in place of the raw toolbar view.
      return new CompanyDetailFragmentBinding((LinearLayout) rootView, Dbtn0, Dbtn1, Dbtn2,
          Dbtn3, Dbtn4, imageCompany, imgBank, imgEmailTemp, imgLayoutCompany, imgNotes,
          imgPayments, imgPdf, imgSign1, imgSign2, imgSignature, imgTax, imgTeams, imgTerms,
          layoutAddress, layoutBanks, layoutDecimalsPlaces, layoutEmail, layoutEmailTemp,
          layoutInitialCompany, layoutName, layoutNotes, layoutPayments, layoutPdfTemplate,
          layoutTaxes, layoutTeams, layoutTerms, linearBackBank, linearBackEmailTemp,
          linearBackNotes, linearBackPayments, linearBackPdf, linearBackSign, linearBackTax,
          linearBackTeams, linearBackTerms, linearBottomSettings, linearMainSignature,
          linearViewSign, mainLayout, recyclerViewAcceptPayment, segmentedGroupDetail,
          textLogoCompany, toolBarLayoutBinding, tvAddressVal, tvCurrencyVal, tvDecimalPlaces,
          tvDueDateVal, tvEmailVal, tvFaxVal, tvHeaderAcceptPayment, tvHeaderAddress,
          tvHeaderBank, tvHeaderCurrency, tvHeaderDueDate, tvHeaderEmail, tvHeaderEmailTemp,
          tvHeaderFax, tvHeaderLanguage, tvHeaderMobile, tvHeaderName, tvHeaderNotes,
          tvHeaderPdfTemplate, tvHeaderPhone, tvHeaderReg, tvHeaderSign, tvHeaderTax,
          tvHeaderTaxId, tvHeaderTeams, tvHeaderTerms, tvHeaderWebsite, tvHeaderYear,
          tvLanguageVal, tvMobileVal, tvNameVal, tvPhoneVal, tvRegVal, tvTaxVal, tvValBank,
          tvValEmailTemp, tvValNotes, tvValPdfTemplate, tvValTax, tvValTeams, tvValTerms,
          tvWebsiteVal, tvYearStart, viewBottomSign, viewDividerSign, viewMiddleBelow,
          viewMiddleGray);
    }
    // Reached only through a break, with id holding the first ID that was not found;
    // getResourceName gives the full resource name, including package and type, so the message
    // identifies the view even across packages.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers of bind and inflate are not forced
    // to catch it; the message is the fixed prefix joined to the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
