/*
 * Binds the sliding menu panel layout: a LinearLayout root holding three ImageViews, a TextView, a
 * plain View and an ExpandableListView. inflate creates the tree, and bind finds the six children
 * by id. bind builds the binding only when all six exist; otherwise it throws NullPointerException
 * naming the first missing id. The lookup order differs from the constructor's parameter order, so
 * the final call passes arguments by position, matched to the local names.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class SlidingPanelMenuLayoutBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind fills it with the cast root, so the layout's root must be a
     * LinearLayout.
     */
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imgHamburger;

    @NonNull
    public final ImageView ivHeaderLogo;

    /**
     * Typed as plain View, so any view class under id whiteViewSlider satisfies bind.
     */
    @NonNull
    public final View whiteViewSlider;

    @NonNull
    public final TextView appNameTextPOS;

    @NonNull
    public final ExpandableListView drawerList;

    @NonNull
    public final ImageView imageViewPOS;

    /**
     * The parameter order (hamburger, logo, slider, name text, list, image) differs from bind's
     * lookup order. When adding a view, update both the lookup and this call's argument list.
     */
    private SlidingPanelMenuLayoutBinding(
            @NonNull LinearLayout rootView, @NonNull ImageView imgHamburger,
            @NonNull ImageView ivHeaderLogo, @NonNull View whiteViewSlider,
            @NonNull TextView appNameTextPOS, @NonNull ExpandableListView drawerList,
            @NonNull ImageView imageViewPOS) {
        this.rootView = rootView;
        this.imgHamburger = imgHamburger;
        this.ivHeaderLogo = ivHeaderLogo;
        this.whiteViewSlider = whiteViewSlider;
        this.appNameTextPOS = appNameTextPOS;
        this.drawerList = drawerList;
        this.imageViewPOS = imageViewPOS;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SlidingPanelMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. addView below needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.sliding_panel_menu_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SlidingPanelMenuLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go alphabetically by id, not in field order, and id is set before each one. If
        // both imageViewPOS and whiteViewSlider are missing, imageViewPOS is reported.
        missingId:
        {
            id = R.id.appNameTextPOS;
            TextView appNameTextPOS = ViewBindings.findChildViewById(rootView, id);
            if (appNameTextPOS == null) {
                break missingId;
            }

            id = R.id.drawerList;
            ExpandableListView drawerList = ViewBindings.findChildViewById(rootView, id);
            if (drawerList == null) {
                break missingId;
            }

            id = R.id.imageViewPOS;
            ImageView imageViewPOS = ViewBindings.findChildViewById(rootView, id);
            if (imageViewPOS == null) {
                break missingId;
            }

            id = R.id.imgHamburger;
            ImageView imgHamburger = ViewBindings.findChildViewById(rootView, id);
            if (imgHamburger == null) {
                break missingId;
            }

            id = R.id.ivHeaderLogo;
            ImageView ivHeaderLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivHeaderLogo == null) {
                break missingId;
            }

            id = R.id.whiteViewSlider;
            View whiteViewSlider = ViewBindings.findChildViewById(rootView, id);
            if (whiteViewSlider == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed, so every field is non-null.
            return new SlidingPanelMenuLayoutBinding((LinearLayout) rootView, imgHamburger,
                    ivHeaderLogo, whiteViewSlider, appNameTextPOS, drawerList, imageViewPOS);
        }
        // Converts the missing numeric id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
