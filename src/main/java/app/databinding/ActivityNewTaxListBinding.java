/*
 * Holds typed references to the views of the tax-list screen so callers can reach them without
 * repeated lookups. inflate builds the view tree from R.layout.activity_new_tax_list and hands its
 * root to bind. bind looks up each required child by id in a fixed order. If every child is found,
 * it builds the binding through the private constructor; otherwise it throws, naming the first id
 * it could not find. The footer is not kept as a raw view but wrapped by InvoiceTotalsBinding.bind
 * during bind. All fields are final and set once, so a binding always reflects the tree it was
 * built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.timetracker.R;

public final class ActivityNewTaxListBinding implements ViewBinding {
    /**
     * The layout's top-level view, returned by getRoot. bind casts the root to LinearLayout, so
     * the layout's root element must be one, or bind throws ClassCastException.
     */
    private final LinearLayout rootView;

    @NonNull
    public final FloatingActionButton floatingAddTax;

    /**
     * Wraps the footerLayout view through InvoiceTotalsBinding.bind rather than exposing the raw view.
     */
    @NonNull
    public final InvoiceTotalsBinding layoutFooter;

    @NonNull
    public final FrameLayout frameAddTax;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imgFilter;

    @NonNull
    public final ImageView imgCloseRecommended;

    @NonNull
    public final LinearLayout layoutNoRecords;

    @NonNull
    public final RelativeLayout layoutFilter;

    @NonNull
    public final RelativeLayout linearFilter;

    @NonNull
    public final LinearLayout layoutRecommended;

    /**
     * Same object as rootView: bind assigns it from the cast root view itself, not from a child
     * lookup.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final RecyclerView recyclerViewFilter;

    @NonNull
    public final RecyclerView rvRecommendedTaxes;

    @NonNull
    public final RecyclerView rvTaxes;

    @NonNull
    public final SwipeRefreshLayout taxRefreshLayout;

    @NonNull
    public final TextView tvNoRecords;

    @NonNull
    public final TextView tvRecommendedTitle;

    /**
     * Only bind calls this, and only after every lookup has returned non-null. Several parameter
     * names differ from the fields they fill: closeIcon goes to imgCloseRecommended,
     * linearNoRecord to layoutNoRecords, taxRecommended to rvRecommendedTaxes and txtRecommended
     * to tvRecommendedTitle. Match them by assignment, not by name.
     */
    private ActivityNewTaxListBinding(
            @NonNull LinearLayout rootView,
            @NonNull FloatingActionButton floatingAddTax,
            @NonNull InvoiceTotalsBinding footer,
            @NonNull FrameLayout frameAddTax,
            @NonNull FrameLayout frameLayout,
            @NonNull ImageView imgFilter,
            @NonNull ImageView closeIcon,
            @NonNull RelativeLayout layoutFilter,
            @NonNull RelativeLayout linearFilter,
            @NonNull LinearLayout linearNoRecord,
            @NonNull LinearLayout llRecommendedTax,
            @NonNull LinearLayout root,
            @NonNull NestedScrollView nestedScrollView,
            @NonNull RecyclerView recyclerViewFilter,
            @NonNull RecyclerView taxRecommended,
            @NonNull RecyclerView taxRecyclerView,
            @NonNull SwipeRefreshLayout taxRefreshLayout,
            @NonNull TextView tvNoRecords,
            @NonNull TextView txtRecommended) {
        this.rootView = rootView;
        this.floatingAddTax = floatingAddTax;
        this.layoutFooter = footer;
        this.frameAddTax = frameAddTax;
        this.frameLayout = frameLayout;
        this.imgFilter = imgFilter;
        this.imgCloseRecommended = closeIcon;
        this.layoutFilter = layoutFilter;
        this.linearFilter = linearFilter;
        this.layoutNoRecords = linearNoRecord;
        this.layoutRecommended = llRecommendedTax;
        this.root = root;
        this.nestedScrollView = nestedScrollView;
        this.recyclerViewFilter = recyclerViewFilter;
        this.rvRecommendedTaxes = taxRecommended;
        this.rvTaxes = taxRecyclerView;
        this.taxRefreshLayout = taxRefreshLayout;
        this.tvNoRecords = tvNoRecords;
        this.tvRecommendedTitle = txtRecommended;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewTaxListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewTaxListBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflater can build fitting layout params for the root;
        // attaching is done by addView below. With attachToParent true, parent must be non-null or
        // parent.addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_new_tax_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewTaxListBinding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up, so when a lookup breaks out of the
        // labeled block it still names the missing view for the message below.
        int id;
        // The first null lookup breaks out of this block, skipping the constructor call and
        // falling through to the throw. Later lookups never run, so only the first missing id is
        // reported: if both ivClose and tvNoRecords are absent, the message names ivClose.
        missingId:
        {
            id = R.id.floatingAddTax;
            // ViewBindings.findChildViewById searches below rootView for the id and returns null
            // when nothing matches. The generic result is cast by the assignment, so a view of
            // another class under this id throws ClassCastException here.
            FloatingActionButton floatingAddTax = ViewBindings.findChildViewById(rootView, id);
            if (floatingAddTax == null) {
                break missingId;
            }

            id = R.id.footerLayout;
            View footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }
            // Whatever InvoiceTotalsBinding.bind throws propagates unchanged, not through this
            // method's missing-id message.
            InvoiceTotalsBinding footer = InvoiceTotalsBinding.bind(footerLayout);

            id = R.id.frameAddTax;
            FrameLayout frameAddTax = ViewBindings.findChildViewById(rootView, id);
            if (frameAddTax == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            // The layout id imgFilter1 fills the imgFilter field, and ivClose fills
            // imgCloseRecommended. Search the layout by the id, not by the field name.
            id = R.id.imgFilter1;
            ImageView imgFilter1 = ViewBindings.findChildViewById(rootView, id);
            if (imgFilter1 == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.layoutFilter;
            RelativeLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
            if (layoutFilter == null) {
                break missingId;
            }

            id = R.id.linearFilter;
            RelativeLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
            if (linearFilter == null) {
                break missingId;
            }

            id = R.id.linearNoRecord;
            LinearLayout linearNoRecord = ViewBindings.findChildViewById(rootView, id);
            if (linearNoRecord == null) {
                break missingId;
            }

            id = R.id.llRecommendedTax;
            LinearLayout llRecommendedTax = ViewBindings.findChildViewById(rootView, id);
            if (llRecommendedTax == null) {
                break missingId;
            }

            // No lookup here: the root itself becomes the root field. The cast requires the
            // layout's top-level element to be a LinearLayout.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.nestedScrollView;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                break missingId;
            }

            id = R.id.recyclerViewFilter;
            RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewFilter == null) {
                break missingId;
            }

            id = R.id.taxRecommended;
            RecyclerView taxRecommended = ViewBindings.findChildViewById(rootView, id);
            if (taxRecommended == null) {
                break missingId;
            }

            id = R.id.taxRecyclerView;
            RecyclerView taxRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (taxRecyclerView == null) {
                break missingId;
            }

            id = R.id.taxRefreshLayout;
            SwipeRefreshLayout taxRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (taxRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tvNoRecords;
            TextView tvNoRecords = ViewBindings.findChildViewById(rootView, id);
            if (tvNoRecords == null) {
                break missingId;
            }

            id = R.id.txtRecommended;
            TextView txtRecommended = ViewBindings.findChildViewById(rootView, id);
            if (txtRecommended == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded, so all constructor arguments are non-null.
            // rootView and root receive the same object.
            return new ActivityNewTaxListBinding((LinearLayout) rootView, floatingAddTax, footer,
                    frameAddTax, frameLayout, imgFilter1, ivClose, layoutFilter, linearFilter,
                    linearNoRecord, llRecommendedTax, root, nestedScrollView, recyclerViewFilter,
                    taxRecommended, taxRecyclerView, taxRefreshLayout, tvNoRecords, txtRecommended);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for a
        // readable message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, the same type a direct null access
        // would raise.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
