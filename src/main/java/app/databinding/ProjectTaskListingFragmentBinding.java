/*
 * Binds the project and task listing screen, rooted at a LinearLayout, to typed references for its
 * required children. Two of those children are included sub-layouts, wrapped in their own binding
 * objects rather than kept as raw views. inflate builds the tree and passes it to bind. bind
 * resolves every id in a fixed order, delegating the two sub-layouts to those bindings' bind
 * methods, and either throws naming the first id it cannot find or assembles the holder. Callers
 * reach the refresh container, the two lists, the empty-state and add-new sections and the filter
 * and toolbar pieces through final fields, and the root through getRoot.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.timetracker.R;

public final class ProjectTaskListingFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton floatingAddProject;

  @NonNull
  public final FrameLayout floatingFrameLayout;

  /**
   * Holds an InvoiceTotalsBinding, not a view. The child found under footerLayout is handed to
   * that class's bind, so its inner views are reached through this object.
   */
  @NonNull
  public final InvoiceTotalsBinding footerLayout;

  @NonNull
  public final ImageView imgFilter1;

  @NonNull
  public final RelativeLayout layoutFilter;

  @NonNull
  public final RelativeLayout linearFilter;

  @NonNull
  public final LinearLayout linearNoRecord;

  @NonNull
  public final LinearLayout linearNonProject;

  @NonNull
  public final LinearLayout llAddNew;

  @NonNull
  public final ImageView noRecordPlaceholder;

  @NonNull
  public final SwipeRefreshLayout projectTaskRefreshLayout;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  @NonNull
  public final RecyclerView recyclerviewProjectList;

  @NonNull
  public final LinearLayout secondLayout;

  /**
   * A FilterViewBinding over the child with id toolBarLayout. The toolbarLayout field below is a
   * separate field with a separate id; the two differ only in letter case, so tell them apart by
   * type: this one is the binding, that one the LinearLayout.
   */
  @NonNull
  public final FilterViewBinding toolBarLayout;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final TextView tvMainName;

  @NonNull
  public final TextView tvNoRecord;

  @NonNull
  public final TextView tvTimelogVal;

  @NonNull
  public final TextView txtAddNewTitle;

  @NonNull
  public final TextView txtCreateNew;

  /**
   * Private and only called from bind with every argument already checked. The parameter list
   * follows field order, and with five LinearLayouts and five TextViews among the children, a
   * swapped argument would still compile.
   */
  private ProjectTaskListingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton floatingAddProject,
      @NonNull FrameLayout floatingFrameLayout, @NonNull InvoiceTotalsBinding footerLayout,
      @NonNull ImageView imgFilter1, @NonNull RelativeLayout layoutFilter,
      @NonNull RelativeLayout linearFilter, @NonNull LinearLayout linearNoRecord,
      @NonNull LinearLayout linearNonProject, @NonNull LinearLayout llAddNew,
      @NonNull ImageView noRecordPlaceholder,
      @NonNull SwipeRefreshLayout projectTaskRefreshLayout,
      @NonNull RecyclerView recyclerViewFilter, @NonNull RecyclerView recyclerviewProjectList,
      @NonNull LinearLayout secondLayout, @NonNull FilterViewBinding toolBarLayout,
      @NonNull LinearLayout toolbarLayout, @NonNull TextView tvMainName,
      @NonNull TextView tvNoRecord, @NonNull TextView tvTimelogVal,
      @NonNull TextView txtAddNewTitle, @NonNull TextView txtCreateNew) {
    this.rootView = rootView;
    this.floatingAddProject = floatingAddProject;
    this.floatingFrameLayout = floatingFrameLayout;
    this.footerLayout = footerLayout;
    this.imgFilter1 = imgFilter1;
    this.layoutFilter = layoutFilter;
    this.linearFilter = linearFilter;
    this.linearNoRecord = linearNoRecord;
    this.linearNonProject = linearNonProject;
    this.llAddNew = llAddNew;
    this.noRecordPlaceholder = noRecordPlaceholder;
    this.projectTaskRefreshLayout = projectTaskRefreshLayout;
    this.recyclerViewFilter = recyclerViewFilter;
    this.recyclerviewProjectList = recyclerviewProjectList;
    this.secondLayout = secondLayout;
    this.toolBarLayout = toolBarLayout;
    this.toolbarLayout = toolbarLayout;
    this.tvMainName = tvMainName;
    this.tvNoRecord = tvNoRecord;
    this.tvTimelogVal = tvTimelogVal;
    this.txtAddNewTitle = txtAddNewTitle;
    this.txtCreateNew = txtCreateNew;
  }

  /**
   * Returns the root LinearLayout itself, narrowing the View return type declared by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectTaskListingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. The view is added to it afterwards,
    // and only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.project_task_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectTaskListingFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its identifier in id, so breaking out of this block always carries
    // the name of the view that was not found.
    missingId: {
      id = R.id.floatingAddProject;
      FloatingActionButton floatingAddProject = ViewBindings.findChildViewById(rootView, id);
      if (floatingAddProject == null) {
        break missingId;
      }

      id = R.id.floatingFrameLayout;
      FrameLayout floatingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (floatingFrameLayout == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      // Looked up as a plain View first, so its absence is reported like any other missing view
      // before it is handed to the nested bind.
      View footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      // The nested binding resolves the views inside the included layout. Nothing here catches, so
      // anything that call throws leaves this bind at once, before the remaining ids are checked.
      InvoiceTotalsBinding binding_footerLayout = InvoiceTotalsBinding.bind(footerLayout);

      id = R.id.imgFilter1;
      ImageView imgFilter1 = ViewBindings.findChildViewById(rootView, id);
      if (imgFilter1 == null) {
        break missingId;
      }

      id = R.id.layoutFilter;
      RelativeLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      RelativeLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.linearNoRecord;
      LinearLayout linearNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (linearNoRecord == null) {
        break missingId;
      }

      id = R.id.linearNonProject;
      LinearLayout linearNonProject = ViewBindings.findChildViewById(rootView, id);
      if (linearNonProject == null) {
        break missingId;
      }

      id = R.id.llAddNew;
      LinearLayout llAddNew = ViewBindings.findChildViewById(rootView, id);
      if (llAddNew == null) {
        break missingId;
      }

      id = R.id.noRecordPlaceholder;
      ImageView noRecordPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (noRecordPlaceholder == null) {
        break missingId;
      }

      id = R.id.projectTaskRefreshLayout;
      SwipeRefreshLayout projectTaskRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewFilter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.recyclerviewProjectList;
      RecyclerView recyclerviewProjectList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewProjectList == null) {
        break missingId;
      }

      id = R.id.secondLayout;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }
      // Same two steps as footerLayout: after the presence check, FilterViewBinding.bind wraps the
      // included layout. The separate toolbarLayout lookup follows next.
      FilterViewBinding binding_toolBarLayout = FilterViewBinding.bind(toolBarLayout);

      id = R.id.toolbarLayout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tvMainName;
      TextView tvMainName = ViewBindings.findChildViewById(rootView, id);
      if (tvMainName == null) {
        break missingId;
      }

      id = R.id.tvNoRecord;
      TextView tvNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecord == null) {
        break missingId;
      }

      id = R.id.tvTimelogVal;
      TextView tvTimelogVal = ViewBindings.findChildViewById(rootView, id);
      if (tvTimelogVal == null) {
        break missingId;
      }

      id = R.id.txtAddNewTitle;
      TextView txtAddNewTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAddNewTitle == null) {
        break missingId;
      }

      id = R.id.txtCreateNew;
      TextView txtCreateNew = ViewBindings.findChildViewById(rootView, id);
      if (txtCreateNew == null) {
        break missingId;
      }

      // The LinearLayout cast requires that root type. The two nested bindings are passed in place
      // of the raw views found earlier, so footerLayout and toolBarLayout never reach the holder
      // as plain View.
      return new ProjectTaskListingFragmentBinding((LinearLayout) rootView, floatingAddProject,
          floatingFrameLayout, binding_footerLayout, imgFilter1, layoutFilter, linearFilter,
          linearNoRecord, linearNonProject, llAddNew, noRecordPlaceholder, projectTaskRefreshLayout,
          recyclerViewFilter, recyclerviewProjectList, secondLayout, binding_toolBarLayout,
          toolbarLayout, tvMainName, tvNoRecord, tvTimelogVal, txtAddNewTitle, txtCreateNew);
    }
    // Example: if tvTimelogVal is absent, every earlier check passed and id was last set at its
    // lookup, so the thrown message ends with id/tvTimelogVal.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
