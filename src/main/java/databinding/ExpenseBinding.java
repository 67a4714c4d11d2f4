/*
 * Wraps the expense entry screen's inflated view tree in one object that holds a typed, final
 * reference to each of its named child views. A caller gets an instance either from inflate, which
 * inflates the new_edit_expense layout and may add it to a parent, or from bind, which takes an
 * already inflated root. Either way the work ends in bind. bind resolves every child ID in a fixed
 * order and hands them all to the private constructor, so a finished binding never carries a null
 * field. If any ID cannot be found under the root, bind throws instead of returning and names the
 * first missing ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Utility.CustomAutoCompleteText;
import com.evdedor.timetracker.R;

/**
 * Implements ViewBinding, and getRoot is its only override here. Every other public member is a
 * final view field assigned once in the constructor, so each field keeps pointing at the same view
 * object for the life of the binding.
 */
public final class ExpenseBinding implements ViewBinding {
  /**
   * Private, so callers reach it only through getRoot. bind stores the very object it was given
   * here, and the public layoutRoot field holds that same object, so both names refer to one
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared with the app's own CustomAutoCompleteText type rather than a library widget, so
   * callers can use that class's members without a cast. bind assigns it through a typed lookup.
   * If a layout places a different widget class under this ID, bind fails with a
   * ClassCastException, not with its missing-view error.
   */
  @NonNull
  public final CustomAutoCompleteText autoCategory;

  @NonNull
  public final MaterialAutoCompleteTextView autoCurrencyValue;

  @NonNull
  public final CustomAutoCompleteText autoPaymentType;

  @NonNull
  public final MaterialAutoCompleteTextView autoTaxValue;

  /**
   * Typed as the platform AutoCompleteTextView, unlike the Material or custom types used for the
   * other auto-complete fields. Only the base class API is available on it without a cast.
   */
  @NonNull
  public final AutoCompleteTextView autoVendorName;

  @NonNull
  public final AppCompatCheckBox checkBoxRecurring;

  @NonNull
  public final TextInputEditText edtAmount;

  @NonNull
  public final AppCompatEditText edtDescription;

  @NonNull
  public final TextInputEditText edtNum;

  @NonNull
  public final TextInputEditText edtShippingCost;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final ImageView imgCustomerSelection;

  @NonNull
  public final ImageView imgDetailHeader;

  @NonNull
  public final LinearLayout layoutAmount;

  @NonNull
  public final LinearLayout layoutAttachment;

  @NonNull
  public final LinearLayout layoutAttachment2;

  @NonNull
  public final LinearLayout layoutAttachmentHeader;

  @NonNull
  public final LinearLayout layoutCategory;

  @NonNull
  public final LinearLayout layoutCurrency;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final LinearLayout layoutDescription;

  @NonNull
  public final LinearLayout layoutDescriptionHeader;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final LinearLayout layoutDetailHeader;

  @NonNull
  public final LinearLayout layoutDetailHideShow;

  @NonNull
  public final LinearLayout layoutExpenseAmount;

  @NonNull
  public final LinearLayout layoutExpenseCurrency;

  @NonNull
  public final LinearLayout layoutPaymentType;

  @NonNull
  public final LinearLayout layoutRecurring;

  @NonNull
  public final LinearLayout layoutRoundedOff;

  @NonNull
  public final LinearLayout layoutShippingCost;

  @NonNull
  public final LinearLayout layoutSummary;

  @NonNull
  public final LinearLayout layoutSummaryHeader;

  @NonNull
  public final LinearLayout layoutSummaryRecyclerView;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final LinearLayout layoutTotal;

  @NonNull
  public final LinearLayout layoutVendor;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Looked up by ID like the other fields, so it is a descendant of the root. The root itself is
   * not looked up; bind reads it directly as a LinearLayout.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Not found by ID: bind fills it by casting the root view passed in. It is therefore the same
   * object that getRoot returns, and it can never be the reason bind throws its missing-view
   * error.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  /**
   * Only the RecyclerView itself is bound here. It shows no rows until a caller sets a layout
   * manager and an adapter on it.
   */
  @NonNull
  public final RecyclerView recyclerViewTax;

