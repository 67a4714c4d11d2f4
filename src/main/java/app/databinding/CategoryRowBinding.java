/*
 * Holds typed references to the children of the category_adapter row. inflate builds the row from
 * that layout and passes it to bind. bind looks up each required child by ID, casts the root to
 * LinearLayout and hands everything to the private constructor. If a child is absent, it throws a
 * NullPointerException naming that child's resource. A caller either uses inflate, or uses bind on
 * a row view it already has.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class CategoryRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final ImageView imgEdit;

  /**
   * Filled from the child with ID imgExpend.
   */
  @NonNull
  public final ImageView expandImage;

  /**
   * Holds the root LinearLayout itself, the same object getRoot returns, not a child found by ID.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout linearIcon;

  @NonNull
  public final TextView tvCategoryName;

  private CategoryRowBinding(@NonNull LinearLayout rootView, @NonNull AppCompatCheckBox checkBox,
      @NonNull ImageView imgEdit, @NonNull ImageView imgExpend, @NonNull LinearLayout linear,
      @NonNull LinearLayout linearIcon, @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imgEdit = imgEdit;
    this.expandImage = imgExpend;
    this.contentLayout = linear;
    this.linearIcon = linearIcon;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without adding the row. The addView below attaches it only on request, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.category_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      ImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.imgExpend;
      ImageView imgExpend = ViewBindings.findChildViewById(rootView, id);
      if (imgExpend == null) {
        break missingId;
      }

      // The root is cast after the first three lookups, so a missing child among those is reported
      // before a non-LinearLayout root fails with ClassCastException.
      LinearLayout linear = (LinearLayout) rootView;

      id = R.id.linearIcon;
      LinearLayout linearIcon = ViewBindings.findChildViewById(rootView, id);
      if (linearIcon == null) {
        break missingId;
      }

      id = R.id.tvCategoryName;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      return new CategoryRowBinding((LinearLayout) rootView, checkBox, imgEdit, imgExpend, linear,
          linearIcon, tvCategoryName);
    }
    // getResourceName turns the int ID into its package:type/entry name, so an absent
    // tvCategoryName gives a message ending in id/tvCategoryName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
