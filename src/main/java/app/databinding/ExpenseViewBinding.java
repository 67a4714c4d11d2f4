/*
 * Gives typed references to the views of the fragment_expense_view layout so callers can use them
 * without their own ID lookups. inflate builds the view tree from that layout and hands its root
 * to bind. bind looks up each child ID in a fixed order and builds an instance only when every
 * lookup succeeds; otherwise it throws with the name of the first ID it could not find. The
 * private constructor only stores what bind found, and all fields are final, so a binding never
 * changes after creation.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Instances come only from bind, either directly or through inflate, so callers see a binding
 * either with all views present or not at all.
 */
public final class ExpenseViewBinding implements ViewBinding {
    /**
     * Holds the view passed to bind, cast to LinearLayout; it stays private and is exposed only
     * through getRoot.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * Holds the view found under the headerLayout ID; the field name differs from the ID, so
     * search the layout for headerLayout, not headerContainer.
     */
    @NonNull
    public final LinearLayout headerContainer;

    @NonNull
    public final ImageView imgAttachment;

    @NonNull
    public final LinearLayout layoutAttachment;

    @NonNull
    public final LinearLayout layoutDescription;

    @NonNull
    public final LinearLayout layoutDescriptionHeader;

    @NonNull
    public final LinearLayout layoutRounded;

    @NonNull
    public final LinearLayout layoutRoundedOff;

    @NonNull
    public final LinearLayout layoutShippingCostSummary;

    @NonNull
    public final LinearLayout layoutSignature;

    @NonNull
    public final LinearLayout layoutSignatureAttachment;

    @NonNull
    public final LinearLayout layoutSignatureHeader;

    @NonNull
    public final LinearLayout layoutSubTotal;

    @NonNull
    public final LinearLayout layoutSummary;

    @NonNull
    public final LinearLayout layoutSummaryHeader;

    @NonNull
    public final LinearLayout layoutTax;

    @NonNull
    public final LinearLayout layoutTotal;

    @NonNull
    public final LinearLayout mainLayout;

    /**
     * Only the reference is held; nothing in this class sets an adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView recyclerViewTax;

    /**
     * The phone and tablet toolbar containers are both required by bind, so every layout variant
     * inflated through this class must contain both IDs, even if one stays unused in a given
     * configuration.
     */
    @NonNull
    public final LinearLayout toolBarLayoutPhone;

    @NonNull
    public final LinearLayout toolBarLayoutTablet;

    /**
     * Holds the view found under the tvAttachmentDetails ID; the field is shorter than the ID it
     * comes from.
     */
    @NonNull
    public final TextView tvAttachment;

    @NonNull
    public final TextView tvDescriptionHeader;

    @NonNull
    public final TextView tvNotes;

    @NonNull
    public final TextView tvRoundedOffHeader;

    @NonNull
    public final TextView tvRoundedOffValue;

    @NonNull
    public final TextView tvShippingCostHeader;

    @NonNull
    public final TextView tvShippingCostValue;

    @NonNull
    public final TextView tvSignatureHeader;

    @NonNull
    public final TextView tvSubTotalHeader;

    @NonNull
    public final TextView tvSubTotalValue;

    @NonNull
    public final TextView tvSummaryHeader;

    @NonNull
    public final TextView tvTotal;

    @NonNull
    public final TextView tvTotalValue;

    /**
     * Typed as plain View, so bind accepts any view class with the viewSummary ID and applies no
     * narrower cast.
     */
    @NonNull
    public final View viewSummary;

