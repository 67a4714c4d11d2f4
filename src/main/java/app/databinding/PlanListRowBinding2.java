/*
 * Holds every view of the R.layout.plan_list_row_tt row in final fields: a LinearLayout root and
 * 41 required descendants. inflate builds the tree and delegates to bind. bind looks up each
 * descendant by id in a fixed order, casts the root for planListRowRelative, and passes everything
 * positionally to the private constructor. The first failed lookup ends bind with an exception
 * naming that id, so a binding object always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class PlanListRowBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, which is what bind assigns the R.id.btnTryForFree view to, so the layout
   * element must be a TextView or subclass.
   */
  @NonNull
  public final TextView btnTryForFree;

  /**
   * The field name is camelCase, but the layout id is R.id.card_view.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivBestValue;

  /**
   * Holds a TextView, while its neighbour ivBestValue is an ImageView; their ids are
   * R.id.iv_bestValueText and R.id.iv_bestValue.
   */
  @NonNull
  public final TextView ivBestValueText;

  /**
   * ivRight1 to ivRight10 are ten separate ImageViews, one per id from R.id.iv_right1 to
   * R.id.iv_right10. There is no array, so code that treats them alike must name each field.
   */
  @NonNull
  public final ImageView ivRight1;

  @NonNull
  public final ImageView ivRight10;

  @NonNull
  public final ImageView ivRight2;

  @NonNull
  public final ImageView ivRight3;

  @NonNull
  public final ImageView ivRight4;

  @NonNull
  public final ImageView ivRight5;

  @NonNull
  public final ImageView ivRight6;

  @NonNull
  public final ImageView ivRight7;

  @NonNull
  public final ImageView ivRight8;

  @NonNull
  public final ImageView ivRight9;

  @NonNull
  public final LinearLayout layoutChangePlan;

  @NonNull
  public final LinearLayout layoutSelect;

  @NonNull
  public final LinearLayout linearPlan;

  @NonNull
  public final LinearLayout llSpinnerMain;

  /**
   * The only RelativeLayout in the binding, found by R.id.mainLayout.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  /**
   * Not a child lookup: bind sets this to the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout planListRowRelative;

  /**
   * Two Spinners, R.id.spin_business and R.id.spin_user. Both are required, so a layout without
   * either one makes bind throw.
   */
  @NonNull
  public final Spinner spinBusiness;

  @NonNull
  public final Spinner spinUser;

  @NonNull
  public final TextView tvBusinessTitle;

  @NonNull
  public final TextView tvBusinesses;

  @NonNull
  public final TextView tvCloudSync;

  @NonNull
  public final TextView tvContacts;

  @NonNull
  public final TextView tvContactsTitle;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvEmailChat;

  @NonNull
  public final TextView tvEverySeconds;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvHeaderOffer;

  /**
   * The field is spelled tvHeaderNew, while the layout id and constructor parameter are
   * tvHeadernew, so search for both spellings when tracing it.
   */
  @NonNull
  public final TextView tvHeaderNew;

  @NonNull
  public final TextView tvInvoiceTracking;

  @NonNull
  public final TextView tvNativeSupport;

  @NonNull
  public final TextView tvOfflineSupport;

  @NonNull
  public final TextView tvOnePlan;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvRecurring;

  @NonNull
  public final TextView tvTimeDuration;

  @NonNull
  public final TextView tvTimerFacility;

  @NonNull
  public final TextView tvUnlimitedInvoice;

  /**
   * Parameters follow the lexicographic order of the ids, which puts ivRight10 between ivRight1
   * and ivRight2. The call in bind uses the same order. Because many neighbours share a type, a
   * shifted argument would compile and yet bind the wrong view.
   */
  private PlanListRowBinding2(@NonNull LinearLayout rootView, @NonNull TextView btnTryForFree,
      @NonNull CardView cardView, @NonNull ImageView ivBestValue,
      @NonNull TextView ivBestValueText, @NonNull ImageView ivRight1,
      @NonNull ImageView ivRight10, @NonNull ImageView ivRight2, @NonNull ImageView ivRight3,
      @NonNull ImageView ivRight4, @NonNull ImageView ivRight5, @NonNull ImageView ivRight6,
      @NonNull ImageView ivRight7, @NonNull ImageView ivRight8, @NonNull ImageView ivRight9,
      @NonNull LinearLayout layoutChangePlan, @NonNull LinearLayout layoutSelect,
      @NonNull LinearLayout linearPlan, @NonNull LinearLayout llSpinnerMain,
      @NonNull RelativeLayout mainLayout, @NonNull LinearLayout planListRowRelative,
      @NonNull Spinner spinBusiness, @NonNull Spinner spinUser, @NonNull TextView tvBusinessTitle,
      @NonNull TextView tvBusinesses, @NonNull TextView tvCloudSync, @NonNull TextView tvContacts,
      @NonNull TextView tvContactsTitle, @NonNull TextView tvDuration,
      @NonNull TextView tvEmailChat, @NonNull TextView tvEverySeconds, @NonNull TextView tvHeader,
      @NonNull TextView tvHeaderOffer, @NonNull TextView tvHeadernew,
      @NonNull TextView tvInvoiceTracking, @NonNull TextView tvNativeSupport,
      @NonNull TextView tvOfflineSupport, @NonNull TextView tvOnePlan, @NonNull TextView tvPrice,
      @NonNull TextView tvRecurring, @NonNull TextView tvTimeDuration,
      @NonNull TextView tvTimerFacility, @NonNull TextView tvUnlimitedInvoice) {
    this.rootView = rootView;
    this.btnTryForFree = btnTryForFree;
    this.cardView = cardView;
    this.ivBestValue = ivBestValue;
    this.ivBestValueText = ivBestValueText;
    this.ivRight1 = ivRight1;
    this.ivRight10 = ivRight10;
    this.ivRight2 = ivRight2;
    this.ivRight3 = ivRight3;
    this.ivRight4 = ivRight4;
    this.ivRight5 = ivRight5;
    this.ivRight6 = ivRight6;
    this.ivRight7 = ivRight7;
    this.ivRight8 = ivRight8;
    this.ivRight9 = ivRight9;
    this.layoutChangePlan = layoutChangePlan;
    this.layoutSelect = layoutSelect;
    this.linearPlan = linearPlan;
    this.llSpinnerMain = llSpinnerMain;
    this.mainLayout = mainLayout;
    this.planListRowRelative = planListRowRelative;
    this.spinBusiness = spinBusiness;
    this.spinUser = spinUser;
    this.tvBusinessTitle = tvBusinessTitle;
    this.tvBusinesses = tvBusinesses;
    this.tvCloudSync = tvCloudSync;
    this.tvContacts = tvContacts;
    this.tvContactsTitle = tvContactsTitle;
    this.tvDuration = tvDuration;
    this.tvEmailChat = tvEmailChat;
    this.tvEverySeconds = tvEverySeconds;
    this.tvHeader = tvHeader;
    this.tvHeaderOffer = tvHeaderOffer;
    // Copies the lower-case tvHeadernew parameter into the camel-case field.
    this.tvHeaderNew = tvHeadernew;
    this.tvInvoiceTracking = tvInvoiceTracking;
    this.tvNativeSupport = tvNativeSupport;
    this.tvOfflineSupport = tvOfflineSupport;
    this.tvOnePlan = tvOnePlan;
    this.tvPrice = tvPrice;
    this.tvRecurring = tvRecurring;
    this.tvTimeDuration = tvTimeDuration;
    this.tvTimerFacility = tvTimerFacility;
    this.tvUnlimitedInvoice = tvUnlimitedInvoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanListRowBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is R.layout.plan_list_row_tt, not a name derived from this class.
    // Inflating with attachToParent false lets parent supply layout params, and the addView below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.plan_list_row_tt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs all of the validation, so inflate and a direct bind on an existing tree yield
    // equivalent bindings.
    return bind(root);
  }

  @NonNull
  public static PlanListRowBinding2 bind(@NonNull View rootView) {
    int id;
    // Lookups run in the fixed order below and stop at the first miss, and id always holds the id
    // of the lookup just tried. For example, if iv_right10 and tvPrice are both absent, only
    // iv_right10 is reported because it is tried first.
    missingId: {
      id = R.id.btnTryForFree;
      // findChildViewById returns null when rootView is not a ViewGroup, so a root that is not a
      // container fails on this first lookup and is reported as a missing btnTryForFree.
      TextView btnTryForFree = ViewBindings.findChildViewById(rootView, id);
      if (btnTryForFree == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.iv_bestValue;
      ImageView ivBestValue = ViewBindings.findChildViewById(rootView, id);
      if (ivBestValue == null) {
        break missingId;
      }

      id = R.id.iv_bestValueText;
      TextView ivBestValueText = ViewBindings.findChildViewById(rootView, id);
      if (ivBestValueText == null) {
        break missingId;
      }

      id = R.id.iv_right1;
      ImageView ivRight1 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight1 == null) {
        break missingId;
      }

      // Tried right after iv_right1, before iv_right2 onward, matching the constructor's parameter
      // order.
      id = R.id.iv_right10;
      ImageView ivRight10 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight10 == null) {
        break missingId;
      }

      id = R.id.iv_right2;
      ImageView ivRight2 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight2 == null) {
        break missingId;
      }

      id = R.id.iv_right3;
      ImageView ivRight3 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight3 == null) {
        break missingId;
      }

      id = R.id.iv_right4;
      ImageView ivRight4 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight4 == null) {
        break missingId;
      }

      id = R.id.iv_right5;
      ImageView ivRight5 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight5 == null) {
        break missingId;
      }

      id = R.id.iv_right6;
      ImageView ivRight6 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight6 == null) {
        break missingId;
      }

      id = R.id.iv_right7;
      ImageView ivRight7 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight7 == null) {
        break missingId;
      }

      id = R.id.iv_right8;
      ImageView ivRight8 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight8 == null) {
        break missingId;
      }

      id = R.id.iv_right9;
      ImageView ivRight9 = ViewBindings.findChildViewById(rootView, id);
      if (ivRight9 == null) {
        break missingId;
      }

      id = R.id.layoutChangePlan;
      LinearLayout layoutChangePlan = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangePlan == null) {
        break missingId;
      }

      id = R.id.layoutSelect;
      LinearLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = R.id.linearPlan;
      LinearLayout linearPlan = ViewBindings.findChildViewById(rootView, id);
      if (linearPlan == null) {
        break missingId;
      }

      id = R.id.ll_spinner_main;
      LinearLayout llSpinnerMain = ViewBindings.findChildViewById(rootView, id);
      if (llSpinnerMain == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The root is reused rather than found, because findChildViewById never matches rootView
      // itself. The cast throws ClassCastException if the root is not a LinearLayout, and it runs
      // only after the nineteen earlier lookups have succeeded.
      LinearLayout planListRowRelative = (LinearLayout) rootView;

      id = R.id.spin_business;
      Spinner spinBusiness = ViewBindings.findChildViewById(rootView, id);
      if (spinBusiness == null) {
        break missingId;
      }

      id = R.id.spin_user;
      Spinner spinUser = ViewBindings.findChildViewById(rootView, id);
      if (spinUser == null) {
        break missingId;
      }

      id = R.id.tv_businessTitle;
      TextView tvBusinessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinessTitle == null) {
        break missingId;
      }

      id = R.id.tv_businesses;
      TextView tvBusinesses = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinesses == null) {
        break missingId;
      }

      id = R.id.tvCloudSync;
      TextView tvCloudSync = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudSync == null) {
        break missingId;
      }

      id = R.id.tv_contacts;
      TextView tvContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvContacts == null) {
        break missingId;
      }

      id = R.id.tv_contactsTitle;
      TextView tvContactsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsTitle == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvEmailChat;
      TextView tvEmailChat = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailChat == null) {
        break missingId;
      }

      id = R.id.tvEverySeconds;
      TextView tvEverySeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvEverySeconds == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvHeaderOffer;
      TextView tvHeaderOffer = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderOffer == null) {
        break missingId;
      }

      // The id is spelled tvHeadernew; this local keeps that spelling, and only the field is
      // renamed.
      id = R.id.tvHeadernew;
      TextView tvHeadernew = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadernew == null) {
        break missingId;
      }

      id = R.id.tvInvoiceTracking;
      TextView tvInvoiceTracking = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceTracking == null) {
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

      id = R.id.tvOnePlan;
      TextView tvOnePlan = ViewBindings.findChildViewById(rootView, id);
      if (tvOnePlan == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvRecurring;
      TextView tvRecurring = ViewBindings.findChildViewById(rootView, id);
      if (tvRecurring == null) {
        break missingId;
      }

      id = R.id.tv_timeDuration;
      TextView tvTimeDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeDuration == null) {
        break missingId;
      }

      id = R.id.tvTimerFacility;
      TextView tvTimerFacility = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerFacility == null) {
        break missingId;
      }

      id = R.id.tv_unlimitedInvoice;
      TextView tvUnlimitedInvoice = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlimitedInvoice == null) {
        break missingId;
      }

      // Reached only when all 41 lookups succeed. The root is cast again here for rootView, so
      // rootView and planListRowRelative refer to the same view.
      return new PlanListRowBinding2((LinearLayout) rootView, btnTryForFree, cardView, ivBestValue,
          ivBestValueText, ivRight1, ivRight10, ivRight2, ivRight3, ivRight4, ivRight5, ivRight6,
          ivRight7, ivRight8, ivRight9, layoutChangePlan, layoutSelect, linearPlan, llSpinnerMain,
          mainLayout, planListRowRelative, spinBusiness, spinUser, tvBusinessTitle, tvBusinesses,
          tvCloudSync, tvContacts, tvContactsTitle, tvDuration, tvEmailChat, tvEverySeconds,
          tvHeader, tvHeaderOffer, tvHeadernew, tvInvoiceTracking, tvNativeSupport,
          tvOfflineSupport, tvOnePlan, tvPrice, tvRecurring, tvTimeDuration, tvTimerFacility,
          tvUnlimitedInvoice);
    }
    // Resolves the id of the first missing view to its resource name, so the exception message
    // names the layout entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
