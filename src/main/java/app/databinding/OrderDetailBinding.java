/*
 * Gives typed, final references to the views of the order_detail_layout resource, so callers reach
 * each child through a field instead of looking it up again. inflate builds the view tree from
 * that layout and passes its root to bind. bind finds every child by id in a fixed order and hands
 * all of them to the private constructor. bind is the only code that creates an instance, so every
 * field of an existing instance is set and non-null. If any id is absent from the tree, no
 * instance is made and bind throws with the name of the first id that failed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Utility.AutoResizeTextView;
import com.evdedor.timetracker.R;

/**
 * Implementing ViewBinding lets code that holds this object only as that interface type still
 * reach the root view through getRoot.
 */
public final class OrderDetailBinding implements ViewBinding {
    /**
     * The view that bind was given, cast to LinearLayout. It is private and reached only through
     * getRoot, while every public field below is one of its descendants found by id.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * One of three separate RecyclerView fields. Nothing in this class sets an adapter or layout
     * manager on any of them, so the code that uses the binding must do so before items can show.
     */
    @NonNull
    public final RecyclerView discountRecyclerView;

    @NonNull
    public final LinearLayout dueLayout;

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgFilterAction;

    @NonNull
    public final LinearLayout layoutPayAmount;

    @NonNull
    public final LinearLayout layoutPayAmountPhone;

    /**
     * bind requires both layoutPhone and layoutTablet in the same tree. Every version of the
     * layout the inflater may pick for a device must therefore declare both ids, or bind throws.
     */
    @NonNull
    public final LinearLayout layoutPhone;

    @NonNull
    public final RelativeLayout layoutReturn;

    @NonNull
    public final RelativeLayout layoutReturnPhone;

    @NonNull
    public final RelativeLayout layoutSendReceipt;

    @NonNull
    public final RelativeLayout layoutSendReceiptPhone;

    @NonNull
    public final RelativeLayout layoutSendReceiptWp;

    @NonNull
    public final RelativeLayout layoutSendReceiptWpTab;

    @NonNull
    public final LinearLayout layoutTablet;

    /**
     * Typed as the androidx NestedScrollView; if the layout declares a different class under this
     * id, the assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final RecyclerView orderDetailRecyclerView;

    @NonNull
    public final LinearLayout paidLayout;

    @NonNull
    public final LinearLayout returnLayout;

    @NonNull
    public final LinearLayout subTotalLayout;

    /**
     * Typed as RelativeLayout, unlike LinearLayout sections such as totalLayout and paidLayout, so
     * the layout must declare a RelativeLayout or a subclass under this id.
     */
    @NonNull
    public final RelativeLayout summaryLayout;

    @NonNull
    public final RecyclerView taxRecyclerView;

    @NonNull
    public final LinearLayout totalLayout;

    /**
     * Nothing in this class writes text into any TextView field; the binding only locates views,
     * and all content comes from the code that holds it.
     */
    @NonNull
    public final TextView tvCustomerName;

    @NonNull
    public final TextView tvDue;

    @NonNull
    public final TextView tvDueValue;

    @NonNull
    public final TextView tvItems;

    @NonNull
    public final TextView tvOrderDateHeader;

    @NonNull
    public final TextView tvOrderNo;

    @NonNull
    public final TextView tvOrderNumberHeader;

    @NonNull
    public final TextView tvOrderTotalHeader;

    @NonNull
    public final TextView tvPaid;

    @NonNull
    public final TextView tvPaidValue;

    @NonNull
    public final TextView tvPayAmount;

    @NonNull
    public final TextView tvPayAmountPhone;

    @NonNull
    public final TextView tvPayAmountValue;

    @NonNull
    public final TextView tvPayAmountValuePhone;

    @NonNull
    public final TextView tvPaymentTypeHeader;

    @NonNull
    public final TextView tvReturnLabel;

    @NonNull
    public final TextView tvReturnOrExchange;

    /**
     * Declared as AutoResizeTextView while tvReturnOrExchange is a plain TextView. The view under
     * this id must be that class or a subclass of it; a plain TextView here makes bind throw
     * ClassCastException.
     */
    @NonNull
    public final AutoResizeTextView tvReturnOrExchangePhone;