    /**
     * Private, so bind is the only caller. Parameter names follow the layout IDs while some fields
     * are renamed, so the argument order must match the fields one for one.
     */
    private ExpenseViewBinding(@NonNull LinearLayout root, @NonNull LinearLayout headerLayout,
            @NonNull ImageView imgAttachment, @NonNull LinearLayout layoutAttachment,
            @NonNull LinearLayout layoutDescription, @NonNull LinearLayout layoutDescriptionHeader,
            @NonNull LinearLayout layoutRounded, @NonNull LinearLayout layoutRoundedOff,
            @NonNull LinearLayout layoutShippingCostSummary, @NonNull LinearLayout layoutSignature,
            @NonNull LinearLayout layoutSignatureAttachment,
            @NonNull LinearLayout layoutSignatureHeader, @NonNull LinearLayout layoutSubTotal,
            @NonNull LinearLayout layoutSummary, @NonNull LinearLayout layoutSummaryHeader,
            @NonNull LinearLayout layoutTax, @NonNull LinearLayout layoutTotal,
            @NonNull LinearLayout mainLayout, @NonNull RecyclerView recyclerViewTax,
            @NonNull LinearLayout toolBarLayoutPhone, @NonNull LinearLayout toolBarLayoutTablet,
            @NonNull TextView tvAttachmentDetails, @NonNull TextView tvDescriptionHeader,
            @NonNull TextView tvNotes, @NonNull TextView tvRoundedOffHeader,
            @NonNull TextView tvRoundedOffValue, @NonNull TextView tvShippingCostHeader,
            @NonNull TextView tvShippingCostValue, @NonNull TextView tvSignatureHeader,
            @NonNull TextView tvSubTotalHeader, @NonNull TextView tvSubTotalValue,
            @NonNull TextView tvSummaryHeader, @NonNull TextView tvTotal,
            @NonNull TextView tvTotalValue, @NonNull View viewSummary) {
        this.root = root;
        // The headerLayout argument is stored under the name headerContainer.
        this.headerContainer = headerLayout;
        this.imgAttachment = imgAttachment;
        this.layoutAttachment = layoutAttachment;
        this.layoutDescription = layoutDescription;
        this.layoutDescriptionHeader = layoutDescriptionHeader;
        this.layoutRounded = layoutRounded;
        this.layoutRoundedOff = layoutRoundedOff;
        this.layoutShippingCostSummary = layoutShippingCostSummary;
        this.layoutSignature = layoutSignature;
        this.layoutSignatureAttachment = layoutSignatureAttachment;
        this.layoutSignatureHeader = layoutSignatureHeader;
        this.layoutSubTotal = layoutSubTotal;
        this.layoutSummary = layoutSummary;
        this.layoutSummaryHeader = layoutSummaryHeader;
        this.layoutTax = layoutTax;
        this.layoutTotal = layoutTotal;
        this.mainLayout = mainLayout;
        this.recyclerViewTax = recyclerViewTax;
        this.toolBarLayoutPhone = toolBarLayoutPhone;
        this.toolBarLayoutTablet = toolBarLayoutTablet;
        // The tvAttachmentDetails argument is stored under the name tvAttachment.
        this.tvAttachment = tvAttachmentDetails;
        this.tvDescriptionHeader = tvDescriptionHeader;
        this.tvNotes = tvNotes;
        this.tvRoundedOffHeader = tvRoundedOffHeader;
        this.tvRoundedOffValue = tvRoundedOffValue;
        this.tvShippingCostHeader = tvShippingCostHeader;
        this.tvShippingCostValue = tvShippingCostValue;
        this.tvSignatureHeader = tvSignatureHeader;
        this.tvSubTotalHeader = tvSubTotalHeader;
        this.tvSubTotalValue = tvSubTotalValue;
        this.tvSummaryHeader = tvSummaryHeader;
        this.tvTotal = tvTotal;
        this.tvTotalValue = tvTotalValue;
        this.viewSummary = viewSummary;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, which is safe because bind casts the
     * root to LinearLayout before construction.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates the layout and binds it in one step; parent must be non-null when attachToParent is
     * true, because the attach step calls addView on it.
     */
    @NonNull
    public static ExpenseViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the inflater use parent only to build layout params, so the returned
        // view is the layout root itself and the attach is done explicitly on the next lines.
        View root = inflater.inflate(R.layout.fragment_expense_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The same lookups run whether or not the root was attached, so a missing ID fails here
        // too, after the root may already have been added to parent.
        return bind(root);
    }

    /**
     * Works on any view tree, not only one built by inflate, so it also serves callers that
     * inflated the layout themselves; the tree must contain every ID below.
     */
    @NonNull
    public static ExpenseViewBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the ID of the
        // lookup that failed.
        int id;
        // Each failed lookup breaks out of this block to the error code below it; only a run in
        // which all lookups succeed reaches the return inside.
        missingId: {
            id = R.id.headerLayout;
            // The generic return type is inferred from the local variable, so a view with this ID
            // but another class fails with ClassCastException at this assignment, not with null.
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            // The lookups run in a fixed order and stop at the first miss. For example, if both
            // tvNotes and tvTotal were absent, only tvNotes would be named in the exception.
            id = R.id.imgAttachment;
            ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
            if (imgAttachment == null) {
                break missingId;
            }

            id = R.id.layoutAttachment;
            LinearLayout layoutAttachment = ViewBindings.findChildViewById(rootView, id);
            if (layoutAttachment == null) {
                break missingId;
            }

            id = R.id.layoutDescription;
            LinearLayout layoutDescription = ViewBindings.findChildViewById(rootView, id);
            if (layoutDescription == null) {
                break missingId;
            }

            id = R.id.layoutDescriptionHeader;
            LinearLayout layoutDescriptionHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.layoutRounded;
            LinearLayout layoutRounded = ViewBindings.findChildViewById(rootView, id);
            if (layoutRounded == null) {
                break missingId;
            }

            id = R.id.layoutRoundedOff;
            LinearLayout layoutRoundedOff = ViewBindings.findChildViewById(rootView, id);
            if (layoutRoundedOff == null) {
                break missingId;
            }

            id = R.id.layoutShippingCostSummary;
            LinearLayout layoutShippingCostSummary = ViewBindings.findChildViewById(rootView, id);
            if (layoutShippingCostSummary == null) {
                break missingId;
            }

            id = R.id.layoutSignature;
            LinearLayout layoutSignature = ViewBindings.findChildViewById(rootView, id);
            if (layoutSignature == null) {
                break missingId;
            }

            id = R.id.layoutSignatureAttachment;
            LinearLayout layoutSignatureAttachment = ViewBindings.findChildViewById(rootView, id);
            if (layoutSignatureAttachment == null) {
                break missingId;
            }

            id = R.id.layoutSignatureHeader;
            LinearLayout layoutSignatureHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutSignatureHeader == null) {
                break missingId;
            }

            id = R.id.layoutSubTotal;
            LinearLayout layoutSubTotal = ViewBindings.findChildViewById(rootView, id);
            if (layoutSubTotal == null) {
                break missingId;
            }

            id = R.id.layoutSummary;
            LinearLayout layoutSummary = ViewBindings.findChildViewById(rootView, id);
            if (layoutSummary == null) {
                break missingId;
            }

            id = R.id.layoutSummaryHeader;
            LinearLayout layoutSummaryHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutSummaryHeader == null) {
                break missingId;
            }

