/*
 * Binds one row of the tax list adapter layout. It exposes a check box and its container, a tax
 * container, a plus icon, and name and value text views. inflate turns the layout into a row and
 * calls bind. bind resolves the six children in order and builds the object only when every lookup
 * succeeds; otherwise a NullPointerException names the missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class TaxListAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An android.widget.CheckBox. The widget at ID checkBox must be assignable to it, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CheckBox checkBox;

  /**
   * Bound from the layout ID ivPlus; taxValue below likewise comes from taxVal.
   */
  @NonNull
  public final ImageView plusIcon;

  @NonNull
  public final LinearLayout layoutCheckBox;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final TextView taxName;

  @NonNull
  public final TextView taxValue;

  private TaxListAdapterBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull ImageView ivPlus, @NonNull LinearLayout layoutCheckBox,
      @NonNull LinearLayout layoutTax, @NonNull TextView taxName, @NonNull TextView taxVal) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.plusIcon = ivPlus;
    this.layoutCheckBox = layoutCheckBox;
    this.layoutTax = layoutTax;
    this.taxName = taxName;
    this.taxValue = taxVal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaxListAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout parameters. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.tax_list_adapter_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaxListAdapterBinding bind(@NonNull View rootView) {
    // Tracks the ID under lookup, so a break leaves it naming the missing view.
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.ivPlus;
      ImageView ivPlus = ViewBindings.findChildViewById(rootView, id);
      if (ivPlus == null) {
        break missingId;
      }

      id = R.id.layoutCheckBox;
      LinearLayout layoutCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckBox == null) {
        break missingId;
      }

      id = R.id.layoutTax;
      LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
        break missingId;
      }

      id = R.id.taxName;
      TextView taxName = ViewBindings.findChildViewById(rootView, id);
      if (taxName == null) {
        break missingId;
      }

      id = R.id.taxVal;
      TextView taxVal = ViewBindings.findChildViewById(rootView, id);
      if (taxVal == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root is not a LinearLayout.
      return new TaxListAdapterBinding((LinearLayout) rootView, checkBox, ivPlus, layoutCheckBox,
          layoutTax, taxName, taxVal);
    }
    // Example: if checkBox and ivPlus exist but layoutCheckBox does not, id is R.id.layoutCheckBox
    // when the block exits, and getResourceName supplies the name shown after the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
