/*
 * Holds typed references to the product_list_layout view: a CardView root with 13 required
 * children. These include a toolbar, a select-all CheckBox, a RecyclerView for products, a
 * no-records text, bottom action layouts and two plain Views. inflate builds it from the layout
 * and passes it to bind, which looks up each child by ID and throws a NullPointerException naming
 * the first absent one. Otherwise it casts the root to CardView and calls the private constructor
 * in lookup order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ProductListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Filled from ID checkBoxSelectAll.
   */
  @NonNull
  public final CheckBox selectAllCheckBox;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDone;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutBottomEnd;

  @NonNull
  public final RelativeLayout layoutToolbar;

  /**
   * Filled from ID productListRecyclerView.
   */
  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final TextView tvAddItem;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDone;

  /**
   * Filled from ID tvNoRecords.
   */
  @NonNull
  public final TextView noRecordsText;

  @NonNull
  public final View view;

  @NonNull
  public final View view1;

  /**
   * Arguments arrive in lookup order. With four TextViews, two ImageViews and two LinearLayouts
   * side by side, swapping two arguments of one type compiles but binds the wrong view.
   */
  private ProductListBinding(@NonNull CardView rootView, @NonNull CheckBox checkBoxSelectAll,
      @NonNull ImageView imgBack, @NonNull ImageView imgDone, @NonNull LinearLayout layoutBottom,
      @NonNull LinearLayout layoutBottomEnd, @NonNull RelativeLayout layoutToolbar,
      @NonNull RecyclerView productListRecyclerView, @NonNull TextView tvAddItem,
      @NonNull TextView tvCancel, @NonNull TextView tvDone, @NonNull TextView tvNoRecords,
      @NonNull View view, @NonNull View view1) {
    this.rootView = rootView;
    this.selectAllCheckBox = checkBoxSelectAll;
    this.imgBack = imgBack;
    this.imgDone = imgDone;
    this.layoutBottom = layoutBottom;
    this.layoutBottomEnd = layoutBottomEnd;
    this.layoutToolbar = layoutToolbar;
    this.productList = productListRecyclerView;
    this.tvAddItem = tvAddItem;
    this.tvCancel = tvCancel;
    this.tvDone = tvDone;
    this.noRecordsText = tvNoRecords;
    this.view = view;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the card is added to it below just when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.product_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.checkBoxSelectAll;
      CheckBox checkBoxSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelectAll == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDone;
      ImageView imgDone = ViewBindings.findChildViewById(rootView, id);
      if (imgDone == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutBottomEnd;
      LinearLayout layoutBottomEnd = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomEnd == null) {
        break missingId;
      }

      id = R.id.layoutToolbar;
      RelativeLayout layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }

      id = R.id.productListRecyclerView;
      // findChildViewById returns the declared type, so a non-RecyclerView under this ID fails
      // with ClassCastException here instead of reaching the missing-view branch.
      RecyclerView productListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (productListRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvAddItem;
      TextView tvAddItem = ViewBindings.findChildViewById(rootView, id);
      if (tvAddItem == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvNoRecords;
      TextView tvNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecords == null) {
        break missingId;
      }

      // R.id.view and R.id.view1 are the same ints ProductItemBinding uses; here they are looked
      // up beneath the card's root.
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

      // The CardView cast follows all 13 lookups, so a root of another class fails with
      // ClassCastException, not the missing-view message.
      return new ProductListBinding((CardView) rootView, checkBoxSelectAll, imgBack, imgDone,
          layoutBottom, layoutBottomEnd, layoutToolbar, productListRecyclerView, tvAddItem,
          tvCancel, tvDone, tvNoRecords, view, view1);
    }
    // With tvNoRecords, the 11th lookup, as the first absent child, the first 10 lookups have
    // succeeded and the message ends with id/tvNoRecords.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
