/*
 * Wraps a LinearLayout root that contains a SwipeRefreshLayout, a RecyclerView, an included layout
 * bound through FilterViewBinding, and a text view. inflate reads R.layout.activity_edit_titles
 * and hands the root to bind. bind resolves the four ids in order and throws on the first one not
 * found, naming it by its resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityGartaLinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView gartaLinRecycler;

  /**
   * Holds the binding for the view with id toolBarLayout, built by FilterViewBinding.bind; no
   * field holds the raw view itself.
   */
  @NonNull
  public final FilterViewBinding toolBar;

  @NonNull
  public final TextView languageChangeText;

  private ActivityGartaLinBinding(@NonNull LinearLayout rootView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView gartaLinRecycler,
      @NonNull FilterViewBinding toolBar, @NonNull TextView languageChangeText) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.gartaLinRecycler = gartaLinRecycler;
    this.toolBar = toolBar;
    this.languageChangeText = languageChangeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGartaLinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts; attaching it
    // afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_edit_titles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGartaLinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gartaLinRefreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recyclerGartaLin;
      RecyclerView gartaLinRecycler = ViewBindings.findChildViewById(rootView, id);
      if (gartaLinRecycler == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // Bound as soon as it is found, so any exception from FilterViewBinding.bind is raised
      // before tvLanguageChange is checked.
      FilterViewBinding binding_toolBar = FilterViewBinding.bind(toolBar);

      id = R.id.tvLanguageChange;
      TextView languageChangeText = ViewBindings.findChildViewById(rootView, id);
      if (languageChangeText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; the refresh layout, recycler and text
      // view are the ones resolved above.
      return new ActivityGartaLinBinding((LinearLayout) rootView, refreshLayout, gartaLinRecycler, binding_toolBar, languageChangeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
