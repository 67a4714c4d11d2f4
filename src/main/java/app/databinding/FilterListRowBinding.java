/*
 * Typed holder for the filter_list_row layout. inflate creates the layout and defers to bind,
 * which finds the chip, the filter image and the RelativeLayout among the root's descendants. If
 * any of them is absent, bind throws, naming the first missing id. The root must be a
 * LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.evdedor.timetracker.R;

public final class FilterListRowBinding implements ViewBinding {
  private final LinearLayout rootLayout;

  public final Chip chip;

  public final ImageView imgFilter;

  public final RelativeLayout linearFilter;

  private FilterListRowBinding(LinearLayout rootLayout, Chip chip, ImageView imgFilter,
      RelativeLayout linearFilter) {
    this.rootLayout = rootLayout;
    this.chip = chip;
    this.imgFilter = imgFilter;
    this.linearFilter = linearFilter;
  }


  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootLayout;
  }


  @NonNull
  public static FilterListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the row take layout params from it, while
    // attaching by hand keeps the returned view the row root. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.filter_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  @NonNull
  public static FilterListRowBinding bind(@NonNull View rootView) {

    int id;
    missingId: {
      // The field chip is read from the resource id chip_1, so renaming that id in the layout
      // means changing this line as well.
      id = R.id.chip_1;
      Chip chip = ViewBindings.findChildViewById(rootView, id);
      if (chip == null) {
        break missingId;
      }

      id = R.id.imgFilter;
      ImageView imgFilter = ViewBindings.findChildViewById(rootView, id);
      if (imgFilter == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      RelativeLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      return new FilterListRowBinding((LinearLayout) rootView, chip, imgFilter, linearFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
