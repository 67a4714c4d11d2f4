/*
 * Holds typed references to the views of the app-setting-modules layout, whose root is a
 * LinearLayout. inflate builds the layout and passes it to bind, which looks up the RecyclerView
 * child and wraps both views in an immutable object. If the child is missing, bind throws instead
 * of returning a partial binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class AppSettingModulesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewAppSettingModules;

  /**
   * Private, so instances come only from bind, which has already checked that both views are
   * non-null.
   */
  private AppSettingModulesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerViewAppSettingModules) {
    this.rootView = rootView;
    this.recyclerViewAppSettingModules = recyclerViewAppSettingModules;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingModulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params. If
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_app_setting_modules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSettingModulesBinding bind(@NonNull View rootView) {
    int id;
    // A missing child view breaks out with its id for the error message.
    missingId: {
      id = R.id.recyclerViewAppSettingModules;
      RecyclerView recyclerViewAppSettingModules = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAppSettingModules == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new AppSettingModulesBinding((LinearLayout) rootView, recyclerViewAppSettingModules);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
