/*
 * Wraps the new_edit_fragment layout in an object whose public final fields point at its views, so
 * callers reach each view through a field instead of repeated findViewById calls. Callers either
 * call inflate, which builds the view tree from R.layout.new_edit_fragment and can add it to a
 * parent, or call bind on a tree they already have; inflate ends by calling bind. bind looks up
 * each required descendant by its R.id in a fixed order, and the private constructor is reached
 * only when all of them were found, so an instance never holds a null view. A missing view stops
 * the search and raises a NullPointerException naming that view's resource ID. The root must be a
 * FrameLayout, and it serves both as getRoot's result and as the frameLayout field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Holds references only: it sets no text, listeners, adapters or visibility, so everything these
 * views show is driven by whoever owns the binding. An instance stays tied to the one view tree it
 * was bound from; working with a different tree needs a new call to bind or inflate.
 */
public final class NewEditFragmentBinding implements ViewBinding {
  /**
   * Top of the bound tree, kept private and exposed through getRoot; it is the same object stored
   * in frameLayout, so changes made through either field act on one view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Text box with completion, found under R.id.autoCustomerName; nothing here gives it a
   * suggestion adapter, so any completions have to be supplied by the caller.
   */
  @NonNull
  public final AutoCompleteTextView autoCustomerName;

  /**
   * Editable field found under R.id.edtNotes; like every field here it is assigned once in the
   * constructor and never reassigned, so it keeps pointing into the tree it was bound from.
   */
  @NonNull
  public final AppCompatEditText edtNotes;

  /**
   * Found under its own ID, R.id.edtTermsCondition, and held apart from edtNotes, so reading or
   * writing one has no effect on the other.
   */
  @NonNull
  public final AppCompatEditText edtTermsCondition;

  /**
   * A FrameLayout found among the root's descendants, unlike frameLayout, which is the root
   * itself; the lookup never returns the view it starts from, so these two fields refer to
   * different views even though they share a type.
   */
  @NonNull
  public final FrameLayout floatingFramlayout;

  /**
   * Not looked up by ID: bind casts the root to FrameLayout and stores it here, so this field and
   * getRoot return the same object.
   */
  @NonNull
  public final FrameLayout frameLayout;

  /**
   * ImageViews found by ID; bind sets no images or click listeners on them, so any image or action
   * must be wired by the caller after binding.
   */
  @NonNull
  public final ImageView imgAddTask;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final ImageView imgCustomerEdit;

  @NonNull
  public final ImageView imgCustomerHeader;

  @NonNull
  public final ImageView imgCustomerSelection;

  @NonNull
  public final ImageView imgDeleteProduct;

  @NonNull
  public final ImageView imgDeleteTask;

  @NonNull
  public final ImageView imgDetailHeader;

  @NonNull
  public final ImageView imgProductTask;

  /**
   * LinearLayout containers found by ID; the binding only holds them, and showing, hiding or
   * filling them is left to the code that uses this class.
   */
  @NonNull
  public final LinearLayout layoutAddProduct;

  @NonNull
  public final LinearLayout layoutAddTask;

  @NonNull
  public final LinearLayout layoutAddress;

  @NonNull
  public final LinearLayout layoutAmountDue;

  @NonNull
  public final LinearLayout layoutAmountPaid;

  @NonNull
  public final LinearLayout layoutAttachment;

  /**
   * Looked up under R.id.layoutAttachment2, an ID of its own, so it is a different container from
   * layoutAttachment and each is required separately by bind.
   */
  @NonNull
  public final LinearLayout layoutAttachment2;

  @NonNull
  public final LinearLayout layoutAttachmentHeader;

  @NonNull
  public final LinearLayout layoutBillingShipping;

  @NonNull
  public final LinearLayout layoutCNAmountPaid;

  @NonNull
  public final LinearLayout layoutCustomer;

  @NonNull
  public final LinearLayout layoutCustomerHeader;

  @NonNull
  public final LinearLayout layoutDepositDue;

  @NonNull
  public final LinearLayout layoutDepositSummary;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final LinearLayout layoutDetailHeader;

  @NonNull
  public final LinearLayout layoutDiscountSummary;

  @NonNull
  public final LinearLayout layoutInlineDiscount;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutNotesHeader;

  @NonNull
  public final LinearLayout layoutProduct;

  @NonNull
  public final LinearLayout layoutProductHeader;

