/*
 * Binds the three children of the summary_floating_dialog_layout resource to typed final fields
 * under a LinearLayout root. inflate builds the tree and hands its root to bind, which looks up
 * each child by id. bind either throws with the name of the first missing id or calls the private
 * constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class SummaryFloatingDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The field names differ from their ids: image is found under img and bottomText under
     * tvBottom, so searching the layout for a field's name will not find its view.
     */
    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final TextView bottomText;

    private SummaryFloatingDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
            @NonNull LinearLayout mainLayout, @NonNull TextView bottomText) {
        this.rootView = rootView;
        this.image = image;
        this.mainLayout = mainLayout;
        this.bottomText = bottomText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SummaryFloatingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here, and it must be non-null when attachToParent is
        // true because addView is called on it.
        View root = inflater.inflate(R.layout.summary_floating_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SummaryFloatingDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // Checks run img, mainLayout, then tvBottom, and that order decides the reported name
            // when several are missing.
            id = R.id.img;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.mainLayout;
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.tvBottom;
            TextView bottomText = ViewBindings.findChildViewById(rootView, id);
            if (bottomText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all three children are found.
            return new SummaryFloatingDialogBinding((LinearLayout) rootView, image, mainLayout, bottomText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
