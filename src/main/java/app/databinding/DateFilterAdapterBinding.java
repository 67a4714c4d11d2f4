/*
 * Binds a row of the date_filter_adpter layout, whose RelativeLayout root contains a
 * RelativeLayout from id layoutBg and a date text view. bind looks up those two ids and throws on
 * the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class DateFilterAdapterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from id layoutBg.
   */
  @NonNull
  public final RelativeLayout background;

  /**
   * The root view itself, assigned by cast in bind; it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView dateText;

  private DateFilterAdapterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull RelativeLayout container,
      @NonNull TextView dateText) {
    this.rootView = rootView;
    this.background = background;
    this.container = container;
    this.dateText = dateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateFilterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.date_filter_adpter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateFilterAdapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutBg;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // Cast before the txtDate lookup, so a root of another type fails with ClassCastException
      // even when txtDate is present.
      RelativeLayout rootView1 = (RelativeLayout) rootView;

      id = R.id.txtDate;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      return new DateFilterAdapterBinding((RelativeLayout) rootView, background, rootView1,
          dateText);
    }
    // Reached only through break missingId; id names whichever of layoutBg or txtDate was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
