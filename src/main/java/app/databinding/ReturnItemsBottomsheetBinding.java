/*
 * Binds the return-items bottom sheet layout, whose root is a NestedScrollView, to one button, one
 * recycler view and five text views held in final fields. inflate inflates the layout detached,
 * optionally adds it to parent, then calls bind. bind looks up each child in order and either
 * builds the binding or throws a NullPointerException naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReturnItemsBottomsheetBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as NestedScrollView, the root type the layout must
   * have for bind's cast to succeed.
   */
  private final NestedScrollView rootView;

  public final Button btnReturn;

  public final RecyclerView returnItemsRecyclerview;

  public final TextView tvCancel;

  public final TextView tvItemOrdered;

  public final TextView tvItemName;

  public final TextView tvItemsInvoiced;

  public final TextView tvReturnItems;

  private ReturnItemsBottomsheetBinding(@NonNull NestedScrollView rootView, @NonNull Button btnReturn,
      @NonNull RecyclerView returnItemsRecyclerview, @NonNull TextView tvCancel,
      @NonNull TextView tvItemOrdered, @NonNull TextView tvItemName,
      @NonNull TextView tvItemsInvoiced, @NonNull TextView tvReturnItems) {
    this.rootView = rootView;
    this.btnReturn = btnReturn;
    this.returnItemsRecyclerview = returnItemsRecyclerview;
    this.tvCancel = tvCancel;
    this.tvItemOrdered = tvItemOrdered;
    this.tvItemName = tvItemName;
    this.tvItemsInvoiced = tvItemsInvoiced;
    this.tvReturnItems = tvReturnItems;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReturnItemsBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps parent out of the returned value, so bind receives the inflated
    // NestedScrollView itself.
    View root = inflater.inflate(R.layout.return_items_bottomsheet, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReturnItemsBottomsheetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // Snake-case IDs are mapped to camelCase fields, so btn_return fills btnReturn and the rest
      // follow the same pattern.
      id = R.id.btn_return;
      Button btnReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      id = R.id.return_items_recyclerview;
      RecyclerView returnItemsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (returnItemsRecyclerview == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_item_ordered;
      TextView tvItemOrdered = ViewBindings.findChildViewById(rootView, id);
      if (tvItemOrdered == null) {
        break missingId;
      }

      id = R.id.tv_Itemname;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tv_items_invoiced;
      TextView tvItemsInvoiced = ViewBindings.findChildViewById(rootView, id);
      if (tvItemsInvoiced == null) {
        break missingId;
      }

      id = R.id.tv_return_items;
      TextView tvReturnItems = ViewBindings.findChildViewById(rootView, id);
      if (tvReturnItems == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound tree's root is not a NestedScrollView,
      // even after all seven children were found.
      return new ReturnItemsBottomsheetBinding((NestedScrollView) rootView, btnReturn,
          returnItemsRecyclerview, tvCancel, tvItemOrdered, tvItemName, tvItemsInvoiced,
          tvReturnItems);
    }
    // id still holds the ID of the lookup that returned null, and its resource name becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
