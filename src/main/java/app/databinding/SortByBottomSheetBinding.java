/*
 * Gives typed access to the views of a sort-by bottom sheet layout rooted in a RelativeLayout,
 * including two segmented button groups and five segmented buttons from a custom widget package.
 * bind looks up twelve IDs under the root in a fixed order and stops at the first missing one with
 * a NullPointerException that names it. Only when all are found does it build the immutable
 * holder. inflate creates the view tree and hands its root to bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.timetracker.R;

/**
 * View binding for the sort_by_bottomsheet layout.
 */
public final class SortByBottomSheetBinding implements ViewBinding {
    /**
     * Private root; getRoot returns it typed as RelativeLayout.
     */
    private final RelativeLayout root;

    public final ImageView upDownImage;
    /**
     * Bound from ID layout1, while secondLayout comes from linear2, so the field names do not
     * mirror the IDs.
     */
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    /**
     * Each button is found by its own ID anywhere under the root, so the binding does not depend
     * on which group, if any, contains it.
     */
    public final SegmentedButton threeOneButton;
    public final SegmentedButton threeTwoButton;
    public final SegmentedButton threeThreeButton;
    public final SegmentedButton twoOneButton;
    public final SegmentedButton twoTwoButton;
    /**
     * Bound from segmentedFilterGroupThree; twoFilterGroup below comes from
     * segmentedFilterGroupTwo.
     */
    public final SegmentedButtonGroup threeFilterGroup;
    public final SegmentedButtonGroup twoFilterGroup;
    public final RecyclerView sortRecyclerView;
    public final TextView sortByText;

    /**
     * Only bind calls this, after all twelve lookups have succeeded, so none of the final fields
     * is null.
     */
    private SortByBottomSheetBinding(
            @NonNull RelativeLayout root,
            @NonNull ImageView upDownImage,
            @NonNull LinearLayout firstLayout,
            @NonNull LinearLayout secondLayout,
            @NonNull SegmentedButton threeOneButton,
            @NonNull SegmentedButton threeTwoButton,
            @NonNull SegmentedButton threeThreeButton,
            @NonNull SegmentedButton twoOneButton,
            @NonNull SegmentedButton twoTwoButton,
            @NonNull SegmentedButtonGroup threeFilterGroup,
            @NonNull SegmentedButtonGroup twoFilterGroup,
            @NonNull RecyclerView sortRecyclerView,
            @NonNull TextView sortByText
    ) {
        this.root = root;
        this.upDownImage = upDownImage;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.threeOneButton = threeOneButton;
        this.threeTwoButton = threeTwoButton;
        this.threeThreeButton = threeThreeButton;
        this.twoOneButton = twoOneButton;
        this.twoTwoButton = twoTwoButton;
        this.threeFilterGroup = threeFilterGroup;
        this.twoFilterGroup = twoFilterGroup;
        this.sortRecyclerView = sortRecyclerView;
        this.sortByText = sortByText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static SortByBottomSheetBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps the returned view the layout's own root while the parent still
        // supplies layout parameters; attaching is done separately below.
        View root = inflater.inflate(R.layout.sort_by_bottomsheet, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SortByBottomSheetBinding bind(@NonNull View rootView) {
        // Tracks the ID being looked up so missingId reports the one that failed.
        int id;

        id = R.id.imgUpDown;
        ImageView upDownImage = ViewBindings.findChildViewById(rootView, id);
        if (upDownImage == null) {
            throw missingId(rootView, id);
        }

        id = R.id.layout1;
        LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
        if (firstLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.linear2;
        LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
        if (secondLayout == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedButtonThreeOne;
        // The lookup result is cast to SegmentedButton on assignment, so a view of another class
        // under this ID throws ClassCastException rather than the missing-ID exception.
        SegmentedButton threeOneButton = ViewBindings.findChildViewById(rootView, id);
        if (threeOneButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedButtonThreeTwo;
        SegmentedButton threeTwoButton = ViewBindings.findChildViewById(rootView, id);
        if (threeTwoButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedButtonThreeThree;
        SegmentedButton threeThreeButton = ViewBindings.findChildViewById(rootView, id);
        if (threeThreeButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedButtonTwoOne;
        SegmentedButton twoOneButton = ViewBindings.findChildViewById(rootView, id);
        if (twoOneButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedButtonTwoTwo;
        SegmentedButton twoTwoButton = ViewBindings.findChildViewById(rootView, id);
        if (twoTwoButton == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedFilterGroupThree;
        SegmentedButtonGroup threeFilterGroup = ViewBindings.findChildViewById(rootView, id);
        if (threeFilterGroup == null) {
            throw missingId(rootView, id);
        }

        id = R.id.segmentedFilterGroupTwo;
        SegmentedButtonGroup twoFilterGroup = ViewBindings.findChildViewById(rootView, id);
        if (twoFilterGroup == null) {
            throw missingId(rootView, id);
        }

        id = R.id.sortRecyclerView;
        RecyclerView sortRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (sortRecyclerView == null) {
            throw missingId(rootView, id);
        }

        id = R.id.txtSortBy;
        TextView sortByText = ViewBindings.findChildViewById(rootView, id);
        if (sortByText == null) {
            throw missingId(rootView, id);
        }

        // rootView is cast to RelativeLayout only here, after every child lookup has passed.
        return new SortByBottomSheetBinding(
                (RelativeLayout) rootView,
                upDownImage,
                firstLayout,
                secondLayout,
                threeOneButton,
                threeTwoButton,
                threeThreeButton,
                twoOneButton,
                twoTwoButton,
                threeFilterGroup,
                twoFilterGroup,
                sortRecyclerView,
                sortByText
        );
    }

    /**
     * Returns instead of throwing so callers can write throw missingId(...); the message gives the
     * ID's full resource name from getResourceName, such as one ending in id/txtSortBy.
     */
    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        String resName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resName);
    }
}
