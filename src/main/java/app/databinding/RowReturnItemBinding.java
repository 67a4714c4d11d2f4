/*
 * Wraps row_return_item_layout, a LinearLayout row holding a TextInputEditText, a TextInputLayout,
 * an ImageView and five TextViews. inflate passes the row to bind, which looks up the eight views
 * in declaration order and throws a NullPointerException naming the first missing id. Only the
 * three-argument inflate exists, so the caller always states a parent and whether to attach.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class RowReturnItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText edtReturnQty;

  @NonNull
  public final ImageView imgRemove;

  @NonNull
  public final TextInputLayout inputLayoutReturnQty;

  @NonNull
  public final TextView tvInvoicedQty;

  @NonNull
  public final TextView tvInvoicedType;

  @NonNull
  public final TextView tvItemsName;

  @NonNull
  public final TextView tvOrderedQty;

  @NonNull
  public final TextView tvOrderedType;

  /**
   * Fields use camel-case names while several ids use underscores; for example, id edt_returnQty
   * is stored as edtReturnQty and tv_invoiced_qty as tvInvoicedQty.
   */
  private RowReturnItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText edtReturnQty, @NonNull ImageView imgRemove,
      @NonNull TextInputLayout inputLayoutReturnQty, @NonNull TextView tvInvoicedQty,
      @NonNull TextView tvInvoicedType, @NonNull TextView tvItemsName,
      @NonNull TextView tvOrderedQty, @NonNull TextView tvOrderedType) {
    this.rootView = rootView;
    this.edtReturnQty = edtReturnQty;
    this.imgRemove = imgRemove;
    this.inputLayoutReturnQty = inputLayoutReturnQty;
    this.tvInvoicedQty = tvInvoicedQty;
    this.tvInvoicedType = tvInvoicedType;
    this.tvItemsName = tvItemsName;
    this.tvOrderedQty = tvOrderedQty;
    this.tvOrderedType = tvOrderedType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowReturnItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that root is the row itself; with attachToParent true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.row_return_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws after the row has already joined parent.
    return bind(root);
  }

  @NonNull
  public static RowReturnItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookup order decides which id a broken row reports: an absent edt_returnQty is
      // reported even when later views are also missing.
      id = R.id.edt_returnQty;
      TextInputEditText edtReturnQty = ViewBindings.findChildViewById(rootView, id);
      if (edtReturnQty == null) {
        break missingId;
      }

      id = R.id.img_remove;
      ImageView imgRemove = ViewBindings.findChildViewById(rootView, id);
      if (imgRemove == null) {
        break missingId;
      }

      id = R.id.inputLayoutReturnQty;
      // If the id exists but belongs to a view of another type, the assignment throws
      // ClassCastException instead of the missing-id error.
      TextInputLayout inputLayoutReturnQty = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutReturnQty == null) {
        break missingId;
      }

      id = R.id.tv_invoiced_qty;
      TextView tvInvoicedQty = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoicedQty == null) {
        break missingId;
      }

      id = R.id.tv_invoiced_type;
      TextView tvInvoicedType = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoicedType == null) {
        break missingId;
      }

      id = R.id.tv_items_name;
      TextView tvItemsName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemsName == null) {
        break missingId;
      }

      id = R.id.tv_ordered_qty;
      TextView tvOrderedQty = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderedQty == null) {
        break missingId;
      }

      id = R.id.tv_ordered_type;
      TextView tvOrderedType = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderedType == null) {
        break missingId;
      }

      return new RowReturnItemBinding((LinearLayout) rootView, edtReturnQty, imgRemove,
          inputLayoutReturnQty, tvInvoicedQty, tvInvoicedType, tvItemsName, tvOrderedQty,
          tvOrderedType);
    }
    // Converts the failing id to its package:type/entry name, for example
    // "<package>:id/tv_ordered_type" when only the last view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
