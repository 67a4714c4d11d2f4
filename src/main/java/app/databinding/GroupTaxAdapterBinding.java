/*
 * Binds one row of the group tax adapter layout. It gives typed access to a check box, an arrow
 * image, a type selection section, three text views and a bottom view. inflate produces the row
 * and passes it to bind, which resolves the seven children in order and builds the object only
 * when all are present. A missing child stops the lookups at once and produces a
 * NullPointerException naming that child's ID.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class GroupTaxAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so any widget type under the bottomView ID is accepted.
   */
  @NonNull
  public final View bottomView;

  /**
   * The widget at checkBoxTax must be an AppCompatCheckBox or a subclass, or assigning the lookup
   * result in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox checkBoxTax;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final LinearLayout layoutTypeSelection;

  @NonNull
  public final TextView tvRateValue;

  @NonNull
  public final TextView tvTaxName;

  @NonNull
  public final TextView tvTypeValue;

  private GroupTaxAdapterBinding(@NonNull LinearLayout rootView, @NonNull View bottomView,
      @NonNull AppCompatCheckBox checkBoxTax, @NonNull ImageView imgArrow,
      @NonNull LinearLayout layoutTypeSelection, @NonNull TextView tvRateValue,
      @NonNull TextView tvTaxName, @NonNull TextView tvTypeValue) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.checkBoxTax = checkBoxTax;
    this.imgArrow = imgArrow;
    this.layoutTypeSelection = layoutTypeSelection;
    this.tvRateValue = tvRateValue;
    this.tvTaxName = tvTaxName;
    this.tvTypeValue = tvTypeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupTaxAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, then adds the row by hand. parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.group_tax_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupTaxAdapterBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break leaves it on the missing ID.
    int id;
    missingId: {
      id = R.id.bottomView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.checkBoxTax;
      AppCompatCheckBox checkBoxTax = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTax == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      ImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.layoutTypeSelection;
      LinearLayout layoutTypeSelection = ViewBindings.findChildViewById(rootView, id);
      if (layoutTypeSelection == null) {
        break missingId;
      }

      id = R.id.tvRateValue;
      TextView tvRateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRateValue == null) {
        break missingId;
      }

      id = R.id.tvTaxName;
      TextView tvTaxName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxName == null) {
        break missingId;
      }

      id = R.id.tvTypeValue;
      TextView tvTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new GroupTaxAdapterBinding((LinearLayout) rootView, bottomView, checkBoxTax, imgArrow,
          layoutTypeSelection, tvRateValue, tvTaxName, tvTypeValue);
    }
    // Example: with imgArrow absent, bottomView and checkBoxTax pass, id becomes R.id.imgArrow,
    // and the message gives its resource name. The IDs after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
