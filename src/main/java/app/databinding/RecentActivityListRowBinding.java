/*
 * Binds one recent-activity row layout to typed fields. inflate loads
 * R.layout.recent_activity_list_row and passes its root to bind. bind finds seven children by id
 * in a fixed order and creates the instance through the private constructor. A new binding is
 * built per inflate or bind call, and each holds final references to that row's views only. The
 * root must be a LinearLayout, and the first missing child id raises a NullPointerException naming
 * it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class RecentActivityListRowBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view handed to bind, not one found by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView ivInfo;

  /**
   * Found by id below the root. Since the root is already a LinearLayout, this is a separate
   * nested LinearLayout, not the root.
   */
  @NonNull
  public final LinearLayout linearMain;

  @NonNull
  public final RelativeLayout relativeIcon;

  @NonNull
  public final TextView tvMainText;

  @NonNull
  public final TextView tvTime;

  /**
   * Plain View type, so any widget class under R.id.viewLine satisfies the binding.
   */
  @NonNull
  public final View viewLine;

  /**
   * Private, so bind is the only way to create an instance. The constructor assigns without checks
   * because bind has already rejected nulls.
   */
  private RecentActivityListRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull ImageView ivInfo, @NonNull LinearLayout linearMain,
      @NonNull RelativeLayout relativeIcon, @NonNull TextView tvMainText, @NonNull TextView tvTime,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.ivInfo = ivInfo;
    this.linearMain = linearMain;
    this.relativeIcon = relativeIcon;
    this.tvMainText = tvMainText;
    this.tvTime = tvTime;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentActivityListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row root that bind expects. A non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.recent_activity_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentActivityListRowBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block, skipping construction and leaving id set to the
    // absent view for the message below.
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.ivInfo;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.linearMain;
      LinearLayout linearMain = ViewBindings.findChildViewById(rootView, id);
      if (linearMain == null) {
        break missingId;
      }

      id = R.id.relativeIcon;
      RelativeLayout relativeIcon = ViewBindings.findChildViewById(rootView, id);
      if (relativeIcon == null) {
        break missingId;
      }

      id = R.id.tvMainText;
      TextView tvMainText = ViewBindings.findChildViewById(rootView, id);
      if (tvMainText == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; a different root class throws ClassCastException
      // after all children were found.
      return new RecentActivityListRowBinding((LinearLayout) rootView, imgIcon, ivInfo, linearMain,
          relativeIcon, tvMainText, tvTime, viewLine);
    }
    // Example: if imgIcon and ivInfo are found but linearMain is missing, id equals
    // R.id.linearMain. The message ends with a name of the form package:id/linearMain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
