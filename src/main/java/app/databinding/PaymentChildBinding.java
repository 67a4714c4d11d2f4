/*
 * Binds the views of payment_child_layout: inflate builds the view tree and passes its root to
 * bind, which finds five required children by id and returns them with the LinearLayout root. A
 * missing child ends binding with a NullPointerException that names its resource, so a returned
 * binding never holds a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class PaymentChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtAmountValue;

  @NonNull
  public final RelativeLayout layoutPaymentAmount;

  @NonNull
  public final TextView tvFullHeader;

  @NonNull
  public final TextView tvInvoiceNumber;

  @NonNull
  public final TextView tvRemainValue;

  private PaymentChildBinding(@NonNull LinearLayout rootView, @NonNull EditText edtAmountValue,
      @NonNull RelativeLayout layoutPaymentAmount, @NonNull TextView tvFullHeader,
      @NonNull TextView tvInvoiceNumber, @NonNull TextView tvRemainValue) {
    this.rootView = rootView;
    this.edtAmountValue = edtAmountValue;
    this.layoutPaymentAmount = layoutPaymentAmount;
    this.tvFullHeader = tvFullHeader;
    this.tvInvoiceNumber = tvInvoiceNumber;
    this.tvRemainValue = tvRemainValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand, so bind receives the inflated root rather than the
    // parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.payment_child_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentChildBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // Lookups run in field order and stop at the first failure, so only the first missing id is
    // reported even when several are absent.
    missingId: {
      id = R.id.edtAmountValue;
      EditText edtAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (edtAmountValue == null) {
        break missingId;
      }

      id = R.id.layoutPaymentAmount;
      RelativeLayout layoutPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentAmount == null) {
        break missingId;
      }

      id = R.id.tvFullHeader;
      TextView tvFullHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFullHeader == null) {
        break missingId;
      }

      id = R.id.tvInvoiceNumber;
      TextView tvInvoiceNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceNumber == null) {
        break missingId;
      }

      id = R.id.tvRemainValue;
      TextView tvRemainValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws a ClassCastException.
      return new PaymentChildBinding((LinearLayout) rootView, edtAmountValue, layoutPaymentAmount,
          tvFullHeader, tvInvoiceNumber, tvRemainValue);
    }
    // getResourceName turns the stored id into its full resource name for the message; it throws
    // Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
