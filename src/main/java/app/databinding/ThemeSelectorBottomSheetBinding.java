/*
 * Binds the theme_selector_bottomsheet layout: a LinearLayout root holding two LinearLayouts, a
 * check box, a RecyclerView, a title text view and a plain view. inflate builds the tree and bind
 * resolves six ids in order, throwing on the first one missing and naming its resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ThemeSelectorBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from id layoutBg, the same id DateFilterAdapterBinding looks up; each lookup searches
   * only under the root it is given, so the two layouts do not clash.
   */
  @NonNull
  public final LinearLayout background;

  /**
   * Bound from id linear3.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Bound from id systemDefaultCheckBox.
   */
  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleView;

  /**
   * Bound from id viewLower.
   */
  @NonNull
  public final View lowerView;

  private ThemeSelectorBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout background, @NonNull LinearLayout contentLayout,
      @NonNull AppCompatCheckBox checkBox, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleView, @NonNull View lowerView) {
    this.rootView = rootView;
    this.background = background;
    this.contentLayout = contentLayout;
    this.checkBox = checkBox;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
    this.lowerView = lowerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeSelectorBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's own root; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.theme_selector_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeSelectorBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layoutBg;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.linear3;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.systemDefaultCheckBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.themeRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.viewLower;
      View lowerView = ViewBindings.findChildViewById(rootView, id);
      if (lowerView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires a LinearLayout root.
      return new ThemeSelectorBottomSheetBinding((LinearLayout) rootView, background,
          contentLayout, checkBox, recyclerView, titleView, lowerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