  @NonNull
  public final LinearLayout layoutQuantityTotal;

  @NonNull
  public final LinearLayout layoutRounded;

  @NonNull
  public final LinearLayout layoutRoundedAmount;

  @NonNull
  public final LinearLayout layoutShippingCostSummary;

  @NonNull
  public final LinearLayout layoutSubTotal;

  @NonNull
  public final LinearLayout layoutSummary;

  @NonNull
  public final LinearLayout layoutSummaryHeader;

  @NonNull
  public final LinearLayout layoutTask;

  @NonNull
  public final LinearLayout layoutTaskHeader;

  @NonNull
  public final LinearLayout layoutTaxMain;

  @NonNull
  public final LinearLayout layoutTermsCondition;

  @NonNull
  public final LinearLayout layoutTermsConditionHeader;

  @NonNull
  public final LinearLayout layoutTotal;

  /**
   * Found by ID like the other containers; it is a descendant, not the root, because the root is
   * always the FrameLayout returned by getRoot.
   */
  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Scroll container found by ID; it sits below the root, since the search that finds it never
   * considers the root view itself.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * RecyclerViews found by ID; none of them gets a layout manager or adapter here, so a caller
   * that wants items shown must set both on each list before it can lay out any rows.
   */
  @NonNull
  public final RecyclerView productRecyclerView;

  @NonNull
  public final RecyclerView recyclerViewQuantity;

  @NonNull
  public final RecyclerView recyclerViewTax;

  @NonNull
  public final RecyclerView taskRecyclerView;

  /**
   * Held as a LinearLayout under its own ID, distinct in type and ID from taskRecyclerView, so it
   * cannot stand in where a RecyclerView is expected.
   */
  @NonNull
  public final LinearLayout taskRecyclerViewLayout;

  /**
   * TextViews found by ID; bind writes no text into them, so every label and amount they show
   * comes from the caller.
   */
  @NonNull
  public final TextView tvAddProduct;

  @NonNull
  public final TextView tvAddTask;

  /**
   * Header and value TextViews are separate views under separate IDs, so setting a value leaves
   * its header untouched and each must be updated on its own.
   */
  @NonNull
  public final TextView tvAmountDueHeader;

  @NonNull
  public final TextView tvAmountDueValue;

  @NonNull
  public final TextView tvAmountPaidHeader;

  @NonNull
  public final TextView tvAmountPaidValue;

  @NonNull
  public final TextView tvAttachmentDetails;

  @NonNull
  public final TextView tvAttachmentHeader;

  @NonNull
  public final TextView tvCNAmountPaidHeader;

  @NonNull
  public final TextView tvCNAmountPaidValue;

  @NonNull
  public final TextView tvCustomerHeader;

  @NonNull
  public final TextView tvDepositDueHeader;

  @NonNull
  public final TextView tvDepositDueValue;

  @NonNull
  public final TextView tvDepositHeader;

  @NonNull
  public final TextView tvDepositValue;

  @NonNull
  public final TextView tvDetailHeader;

  @NonNull
  public final TextView tvDiscountHeader;

  @NonNull
  public final TextView tvDiscountValue;

  @NonNull
  public final TextView tvInlineDiscountHeader;

  @NonNull
  public final TextView tvInlineDiscountValue;

  @NonNull
  public final TextView tvNewCustomer;

  @NonNull
  public final TextView tvNotesHeader;

  @NonNull
  public final TextView tvProductHeader;

  @NonNull
  public final TextView tvRoundedAmountHeader;

  @NonNull
  public final TextView tvRoundedAmountValue;

  @NonNull
  public final TextView tvShippingCostHeader;

  @NonNull
  public final TextView tvShippingCostValue;

  @NonNull
  public final TextView tvSubTotalHeader;

  @NonNull
  public final TextView tvSubTotalValue;

  @NonNull
  public final TextView tvSummaryHeader;

  @NonNull
  public final TextView tvTaskHeader;

  @NonNull
  public final TextView tvTermsConditionHeader;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalValue;

  /**
   * Typed as plain View, so bind accepts whatever view class the layout places under these IDs
   * without a class mismatch; only their presence is checked.
   */
  @NonNull
  public final View viewAttachment;

  @NonNull
  public final View viewDetail;

  @NonNull
  public final View viewSummary;

  @NonNull
  public final View viewTask;

