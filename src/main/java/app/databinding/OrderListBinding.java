/*
 * Binds the order list screen: a toolbar layout, a search view, an orders title, a recycler view
 * of orders, a progress bar with loading text, an empty-state block with image and text, an
 * add-new area and a divider. inflate() inflates the layout without attaching it, adds it to the
 * parent on request and passes the root to bind(). bind() resolves the thirteen required children
 * one by one and builds the binding only when all are found. Otherwise it throws a
 * NullPointerException naming the first missing ID. The root view must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * An immutable binding for the views of the order_list_layout layout, found by ID
 * with ViewBindings.findChildViewById().
 */
public final class OrderListBinding implements ViewBinding {
    /**
     * Root view, kept private and returned by getRoot() typed as LinearLayout, so callers add or
     * show the whole screen through it.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout noRecordLayout;

    @NonNull
    public final LinearLayout addNewLayout;

    @NonNull
    public final ImageView noRecordImage;

    @NonNull
    public final RecyclerView orderRecyclerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout toolbarLayout;

    @NonNull
    public final SearchView searchView;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final TextView noRecordText;

    @NonNull
    public final TextView ordersTitleText;

    @NonNull
    public final TextView addNewTitleText;

    @NonNull
    public final TextView createNewText;

    /**
     * Typed as plain View because bind() looks it up as View, so no narrower type is applied.
     */
    @NonNull
    public final View horizontalDivider;

    private OrderListBinding(@NonNull LinearLayout rootLayout,
            @NonNull LinearLayout noRecordLayout, @NonNull LinearLayout addNewLayout,
            @NonNull ImageView noRecordImage, @NonNull RecyclerView orderRecyclerView,
            @NonNull ProgressBar progressBar, @NonNull RelativeLayout toolbarLayout,
            @NonNull SearchView searchView, @NonNull TextView loadingText,
            @NonNull TextView noRecordText, @NonNull TextView ordersTitleText,
            @NonNull TextView addNewTitleText, @NonNull TextView createNewText,
            @NonNull View horizontalDivider) {
        this.rootLayout = rootLayout;
        this.noRecordLayout = noRecordLayout;
        this.addNewLayout = addNewLayout;
        this.noRecordImage = noRecordImage;
        this.orderRecyclerView = orderRecyclerView;
        this.progressBar = progressBar;
        this.toolbarLayout = toolbarLayout;
        this.searchView = searchView;
        this.loadingText = loadingText;
        this.noRecordText = noRecordText;
        this.ordersTitleText = ordersTitleText;
        this.addNewTitleText = addNewTitleText;
        this.createNewText = createNewText;
        this.horizontalDivider = horizontalDivider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Lookups run in the order the IDs appear below, and id is set before each, so after a break
     * it names the first missing view. Example: if tvLoading and viewHorizontal are both absent,
     * seven lookups succeed and tvLoading fails eighth. The message names tvLoading;
     * viewHorizontal is never checked.
     */
    @NonNull
    public static OrderListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.linearNoRecord;
            LinearLayout noRecordLayout = ViewBindings.findChildViewById(rootView, id);
            if (noRecordLayout == null) {
                break missingId;
            }

            id = R.id.llAddNew11;
            LinearLayout addNewLayout = ViewBindings.findChildViewById(rootView, id);
            if (addNewLayout == null) {
                break missingId;
            }

            id = R.id.noRecordPlaceholder;
            ImageView noRecordImage = ViewBindings.findChildViewById(rootView, id);
            if (noRecordImage == null) {
                break missingId;
            }

            id = R.id.orderRecyclerView;
            RecyclerView orderRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (orderRecyclerView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.relativeToolbar;
            RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // The search view is found at any depth below the root, so moving it inside or out of
            // the toolbar layout needs no change here.
            id = R.id.searchView;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            id = R.id.tvLoading;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.tvNoRecord;
            TextView noRecordText = ViewBindings.findChildViewById(rootView, id);
            if (noRecordText == null) {
                break missingId;
            }

            id = R.id.tvOrders;
            TextView ordersTitleText = ViewBindings.findChildViewById(rootView, id);
            if (ordersTitleText == null) {
                break missingId;
            }

            id = R.id.txtAddNewTitle;
            TextView addNewTitleText = ViewBindings.findChildViewById(rootView, id);
            if (addNewTitleText == null) {
                break missingId;
            }

            id = R.id.txtCreateNew;
            TextView createNewText = ViewBindings.findChildViewById(rootView, id);
            if (createNewText == null) {
                break missingId;
            }

            id = R.id.viewHorizontal;
            View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
            if (horizontalDivider == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; a different root type fails with
            // ClassCastException instead of the missing-ID message.
            return new OrderListBinding((LinearLayout) rootView, noRecordLayout, addNewLayout,
                    noRecordImage, orderRecyclerView, progressBar, toolbarLayout, searchView,
                    loadingText, noRecordText, ordersTitleText, addNewTitleText, createNewText,
                    horizontalDivider);
        }
        // getResourceName turns the numeric ID into its full resource name so the exception
        // message names the view, e.g. the tvLoading entry in the example above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static OrderListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate() return the layout root itself, which bind() expects;
        // passing parent still gives the root layout params from it.
        View root = inflater.inflate(R.layout.order_list_layout, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, which requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }
}