  @NonNull
  public final SwitchCompat swAutoScan;

  /**
   * Holds a TextInputLayout container, so calls such as setHint and setError apply here. It has no
   * setText, unlike the TextView fields.
   */
  @NonNull
  public final TextInputLayout tvAmountHeader;

  @NonNull
  public final TextView tvAttachmentDetails;

  @NonNull
  public final TextView tvAttachmentHeader;

  @NonNull
  public final TextInputLayout tvCategoryHeader;

  @NonNull
  public final TextInputLayout tvCurrencyHeader;

  @NonNull
  public final TextInputLayout tvDateHeader;

  /**
   * Holds a TextInputEditText, an editable field, so it takes the same input calls as edtAmount
   * and edtNum.
   */
  @NonNull
  public final TextInputEditText tvDateValue;

  @NonNull
  public final TextView tvDescriptionHeader;

  @NonNull
  public final TextView tvDetailHeader;

  @NonNull
  public final TextView tvExpenseAmountHeader;

  @NonNull
  public final TextView tvExpenseAmountValue;

  @NonNull
  public final TextView tvNewVendor;

  @NonNull
  public final TextInputLayout tvNumber;

  @NonNull
  public final TextInputLayout tvPaymentTypeHeader;

  @NonNull
  public final TextView tvRecurringHeader;

  @NonNull
  public final TextView tvRecurringValue;

  /**
   * Bound as an EditText, whereas tvRecurringValue just above is bound as a plain TextView. On
   * this one, getText returns an Editable that code can read or change in place.
   */
  @NonNull
  public final EditText tvRecurringValue2;

  @NonNull
  public final TextView tvRoundedOffHeader;

  @NonNull
  public final TextView tvRoundedOffValue;

  @NonNull
  public final TextInputLayout tvShippingCost;

  @NonNull
  public final TextView tvShippingCostHeader;

  @NonNull
  public final TextView tvShippingCostValue;

  @NonNull
  public final TextView tvSummaryHeader;

  @NonNull
  public final TextInputLayout tvTax;

  @NonNull
  public final TextView tvTotalHeader;

  @NonNull
  public final TextView tvTotalValue;

  /**
   * Bound as a plain View, so bind only checks that something with this ID exists under the root.
   * Any widget class satisfies the lookup, unlike the typed fields above.
   */
  @NonNull
  public final View viewAttachment;

  @NonNull
  public final View viewNumberCurrency;

  @NonNull
  public final View viewSummary;

  @NonNull
  public final View viewSummary1;

  @NonNull
  public final View viewSummary2;

