/*
 * Gives typed access to the two TextViews of one tax_summary_adapter_layout row, whose root
 * LinearLayout is also exposed as container. inflate builds the row, optionally adds it to a
 * parent, and passes it to bind. bind finds both text views by id, or throws naming the missing
 * one.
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

public final class TaxSummaryAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is not a separate child. bind fills it with the root itself, so container and getRoot()
   * are the same object.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView tvTaxName;

  @NonNull
  public final TextView tvTaxValue;

  private TaxSummaryAdapterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView tvTaxName, @NonNull TextView tvTaxValue) {
    this.rootView = rootView;
    this.container = container;
    this.tvTaxName = tvTaxName;
    this.tvTaxValue = tvTaxValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it directly
   * after the inflater has built the row without attaching it.
   */
  @NonNull
  public static TaxSummaryAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tax_summary_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaxSummaryAdapterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // This cast comes before any lookup and cannot break out of the block. A root that is not a
      // LinearLayout fails here with ClassCastException, even if both text views are present.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tvTaxName;
      TextView tvTaxName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxName == null) {
        break missingId;
      }

      id = R.id.tvTaxValue;
      TextView tvTaxValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxValue == null) {
        break missingId;
      }

      return new TaxSummaryAdapterBinding((LinearLayout) rootView, container, tvTaxName,
          tvTaxValue);
    }
    // This line is reached only through a break. At that point id is either tvTaxName or
    // tvTaxValue, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
