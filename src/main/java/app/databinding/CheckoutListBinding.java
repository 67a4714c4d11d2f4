/*
 * Wraps one inflated checkout list layout, whose root is a FrameLayout, and exposes thirty of its
 * child views as final public fields so callers can reach them without repeated lookups. Callers
 * either use inflate, which inflates the layout detached, optionally adds it to a parent and then
 * passes it to bind, or call bind directly on a view tree they already hold. bind resolves every
 * required child by ID and builds the instance only when all of them are found. Otherwise it
 * throws a NullPointerException naming the missing ID. The references are final, so a binding
 * stays tied to the one view tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckoutListBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, so the ViewBinding contract can hand back the
   * concrete FrameLayout type instead of a plain View.
   */
  private final FrameLayout rootView;

  public final LinearLayout bottomLayoutMain;

  public final ImageView imgLayoutChange;

  public final ImageView imgScan;

  public final ImageView ivRight;

  public final LinearLayout layoutAddItem;

  public final LinearLayout layoutCount;

  public final LinearLayout layoutMenuChange;

  public final RelativeLayout layoutTotal;

  public final LinearLayout linearDiscount;

  public final LinearLayout linearSaleDiscount;

  public final LinearLayout mainLayout;

  /**
   * Filled from the view with ID productRecyclerViewGrid, not from an ID matching this field's
   * name, so search the layout under that ID when changing it.
   */
  public final RecyclerView gridCheckout;

  /**
   * Filled from the view with ID productRecyclerViewList, so the field name and the layout ID
   * differ here as well.
   */
  public final RecyclerView listCheckout;

  public final ProgressBar progressBar;

  public final LinearLayout quickSaleLayout;

  public final RelativeLayout relativeToolbar;

  public final RelativeLayout rlProgress;

  public final SearchView searchView;

  /**
   * Typed only as View, so callers that need a specific widget API must cast it, and any widget
   * type carrying this ID passes the lookup.
   */
  public final View targetView;

  public final RelativeLayout totalLayout;

  public final TextView tvAddItem;

  public final TextView tvCartCount;

  public final TextView tvDiscount;

  public final TextView tvEditMenu;

  public final TextView tvLoading;

  public final TextView tvProducts;

  public final TextView tvQuickSale;

  public final TextView tvTotalHeader;

  public final TextView tvTotalValue;

  public final View viewHorizontal;

  /**
   * Private, so instances come only from bind, which passes each argument only after its lookup
   * has returned a non-null view.
   */
  private CheckoutListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomLayoutMain, @NonNull ImageView imgLayoutChange,
      @NonNull ImageView imgScan, @NonNull ImageView ivRight, @NonNull LinearLayout layoutAddItem,
      @NonNull LinearLayout layoutCount, @NonNull LinearLayout layoutMenuChange,
      @NonNull RelativeLayout layoutTotal, @NonNull LinearLayout linearDiscount,
      @NonNull LinearLayout linearSaleDiscount, @NonNull LinearLayout mainLayout,
      @NonNull RecyclerView productRecyclerViewGrid,
      @NonNull RecyclerView productRecyclerViewList, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout quickSaleLayout, @NonNull RelativeLayout relativeToolbar,
      @NonNull RelativeLayout rlProgress, @NonNull SearchView searchView,
      @NonNull View targetView, @NonNull RelativeLayout totalLayout, @NonNull TextView tvAddItem,
      @NonNull TextView tvCartCount, @NonNull TextView tvDiscount, @NonNull TextView tvEditMenu,
      @NonNull TextView tvLoading, @NonNull TextView tvProducts, @NonNull TextView tvQuickSale,
      @NonNull TextView tvTotalHeader, @NonNull TextView tvTotalValue,
      @NonNull View viewHorizontal) {
    this.rootView = rootView;
    this.bottomLayoutMain = bottomLayoutMain;
    this.imgLayoutChange = imgLayoutChange;
    this.imgScan = imgScan;
    this.ivRight = ivRight;
    this.layoutAddItem = layoutAddItem;
    this.layoutCount = layoutCount;
    this.layoutMenuChange = layoutMenuChange;
    this.layoutTotal = layoutTotal;
    this.linearDiscount = linearDiscount;
    this.linearSaleDiscount = linearSaleDiscount;
    this.mainLayout = mainLayout;
    // The recycler views change names at this point, from productRecyclerView* to gridCheckout and
    // listCheckout, and this mapping is the only link between the two sets of names.
    this.gridCheckout = productRecyclerViewGrid;
    this.listCheckout = productRecyclerViewList;
    this.progressBar = progressBar;
    this.quickSaleLayout = quickSaleLayout;
    this.relativeToolbar = relativeToolbar;
    this.rlProgress = rlProgress;
    this.searchView = searchView;
    this.targetView = targetView;
    this.totalLayout = totalLayout;
    this.tvAddItem = tvAddItem;
    this.tvCartCount = tvCartCount;
    this.tvDiscount = tvDiscount;
    this.tvEditMenu = tvEditMenu;
    this.tvLoading = tvLoading;
    this.tvProducts = tvProducts;
    this.tvQuickSale = tvQuickSale;
    this.tvTotalHeader = tvTotalHeader;
    this.tvTotalValue = tvTotalValue;
    this.viewHorizontal = viewHorizontal;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false means parent supplies only layout params and the call
    // returns the new root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.checkout_list_layout, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so when a child is missing, the exception is thrown after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static CheckoutListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still
    // holding the failing ID. Success never leaves the block normally, because the block ends in a
    // return.
    missingId: {
      // Setting id before each lookup is what lets the error path name the exact view that was not
      // found.
      id = R.id.bottomLayoutMain;
      LinearLayout bottomLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayoutMain == null) {
        break missingId;
      }

      id = R.id.imgLayoutChange;
      ImageView imgLayoutChange = ViewBindings.findChildViewById(rootView, id);
      if (imgLayoutChange == null) {
        break missingId;
      }

      id = R.id.imgScan;
      ImageView imgScan = ViewBindings.findChildViewById(rootView, id);
      if (imgScan == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.layoutAddItem;
      LinearLayout layoutAddItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddItem == null) {
        break missingId;
      }

      id = R.id.layoutCount;
      LinearLayout layoutCount = ViewBindings.findChildViewById(rootView, id);
      if (layoutCount == null) {
        break missingId;
      }

      id = R.id.layoutMenuChange;
      LinearLayout layoutMenuChange = ViewBindings.findChildViewById(rootView, id);
      if (layoutMenuChange == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      RelativeLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      id = R.id.linearDiscount;
      LinearLayout linearDiscount = ViewBindings.findChildViewById(rootView, id);
      if (linearDiscount == null) {
        break missingId;
      }

      id = R.id.linearSaleDiscount;
      LinearLayout linearSaleDiscount = ViewBindings.findChildViewById(rootView, id);
      if (linearSaleDiscount == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // Both recycler views are required, so a layout that drops either one fails here with that
      // ID in the message.
      id = R.id.productRecyclerViewGrid;
      RecyclerView productRecyclerViewGrid = ViewBindings.findChildViewById(rootView, id);
      if (productRecyclerViewGrid == null) {
        break missingId;
      }

      id = R.id.productRecyclerViewList;
      RecyclerView productRecyclerViewList = ViewBindings.findChildViewById(rootView, id);
      if (productRecyclerViewList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.quickSaleLayout;
      LinearLayout quickSaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (quickSaleLayout == null) {
        break missingId;
      }

      id = R.id.relativeToolbar;
      RelativeLayout relativeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (relativeToolbar == null) {
        break missingId;
      }

      id = R.id.rlProgress;
      RelativeLayout rlProgress = ViewBindings.findChildViewById(rootView, id);
      if (rlProgress == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.targetView;
      View targetView = ViewBindings.findChildViewById(rootView, id);
      if (targetView == null) {
        break missingId;
      }

      id = R.id.totalLayout;
      RelativeLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      id = R.id.tvAddItem;
      TextView tvAddItem = ViewBindings.findChildViewById(rootView, id);
      if (tvAddItem == null) {
        break missingId;
      }

      id = R.id.tvCartCount;
      TextView tvCartCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCartCount == null) {
        break missingId;
      }

      id = R.id.tvDiscount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tvEditMenu;
      TextView tvEditMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvEditMenu == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvProducts;
      TextView tvProducts = ViewBindings.findChildViewById(rootView, id);
      if (tvProducts == null) {
        break missingId;
      }

      id = R.id.tvQuickSale;
      TextView tvQuickSale = ViewBindings.findChildViewById(rootView, id);
      if (tvQuickSale == null) {
        break missingId;
      }

      id = R.id.tvTotalHeader;
      TextView tvTotalHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalHeader == null) {
        break missingId;
      }

      id = R.id.tvTotalValue;
      TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalValue == null) {
        break missingId;
      }

      id = R.id.viewHorizontal;
      View viewHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontal == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout. A tree with another root type throws
      // ClassCastException here, but only after every child lookup has succeeded.
      return new CheckoutListBinding((FrameLayout) rootView, bottomLayoutMain, imgLayoutChange,
          imgScan, ivRight, layoutAddItem, layoutCount, layoutMenuChange, layoutTotal,
          linearDiscount, linearSaleDiscount, mainLayout, productRecyclerViewGrid,
          productRecyclerViewList, progressBar, quickSaleLayout, relativeToolbar, rlProgress,
          searchView, targetView, totalLayout, tvAddItem, tvCartCount, tvDiscount, tvEditMenu,
          tvLoading, tvProducts, tvQuickSale, tvTotalHeader, tvTotalValue, viewHorizontal);
    }
    // Reached only through break, with id set to the lookup that returned null. getResourceName
    // turns that ID into a readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so the @NonNull result holds for every binding
    // it returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
