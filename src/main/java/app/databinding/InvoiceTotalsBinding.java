/*
 * Gives typed access to a totals section whose root is a LinearLayout holding a TableLayout, a
 * CheckBox, an ImageView, a nested LinearLayout and two TextViews. Only bind is offered, so the
 * caller supplies a view tree built elsewhere. bind looks up the six children in a fixed order. It
 * either returns an instance with every field set or throws, naming the first child that is
 * missing.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class InvoiceTotalsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the supplied view to LinearLayout only after all six lookups
   * succeed, so a wrong root type surfaces as a ClassCastException rather than the missing-view
   * message.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TableLayout bottomValuesLayout;

  @NonNull
  public final CheckBox footerCheckbox;

  @NonNull
  public final ImageView imgUpDown;

  @NonNull
  public final LinearLayout layoutTotalAmount;

  @NonNull
  public final TextView tvTotalAmount;

  @NonNull
  public final TextView tvTotalInvoices;

  private InvoiceTotalsBinding(@NonNull LinearLayout rootView,
      @NonNull TableLayout bottomValuesLayout, @NonNull CheckBox footerCheckbox,
      @NonNull ImageView imgUpDown, @NonNull LinearLayout layoutTotalAmount,
      @NonNull TextView tvTotalAmount, @NonNull TextView tvTotalInvoices) {
    this.rootView = rootView;
    this.bottomValuesLayout = bottomValuesLayout;
    this.footerCheckbox = footerCheckbox;
    this.imgUpDown = imgUpDown;
    this.layoutTotalAmount = layoutTotalAmount;
    this.tvTotalAmount = tvTotalAmount;
    this.tvTotalInvoices = tvTotalInvoices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceTotalsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Because the search stops at the first gap, a root lacking both tvTotalAmount and
    // tvTotalInvoices reports only tvTotalAmount. The message always names the earliest absent
    // view in this order.
    missingId: {
      id = R.id.bottomValuesLayout;
      TableLayout bottomValuesLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomValuesLayout == null) {
        break missingId;
      }

      id = R.id.footerCheckbox;
      CheckBox footerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (footerCheckbox == null) {
        break missingId;
      }

      id = R.id.imgUpDown;
      ImageView imgUpDown = ViewBindings.findChildViewById(rootView, id);
      if (imgUpDown == null) {
        break missingId;
      }

      id = R.id.layoutTotalAmount;
      LinearLayout layoutTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotalAmount == null) {
        break missingId;
      }

      id = R.id.tvTotalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      id = R.id.tvTotalInvoices;
      TextView tvTotalInvoices = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalInvoices == null) {
        break missingId;
      }

      return new InvoiceTotalsBinding((LinearLayout) rootView, bottomValuesLayout, footerCheckbox,
          imgUpDown, layoutTotalAmount, tvTotalAmount, tvTotalInvoices);
    }
    // Converts the id left by the break into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