            id = R.id.layoutTax;
            LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
            if (layoutTax == null) {
                break missingId;
            }

            id = R.id.layoutTotal;
            LinearLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
            if (layoutTotal == null) {
                break missingId;
            }

            // mainLayout is looked up like every other child; it does not replace the root passed
            // to the constructor.
            id = R.id.mainLayout;
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            // The RecyclerView assignment fails with ClassCastException if the view under this ID
            // is of another class.
            id = R.id.recyclerViewTax;
            RecyclerView recyclerViewTax = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewTax == null) {
                break missingId;
            }

            id = R.id.toolBarLayoutPhone;
            LinearLayout toolBarLayoutPhone = ViewBindings.findChildViewById(rootView, id);
            if (toolBarLayoutPhone == null) {
                break missingId;
            }

            id = R.id.toolBarLayoutTablet;
            LinearLayout toolBarLayoutTablet = ViewBindings.findChildViewById(rootView, id);
            if (toolBarLayoutTablet == null) {
                break missingId;
            }

            // Looked up under tvAttachmentDetails, which later fills the tvAttachment field.
            id = R.id.tvAttachmentDetails;
            TextView tvAttachmentDetails = ViewBindings.findChildViewById(rootView, id);
            if (tvAttachmentDetails == null) {
                break missingId;
            }

            id = R.id.tvDescriptionHeader;
            TextView tvDescriptionHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.tvNotes;
            TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
            if (tvNotes == null) {
                break missingId;
            }

            id = R.id.tvRoundedOffHeader;
            TextView tvRoundedOffHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvRoundedOffHeader == null) {
                break missingId;
            }

            id = R.id.tvRoundedOffValue;
            TextView tvRoundedOffValue = ViewBindings.findChildViewById(rootView, id);
            if (tvRoundedOffValue == null) {
                break missingId;
            }

            id = R.id.tvShippingCostHeader;
            TextView tvShippingCostHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvShippingCostHeader == null) {
                break missingId;
            }

            id = R.id.tvShippingCostValue;
            TextView tvShippingCostValue = ViewBindings.findChildViewById(rootView, id);
            if (tvShippingCostValue == null) {
                break missingId;
            }

            id = R.id.tvSignatureHeader;
            TextView tvSignatureHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvSignatureHeader == null) {
                break missingId;
            }

            id = R.id.tvSubTotalHeader;
            TextView tvSubTotalHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTotalHeader == null) {
                break missingId;
            }

            id = R.id.tvSubTotalValue;
            TextView tvSubTotalValue = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTotalValue == null) {
                break missingId;
            }

            id = R.id.tvSummaryHeader;
            TextView tvSummaryHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvSummaryHeader == null) {
                break missingId;
            }

            id = R.id.tvTotal;
            TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
            if (tvTotal == null) {
                break missingId;
            }

            // Last of the TextView lookups; a TextView subclass under this ID also passes.
            id = R.id.tvTotalValue;
            TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalValue == null) {
                break missingId;
            }

            // Any view class passes this lookup because the local type is View.
            id = R.id.viewSummary;
            View viewSummary = ViewBindings.findChildViewById(rootView, id);
            if (viewSummary == null) {
                break missingId;
            }

            // Reached only after all 34 lookups returned non-null. The root cast throws
            // ClassCastException if the layout's outer element is not a LinearLayout.
            return new ExpenseViewBinding((LinearLayout) rootView, headerLayout, imgAttachment,
                    layoutAttachment, layoutDescription, layoutDescriptionHeader, layoutRounded,
                    layoutRoundedOff, layoutShippingCostSummary, layoutSignature,
                    layoutSignatureAttachment, layoutSignatureHeader, layoutSubTotal, layoutSummary,
                    layoutSummaryHeader, layoutTax, layoutTotal, mainLayout, recyclerViewTax,
                    toolBarLayoutPhone, toolBarLayoutTablet, tvAttachmentDetails,
                    tvDescriptionHeader, tvNotes, tvRoundedOffHeader, tvRoundedOffValue,
                    tvShippingCostHeader, tvShippingCostValue, tvSignatureHeader, tvSubTotalHeader,
                    tvSubTotalValue, tvSummaryHeader, tvTotal, tvTotalValue, viewSummary);
        }
        // Turns the numeric ID left from the failed lookup into its resource name, so the message
        // names the layout ID rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here, not returning a partly filled binding, keeps every @NonNull field non-null
        // for callers.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
