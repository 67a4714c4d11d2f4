/*
 * Binds the summary_floating_dialog_child_layout layout, exposing its three required child views
 * as image, mainLayout and bottomText. inflate inflates the layout and passes its root to bind.
 * bind either throws, naming the first missing id, or builds the binding through the private
 * constructor.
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

public final class SummaryFloatingChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by R.id.img, so the field name and the layout id differ; only bind ties them
   * together.
   */
  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Looked up by R.id.tvBottom, not by an id matching this field's name.
   */
  @NonNull
  public final TextView bottomText;

  private SummaryFloatingChildBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout mainLayout, @NonNull TextView bottomText) {
    this.rootView = rootView;
    this.image = image;
    this.mainLayout = mainLayout;
    this.bottomText = bottomText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryFloatingChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the layout's own root for bind; parent, if given, only supplies its
    // layout parameters, and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.summary_floating_dialog_child_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryFloatingChildBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // If this view is missing, the exception names img, the layout id, not the field name image.
      id = R.id.img;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tvBottom;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      return new SummaryFloatingChildBinding((LinearLayout) rootView, image, mainLayout,
          bottomText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
