/*
 * Wraps the inflated layout with typed references to its sixteen required child views. inflate
 * builds the tree from the layout resource and passes its root to bind. bind looks up each ID
 * under that root in a fixed order and stops at the first absent one with a NullPointerException
 * naming it; only when all are present does it build the holder. The three numbered dividers and
 * manualView are bound as plain View, so their lookups check that the view is there but not its
 * class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * View binding for the discount_tax_main_fragment layout.
 */
public final class DiscountTaxBinding implements ViewBinding {
    /**
     * Private; getRoot returns it with the narrower LinearLayout type, and bind requires the
     * inflated root to be one.
     */
    private final LinearLayout root;

    public final RelativeLayout editLayout;
    public final EditText quantityInput;
    public final ImageView addQuantityButton;
    public final ImageView subQuantityButton;
    public final LinearLayout discountLayout;
    public final RelativeLayout quantityLayout;
    public final RecyclerView taxRecyclerView;
    public final TextView discountHeaderText;
    public final TextView discountNameText;
    public final TextView discountValueText;
    public final TextView quantityHeaderText;
    public final TextView taxHeaderText;
    /**
     * Typed as plain View, so any view class under ID view1 satisfies the lookup.
     */
    public final View divider1;
    public final View divider2;
    public final View divider3;
    public final View manualView;

    /**
     * Called only from bind after every lookup has succeeded, so no field is null, and all
     * references are final.
     */
    private DiscountTaxBinding(
            @NonNull LinearLayout root,
            @NonNull RelativeLayout editLayout,
            @NonNull EditText quantityInput,
            @NonNull ImageView addQuantityButton,
            @NonNull ImageView subQuantityButton,
            @NonNull LinearLayout discountLayout,
            @NonNull RelativeLayout quantityLayout,
            @NonNull RecyclerView taxRecyclerView,
            @NonNull TextView discountHeaderText,
            @NonNull TextView discountNameText,
            @NonNull TextView discountValueText,
            @NonNull TextView quantityHeaderText,
            @NonNull TextView taxHeaderText,
            @NonNull View divider1,
            @NonNull View divider2,
            @NonNull View divider3,
            @NonNull View manualView
    ) {
        this.root = root;
        this.editLayout = editLayout;
        this.quantityInput = quantityInput;
        this.addQuantityButton = addQuantityButton;
        this.subQuantityButton = subQuantityButton;
        this.discountLayout = discountLayout;
        this.quantityLayout = quantityLayout;
        this.taxRecyclerView = taxRecyclerView;
        this.discountHeaderText = discountHeaderText;
        this.discountNameText = discountNameText;
        this.discountValueText = discountValueText;
        this.quantityHeaderText = quantityHeaderText;
        this.taxHeaderText = taxHeaderText;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.manualView = manualView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DiscountTaxBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps inflate returning the layout's own root rather than the parent,
        // while the parent still supplies layout parameters; attaching is done by hand below.
        View root = inflater.inflate(R.layout.discount_tax_main_fragment, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly;
        // unlike PaymentPosBinding, this class has no one-argument inflate overload.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiscountTaxBinding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup so the failure branch reports exactly that ID.
        int id;

        id = R.id.editLayout;
        RelativeLayout editLayout = ViewBindings.findChildViewById(rootView, id);
        if (editLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.edtQuantityValue;
        // The generic lookup result is cast to EditText on assignment, so a view of another class
        // under edtQuantityValue throws ClassCastException rather than the missing-ID exception.
        EditText quantityInput = ViewBindings.findChildViewById(rootView, id);
        if (quantityInput == null) {
            throw missingId(rootView, id);
        }

        id = R.id.imgAddQuantity;
        ImageView addQuantityButton = ViewBindings.findChildViewById(rootView, id);
        if (addQuantityButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.imgSubQuantity;
        ImageView subQuantityButton = ViewBindings.findChildViewById(rootView, id);
        if (subQuantityButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.layoutDiscount;
        LinearLayout discountLayout = ViewBindings.findChildViewById(rootView, id);
        if (discountLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.layoutQuantity;
        RelativeLayout quantityLayout = ViewBindings.findChildViewById(rootView, id);
        if (quantityLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.taxRecyclerView;
        RecyclerView taxRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (taxRecyclerView == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvDiscountHeader;
        TextView discountHeaderText = ViewBindings.findChildViewById(rootView, id);
        if (discountHeaderText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvDiscountName;
        TextView discountNameText = ViewBindings.findChildViewById(rootView, id);
        if (discountNameText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvDiscountValue;
        TextView discountValueText = ViewBindings.findChildViewById(rootView, id);
        if (discountValueText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvQuantityHeader;
        TextView quantityHeaderText = ViewBindings.findChildViewById(rootView, id);
        if (quantityHeaderText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvTaxHeader;
        TextView taxHeaderText = ViewBindings.findChildViewById(rootView, id);
        if (taxHeaderText == null) {
            throw missingId(rootView, id);
        }

        // These View-typed lookups apply no cast, so only a missing ID can make them fail.
        id = R.id.view1;
        View divider1 = ViewBindings.findChildViewById(rootView, id);
        if (divider1 == null) {
            throw missingId(rootView, id);
        }

        id = R.id.view2;
        View divider2 = ViewBindings.findChildViewById(rootView, id);
        if (divider2 == null) {
            throw missingId(rootView, id);
        }

        id = R.id.view3;
        View divider3 = ViewBindings.findChildViewById(rootView, id);
        if (divider3 == null) {
            throw missingId(rootView, id);
        }

        id = R.id.viewManual;
        View manualView = ViewBindings.findChildViewById(rootView, id);
        if (manualView == null) {
            throw missingId(rootView, id);
        }

        // rootView is cast here, after all lookups, so a root that is not a LinearLayout fails
        // only once its children have all been found.
        return new DiscountTaxBinding(
                (LinearLayout) rootView,
                editLayout,
                quantityInput,
                addQuantityButton,
                subQuantityButton,
                discountLayout,
                quantityLayout,
                taxRecyclerView,
                discountHeaderText,
                discountNameText,
                discountValueText,
                quantityHeaderText,
                taxHeaderText,
                divider1,
                divider2,
                divider3,
                manualView
        );
    }

    /**
     * Returns rather than throws, so each caller's throw statement ends its branch;
     * getResourceName turns the numeric ID into its full resource name, such as one ending in
     * id/tvTaxHeader.
     */
    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        String resName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resName);
    }
}
