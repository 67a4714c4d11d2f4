/*
 * Binds the views of the fragment_accepted_payment layout. inflate builds the tree and passes it
 * to bind, which looks up six children by id and either returns a binding or throws naming the
 * first missing id. The root must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class FragmentAcceptedPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView acceptedRecyclerView;

  @NonNull
  public final LinearLayout layoutOnlinePayment;

  /**
   * Bound from R.id.tvMissingPayment, and onlinePaymentHeaderText from R.id.tvOnlinePaymentHeader;
   * field names differ from ids here.
   */
  @NonNull
  public final TextView missingPaymentText;

  @NonNull
  public final TextView onlinePaymentHeaderText;

  /**
   * Bound from R.id.viewLower, and lowerView2 from R.id.viewLower2; as plain Views, only their
   * presence is checked.
   */
  @NonNull
  public final View lowerView;

  @NonNull
  public final View lowerView2;

  private FragmentAcceptedPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView acceptedRecyclerView, @NonNull LinearLayout layoutOnlinePayment,
      @NonNull TextView missingPaymentText, @NonNull TextView onlinePaymentHeaderText,
      @NonNull View lowerView, @NonNull View lowerView2) {
    this.rootView = rootView;
    this.acceptedRecyclerView = acceptedRecyclerView;
    this.layoutOnlinePayment = layoutOnlinePayment;
    this.missingPaymentText = missingPaymentText;
    this.onlinePaymentHeaderText = onlinePaymentHeaderText;
    this.lowerView = lowerView;
    this.lowerView2 = lowerView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAcceptedPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the layout root, which bind casts; parent still
    // supplies layout params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_accepted_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAcceptedPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Lookup order decides which id is reported. For example, with acceptedRecyclerView and
    // viewLower both absent, the message names acceptedRecyclerView.
    missingId: {
      id = R.id.acceptedRecyclerView;
      RecyclerView acceptedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (acceptedRecyclerView == null) {
        break missingId;
      }

      id = R.id.layoutOnlinePayment;
      LinearLayout layoutOnlinePayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnlinePayment == null) {
        break missingId;
      }

      id = R.id.tvMissingPayment;
      TextView missingPaymentText = ViewBindings.findChildViewById(rootView, id);
      if (missingPaymentText == null) {
        break missingId;
      }

      id = R.id.tvOnlinePaymentHeader;
      TextView onlinePaymentHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (onlinePaymentHeaderText == null) {
        break missingId;
      }

      id = R.id.viewLower;
      View lowerView = ViewBindings.findChildViewById(rootView, id);
      if (lowerView == null) {
        break missingId;
      }

      id = R.id.viewLower2;
      View lowerView2 = ViewBindings.findChildViewById(rootView, id);
      if (lowerView2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new FragmentAcceptedPaymentBinding((LinearLayout) rootView, acceptedRecyclerView,
          layoutOnlinePayment, missingPaymentText, onlinePaymentHeaderText, lowerView, lowerView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure always ends in this exception rather than a null return, and the message carries the
    // full resource name of the id that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
