/*
 * Binds a header layout with a timer image and two TextViews beneath a LinearLayout root. inflate
 * builds the tree and passes its root to bind. bind looks up the three child views in order, and
 * takes the root itself, cast to LinearLayout, as rootContainer. The first child that is missing
 * is reported by resource name in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class TimelogListHeaderBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final ImageView ivStartTimer;

    /**
     * The same object as rootView, taken from the root by a cast rather than found by id.
     */
    public final LinearLayout rootContainer;

    public final TextView tvMonthText;

    public final TextView tvMonthlyTime;

    private TimelogListHeaderBinding(LinearLayout rootView, ImageView ivStartTimer,
            LinearLayout rootContainer, TextView tvMonthText, TextView tvMonthlyTime) {
        this.rootView = rootView;
        this.ivStartTimer = ivStartTimer;
        this.rootContainer = rootContainer;
        this.tvMonthText = tvMonthText;
        this.tvMonthlyTime = tvMonthlyTime;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TimelogListHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.timelog_list_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TimelogListHeaderBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The success path returns inside the block, so control reaches the code after it only
        // through a break. id then holds the failed lookup's id. For example, if ivStartTimer is
        // found but tvMonthText is not, the message names tvMonthText and tvMonthlyTime is never
        // searched.
        missingId: {
            id = R.id.ivStartTimer;
            ImageView ivStartTimer = ViewBindings.findChildViewById(rootView, id);
            if (ivStartTimer == null) {
                break missingId;
            }

            // The cast comes after the ivStartTimer lookup. A root that is not a LinearLayout
            // throws ClassCastException there, before either TextView is checked.
            LinearLayout rootContainer = (LinearLayout) rootView;

            id = R.id.tvMonthText;
            TextView tvMonthText = ViewBindings.findChildViewById(rootView, id);
            if (tvMonthText == null) {
                break missingId;
            }

            id = R.id.tvMonthlyTime;
            TextView tvMonthlyTime = ViewBindings.findChildViewById(rootView, id);
            if (tvMonthlyTime == null) {
                break missingId;
            }

            return new TimelogListHeaderBinding((LinearLayout) rootView, ivStartTimer,
                    rootContainer, tvMonthText, tvMonthlyTime);
        }
        // getResourceName turns the failed id into a name of the form package:id/entry. This name
        // is appended to the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
