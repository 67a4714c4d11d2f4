/*
 * Binds the payment layout, in which fourteen child views are required and three are optional:
 * layoutContainer, tvConfirmPay and tvTapToPayNow. inflate inflates payment_fragment_layout and
 * passes the root to bind. bind checks the required views in order and throws with the first
 * missing id's resource name. Optional lookups never set id or break, so a missing optional view
 * only leaves its field null. Callers must null-check the three @Nullable fields, because whether
 * they exist depends on which layout resource was actually inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class PaymentFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout chargeLayout;

  @NonNull
  public final RelativeLayout editLayout;

  @NonNull
  public final EditText edtQuantityValue;

  @NonNull
  public final ImageView imgArrow;

  /**
   * bind stores this lookup without a null check, so the field may be null.
   */
  @Nullable
  public final LinearLayout layoutContainer;

  @NonNull
  public final LinearLayout paymentLayout;

  @NonNull
  public final RecyclerView paymentTypeRecyclerView;

  /**
   * Typed as RelativeLayout, and null when the inflated layout has no view with this id.
   */
  @Nullable
  public final RelativeLayout tvConfirmPay;

  @NonNull
  public final TextView tvCurrency;

  @NonNull
  public final TextView tvPayNow;

  @NonNull
  public final TextView tvPaymentTypeHeader;

  @NonNull
  public final TextView tvRemainTotal;

  @Nullable
  public final TextView tvTapToPayNow;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalHeader;

  @NonNull
  public final TextView tvTotalValue;

  @NonNull
  public final View viewBottom;

  private PaymentFragmentLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout chargeLayout, @NonNull RelativeLayout editLayout,
      @NonNull EditText edtQuantityValue, @NonNull ImageView imgArrow,
      @Nullable LinearLayout layoutContainer, @NonNull LinearLayout paymentLayout,
      @NonNull RecyclerView paymentTypeRecyclerView, @Nullable RelativeLayout tvConfirmPay,
      @NonNull TextView tvCurrency, @NonNull TextView tvPayNow,
      @NonNull TextView tvPaymentTypeHeader, @NonNull TextView tvRemainTotal,
      @Nullable TextView tvTapToPayNow, @NonNull TextView tvTotal, @NonNull TextView tvTotalHeader,
      @NonNull TextView tvTotalValue, @NonNull View viewBottom) {
    this.rootView = rootView;
    this.chargeLayout = chargeLayout;
    this.editLayout = editLayout;
    this.edtQuantityValue = edtQuantityValue;
    this.imgArrow = imgArrow;
    this.layoutContainer = layoutContainer;
    this.paymentLayout = paymentLayout;
    this.paymentTypeRecyclerView = paymentTypeRecyclerView;
    this.tvConfirmPay = tvConfirmPay;
    this.tvCurrency = tvCurrency;
    this.tvPayNow = tvPayNow;
    this.tvPaymentTypeHeader = tvPaymentTypeHeader;
    this.tvRemainTotal = tvRemainTotal;
    this.tvTapToPayNow = tvTapToPayNow;
    this.tvTotal = tvTotal;
    this.tvTotalHeader = tvTotalHeader;
    this.tvTotalValue = tvTotalValue;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a null parent combined with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.payment_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentFragmentLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Required steps set id before their lookup. If imgArrow is missing, id holds R.id.imgArrow at
    // the break. If only tvConfirmPay is missing, no break happens, and the binding is built with
    // that field null.
    missingId: {
      id = R.id.chargeLayout;
      RelativeLayout chargeLayout = ViewBindings.findChildViewById(rootView, id);
      if (chargeLayout == null) {
        break missingId;
      }

      id = R.id.editLayout;
      RelativeLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.edtQuantityValue;
      EditText edtQuantityValue = ViewBindings.findChildViewById(rootView, id);
      if (edtQuantityValue == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      ImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, R.id.layoutContainer);

      id = R.id.paymentLayout;
      LinearLayout paymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentLayout == null) {
        break missingId;
      }

      id = R.id.paymentTypeRecyclerView;
      RecyclerView paymentTypeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeRecyclerView == null) {
        break missingId;
      }

      // Looked up by its own id without assigning id. That is harmless, because the next required
      // step overwrites id before any break can happen.
      RelativeLayout tvConfirmPay = ViewBindings.findChildViewById(rootView, R.id.tvConfirmPay);

      id = R.id.tvCurrency;
      TextView tvCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrency == null) {
        break missingId;
      }

      id = R.id.tvPayNow;
      TextView tvPayNow = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNow == null) {
        break missingId;
      }

      id = R.id.tvPaymentTypeHeader;
      TextView tvPaymentTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentTypeHeader == null) {
        break missingId;
      }

      id = R.id.tvRemainTotal;
      TextView tvRemainTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainTotal == null) {
        break missingId;
      }

      // A null result here is passed straight to the constructor rather than causing a break.
      TextView tvTapToPayNow = ViewBindings.findChildViewById(rootView, R.id.tvTapToPayNow);

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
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

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after all lookups
      // have passed.
      return new PaymentFragmentLayoutBinding((LinearLayout) rootView, chargeLayout, editLayout,
          edtQuantityValue, imgArrow, layoutContainer, paymentLayout, paymentTypeRecyclerView,
          tvConfirmPay, tvCurrency, tvPayNow, tvPaymentTypeHeader, tvRemainTotal, tvTapToPayNow,
          tvTotal, tvTotalHeader, tvTotalValue, viewBottom);
    }
    // Reached only through a break, so id always holds a required view's id, never an optional
    // one's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
