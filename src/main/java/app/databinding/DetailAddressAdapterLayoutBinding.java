/*
 * Binds the detail_address_adapter_layout layout: a LinearLayout root that holds two TextViews.
 * Only the three-argument inflate exists, so every caller must give the parent and say whether to
 * attach; bind then checks both text views.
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

public final class DetailAddressAdapterLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root itself, not to a child. bind casts rootView to LinearLayout and passes that
   * as well as rootView, so layout and getRoot() return the same object.
   */
  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvValue;

  private DetailAddressAdapterLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layout, @NonNull TextView tvHeader, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.layout = layout;
    this.tvHeader = tvHeader;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailAddressAdapterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the parent for LayoutParams only; any attaching is done by the addView below.
    View root = inflater.inflate(R.layout.detail_address_adapter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailAddressAdapterLayoutBinding bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException before tvHeader and tvValue are checked.
    LinearLayout layout = (LinearLayout) rootView;

    // Every child view is required; the first one missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new DetailAddressAdapterLayoutBinding((LinearLayout) rootView, layout, tvHeader,
          tvValue);
    }
    // Only tvHeader or tvValue can be named here, because a wrong root class fails earlier with a
    // different exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