    @NonNull
    public final TextView tvReturnValue;

    @NonNull
    public final TextView tvSendReceipt;

    /**
     * Like tvReturnOrExchangePhone, this field and tvSendReceiptWp need the AutoResizeTextView
     * class in the layout, whereas tvSendReceipt and tvSendReceiptWpTab accept any TextView.
     */
    @NonNull
    public final AutoResizeTextView tvSendReceiptPhone;

    @NonNull
    public final AutoResizeTextView tvSendReceiptWp;

    @NonNull
    public final TextView tvSendReceiptWpTab;

    @NonNull
    public final TextView tvSubTotal;

    @NonNull
    public final TextView tvSubTotalValue;

    @NonNull
    public final TextView tvSummaryTotal;

    @NonNull
    public final TextView tvTotal;

    @NonNull
    public final TextView tvTotalValue;

    /**
     * The five fields from here on are typed as plain View, so any view class under their ids
     * passes bind; code that needs a specific subclass must cast it itself.
     */
    @NonNull
    public final View viewSpacePhone;

    @NonNull
    public final View viewSpaceTablet;

    @NonNull
    public final View viewSummary;

    @NonNull
    public final View viewSummaryTotal;

    @NonNull
    public final View viewTotal;

    /**
     * Private and called only from bind, which has already checked each argument for null, so the
     * constructor does no checks of its own. Its parameter order must match the call in bind
     * exactly: most parameters are TextView, so swapping two of them would still compile but put
     * the wrong view in each field.
     */
    private OrderDetailBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView discountRecyclerView,
            @NonNull LinearLayout dueLayout, @NonNull ImageView imgBack, @NonNull ImageView imgFilterAction,
            @NonNull LinearLayout layoutPayAmount, @NonNull LinearLayout layoutPayAmountPhone,
            @NonNull LinearLayout layoutPhone, @NonNull RelativeLayout layoutReturn,
            @NonNull RelativeLayout layoutReturnPhone, @NonNull RelativeLayout layoutSendReceipt,
            @NonNull RelativeLayout layoutSendReceiptPhone, @NonNull RelativeLayout layoutSendReceiptWp,
            @NonNull RelativeLayout layoutSendReceiptWpTab, @NonNull LinearLayout layoutTablet,
            @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView orderDetailRecyclerView,
            @NonNull LinearLayout paidLayout, @NonNull LinearLayout returnLayout,
            @NonNull LinearLayout subTotalLayout, @NonNull RelativeLayout summaryLayout,
            @NonNull RecyclerView taxRecyclerView, @NonNull LinearLayout totalLayout,
            @NonNull TextView tvCustomerName, @NonNull TextView tvDue, @NonNull TextView tvDueValue,
            @NonNull TextView tvItems, @NonNull TextView tvOrderDateHeader, @NonNull TextView tvOrderNo,
            @NonNull TextView tvOrderNumberHeader, @NonNull TextView tvOrderTotalHeader, @NonNull TextView tvPaid,
            @NonNull TextView tvPaidValue, @NonNull TextView tvPayAmount, @NonNull TextView tvPayAmountPhone,
            @NonNull TextView tvPayAmountValue, @NonNull TextView tvPayAmountValuePhone,
            @NonNull TextView tvPaymentTypeHeader, @NonNull TextView tvReturnLabel,
            @NonNull TextView tvReturnOrExchange, @NonNull AutoResizeTextView tvReturnOrExchangePhone,
            @NonNull TextView tvReturnValue, @NonNull TextView tvSendReceipt,
            @NonNull AutoResizeTextView tvSendReceiptPhone, @NonNull AutoResizeTextView tvSendReceiptWp,
            @NonNull TextView tvSendReceiptWpTab, @NonNull TextView tvSubTotal, @NonNull TextView tvSubTotalValue,
            @NonNull TextView tvSummaryTotal, @NonNull TextView tvTotal, @NonNull TextView tvTotalValue,
            @NonNull View viewSpacePhone, @NonNull View viewSpaceTablet, @NonNull View viewSummary,
            @NonNull View viewSummaryTotal, @NonNull View viewTotal) {
        // Each field is final and set once here, so no later code can point a field at a different
        // view, though the views themselves stay mutable.
        this.rootView = rootView;
        this.discountRecyclerView = discountRecyclerView;
        this.dueLayout = dueLayout;
        this.imgBack = imgBack;
        this.imgFilterAction = imgFilterAction;
        this.layoutPayAmount = layoutPayAmount;
        this.layoutPayAmountPhone = layoutPayAmountPhone;
        this.layoutPhone = layoutPhone;
        this.layoutReturn = layoutReturn;
        this.layoutReturnPhone = layoutReturnPhone;
        this.layoutSendReceipt = layoutSendReceipt;
        this.layoutSendReceiptPhone = layoutSendReceiptPhone;
        this.layoutSendReceiptWp = layoutSendReceiptWp;
        this.layoutSendReceiptWpTab = layoutSendReceiptWpTab;
        this.layoutTablet = layoutTablet;
        this.nestedScrollView = nestedScrollView;
        this.orderDetailRecyclerView = orderDetailRecyclerView;
        this.paidLayout = paidLayout;
        this.returnLayout = returnLayout;
        this.subTotalLayout = subTotalLayout;
        this.summaryLayout = summaryLayout;
        this.taxRecyclerView = taxRecyclerView;
        this.totalLayout = totalLayout;
        this.tvCustomerName = tvCustomerName;
        this.tvDue = tvDue;
        this.tvDueValue = tvDueValue;
        this.tvItems = tvItems;
        this.tvOrderDateHeader = tvOrderDateHeader;
        this.tvOrderNo = tvOrderNo;
        this.tvOrderNumberHeader = tvOrderNumberHeader;
        this.tvOrderTotalHeader = tvOrderTotalHeader;
        this.tvPaid = tvPaid;
        this.tvPaidValue = tvPaidValue;
        this.tvPayAmount = tvPayAmount;
        this.tvPayAmountPhone = tvPayAmountPhone;
        this.tvPayAmountValue = tvPayAmountValue;
        this.tvPayAmountValuePhone = tvPayAmountValuePhone;
        this.tvPaymentTypeHeader = tvPaymentTypeHeader;
        this.tvReturnLabel = tvReturnLabel;
        this.tvReturnOrExchange = tvReturnOrExchange;
        this.tvReturnOrExchangePhone = tvReturnOrExchangePhone;
        this.tvReturnValue = tvReturnValue;
        this.tvSendReceipt = tvSendReceipt;
        this.tvSendReceiptPhone = tvSendReceiptPhone;
        this.tvSendReceiptWp = tvSendReceiptWp;
        this.tvSendReceiptWpTab = tvSendReceiptWpTab;
        this.tvSubTotal = tvSubTotal;
        this.tvSubTotalValue = tvSubTotalValue;
        this.tvSummaryTotal = tvSummaryTotal;
        this.tvTotal = tvTotal;
        this.tvTotalValue = tvTotalValue;
        this.viewSpacePhone = viewSpacePhone;
        this.viewSpaceTablet = viewSpaceTablet;
        this.viewSummary = viewSummary;
        this.viewSummaryTotal = viewSummaryTotal;
        this.viewTotal = viewTotal;
    }

    /**
     * Returns the same LinearLayout that was passed to bind. The return type narrows the
     * interface's View to LinearLayout, so callers get the concrete class without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true the caller must pass a non-null parent, because addView is
     * called on it. When it is false the root is returned detached, and the caller adds it
     * wherever it needs.
     */
    @NonNull
    public static OrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params for the
        // root from the parent's type and the layout's layout_ attributes, without adding the root
        // yet. With a null parent the root gets no such params.
        View root = inflater.inflate(R.layout.order_detail_layout, parent, false);
        // The root is added to parent before bind runs, so if bind throws for a missing view the
        // root stays attached to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind does all the id checks; inflate adds nothing beyond building and optionally
        // attaching the tree.
        return bind(root);
    }

    /**
     * Works on any tree already inflated from order_detail_layout, not only one made by inflate.
     * rootView must be a LinearLayout, because it is cast to one once all lookups pass, and it
     * must contain a view for every id checked below.
     */
    @NonNull
    public static OrderDetailBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        // The labeled block makes each failed check jump past the return to the throw at its end.
        // id is written just before each lookup, so when a break happens it still holds the id of
        // the lookup that returned null.
        missingId: {
            // The order of these checks decides which name the error reports. If both dueLayout
            // and tvTotal were absent, the break happens at dueLayout first and the message names
            // dueLayout, not tvTotal.
            id = R.id.discountRecyclerView;
            // findChildViewById searches the descendants of rootView and returns null when none
            // has this id. Its result type is inferred from the local variable, so a view of the
            // wrong class here raises ClassCastException instead of reaching the null check.
            RecyclerView discountRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (discountRecyclerView == null) {
                break missingId;
            }

            id = R.id.dueLayout;
            LinearLayout dueLayout = ViewBindings.findChildViewById(rootView, id);
            if (dueLayout == null) {
                break missingId;
            }

            id = R.id.imgBack;
            ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
            if (imgBack == null) {
                break missingId;
            }

            id = R.id.imgFilterAction;
            ImageView imgFilterAction = ViewBindings.findChildViewById(rootView, id);
            if (imgFilterAction == null) {
                break missingId;
            }

            id = R.id.layoutPayAmount;
            LinearLayout layoutPayAmount = ViewBindings.findChildViewById(rootView, id);
            if (layoutPayAmount == null) {
                break missingId;
            }

            id = R.id.layoutPayAmountPhone;
            LinearLayout layoutPayAmountPhone = ViewBindings.findChildViewById(rootView, id);
            if (layoutPayAmountPhone == null) {
                break missingId;
            }

            id = R.id.layoutPhone;
            LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhone == null) {
                break missingId;
            }

            id = R.id.layoutReturn;
            RelativeLayout layoutReturn = ViewBindings.findChildViewById(rootView, id);
            if (layoutReturn == null) {
                break missingId;
            }

            id = R.id.layoutReturnPhone;
            RelativeLayout layoutReturnPhone = ViewBindings.findChildViewById(rootView, id);
            if (layoutReturnPhone == null) {
                break missingId;
            }

            id = R.id.layoutSendReceipt;
            RelativeLayout layoutSendReceipt = ViewBindings.findChildViewById(rootView, id);
            if (layoutSendReceipt == null) {
                break missingId;
            }

            id = R.id.layoutSendReceiptPhone;
            RelativeLayout layoutSendReceiptPhone = ViewBindings.findChildViewById(rootView, id);
            if (layoutSendReceiptPhone == null) {
                break missingId;
            }

            id = R.id.layoutSendReceiptWp;
            RelativeLayout layoutSendReceiptWp = ViewBindings.findChildViewById(rootView, id);
            if (layoutSendReceiptWp == null) {
                break missingId;
            }

            id = R.id.layoutSendReceiptWpTab;
            RelativeLayout layoutSendReceiptWpTab = ViewBindings.findChildViewById(rootView, id);
            if (layoutSendReceiptWpTab == null) {
                break missingId;
            }

            id = R.id.layoutTablet;
            LinearLayout layoutTablet = ViewBindings.findChildViewById(rootView, id);
            if (layoutTablet == null) {
                break missingId;
            }

            id = R.id.nestedScrollView;
            // Lookups search the whole tree below rootView, so a child nested inside the scroll
            // view or any other container is still found. Only its id matters, not its depth.
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                break missingId;
            }

            id = R.id.orderDetailRecyclerView;
            RecyclerView orderDetailRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (orderDetailRecyclerView == null) {
                break missingId;
            }

            id = R.id.paidLayout;
            LinearLayout paidLayout = ViewBindings.findChildViewById(rootView, id);
            if (paidLayout == null) {
                break missingId;
            }

            id = R.id.returnLayout;
            LinearLayout returnLayout = ViewBindings.findChildViewById(rootView, id);
            if (returnLayout == null) {
                break missingId;
            }

            id = R.id.subTotalLayout;
            LinearLayout subTotalLayout = ViewBindings.findChildViewById(rootView, id);
            if (subTotalLayout == null) {
                break missingId;
            }

            id = R.id.summaryLayout;
            RelativeLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
            if (summaryLayout == null) {
                break missingId;
            }

            id = R.id.taxRecyclerView;
            RecyclerView taxRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (taxRecyclerView == null) {
                break missingId;
            }

            id = R.id.totalLayout;
            LinearLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
            if (totalLayout == null) {
                break missingId;
            }

            // Checks run in alphabetical order of the field names, the same order as the fields
            // and constructor parameters. Keeping a new view at its sorted place in all three
            // keeps them easy to compare.
            id = R.id.tvCustomerName;
            TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomerName == null) {
                break missingId;
            }

            id = R.id.tvDue;
            TextView tvDue = ViewBindings.findChildViewById(rootView, id);
            if (tvDue == null) {
                break missingId;
            }

            id = R.id.tvDueValue;
            TextView tvDueValue = ViewBindings.findChildViewById(rootView, id);
            if (tvDueValue == null) {
                break missingId;
            }

            id = R.id.tvItems;
            TextView tvItems = ViewBindings.findChildViewById(rootView, id);
            if (tvItems == null) {
                break missingId;
            }

            id = R.id.tvOrderDateHeader;
            TextView tvOrderDateHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderDateHeader == null) {
                break missingId;
            }

            id = R.id.tvOrderNo;
            TextView tvOrderNo = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderNo == null) {
                break missingId;
            }

            id = R.id.tvOrderNumberHeader;
            TextView tvOrderNumberHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderNumberHeader == null) {
                break missingId;
            }

            id = R.id.tvOrderTotalHeader;
            TextView tvOrderTotalHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderTotalHeader == null) {
                break missingId;
            }

            id = R.id.tvPaid;
            TextView tvPaid = ViewBindings.findChildViewById(rootView, id);
            if (tvPaid == null) {
                break missingId;
            }

            id = R.id.tvPaidValue;
            TextView tvPaidValue = ViewBindings.findChildViewById(rootView, id);
            if (tvPaidValue == null) {
                break missingId;
            }

            id = R.id.tvPayAmount;
            TextView tvPayAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvPayAmount == null) {
                break missingId;
            }

            id = R.id.tvPayAmountPhone;
            TextView tvPayAmountPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvPayAmountPhone == null) {
                break missingId;
            }

            id = R.id.tvPayAmountValue;
            TextView tvPayAmountValue = ViewBindings.findChildViewById(rootView, id);
            if (tvPayAmountValue == null) {
                break missingId;
            }

            id = R.id.tvPayAmountValuePhone;
            TextView tvPayAmountValuePhone = ViewBindings.findChildViewById(rootView, id);
            if (tvPayAmountValuePhone == null) {
                break missingId;
            }

            id = R.id.tvPaymentTypeHeader;
            TextView tvPaymentTypeHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvPaymentTypeHeader == null) {
                break missingId;
            }

            id = R.id.tvReturnLabel;
            TextView tvReturnLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvReturnLabel == null) {
                break missingId;
            }

            id = R.id.tvReturnOrExchange;
            TextView tvReturnOrExchange = ViewBindings.findChildViewById(rootView, id);
            if (tvReturnOrExchange == null) {
                break missingId;
            }

            id = R.id.tvReturnOrExchangePhone;
            // The first of three AutoResizeTextView lookups; the cast to that class happens on
            // this assignment.
            AutoResizeTextView tvReturnOrExchangePhone = ViewBindings.findChildViewById(rootView, id);
            if (tvReturnOrExchangePhone == null) {
                break missingId;
            }

            id = R.id.tvReturnValue;
            TextView tvReturnValue = ViewBindings.findChildViewById(rootView, id);
            if (tvReturnValue == null) {
                break missingId;
            }

            id = R.id.tvSendReceipt;
            TextView tvSendReceipt = ViewBindings.findChildViewById(rootView, id);
            if (tvSendReceipt == null) {
                break missingId;
            }

            id = R.id.tvSendReceiptPhone;
            AutoResizeTextView tvSendReceiptPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvSendReceiptPhone == null) {
                break missingId;
            }

            id = R.id.tvSendReceiptWp;
            AutoResizeTextView tvSendReceiptWp = ViewBindings.findChildViewById(rootView, id);
            if (tvSendReceiptWp == null) {
                break missingId;
            }

            id = R.id.tvSendReceiptWpTab;
            TextView tvSendReceiptWpTab = ViewBindings.findChildViewById(rootView, id);
            if (tvSendReceiptWpTab == null) {
                break missingId;
            }

            id = R.id.tvSubTotal;
            TextView tvSubTotal = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTotal == null) {
                break missingId;
            }

            id = R.id.tvSubTotalValue;
            TextView tvSubTotalValue = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTotalValue == null) {
                break missingId;
            }

            id = R.id.tvSummaryTotal;
            TextView tvSummaryTotal = ViewBindings.findChildViewById(rootView, id);
            if (tvSummaryTotal == null) {
                break missingId;
            }

            id = R.id.tvTotal;
            TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
            if (tvTotal == null) {
                break missingId;
            }

            id = R.id.tvTotalValue;
            TextView tvTotalValue = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalValue == null) {
                break missingId;
            }

            id = R.id.viewSpacePhone;
            // No narrowing cast happens for this and the other plain View lookups, so only a
            // missing id can fail them.
            View viewSpacePhone = ViewBindings.findChildViewById(rootView, id);
            if (viewSpacePhone == null) {
                break missingId;
            }

            id = R.id.viewSpaceTablet;
            View viewSpaceTablet = ViewBindings.findChildViewById(rootView, id);
            if (viewSpaceTablet == null) {
                break missingId;
            }

            id = R.id.viewSummary;
            View viewSummary = ViewBindings.findChildViewById(rootView, id);
            if (viewSummary == null) {
                break missingId;
            }

            id = R.id.viewSummaryTotal;
            View viewSummaryTotal = ViewBindings.findChildViewById(rootView, id);
            if (viewSummaryTotal == null) {
                break missingId;
            }

            id = R.id.viewTotal;
            // This is the last check; reaching the return below means all 55 children were found.
            View viewTotal = ViewBindings.findChildViewById(rootView, id);
            if (viewTotal == null) {
                break missingId;
            }

            // rootView is cast to LinearLayout only after every child is found, so a root of
            // another class fails here with ClassCastException even though all 55 ids were
            // present.
            return new OrderDetailBinding((LinearLayout) rootView, discountRecyclerView, dueLayout, imgBack,
                    imgFilterAction, layoutPayAmount, layoutPayAmountPhone, layoutPhone, layoutReturn,
                    layoutReturnPhone, layoutSendReceipt, layoutSendReceiptPhone, layoutSendReceiptWp,
                    layoutSendReceiptWpTab, layoutTablet, nestedScrollView, orderDetailRecyclerView, paidLayout,
                    returnLayout, subTotalLayout, summaryLayout, taxRecyclerView, totalLayout, tvCustomerName, tvDue,
                    tvDueValue, tvItems, tvOrderDateHeader, tvOrderNo, tvOrderNumberHeader, tvOrderTotalHeader, tvPaid,
                    tvPaidValue, tvPayAmount, tvPayAmountPhone, tvPayAmountValue, tvPayAmountValuePhone,
                    tvPaymentTypeHeader, tvReturnLabel, tvReturnOrExchange, tvReturnOrExchangePhone, tvReturnValue,
                    tvSendReceipt, tvSendReceiptPhone, tvSendReceiptWp, tvSendReceiptWpTab, tvSubTotal, tvSubTotalValue,
                    tvSummaryTotal, tvTotal, tvTotalValue, viewSpacePhone, viewSpaceTablet, viewSummary,
                    viewSummaryTotal, viewTotal);
        }
        // getResourceName turns the numeric id into its resource name in the form
        // package:type/entry, so a missing tvTotal yields a message ending in id/tvTotal. The
        // local variable reuses the block label's name, which Java allows because labels and
        // variables live in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so callers need no throws clause, and a layout missing a
        // view fails at the point of binding instead of at a later field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
