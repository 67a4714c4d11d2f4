/*
 * Binds the legend_row layout: a LinearLayout root with one ImageView and one TextView child. Only
 * the three-argument inflate exists, and bind throws, naming the first of the two ids it cannot
 * find.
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

public final class LegendRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgLegend;

  @NonNull
  public final TextView tvLegend;

  private LegendRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgLegend,
      @NonNull TextView tvLegend) {
    this.rootView = rootView;
    this.imgLegend = imgLegend;
    this.tvLegend = tvLegend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LegendRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, with LayoutParams taken from the parent; the
    // root joins the parent only through the addView below.
    View root = inflater.inflate(R.layout.legend_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LegendRowBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing breaks out with its id.
    int id;
    // imgLegend is checked before tvLegend, so when both are missing, the message names imgLegend
    // only.
    missingId: {
      id = R.id.imgLegend;
      ImageView imgLegend = ViewBindings.findChildViewById(rootView, id);
      if (imgLegend == null) {
        break missingId;
      }

      id = R.id.tvLegend;
      TextView tvLegend = ViewBindings.findChildViewById(rootView, id);
      if (tvLegend == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children were found, so a root of another
      // class gives ClassCastException instead.
      return new LegendRowBinding((LinearLayout) rootView, imgLegend, tvLegend);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
