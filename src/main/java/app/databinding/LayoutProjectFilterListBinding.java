/*
 * Binds the project filter list layout to typed fields. inflate loads
 * R.layout.layout_project_filter_list, attaches it only on request, and passes the root to bind.
 * bind looks up five children by id in order and constructs the instance only if all exist. The
 * root must be a LinearLayout; a missing child raises a NullPointerException naming the first
 * absent id.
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

public final class LayoutProjectFilterListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutProjectBg;

  @NonNull
  public final RecyclerView projectRecyclerView;

  /**
   * Typed AppCompatCheckBox, so a plain CheckBox under R.id.projectsCheckBox would fail the typed
   * assignment in bind.
   */
  @NonNull
  public final AppCompatCheckBox projectsCheckBox;

  @NonNull
  public final TextView txtNoRecords;

  /**
   * Plain View, so any widget class under R.id.viewLower is accepted.
   */
  @NonNull
  public final View viewLower;

  private LayoutProjectFilterListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutProjectBg, @NonNull RecyclerView projectRecyclerView,
      @NonNull AppCompatCheckBox projectsCheckBox, @NonNull TextView txtNoRecords,
      @NonNull View viewLower) {
    this.rootView = rootView;
    this.layoutProjectBg = layoutProjectBg;
    this.projectRecyclerView = projectRecyclerView;
    this.projectsCheckBox = projectsCheckBox;
    this.txtNoRecords = txtNoRecords;
    this.viewLower = viewLower;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProjectFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root while a non-null parent supplies
    // layout params. attachToParent true with a null parent throws NullPointerException in
    // addView.
    View root = inflater.inflate(R.layout.layout_project_filter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProjectFilterListBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, and id then names the missing view in the
    // exception message.
    missingId: {
      id = R.id.layoutProjectBg;
      LinearLayout layoutProjectBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutProjectBg == null) {
        break missingId;
      }

      id = R.id.projectRecyclerView;
      RecyclerView projectRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (projectRecyclerView == null) {
        break missingId;
      }

      id = R.id.projectsCheckBox;
      AppCompatCheckBox projectsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (projectsCheckBox == null) {
        break missingId;
      }

      id = R.id.txtNoRecords;
      TextView txtNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (txtNoRecords == null) {
        break missingId;
      }

      id = R.id.viewLower;
      View viewLower = ViewBindings.findChildViewById(rootView, id);
      if (viewLower == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; any other root class throws ClassCastException
      // here.
      return new LayoutProjectFilterListBinding((LinearLayout) rootView, layoutProjectBg,
          projectRecyclerView, projectsCheckBox, txtNoRecords, viewLower);
    }
    // Example: if layoutProjectBg and projectRecyclerView are found but projectsCheckBox is not,
    // the message names R.id.projectsCheckBox's resource, of the form package:id/projectsCheckBox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
