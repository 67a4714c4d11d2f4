/*
 * Gives typed access to a layout with a notes EditText, an image, a RecyclerView, several
 * TextViews and their container layouts. inflate builds the tree and passes its root to bind. bind
 * searches beneath the root for twelve ids in a fixed order, and uses the root itself, cast to
 * LinearLayout, as rootContainer. The first id that is not found stops the search and is reported
 * by resource name in a NullPointerException. On success, the constructor stores the views, and
 * getRoot returns the same root object.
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ReturnOrderFragmentBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final EditText edtNotes;

    public final ImageView imgCard;

    public final LinearLayout layoutSpinner;

    /**
     * This is the same object as rootView, so getRoot() and this field are interchangeable. It is
     * taken directly from the root, not found by id.
     */
    public final LinearLayout rootContainer;

    public final RelativeLayout returnItemMainLayout;

    public final RelativeLayout returnItemsLayout;

    /**
     * The androidx RecyclerView class. A layout element of another class under this id makes bind
     * throw ClassCastException rather than the missing-view error.
     */
    public final RecyclerView returnOrderRecyclerView;

    public final TextView tvAmountPaid;

    public final TextView tvNotesHeader;

    public final TextView tvPaymentType;

    public final TextView tvRefundAmountHeader;

    public final TextView tvReturnItems;

    public final TextView tvReturnItemsHeader;

    /**
     * Arguments are matched by position. The six trailing TextViews share a type, so swapping two
     * of them compiles but crosses their fields.
     */
    private ReturnOrderFragmentBinding(
            LinearLayout rootView, EditText edtNotes, ImageView imgCard, LinearLayout layoutSpinner,
            LinearLayout rootContainer, RelativeLayout returnItemMainLayout,
            RelativeLayout returnItemsLayout, RecyclerView returnOrderRecyclerView,
            TextView tvAmountPaid, TextView tvNotesHeader, TextView tvPaymentType,
            TextView tvRefundAmountHeader, TextView tvReturnItems, TextView tvReturnItemsHeader) {
        this.rootView = rootView;
        this.edtNotes = edtNotes;
        this.imgCard = imgCard;
        this.layoutSpinner = layoutSpinner;
        this.rootContainer = rootContainer;
        this.returnItemMainLayout = returnItemMainLayout;
        this.returnItemsLayout = returnItemsLayout;
        this.returnOrderRecyclerView = returnOrderRecyclerView;
        this.tvAmountPaid = tvAmountPaid;
        this.tvNotesHeader = tvNotesHeader;
        this.tvPaymentType = tvPaymentType;
        this.tvRefundAmountHeader = tvRefundAmountHeader;
        this.tvReturnItems = tvReturnItems;
        this.tvReturnItemsHeader = tvReturnItemsHeader;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent supplies layout parameters only; attach is always false in the inflate call. When
     * attachToParent is true, the root is added by addView, so parent must then be non-null.
     */
    public static ReturnOrderFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.return_order_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ReturnOrderFragmentBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Left by break only when a lookup fails, because the success path returns inside the
        // block. id therefore names the failed view. For example, if edtNotes is found but imgCard
        // is not, id is R.id.imgCard. The message names imgCard, and layoutSpinner and everything
        // after it are never searched.
        missingId: {
            id = R.id.edtNotes;
            EditText edtNotes = ViewBindings.findChildViewById(rootView, id);
            if (edtNotes == null) {
                break missingId;
            }

            id = R.id.imgCard;
            ImageView imgCard = ViewBindings.findChildViewById(rootView, id);
            if (imgCard == null) {
                break missingId;
            }

            id = R.id.layoutSpinner;
            LinearLayout layoutSpinner = ViewBindings.findChildViewById(rootView, id);
            if (layoutSpinner == null) {
                break missingId;
            }

            // The root is cast rather than searched for, because findChildViewById looks only
            // beneath the root and would never match the root's own id. This cast sits between
            // lookups. A root that is not a LinearLayout therefore throws ClassCastException after
            // the first three views are found and before the rest are checked.
            LinearLayout rootContainer = (LinearLayout) rootView;

            id = R.id.returnItemMainLayout;
            RelativeLayout returnItemMainLayout = ViewBindings.findChildViewById(rootView, id);
            if (returnItemMainLayout == null) {
                break missingId;
            }

            id = R.id.returnItemsLayout;
            RelativeLayout returnItemsLayout = ViewBindings.findChildViewById(rootView, id);
            if (returnItemsLayout == null) {
                break missingId;
            }

            id = R.id.returnOrderRecyclerView;
            RecyclerView returnOrderRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (returnOrderRecyclerView == null) {
                break missingId;
            }

            id = R.id.tvAmountPaid;
            TextView tvAmountPaid = ViewBindings.findChildViewById(rootView, id);
            if (tvAmountPaid == null) {
                break missingId;
            }

            id = R.id.tvNotesHeader;
            TextView tvNotesHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvNotesHeader == null) {
                break missingId;
            }

            id = R.id.tvPaymentType;
            TextView tvPaymentType = ViewBindings.findChildViewById(rootView, id);
            if (tvPaymentType == null) {
                break missingId;
            }

            id = R.id.tvRefundAmountHeader;
            TextView tvRefundAmountHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvRefundAmountHeader == null) {
                break missingId;
            }

            id = R.id.tvReturnItems;
            TextView tvReturnItems = ViewBindings.findChildViewById(rootView, id);
            if (tvReturnItems == null) {
                break missingId;
            }

            id = R.id.tvReturnItemsHeader;
            TextView tvReturnItemsHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvReturnItemsHeader == null) {
                break missingId;
            }

            // This second cast of the root cannot fail, because the same cast already succeeded
            // above.
            return new ReturnOrderFragmentBinding((LinearLayout) rootView, edtNotes, imgCard,
                    layoutSpinner, rootContainer, returnItemMainLayout, returnItemsLayout,
                    returnOrderRecyclerView, tvAmountPaid, tvNotesHeader, tvPaymentType,
                    tvRefundAmountHeader, tvReturnItems, tvReturnItemsHeader);
        }
        // getResourceName gives a qualified name of the form package:id/entry, such as one ending
        // in id/imgCard. The error then names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