  private ExpenseBinding(@NonNull LinearLayout rootView, @NonNull CustomAutoCompleteText autoCategory,
      @NonNull MaterialAutoCompleteTextView autoCurrencyValue,
      @NonNull CustomAutoCompleteText autoPaymentType,
      @NonNull MaterialAutoCompleteTextView autoTaxValue,
      @NonNull AutoCompleteTextView autoVendorName, @NonNull AppCompatCheckBox checkBoxRecurring,
      @NonNull TextInputEditText edtAmount, @NonNull AppCompatEditText edtDescription,
      @NonNull TextInputEditText edtNum, @NonNull TextInputEditText edtShippingCost,
      @NonNull ImageView imgAttachment, @NonNull ImageView imgCustomerSelection,
      @NonNull ImageView imgDetailHeader, @NonNull LinearLayout layoutAmount,
      @NonNull LinearLayout layoutAttachment, @NonNull LinearLayout layoutAttachment2,
      @NonNull LinearLayout layoutAttachmentHeader, @NonNull LinearLayout layoutCategory,
      @NonNull LinearLayout layoutCurrency, @NonNull LinearLayout layoutDate,
      @NonNull LinearLayout layoutDescription, @NonNull LinearLayout layoutDescriptionHeader,
      @NonNull LinearLayout layoutDetail, @NonNull LinearLayout layoutDetailHeader,
      @NonNull LinearLayout layoutDetailHideShow, @NonNull LinearLayout layoutExpenseAmount,
      @NonNull LinearLayout layoutExpenseCurrency, @NonNull LinearLayout layoutPaymentType,
      @NonNull LinearLayout layoutRecurring, @NonNull LinearLayout layoutRoundedOff,
      @NonNull LinearLayout layoutShippingCost, @NonNull LinearLayout layoutSummary,
      @NonNull LinearLayout layoutSummaryHeader, @NonNull LinearLayout layoutSummaryRecyclerView,
      @NonNull LinearLayout layoutTax, @NonNull LinearLayout layoutTotal,
      @NonNull LinearLayout layoutVendor, @NonNull LinearLayout mainLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull LinearLayout layoutRoot,
      @NonNull RecyclerView recyclerViewTax, @NonNull SwitchCompat swAutoScan,
      @NonNull TextInputLayout tvAmountHeader, @NonNull TextView tvAttachmentDetails,
      @NonNull TextView tvAttachmentHeader, @NonNull TextInputLayout tvCategoryHeader,
      @NonNull TextInputLayout tvCurrencyHeader, @NonNull TextInputLayout tvDateHeader,
      @NonNull TextInputEditText tvDateValue, @NonNull TextView tvDescriptionHeader,
      @NonNull TextView tvDetailHeader, @NonNull TextView tvExpenseAmountHeader,
      @NonNull TextView tvExpenseAmountValue, @NonNull TextView tvNewVendor,
      @NonNull TextInputLayout tvNumber, @NonNull TextInputLayout tvPaymentTypeHeader,
      @NonNull TextView tvRecurringHeader, @NonNull TextView tvRecurringValue,
      @NonNull EditText tvRecurringValue2, @NonNull TextView tvRoundedOffHeader,
      @NonNull TextView tvRoundedOffValue, @NonNull TextInputLayout tvShippingCost,
      @NonNull TextView tvShippingCostHeader, @NonNull TextView tvShippingCostValue,
      @NonNull TextView tvSummaryHeader, @NonNull TextInputLayout tvTax,
      @NonNull TextView tvTotalHeader, @NonNull TextView tvTotalValue, @NonNull View viewAttachment,
      @NonNull View viewNumberCurrency, @NonNull View viewSummary, @NonNull View viewSummary1,
      @NonNull View viewSummary2) {
    // Plain assignments with no checks of their own. The parameter order must match the argument
    // order in bind's return statement exactly, because many parameters share a type and a swapped
    // pair would compile but put two views in each other's fields.
    this.rootView = rootView;
    this.autoCategory = autoCategory;
    this.autoCurrencyValue = autoCurrencyValue;
    this.autoPaymentType = autoPaymentType;
    this.autoTaxValue = autoTaxValue;
    this.autoVendorName = autoVendorName;
    this.checkBoxRecurring = checkBoxRecurring;
    this.edtAmount = edtAmount;
    this.edtDescription = edtDescription;
    this.edtNum = edtNum;
    this.edtShippingCost = edtShippingCost;
    this.imgAttachment = imgAttachment;
    this.imgCustomerSelection = imgCustomerSelection;
    this.imgDetailHeader = imgDetailHeader;
    this.layoutAmount = layoutAmount;
    this.layoutAttachment = layoutAttachment;
    this.layoutAttachment2 = layoutAttachment2;
    this.layoutAttachmentHeader = layoutAttachmentHeader;
    this.layoutCategory = layoutCategory;
    this.layoutCurrency = layoutCurrency;
    this.layoutDate = layoutDate;
    this.layoutDescription = layoutDescription;
    this.layoutDescriptionHeader = layoutDescriptionHeader;
    this.layoutDetail = layoutDetail;
    this.layoutDetailHeader = layoutDetailHeader;
    this.layoutDetailHideShow = layoutDetailHideShow;
    this.layoutExpenseAmount = layoutExpenseAmount;
    this.layoutExpenseCurrency = layoutExpenseCurrency;
    this.layoutPaymentType = layoutPaymentType;
    this.layoutRecurring = layoutRecurring;
    this.layoutRoundedOff = layoutRoundedOff;
    this.layoutShippingCost = layoutShippingCost;
    this.layoutSummary = layoutSummary;
    this.layoutSummaryHeader = layoutSummaryHeader;
    this.layoutSummaryRecyclerView = layoutSummaryRecyclerView;
    this.layoutTax = layoutTax;
    this.layoutTotal = layoutTotal;
    this.layoutVendor = layoutVendor;
    this.mainLayout = mainLayout;
    this.nestedScrollView = nestedScrollView;
    // Receives the same object as rootView assigned at the top of this constructor, because bind
    // passes the root for both parameters.
    this.layoutRoot = layoutRoot;
    this.recyclerViewTax = recyclerViewTax;
    this.swAutoScan = swAutoScan;
    this.tvAmountHeader = tvAmountHeader;
    this.tvAttachmentDetails = tvAttachmentDetails;
    this.tvAttachmentHeader = tvAttachmentHeader;
    this.tvCategoryHeader = tvCategoryHeader;
    this.tvCurrencyHeader = tvCurrencyHeader;
    this.tvDateHeader = tvDateHeader;
    this.tvDateValue = tvDateValue;
    this.tvDescriptionHeader = tvDescriptionHeader;
    this.tvDetailHeader = tvDetailHeader;
    this.tvExpenseAmountHeader = tvExpenseAmountHeader;
    this.tvExpenseAmountValue = tvExpenseAmountValue;
    this.tvNewVendor = tvNewVendor;
    this.tvNumber = tvNumber;
    this.tvPaymentTypeHeader = tvPaymentTypeHeader;
    this.tvRecurringHeader = tvRecurringHeader;
    this.tvRecurringValue = tvRecurringValue;
    this.tvRecurringValue2 = tvRecurringValue2;
    this.tvRoundedOffHeader = tvRoundedOffHeader;
    this.tvRoundedOffValue = tvRoundedOffValue;
    this.tvShippingCost = tvShippingCost;
    this.tvShippingCostHeader = tvShippingCostHeader;
    this.tvShippingCostValue = tvShippingCostValue;
    this.tvSummaryHeader = tvSummaryHeader;
    this.tvTax = tvTax;
    this.tvTotalHeader = tvTotalHeader;
    this.tvTotalValue = tvTotalValue;
    this.viewAttachment = viewAttachment;
    this.viewNumberCurrency = viewNumberCurrency;
    this.viewSummary = viewSummary;
    this.viewSummary1 = viewSummary1;
    this.viewSummary2 = viewSummary2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received. For an instance made by inflate, this is the
    // freshly inflated layout, not the parent it may have been added to.
    return rootView;
  }

