/*
 * Wraps the template_list_row layout, whose LinearLayout root holds one required ImageView,
 * imgTemplate. inflate builds the row and passes it to bind. bind finds imgTemplate, throws a
 * NullPointerException naming it if absent, and otherwise builds the binding from the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class TemplateRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgTemplate;

  /**
   * Refers to the same LinearLayout as the root returned by getRoot, not to a child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private TemplateRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgTemplate,
      @NonNull LinearLayout rowLayout) {
    this.rootView = rootView;
    this.imgTemplate = imgTemplate;
    this.contentLayout = rowLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; the row is added below just when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.template_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.imgTemplate;
      ImageView imgTemplate = ViewBindings.findChildViewById(rootView, id);
      if (imgTemplate == null) {
        break missingId;
      }

      // This single cast fills both rootView and contentLayout, so a non-LinearLayout root fails
      // with ClassCastException after imgTemplate has been found.
      LinearLayout rowLayout = (LinearLayout) rootView;

      return new TemplateRowBinding(rowLayout, imgTemplate, rowLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
