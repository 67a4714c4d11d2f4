/*
 * Binds the payment-method icon picker's layout, a list of icons and two text views, to typed
 * fields on a RelativeLayout root. inflate creates the tree from its layout resource and forwards
 * it to bind, which looks up the three children in order and either builds the binding or throws.
 * Because the constructor is private and only bind calls it, every instance holds all three views
 * non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class FragmentSelectPaymentMethodIconBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewPaymentMethodIcons;

  @NonNull
  public final TextView tvMissingPaymentIcon;

  @NonNull
  public final TextView tvNoActivityRecordFound;

  private FragmentSelectPaymentMethodIconBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewPaymentMethodIcons,
      @NonNull TextView tvMissingPaymentIcon, @NonNull TextView tvNoActivityRecordFound) {
    this.rootView = rootView;
    this.recyclerviewPaymentMethodIcons = recyclerviewPaymentMethodIcons;
    this.tvMissingPaymentIcon = tvMissingPaymentIcon;
    this.tvNoActivityRecordFound = tvNoActivityRecordFound;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectPaymentMethodIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create fitting layout params, while attachment is left
    // to the explicit addView below. That call needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_select_payment_method_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectPaymentMethodIconBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The order matters only for reporting. If both text views are absent, the message names
      // tvMissingPaymentIcon, because it is checked first and the search stops there.
      id = R.id.recyclerviewPaymentMethodIcons;
      RecyclerView recyclerviewPaymentMethodIcons = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewPaymentMethodIcons == null) {
        break missingId;
      }

      id = R.id.tvMissingPaymentIcon;
      TextView tvMissingPaymentIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvMissingPaymentIcon == null) {
        break missingId;
      }

      id = R.id.tvNoActivityRecordFound;
      TextView tvNoActivityRecordFound = ViewBindings.findChildViewById(rootView, id);
      if (tvNoActivityRecordFound == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all
      // lookups have succeeded.
      return new FragmentSelectPaymentMethodIconBinding((RelativeLayout) rootView,
          recyclerviewPaymentMethodIcons, tvMissingPaymentIcon, tvNoActivityRecordFound);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
