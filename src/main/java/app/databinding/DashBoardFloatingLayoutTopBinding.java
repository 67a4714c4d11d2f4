/*
 * Binds the floating dashboard panel's layout, a close icon, two lists and a title, to typed
 * fields. inflate builds the tree from the layout resource and passes it to bind, which checks
 * each required child in turn. bind either returns a complete binding or throws, naming the first
 * missing ID. The root LinearLayout is exposed twice: through getRoot and publicly as
 * layoutContainer.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class DashBoardFloatingLayoutTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCloseDashboardFloatingLayout;

  /**
   * Refers to the same object as rootView, so changes made through either one affect the single
   * root layout.
   */
  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView rvDashboardMenu;

  @NonNull
  public final TextView tvDialogTitle;

  private DashBoardFloatingLayoutTopBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCloseDashboardFloatingLayout, @NonNull LinearLayout layoutContainer,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView rvDashboardMenu,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.ivCloseDashboardFloatingLayout = ivCloseDashboardFloatingLayout;
    this.layoutContainer = layoutContainer;
    this.recyclerView = recyclerView;
    this.rvDashboardMenu = rvDashboardMenu;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashBoardFloatingLayoutTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done separately below.
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dash_board_floating_layout_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashBoardFloatingLayoutTopBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.ivCloseDashboardFloatingLayout;
      ImageView ivCloseDashboardFloatingLayout = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseDashboardFloatingLayout == null) {
        break missingId;
      }

      // The container is the root itself rather than a child, so it needs no lookup and can never
      // be reported missing. This cast, like the one in the return, throws ClassCastException if
      // the root is not a LinearLayout.
      LinearLayout layoutContainer = (LinearLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rvDashboardMenu;
      RecyclerView rvDashboardMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvDashboardMenu == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      return new DashBoardFloatingLayoutTopBinding((LinearLayout) rootView,
          ivCloseDashboardFloatingLayout, layoutContainer, recyclerView, rvDashboardMenu,
          tvDialogTitle);
    }
    // This is reached only through a break, so id is the first view not found. getResourceName
    // turns it into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
