/*
 * Holds typed references to the dashboard_top_customer_adapter row: a LinearLayout root with a
 * LinearLayout, linearCustomer, and two TextViews, tvCustomerHeader and tvCustomerValue. inflate
 * builds the row and hands it to bind, which looks up the three children in that order. bind
 * throws a NullPointerException naming the first absent one, and otherwise casts the root and
 * calls the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class TopCustomerRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearCustomer;

  @NonNull
  public final TextView tvCustomerHeader;

  @NonNull
  public final TextView tvCustomerValue;

  private TopCustomerRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearCustomer, @NonNull TextView tvCustomerHeader,
      @NonNull TextView tvCustomerValue) {
    this.rootView = rootView;
    this.linearCustomer = linearCustomer;
    this.tvCustomerHeader = tvCustomerHeader;
    this.tvCustomerValue = tvCustomerValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopCustomerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the row is added to it below just when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_top_customer_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopCustomerRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.linearCustomer;
      LinearLayout linearCustomer = ViewBindings.findChildViewById(rootView, id);
      if (linearCustomer == null) {
        break missingId;
      }

      id = R.id.tvCustomerHeader;
      TextView tvCustomerHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerHeader == null) {
        break missingId;
      }

      id = R.id.tvCustomerValue;
      TextView tvCustomerValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerValue == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all three lookups, so a root of another class fails with
      // ClassCastException rather than the missing-view message.
      return new TopCustomerRowBinding((LinearLayout) rootView, linearCustomer, tvCustomerHeader,
          tvCustomerValue);
    }
    // If only tvCustomerValue is absent, both earlier lookups pass and the message ends with
    // id/tvCustomerValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
