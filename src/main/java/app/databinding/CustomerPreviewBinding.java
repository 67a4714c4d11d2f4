/*
 * Data-binding class for a preview screen that has no bound expressions. A static table maps four
 * view ids to slots 1 to 4 of the array that mapBindings fills, with slot 0 holding the root, and
 * the private constructor hands those views to ViewBindingBase. dirtyFlags is the only state: it
 * is guarded by this object's lock, set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdedor.timetracker.R;

@SuppressWarnings("deprecation")
public class CustomerPreviewBinding extends ViewBindingBase  {

    @SuppressWarnings("UnusedDeclaration")
   private long dirtyFlags = -1;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgBack, 1);
        sViewsWithIds.put(R.id.tvCustomerName, 2);
        sViewsWithIds.put(R.id.llReset, 3);
        sViewsWithIds.put(R.id.imgPreview, 4);
    }

    @NonNull
    private final LinearLayout rootLayout;
    public CustomerPreviewBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, a binding pass only clears the flags.
            dirtyFlags = 0;
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {

            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * The bindings array is read by the slot numbers in sViewsWithIds, so the super arguments take
     * slots 1, 4, 3 and 2 in that order. The table and these casts must change together.
     */
    private CustomerPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
