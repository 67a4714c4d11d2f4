/*
 * Binds the layout of one payment-type icon entry, with a logo image, a name label, a bottom view
 * and an inner RelativeLayout, to typed fields. inflate produces the tree and passes it to bind,
 * which resolves the four children in order. It returns a binding only when all four are present,
 * and otherwise throws with the first missing ID's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class PaymentTypeIconLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView paymentMethodLogo;

  @NonNull
  public final RelativeLayout rlMainLayout;

  @NonNull
  public final TextView tvIconName;

  /**
   * Typed as a plain View, so the lookup accepts whatever view class sits under that ID.
   */
  @NonNull
  public final View viewBottom;

  private PaymentTypeIconLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView paymentMethodLogo, @NonNull RelativeLayout rlMainLayout,
      @NonNull TextView tvIconName, @NonNull View viewBottom) {
    this.rootView = rootView;
    this.paymentMethodLogo = paymentMethodLogo;
    this.rlMainLayout = rlMainLayout;
    this.tvIconName = tvIconName;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentTypeIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation, and attaching happens in the
    // branch below. A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.payment_type_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentTypeIconLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.paymentMethodLogo;
      ImageView paymentMethodLogo = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodLogo == null) {
        break missingId;
      }

      id = R.id.rlMainLayout;
      RelativeLayout rlMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlMainLayout == null) {
        break missingId;
      }

      id = R.id.tvIconName;
      TextView tvIconName = ViewBindings.findChildViewById(rootView, id);
      if (tvIconName == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      // This is the last of the four checks, so reaching the return means every field is non-null.
      // The root must still be a LinearLayout for the cast there to succeed.
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      return new PaymentTypeIconLayoutBinding((LinearLayout) rootView, paymentMethodLogo,
          rlMainLayout, tvIconName, viewBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
