/*
 * Binds the tablet dashboard item layout, exposing its root LinearLayout, one inner section and
 * three text views. inflate creates the row and defers to bind. bind finds the four children in
 * order and throws a NullPointerException with the resource name of the first one that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class DashboardAdapterTabletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutTablet;

  /**
   * Bound from the ID tvTabletDivider; the field drops the tv prefix.
   */
  @NonNull
  public final TextView tabletDivider;

  @NonNull
  public final TextView tvTabletHeader;

  @NonNull
  public final TextView tvTabletValue;

  private DashboardAdapterTabletBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutTablet, @NonNull TextView tvTabletDivider,
      @NonNull TextView tvTabletHeader, @NonNull TextView tvTabletValue) {
    this.rootView = rootView;
    this.layoutTablet = layoutTablet;
    this.tabletDivider = tvTabletDivider;
    this.tvTabletHeader = tvTabletHeader;
    this.tvTabletValue = tvTabletValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardAdapterTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so parent only shapes layout parameters.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dashboard_adapter_tablet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardAdapterTabletBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's ID so the error path below can name it.
    int id;
    missingId: {
      id = R.id.layoutTablet;
      LinearLayout layoutTablet = ViewBindings.findChildViewById(rootView, id);
      if (layoutTablet == null) {
        break missingId;
      }

      id = R.id.tvTabletDivider;
      TextView tvTabletDivider = ViewBindings.findChildViewById(rootView, id);
      if (tvTabletDivider == null) {
        break missingId;
      }

      id = R.id.tvTabletHeader;
      TextView tvTabletHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTabletHeader == null) {
        break missingId;
      }

      id = R.id.tvTabletValue;
      TextView tvTabletValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTabletValue == null) {
        break missingId;
      }

      // ClassCastException results if the root is not a LinearLayout.
      return new DashboardAdapterTabletBinding((LinearLayout) rootView, layoutTablet,
          tvTabletDivider, tvTabletHeader, tvTabletValue);
    }
    // Example: if layoutTablet and tvTabletDivider exist but tvTabletHeader does not, the block
    // exits with id equal to R.id.tvTabletHeader, and the message names that ID. tvTabletValue is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
