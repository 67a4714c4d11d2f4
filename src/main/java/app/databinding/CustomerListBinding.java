/*
 * Binds one customer_list view, holding its checkbox, the child layout mainLayout and the name
 * label. Only the three-argument inflate exists, so every caller supplies a parent (possibly null)
 * and the attach flag. bind requires all three children and throws with the first missing id's
 * resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class CustomerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox customerCheckbox;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView tvCustomerName;

  private CustomerListBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox customerCheckbox, @NonNull LinearLayout mainLayout,
      @NonNull TextView tvCustomerName) {
    this.rootView = rootView;
    this.customerCheckbox = customerCheckbox;
    this.mainLayout = mainLayout;
    this.tvCustomerName = tvCustomerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params, but attachToRoot is always false; attaching happens only at
    // addView, which throws NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.customer_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Checks run in the order checkbox, mainLayout, name label. The first null skips the remaining
    // checks, so if both mainLayout and tvCustomerName are missing, only mainLayout is reported.
    missingId: {
      id = R.id.customerCheckbox;
      CheckBox customerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (customerCheckbox == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tvCustomerName;
      TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerName == null) {
        break missingId;
      }

      // mainLayout comes from its own id lookup and is stored apart from the root, which is cast
      // to LinearLayout and throws ClassCastException if it is another type.
      return new CustomerListBinding((LinearLayout) rootView, customerCheckbox, mainLayout,
          tvCustomerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
