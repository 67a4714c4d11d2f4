/*
 * Typed holder for the new_edit_contact_settings layout, exposing twenty-four looked-up child
 * views plus the root under a second name. inflate creates the layout and calls bind. bind
 * searches the root's descendants in a fixed order and constructs the instance only when every
 * lookup succeeds, so each public field is non-null afterwards. A missing view ends binding with a
 * NullPointerException that names the first absent id in that order. The root must be a
 * LinearLayout; it is stored as rootView for getRoot and again as the public field rootContainer.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class NewEditContactSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same object as rootContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four MaterialAutoCompleteTextView fields are typed to that Material class. The views with
   * these ids must be that class or a subclass, or the typed assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final MaterialAutoCompleteTextView autoCurrencyValue;

  @NonNull
  public final MaterialAutoCompleteTextView autoDueDate;

  @NonNull
  public final MaterialAutoCompleteTextView autoProductTax;

  @NonNull
  public final MaterialAutoCompleteTextView autoTaskTax;

  @NonNull
  public final AppCompatCheckBox checkCustomer;

  @NonNull
  public final AppCompatCheckBox checkVendor;

  /**
   * Typed as a plain EditText, while edtNotes is a TextInputEditText. Each field's declared type
   * fixes what the matching layout view must be.
   */
  @NonNull
  public final EditText edtHourlyRate;

  @NonNull
  public final TextInputEditText edtNotes;

  /**
   * The id inputLayoutHourlyRate is bound as a TextView, unlike inputLayoutNotes, which is a
   * TextInputLayout. Only TextView methods are available through this field.
   */
  @NonNull
  public final TextView inputLayoutHourlyRate;

  @NonNull
  public final TextInputLayout inputLayoutNotes;

  @NonNull
  public final LinearLayout layoutContactAs;

  @NonNull
  public final LinearLayout linearHourlyRate;

  @NonNull
  public final LinearLayout linearMainContactAs;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Not found by id: bind sets it to the root view itself, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final TextView tvContactAs;

  /**
   * This field and tvDueDate, tvProductTax and tvTaskTax are typed TextInputLayout, not TextView,
   * so TextView methods cannot be called on them.
   */
  @NonNull
  public final TextInputLayout tvCurrencyHeader;

  @NonNull
  public final TextView tvCurrencySymbol;

  @NonNull
  public final TextInputLayout tvDueDate;

  @NonNull
  public final TextInputLayout tvProductTax;

  @NonNull
  public final TextInputLayout tvTaskTax;

  /**
   * Typed as a plain View, so bind accepts any view class for this id and for the two ids below.
   */
  @NonNull
  public final View viewHourlyRate;

  @NonNull
  public final View viewProductTax;

  @NonNull
  public final View viewTaskTax;

  /**
   * Private, and called only from bind after every view has been checked for null, which keeps
   * each field's NonNull annotation true.
   */
  private NewEditContactSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialAutoCompleteTextView autoCurrencyValue,
      @NonNull MaterialAutoCompleteTextView autoDueDate,
      @NonNull MaterialAutoCompleteTextView autoProductTax,
      @NonNull MaterialAutoCompleteTextView autoTaskTax,
      @NonNull AppCompatCheckBox checkCustomer, @NonNull AppCompatCheckBox checkVendor,
      @NonNull EditText edtHourlyRate, @NonNull TextInputEditText edtNotes,
      @NonNull TextView inputLayoutHourlyRate, @NonNull TextInputLayout inputLayoutNotes,
      @NonNull LinearLayout layoutContactAs, @NonNull LinearLayout linearHourlyRate,
      @NonNull LinearLayout linearMainContactAs, @NonNull LinearLayout mainLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull LinearLayout rootContainer,
      @NonNull TextView tvContactAs, @NonNull TextInputLayout tvCurrencyHeader,
      @NonNull TextView tvCurrencySymbol, @NonNull TextInputLayout tvDueDate,
      @NonNull TextInputLayout tvProductTax, @NonNull TextInputLayout tvTaskTax,
      @NonNull View viewHourlyRate, @NonNull View viewProductTax, @NonNull View viewTaskTax) {
    this.rootView = rootView;
    this.autoCurrencyValue = autoCurrencyValue;
    this.autoDueDate = autoDueDate;
    this.autoProductTax = autoProductTax;
    this.autoTaskTax = autoTaskTax;
    this.checkCustomer = checkCustomer;
    this.checkVendor = checkVendor;
    this.edtHourlyRate = edtHourlyRate;
    this.edtNotes = edtNotes;
    this.inputLayoutHourlyRate = inputLayoutHourlyRate;
    this.inputLayoutNotes = inputLayoutNotes;
    this.layoutContactAs = layoutContactAs;
    this.linearHourlyRate = linearHourlyRate;
    this.linearMainContactAs = linearMainContactAs;
    this.mainLayout = mainLayout;
    this.nestedScrollView = nestedScrollView;
    this.rootContainer = rootContainer;
    this.tvContactAs = tvContactAs;
    this.tvCurrencyHeader = tvCurrencyHeader;
    this.tvCurrencySymbol = tvCurrencySymbol;
    this.tvDueDate = tvDueDate;
    this.tvProductTax = tvProductTax;
    this.tvTaskTax = tvTaskTax;
    this.viewHourlyRate = viewHourlyRate;
    this.viewProductTax = viewProductTax;
    this.viewTaskTax = viewTaskTax;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewEditContactSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent so layout params come from it, but does not attach. The later
    // manual addView keeps the value passed to bind the layout root, not the parent.
    View root = inflater.inflate(R.layout.new_edit_contact_settings, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewEditContactSettingsBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it identifies the missing view.
    int id;
    // Any break leaves this block early and reaches the exception below instead of the return. For
    // example, if both checkVendor and tvTaskTax are absent, only checkVendor is reported, because
    // it is checked first.
    missingId: {
      id = R.id.autoCurrencyValue;
      MaterialAutoCompleteTextView autoCurrencyValue = ViewBindings.findChildViewById(rootView, id);
      if (autoCurrencyValue == null) {
        break missingId;
      }

      id = R.id.autoDueDate;
      MaterialAutoCompleteTextView autoDueDate = ViewBindings.findChildViewById(rootView, id);
      if (autoDueDate == null) {
        break missingId;
      }

      id = R.id.autoProductTax;
      MaterialAutoCompleteTextView autoProductTax = ViewBindings.findChildViewById(rootView, id);
      if (autoProductTax == null) {
        break missingId;
      }

      id = R.id.autoTaskTax;
      MaterialAutoCompleteTextView autoTaskTax = ViewBindings.findChildViewById(rootView, id);
      if (autoTaskTax == null) {
        break missingId;
      }

      id = R.id.checkCustomer;
      AppCompatCheckBox checkCustomer = ViewBindings.findChildViewById(rootView, id);
      if (checkCustomer == null) {
        break missingId;
      }

      id = R.id.checkVendor;
      AppCompatCheckBox checkVendor = ViewBindings.findChildViewById(rootView, id);
      if (checkVendor == null) {
        break missingId;
      }

      id = R.id.edtHourlyRate;
      EditText edtHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (edtHourlyRate == null) {
        break missingId;
      }

      id = R.id.edtNotes;
      TextInputEditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.inputLayoutHourlyRate;
      TextView inputLayoutHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutHourlyRate == null) {
        break missingId;
      }

      id = R.id.inputLayoutNotes;
      TextInputLayout inputLayoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutContactAs;
      LinearLayout layoutContactAs = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactAs == null) {
        break missingId;
      }

      id = R.id.linearHourlyRate;
      LinearLayout linearHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (linearHourlyRate == null) {
        break missingId;
      }

      id = R.id.linearMainContactAs;
      LinearLayout linearMainContactAs = ViewBindings.findChildViewById(rootView, id);
      if (linearMainContactAs == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // No lookup and no null check here, because findChildViewById searches only below rootView,
      // so the root is taken directly by cast. A root that is not a LinearLayout fails at this
      // point with ClassCastException. Since id is left unchanged, this step is never the one
      // named as missing.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tvContactAs;
      TextView tvContactAs = ViewBindings.findChildViewById(rootView, id);
      if (tvContactAs == null) {
        break missingId;
      }

      id = R.id.tvCurrencyHeader;
      TextInputLayout tvCurrencyHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyHeader == null) {
        break missingId;
      }

      id = R.id.tvCurrencySymbol;
      TextView tvCurrencySymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencySymbol == null) {
        break missingId;
      }

      id = R.id.tvDueDate;
      TextInputLayout tvDueDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDueDate == null) {
        break missingId;
      }

      id = R.id.tvProductTax;
      TextInputLayout tvProductTax = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTax == null) {
        break missingId;
      }

      id = R.id.tvTaskTax;
      TextInputLayout tvTaskTax = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTax == null) {
        break missingId;
      }

      id = R.id.viewHourlyRate;
      View viewHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (viewHourlyRate == null) {
        break missingId;
      }

      id = R.id.viewProductTax;
      View viewProductTax = ViewBindings.findChildViewById(rootView, id);
      if (viewProductTax == null) {
        break missingId;
      }

      id = R.id.viewTaskTax;
      View viewTaskTax = ViewBindings.findChildViewById(rootView, id);
      if (viewTaskTax == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field, so getRoot and rootContainer refer
      // to one object.
      return new NewEditContactSettingsBinding((LinearLayout) rootView, autoCurrencyValue,
          autoDueDate, autoProductTax, autoTaskTax, checkCustomer, checkVendor, edtHourlyRate,
          edtNotes, inputLayoutHourlyRate, inputLayoutNotes, layoutContactAs, linearHourlyRate,
          linearMainContactAs, mainLayout, nestedScrollView, rootContainer, tvContactAs,
          tvCurrencyHeader, tvCurrencySymbol, tvDueDate, tvProductTax, tvTaskTax, viewHourlyRate,
          viewProductTax, viewTaskTax);
    }
    // Converts the stored numeric id to its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
