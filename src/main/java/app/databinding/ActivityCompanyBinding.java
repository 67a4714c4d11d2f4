/*
 * Holds typed references to the views of the activity_company layout, so callers can reach them
 * without looking each one up. An instance comes either from inflate, which inflates the layout
 * and hands its root to bind, or from calling bind directly on a view that already holds the
 * layout. bind looks up sixteen children by ID in a fixed order and builds the object only once
 * every reference exists. The first absent ID stops the lookups and raises a NullPointerException
 * naming that ID. All fields are final and set once in the private constructor, so an instance
 * never changes the views it points to.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.evdedor.timetracker.R;

public final class ActivityCompanyBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts the view it receives to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout dotLayout;

  @NonNull
  public final FloatingActionButton floatingLeft;

  @NonNull
  public final FloatingActionButton floatingRight;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * The three circle images come from the layout IDs imgCircle1, imgCircle2 and imgCircle3. The
   * constructor parameters keep those IDs as names, while the fields do not.
   */
  @NonNull
  public final ImageView circleImage1;

  @NonNull
  public final ImageView circleImage2;

  @NonNull
  public final ImageView circleImage3;

  @NonNull
  public final ImageView imgDown;

  @NonNull
  public final ImageView imgFilter;

  /**
   * Bound from the layout ID imgSearch, so the field name does not match the ID it is looked up
   * by.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RelativeLayout linearBottom;

  @NonNull
  public final RelativeLayout mainToolBar;

  @NonNull
  public final LinearLayout templateSelectionLayout;

  /**
   * Bound from textToolbarTitle. filterName below likewise comes from tvFilterName.
   */
  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView filterName;

  @NonNull
  public final TextView tvTemplateName;

  private ActivityCompanyBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dotLayout, @NonNull FloatingActionButton floatingLeft,
      @NonNull FloatingActionButton floatingRight, @NonNull FrameLayout frameContainer,
      @NonNull ImageView imgCircle1, @NonNull ImageView imgCircle2, @NonNull ImageView imgCircle3,
      @NonNull ImageView imgDown, @NonNull ImageView imgFilter, @NonNull SearchView imgSearch,
      @NonNull RelativeLayout linearBottom, @NonNull RelativeLayout mainToolBar,
      @NonNull LinearLayout templateSelectionLayout, @NonNull TextView textToolbarTitle,
      @NonNull TextView tvFilterName, @NonNull TextView tvTemplateName) {
    this.rootView = rootView;
    this.dotLayout = dotLayout;
    this.floatingLeft = floatingLeft;
    this.floatingRight = floatingRight;
    this.frameContainer = frameContainer;
    this.circleImage1 = imgCircle1;
    this.circleImage2 = imgCircle2;
    this.circleImage3 = imgCircle3;
    this.imgDown = imgDown;
    this.imgFilter = imgFilter;
    this.searchView = imgSearch;
    this.linearBottom = linearBottom;
    this.mainToolBar = mainToolBar;
    this.templateSelectionLayout = templateSelectionLayout;
    this.toolbarTitle = textToolbarTitle;
    this.filterName = tvFilterName;
    this.tvTemplateName = tvTemplateName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompanyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater uses parent only to build layout parameters. Attaching,
    // when asked for, happens separately through addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_company, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompanyBinding bind(@NonNull View rootView) {
    // Set before every lookup, so that when a lookup fails and control breaks out of the block, id
    // still holds the ID that was missing.
    int id;
    // Labelled block: each break jumps past the return to the error path below. Reaching the
    // return means every lookup succeeded.
    missingId: {
      id = R.id.dotLayout;
      // findChildViewById searches beneath rootView and returns null when nothing matches; that
      // null is the only signal the checks below act on.
      LinearLayout dotLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotLayout == null) {
        break missingId;
      }

      id = R.id.floatingLeft;
      FloatingActionButton floatingLeft = ViewBindings.findChildViewById(rootView, id);
      if (floatingLeft == null) {
        break missingId;
      }

      id = R.id.floatingRight;
      FloatingActionButton floatingRight = ViewBindings.findChildViewById(rootView, id);
      if (floatingRight == null) {
        break missingId;
      }

      id = R.id.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.imgCircle1;
      ImageView imgCircle1 = ViewBindings.findChildViewById(rootView, id);
      if (imgCircle1 == null) {
        break missingId;
      }

      id = R.id.imgCircle2;
      ImageView imgCircle2 = ViewBindings.findChildViewById(rootView, id);
      if (imgCircle2 == null) {
        break missingId;
      }

      id = R.id.imgCircle3;
      ImageView imgCircle3 = ViewBindings.findChildViewById(rootView, id);
      if (imgCircle3 == null) {
        break missingId;
      }

      id = R.id.imgDown;
      ImageView imgDown = ViewBindings.findChildViewById(rootView, id);
      if (imgDown == null) {
        break missingId;
      }

      id = R.id.imgFilter;
      ImageView imgFilter = ViewBindings.findChildViewById(rootView, id);
      if (imgFilter == null) {
        break missingId;
      }

      id = R.id.imgSearch;
      SearchView imgSearch = ViewBindings.findChildViewById(rootView, id);
      if (imgSearch == null) {
        break missingId;
      }

      id = R.id.linearBottom;
      RelativeLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      id = R.id.mainToolBar;
      RelativeLayout mainToolBar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolBar == null) {
        break missingId;
      }

      id = R.id.templateSelectionLayout;
      LinearLayout templateSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateSelectionLayout == null) {
        break missingId;
      }

      id = R.id.textToolbarTitle;
      TextView textToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textToolbarTitle == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      TextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      id = R.id.tvTemplateName;
      TextView tvTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateName == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root view is not a RelativeLayout, even when
      // every child was found.
      return new ActivityCompanyBinding((RelativeLayout) rootView, dotLayout, floatingLeft,
          floatingRight, frameContainer, imgCircle1, imgCircle2, imgCircle3, imgDown, imgFilter,
          imgSearch, linearBottom, mainToolBar, templateSelectionLayout, textToolbarTitle,
          tvFilterName, tvTemplateName);
    }
    // Turns the numeric ID into its resource name. For example, if only floatingRight is absent,
    // the lookups for dotLayout and floatingLeft pass and id holds R.id.floatingRight, so the
    // message ends with something like package:id/floatingRight. Because the checks run in order,
    // only the first missing ID is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
