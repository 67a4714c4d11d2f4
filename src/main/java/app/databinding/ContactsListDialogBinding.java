/*
 * Binds the views of the contacts list dialog: a check-all box, a search view, a customer list and
 * cancel and done text views. inflate() inflates the layout without attaching it, optionally adds
 * it to the parent, and hands the root to bind(). bind() looks up each required child in a fixed
 * order and builds the binding only when every one is present. Otherwise it throws a
 * NullPointerException naming the first missing ID. The root itself must be a RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
 * An immutable binding for the views of the contacts_list_dialog_fragment layout, found by ID
 * with ViewBindings.findChildViewById().
 */
public final class ContactsListDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final CheckBox checkAllCheckBox;

    @NonNull
    public final RecyclerView customersRecyclerView;

    @NonNull
    public final LinearLayout firstLinearLayout;

    @NonNull
    public final LinearLayout secondLinearLayout;

    @NonNull
    public final SearchView searchView;

    @NonNull
    public final TextView customerLabel;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView doneButton;

    private ContactsListDialogBinding(@NonNull RelativeLayout rootLayout,
            @NonNull CheckBox checkAllCheckBox, @NonNull RecyclerView customersRecyclerView,
            @NonNull LinearLayout firstLinearLayout, @NonNull LinearLayout secondLinearLayout,
            @NonNull SearchView searchView, @NonNull TextView customerLabel,
            @NonNull TextView cancelButton, @NonNull TextView doneButton) {
        this.rootLayout = rootLayout;
        this.checkAllCheckBox = checkAllCheckBox;
        this.customersRecyclerView = customersRecyclerView;
        this.firstLinearLayout = firstLinearLayout;
        this.secondLinearLayout = secondLinearLayout;
        this.searchView = searchView;
        this.customerLabel = customerLabel;
        this.cancelButton = cancelButton;
        this.doneButton = doneButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * The labeled block acts as a single exit for lookup failures: id is assigned before every
     * lookup, so after a break it still holds the ID that was not found. For example, if both
     * linear1 and tvDone are absent, the lookup stops at linear1 and the message names that ID,
     * because tvDone is never reached.
     */
    @NonNull
    public static ContactsListDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.checkAllCheckBox;
            CheckBox checkAllCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (checkAllCheckBox == null) {
                break missingId;
            }

            id = R.id.customersRecyclerView;
            RecyclerView customersRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (customersRecyclerView == null) {
                break missingId;
            }

            id = R.id.linear0;
            LinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLinearLayout == null) {
                break missingId;
            }

            id = R.id.linear1;
            LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLinearLayout == null) {
                break missingId;
            }

            id = R.id.searchView;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            id = R.id.textViewCustomer;
            TextView customerLabel = ViewBindings.findChildViewById(rootView, id);
            if (customerLabel == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.tvDone;
            TextView doneButton = ViewBindings.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }

            // The cast assumes the layout root is a RelativeLayout; any other root type fails here
            // with ClassCastException rather than with the missing-ID message.
            return new ContactsListDialogBinding((RelativeLayout) rootView, checkAllCheckBox,
                    customersRecyclerView, firstLinearLayout, secondLinearLayout, searchView,
                    customerLabel, cancelButton, doneButton);
        }
        // getResourceName turns the numeric ID into its full package:type/entry name so the
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ContactsListDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attachToRoot false lets the root take layout params from
        // the parent without being added. The add is done separately below so that bind() always
        // receives the layout root rather than the parent.
        View root = inflater.inflate(R.layout.contacts_list_dialog_fragment, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent, even though the parameter is marked
            // nullable.
            parent.addView(root);
        }
        return bind(root);
    }
}
