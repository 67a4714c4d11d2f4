/*
 * Holds typed, non-null references to the views of the dashboard_filter_layout resource, whose
 * root is a LinearLayout, so callers can reach each check box, header, value text and container
 * without doing their own ID lookups. A caller can inflate the layout through inflate, which hands
 * the new tree to bind. A caller can also pass a tree it inflated itself straight to bind. bind
 * resolves every required ID below the root in one fixed order and builds the binding only once
 * all of them are found. The first absent ID ends the lookup with an exception that names it, and
 * a finished instance never changes, because every field is final and set once by the private
 * constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Implements ViewBinding so generic code can ask for the root through getRoot. Instances can only
 * come from bind, because the constructor is private.
 */
public final class DashboardFilterBinding implements ViewBinding {
  /**
   * The very object passed to bind, cast to LinearLayout. It is private, so callers reach it only
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * All 23 check boxes from here down are found by a resource ID spelled exactly like the field
   * name. If any one of them is absent from the tree, bind throws instead of leaving the field
   * null.
   */
  @NonNull
  public final CheckBox checkBoxAll;

  @NonNull
  public final CheckBox checkBoxBill;

  @NonNull
  public final CheckBox checkBoxCredit;

  @NonNull
  public final CheckBox checkBoxDebitNote;

  @NonNull
  public final CheckBox checkBoxDraft;

  @NonNull
  public final CheckBox checkBoxEstimates;

  @NonNull
  public final CheckBox checkBoxExpenses;

  @NonNull
  public final CheckBox checkBoxInvoices;

  @NonNull
  public final CheckBox checkBoxNetProfit;

  @NonNull
  public final CheckBox checkBoxOutStanding;

  @NonNull
  public final CheckBox checkBoxOverdue;

  @NonNull
  public final CheckBox checkBoxPaymentMade;

  @NonNull
  public final CheckBox checkBoxPayments;

  @NonNull
  public final CheckBox checkBoxProformaInvoices;

  @NonNull
  public final CheckBox checkBoxPurchaseOrder;

  @NonNull
  public final CheckBox checkBoxRecentActivity;

  @NonNull
  public final CheckBox checkBoxSales;

  @NonNull
  public final CheckBox checkBoxThisMonth;

  @NonNull
  public final CheckBox checkBoxThisWeek;

  @NonNull
  public final CheckBox checkBoxTimeLog;

  @NonNull
  public final CheckBox checkBoxTimer;

  @NonNull
  public final CheckBox checkBoxToday;

  @NonNull
  public final CheckBox checkBoxTopCustomers;

  /**
   * Declared as ImageView, so if a view of another type sits under either ID, bind throws
   * ClassCastException at the assignment, not the missing-view exception.
   */
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDone;

  /**
   * These five containers are typed LinearLayout and are looked up only below the root. Renaming
   * one of their IDs in the layout without matching it here makes every bind call fail.
   */
  @NonNull
  public final LinearLayout layoutContact;

  @NonNull
  public final LinearLayout layoutDateFilter;

  @NonNull
  public final LinearLayout linearMiPOS;

  @NonNull
  public final LinearLayout linearTT;

  @NonNull
  public final LinearLayout llTimer;

  /**
   * The only ScrollView reference. Like every lookup in bind, it is searched for among the root's
   * descendants and never matched against the root itself.
   */
  @NonNull
  public final ScrollView scrollViewMiPoS;

  @NonNull
  public final TextView tvContactHeader;

  /**
   * Bound from the tvContactValue ID and passed in as the tvContactValue constructor argument.
   * Only the field name differs, so search for the ID name when tracing where this text view comes
   * from.
   */
  @NonNull
  public final TextView contactValueText;

  @NonNull
  public final TextView tvDateFilterHeader;

  @NonNull
  public final TextView tvDateFilterValue;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvSettingHeader;

  /**
   * These five are typed as plain View, so any widget found under their IDs is accepted without a
   * narrower cast. Only View-level members, such as visibility, are reachable through them.
   */
  @NonNull
  public final View viewDraftInvoice;

  @NonNull
  public final View viewEstimate;

  @NonNull
  public final View viewProformaInvoice;

  @NonNull
  public final View viewTimelog;

  @NonNull
  public final View viewTimer;

