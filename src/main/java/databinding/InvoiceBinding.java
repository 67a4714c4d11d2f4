/*
 * Gives typed access to the views of the detail_layout resource, so callers can use fields instead
 * of repeated id lookups. A caller either goes through inflate, which builds the layout, may add
 * it to a parent and then delegates to bind, or passes an already inflated root straight to bind.
 * bind resolves every required child id in a fixed sequence and stops at the first absent one,
 * throwing with that id's resource name. Otherwise it hands all found views to the private
 * constructor. The resulting object only holds the references; it sets no text, adapters or
 * visibility on any view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Every public field is final and set once by the private constructor, and only bind calls that
 * constructor, so no field here is ever null once an instance exists.
 */
public final class InvoiceBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object bind received, narrowed to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind looks this view up first, so a layout lacking it fails before any other id is checked.
   */
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final ImageView imgSignature;

  @NonNull
  public final LinearLayout layoutAmountDue;

  @NonNull
  public final LinearLayout layoutAmountPaid;

  @NonNull
  public final LinearLayout layoutAttachment;

  @NonNull
  public final LinearLayout layoutCNAmountPaid;

  @NonNull
  public final LinearLayout layoutDepositDue;

  @NonNull
  public final LinearLayout layoutDepositSummary;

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
  public final LinearLayout layoutQuantity;

  @NonNull
  public final LinearLayout layoutRounded;

  @NonNull
  public final LinearLayout layoutRoundedAmount;

  @NonNull
  public final LinearLayout layoutShippingCostSummary;

  @NonNull
  public final LinearLayout layoutSignature;

  @NonNull
  public final LinearLayout layoutSignatureAttachment;

  @NonNull
  public final LinearLayout layoutSignatureHeader;

  @NonNull
  public final LinearLayout layoutSignatureInner;

  @NonNull
  public final LinearLayout layoutSubTotal;

  @NonNull
  public final LinearLayout layoutSummary;

  @NonNull
  public final LinearLayout layoutSummaryHeader;

  @NonNull
  public final LinearLayout layoutTask;

  /**
   * Among the layout containers here, this is the only one typed RelativeLayout. Changing its tag
   * in the layout without changing this type makes bind fail with a cast error instead of the
   * missing-view message.
   */
  @NonNull
  public final RelativeLayout layoutTaskHeader;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final LinearLayout layoutTermsCondition;

  @NonNull
  public final LinearLayout layoutTermsConditionHeader;

  @NonNull
  public final LinearLayout layoutTotal;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * None of the RecyclerView fields gets an adapter or layout manager here; the caller must attach
   * those before any rows can show.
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
   * Both toolbar containers are required lookups. Any variant of the layout that bind is used on
   * must declare both ids, even if one of them is never shown.
   */
  @NonNull
  public final LinearLayout toolBarLayoutPhone;

  @NonNull
  public final LinearLayout toolBarLayoutTablet;

  @NonNull
  public final TextView tvAmountDueHeader;

  @NonNull
  public final TextView tvAmountDueValue;

  @NonNull
  public final TextView tvAmountHeader;

  @NonNull
  public final TextView tvAmountPaidHeader;

  @NonNull
  public final TextView tvAmountPaidValue;

  @NonNull
  public final TextView tvAttachmentDetails;

  @NonNull
  public final TextView tvCNAmountPaidHeader;

  @NonNull
  public final TextView tvCNAmountPaidValue;

  @NonNull
  public final TextView tvDepositDueHeader;

  @NonNull
  public final TextView tvDepositDueValue;

  @NonNull
  public final TextView tvDepositHeader;

  @NonNull
  public final TextView tvDepositValue;

  @NonNull
  public final TextView tvDiscountHeader;

  @NonNull
  public final TextView tvDiscountValue;

  @NonNull
  public final TextView tvInlineDiscountHeader;

  @NonNull
  public final TextView tvInlineDiscountValue;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvNotesHeader;

  @NonNull
  public final TextView tvProductHeader;

  @NonNull
  public final TextView tvRateHeader;

  @NonNull
  public final TextView tvRoundedAmountHeader;

  @NonNull
  public final TextView tvRoundedAmountValue;

  @NonNull
  public final TextView tvShippingCostHeader;

  @NonNull
  public final TextView tvShippingCostValue;

  @NonNull
  public final TextView tvSignatureDetails;

  @NonNull
  public final TextView tvSignatureHeader;

  @NonNull
  public final TextView tvSubTotalHeader;

  @NonNull
  public final TextView tvSubTotalValue;

  @NonNull
  public final TextView tvSummaryHeader;

  @NonNull
  public final TextView tvTaskHeader;

  @NonNull
  public final TextView tvTermsCondition;

  @NonNull
  public final TextView tvTermsConditionHeader;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalValue;

  /**
   * Typed as plain View, so bind accepts any widget class declared under this id.
   */
  @NonNull
  public final View viewAttachment;

  @NonNull
  public final View viewSummary;

  /**
   * Bound from the resource id view_Task, which is a different id from the one behind viewTask
   * below. Renaming either id in the layout breaks only its own lookup.
   */
  @NonNull
  public final View viewTaskSection;

  @NonNull
  public final View viewTask;

  /**
   * Parameters arrive in the same order as the fields, and bind must pass them in that order. Many
   * share the type LinearLayout or TextView, so swapping two neighbours would still compile but
   * would bind the wrong views.
   */
  private InvoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull ImageView imgAttachment, @NonNull ImageView imgSignature,
      @NonNull LinearLayout layoutAmountDue, @NonNull LinearLayout layoutAmountPaid,
      @NonNull LinearLayout layoutAttachment, @NonNull LinearLayout layoutCNAmountPaid,
      @NonNull LinearLayout layoutDepositDue, @NonNull LinearLayout layoutDepositSummary,
      @NonNull LinearLayout layoutDiscountSummary, @NonNull LinearLayout layoutInlineDiscount,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutNotesHeader,
      @NonNull LinearLayout layoutProduct, @NonNull LinearLayout layoutProductHeader,
      @NonNull LinearLayout layoutQuantity, @NonNull LinearLayout layoutRounded,
      @NonNull LinearLayout layoutRoundedAmount, @NonNull LinearLayout layoutShippingCostSummary,
      @NonNull LinearLayout layoutSignature, @NonNull LinearLayout layoutSignatureAttachment,
      @NonNull LinearLayout layoutSignatureHeader, @NonNull LinearLayout layoutSignatureInner,
      @NonNull LinearLayout layoutSubTotal, @NonNull LinearLayout layoutSummary,
      @NonNull LinearLayout layoutSummaryHeader, @NonNull LinearLayout layoutTask,
      @NonNull RelativeLayout layoutTaskHeader, @NonNull LinearLayout layoutTax,
      @NonNull LinearLayout layoutTermsCondition, @NonNull LinearLayout layoutTermsConditionHeader,
      @NonNull LinearLayout layoutTotal, @NonNull LinearLayout mainLayout,
      @NonNull RecyclerView productRecyclerView, @NonNull RecyclerView recyclerViewQuantity,
      @NonNull RecyclerView recyclerViewTax, @NonNull RecyclerView taskRecyclerView,
      @NonNull LinearLayout toolBarLayoutPhone, @NonNull LinearLayout toolBarLayoutTablet,
      @NonNull TextView tvAmountDueHeader, @NonNull TextView tvAmountDueValue,
      @NonNull TextView tvAmountHeader, @NonNull TextView tvAmountPaidHeader,
      @NonNull TextView tvAmountPaidValue, @NonNull TextView tvAttachmentDetails,
      @NonNull TextView tvCNAmountPaidHeader, @NonNull TextView tvCNAmountPaidValue,
      @NonNull TextView tvDepositDueHeader, @NonNull TextView tvDepositDueValue,
      @NonNull TextView tvDepositHeader, @NonNull TextView tvDepositValue,
      @NonNull TextView tvDiscountHeader, @NonNull TextView tvDiscountValue,
      @NonNull TextView tvInlineDiscountHeader, @NonNull TextView tvInlineDiscountValue,
      @NonNull TextView tvNotes, @NonNull TextView tvNotesHeader, @NonNull TextView tvProductHeader,
      @NonNull TextView tvRateHeader, @NonNull TextView tvRoundedAmountHeader,
      @NonNull TextView tvRoundedAmountValue, @NonNull TextView tvShippingCostHeader,
      @NonNull TextView tvShippingCostValue, @NonNull TextView tvSignatureDetails,
      @NonNull TextView tvSignatureHeader, @NonNull TextView tvSubTotalHeader,
      @NonNull TextView tvSubTotalValue, @NonNull TextView tvSummaryHeader,
      @NonNull TextView tvTaskHeader, @NonNull TextView tvTermsCondition,
      @NonNull TextView tvTermsConditionHeader, @NonNull TextView tvTotal,
      @NonNull TextView tvTotalValue, @NonNull View viewAttachment, @NonNull View viewSummary,
      @NonNull View viewTaskSection, @NonNull View viewTask) {
    // Only references are stored here; nothing is copied or configured, so later changes made
    // through a field show on screen at once.
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imgAttachment = imgAttachment;
    this.imgSignature = imgSignature;
    this.layoutAmountDue = layoutAmountDue;
    this.layoutAmountPaid = layoutAmountPaid;
    this.layoutAttachment = layoutAttachment;
    this.layoutCNAmountPaid = layoutCNAmountPaid;
    this.layoutDepositDue = layoutDepositDue;
    this.layoutDepositSummary = layoutDepositSummary;
    this.layoutDiscountSummary = layoutDiscountSummary;
    this.layoutInlineDiscount = layoutInlineDiscount;
    this.layoutNotes = layoutNotes;
    this.layoutNotesHeader = layoutNotesHeader;
    this.layoutProduct = layoutProduct;
    this.layoutProductHeader = layoutProductHeader;
    this.layoutQuantity = layoutQuantity;
    this.layoutRounded = layoutRounded;
    this.layoutRoundedAmount = layoutRoundedAmount;
    this.layoutShippingCostSummary = layoutShippingCostSummary;
    this.layoutSignature = layoutSignature;
    this.layoutSignatureAttachment = layoutSignatureAttachment;
    this.layoutSignatureHeader = layoutSignatureHeader;
    this.layoutSignatureInner = layoutSignatureInner;
    this.layoutSubTotal = layoutSubTotal;
    this.layoutSummary = layoutSummary;
    this.layoutSummaryHeader = layoutSummaryHeader;
    this.layoutTask = layoutTask;
    this.layoutTaskHeader = layoutTaskHeader;
    this.layoutTax = layoutTax;
    this.layoutTermsCondition = layoutTermsCondition;
    this.layoutTermsConditionHeader = layoutTermsConditionHeader;
    this.layoutTotal = layoutTotal;
    this.mainLayout = mainLayout;
    this.productRecyclerView = productRecyclerView;
    this.recyclerViewQuantity = recyclerViewQuantity;
    this.recyclerViewTax = recyclerViewTax;
    this.taskRecyclerView = taskRecyclerView;
    this.toolBarLayoutPhone = toolBarLayoutPhone;
    this.toolBarLayoutTablet = toolBarLayoutTablet;
    this.tvAmountDueHeader = tvAmountDueHeader;
    this.tvAmountDueValue = tvAmountDueValue;
    this.tvAmountHeader = tvAmountHeader;
    this.tvAmountPaidHeader = tvAmountPaidHeader;
    this.tvAmountPaidValue = tvAmountPaidValue;
    this.tvAttachmentDetails = tvAttachmentDetails;
    this.tvCNAmountPaidHeader = tvCNAmountPaidHeader;
    this.tvCNAmountPaidValue = tvCNAmountPaidValue;
    this.tvDepositDueHeader = tvDepositDueHeader;
    this.tvDepositDueValue = tvDepositDueValue;
    this.tvDepositHeader = tvDepositHeader;
    this.tvDepositValue = tvDepositValue;
    this.tvDiscountHeader = tvDiscountHeader;
    this.tvDiscountValue = tvDiscountValue;
    this.tvInlineDiscountHeader = tvInlineDiscountHeader;
    this.tvInlineDiscountValue = tvInlineDiscountValue;
    this.tvNotes = tvNotes;
    this.tvNotesHeader = tvNotesHeader;
    this.tvProductHeader = tvProductHeader;
    this.tvRateHeader = tvRateHeader;
    this.tvRoundedAmountHeader = tvRoundedAmountHeader;
    this.tvRoundedAmountValue = tvRoundedAmountValue;
    this.tvShippingCostHeader = tvShippingCostHeader;
    this.tvShippingCostValue = tvShippingCostValue;
    this.tvSignatureDetails = tvSignatureDetails;
    this.tvSignatureHeader = tvSignatureHeader;
    this.tvSubTotalHeader = tvSubTotalHeader;
    this.tvSubTotalValue = tvSubTotalValue;
    this.tvSummaryHeader = tvSummaryHeader;
    this.tvTaskHeader = tvTaskHeader;
    this.tvTermsCondition = tvTermsCondition;
    this.tvTermsConditionHeader = tvTermsConditionHeader;
    this.tvTotal = tvTotal;
    this.tvTotalValue = tvTotalValue;
    this.viewAttachment = viewAttachment;
    this.viewSummary = viewSummary;
    this.viewTaskSection = viewTaskSection;
    this.viewTask = viewTask;
  }

  /**
   * Satisfies ViewBinding by returning the inflated or supplied root, narrowed to LinearLayout so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. When attachToParent is true, parent must be
   * non-null, because it receives the new root through addView.
   */
  @NonNull
  public static InvoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated without attaching, so the returned view is the layout's own
    // root rather than the parent. Passing parent still lets the inflater work out the root's
    // layout parameters from it.
    View root = inflater.inflate(R.layout.detail_layout, parent, false);
    // Attaching here, instead of through the inflater flag, keeps root pointing at the new layout
    // in both cases. bind therefore always searches the same subtree.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing required id surfaces only after the root has
    // already joined the parent.
    return bind(root);
  }

  /**
   * Resolves views in an already inflated hierarchy. The root must be a LinearLayout, and every
   * listed id must appear among its descendants, or this throws instead of returning.
   */
  @NonNull
  public static InvoiceBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    // The labeled block acts as an early exit. Any break skips the constructor call and falls
    // through to the throw below, with id still holding the lookup that failed.
    missingId: {
      // The id is stored before each lookup so the error path can name it. For example, if
      // headerLayout is found but imgAttachment is not, id equals R.id.imgAttachment when the
      // break fires.
      id = R.id.headerLayout;
      // findChildViewById searches the root's descendants and yields null when none carries the
      // id. Its generic return is cast to the declared type, so a view of another class under this
      // id throws ClassCastException here rather than breaking out.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.imgSignature;
      ImageView imgSignature = ViewBindings.findChildViewById(rootView, id);
      if (imgSignature == null) {
        break missingId;
      }

      // The amount, deposit, discount and shipping rows are looked up one by one in this chain,
      // and a single absent row aborts binding of the whole layout.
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

      id = R.id.layoutCNAmountPaid;
      LinearLayout layoutCNAmountPaid = ViewBindings.findChildViewById(rootView, id);
      if (layoutCNAmountPaid == null) {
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

      id = R.id.layoutQuantity;
      LinearLayout layoutQuantity = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuantity == null) {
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

      id = R.id.layoutSignature;
      LinearLayout layoutSignature = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignature == null) {
        break missingId;
      }

      id = R.id.layoutSignatureAttachment;
      LinearLayout layoutSignatureAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignatureAttachment == null) {
        break missingId;
      }

      id = R.id.layoutSignatureHeader;
      LinearLayout layoutSignatureHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignatureHeader == null) {
        break missingId;
      }

      id = R.id.layoutSignatureInner;
      LinearLayout layoutSignatureInner = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignatureInner == null) {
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

      // Declared as RelativeLayout to match the field type; a LinearLayout under this id would
      // fail the cast instead of being reported as missing.
      id = R.id.layoutTaskHeader;
      RelativeLayout layoutTaskHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskHeader == null) {
        break missingId;
      }

      id = R.id.layoutTax;
      LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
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

      // mainLayout is looked up like any other descendant, so it must carry its own id in the
      // layout rather than being the root itself.
      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The four RecyclerView lookups run in sequence; the first one absent stops the chain, so
      // later ones are never searched.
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

      id = R.id.toolBarLayoutPhone;
      LinearLayout toolBarLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutPhone == null) {
        break missingId;
      }

      // Like the phone toolbar just above, the tablet toolbar is mandatory here; binding does not
      // depend on the device's screen size.
      id = R.id.toolBarLayoutTablet;
      LinearLayout toolBarLayoutTablet = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutTablet == null) {
        break missingId;
      }

      // From here on, the TextView lookups are in alphabetical order of their ids. The first
      // missing one in that order is the one named in the error.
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

      id = R.id.tvAmountHeader;
      TextView tvAmountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountHeader == null) {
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

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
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

      id = R.id.tvRateHeader;
      TextView tvRateHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvRateHeader == null) {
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

      // Signature and attachment detail texts are required even though the image views for those
      // sections were looked up near the start.
      id = R.id.tvSignatureDetails;
      TextView tvSignatureDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvSignatureDetails == null) {
        break missingId;
      }

      id = R.id.tvSignatureHeader;
      TextView tvSignatureHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSignatureHeader == null) {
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

      id = R.id.tvTermsCondition;
      TextView tvTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsCondition == null) {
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

      // Accepted as a plain View, so this lookup can only fail through absence, never through a
      // type mismatch.
      id = R.id.viewAttachment;
      View viewAttachment = ViewBindings.findChildViewById(rootView, id);
      if (viewAttachment == null) {
        break missingId;
      }

      id = R.id.viewSummary;
      View viewSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary == null) {
        break missingId;
      }

      // The id view_Task feeds the field viewTaskSection, while the next lookup feeds viewTask.
      // The two lookups are independent and both must succeed.
      id = R.id.view_Task;
      View viewTaskSection = ViewBindings.findChildViewById(rootView, id);
      if (viewTaskSection == null) {
        break missingId;
      }

      // This is the final lookup; reaching the return below means every required id was found.
      id = R.id.viewTask;
      View viewTask = ViewBindings.findChildViewById(rootView, id);
      if (viewTask == null) {
        break missingId;
      }

      // The root cast runs only after all lookups succeed. If the root is not a LinearLayout, the
      // failure is a ClassCastException rather than the missing-view error.
      return new InvoiceBinding((LinearLayout) rootView, headerLayout, imgAttachment, imgSignature,
          layoutAmountDue, layoutAmountPaid, layoutAttachment, layoutCNAmountPaid,
          layoutDepositDue, layoutDepositSummary, layoutDiscountSummary, layoutInlineDiscount,
          layoutNotes, layoutNotesHeader, layoutProduct, layoutProductHeader, layoutQuantity,
          layoutRounded, layoutRoundedAmount, layoutShippingCostSummary, layoutSignature,
          layoutSignatureAttachment, layoutSignatureHeader, layoutSignatureInner, layoutSubTotal,
          layoutSummary, layoutSummaryHeader, layoutTask, layoutTaskHeader, layoutTax,
          layoutTermsCondition, layoutTermsConditionHeader, layoutTotal, mainLayout,
          productRecyclerView, recyclerViewQuantity, recyclerViewTax, taskRecyclerView,
          toolBarLayoutPhone, toolBarLayoutTablet, tvAmountDueHeader, tvAmountDueValue,
          tvAmountHeader, tvAmountPaidHeader, tvAmountPaidValue, tvAttachmentDetails,
          tvCNAmountPaidHeader, tvCNAmountPaidValue, tvDepositDueHeader, tvDepositDueValue,
          tvDepositHeader, tvDepositValue, tvDiscountHeader, tvDiscountValue, tvInlineDiscountHeader,
          tvInlineDiscountValue, tvNotes, tvNotesHeader, tvProductHeader, tvRateHeader,
          tvRoundedAmountHeader, tvRoundedAmountValue, tvShippingCostHeader, tvShippingCostValue,
          tvSignatureDetails, tvSignatureHeader, tvSubTotalHeader, tvSubTotalValue,
          tvSummaryHeader, tvTaskHeader, tvTermsCondition, tvTermsConditionHeader, tvTotal,
          tvTotalValue, viewAttachment, viewSummary, viewTaskSection, viewTask);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // <package>:id/<entry>, for example <package>:id/tvTotal when that lookup failed. It throws
    // Resources.NotFoundException if the id has no name in the current resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the resource name tells the caller which id the layout
    // lacks, instead of returning a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
