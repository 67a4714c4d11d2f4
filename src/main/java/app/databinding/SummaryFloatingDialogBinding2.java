/*
 * Binds the summary floating dialog's recycler view and its bottom text view. inflate() inflates
 * the layout unattached, adds it to the parent on request and calls bind(). bind() looks up both
 * children and throws a NullPointerException naming the first missing ID; the root must be a
 * LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * An immutable binding for the views of the summary_floating_dialog_parent_layout layout, found by ID
 * with ViewBindings.findChildViewById().
 */
public final class SummaryFloatingDialogBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final RecyclerView dashboardMenuRecyclerView;

    @NonNull
    public final TextView bottomText;

    private SummaryFloatingDialogBinding2(@NonNull LinearLayout rootLayout,
            @NonNull RecyclerView dashboardMenuRecyclerView, @NonNull TextView bottomText) {
        this.rootLayout = rootLayout;
        this.dashboardMenuRecyclerView = dashboardMenuRecyclerView;
        this.bottomText = bottomText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Only two lookups run. If rvDashboardMenuChild is missing, the message names it even when
     * tvBottom is missing too, since tvBottom is then never searched.
     */
    @NonNull
    public static SummaryFloatingDialogBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.rvDashboardMenuChild;
            RecyclerView dashboardMenuRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (dashboardMenuRecyclerView == null) {
                break missingId;
            }

            id = R.id.tvBottom;
            TextView bottomText = ViewBindings.findChildViewById(rootView, id);
            if (bottomText == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout root is not a LinearLayout.
            return new SummaryFloatingDialogBinding2((LinearLayout) rootView, dashboardMenuRecyclerView, bottomText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SummaryFloatingDialogBinding2 inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the layout root because attachToRoot is false; the parent, if given, only
        // supplies layout params. attachToParent true needs a non-null parent for addView below.
        View root = inflater.inflate(R.layout.summary_floating_dialog_parent_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