  /**
   * Private, so every instance goes through bind, which guarantees each argument is a non-null
   * view from the same tree. The parameter order must match the call at the end of bind one for
   * one: many parameters share a type, so a swapped pair would still compile.
   */
  private DashboardFilterBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBoxAll,
      @NonNull CheckBox checkBoxBill, @NonNull CheckBox checkBoxCredit,
      @NonNull CheckBox checkBoxDebitNote, @NonNull CheckBox checkBoxDraft,
      @NonNull CheckBox checkBoxEstimates, @NonNull CheckBox checkBoxExpenses,
      @NonNull CheckBox checkBoxInvoices, @NonNull CheckBox checkBoxNetProfit,
      @NonNull CheckBox checkBoxOutStanding, @NonNull CheckBox checkBoxOverdue,
      @NonNull CheckBox checkBoxPaymentMade, @NonNull CheckBox checkBoxPayments,
      @NonNull CheckBox checkBoxProformaInvoices, @NonNull CheckBox checkBoxPurchaseOrder,
      @NonNull CheckBox checkBoxRecentActivity, @NonNull CheckBox checkBoxSales,
      @NonNull CheckBox checkBoxThisMonth, @NonNull CheckBox checkBoxThisWeek,
      @NonNull CheckBox checkBoxTimeLog, @NonNull CheckBox checkBoxTimer,
      @NonNull CheckBox checkBoxToday, @NonNull CheckBox checkBoxTopCustomers,
      @NonNull ImageView imgBack, @NonNull ImageView imgDone, @NonNull LinearLayout layoutContact,
      @NonNull LinearLayout layoutDateFilter, @NonNull LinearLayout linearMiPOS,
      @NonNull LinearLayout linearTT, @NonNull LinearLayout llTimer,
      @NonNull ScrollView scrollViewMiPoS, @NonNull TextView tvContactHeader,
      @NonNull TextView tvContactValue, @NonNull TextView tvDateFilterHeader,
      @NonNull TextView tvDateFilterValue, @NonNull TextView tvHeader,
      @NonNull TextView tvSettingHeader, @NonNull View viewDraftInvoice, @NonNull View viewEstimate,
      @NonNull View viewProformaInvoice, @NonNull View viewTimelog, @NonNull View viewTimer) {
    // Every assignment below stores a reference to a view that stays owned by the inflated tree.
    // The binding does not detach or copy anything.
    this.rootView = rootView;
    this.checkBoxAll = checkBoxAll;
    this.checkBoxBill = checkBoxBill;
    this.checkBoxCredit = checkBoxCredit;
    this.checkBoxDebitNote = checkBoxDebitNote;
    this.checkBoxDraft = checkBoxDraft;
    this.checkBoxEstimates = checkBoxEstimates;
    this.checkBoxExpenses = checkBoxExpenses;
    this.checkBoxInvoices = checkBoxInvoices;
    this.checkBoxNetProfit = checkBoxNetProfit;
    this.checkBoxOutStanding = checkBoxOutStanding;
    this.checkBoxOverdue = checkBoxOverdue;
    this.checkBoxPaymentMade = checkBoxPaymentMade;
    this.checkBoxPayments = checkBoxPayments;
    this.checkBoxProformaInvoices = checkBoxProformaInvoices;
    this.checkBoxPurchaseOrder = checkBoxPurchaseOrder;
    this.checkBoxRecentActivity = checkBoxRecentActivity;
    this.checkBoxSales = checkBoxSales;
    this.checkBoxThisMonth = checkBoxThisMonth;
    this.checkBoxThisWeek = checkBoxThisWeek;
    this.checkBoxTimeLog = checkBoxTimeLog;
    this.checkBoxTimer = checkBoxTimer;
    this.checkBoxToday = checkBoxToday;
    this.checkBoxTopCustomers = checkBoxTopCustomers;
    this.imgBack = imgBack;
    this.imgDone = imgDone;
    this.layoutContact = layoutContact;
    this.layoutDateFilter = layoutDateFilter;
    this.linearMiPOS = linearMiPOS;
    this.linearTT = linearTT;
    this.llTimer = llTimer;
    this.scrollViewMiPoS = scrollViewMiPoS;
    this.tvContactHeader = tvContactHeader;
    // The tvContactValue argument is stored in contactValueText. This is the one place where a
    // field name and its ID name differ.
    this.contactValueText = tvContactValue;
    this.tvDateFilterHeader = tvDateFilterHeader;
    this.tvDateFilterValue = tvDateFilterValue;
    this.tvHeader = tvHeader;
    this.tvSettingHeader = tvSettingHeader;
    this.viewDraftInvoice = viewDraftInvoice;
    this.viewEstimate = viewEstimate;
    this.viewProformaInvoice = viewProformaInvoice;
    this.viewTimelog = viewTimelog;
    this.viewTimer = viewTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. The inflate call always passes false for
   * attachment, so the returned view is the layout's own root rather than the parent. The parent
   * is still given so that the root's layout parameters are generated from it.
   */
  @NonNull
  public static DashboardFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dashboard_filter_layout, parent, false);
    // Attaching by hand after inflation keeps root as the layout's own view. When attachToParent
    // is true, parent must be non-null, because addView is called on it directly. When it is
    // false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any ID absent from the freshly inflated tree shows up here as the exception thrown by bind.
    // In that case the binding is never returned.
    return bind(root);
  }

  /**
   * Looks up all 42 required views below rootView, in the same order as the fields, and builds the
   * binding only when every one is found. rootView must also be a LinearLayout, or the final cast
   * throws ClassCastException after all lookups have succeeded.
   */
  @NonNull
  public static DashboardFilterBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. It is reassigned before each search, so on a break
    // it names exactly the view that was not found.
    int id;
    // Labelled block used as one exit for every failed lookup. Any break jumps past the return to
    // the exception code below, so only a fully resolved tree reaches the constructor.
    missingId: {
      id = R.id.checkBoxAll;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself. Its generic result is cast to CheckBox at this assignment.
      CheckBox checkBoxAll = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxAll == null) {
        break missingId;
      }

      id = R.id.checkBoxBill;
      CheckBox checkBoxBill = ViewBindings.findChildViewById(rootView, id);
      // Example: if checkBoxAll is found but checkBoxBill is not, id still holds R.id.checkBoxBill
      // when this break runs, and the thrown message reports that name.
      if (checkBoxBill == null) {
        break missingId;
      }

      id = R.id.checkBoxCredit;
      CheckBox checkBoxCredit = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxCredit == null) {
        break missingId;
      }

      id = R.id.checkBoxDebitNote;
      CheckBox checkBoxDebitNote = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDebitNote == null) {
        break missingId;
      }

      id = R.id.checkBoxDraft;
      CheckBox checkBoxDraft = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDraft == null) {
        break missingId;
      }

      id = R.id.checkBoxEstimates;
      CheckBox checkBoxEstimates = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxEstimates == null) {
        break missingId;
      }

      id = R.id.checkBoxExpenses;
      CheckBox checkBoxExpenses = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxExpenses == null) {
        break missingId;
      }

      id = R.id.checkBoxInvoices;
      CheckBox checkBoxInvoices = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxInvoices == null) {
        break missingId;
      }

      id = R.id.checkBoxNetProfit;
      CheckBox checkBoxNetProfit = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxNetProfit == null) {
        break missingId;
      }

      id = R.id.checkBoxOutStanding;
      CheckBox checkBoxOutStanding = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxOutStanding == null) {
        break missingId;
      }

      id = R.id.checkBoxOverdue;
      CheckBox checkBoxOverdue = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxOverdue == null) {
        break missingId;
      }

      id = R.id.checkBoxPaymentMade;
      CheckBox checkBoxPaymentMade = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPaymentMade == null) {
        break missingId;
      }

      id = R.id.checkBoxPayments;
      CheckBox checkBoxPayments = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPayments == null) {
        break missingId;
      }

      id = R.id.checkBoxProformaInvoices;
      CheckBox checkBoxProformaInvoices = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxProformaInvoices == null) {
        break missingId;
      }

      id = R.id.checkBoxPurchaseOrder;
      CheckBox checkBoxPurchaseOrder = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPurchaseOrder == null) {
        break missingId;
      }

      id = R.id.checkBoxRecentActivity;
      CheckBox checkBoxRecentActivity = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxRecentActivity == null) {
        break missingId;
      }

      id = R.id.checkBoxSales;
      CheckBox checkBoxSales = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSales == null) {
        break missingId;
      }

      id = R.id.checkBoxThisMonth;
      CheckBox checkBoxThisMonth = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxThisMonth == null) {
        break missingId;
      }

      id = R.id.checkBoxThisWeek;
      CheckBox checkBoxThisWeek = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxThisWeek == null) {
        break missingId;
      }

      id = R.id.checkBoxTimeLog;
      CheckBox checkBoxTimeLog = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTimeLog == null) {
        break missingId;
      }

      id = R.id.checkBoxTimer;
      CheckBox checkBoxTimer = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTimer == null) {
        break missingId;
      }

      id = R.id.checkBoxToday;
      CheckBox checkBoxToday = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxToday == null) {
        break missingId;
      }

      id = R.id.checkBoxTopCustomers;
      CheckBox checkBoxTopCustomers = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTopCustomers == null) {
        break missingId;
      }

      // From here the lookups switch from check boxes to other widget types. The order of these
      // blocks decides only which absent ID gets reported first, not whether binding succeeds.
      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDone;
      ImageView imgDone = ViewBindings.findChildViewById(rootView, id);
      if (imgDone == null) {
        break missingId;
      }

      id = R.id.layoutContact;
      LinearLayout layoutContact = ViewBindings.findChildViewById(rootView, id);
      if (layoutContact == null) {
        break missingId;
      }

      id = R.id.layoutDateFilter;
      LinearLayout layoutDateFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateFilter == null) {
        break missingId;
      }

      id = R.id.linearMiPOS;
      LinearLayout linearMiPOS = ViewBindings.findChildViewById(rootView, id);
      if (linearMiPOS == null) {
        break missingId;
      }

      id = R.id.linearTT;
      LinearLayout linearTT = ViewBindings.findChildViewById(rootView, id);
      if (linearTT == null) {
        break missingId;
      }

      id = R.id.llTimer;
      LinearLayout llTimer = ViewBindings.findChildViewById(rootView, id);
      if (llTimer == null) {
        break missingId;
      }

      id = R.id.scrollViewMiPoS;
      ScrollView scrollViewMiPoS = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewMiPoS == null) {
        break missingId;
      }

      id = R.id.tvContactHeader;
      TextView tvContactHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvContactHeader == null) {
        break missingId;
      }

      // This lookup uses the tvContactValue ID, and its result is later stored in the
      // contactValueText field.
      id = R.id.tvContactValue;
      TextView tvContactValue = ViewBindings.findChildViewById(rootView, id);
      if (tvContactValue == null) {
        break missingId;
      }

      id = R.id.tvDateFilterHeader;
      TextView tvDateFilterHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDateFilterHeader == null) {
        break missingId;
      }

      id = R.id.tvDateFilterValue;
      TextView tvDateFilterValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDateFilterValue == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvSettingHeader;
      TextView tvSettingHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingHeader == null) {
        break missingId;
      }

      // A plain View result needs no narrower cast, so this and the next four lookups can fail
      // only by returning null.
      id = R.id.viewDraftInvoice;
      View viewDraftInvoice = ViewBindings.findChildViewById(rootView, id);
      if (viewDraftInvoice == null) {
        break missingId;
      }

      id = R.id.viewEstimate;
      View viewEstimate = ViewBindings.findChildViewById(rootView, id);
      if (viewEstimate == null) {
        break missingId;
      }

      id = R.id.viewProformaInvoice;
      View viewProformaInvoice = ViewBindings.findChildViewById(rootView, id);
      if (viewProformaInvoice == null) {
        break missingId;
      }

      id = R.id.viewTimelog;
      View viewTimelog = ViewBindings.findChildViewById(rootView, id);
      if (viewTimelog == null) {
        break missingId;
      }

      // The last lookup. Passing it means every one of the 42 locals in this block holds a
      // non-null view.
      id = R.id.viewTimer;
      View viewTimer = ViewBindings.findChildViewById(rootView, id);
      if (viewTimer == null) {
        break missingId;
      }

      // Every local is non-null here, because each lookup above either succeeded or broke out of
      // the block. The root is cast only now, after all the searches.
      return new DashboardFilterBinding((LinearLayout) rootView, checkBoxAll, checkBoxBill,
          checkBoxCredit, checkBoxDebitNote, checkBoxDraft, checkBoxEstimates, checkBoxExpenses,
          checkBoxInvoices, checkBoxNetProfit, checkBoxOutStanding, checkBoxOverdue,
          checkBoxPaymentMade, checkBoxPayments, checkBoxProformaInvoices, checkBoxPurchaseOrder,
          checkBoxRecentActivity, checkBoxSales, checkBoxThisMonth, checkBoxThisWeek,
          checkBoxTimeLog, checkBoxTimer, checkBoxToday, checkBoxTopCustomers, imgBack, imgDone,
          layoutContact, layoutDateFilter, linearMiPOS, linearTT, llTimer, scrollViewMiPoS,
          tvContactHeader, tvContactValue, tvDateFilterHeader, tvDateFilterValue, tvHeader,
          tvSettingHeader, viewDraftInvoice, viewEstimate, viewProformaInvoice, viewTimelog,
          viewTimer);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message, and throws Resources.NotFoundException itself if
    // the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
