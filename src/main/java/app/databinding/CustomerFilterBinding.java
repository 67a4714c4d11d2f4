/*
 * Generated data binding for a layout with four ID'd child views and no variables, so its only
 * binding work is tracking whether a rebind is pending. The public constructor maps the root and
 * the four views into a five-slot array, and the private one hands them to ViewBindingBase before
 * marking everything invalid.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdedor.timetracker.R;

public class CustomerFilterBinding extends ViewBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each value is the array slot that mapBindings fills for that ID; slot 0 is the root,
        // which is why the array size passed below is 5.
        sViewsWithIds.put(R.id.imgBack, 1);
        sViewsWithIds.put(R.id.tvCustomerName, 2);
        sViewsWithIds.put(R.id.llReset, 3);
        sViewsWithIds.put(R.id.imgPreview, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CustomerFilterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CustomerFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views are picked by slot, not in slot order: slots 1 and 4 as ImageViews, slot 3 as
        // a LinearLayout and slot 2 as a TextView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag ties this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                return dirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets one pending bit; requestRebind then schedules executeBindings, which has no
                // variables to apply and only clears the flags.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
                dirtyFlags = 0;
        }
    }
    // Non-zero while bindings are pending
    private long dirtyFlags = 0xffffffffffffffffL;
}
