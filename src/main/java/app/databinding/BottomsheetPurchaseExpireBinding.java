/*
 * Wraps the views of the R.layout.bottomsheet_purchase_expire layout in final fields so callers
 * can reach them without repeated lookups. inflate builds the view tree and hands its root to
 * bind. bind looks up each required child by resource id and passes them all to the private
 * constructor, and it can also be called on a tree inflated elsewhere. The root must be a
 * LinearLayout, and it is stored twice, as rootView and as tessela. If any required child is
 * absent, bind throws instead of returning a partly filled binding.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class BottomsheetPurchaseExpireBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvSubscription;

  @NonNull
  public final CardView cvWatchVideo;

  @NonNull
  public final ImageView ivSubscriptionIcon;

  @NonNull
  public final ImageView ivVideoIcon;

  @NonNull
  public final LinearLayout tessela;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSubscription;

  @NonNull
  public final TextView tvSubscriptionDescription;

  @NonNull
  public final TextView tvWatchVideo;

  @NonNull
  public final TextView tvWatchVideoDescription;

  @NonNull
  public final TextView txtAppName;

  @NonNull
  public final View viewHandle;

  /**
   * Private so that instances come only from bind, which has already checked every view argument
   * for null. The argument order must match the call at the end of bind; views of the same type in
   * swapped positions would still compile but bind the wrong views.
   */
  private BottomsheetPurchaseExpireBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cvSubscription, @NonNull CardView cvWatchVideo,
      @NonNull ImageView ivSubscriptionIcon, @NonNull ImageView ivVideoIcon,
      @NonNull LinearLayout tessela, @NonNull TextView tvDescription,
      @NonNull TextView tvSubscription, @NonNull TextView tvSubscriptionDescription,
      @NonNull TextView tvWatchVideo, @NonNull TextView tvWatchVideoDescription,
      @NonNull TextView txtAppName, @NonNull View viewHandle) {
    this.rootView = rootView;
    this.cvSubscription = cvSubscription;
    this.cvWatchVideo = cvWatchVideo;
    this.ivSubscriptionIcon = ivSubscriptionIcon;
    this.ivVideoIcon = ivVideoIcon;
    this.tessela = tessela;
    this.tvDescription = tvDescription;
    this.tvSubscription = tvSubscription;
    this.tvSubscriptionDescription = tvSubscriptionDescription;
    this.tvWatchVideo = tvWatchVideo;
    this.tvWatchVideoDescription = tvWatchVideoDescription;
    this.txtAppName = txtAppName;
    this.viewHandle = viewHandle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetPurchaseExpireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from parent
    // without adding the view. The view is added by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bottomsheet_purchase_expire, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetPurchaseExpireBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup. When a break leaves this block, id therefore
    // names the first view that was not found, and the lines after the block report it.
    missingId: {
      id = R.id.cvSubscription;
      // findChildViewById searches only below rootView and returns null when rootView is not a
      // ViewGroup, so a null here means no descendant carries this id.
      CardView cvSubscription = ViewBindings.findChildViewById(rootView, id);
      if (cvSubscription == null) {
        break missingId;
      }

      id = R.id.cvWatchVideo;
      CardView cvWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (cvWatchVideo == null) {
        break missingId;
      }

      id = R.id.ivSubscriptionIcon;
      ImageView ivSubscriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSubscriptionIcon == null) {
        break missingId;
      }

      id = R.id.ivVideoIcon;
      ImageView ivVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoIcon == null) {
        break missingId;
      }

      // The root itself is cast rather than searched for, since findChildViewById never matches
      // rootView. A root that is not a LinearLayout throws ClassCastException here, after the four
      // earlier lookups have succeeded.
      LinearLayout tessela = (LinearLayout) rootView;

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSubscription;
      TextView tvSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscription == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionDescription;
      TextView tvSubscriptionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionDescription == null) {
        break missingId;
      }

      id = R.id.tvWatchVideo;
      TextView tvWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchVideo == null) {
        break missingId;
      }

      id = R.id.tvWatchVideoDescription;
      TextView tvWatchVideoDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchVideoDescription == null) {
        break missingId;
      }

      id = R.id.txtAppName;
      TextView txtAppName = ViewBindings.findChildViewById(rootView, id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.viewHandle;
      View viewHandle = ViewBindings.findChildViewById(rootView, id);
      if (viewHandle == null) {
        break missingId;
      }

      return new BottomsheetPurchaseExpireBinding((LinearLayout) rootView, cvSubscription,
          cvWatchVideo, ivSubscriptionIcon, ivVideoIcon, tessela, tvDescription, tvSubscription,
          tvSubscriptionDescription, tvWatchVideo, tvWatchVideoDescription, txtAppName, viewHandle);
    }
    // getResourceName turns the integer id into its package:type/entry form, so a missing
    // cvWatchVideo is reported by its full resource name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
