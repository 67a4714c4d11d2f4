/*
 * Turns the activity_plan_subscription layout into typed references for twenty-six required
 * children under a NestedScrollView root. Both inflate overloads end in bind: the one-argument
 * form passes no parent and no attaching, while the three-argument form lets a parent supply
 * layout parameters and optionally adds the root to it. bind finds each child by id in
 * alphabetical order of id name and either builds the binding or throws naming the first id not
 * found. Three fields are renamed from their ids: tryForFreeButton from R.id.btnTryForFree,
 * selectLayout from R.id.layoutSelect and plansRecycler from R.id.recyclerPlan.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.timetracker.R;

public final class PlanSubscriptionBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to NestedScrollView, so a differently typed top view
   * fails with ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed TextView rather than Button, so only TextView and View methods are available on it. It
   * is found under R.id.btnTryForFree.
   */
  @NonNull
  public final TextView tryForFreeButton;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgHelp;

  @NonNull
  public final ImageView imgPlanLine;

  @NonNull
  public final LinearLayout layoutPlan;

  /**
   * Holds the view found under R.id.layoutSelect.
   */
  @NonNull
  public final LinearLayout selectLayout;

  @NonNull
  public final LinearLayout layoutTryFF;

  @NonNull
  public final LinearLayout linearDesc;

  @NonNull
  public final LinearLayout linearPlanStatus;

  @NonNull
  public final LinearLayout mainLinear;

  /**
   * Holds the RecyclerView found under R.id.recyclerPlan. No adapter or layout manager is set on
   * it here.
   */
  @NonNull
  public final RecyclerView plansRecycler;

  /**
   * The monthly and yearly buttons and their group are held as three separate references. The
   * binding does not check that the buttons sit inside segmentedGroup.
   */
  @NonNull
  public final SegmentedButton segmentedButtonMonthly;

  @NonNull
  public final SegmentedButton segmentedButtonYearly;

  @NonNull
  public final SegmentedButtonGroup segmentedGroup;

  @NonNull
  public final TextView tvBilledDesc;

  @NonNull
  public final TextView tvCloud;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvNative;

  @NonNull
  public final TextView tvOffline;

  @NonNull
  public final TextView tvPlanStatus;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvProfInvoice;

  @NonNull
  public final TextView tvRestorePurchase;

  @NonNull
  public final TextView tvTerms;

  /**
   * Private; only bind calls it, passing twenty-seven positional arguments whose order must match
   * this list. Many of them share a type (thirteen TextViews, six LinearLayouts, three
   * ImageViews), so a swap would compile but bind the wrong views.
   */
  private PlanSubscriptionBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView btnTryForFree, @NonNull ImageView imgClose, @NonNull ImageView imgHelp,
      @NonNull ImageView imgPlanLine, @NonNull LinearLayout layoutPlan,
      @NonNull LinearLayout layoutSelect, @NonNull LinearLayout layoutTryFF,
      @NonNull LinearLayout linearDesc, @NonNull LinearLayout linearPlanStatus,
      @NonNull LinearLayout mainLinear, @NonNull RecyclerView recyclerPlan,
      @NonNull SegmentedButton segmentedButtonMonthly, @NonNull SegmentedButton segmentedButtonYearly,
      @NonNull SegmentedButtonGroup segmentedGroup, @NonNull TextView tvBilledDesc,
      @NonNull TextView tvCloud, @NonNull TextView tvDesc, @NonNull TextView tvDiscount,
      @NonNull TextView tvLogin, @NonNull TextView tvNative, @NonNull TextView tvOffline,
      @NonNull TextView tvPlanStatus, @NonNull TextView tvPrivacy, @NonNull TextView tvProfInvoice,
      @NonNull TextView tvRestorePurchase, @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.tryForFreeButton = btnTryForFree;
    this.imgClose = imgClose;
    this.imgHelp = imgHelp;
    this.imgPlanLine = imgPlanLine;
    this.layoutPlan = layoutPlan;
    this.selectLayout = layoutSelect;
    this.layoutTryFF = layoutTryFF;
    this.linearDesc = linearDesc;
    this.linearPlanStatus = linearPlanStatus;
    this.mainLinear = mainLinear;
    this.plansRecycler = recyclerPlan;
    this.segmentedButtonMonthly = segmentedButtonMonthly;
    this.segmentedButtonYearly = segmentedButtonYearly;
    this.segmentedGroup = segmentedGroup;
    this.tvBilledDesc = tvBilledDesc;
    this.tvCloud = tvCloud;
    this.tvDesc = tvDesc;
    this.tvDiscount = tvDiscount;
    this.tvLogin = tvLogin;
    this.tvNative = tvNative;
    this.tvOffline = tvOffline;
    this.tvPlanStatus = tvPlanStatus;
    this.tvPrivacy = tvPrivacy;
    this.tvProfInvoice = tvProfInvoice;
    this.tvRestorePurchase = tvRestorePurchase;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and false. The root gets no
   * parent-derived layout parameters and is left for the caller to attach.
   */
  @NonNull
  public static PlanSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching; attaching happens below only on request.
    // With attachToParent true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_plan_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanSubscriptionBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing id is reported after the block.
    int id;
    // Each step sets id first, so a break exits with id naming the view just sought. The block is
    // left by return only after all twenty-six lookups succeed.
    missingId: {
      id = R.id.btnTryForFree;
      TextView btnTryForFree = ViewBindings.findChildViewById(rootView, id);
      if (btnTryForFree == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgHelp;
      ImageView imgHelp = ViewBindings.findChildViewById(rootView, id);
      if (imgHelp == null) {
        break missingId;
      }

      id = R.id.imgPlanLine;
      ImageView imgPlanLine = ViewBindings.findChildViewById(rootView, id);
      if (imgPlanLine == null) {
        break missingId;
      }

      id = R.id.layoutPlan;
      LinearLayout layoutPlan = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlan == null) {
        break missingId;
      }

      id = R.id.layoutSelect;
      LinearLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = R.id.layoutTryFF;
      LinearLayout layoutTryFF = ViewBindings.findChildViewById(rootView, id);
      if (layoutTryFF == null) {
        break missingId;
      }

      id = R.id.linearDesc;
      LinearLayout linearDesc = ViewBindings.findChildViewById(rootView, id);
      if (linearDesc == null) {
        break missingId;
      }

      id = R.id.linearPlanStatus;
      LinearLayout linearPlanStatus = ViewBindings.findChildViewById(rootView, id);
      if (linearPlanStatus == null) {
        break missingId;
      }

      id = R.id.mainLinear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.recyclerPlan;
      RecyclerView recyclerPlan = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPlan == null) {
        break missingId;
      }

      // Monthly is looked up before yearly, and both before segmentedGroup. So a layout missing
      // both yearly and the group reports yearly.
      id = R.id.segmentedButtonMonthly;
      SegmentedButton segmentedButtonMonthly = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonMonthly == null) {
        break missingId;
      }

      id = R.id.segmentedButtonYearly;
      SegmentedButton segmentedButtonYearly = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonYearly == null) {
        break missingId;
      }

      id = R.id.segmentedGroup;
      SegmentedButtonGroup segmentedGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedGroup == null) {
        break missingId;
      }

      // The twelve tv-prefixed TextViews follow in alphabetical order. A view of the wrong type
      // under one of these ids fails with ClassCastException at the assignment, because the lookup
      // result is cast to the local's type; it does not reach the missing-view branch.
      id = R.id.tvBilledDesc;
      TextView tvBilledDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBilledDesc == null) {
        break missingId;
      }

      id = R.id.tvCloud;
      TextView tvCloud = ViewBindings.findChildViewById(rootView, id);
      if (tvCloud == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvDiscount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvNative;
      TextView tvNative = ViewBindings.findChildViewById(rootView, id);
      if (tvNative == null) {
        break missingId;
      }

      id = R.id.tvOffline;
      TextView tvOffline = ViewBindings.findChildViewById(rootView, id);
      if (tvOffline == null) {
        break missingId;
      }

      id = R.id.tvPlanStatus;
      TextView tvPlanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanStatus == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvProfInvoice;
      TextView tvProfInvoice = ViewBindings.findChildViewById(rootView, id);
      if (tvProfInvoice == null) {
        break missingId;
      }

      id = R.id.tvRestorePurchase;
      TextView tvRestorePurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvRestorePurchase == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // Argument order here mirrors the constructor parameter list, not the field names; for
      // example, btnTryForFree fills tryForFreeButton.
      return new PlanSubscriptionBinding((NestedScrollView) rootView, btnTryForFree, imgClose,
          imgHelp, imgPlanLine, layoutPlan, layoutSelect, layoutTryFF, linearDesc, linearPlanStatus,
          mainLinear, recyclerPlan, segmentedButtonMonthly, segmentedButtonYearly, segmentedGroup,
          tvBilledDesc, tvCloud, tvDesc, tvDiscount, tvLogin, tvNative, tvOffline, tvPlanStatus,
          tvPrivacy, tvProfInvoice, tvRestorePurchase, tvTerms);
    }
    // For example, if every view except tvTerms is found, the last check breaks with id equal to
    // R.id.tvTerms. The thrown NullPointerException then carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
