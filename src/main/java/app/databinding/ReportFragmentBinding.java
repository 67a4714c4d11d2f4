/*
 * Binds the report fragment layout, rooted at a LinearLayout, exposing its filter, empty-state,
 * loader, recycler, web view and toolbar children as final fields. One child, found under
 * toolBarLayout, is wrapped in a FilterViewBinding by calling that class's bind, so its own
 * children are reached through the nested binding. Lookups run in a fixed order, and the first
 * missing ID aborts with a NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReportFragmentBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout layoutFilter;

  public final LinearLayout linearNoRecord;

  public final LinearLayout loaderLayout;

  public final RecyclerView recyclerViewFilter;

  public final WebView reportWebView;

  /**
   * A nested binding over the view with ID toolBarLayout. Do not confuse it with toolbarLayout
   * below, a LinearLayout whose ID differs only in letter case.
   */
  public final FilterViewBinding toolBarLayout;

  public final LinearLayout toolbarLayout;

  public final TextView tvNoRecord;

  public final TextView tvPleaseWait;

  private ReportFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutFilter, @NonNull LinearLayout linearNoRecord,
      @NonNull LinearLayout loaderLayout, @NonNull RecyclerView recyclerViewFilter,
      @NonNull WebView reportWebView, @NonNull FilterViewBinding toolBarLayout,
      @NonNull LinearLayout toolbarLayout, @NonNull TextView tvNoRecord,
      @NonNull TextView tvPleaseWait) {
    this.rootView = rootView;
    this.layoutFilter = layoutFilter;
    this.linearNoRecord = linearNoRecord;
    this.loaderLayout = loaderLayout;
    this.recyclerViewFilter = recyclerViewFilter;
    this.reportWebView = reportWebView;
    this.toolBarLayout = toolBarLayout;
    this.toolbarLayout = toolbarLayout;
    this.tvNoRecord = tvNoRecord;
    this.tvPleaseWait = tvPleaseWait;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root itself, which is what bind must receive.
    View root = inflater.inflate(R.layout.layout_report_fragment, parent, false);
    // Setting attachToParent to true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A failed lookup breaks out of this block with id set to that lookup's ID, and the code after
    // the block turns it into the exception.
    missingId: {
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

      id = R.id.loaderLayout;
      LinearLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewFilter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.reportWebView;
      WebView reportWebView = ViewBindings.findChildViewById(rootView, id);
      if (reportWebView == null) {
        break missingId;
      }

      // Found as a plain View because it is handed straight to FilterViewBinding.bind rather than
      // stored.
      id = R.id.toolBarLayout;
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }
      // The nested bind runs before the last three lookups, and nothing here catches what it
      // throws, so any exception it raises propagates before toolbarLayout, tvNoRecord or
      // tvPleaseWait are checked.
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

      id = R.id.tvPleaseWait;
      TextView tvPleaseWait = ViewBindings.findChildViewById(rootView, id);
      if (tvPleaseWait == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. Any other root type throws ClassCastException once
      // all children have been found.
      return new ReportFragmentBinding((LinearLayout) rootView, layoutFilter, linearNoRecord,
          loaderLayout, recyclerViewFilter, reportWebView, binding_toolBarLayout, toolbarLayout,
          tvNoRecord, tvPleaseWait);
    }
    // Runs only after a break, and names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
