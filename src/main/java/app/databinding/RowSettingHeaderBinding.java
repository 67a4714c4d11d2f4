/*
 * Wraps row_setting_header, a LinearLayout row with an ImageView imgArrow, a TextView tvHeader and
 * a plain View viewBottom. bind finds the three views in that order and throws a
 * NullPointerException naming the first id it cannot find, so any binding it returns holds all
 * three.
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

public final class RowSettingHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final TextView tvHeader;

  /**
   * Typed as a plain View, so a view of any class with id viewBottom passes the lookup without a
   * cast failure.
   */
  @NonNull
  public final View viewBottom;

  private RowSettingHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgArrow,
      @NonNull TextView tvHeader, @NonNull View viewBottom) {
    this.rootView = rootView;
    this.imgArrow = imgArrow;
    this.tvHeader = tvHeader;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the row root is returned; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.row_setting_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imgArrow;
      ImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      // The LinearLayout cast on the root runs last, so a root of another type fails with
      // ClassCastException only after all three lookups pass.
      return new RowSettingHeaderBinding((LinearLayout) rootView, imgArrow, tvHeader, viewBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
