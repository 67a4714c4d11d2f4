/*
 * Binds the new group tax layout to ten typed views. Either inflate overload builds the tree and
 * hands the root to bind, which looks up each child by ID in a fixed order before calling the
 * private constructor. A failed lookup ends binding with a NullPointerException naming the missing
 * resource, so returned instances have no null fields. The one-argument inflate is the entry point
 * when there is no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class NewGroupTaxBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AppCompatCheckBox checkBoxProduct;

  public final AppCompatCheckBox checkBoxTask;

  public final TextInputEditText groupNameEditText;

  public final LinearLayout defaultTaxHeaderLayout;

  /**
   * Only looked up here: this class sets no adapter or layout manager on it.
   */
  public final RecyclerView taxRecyclerView;

  public final TextInputLayout groupNameInputLayout;

  public final TextView defaultTaxHeaderText;

  public final TextView rateHeaderText;

  public final TextView taxHeaderText;

  public final TextView typeHeaderText;

  private NewGroupTaxBinding(LinearLayout rootView, AppCompatCheckBox checkBoxProduct,
      AppCompatCheckBox checkBoxTask, TextInputEditText groupNameEditText,
      LinearLayout defaultTaxHeaderLayout, RecyclerView taxRecyclerView,
      TextInputLayout groupNameInputLayout, TextView defaultTaxHeaderText, TextView rateHeaderText,
      TextView taxHeaderText, TextView typeHeaderText) {
    this.rootView = rootView;
    this.checkBoxProduct = checkBoxProduct;
    this.checkBoxTask = checkBoxTask;
    this.groupNameEditText = groupNameEditText;
    this.defaultTaxHeaderLayout = defaultTaxHeaderLayout;
    this.taxRecyclerView = taxRecyclerView;
    this.groupNameInputLayout = groupNameInputLayout;
    this.defaultTaxHeaderText = defaultTaxHeaderText;
    this.rateHeaderText = rateHeaderText;
    this.taxHeaderText = taxHeaderText;
    this.typeHeaderText = typeHeaderText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated without parent layout parameters and
   * is never attached.
   */
  public static NewGroupTaxBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NewGroupTaxBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always passes false to inflate, so the returned view is the layout's own root rather than
    // the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_new_group_tax, parent, false);
    // If attachToParent is true, parent must be non-null, because addView on a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is updated before each lookup, so at a break it names the first missing view. For example,
   * if tvRateHeader is absent, seven lookups succeed and the message names R.id.tvRateHeader.
   */
  public static NewGroupTaxBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.checkBoxProduct;
      AppCompatCheckBox checkBoxProduct = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxProduct == null) {
        break missingId;
      }

      id = R.id.checkBoxTask;
      AppCompatCheckBox checkBoxTask = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTask == null) {
        break missingId;
      }

      id = R.id.edtGroupName;
      // The target type comes from the variable, so a view under this ID that is not a
      // TextInputEditText causes ClassCastException rather than the missing-ID exception.
      TextInputEditText groupNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (groupNameEditText == null) {
        break missingId;
      }

      id = R.id.layoutDefaultTaxHeader;
      LinearLayout defaultTaxHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultTaxHeaderLayout == null) {
        break missingId;
      }

      id = R.id.taxRecyclerView;
      RecyclerView taxRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (taxRecyclerView == null) {
        break missingId;
      }

      id = R.id.textInputLayoutGroupName;
      TextInputLayout groupNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupNameInputLayout == null) {
        break missingId;
      }

      id = R.id.tvDefaultTaxHeader;
      TextView defaultTaxHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (defaultTaxHeaderText == null) {
        break missingId;
      }

      id = R.id.tvRateHeader;
      TextView rateHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (rateHeaderText == null) {
        break missingId;
      }

      id = R.id.tvTaxHeader;
      TextView taxHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (taxHeaderText == null) {
        break missingId;
      }

      id = R.id.tvTypeHeader;
      TextView typeHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (typeHeaderText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all ten lookups succeed; a root of a different
      // class throws ClassCastException.
      return new NewGroupTaxBinding((LinearLayout) rootView, checkBoxProduct, checkBoxTask,
          groupNameEditText, defaultTaxHeaderLayout, taxRecyclerView, groupNameInputLayout,
          defaultTaxHeaderText, rateHeaderText, taxHeaderText, typeHeaderText);
    }
    // Reached only through a break, with id set to the ID of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
