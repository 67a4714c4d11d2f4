/*
 * Binds the new or edit payment method form: a title field and a note or bank detail field, each
 * inside its TextInputLayout, plus an icon image. inflate() inflates the layout unattached, adds
 * it to the parent if requested and calls bind(). bind() finds the five required children in order
 * and throws a NullPointerException naming the first missing ID. The root must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * An immutable binding for the views of the fragment_new_edit_payment_method layout, found by ID
 * with ViewBindings.findChildViewById().
 */
public final class NewEditPaymentMethodBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextInputEditText noteOrBankDetailInput;

    @NonNull
    public final TextInputEditText titleInput;

    @NonNull
    public final TextInputLayout noteOrBankDetailLayout;

    @NonNull
    public final TextInputLayout titleLayout;

    @NonNull
    public final ImageView paymentIconView;

    private NewEditPaymentMethodBinding(@NonNull LinearLayout rootLayout,
            @NonNull TextInputEditText noteOrBankDetailInput,
            @NonNull TextInputEditText titleInput,
            @NonNull TextInputLayout noteOrBankDetailLayout,
            @NonNull TextInputLayout titleLayout,
            @NonNull ImageView paymentIconView) {
        this.rootLayout = rootLayout;
        this.noteOrBankDetailInput = noteOrBankDetailInput;
        this.titleInput = titleInput;
        this.noteOrBankDetailLayout = noteOrBankDetailLayout;
        this.titleLayout = titleLayout;
        this.paymentIconView = paymentIconView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Edit texts are looked up before their TextInputLayouts. When both a field and its layout are
     * absent, the message reports the edit text's ID, e.g. edtNoteOrBankDetail before
     * inputLayoutNoteOrBankDetail.
     */
    @NonNull
    public static NewEditPaymentMethodBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.edtNoteOrBankDetail;
            TextInputEditText noteOrBankDetailInput = ViewBindings.findChildViewById(rootView, id);
            if (noteOrBankDetailInput == null) {
                break missingId;
            }

            id = R.id.edtTitle;
            TextInputEditText titleInput = ViewBindings.findChildViewById(rootView, id);
            if (titleInput == null) {
                break missingId;
            }

            id = R.id.inputLayoutNoteOrBankDetail;
            TextInputLayout noteOrBankDetailLayout = ViewBindings.findChildViewById(rootView, id);
            if (noteOrBankDetailLayout == null) {
                break missingId;
            }

            id = R.id.inputLayoutTitle;
            TextInputLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.ivAddPaymentMethodIcon;
            ImageView paymentIconView = ViewBindings.findChildViewById(rootView, id);
            if (paymentIconView == null) {
                break missingId;
            }

            // Reached only after all five lookups return non-null views; the LinearLayout cast
            // fails with ClassCastException if the root is another type.
            return new NewEditPaymentMethodBinding((LinearLayout) rootView, noteOrBankDetailInput,
                    titleInput, noteOrBankDetailLayout, titleLayout, paymentIconView);
        }
        // id still holds the ID of the failed lookup because each step assigns it before
        // searching.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static NewEditPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root, which bind() requires, while
        // the parent still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_new_edit_payment_method, parent, false);
        if (attachToParent) {
            // Only when attachToParent is true; parent must then be non-null.
            parent.addView(root);
        }
        return bind(root);
    }
}
