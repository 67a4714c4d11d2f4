/*
 * Concrete payment invoice binding. The static block records the included toolbar layout at slot 1
 * and 21 views by ID at slots 2 to 22. mapBindings fills a 23-slot array from the root, and the
 * constructor passes the slots to AbstractPaymentBinding by position. dirtyFlags, guarded by the
 * instance lock, marks pending work: invalidateAll sets it and schedules a rebind, and
 * executeBindings clears it and only runs the included toolbar's bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.airbnb.lottie.LottieAnimationView;
import com.evdedor.timetracker.R;

public class PaymentInvoiceBinding extends AbstractPaymentBinding {

    private static final IncludedLayouts includedLayouts;
    private static final SparseIntArray viewIdsSparse;

    static {
        // 23 is slot 0 for the root, slot 1 for the include and slots 2 to 22 for the
        // viewIdsSparse views; mapBindings gets the same count.
        includedLayouts = new IncludedLayouts(23);
        includedLayouts.setIncludes(0, new String[] {"toolbar_payment"}, new int[] {1}, new int[] {R.layout.toolbar_payment});
        viewIdsSparse = new SparseIntArray();
        viewIdsSparse.put(R.id.clInvoiceDetails, 2);
        viewIdsSparse.put(R.id.lblInvoiceDetail, 3);
        viewIdsSparse.put(R.id.viewInvoiceDetailSeparator, 4);
        viewIdsSparse.put(R.id.lblName, 5);
        viewIdsSparse.put(R.id.tvName, 6);
        viewIdsSparse.put(R.id.lblInvoiceNumber, 7);
        viewIdsSparse.put(R.id.tvInvoiceNumber, 8);
        viewIdsSparse.put(R.id.lblInvoiceDate, 9);
        viewIdsSparse.put(R.id.tvInvoiceDate, 10);
        viewIdsSparse.put(R.id.clPaymentDetails, 11);
        viewIdsSparse.put(R.id.lblPaymentDetail, 12);
        viewIdsSparse.put(R.id.viewPaymentDetailSeparator, 13);
        viewIdsSparse.put(R.id.lblStripeName, 14);
        viewIdsSparse.put(R.id.tvStripeDeviceName, 15);
        viewIdsSparse.put(R.id.lblPaymentNumber, 16);
        viewIdsSparse.put(R.id.tvPaymentNumber, 17);
        viewIdsSparse.put(R.id.clPaymentState, 18);
        viewIdsSparse.put(R.id.tvStartPayment, 19);
        viewIdsSparse.put(R.id.pbPayment, 20);
        viewIdsSparse.put(R.id.clPaymentSuccess, 21);
        viewIdsSparse.put(R.id.animSuccess, 22);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    public PaymentInvoiceBinding(DataBindingComponent component, View root) {
        // An index changed in viewIdsSparse must be changed in the private constructor's casts
        // too, since slots are read by number.
        this(component, root, mapBindings(component, root, 23, includedLayouts, viewIdsSparse));
    }

    private PaymentInvoiceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (LottieAnimationView) bindings[22],
                (ConstraintLayout) bindings[2], (ConstraintLayout) bindings[11], (ConstraintLayout) bindings[18],
                (ConstraintLayout) bindings[21], (TextView) bindings[9], (TextView) bindings[3],
                (TextView) bindings[7], (TextView) bindings[5], (TextView) bindings[12],
                (TextView) bindings[16], (TextView) bindings[14], (ProgressBar) bindings[20],
                (ViewBindingBase) bindings[1], (TextView) bindings[10], (TextView) bindings[8],
                (TextView) bindings[6], (TextView) bindings[17], (TextView) bindings[19],
                (TextView) bindings[15], (View) bindings[4], (View) bindings[13]);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        // As a contained binding, the toolbar forwards its rebind requests to this binding instead
        // of scheduling its own.
        setContainedBinding(this.toolbarPayment);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared under the lock before the work runs, so an invalidateAll arriving meanwhile
            // marks the binding dirty again instead of being lost.
            dirtyFlags = 0L;
        }
        executeBindingsOn(toolbarPayment);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        if (toolbarPayment.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 2L;
        }
        toolbarPayment.invalidateAll();

        // Comes after the toolbar is invalidated, so the one scheduled pass reaches the toolbar
        // through executeBindingsOn.
        requestRebind();
    }

}
