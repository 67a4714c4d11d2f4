/*
 * Gives typed access to the toolbar and container views of a layout whose root is a
 * RelativeLayout. bind resolves seven IDs under the root and fails at the first missing one. The
 * holder it returns exposes the root twice, through getRoot and as containerLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * View binding for the activity_payment_pos layout.
 */
public final class PaymentPosBinding implements ViewBinding {
    private final RelativeLayout root;

    public final FrameLayout frameContainer;
    public final ImageView backImage;
    public final ImageView closeImage;
    public final ImageView resetImage;
    public final RelativeLayout toolbarLayout;
    /**
     * Not looked up by ID: bind passes the root view itself, so containerLayout and getRoot refer
     * to the same object.
     */
    public final RelativeLayout containerLayout;
    public final TextView toolbarText;
    public final View divider;

    private PaymentPosBinding(
            @NonNull RelativeLayout root,
            @NonNull FrameLayout frameContainer,
            @NonNull ImageView backImage,
            @NonNull ImageView closeImage,
            @NonNull ImageView resetImage,
            @NonNull RelativeLayout toolbarLayout,
            @NonNull RelativeLayout containerLayout,
            @NonNull TextView toolbarText,
            @NonNull View divider
    ) {
        this.root = root;
        this.frameContainer = frameContainer;
        this.backImage = backImage;
        this.closeImage = closeImage;
        this.resetImage = resetImage;
        this.toolbarLayout = toolbarLayout;
        this.containerLayout = containerLayout;
        this.toolbarText = toolbarText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Convenience form with no parent and no attaching, so the root's layout parameters are not
     * resolved against any parent.
     */
    @NonNull
    public static PaymentPosBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PaymentPosBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps the return value the layout's own root; attaching, which then
        // requires a non-null parent, is done by hand below.
        View root = inflater.inflate(R.layout.activity_payment_pos, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PaymentPosBinding bind(@NonNull View rootView) {
        int id;

        // Lookups run in this order, and the first missing ID is the one reported; later IDs are
        // not checked.
        id = R.id.frameContainer;
        FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
        if (frameContainer == null) {
            throw missingId(rootView, id);
        }

        id = R.id.imgBack;
        ImageView backImage = ViewBindings.findChildViewById(rootView, id);
        if (backImage == null) {
            throw missingId(rootView, id);
        }

        id = R.id.imgClose;
        ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
        if (closeImage == null) {
            throw missingId(rootView, id);
        }

        id = R.id.imgReset;
        ImageView resetImage = ViewBindings.findChildViewById(rootView, id);
        if (resetImage == null) {
            throw missingId(rootView, id);
        }

        id = R.id.layoutToolbar;
        RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
        if (toolbarLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tvToolBar;
        TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
        if (toolbarText == null) {
            throw missingId(rootView, id);
        }

        id = R.id.view;
        // Plain View lookup with no cast, so any view class with ID view is accepted.
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throw missingId(rootView, id);
        }

        // The same rootView is cast twice, once for root and once for containerLayout; a root that
        // is not a RelativeLayout throws ClassCastException here.
        return new PaymentPosBinding(
                (RelativeLayout) rootView,
                frameContainer,
                backImage,
                closeImage,
                resetImage,
                toolbarLayout,
                (RelativeLayout) rootView,
                toolbarText,
                divider
        );
    }

    /**
     * Returns the exception for the caller to throw; the message carries the full resource name
     * from getResourceName, such as one ending in id/imgReset.
     */
    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        String resName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resName);
    }
}
