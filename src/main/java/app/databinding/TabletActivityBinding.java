/*
 * Binds the tablet_activity layout: inflate builds the tree, and bind looks up twelve required
 * children under the FrameLayout root in field order, stopping at the first one that is missing.
 * One of them, mainToolBar, is not kept as a view. The view found for it goes to
 * FilterViewBinding.bind, and the field stores the resulting nested binding, so that layout's
 * children are reached through it. The lookup for R.id.spl fills the slidingPaneLayout field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Utility.MovableFloatingActionButton;
import com.evdedor.timetracker.R;

public final class TabletActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MovableFloatingActionButton chatButton;

  @NonNull
  public final FrameLayout containerOne;

  @NonNull
  public final FrameLayout containerTwo;

  @NonNull
  public final LinearLayout fragmentLayout;

  /**
   * A nested binding, not a view; its root is the view found under R.id.mainToolBar.
   */
  @NonNull
  public final FilterViewBinding mainToolBar;

  @NonNull
  public final LinearLayout overLayLayout;

  @NonNull
  public final ProgressBar progressBarTab;

  /**
   * separatorView, toolBarView and whiteView are typed as plain View, so a view of any class with
   * the right id satisfies their lookups.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final FragmentContainerView slidingMenuFragment;

  @NonNull
  public final SlidingPaneLayout slidingPaneLayout;

  @NonNull
  public final View toolBarView;

  @NonNull
  public final View whiteView;

  private TabletActivityBinding(@NonNull FrameLayout rootView,
      @NonNull MovableFloatingActionButton chatButton, @NonNull FrameLayout containerOne,
      @NonNull FrameLayout containerTwo, @NonNull LinearLayout fragmentLayout,
      @NonNull FilterViewBinding mainToolBar, @NonNull LinearLayout overLayLayout,
      @NonNull ProgressBar progressBarTab, @NonNull View separatorView,
      @NonNull FragmentContainerView slidingMenuFragment,
      @NonNull SlidingPaneLayout slidingPaneLayout, @NonNull View toolBarView,
      @NonNull View whiteView) {
    this.rootView = rootView;
    this.chatButton = chatButton;
    this.containerOne = containerOne;
    this.containerTwo = containerTwo;
    this.fragmentLayout = fragmentLayout;
    this.mainToolBar = mainToolBar;
    this.overLayLayout = overLayLayout;
    this.progressBarTab = progressBarTab;
    this.separatorView = separatorView;
    this.slidingMenuFragment = slidingMenuFragment;
    this.slidingPaneLayout = slidingPaneLayout;
    this.toolBarView = toolBarView;
    this.whiteView = whiteView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand, so bind gets the inflated root rather than the
    // parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.tablet_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.chatButton;
      MovableFloatingActionButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.containerOne;
      FrameLayout containerOne = ViewBindings.findChildViewById(rootView, id);
      if (containerOne == null) {
        break missingId;
      }

      id = R.id.containerTwo;
      FrameLayout containerTwo = ViewBindings.findChildViewById(rootView, id);
      if (containerTwo == null) {
        break missingId;
      }

      id = R.id.fragmentLayout;
      LinearLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.mainToolBar;
      // Looked up as a plain View and checked for null here, so a missing toolbar is reported by
      // this method under R.id.mainToolBar before its typed wrapper is built.
      View mainToolBar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolBar == null) {
        break missingId;
      }
      // The nested binding is built at once, before the remaining lookups, so it is created even
      // if a later lookup fails and the whole bind throws.
      FilterViewBinding binding_mainToolBar = FilterViewBinding.bind(mainToolBar);

      id = R.id.overLayLayout;
      LinearLayout overLayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overLayLayout == null) {
        break missingId;
      }

      id = R.id.progressBarTab;
      ProgressBar progressBarTab = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTab == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.slidingMenuFragment;
      FragmentContainerView slidingMenuFragment = ViewBindings.findChildViewById(rootView, id);
      if (slidingMenuFragment == null) {
        break missingId;
      }

      // The layout id is spl, but the view is stored in the slidingPaneLayout field.
      id = R.id.spl;
      SlidingPaneLayout spl = ViewBindings.findChildViewById(rootView, id);
      if (spl == null) {
        break missingId;
      }

      id = R.id.toolBarView;
      View toolBarView = ViewBindings.findChildViewById(rootView, id);
      if (toolBarView == null) {
        break missingId;
      }

      id = R.id.whiteView;
      View whiteView = ViewBindings.findChildViewById(rootView, id);
      if (whiteView == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast. binding_mainToolBar fills the mainToolBar
      // slot and spl fills the slidingPaneLayout slot.
      return new TabletActivityBinding((FrameLayout) rootView, chatButton, containerOne,
          containerTwo, fragmentLayout, binding_mainToolBar, overLayLayout, progressBarTab,
          separatorView, slidingMenuFragment, spl, toolBarView, whiteView);
    }
    // id holds the lookup that failed. For example, if every view up to slidingMenuFragment is
    // found and spl is not, the message names the spl resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