  /**
   * Private, so the only way to get an instance is through bind, whose null checks all run before
   * this call; every argument is therefore non-null on arrival, matching the NonNull marks on the
   * fields.
   */
  private NewEditFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AutoCompleteTextView autoCustomerName, @NonNull AppCompatEditText edtNotes,
      @NonNull AppCompatEditText edtTermsCondition, @NonNull FrameLayout floatingFramlayout,
      @NonNull FrameLayout frameLayout, @NonNull ImageView imgAddTask,
      @NonNull ImageView imgAttachment, @NonNull ImageView imgCustomerEdit,
      @NonNull ImageView imgCustomerHeader, @NonNull ImageView imgCustomerSelection,
      @NonNull ImageView imgDeleteProduct, @NonNull ImageView imgDeleteTask,
      @NonNull ImageView imgDetailHeader, @NonNull ImageView imgProductTask,
      @NonNull LinearLayout layoutAddProduct, @NonNull LinearLayout layoutAddTask,
      @NonNull LinearLayout layoutAddress, @NonNull LinearLayout layoutAmountDue,
      @NonNull LinearLayout layoutAmountPaid, @NonNull LinearLayout layoutAttachment,
      @NonNull LinearLayout layoutAttachment2, @NonNull LinearLayout layoutAttachmentHeader,
      @NonNull LinearLayout layoutBillingShipping, @NonNull LinearLayout layoutCNAmountPaid,
      @NonNull LinearLayout layoutCustomer, @NonNull LinearLayout layoutCustomerHeader,
      @NonNull LinearLayout layoutDepositDue, @NonNull LinearLayout layoutDepositSummary,
      @NonNull LinearLayout layoutDetail, @NonNull LinearLayout layoutDetailHeader,
      @NonNull LinearLayout layoutDiscountSummary, @NonNull LinearLayout layoutInlineDiscount,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutNotesHeader,
      @NonNull LinearLayout layoutProduct, @NonNull LinearLayout layoutProductHeader,
      @NonNull LinearLayout layoutQuantityTotal, @NonNull LinearLayout layoutRounded,
      @NonNull LinearLayout layoutRoundedAmount, @NonNull LinearLayout layoutShippingCostSummary,
      @NonNull LinearLayout layoutSubTotal, @NonNull LinearLayout layoutSummary,
      @NonNull LinearLayout layoutSummaryHeader, @NonNull LinearLayout layoutTask,
      @NonNull LinearLayout layoutTaskHeader, @NonNull LinearLayout layoutTaxMain,
      @NonNull LinearLayout layoutTermsCondition,
      @NonNull LinearLayout layoutTermsConditionHeader, @NonNull LinearLayout layoutTotal,
      @NonNull LinearLayout mainLayout, @NonNull NestedScrollView nestedScrollView,
      @NonNull RecyclerView productRecyclerView, @NonNull RecyclerView recyclerViewQuantity,
      @NonNull RecyclerView recyclerViewTax, @NonNull RecyclerView taskRecyclerView,
      @NonNull LinearLayout taskRecyclerViewLayout, @NonNull TextView tvAddProduct,
      @NonNull TextView tvAddTask, @NonNull TextView tvAmountDueHeader,
      @NonNull TextView tvAmountDueValue, @NonNull TextView tvAmountPaidHeader,
      @NonNull TextView tvAmountPaidValue, @NonNull TextView tvAttachmentDetails,
      @NonNull TextView tvAttachmentHeader, @NonNull TextView tvCNAmountPaidHeader,
      @NonNull TextView tvCNAmountPaidValue, @NonNull TextView tvCustomerHeader,
      @NonNull TextView tvDepositDueHeader, @NonNull TextView tvDepositDueValue,
      @NonNull TextView tvDepositHeader, @NonNull TextView tvDepositValue,
      @NonNull TextView tvDetailHeader, @NonNull TextView tvDiscountHeader,
      @NonNull TextView tvDiscountValue, @NonNull TextView tvInlineDiscountHeader,
      @NonNull TextView tvInlineDiscountValue, @NonNull TextView tvNewCustomer,
      @NonNull TextView tvNotesHeader, @NonNull TextView tvProductHeader,
      @NonNull TextView tvRoundedAmountHeader, @NonNull TextView tvRoundedAmountValue,
      @NonNull TextView tvShippingCostHeader, @NonNull TextView tvShippingCostValue,
      @NonNull TextView tvSubTotalHeader, @NonNull TextView tvSubTotalValue,
      @NonNull TextView tvSummaryHeader, @NonNull TextView tvTaskHeader,
      @NonNull TextView tvTermsConditionHeader, @NonNull TextView tvTotal,
      @NonNull TextView tvTotalValue, @NonNull View viewAttachment, @NonNull View viewDetail,
      @NonNull View viewSummary, @NonNull View viewTask) {
    // Each argument goes into the field of the same name, one to one, and because the fields are
    // final these are the only assignments they ever receive. Many neighbouring parameters share a
    // type, so a swapped argument in bind's call would still compile yet wire a field to the wrong
    // view; parameter order and call order have to stay aligned.
    this.rootView = rootView;
    this.autoCustomerName = autoCustomerName;
    this.edtNotes = edtNotes;
    this.edtTermsCondition = edtTermsCondition;
    this.floatingFramlayout = floatingFramlayout;
    this.frameLayout = frameLayout;
    this.imgAddTask = imgAddTask;
    this.imgAttachment = imgAttachment;
    this.imgCustomerEdit = imgCustomerEdit;
    this.imgCustomerHeader = imgCustomerHeader;
    this.imgCustomerSelection = imgCustomerSelection;
    this.imgDeleteProduct = imgDeleteProduct;
    this.imgDeleteTask = imgDeleteTask;
    this.imgDetailHeader = imgDetailHeader;
    this.imgProductTask = imgProductTask;
    this.layoutAddProduct = layoutAddProduct;
    this.layoutAddTask = layoutAddTask;
    this.layoutAddress = layoutAddress;
    this.layoutAmountDue = layoutAmountDue;
    this.layoutAmountPaid = layoutAmountPaid;
    this.layoutAttachment = layoutAttachment;
    this.layoutAttachment2 = layoutAttachment2;
    this.layoutAttachmentHeader = layoutAttachmentHeader;
    this.layoutBillingShipping = layoutBillingShipping;
    this.layoutCNAmountPaid = layoutCNAmountPaid;
    this.layoutCustomer = layoutCustomer;
    this.layoutCustomerHeader = layoutCustomerHeader;
    this.layoutDepositDue = layoutDepositDue;
    this.layoutDepositSummary = layoutDepositSummary;
    this.layoutDetail = layoutDetail;
    this.layoutDetailHeader = layoutDetailHeader;
    this.layoutDiscountSummary = layoutDiscountSummary;
    this.layoutInlineDiscount = layoutInlineDiscount;
    this.layoutNotes = layoutNotes;
    this.layoutNotesHeader = layoutNotesHeader;
    this.layoutProduct = layoutProduct;
    this.layoutProductHeader = layoutProductHeader;
    this.layoutQuantityTotal = layoutQuantityTotal;
    this.layoutRounded = layoutRounded;
    this.layoutRoundedAmount = layoutRoundedAmount;
    this.layoutShippingCostSummary = layoutShippingCostSummary;
    this.layoutSubTotal = layoutSubTotal;
    this.layoutSummary = layoutSummary;
    this.layoutSummaryHeader = layoutSummaryHeader;
    this.layoutTask = layoutTask;
    this.layoutTaskHeader = layoutTaskHeader;
    this.layoutTaxMain = layoutTaxMain;
    this.layoutTermsCondition = layoutTermsCondition;
    this.layoutTermsConditionHeader = layoutTermsConditionHeader;
    this.layoutTotal = layoutTotal;
    this.mainLayout = mainLayout;
    this.nestedScrollView = nestedScrollView;
    this.productRecyclerView = productRecyclerView;
    this.recyclerViewQuantity = recyclerViewQuantity;
    this.recyclerViewTax = recyclerViewTax;
    this.taskRecyclerView = taskRecyclerView;
    this.taskRecyclerViewLayout = taskRecyclerViewLayout;
    this.tvAddProduct = tvAddProduct;
    this.tvAddTask = tvAddTask;
    this.tvAmountDueHeader = tvAmountDueHeader;
    this.tvAmountDueValue = tvAmountDueValue;
    this.tvAmountPaidHeader = tvAmountPaidHeader;
    this.tvAmountPaidValue = tvAmountPaidValue;
    this.tvAttachmentDetails = tvAttachmentDetails;
    this.tvAttachmentHeader = tvAttachmentHeader;
    this.tvCNAmountPaidHeader = tvCNAmountPaidHeader;
    this.tvCNAmountPaidValue = tvCNAmountPaidValue;
    this.tvCustomerHeader = tvCustomerHeader;
    this.tvDepositDueHeader = tvDepositDueHeader;
    this.tvDepositDueValue = tvDepositDueValue;
    this.tvDepositHeader = tvDepositHeader;
    this.tvDepositValue = tvDepositValue;
    this.tvDetailHeader = tvDetailHeader;
    this.tvDiscountHeader = tvDiscountHeader;
    this.tvDiscountValue = tvDiscountValue;
    this.tvInlineDiscountHeader = tvInlineDiscountHeader;
    this.tvInlineDiscountValue = tvInlineDiscountValue;
    this.tvNewCustomer = tvNewCustomer;
    this.tvNotesHeader = tvNotesHeader;
    this.tvProductHeader = tvProductHeader;
    this.tvRoundedAmountHeader = tvRoundedAmountHeader;
    this.tvRoundedAmountValue = tvRoundedAmountValue;
    this.tvShippingCostHeader = tvShippingCostHeader;
    this.tvShippingCostValue = tvShippingCostValue;
    this.tvSubTotalHeader = tvSubTotalHeader;
    this.tvSubTotalValue = tvSubTotalValue;
    this.tvSummaryHeader = tvSummaryHeader;
    this.tvTaskHeader = tvTaskHeader;
    this.tvTermsConditionHeader = tvTermsConditionHeader;
    this.tvTotal = tvTotal;
    this.tvTotalValue = tvTotalValue;
    this.viewAttachment = viewAttachment;
    this.viewDetail = viewDetail;
    this.viewSummary = viewSummary;
    this.viewTask = viewTask;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower FrameLayout return type, so callers get the
   * root without a cast; it is the same object as the frameLayout field.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the layout and binds it in one step. When attachToParent is true the parent is
   * dereferenced to add the view, so it must be non-null in that case; when false, parent may be
   * null and is only handed to the inflater.
   */
  @NonNull
  public static NewEditFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached: with attachToRoot false the inflater returns the layout's own top
    // view rather than the parent, which is the root bind needs, while a non-null parent still
    // supplies matching layout parameters.
    View root = inflater.inflate(R.layout.new_edit_fragment, parent, false);
    // Adding the view here, after inflation, places it in the parent just as attached inflation
    // would, but keeps root pointing at the layout's top view instead of the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView, so if a required view is missing the exception is
    // thrown after the tree has already been added to the parent.
    return bind(root);
  }

  /**
   * Maps an existing view tree onto a new binding. The given view must be the top of a
   * new_edit_fragment tree and a FrameLayout; each required descendant is found by ID, and the
   * first absent one ends the method with a NullPointerException instead of a binding.
   */
  @NonNull
  public static NewEditFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing ends the search.
    int id;
    // A labeled block: each break missingId skips straight past the return to the error code
    // below, so leaving the block without returning means some lookup failed. The label shares its
    // name with the String declared after the block; Java keeps labels and variables in separate
    // namespaces, so the two do not clash.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the ID that was not
      // found; the error message below depends on this order of steps.
      id = R.id.autoCustomerName;
      // The lookup searches the root's descendants and returns the match typed by its assignment
      // target; a view of another class under this ID would fail with ClassCastException here
      // rather than with the missing-view error.
      AutoCompleteTextView autoCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (autoCustomerName == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so when several views are absent only the first is reported:
      // with both edtNotes and tvTotal missing, the search stops here and the message names
      // edtNotes.
      id = R.id.edtNotes;
      AppCompatEditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.edtTermsCondition;
      AppCompatEditText edtTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (edtTermsCondition == null) {
        break missingId;
      }

      // A FrameLayout descendant is searched like any other view; only the root's FrameLayout is
      // taken without a search, as the next step shows.
      id = R.id.floatingFramlayout;
      FrameLayout floatingFramlayout = ViewBindings.findChildViewById(rootView, id);
      if (floatingFramlayout == null) {
        break missingId;
      }

      // The root fills frameLayout directly, because the child search never returns the view it
      // starts from. The cast throws ClassCastException if the root is not a FrameLayout, and id
      // is left unchanged here since this step has no lookup that can miss.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.imgAddTask;
      ImageView imgAddTask = ViewBindings.findChildViewById(rootView, id);
      if (imgAddTask == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.imgCustomerEdit;
      ImageView imgCustomerEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgCustomerEdit == null) {
        break missingId;
      }

      id = R.id.imgCustomerHeader;
      ImageView imgCustomerHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgCustomerHeader == null) {
        break missingId;
      }

      id = R.id.imgCustomerSelection;
      ImageView imgCustomerSelection = ViewBindings.findChildViewById(rootView, id);
      if (imgCustomerSelection == null) {
        break missingId;
      }

      id = R.id.imgDeleteProduct;
      ImageView imgDeleteProduct = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteProduct == null) {
        break missingId;
      }

      id = R.id.imgDeleteTask;
      ImageView imgDeleteTask = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteTask == null) {
        break missingId;
      }

      id = R.id.imgDetailHeader;
      ImageView imgDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgDetailHeader == null) {
        break missingId;
      }

      id = R.id.imgProductTask;
      ImageView imgProductTask = ViewBindings.findChildViewById(rootView, id);
      if (imgProductTask == null) {
        break missingId;
      }

      // From here the containers are checked; each must exist for bind to succeed, even one a
      // screen keeps hidden, because a view's visibility does not stop it from being found by ID.
      id = R.id.layoutAddProduct;
      LinearLayout layoutAddProduct = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddProduct == null) {
        break missingId;
      }

      id = R.id.layoutAddTask;
      LinearLayout layoutAddTask = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddTask == null) {
        break missingId;
      }

      id = R.id.layoutAddress;
      LinearLayout layoutAddress = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddress == null) {
        break missingId;
      }

      id = R.id.layoutAmountDue;
      LinearLayout layoutAmountDue = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmountDue == null) {
        break missingId;
      }

      id = R.id.layoutAmountPaid;
      LinearLayout layoutAmountPaid = ViewBindings.findChildViewById(rootView, id);
      if (layoutAmountPaid == null) {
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

      id = R.id.layoutBillingShipping;
      LinearLayout layoutBillingShipping = ViewBindings.findChildViewById(rootView, id);
      if (layoutBillingShipping == null) {
        break missingId;
      }

      id = R.id.layoutCNAmountPaid;
      LinearLayout layoutCNAmountPaid = ViewBindings.findChildViewById(rootView, id);
      if (layoutCNAmountPaid == null) {
        break missingId;
      }

      id = R.id.layoutCustomer;
      LinearLayout layoutCustomer = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomer == null) {
        break missingId;
      }

      id = R.id.layoutCustomerHeader;
      LinearLayout layoutCustomerHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomerHeader == null) {
        break missingId;
      }

      id = R.id.layoutDepositDue;
      LinearLayout layoutDepositDue = ViewBindings.findChildViewById(rootView, id);
      if (layoutDepositDue == null) {
        break missingId;
      }

      id = R.id.layoutDepositSummary;
      LinearLayout layoutDepositSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutDepositSummary == null) {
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

      id = R.id.layoutDiscountSummary;
      LinearLayout layoutDiscountSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscountSummary == null) {
        break missingId;
      }

      id = R.id.layoutInlineDiscount;
      LinearLayout layoutInlineDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutInlineDiscount == null) {
        break missingId;
      }

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutNotesHeader;
      LinearLayout layoutNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotesHeader == null) {
        break missingId;
      }

      id = R.id.layoutProduct;
      LinearLayout layoutProduct = ViewBindings.findChildViewById(rootView, id);
      if (layoutProduct == null) {
        break missingId;
      }

      id = R.id.layoutProductHeader;
      LinearLayout layoutProductHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutProductHeader == null) {
        break missingId;
      }

      id = R.id.layoutQuantityTotal;
      LinearLayout layoutQuantityTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuantityTotal == null) {
        break missingId;
      }

      id = R.id.layoutRounded;
      LinearLayout layoutRounded = ViewBindings.findChildViewById(rootView, id);
      if (layoutRounded == null) {
        break missingId;
      }

      id = R.id.layoutRoundedAmount;
      LinearLayout layoutRoundedAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoundedAmount == null) {
        break missingId;
      }

      id = R.id.layoutShippingCostSummary;
      LinearLayout layoutShippingCostSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutShippingCostSummary == null) {
        break missingId;
      }

      id = R.id.layoutSubTotal;
      LinearLayout layoutSubTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubTotal == null) {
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

      id = R.id.layoutTask;
      LinearLayout layoutTask = ViewBindings.findChildViewById(rootView, id);
      if (layoutTask == null) {
        break missingId;
      }

      id = R.id.layoutTaskHeader;
      LinearLayout layoutTaskHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskHeader == null) {
        break missingId;
      }

      id = R.id.layoutTaxMain;
      LinearLayout layoutTaxMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaxMain == null) {
        break missingId;
      }

      id = R.id.layoutTermsCondition;
      LinearLayout layoutTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (layoutTermsCondition == null) {
        break missingId;
      }

      id = R.id.layoutTermsConditionHeader;
      LinearLayout layoutTermsConditionHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutTermsConditionHeader == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      LinearLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      // Searched like any other descendant; a view sitting at the root under this ID would not be
      // found by this search, and bind would throw.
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

      // Each list is required: a layout lacking any one of them produces the missing-view error
      // rather than a binding with a null list.
      id = R.id.productRecyclerView;
      RecyclerView productRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (productRecyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerViewQuantity;
      RecyclerView recyclerViewQuantity = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewQuantity == null) {
        break missingId;
      }

      id = R.id.recyclerViewTax;
      RecyclerView recyclerViewTax = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTax == null) {
        break missingId;
      }

      id = R.id.taskRecyclerView;
      RecyclerView taskRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (taskRecyclerView == null) {
        break missingId;
      }

      // Requested as a LinearLayout under its own ID, so the layout must hold a LinearLayout
      // there, separate from the taskRecyclerView found just before.
      id = R.id.taskRecyclerViewLayout;
      LinearLayout taskRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (taskRecyclerViewLayout == null) {
        break missingId;
      }

      id = R.id.tvAddProduct;
      TextView tvAddProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvAddProduct == null) {
        break missingId;
      }

      id = R.id.tvAddTask;
      TextView tvAddTask = ViewBindings.findChildViewById(rootView, id);
      if (tvAddTask == null) {
        break missingId;
      }

      id = R.id.tvAmountDueHeader;
      TextView tvAmountDueHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountDueHeader == null) {
        break missingId;
      }

      id = R.id.tvAmountDueValue;
      TextView tvAmountDueValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountDueValue == null) {
        break missingId;
      }

      id = R.id.tvAmountPaidHeader;
      TextView tvAmountPaidHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountPaidHeader == null) {
        break missingId;
      }

      id = R.id.tvAmountPaidValue;
      TextView tvAmountPaidValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountPaidValue == null) {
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

      id = R.id.tvCNAmountPaidHeader;
      TextView tvCNAmountPaidHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCNAmountPaidHeader == null) {
        break missingId;
      }

      id = R.id.tvCNAmountPaidValue;
      TextView tvCNAmountPaidValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCNAmountPaidValue == null) {
        break missingId;
      }

      id = R.id.tvCustomerHeader;
      TextView tvCustomerHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerHeader == null) {
        break missingId;
      }

      id = R.id.tvDepositDueHeader;
      TextView tvDepositDueHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDepositDueHeader == null) {
        break missingId;
      }

      id = R.id.tvDepositDueValue;
      TextView tvDepositDueValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDepositDueValue == null) {
        break missingId;
      }

      id = R.id.tvDepositHeader;
      TextView tvDepositHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDepositHeader == null) {
        break missingId;
      }

      id = R.id.tvDepositValue;
      TextView tvDepositValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDepositValue == null) {
        break missingId;
      }

      id = R.id.tvDetailHeader;
      TextView tvDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailHeader == null) {
        break missingId;
      }

      id = R.id.tvDiscountHeader;
      TextView tvDiscountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountHeader == null) {
        break missingId;
      }

      id = R.id.tvDiscountValue;
      TextView tvDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountValue == null) {
        break missingId;
      }

      id = R.id.tvInlineDiscountHeader;
      TextView tvInlineDiscountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInlineDiscountHeader == null) {
        break missingId;
      }

      id = R.id.tvInlineDiscountValue;
      TextView tvInlineDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvInlineDiscountValue == null) {
        break missingId;
      }

      id = R.id.tvNewCustomer;
      TextView tvNewCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvNewCustomer == null) {
        break missingId;
      }

      id = R.id.tvNotesHeader;
      TextView tvNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesHeader == null) {
        break missingId;
      }

      id = R.id.tvProductHeader;
      TextView tvProductHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvProductHeader == null) {
        break missingId;
      }

      id = R.id.tvRoundedAmountHeader;
      TextView tvRoundedAmountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvRoundedAmountHeader == null) {
        break missingId;
      }

      id = R.id.tvRoundedAmountValue;
      TextView tvRoundedAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRoundedAmountValue == null) {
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

      id = R.id.tvSubTotalHeader;
      TextView tvSubTotalHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTotalHeader == null) {
        break missingId;
      }

      id = R.id.tvSubTotalValue;
      TextView tvSubTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTotalValue == null) {
        break missingId;
      }

      id = R.id.tvSummaryHeader;
      TextView tvSummaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryHeader == null) {
        break missingId;
      }

      id = R.id.tvTaskHeader;
      TextView tvTaskHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskHeader == null) {
        break missingId;
      }

      id = R.id.tvTermsConditionHeader;
      TextView tvTermsConditionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsConditionHeader == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tvTotalValue;
      TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalValue == null) {
        break missingId;
      }

      // Plain View lookups still require the view to exist; the broad type relaxes only the class
      // check, not the presence check.
      id = R.id.viewAttachment;
      View viewAttachment = ViewBindings.findChildViewById(rootView, id);
      if (viewAttachment == null) {
        break missingId;
      }

      id = R.id.viewDetail;
      View viewDetail = ViewBindings.findChildViewById(rootView, id);
      if (viewDetail == null) {
        break missingId;
      }

      id = R.id.viewSummary;
      View viewSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary == null) {
        break missingId;
      }

      // Last check in the block; reaching the return below means every lookup before it found its
      // view.
      id = R.id.viewTask;
      View viewTask = ViewBindings.findChildViewById(rootView, id);
      if (viewTask == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. The root is cast to
      // FrameLayout again here; that cast already succeeded for frameLayout, so the first argument
      // and the frameLayout argument are the same object.
      return new NewEditFragmentBinding((FrameLayout) rootView, autoCustomerName, edtNotes,
          edtTermsCondition, floatingFramlayout, frameLayout, imgAddTask, imgAttachment,
          imgCustomerEdit, imgCustomerHeader, imgCustomerSelection, imgDeleteProduct, imgDeleteTask,
          imgDetailHeader, imgProductTask, layoutAddProduct, layoutAddTask, layoutAddress,
          layoutAmountDue, layoutAmountPaid, layoutAttachment, layoutAttachment2,
          layoutAttachmentHeader, layoutBillingShipping, layoutCNAmountPaid, layoutCustomer,
          layoutCustomerHeader, layoutDepositDue, layoutDepositSummary, layoutDetail,
          layoutDetailHeader, layoutDiscountSummary, layoutInlineDiscount, layoutNotes,
          layoutNotesHeader, layoutProduct, layoutProductHeader, layoutQuantityTotal, layoutRounded,
          layoutRoundedAmount, layoutShippingCostSummary, layoutSubTotal, layoutSummary,
          layoutSummaryHeader, layoutTask, layoutTaskHeader, layoutTaxMain, layoutTermsCondition,
          layoutTermsConditionHeader, layoutTotal, mainLayout, nestedScrollView, productRecyclerView,
          recyclerViewQuantity, recyclerViewTax, taskRecyclerView, taskRecyclerViewLayout,
          tvAddProduct, tvAddTask, tvAmountDueHeader, tvAmountDueValue, tvAmountPaidHeader,
          tvAmountPaidValue, tvAttachmentDetails, tvAttachmentHeader, tvCNAmountPaidHeader,
          tvCNAmountPaidValue, tvCustomerHeader, tvDepositDueHeader, tvDepositDueValue,
          tvDepositHeader, tvDepositValue, tvDetailHeader, tvDiscountHeader, tvDiscountValue,
          tvInlineDiscountHeader, tvInlineDiscountValue, tvNewCustomer, tvNotesHeader,
          tvProductHeader, tvRoundedAmountHeader, tvRoundedAmountValue, tvShippingCostHeader,
          tvShippingCostValue, tvSubTotalHeader, tvSubTotalValue, tvSummaryHeader, tvTaskHeader,
          tvTermsConditionHeader, tvTotal, tvTotalValue, viewAttachment, viewDetail, viewSummary,
          viewTask);
    }
    // Only reached through a break, so id is the first required ID that was absent.
    // getResourceName turns that integer into its full resource name, so the message names the
    // view rather than showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is appended to a fixed prefix and thrown as a NullPointerException;
    // callers of inflate or bind get no partial binding to fall back on.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
