/*
 * Wraps the inflated contact-list layout with typed references to its required child views, so
 * callers avoid repeated ID lookups. inflate creates the view tree from the layout resource and
 * hands its root to bind. bind resolves each child ID under that root in a fixed order and turns
 * the two included sub-layouts into their own binding objects. Only then does it build the
 * immutable holder through the private constructor. A required ID that is absent stops binding
 * with a NullPointerException naming that resource, so a partly filled binding is never returned.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.timetracker.R;

/**
 * View binding for the contact_list_fragment layout.
 */
public final class ContactListFragmentBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the return type to LinearLayout.
     */
    private final LinearLayout root;

    public final SwipeRefreshLayout refreshLayout;
    public final FloatingActionButton addContactButton;
    public final FrameLayout floatingFrameLayout;
    /**
     * Holds the binding for the included footer, built from the view found under footerLayout, so
     * the footer's own children are reached through this object.
     */
    public final InvoiceTotalsBinding footerBinding;
    public final ImageView filterImage;
    public final RelativeLayout filterLayout;
    public final RelativeLayout filterLinearLayout;
    public final LinearLayout noRecordLayout;
    public final LinearLayout createContactsLayout;
    public final ImageView noRecordPlaceholder;
    public final RecyclerView filterRecyclerView;
    public final RecyclerView contactRecyclerView;
    /**
     * Binding for the included view with ID toolBarLayout; toolbarLayout below is a separate ID
     * that differs only in letter case.
     */
    public final FilterViewBinding toolbarBinding;
    public final LinearLayout toolbarLayout;
    public final TextView noRecordText;
    public final TextView addNewContactsText;
    public final TextView createNewText;

    /**
     * Only bind calls this, after every lookup has succeeded, so none of the final fields is ever
     * null.
     */
    private ContactListFragmentBinding(
            @NonNull LinearLayout root,
            @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull FloatingActionButton addContactButton,
            @NonNull FrameLayout floatingFrameLayout,
            @NonNull InvoiceTotalsBinding footerBinding,
            @NonNull ImageView filterImage,
            @NonNull RelativeLayout filterLayout,
            @NonNull RelativeLayout filterLinearLayout,
            @NonNull LinearLayout noRecordLayout,
            @NonNull LinearLayout createContactsLayout,
            @NonNull ImageView noRecordPlaceholder,
            @NonNull RecyclerView filterRecyclerView,
            @NonNull RecyclerView contactRecyclerView,
            @NonNull FilterViewBinding toolbarBinding,
            @NonNull LinearLayout toolbarLayout,
            @NonNull TextView noRecordText,
            @NonNull TextView addNewContactsText,
            @NonNull TextView createNewText
    ) {
        this.root = root;
        this.refreshLayout = refreshLayout;
        this.addContactButton = addContactButton;
        this.floatingFrameLayout = floatingFrameLayout;
        this.footerBinding = footerBinding;
        this.filterImage = filterImage;
        this.filterLayout = filterLayout;
        this.filterLinearLayout = filterLinearLayout;
        this.noRecordLayout = noRecordLayout;
        this.createContactsLayout = createContactsLayout;
        this.noRecordPlaceholder = noRecordPlaceholder;
        this.filterRecyclerView = filterRecyclerView;
        this.contactRecyclerView = contactRecyclerView;
        this.toolbarBinding = toolbarBinding;
        this.toolbarLayout = toolbarLayout;
        this.noRecordText = noRecordText;
        this.addNewContactsText = addNewContactsText;
        this.createNewText = createNewText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContactListFragmentBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps inflate returning the layout's own root rather than the parent,
        // while the parent still supplies layout parameters; attaching is done by hand below.
        View root = inflater.inflate(R.layout.contact_list_fragment, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind searches only under root, so attaching first does not change which views it finds.
        return bind(root);
    }

    @NonNull
    public static ContactListFragmentBinding bind(@NonNull View rootView) {
        // Reused for every lookup so that, when a check fails, missingId receives exactly the ID
        // that was just searched for.
        int id;

        id = R.id.contactRefreshLayout;
        // findChildViewById searches the views under rootView, and its generic result is cast to
        // the declared type on assignment. A view of another class under this ID therefore ends in
        // ClassCastException instead of the missing-ID exception.
        SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.floatingAddContact;
        FloatingActionButton addContactButton = ViewBindings.findChildViewById(rootView, id);
        if (addContactButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.floatingFrameLayout;
        FrameLayout floatingFrameLayout = ViewBindings.findChildViewById(rootView, id);
        if (floatingFrameLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.footerLayout;
        // Looked up as a plain View because it only serves as the handle for the included layout;
        // it is then handed to InvoiceTotalsBinding.bind, and the returned binding is what the
        // footerBinding field holds.
        View footerView = ViewBindings.findChildViewById(rootView, id);
        if (footerView == null) {
            throw missingId(rootView, id);
        }
        InvoiceTotalsBinding footerBinding = InvoiceTotalsBinding.bind(footerView);

        id = R.id.imgFilter1;
        ImageView filterImage = ViewBindings.findChildViewById(rootView, id);
        if (filterImage == null) {
            throw missingId(rootView, id);
        }

        id = R.id.layoutFilter;
        RelativeLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
        if (filterLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.linearFilter;
        RelativeLayout filterLinearLayout = ViewBindings.findChildViewById(rootView, id);
        if (filterLinearLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.linearNoRecord;
        LinearLayout noRecordLayout = ViewBindings.findChildViewById(rootView, id);
        if (noRecordLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.llCreateContacts;
        LinearLayout createContactsLayout = ViewBindings.findChildViewById(rootView, id);
        if (createContactsLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.noRecordPlaceholder;
        ImageView noRecordPlaceholder = ViewBindings.findChildViewById(rootView, id);
        if (noRecordPlaceholder == null) {
            throw missingId(rootView, id);
        }

        id = R.id.recyclerViewFilter;
        RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (filterRecyclerView == null) {
            throw missingId(rootView, id);
        }

        id = R.id.recyclerviewContactList;
        RecyclerView contactRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (contactRecyclerView == null) {
            throw missingId(rootView, id);
        }

        id = R.id.toolBarLayout;
        // Same pattern as the footer: the view with ID toolBarLayout is passed to
        // FilterViewBinding.bind, and only the returned binding is stored.
        View toolbarView = ViewBindings.findChildViewById(rootView, id);
        if (toolbarView == null) {
            throw missingId(rootView, id);
        }
        FilterViewBinding toolbarBinding = FilterViewBinding.bind(toolbarView);

        // Distinct from toolBarLayout above; the view under this ID must be a LinearLayout.
        id = R.id.toolbarLayout;
        LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
        if (toolbarLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvNoRecord;
        TextView noRecordText = ViewBindings.findChildViewById(rootView, id);
        if (noRecordText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.txtAddNewContacts;
        TextView addNewContactsText = ViewBindings.findChildViewById(rootView, id);
        if (addNewContactsText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.txtCreateNew;
        TextView createNewText = ViewBindings.findChildViewById(rootView, id);
        if (createNewText == null) {
            throw missingId(rootView, id);
        }

        // The root is cast here, after all lookups, so a root that is not a LinearLayout throws
        // ClassCastException only once every child has been found.
        return new ContactListFragmentBinding(
                (LinearLayout) rootView,
                refreshLayout,
                addContactButton,
                floatingFrameLayout,
                footerBinding,
                filterImage,
                filterLayout,
                filterLinearLayout,
                noRecordLayout,
                createContactsLayout,
                noRecordPlaceholder,
                filterRecyclerView,
                contactRecyclerView,
                toolbarBinding,
                toolbarLayout,
                noRecordText,
                addNewContactsText,
                createNewText
        );
    }

    /**
     * Builds the exception but does not throw it; callers write throw missingId(...) so each
     * failing branch visibly ends. getResourceName turns the numeric ID into its full resource
     * name, for example one ending in id/tvNoRecord.
     */
    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        String resName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resName);
    }
}
