/*
 * Holds typed references to the 11 required children of the product_adapter_layout row and its
 * RelativeLayout root. inflate builds the row and passes it to bind, which looks up each child by
 * ID and throws a NullPointerException naming the first absent one. Otherwise it casts the root to
 * RelativeLayout and calls the private constructor with the views in lookup order. Four text
 * fields are named differently from their IDs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ProductItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout checkBoxLayout;

  @NonNull
  public final LinearLayout linearDateStock;

  @NonNull
  public final RelativeLayout mainLayout;

  /**
   * Filled from ID tvCategoryName. productAmountText, productNotesText and productStockText
   * likewise come from tvProductAmount, tvProductNotes and tvProductStock, while tvProductName
   * keeps its ID name.
   */
  @NonNull
  public final TextView categoryNameText;

  @NonNull
  public final TextView productAmountText;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView productNotesText;

  @NonNull
  public final TextView productStockText;

  /**
   * view and view1 are typed only as View, so any view class under those IDs is accepted.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view1;

  private ProductItemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkBox,
      @NonNull LinearLayout checkBoxLayout, @NonNull LinearLayout linearDateStock,
      @NonNull RelativeLayout mainLayout, @NonNull TextView tvCategoryName,
      @NonNull TextView tvProductAmount, @NonNull TextView tvProductName,
      @NonNull TextView tvProductNotes, @NonNull TextView tvProductStock, @NonNull View view,
      @NonNull View view1) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.checkBoxLayout = checkBoxLayout;
    this.linearDateStock = linearDateStock;
    this.mainLayout = mainLayout;
    this.categoryNameText = tvCategoryName;
    this.productAmountText = tvProductAmount;
    this.tvProductName = tvProductName;
    this.productNotesText = tvProductNotes;
    this.productStockText = tvProductStock;
    this.view = view;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; the row is added to it below just when attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.product_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkBoxLayout;
      LinearLayout checkBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxLayout == null) {
        break missingId;
      }

      id = R.id.linearDateStock;
      LinearLayout linearDateStock = ViewBindings.findChildViewById(rootView, id);
      if (linearDateStock == null) {
        break missingId;
      }

      // A view of a class other than RelativeLayout under mainLayout fails with ClassCastException
      // at this assignment, not with the missing-view message.
      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      id = R.id.tvProductAmount;
      TextView tvProductAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvProductAmount == null) {
        break missingId;
      }

      id = R.id.tvProductName;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tvProductNotes;
      TextView tvProductNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvProductNotes == null) {
        break missingId;
      }

      id = R.id.tvProductStock;
      TextView tvProductStock = ViewBindings.findChildViewById(rootView, id);
      if (tvProductStock == null) {
        break missingId;
      }

      // R.id.view and R.id.view1 hold the same values that ProductListBinding looks up, since each
      // ID name maps to one int across every layout.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The RelativeLayout cast of the root runs only after all 11 lookups succeed.
      return new ProductItemBinding((RelativeLayout) rootView, checkBox, checkBoxLayout,
          linearDateStock, mainLayout, tvCategoryName, tvProductAmount, tvProductName,
          tvProductNotes, tvProductStock, view, view1);
    }
    // If tvProductStock, the 9th lookup, is the first absent child, the message ends with
    // id/tvProductStock.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
