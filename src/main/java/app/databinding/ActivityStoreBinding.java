/*
 * Wraps the activity_moon_store layout by finding twenty-three required child views by id and
 * holding them in public final fields next to a private root. Both inflate overloads build the
 * view tree and pass it to bind, and callers may also call bind directly on a tree they inflated
 * themselves. Every path therefore ends in the same checks. bind searches in a fixed order and
 * stops at the first view that is absent, then throws a NullPointerException naming that id, so it
 * never returns a half-filled binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityStoreBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed LinearLayout because bind casts the root to that type; it is
   * reachable only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnTryForFree;

  @NonNull
  public final LinearLayout layoutOtherPurchase;

  @NonNull
  public final LinearLayout layoutSelect;

  @NonNull
  public final LinearLayout layoutTryFF;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final LinearLayout otherPlansLayout;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout relativeCurve;

  @NonNull
  public final LinearLayout relativeLayoutMain;

  @NonNull
  public final RelativeLayout relativeMain;

  @NonNull
  public final TextView tvDaysTrial;

  @NonNull
  public final TextView tvI;

  @NonNull
  public final TextView tvI1;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvMorePlans;

  @NonNull
  public final TextView tvNoRecord;

  @NonNull
  public final TextView tvOtherPurchase;

  @NonNull
  public final TextView tvPP;

  @NonNull
  public final TextView tvRenewDesc;

  @NonNull
  public final TextView tvRestorePurchase;

  @NonNull
  public final TextView tvSt;

  @NonNull
  public final TextView tvTerms;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null; the constructor only stores the arguments.
   */
  private ActivityStoreBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnTryForFree, @NonNull LinearLayout layoutOtherPurchase,
      @NonNull LinearLayout layoutSelect, @NonNull LinearLayout layoutTryFF,
      @NonNull RelativeLayout mainLayout, @NonNull LinearLayout otherPlansLayout,
      @NonNull LinearLayout priceLayout, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout relativeCurve, @NonNull LinearLayout relativeLayoutMain,
      @NonNull RelativeLayout relativeMain, @NonNull TextView tvDaysTrial, @NonNull TextView tvI,
      @NonNull TextView tvI1, @NonNull TextView tvLogin, @NonNull TextView tvMorePlans,
      @NonNull TextView tvNoRecord, @NonNull TextView tvOtherPurchase, @NonNull TextView tvPP,
      @NonNull TextView tvRenewDesc, @NonNull TextView tvRestorePurchase, @NonNull TextView tvSt,
      @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.btnTryForFree = btnTryForFree;
    this.layoutOtherPurchase = layoutOtherPurchase;
    this.layoutSelect = layoutSelect;
    this.layoutTryFF = layoutTryFF;
    this.mainLayout = mainLayout;
    this.otherPlansLayout = otherPlansLayout;
    this.priceLayout = priceLayout;
    this.recyclerView = recyclerView;
    this.relativeCurve = relativeCurve;
    this.relativeLayoutMain = relativeLayoutMain;
    this.relativeMain = relativeMain;
    this.tvDaysTrial = tvDaysTrial;
    this.tvI = tvI;
    this.tvI1 = tvI1;
    this.tvLogin = tvLogin;
    this.tvMorePlans = tvMorePlans;
    this.tvNoRecord = tvNoRecord;
    this.tvOtherPurchase = tvOtherPurchase;
    this.tvPP = tvPP;
    this.tvRenewDesc = tvRenewDesc;
    this.tvRestorePurchase = tvRestorePurchase;
    this.tvSt = tvSt;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout params from the XML are
   * not resolved against any parent.
   */
  @NonNull
  public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here so that it returns the layout's own root rather than
    // parent; parent still supplies layout params for that root, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_moon_store, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout that holds every required id among its descendants, or the
   * cast or a lookup fails.
   */
  @NonNull
  public static ActivityStoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before it searches, so when a break leaves the labeled block, id still
    // holds the id that failed. For example, if btnTryForFree is found but layoutOtherPurchase is
    // not, the block exits with id = R.id.layoutOtherPurchase and no later view is looked up.
    missingId: {
      id = R.id.btnTryForFree;
      // ViewBindings.findChildViewById searches the root's children and their subtrees and returns
      // null when nothing has the id; the root's own id is not matched.
      TextView btnTryForFree = ViewBindings.findChildViewById(rootView, id);
      if (btnTryForFree == null) {
        break missingId;
      }

      id = R.id.layoutOtherPurchase;
      LinearLayout layoutOtherPurchase = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtherPurchase == null) {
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

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.otherPlansLayout;
      LinearLayout otherPlansLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherPlansLayout == null) {
        break missingId;
      }

      id = R.id.priceLayout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.relativeCurve;
      RelativeLayout relativeCurve = ViewBindings.findChildViewById(rootView, id);
      if (relativeCurve == null) {
        break missingId;
      }

      id = R.id.relativeLayoutMain;
      // The generic lookup is cast on assignment, so a view with this id that is not a
      // LinearLayout throws ClassCastException here instead of the missing-id error.
      LinearLayout relativeLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutMain == null) {
        break missingId;
      }

      id = R.id.relativeMain;
      RelativeLayout relativeMain = ViewBindings.findChildViewById(rootView, id);
      if (relativeMain == null) {
        break missingId;
      }

      id = R.id.tvDaysTrial;
      TextView tvDaysTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysTrial == null) {
        break missingId;
      }

      id = R.id.tvI;
      TextView tvI = ViewBindings.findChildViewById(rootView, id);
      if (tvI == null) {
        break missingId;
      }

      id = R.id.tvI1;
      TextView tvI1 = ViewBindings.findChildViewById(rootView, id);
      if (tvI1 == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvMorePlans;
      TextView tvMorePlans = ViewBindings.findChildViewById(rootView, id);
      if (tvMorePlans == null) {
        break missingId;
      }

      id = R.id.tvNoRecord;
      TextView tvNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecord == null) {
        break missingId;
      }

      id = R.id.tvOtherPurchase;
      TextView tvOtherPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherPurchase == null) {
        break missingId;
      }

      id = R.id.tvPP;
      TextView tvPP = ViewBindings.findChildViewById(rootView, id);
      if (tvPP == null) {
        break missingId;
      }

      id = R.id.tvRenewDesc;
      TextView tvRenewDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewDesc == null) {
        break missingId;
      }

      id = R.id.tvRestorePurchase;
      TextView tvRestorePurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvRestorePurchase == null) {
        break missingId;
      }

      id = R.id.tvSt;
      TextView tvSt = ViewBindings.findChildViewById(rootView, id);
      if (tvSt == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded; the root cast to LinearLayout is not
      // checked earlier and throws ClassCastException for another root type.
      return new ActivityStoreBinding((LinearLayout) rootView, btnTryForFree,
          layoutOtherPurchase, layoutSelect, layoutTryFF, mainLayout, otherPlansLayout, priceLayout,
          recyclerView, relativeCurve, relativeLayoutMain, relativeMain, tvDaysTrial, tvI, tvI1,
          tvLogin, tvMorePlans, tvNoRecord, tvOtherPurchase, tvPP, tvRenewDesc, tvRestorePurchase,
          tvSt, tvTerms);
    }
    // getResourceName turns the numeric id into the package:type/entry form, so the message reads
    // like "Missing required view with ID: <package>:id/layoutOtherPurchase" instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, so once the layout is corrected, a second missing
    // view shows up on the next call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
