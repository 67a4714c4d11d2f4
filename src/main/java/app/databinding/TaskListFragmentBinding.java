/*
 * Binds the task list fragment layout: a LinearLayout root, fourteen directly typed children, and
 * two included layouts wrapped in their own InvoiceTotalsBinding and FilterViewBinding. bind
 * resolves the sixteen ids in field order. For the two includes it finds the included root view
 * and passes it to that binding's bind, storing the nested binding instead of the view. The first
 * id not found ends the search with a NullPointerException naming it, and only a complete set
 * reaches the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.timetracker.R;

public final class TaskListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton floatingAddTask;

  @NonNull
  public final FrameLayout floatingFrameLayout;

  /**
   * Holds a nested binding built from the included view, so its children are reached through this
   * object rather than by fresh lookups.
   */
  @NonNull
  public final InvoiceTotalsBinding footerLayout;

  @NonNull
  public final LinearLayout layoutFilter;

  @NonNull
  public final LinearLayout linearNoRecord;

  @NonNull
  public final LinearLayout llAddNew;

  @NonNull
  public final ImageView noRecordPlaceholder;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  @NonNull
  public final RecyclerView recyclerviewTaskList;

  @NonNull
  public final SwipeRefreshLayout taskRefreshLayout;

  /**
   * toolBarLayout and toolbarLayout differ only in letter case and are distinct ids and fields:
   * this one is the FilterViewBinding of an included layout, the other a LinearLayout.
   */
  @NonNull
  public final FilterViewBinding toolBarLayout;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final TextView tvNoRecord;

  @NonNull
  public final TextView txtAddNewTitle;

  @NonNull
  public final TextView txtCreateNew;

  @NonNull
  public final View viewFilter;

  /**
   * With four LinearLayout children, three TextViews and two RecyclerViews among the parameters, a
   * swapped pair of same-typed arguments in bind would compile and silently misassign fields.
   */
  private TaskListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton floatingAddTask, @NonNull FrameLayout floatingFrameLayout,
      @NonNull InvoiceTotalsBinding footerLayout, @NonNull LinearLayout layoutFilter,
      @NonNull LinearLayout linearNoRecord, @NonNull LinearLayout llAddNew,
      @NonNull ImageView noRecordPlaceholder, @NonNull RecyclerView recyclerViewFilter,
      @NonNull RecyclerView recyclerviewTaskList, @NonNull SwipeRefreshLayout taskRefreshLayout,
      @NonNull FilterViewBinding toolBarLayout, @NonNull LinearLayout toolbarLayout,
      @NonNull TextView tvNoRecord, @NonNull TextView txtAddNewTitle,
      @NonNull TextView txtCreateNew, @NonNull View viewFilter) {
    this.rootView = rootView;
    this.floatingAddTask = floatingAddTask;
    this.floatingFrameLayout = floatingFrameLayout;
    this.footerLayout = footerLayout;
    this.layoutFilter = layoutFilter;
    this.linearNoRecord = linearNoRecord;
    this.llAddNew = llAddNew;
    this.noRecordPlaceholder = noRecordPlaceholder;
    this.recyclerViewFilter = recyclerViewFilter;
    this.recyclerviewTaskList = recyclerviewTaskList;
    this.taskRefreshLayout = taskRefreshLayout;
    this.toolBarLayout = toolBarLayout;
    this.toolbarLayout = toolbarLayout;
    this.tvNoRecord = tvNoRecord;
    this.txtAddNewTitle = txtAddNewTitle;
    this.txtCreateNew = txtCreateNew;
    this.viewFilter = viewFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument overload exists, and with attachToParent true the parent must be
   * non-null because addView is called on it directly.
   */
  @NonNull
  public static TaskListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.task_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.floatingAddTask;
      FloatingActionButton floatingAddTask = ViewBindings.findChildViewById(rootView, id);
      if (floatingAddTask == null) {
        break missingId;
      }

      id = R.id.floatingFrameLayout;
      FrameLayout floatingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (floatingFrameLayout == null) {
        break missingId;
      }

      // The included layout's root is found as a plain View first, so the missing-view check
      // covers the include itself before the nested binding looks inside it.
      id = R.id.footerLayout;
      View footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      // The nested bind runs before layoutFilter and the later ids are checked, so any exception
      // it raises propagates first and the remaining lookups never run.
      InvoiceTotalsBinding binding_footerLayout = InvoiceTotalsBinding.bind(footerLayout);

      id = R.id.layoutFilter;
      LinearLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.linearNoRecord;
      LinearLayout linearNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (linearNoRecord == null) {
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

      id = R.id.recyclerViewFilter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.recyclerviewTaskList;
      RecyclerView recyclerviewTaskList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewTaskList == null) {
        break missingId;
      }

      // A view of another class under this id throws ClassCastException at this assignment.
      id = R.id.taskRefreshLayout;
      SwipeRefreshLayout taskRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (taskRefreshLayout == null) {
        break missingId;
      }

      // Follows the same pattern as footerLayout: the included root is required, then wrapped by
      // FilterViewBinding.bind before toolbarLayout is searched.
      id = R.id.toolBarLayout;
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }
      FilterViewBinding binding_toolBarLayout = FilterViewBinding.bind(toolBarLayout);

      id = R.id.toolbarLayout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tvNoRecord;
      TextView tvNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecord == null) {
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

      // viewFilter is typed as plain View, so any view class matches; it is the sixteenth and last
      // lookup.
      id = R.id.viewFilter;
      View viewFilter = ViewBindings.findChildViewById(rootView, id);
      if (viewFilter == null) {
        break missingId;
      }

      // The root cast runs only after all sixteen lookups and both nested binds succeed; a
      // non-LinearLayout root then throws ClassCastException.
      return new TaskListFragmentBinding((LinearLayout) rootView, floatingAddTask,
          floatingFrameLayout, binding_footerLayout, layoutFilter, linearNoRecord, llAddNew,
          noRecordPlaceholder, recyclerViewFilter, recyclerviewTaskList, taskRefreshLayout,
          binding_toolBarLayout, toolbarLayout, tvNoRecord, txtAddNewTitle, txtCreateNew,
          viewFilter);
    }
    // Because id was reassigned before each search, this names the first missing view; for
    // example, a layout lacking both tvNoRecord and viewFilter reports tvNoRecord.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
