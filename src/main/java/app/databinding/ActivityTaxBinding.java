/*
 * Gives typed access to the views of the activity_tax layout: inflate builds the view tree, and
 * bind looks up ten required child views by id and passes them, with the NestedScrollView root, to
 * a private constructor. Because bind is the only way to make an instance, every public field of a
 * returned binding refers to a view that was found in the tree. A missing id stops binding with a
 * NullPointerException that names that id, before any object is made.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class ActivityTaxBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatCheckBox checkBoxProduct;

  @NonNull
  public final AppCompatCheckBox checkBoxTask;

  @NonNull
  public final EditText edtTax;

  @NonNull
  public final TextInputEditText edtTaxName;

  @NonNull
  public final TextInputLayout inputLayoutTaxName;

  @NonNull
  public final LinearLayout layoutDefaultTaxHeader;

  @NonNull
  public final RelativeLayout layoutTaxVal;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView tvDefaultTaxHeader;

  @NonNull
  public final TextView tvPercentageChange;

  /**
   * Private so instances come only from bind, once every view has been found; the arguments are
   * stored without further checks.
   */
  private ActivityTaxBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatCheckBox checkBoxProduct, @NonNull AppCompatCheckBox checkBoxTask,
      @NonNull EditText edtTax, @NonNull TextInputEditText edtTaxName,
      @NonNull TextInputLayout inputLayoutTaxName, @NonNull LinearLayout layoutDefaultTaxHeader,
      @NonNull RelativeLayout layoutTaxVal, @NonNull LinearLayout mainLayout,
      @NonNull TextView tvDefaultTaxHeader, @NonNull TextView tvPercentageChange) {
    this.rootView = rootView;
    this.checkBoxProduct = checkBoxProduct;
    this.checkBoxTask = checkBoxTask;
    this.edtTax = edtTax;
    this.edtTaxName = edtTaxName;
    this.inputLayoutTaxName = inputLayoutTaxName;
    this.layoutDefaultTaxHeader = layoutDefaultTaxHeader;
    this.layoutTaxVal = layoutTaxVal;
    this.mainLayout = mainLayout;
    this.tvDefaultTaxHeader = tvDefaultTaxHeader;
    this.tvPercentageChange = tvPercentageChange;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must place getRoot() in a window or
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand below, so the inflated root itself reaches
    // bind. Passing the parent still lets the inflater build the root's layout params.
    View root = inflater.inflate(R.layout.activity_tax, parent, false);
    // attachToParent true needs a non-null parent, or this call fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaxBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // The labeled block works as a jump: each failed lookup breaks out to the error path below,
    // and only a run where all ten lookups succeed reaches the return.
    missingId: {
      id = R.id.checkBoxProduct;
      // findChildViewById searches rootView's descendants for the id and returns null when none
      // matches; the result takes the declared type.
      AppCompatCheckBox checkBoxProduct = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxProduct == null) {
        break missingId;
      }

      id = R.id.checkBoxTask;
      AppCompatCheckBox checkBoxTask = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTask == null) {
        break missingId;
      }

      id = R.id.edtTax;
      EditText edtTax = ViewBindings.findChildViewById(rootView, id);
      if (edtTax == null) {
        break missingId;
      }

      id = R.id.edtTaxName;
      TextInputEditText edtTaxName = ViewBindings.findChildViewById(rootView, id);
      if (edtTaxName == null) {
        break missingId;
      }

      id = R.id.inputLayoutTaxName;
      TextInputLayout inputLayoutTaxName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutTaxName == null) {
        break missingId;
      }

      id = R.id.layoutDefaultTaxHeader;
      LinearLayout layoutDefaultTaxHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutDefaultTaxHeader == null) {
        break missingId;
      }

      id = R.id.layoutTaxVal;
      RelativeLayout layoutTaxVal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaxVal == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tvDefaultTaxHeader;
      TextView tvDefaultTaxHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultTaxHeader == null) {
        break missingId;
      }

      id = R.id.tvPercentageChange;
      TextView tvPercentageChange = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentageChange == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView; binding any other view that
      // holds these ids fails here with a ClassCastException.
      return new ActivityTaxBinding((NestedScrollView) rootView, checkBoxProduct, checkBoxTask,
          edtTax, edtTaxName, inputLayoutTaxName, layoutDefaultTaxHeader, layoutTaxVal, mainLayout,
          tvDefaultTaxHeader, tvPercentageChange);
    }
    // Reached only through a break, so id holds the lookup that failed. For example, if both
    // checkboxes are found but edtTax is not, id is R.id.edtTax and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
