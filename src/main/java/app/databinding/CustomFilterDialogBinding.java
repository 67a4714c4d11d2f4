/*
 * Binds the custom filter dialog's views: a date picker, a radio group with from and to buttons, a
 * title and cancel and done text views. inflate() creates the layout unattached, adds it to the
 * parent when asked and passes the root to bind(). bind() resolves the seven required children in
 * the order datePicker, radioFrom, radioGroup, radioTo, titleText, tvCancel, tvDone. A missing
 * child makes bind() throw a NullPointerException naming the first absent ID, and the root must be
 * a NestedScrollView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * An immutable binding for the views of the custom_filter_dialog_layout layout, found by ID
 * with ViewBindings.findChildViewById().
 */
public final class CustomFilterDialogBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootLayout;

    @NonNull
    public final DatePicker datePicker;

    @NonNull
    public final RadioButton fromRadioButton;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final RadioButton toRadioButton;

    @NonNull
    public final TextView titleLabel;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView doneButton;

    private CustomFilterDialogBinding(@NonNull NestedScrollView rootLayout,
            @NonNull DatePicker datePicker, @NonNull RadioButton fromRadioButton,
            @NonNull RadioGroup radioGroup, @NonNull RadioButton toRadioButton,
            @NonNull TextView titleLabel, @NonNull TextView cancelButton,
            @NonNull TextView doneButton) {
        this.rootLayout = rootLayout;
        this.datePicker = datePicker;
        this.fromRadioButton = fromRadioButton;
        this.radioGroup = radioGroup;
        this.toRadioButton = toRadioButton;
        this.titleLabel = titleLabel;
        this.cancelButton = cancelButton;
        this.doneButton = doneButton;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootLayout;
    }

    /**
     * Each lookup stores its ID in id before searching, so breaking out of the labeled block
     * leaves id on the failed lookup. For instance, a layout lacking radioTo fails after
     * datePicker, radioFrom and radioGroup have been found, and the message names radioTo.
     */
    @NonNull
    public static CustomFilterDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.datePicker;
            DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
            if (datePicker == null) {
                break missingId;
            }

            // The radio buttons and their group are looked up separately; bind() checks only that
            // each exists, not that the buttons sit inside the group.
            id = R.id.radioFrom;
            RadioButton fromRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (fromRadioButton == null) {
                break missingId;
            }

            id = R.id.radioGroup;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.radioTo;
            RadioButton toRadioButton = ViewBindings.findChildViewById(rootView, id);
            if (toRadioButton == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.tvDone;
            TextView doneButton = ViewBindings.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }

            // Casting rootView to NestedScrollView throws ClassCastException if the layout root is
            // of another type.
            return new CustomFilterDialogBinding((NestedScrollView) rootView, datePicker,
                    fromRadioButton, radioGroup, toRadioButton, titleLabel, cancelButton,
                    doneButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CustomFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the inflated root itself, which bind() needs;
        // the parent is still used for layout params.
        View root = inflater.inflate(R.layout.custom_filter_dialog_layout, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and then parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }
}