  /**
   * Inflates the expense layout and binds it in one step. When attachToParent is true, parent must
   * be non-null, because the view is then added to it explicitly. When false, parent may be null
   * and the new tree is left unattached for the caller to place.
   */
  @NonNull
  public static ExpenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes false even when attaching, because with true LayoutInflater would return the parent
    // rather than the new layout, and bind needs the layout's own root. A non-null parent still
    // lets the inflater build layout parameters that suit it.
    View root = inflater.inflate(R.layout.new_edit_expense, parent, false);
    if (attachToParent) {
      // Adds the view only after inflation is done, so the parent gains exactly one child. addView
      // keeps the layout parameters the inflate call above already set on the view.
      parent.addView(root);
    }
    // A missing child ID surfaces here as bind's exception. If attachToParent was true, the view
    // has already been added to parent by the time that happens.
    return bind(root);
  }

  /**
   * Binds an already inflated tree whose root must itself be a LinearLayout. Otherwise the cast
   * partway through the lookups throws ClassCastException, unless an earlier lookup has already
   * failed and broken out first.
   */
  @NonNull
  public static ExpenseBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // A labeled block handles the early exits: each failed lookup breaks out of it, skips the
    // constructor call at its end and falls through to the error code after it. This gives one
    // failure path instead of one throw per view.
    missingId: {
      // id is assigned before each lookup, not after, so at any break it still names the lookup
      // that just failed. The error message depends on this order.
      id = R.id.autoCategory;
      // findChildViewById searches rootView's descendants for the ID and returns null when nothing
      // matches; if several descendants share an ID, the first one found is bound. The result is
      // cast to the declared local type at this assignment.
      CustomAutoCompleteText autoCategory = ViewBindings.findChildViewById(rootView, id);
      if (autoCategory == null) {
        break missingId;
      }

      id = R.id.autoCurrencyValue;
      MaterialAutoCompleteTextView autoCurrencyValue = ViewBindings.findChildViewById(rootView, id);
      if (autoCurrencyValue == null) {
        break missingId;
      }

      id = R.id.autoPaymentType;
      CustomAutoCompleteText autoPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (autoPaymentType == null) {
        break missingId;
      }

      id = R.id.autoTaxValue;
      MaterialAutoCompleteTextView autoTaxValue = ViewBindings.findChildViewById(rootView, id);
      if (autoTaxValue == null) {
        break missingId;
      }

      id = R.id.autoVendorName;
      AutoCompleteTextView autoVendorName = ViewBindings.findChildViewById(rootView, id);
      if (autoVendorName == null) {
        break missingId;
      }

      // Lookups run in the same order as the fields are declared, so when several IDs are missing
      // only the earliest in this sequence is reported. For example, if both checkBoxRecurring and
      // tvTotalValue are absent, the message names checkBoxRecurring.
      id = R.id.checkBoxRecurring;
      AppCompatCheckBox checkBoxRecurring = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxRecurring == null) {
        break missingId;
      }

      id = R.id.edtAmount;
      TextInputEditText edtAmount = ViewBindings.findChildViewById(rootView, id);
      if (edtAmount == null) {
        break missingId;
      }

      id = R.id.edtDescription;
      AppCompatEditText edtDescription = ViewBindings.findChildViewById(rootView, id);
      if (edtDescription == null) {
        break missingId;
      }

      id = R.id.edtNum;
      TextInputEditText edtNum = ViewBindings.findChildViewById(rootView, id);
      if (edtNum == null) {
        break missingId;
      }

      id = R.id.edtShippingCost;
      TextInputEditText edtShippingCost = ViewBindings.findChildViewById(rootView, id);
      if (edtShippingCost == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.imgCustomerSelection;
      ImageView imgCustomerSelection = ViewBindings.findChildViewById(rootView, id);
      if (imgCustomerSelection == null) {
        break missingId;
      }

      id = R.id.imgDetailHeader;
      ImageView imgDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgDetailHeader == null) {
        break missingId;
      }

      id = R.id.layoutAmount;
      LinearLayout layoutAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmount == null) {
        break missingId;
      }

      id = R.id.layoutAttachment;
      LinearLayout layoutAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachment == null) {
        break missingId;
      }

      id = R.id.layoutAttachment2;
      LinearLayout layoutAttachment2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachment2 == null) {
        break missingId;
      }

      id = R.id.layoutAttachmentHeader;
      LinearLayout layoutAttachmentHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachmentHeader == null) {
        break missingId;
      }

      id = R.id.layoutCategory;
      LinearLayout layoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategory == null) {
        break missingId;
      }

      id = R.id.layoutCurrency;
      LinearLayout layoutCurrency = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrency == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutDescription;
      LinearLayout layoutDescription = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescription == null) {
        break missingId;
      }

      id = R.id.layoutDescriptionHeader;
      LinearLayout layoutDescriptionHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescriptionHeader == null) {
        break missingId;
      }

      id = R.id.layoutDetail;
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.layoutDetailHeader;
      LinearLayout layoutDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailHeader == null) {
        break missingId;
      }

      id = R.id.layoutDetailHideShow;
      LinearLayout layoutDetailHideShow = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailHideShow == null) {
        break missingId;
      }

      id = R.id.layoutExpenseAmount;
      LinearLayout layoutExpenseAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutExpenseAmount == null) {
        break missingId;
      }

      id = R.id.layoutExpenseCurrency;
      LinearLayout layoutExpenseCurrency = ViewBindings.findChildViewById(rootView, id);
      if (layoutExpenseCurrency == null) {
        break missingId;
      }

      id = R.id.layoutPaymentType;
      LinearLayout layoutPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentType == null) {
        break missingId;
      }

      id = R.id.layoutRecurring;
      LinearLayout layoutRecurring = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecurring == null) {
        break missingId;
      }

      id = R.id.layoutRoundedOff;
      LinearLayout layoutRoundedOff = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoundedOff == null) {
        break missingId;
      }

      id = R.id.layoutShippingCost;
      LinearLayout layoutShippingCost = ViewBindings.findChildViewById(rootView, id);
      if (layoutShippingCost == null) {
        break missingId;
      }

      id = R.id.layoutSummary;
      LinearLayout layoutSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummary == null) {
        break missingId;
      }

      id = R.id.layoutSummaryHeader;
      LinearLayout layoutSummaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummaryHeader == null) {
        break missingId;
      }

      id = R.id.layoutSummaryRecyclerView;
      LinearLayout layoutSummaryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummaryRecyclerView == null) {
        break missingId;
      }

      id = R.id.layoutTax;
      LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      LinearLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      id = R.id.layoutVendor;
      LinearLayout layoutVendor = ViewBindings.findChildViewById(rootView, id);
      if (layoutVendor == null) {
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

      // Needs no null check because it is the root itself. The cast throws ClassCastException if
      // the root is another ViewGroup type, and at this point only the IDs checked above are known
      // to be present.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      // Lookups resume after the root cast. id still held the nestedScrollView ID until here,
      // which is harmless because no break can occur in between.
      id = R.id.recyclerViewTax;
      RecyclerView recyclerViewTax = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTax == null) {
        break missingId;
      }

      id = R.id.swAutoScan;
      SwitchCompat swAutoScan = ViewBindings.findChildViewById(rootView, id);
      if (swAutoScan == null) {
        break missingId;
      }

      id = R.id.tvAmountHeader;
      TextInputLayout tvAmountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountHeader == null) {
        break missingId;
      }

      id = R.id.tvAttachmentDetails;
      TextView tvAttachmentDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentDetails == null) {
        break missingId;
      }

      id = R.id.tvAttachmentHeader;
      TextView tvAttachmentHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentHeader == null) {
        break missingId;
      }

      id = R.id.tvCategoryHeader;
      TextInputLayout tvCategoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryHeader == null) {
        break missingId;
      }

      id = R.id.tvCurrencyHeader;
      TextInputLayout tvCurrencyHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyHeader == null) {
        break missingId;
      }

      id = R.id.tvDateHeader;
      TextInputLayout tvDateHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDateHeader == null) {
        break missingId;
      }

      id = R.id.tvDateValue;
      TextInputEditText tvDateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDateValue == null) {
        break missingId;
      }

      id = R.id.tvDescriptionHeader;
      TextView tvDescriptionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionHeader == null) {
        break missingId;
      }

      id = R.id.tvDetailHeader;
      TextView tvDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailHeader == null) {
        break missingId;
      }

      id = R.id.tvExpenseAmountHeader;
      TextView tvExpenseAmountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseAmountHeader == null) {
        break missingId;
      }

      id = R.id.tvExpenseAmountValue;
      TextView tvExpenseAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseAmountValue == null) {
        break missingId;
      }

      id = R.id.tvNewVendor;
      TextView tvNewVendor = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVendor == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextInputLayout tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tvPaymentTypeHeader;
      TextInputLayout tvPaymentTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentTypeHeader == null) {
        break missingId;
      }

      id = R.id.tvRecurringHeader;
      TextView tvRecurringHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvRecurringHeader == null) {
        break missingId;
      }

      id = R.id.tvRecurringValue;
      TextView tvRecurringValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRecurringValue == null) {
        break missingId;
      }

      id = R.id.tvRecurringValue2;
      EditText tvRecurringValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRecurringValue2 == null) {
        break missingId;
      }

      id = R.id.tvRoundedOffHeader;
      TextView tvRoundedOffHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvRoundedOffHeader == null) {
        break missingId;
      }

      id = R.id.tvRoundedOffValue;
      TextView tvRoundedOffValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRoundedOffValue == null) {
        break missingId;
      }

      id = R.id.tvShippingCost;
      TextInputLayout tvShippingCost = ViewBindings.findChildViewById(rootView, id);
      if (tvShippingCost == null) {
        break missingId;
      }

      id = R.id.tvShippingCostHeader;
      TextView tvShippingCostHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvShippingCostHeader == null) {
        break missingId;
      }

      id = R.id.tvShippingCostValue;
      TextView tvShippingCostValue = ViewBindings.findChildViewById(rootView, id);
      if (tvShippingCostValue == null) {
        break missingId;
      }

      id = R.id.tvSummaryHeader;
      TextView tvSummaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryHeader == null) {
        break missingId;
      }

      id = R.id.tvTax;
      TextInputLayout tvTax = ViewBindings.findChildViewById(rootView, id);
      if (tvTax == null) {
        break missingId;
      }

      id = R.id.tvTotalHeader;
      TextView tvTotalHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalHeader == null) {
        break missingId;
      }

      id = R.id.tvTotalValue;
      TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalValue == null) {
        break missingId;
      }

      // From here on the locals are plain Views, so these checks only confirm that the IDs exist,
      // whatever widget carries them.
      id = R.id.viewAttachment;
      View viewAttachment = ViewBindings.findChildViewById(rootView, id);
      if (viewAttachment == null) {
        break missingId;
      }

      id = R.id.viewNumberCurrency;
      View viewNumberCurrency = ViewBindings.findChildViewById(rootView, id);
      if (viewNumberCurrency == null) {
        break missingId;
      }

      id = R.id.viewSummary;
      View viewSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary == null) {
        break missingId;
      }

      id = R.id.viewSummary1;
      View viewSummary1 = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary1 == null) {
        break missingId;
      }

      // The last check: once it passes, every value handed to the constructor below is non-null.
      id = R.id.viewSummary2;
      View viewSummary2 = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary2 == null) {
        break missingId;
      }

      // Reached only when no break fired. The root is cast again here for the rootView parameter,
      // and layoutRoot, cast earlier, is passed as well, so both fields end up holding the same
      // object.
      return new ExpenseBinding((LinearLayout) rootView, autoCategory, autoCurrencyValue,
          autoPaymentType, autoTaxValue, autoVendorName, checkBoxRecurring, edtAmount,
          edtDescription, edtNum, edtShippingCost, imgAttachment, imgCustomerSelection,
          imgDetailHeader, layoutAmount, layoutAttachment, layoutAttachment2,
          layoutAttachmentHeader, layoutCategory, layoutCurrency, layoutDate, layoutDescription,
          layoutDescriptionHeader, layoutDetail, layoutDetailHeader, layoutDetailHideShow,
          layoutExpenseAmount, layoutExpenseCurrency, layoutPaymentType, layoutRecurring,
          layoutRoundedOff, layoutShippingCost, layoutSummary, layoutSummaryHeader,
          layoutSummaryRecyclerView, layoutTax, layoutTotal, layoutVendor, mainLayout,
          nestedScrollView, layoutRoot, recyclerViewTax, swAutoScan, tvAmountHeader,
          tvAttachmentDetails, tvAttachmentHeader, tvCategoryHeader, tvCurrencyHeader,
          tvDateHeader, tvDateValue, tvDescriptionHeader, tvDetailHeader, tvExpenseAmountHeader,
          tvExpenseAmountValue, tvNewVendor, tvNumber, tvPaymentTypeHeader, tvRecurringHeader,
          tvRecurringValue, tvRecurringValue2, tvRoundedOffHeader, tvRoundedOffValue,
          tvShippingCost, tvShippingCostHeader, tvShippingCostValue, tvSummaryHeader, tvTax,
          tvTotalHeader, tvTotalValue, viewAttachment, viewNumberCurrency, viewSummary,
          viewSummary1, viewSummary2);
    }
    // Only reached through a break, so id holds the first lookup that failed. getResourceName
    // turns it into a package:type/entry string. For example, if autoVendorName were absent, the
    // four lookups before it succeed, id is left at R.id.autoVendorName, and the name ends in
    // id/autoVendorName.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resolved name, so callers see which view is
    // missing rather than a bare null. bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
