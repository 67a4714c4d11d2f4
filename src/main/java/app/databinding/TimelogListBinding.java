/*
 * Gives typed access to the timelog_list_fragment layout, rooted at a LinearLayout. Two of its
 * children are exposed as nested binding objects rather than raw views. inflate parses the layout
 * without attaching it and calls bind, which finds each of the seventeen children by id in
 * declaration order. For footerLayout and toolBarLayout, bind then hands the found view to
 * InvoiceTotalsBinding.bind or FilterViewBinding.bind, so any checks those make are part of this
 * bind. The result is either a complete binding or an exception naming the first id this method
 * failed to find.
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

public final class TimelogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton floatingAddTimelog;

  @NonNull
  public final FrameLayout floatingFrameLayout;

  /**
   * Holds an InvoiceTotalsBinding built from the view with id footerLayout, so views inside that
   * sub-tree are reached through this object's fields and need no separate lookups here.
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
  public final LinearLayout llAddNew;

  @NonNull
  public final ImageView noRecordPlaceholder;

  /**
   * The binding sets no adapter on this RecyclerView or on recyclerviewTimelogList; the caller
   * must supply one before either shows any items.
   */
  @NonNull
  public final RecyclerView recyclerViewFilter;

  @NonNull
  public final RecyclerView recyclerviewTimelogList;

  /**
   * A reference only; no refresh listener is registered here.
   */
  @NonNull
  public final SwipeRefreshLayout timelogRefreshLayout;

  /**
   * Differs from toolbarLayout below only in the capital B. This one is a FilterViewBinding that
   * wraps the view with id toolBarLayout, while toolbarLayout is a plain LinearLayout found under
   * its own, separate id.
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

  /**
   * Private, and it takes the two nested binding objects, which bind builds before calling it,
   * rather than their root views.
   */
  private TimelogListBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton floatingAddTimelog,
      @NonNull FrameLayout floatingFrameLayout, @NonNull InvoiceTotalsBinding footerLayout,
      @NonNull ImageView imgFilter1, @NonNull RelativeLayout layoutFilter,
      @NonNull RelativeLayout linearFilter, @NonNull LinearLayout linearNoRecord,
      @NonNull LinearLayout llAddNew, @NonNull ImageView noRecordPlaceholder,
      @NonNull RecyclerView recyclerViewFilter, @NonNull RecyclerView recyclerviewTimelogList,
      @NonNull SwipeRefreshLayout timelogRefreshLayout, @NonNull FilterViewBinding toolBarLayout,
      @NonNull LinearLayout toolbarLayout, @NonNull TextView tvNoRecord,
      @NonNull TextView txtAddNewTitle, @NonNull TextView txtCreateNew) {
    this.rootView = rootView;
    this.floatingAddTimelog = floatingAddTimelog;
    this.floatingFrameLayout = floatingFrameLayout;
    this.footerLayout = footerLayout;
    this.imgFilter1 = imgFilter1;
    this.layoutFilter = layoutFilter;
    this.linearFilter = linearFilter;
    this.linearNoRecord = linearNoRecord;
    this.llAddNew = llAddNew;
    this.noRecordPlaceholder = noRecordPlaceholder;
    this.recyclerViewFilter = recyclerViewFilter;
    this.recyclerviewTimelogList = recyclerviewTimelogList;
    this.timelogRefreshLayout = timelogRefreshLayout;
    this.toolBarLayout = toolBarLayout;
    this.toolbarLayout = toolbarLayout;
    this.tvNoRecord = tvNoRecord;
    this.txtAddNewTitle = txtAddNewTitle;
    this.txtCreateNew = txtCreateNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout root and the parent only supplies
    // LayoutParams; the addView below does any attaching.
    View root = inflater.inflate(R.layout.timelog_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelogListBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing breaks out with its id.
    int id;
    // A failed lookup leaves id at that step's id. For example, a layout missing imgFilter1 passes
    // the first three lookups, including footerLayout and its nested bind, then breaks with id
    // equal to R.id.imgFilter1.
    missingId: {
      id = R.id.floatingAddTimelog;
      FloatingActionButton floatingAddTimelog = ViewBindings.findChildViewById(rootView, id);
      if (floatingAddTimelog == null) {
        break missingId;
      }

      id = R.id.floatingFrameLayout;
      FrameLayout floatingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (floatingFrameLayout == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      // Found as a plain View because it is only passed on, as the root, to
      // InvoiceTotalsBinding.bind; the null check must come first so that bind never gets null.
      View footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      // The nested bind runs at once, so any exception it throws comes straight out of this
      // method, before the remaining lookups, and not through the missingId path; id is not
      // updated for it.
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

      id = R.id.recyclerviewTimelogList;
      RecyclerView recyclerviewTimelogList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewTimelogList == null) {
        break missingId;
      }

      id = R.id.timelogRefreshLayout;
      SwipeRefreshLayout timelogRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelogRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      // Also found as a plain View, because it only serves as the root passed to
      // FilterViewBinding.bind on the next line.
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }
      // As with footerLayout, any exception from this nested bind propagates directly, ahead of
      // the lookups for toolbarLayout and the text views.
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

      // Passes the nested bindings, not the raw footerLayout and toolBarLayout views, to the
      // constructor. The root is cast to LinearLayout only now, after every lookup.
      return new TimelogListBinding((LinearLayout) rootView, floatingAddTimelog,
          floatingFrameLayout, binding_footerLayout, imgFilter1, layoutFilter, linearFilter,
          linearNoRecord, llAddNew, noRecordPlaceholder, recyclerViewFilter, recyclerviewTimelogList,
          timelogRefreshLayout, binding_toolBarLayout, toolbarLayout, tvNoRecord, txtAddNewTitle,
          txtCreateNew);
    }
    // Only ids checked directly in this method can reach this message; errors from the two nested
    // binds never pass through here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
