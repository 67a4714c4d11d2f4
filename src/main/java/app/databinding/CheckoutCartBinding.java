/*
 * Binds the checkout cart layout to typed fields. inflate loads R.layout.checkout_cart_layout,
 * optionally adds it to a parent and hands the root to bind. bind looks up each required child by
 * id in a fixed order and passes them all to the private constructor. The instance only keeps
 * final references, so it reflects the views found at bind time. rootLayout is not looked up; it
 * is the root view itself cast to LinearLayout. The first missing id stops the lookups and raises
 * a NullPointerException naming that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class CheckoutCartBinding implements ViewBinding {
  /**
   * The root returned by getRoot. The same object is also exposed publicly as rootLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and every other public field is non-null once bind returns, because bind throws before
   * construction if any lookup fails.
   */
  @NonNull
  public final RecyclerView cartRecyclerView;

  @NonNull
  public final RecyclerView discountRecyclerView;

  @NonNull
  public final ImageView imgAddCustomer;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDeleteCart;

  @NonNull
  public final ImageView imgDeleteCustomer;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final LinearLayout layoutCount;

  @NonNull
  public final RelativeLayout layoutTotal;

  /**
   * bind assigns the root view itself here rather than a found child. So rootLayout and getRoot()
   * are one object, and changes made through either affect both.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final NestedScrollView nestedScrollViewCart;

  @NonNull
  public final LinearLayout subTotalLayout;

  @NonNull
  public final RelativeLayout summaryLayout;

  @NonNull
  public final RecyclerView taxRecyclerView;

  @NonNull
  public final RelativeLayout totalLayout;

  @NonNull
  public final TextView tvCart;

  @NonNull
  public final TextView tvCartCount;

  @NonNull
  public final TextView tvCustomerName;

  @NonNull
  public final TextView tvSubTotal;

  @NonNull
  public final TextView tvSubTotalValue;

  @NonNull
  public final TextView tvTotalHeader;

  @NonNull
  public final TextView tvTotalValue;

  /**
   * Typed as plain View, so any widget class under R.id.viewSummary satisfies the assignment in
   * bind.
   */
  @NonNull
  public final View viewSummary;

  /**
   * Private, so instances come only from bind. It stores its arguments without checking them and
   * relies on bind's null checks.
   */
  private CheckoutCartBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cartRecyclerView,
      @NonNull RecyclerView discountRecyclerView, @NonNull ImageView imgAddCustomer,
      @NonNull ImageView imgBack, @NonNull ImageView imgDeleteCart,
      @NonNull ImageView imgDeleteCustomer, @NonNull ImageView ivRight,
      @NonNull LinearLayout layoutCount, @NonNull RelativeLayout layoutTotal,
      @NonNull LinearLayout rootLayout, @NonNull NestedScrollView nestedScrollViewCart,
      @NonNull LinearLayout subTotalLayout, @NonNull RelativeLayout summaryLayout,
      @NonNull RecyclerView taxRecyclerView, @NonNull RelativeLayout totalLayout,
      @NonNull TextView tvCart, @NonNull TextView tvCartCount, @NonNull TextView tvCustomerName,
      @NonNull TextView tvSubTotal, @NonNull TextView tvSubTotalValue,
      @NonNull TextView tvTotalHeader, @NonNull TextView tvTotalValue, @NonNull View viewSummary) {
    this.rootView = rootView;
    this.cartRecyclerView = cartRecyclerView;
    this.discountRecyclerView = discountRecyclerView;
    this.imgAddCustomer = imgAddCustomer;
    this.imgBack = imgBack;
    this.imgDeleteCart = imgDeleteCart;
    this.imgDeleteCustomer = imgDeleteCustomer;
    this.ivRight = ivRight;
    this.layoutCount = layoutCount;
    this.layoutTotal = layoutTotal;
    this.rootLayout = rootLayout;
    this.nestedScrollViewCart = nestedScrollViewCart;
    this.subTotalLayout = subTotalLayout;
    this.summaryLayout = summaryLayout;
    this.taxRecyclerView = taxRecyclerView;
    this.totalLayout = totalLayout;
    this.tvCart = tvCart;
    this.tvCartCount = tvCartCount;
    this.tvCustomerName = tvCustomerName;
    this.tvSubTotal = tvSubTotal;
    this.tvSubTotalValue = tvSubTotalValue;
    this.tvTotalHeader = tvTotalHeader;
    this.tvTotalValue = tvTotalValue;
    this.viewSummary = viewSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists here. Callers without a container pass null and false.
   */
  @NonNull
  public static CheckoutCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a non-null parent only contributes layout params. The
    // returned view is the layout root rather than the parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.checkout_cart_layout, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckoutCartBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // exception code with id still set to the view that was not found.
    missingId: {
      // Lookups run in this order, so when several views are missing, the first listed is the one
      // reported. A view of a different class under an id throws ClassCastException at the typed
      // assignment rather than yielding null.
      id = R.id.cartRecyclerView;
      RecyclerView cartRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cartRecyclerView == null) {
        break missingId;
      }

      id = R.id.discountRecyclerView;
      RecyclerView discountRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (discountRecyclerView == null) {
        break missingId;
      }

      id = R.id.imgAddCustomer;
      ImageView imgAddCustomer = ViewBindings.findChildViewById(rootView, id);
      if (imgAddCustomer == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDeleteCart;
      ImageView imgDeleteCart = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteCart == null) {
        break missingId;
      }

      id = R.id.imgDeleteCustomer;
      ImageView imgDeleteCustomer = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteCustomer == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.layoutCount;
      LinearLayout layoutCount = ViewBindings.findChildViewById(rootView, id);
      if (layoutCount == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      RelativeLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      // Cast directly, with no id lookup or null check. A non-LinearLayout root fails here before
      // the remaining views are searched.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.nestedScrollViewCart;
      NestedScrollView nestedScrollViewCart = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewCart == null) {
        break missingId;
      }

      id = R.id.subTotalLayout;
      LinearLayout subTotalLayout = ViewBindings.findChildViewById(rootView, id);
      if (subTotalLayout == null) {
        break missingId;
      }

      id = R.id.summaryLayout;
      RelativeLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = R.id.taxRecyclerView;
      RecyclerView taxRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (taxRecyclerView == null) {
        break missingId;
      }

      id = R.id.totalLayout;
      RelativeLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      id = R.id.tvCart;
      TextView tvCart = ViewBindings.findChildViewById(rootView, id);
      if (tvCart == null) {
        break missingId;
      }

      id = R.id.tvCartCount;
      TextView tvCartCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCartCount == null) {
        break missingId;
      }

      id = R.id.tvCustomerName;
      TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerName == null) {
        break missingId;
      }

      id = R.id.tvSubTotal;
      TextView tvSubTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTotal == null) {
        break missingId;
      }

      id = R.id.tvSubTotalValue;
      TextView tvSubTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTotalValue == null) {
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

      id = R.id.viewSummary;
      // Last lookup. Reaching the return means all twenty-two looked-up ids were found.
      View viewSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary == null) {
        break missingId;
      }

      // rootView and rootLayout receive the same object.
      return new CheckoutCartBinding((LinearLayout) rootView, cartRecyclerView, discountRecyclerView,
          imgAddCustomer, imgBack, imgDeleteCart, imgDeleteCustomer, ivRight, layoutCount,
          layoutTotal, rootLayout, nestedScrollViewCart, subTotalLayout, summaryLayout,
          taxRecyclerView, totalLayout, tvCart, tvCartCount, tvCustomerName, tvSubTotal,
          tvSubTotalValue, tvTotalHeader, tvTotalValue, viewSummary);
    }
    // Example: if every view up to layoutTotal is found but nestedScrollViewCart is not, id equals
    // R.id.nestedScrollViewCart. The message then ends with its full resource name, of the form
    // package:id/nestedScrollViewCart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
