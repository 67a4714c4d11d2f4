/*
 * Typed holder for the sort_filter_adapter layout. inflate creates the layout and calls bind,
 * which looks up layoutBg and txtName among the root's descendants. If either is absent, bind
 * throws, naming the first missing id. The root must be a RelativeLayout and is exposed both
 * through getRoot and as rootContainer.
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

public final class SortFilterAdapterBinding implements ViewBinding {
  private final RelativeLayout rootLayout;

  public final RelativeLayout layoutBg;

  public final RelativeLayout rootContainer;

  public final TextView txtName;

  private SortFilterAdapterBinding(RelativeLayout rootLayout, RelativeLayout layoutBg,
      RelativeLayout rootContainer, TextView txtName) {
    this.rootLayout = rootLayout;
    this.layoutBg = layoutBg;
    this.rootContainer = rootContainer;
    this.txtName = txtName;
  }


  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootLayout;
  }


  @NonNull
  public static SortFilterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflating with attach false keeps the returned view the row root.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sort_filter_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  @NonNull
  public static SortFilterAdapterBinding bind(@NonNull View rootView) {

    int id;
    missingId: {
      id = R.id.layoutBg;
      RelativeLayout layoutBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutBg == null) {
        break missingId;
      }

      // Taken by cast, not by lookup, because findChildViewById searches only below rootView. A
      // root of another class throws ClassCastException here.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new SortFilterAdapterBinding((RelativeLayout) rootView, layoutBg, rootContainer,
          txtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
