/*
 * Gives typed access to the views of the activity_plan_subscription_tt layout, whose root is a
 * NestedScrollView. The one-argument inflate delegates to the three-argument one with no parent.
 * That form inflates the layout and passes the root to bind. bind looks up 33 required children in
 * a fixed order, each by its own id, and throws on the first that is absent, naming it. Only when
 * every lookup succeeds does it build an instance whose public fields are final; getRoot then
 * returns the same view bind received.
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

public final class PlanSubscriptionBinding2 implements ViewBinding {
  /**
   * Held as a NestedScrollView. bind casts the incoming view to this type only after all 33
   * lookups pass, so a root of another type fails with a ClassCastException instead of the
   * missing-view exception.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView btnTryForFree;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final LinearLayout layoutDiscount;

  @NonNull
  public final LinearLayout layoutPlan;

  @NonNull
  public final LinearLayout layoutSelect;

  @NonNull
  public final LinearLayout layoutTryFF;

  @NonNull
  public final LinearLayout linearActionBar;

  @NonNull
  public final LinearLayout mainLinear;

  /**
   * Both RecyclerView fields are only located by bind. This binding attaches no adapter or layout
   * manager, so code using it must set both before any items can appear.
   */
  @NonNull
  public final RecyclerView recyclerDot;

  @NonNull
  public final RecyclerView recyclerPlan;

  /**
   * Each SegmentedButton is stored in its own field. bind sets no selection and no listener on
   * them or on segmentedGroup.
   */
  @NonNull
  public final SegmentedButton segmentedButtonMonthly;

  @NonNull
  public final SegmentedButton segmentedButtonThreeYearly;

  @NonNull
  public final SegmentedButton segmentedButtonTwoYearly;

  @NonNull
  public final SegmentedButton segmentedButtonYearly;

  @NonNull
  public final SegmentedButtonGroup segmentedGroup;

  @NonNull
  public final LinearLayout tryForFreeInnerLayout;

  @NonNull
  public final LinearLayout tryForFreeLayout;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvEverySeconds;

  @NonNull
  public final TextView tvLargeTextActionBar;

  @NonNull
  public final TextView tvMultiBusiness;

  @NonNull
  public final TextView tvNativeSupport;

  @NonNull
  public final TextView tvOfflineSupport;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvRenewDesc;

  @NonNull
  public final TextView tvRestore;

  @NonNull
  public final TextView tvRestorePurchase;

  @NonNull
  public final TextView tvSmallTextActionBar;

  @NonNull
  public final TextView tvSubTerms;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvTimerFacility;

  @NonNull
  public final TextView tvTrackHours;

  @NonNull
  public final TextView tvTryForFree;

  /**
   * Private, so the only way to get an instance is through bind after every argument has been
   * found. The parameter order matches the order in which bind passes the views.
   */
  private PlanSubscriptionBinding2(@NonNull NestedScrollView rootView,
      @NonNull TextView btnTryForFree, @NonNull ImageView imgClose,
      @NonNull LinearLayout layoutDiscount, @NonNull LinearLayout layoutPlan,
      @NonNull LinearLayout layoutSelect, @NonNull LinearLayout layoutTryFF,
      @NonNull LinearLayout linearActionBar, @NonNull LinearLayout mainLinear,
      @NonNull RecyclerView recyclerDot, @NonNull RecyclerView recyclerPlan,
      @NonNull SegmentedButton segmentedButtonMonthly,
      @NonNull SegmentedButton segmentedButtonThreeYearly,
      @NonNull SegmentedButton segmentedButtonTwoYearly,
      @NonNull SegmentedButton segmentedButtonYearly,
      @NonNull SegmentedButtonGroup segmentedGroup,
      @NonNull LinearLayout tryForFreeInnerLayout, @NonNull LinearLayout tryForFreeLayout,
      @NonNull TextView tvDiscount, @NonNull TextView tvEverySeconds,
      @NonNull TextView tvLargeTextActionBar, @NonNull TextView tvMultiBusiness,
      @NonNull TextView tvNativeSupport, @NonNull TextView tvOfflineSupport,
      @NonNull TextView tvPrivacy, @NonNull TextView tvRenewDesc, @NonNull TextView tvRestore,
      @NonNull TextView tvRestorePurchase, @NonNull TextView tvSmallTextActionBar,
      @NonNull TextView tvSubTerms, @NonNull TextView tvTerms, @NonNull TextView tvTimerFacility,
      @NonNull TextView tvTrackHours, @NonNull TextView tvTryForFree) {
    // Plain assignment only: no listener, text or visibility is set here, so every view keeps what
    // the layout defined.
    this.rootView = rootView;
    this.btnTryForFree = btnTryForFree;
    this.imgClose = imgClose;
    this.layoutDiscount = layoutDiscount;
    this.layoutPlan = layoutPlan;
    this.layoutSelect = layoutSelect;
    this.layoutTryFF = layoutTryFF;
    this.linearActionBar = linearActionBar;
    this.mainLinear = mainLinear;
    this.recyclerDot = recyclerDot;
    this.recyclerPlan = recyclerPlan;
    this.segmentedButtonMonthly = segmentedButtonMonthly;
    this.segmentedButtonThreeYearly = segmentedButtonThreeYearly;
    this.segmentedButtonTwoYearly = segmentedButtonTwoYearly;
    this.segmentedButtonYearly = segmentedButtonYearly;
    this.segmentedGroup = segmentedGroup;
    this.tryForFreeInnerLayout = tryForFreeInnerLayout;
    this.tryForFreeLayout = tryForFreeLayout;
    this.tvDiscount = tvDiscount;
    this.tvEverySeconds = tvEverySeconds;
    this.tvLargeTextActionBar = tvLargeTextActionBar;
    this.tvMultiBusiness = tvMultiBusiness;
    this.tvNativeSupport = tvNativeSupport;
    this.tvOfflineSupport = tvOfflineSupport;
    this.tvPrivacy = tvPrivacy;
    this.tvRenewDesc = tvRenewDesc;
    this.tvRestore = tvRestore;
    this.tvRestorePurchase = tvRestorePurchase;
    this.tvSmallTextActionBar = tvSmallTextActionBar;
    this.tvSubTerms = tvSubTerms;
    this.tvTerms = tvTerms;
    this.tvTimerFacility = tvTimerFacility;
    this.tvTrackHours = tvTrackHours;
    this.tvTryForFree = tvTryForFree;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false). Without a parent, the root's layout parameters
   * are not generated from one.
   */
  @NonNull
  public static PlanSubscriptionBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanSubscriptionBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it uses parent only to create layout parameters. This
    // method's own flag then decides whether addView runs, and true with a null parent fails there
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_plan_subscription_tt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanSubscriptionBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is overwritten before every lookup, so a break leaves it naming the first absent view.
    // For example, with segmentedButtonYearly missing, the thirteen lookups before it succeed, the
    // exception names segmentedButtonYearly, and nothing after it is searched.
    missingId: {
      id = R.id.btnTryForFree;
      // Each lookup assigns to a typed local, so a view with the right id but an incompatible
      // class throws a ClassCastException at that line. It is not reported as missing.
      TextView btnTryForFree = ViewBindings.findChildViewById(rootView, id);
      if (btnTryForFree == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.layoutDiscount;
      LinearLayout layoutDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscount == null) {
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

      id = R.id.linearActionBar;
      LinearLayout linearActionBar = ViewBindings.findChildViewById(rootView, id);
      if (linearActionBar == null) {
        break missingId;
      }

      // Found by searching beneath the root, so mainLinear is a descendant container, never the
      // root NestedScrollView itself.
      id = R.id.mainLinear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.recyclerDot;
      RecyclerView recyclerDot = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDot == null) {
        break missingId;
      }

      id = R.id.recyclerPlan;
      RecyclerView recyclerPlan = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPlan == null) {
        break missingId;
      }

      // The four buttons are checked in the order Monthly, ThreeYearly, TwoYearly, Yearly. When
      // more than one is absent, this order decides which id is reported.
      id = R.id.segmentedButtonMonthly;
      SegmentedButton segmentedButtonMonthly = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonMonthly == null) {
        break missingId;
      }

      id = R.id.segmentedButtonThreeYearly;
      SegmentedButton segmentedButtonThreeYearly = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonThreeYearly == null) {
        break missingId;
      }

      id = R.id.segmentedButtonTwoYearly;
      SegmentedButton segmentedButtonTwoYearly = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonTwoYearly == null) {
        break missingId;
      }

      id = R.id.segmentedButtonYearly;
      SegmentedButton segmentedButtonYearly = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonYearly == null) {
        break missingId;
      }

      // Resolved separately by its own id. bind does not check that the four buttons above are
      // children of this group.
      id = R.id.segmentedGroup;
      SegmentedButtonGroup segmentedGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedGroup == null) {
        break missingId;
      }

      id = R.id.tryForFreeInnerLayout;
      LinearLayout tryForFreeInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryForFreeInnerLayout == null) {
        break missingId;
      }

      id = R.id.tryForFreeLayout;
      LinearLayout tryForFreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryForFreeLayout == null) {
        break missingId;
      }

      // The remaining sixteen lookups are all TextViews. Reordering these blocks changes only
      // which id a failure reports, not the resulting binding.
      id = R.id.tvDiscount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tvEverySeconds;
      TextView tvEverySeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvEverySeconds == null) {
        break missingId;
      }

      id = R.id.tvLargeTextActionBar;
      TextView tvLargeTextActionBar = ViewBindings.findChildViewById(rootView, id);
      if (tvLargeTextActionBar == null) {
        break missingId;
      }

      id = R.id.tvMultiBusiness;
      TextView tvMultiBusiness = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiBusiness == null) {
        break missingId;
      }

      id = R.id.tvNativeSupport;
      TextView tvNativeSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeSupport == null) {
        break missingId;
      }

      id = R.id.tvOfflineSupport;
      TextView tvOfflineSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineSupport == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvRenewDesc;
      TextView tvRenewDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewDesc == null) {
        break missingId;
      }

      id = R.id.tvRestore;
      TextView tvRestore = ViewBindings.findChildViewById(rootView, id);
      if (tvRestore == null) {
        break missingId;
      }

      id = R.id.tvRestorePurchase;
      TextView tvRestorePurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvRestorePurchase == null) {
        break missingId;
      }

      id = R.id.tvSmallTextActionBar;
      TextView tvSmallTextActionBar = ViewBindings.findChildViewById(rootView, id);
      if (tvSmallTextActionBar == null) {
        break missingId;
      }

      id = R.id.tvSubTerms;
      TextView tvSubTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTerms == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.tvTimerFacility;
      TextView tvTimerFacility = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerFacility == null) {
        break missingId;
      }

      id = R.id.tvTrackHours;
      TextView tvTrackHours = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackHours == null) {
        break missingId;
      }

      id = R.id.tvTryForFree;
      TextView tvTryForFree = ViewBindings.findChildViewById(rootView, id);
      if (tvTryForFree == null) {
        break missingId;
      }

      // Runs only after all 33 lookups returned views. The argument order must stay aligned with
      // the private constructor: many parameters share the type TextView, so a swap would still
      // compile but put views in the wrong fields.
      return new PlanSubscriptionBinding2((NestedScrollView) rootView, btnTryForFree, imgClose,
          layoutDiscount, layoutPlan, layoutSelect, layoutTryFF, linearActionBar, mainLinear,
          recyclerDot, recyclerPlan, segmentedButtonMonthly, segmentedButtonThreeYearly,
          segmentedButtonTwoYearly, segmentedButtonYearly, segmentedGroup, tryForFreeInnerLayout,
          tryForFreeLayout, tvDiscount, tvEverySeconds, tvLargeTextActionBar, tvMultiBusiness,
          tvNativeSupport, tvOfflineSupport, tvPrivacy, tvRenewDesc, tvRestore, tvRestorePurchase,
          tvSmallTextActionBar, tvSubTerms, tvTerms, tvTimerFacility, tvTrackHours, tvTryForFree);
    }
    // getResourceName turns the stored id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on failure; this exception, naming the first missing view, ends the
    // call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
