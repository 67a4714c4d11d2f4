/*
 * Data-binding class for a customer reset layout that binds no variables. It registers four views
 * by id, maps the root tree into a five-slot array and hands the typed views to ViewBindingBase.
 * Its dirty flag only records whether a rebind is pending, because executeBindings sets no view
 * values.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evdedor.timetracker.R;

public class CustomerResetBinding extends ViewBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array that mapBindings returns. Slot 0 is read
        // below as the root LinearLayout, and slots 1 to 4 are passed to the super constructor.
        sViewsWithIds.put(R.id.imgBack, 1);
        sViewsWithIds.put(R.id.tvCustomerName, 2);
        sViewsWithIds.put(R.id.llReset, 3);
        sViewsWithIds.put(R.id.imgPreview, 4);
    }

    @NonNull
    private final LinearLayout mRoot;

    /**
     * Starts at -1, which has every bit set. invalidateAll in the constructor then sets it to 1,
     * and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public CustomerResetBinding(@NonNull androidx.databinding.DataBindingComponent _bindingComponent, @NonNull View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 5, sIncludes, sViewsWithIds));
    }

    private CustomerResetBinding(
            androidx.databinding.DataBindingComponent _bindingComponent,
            @NonNull View _root,
            @NonNull Object[] bindings
    ) {
        super(_bindingComponent, _root, 0
                , (ImageView) bindings[1]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[2]
        );
        this.mRoot = (LinearLayout) bindings[0];
        // Clears the tag on the root view before setRootTag is applied to _root.
        this.mRoot.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from invalidateAll until the next executeBindings run.
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }
}
