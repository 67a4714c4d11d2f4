/*
 * Holds final references to the views of a payment screen on top of ViewDataBinding: invoice
 * details, payment details, a payment-state area and a success state. A subclass resolves the
 * views and passes them to the protected constructor. The constructor forwards the binding
 * component, root and local field count to ViewDataBinding and stores each view once.
 * PaymentInvoiceBinding does this from its mapped bindings array, and callers then reach the views
 * through the public fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class AbstractPaymentBinding extends ViewDataBinding {

    public final LottieAnimationView successAnimation;

    public final ConstraintLayout clInvoiceDetails;

    public final ConstraintLayout clPaymentDetails;

    public final ConstraintLayout paymentStateLayout;

    public final ConstraintLayout clPaymentSuccess;

    public final TextView lblInvoiceDate;

    public final TextView lblInvoiceDetail;

    public final TextView lblInvoiceNumber;

    public final TextView lblName;

    public final TextView lblPaymentDetail;

    public final TextView lblPaymentNumber;

    public final TextView lblStripeName;

    public final ProgressBar paymentProgressBar;

    /**
     * Nested binding for the included toolbar. PaymentInvoiceBinding registers it as a contained
     * binding and runs, invalidates and polls it together with its own state.
     */
    public final ViewBindingBase toolbarPayment;

    public final TextView tvInvoiceDate;

    public final TextView tvInvoiceNumber;

    public final TextView tvName;

    public final TextView tvPaymentNumber;

    public final TextView startPaymentText;

    public final TextView tvStripeDeviceName;

    public final View viewInvoiceDetailSeparator;

    public final View viewPaymentDetailSeparator;

    /**
     * Arguments are matched by position, not by name. Several parameter names differ from the
     * fields they fill (animSuccess, clPaymentState, pbPayment, tvStartPayment), and many are
     * TextViews. Swapping two TextView arguments here or in a subclass call still compiles but
     * wires the wrong view to a field.
     */
    protected AbstractPaymentBinding(Object _bindingComponent, View _root,
        int _localFieldCount, LottieAnimationView animSuccess, ConstraintLayout clInvoiceDetails,
        ConstraintLayout clPaymentDetails, ConstraintLayout clPaymentState,
        ConstraintLayout clPaymentSuccess, TextView lblInvoiceDate, TextView lblInvoiceDetail,
        TextView lblInvoiceNumber, TextView lblName, TextView lblPaymentDetail,
        TextView lblPaymentNumber, TextView lblStripeName, ProgressBar pbPayment,
        ViewBindingBase toolbarPayment, TextView tvInvoiceDate, TextView tvInvoiceNumber, TextView tvName,
        TextView tvPaymentNumber, TextView tvStartPayment, TextView tvStripeDeviceName,
        View viewInvoiceDetailSeparator, View viewPaymentDetailSeparator) {
        // _localFieldCount is how many observable fields ViewDataBinding tracks for this binding;
        // PaymentInvoiceBinding passes 1.
        super(_bindingComponent, _root, _localFieldCount);
        this.successAnimation = animSuccess;
        this.clInvoiceDetails = clInvoiceDetails;
        this.clPaymentDetails = clPaymentDetails;
        this.paymentStateLayout = clPaymentState;
        this.clPaymentSuccess = clPaymentSuccess;
        this.lblInvoiceDate = lblInvoiceDate;
        this.lblInvoiceDetail = lblInvoiceDetail;
        this.lblInvoiceNumber = lblInvoiceNumber;
        this.lblName = lblName;
        this.lblPaymentDetail = lblPaymentDetail;
        this.lblPaymentNumber = lblPaymentNumber;
        this.lblStripeName = lblStripeName;
        this.paymentProgressBar = pbPayment;
        this.toolbarPayment = toolbarPayment;
        this.tvInvoiceDate = tvInvoiceDate;
        this.tvInvoiceNumber = tvInvoiceNumber;
        this.tvName = tvName;
        this.tvPaymentNumber = tvPaymentNumber;
        this.startPaymentText = tvStartPayment;
        this.tvStripeDeviceName = tvStripeDeviceName;
        this.viewInvoiceDetailSeparator = viewInvoiceDetailSeparator;
        this.viewPaymentDetailSeparator = viewPaymentDetailSeparator;
    }
}
