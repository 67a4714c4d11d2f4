/*
 * Binds the R.layout.template_font_selection_adapter item, a LinearLayout root with an ImageView
 * and a TextView, so callers skip repeated lookups. inflate builds the tree and delegates to bind,
 * which looks up both children by id and throws an exception naming the first one missing.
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

public final class TemplateFontSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the view with id R.id.imgSelection; the field name differs from the id.
   */
  @NonNull
  public final ImageView selectionImage;

  @NonNull
  public final TextView tvFont;

  private TemplateFontSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgSelection, @NonNull TextView tvFont) {
    this.rootView = rootView;
    this.selectionImage = imgSelection;
    this.tvFont = tvFont;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateFontSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, since the view is attached below; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.template_font_selection_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateFontSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgSelection;
      ImageView imgSelection = ViewBindings.findChildViewById(rootView, id);
      if (imgSelection == null) {
        break missingId;
      }

      id = R.id.tvFont;
      TextView tvFont = ViewBindings.findChildViewById(rootView, id);
      if (tvFont == null) {
        break missingId;
      }

      // The root is cast last, after both lookups have succeeded; a root that is not a
      // LinearLayout throws ClassCastException.
      return new TemplateFontSelectionBinding((LinearLayout) rootView, imgSelection, tvFont);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
