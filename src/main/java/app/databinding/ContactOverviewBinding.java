/*
 * Gives typed, null-checked access to every view of the contact overview screen under its
 * RelativeLayout root. inflate builds the layout and passes the root to bind. bind looks up each
 * child id in turn and stops at the first absent one; only when all are found does it call the
 * private constructor, which just stores them. The result is immutable, so callers read public
 * final fields directly, such as both charts, the three RecyclerViews and the status TextViews.
 * getRoot returns the view to attach to a screen.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.evdedor.timetracker.R;

public final class ContactOverviewBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed through getRoot; mainLayout refers to this same
   * object.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Comes from the charting library; bind fails if it is absent from the layout, as it does for
   * every other field here.
   */
  @NonNull
  public final BarChart barChart;

  @NonNull
  public final FrameLayout chartMainLayout;

  @NonNull
  public final RecyclerView contactOverViewRecyclerView;

  @NonNull
  public final LinearLayout currencyLayoutGraph;

  @NonNull
  public final TextView dateFilterCurrencyGraph;

  @NonNull
  public final LinearLayout dateFilterLayoutGraph;

  /**
   * graphView and summaryView are typed as plain View, so callers must cast them to reach any more
   * specific API.
   */
  @NonNull
  public final View graphView;

  @NonNull
  public final ImageView imgChangeChart;

  @NonNull
  public final LinearLayout linearRecentActivity;

  @NonNull
  public final LinearLayout llActivityFilter;

  @NonNull
  public final LinearLayout loaderLayout;

  @NonNull
  public final LinearLayout mainGraphLayout;

  /**
   * Same object as rootView: bind casts the root rather than searching for it, because the child
   * lookup does not match the root view itself.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final LinearLayout mainRecyclerViewLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final LinearLayout pieChartLayout;

  @NonNull
  public final RecyclerView recyclerLegend;

  @NonNull
  public final RecyclerView recyclerRecent;

  @NonNull
  public final LinearLayout salesFilterLayoutGraph;

  @NonNull
  public final View summaryView;

  @NonNull
  public final TextView tvActivityFilteredName;

  @NonNull
  public final TextView tvCurrencyGraph;

  @NonNull
  public final TextView tvLoadMore;

  @NonNull
  public final TextView tvNoActivityRecordFound;

  @NonNull
  public final TextView tvNoRecords;

  @NonNull
  public final TextView tvPleaseWait;

  @NonNull
  public final TextView tvRecentActivity;

  @NonNull
  public final TextView tvSalesHeader;

  private ContactOverviewBinding(@NonNull RelativeLayout rootView, @NonNull BarChart barChart,
      @NonNull FrameLayout chartMainLayout, @NonNull RecyclerView contactOverViewRecyclerView,
      @NonNull LinearLayout currencyLayoutGraph, @NonNull TextView dateFilterCurrencyGraph,
      @NonNull LinearLayout dateFilterLayoutGraph, @NonNull View graphView,
      @NonNull ImageView imgChangeChart, @NonNull LinearLayout linearRecentActivity,
      @NonNull LinearLayout llActivityFilter, @NonNull LinearLayout loaderLayout,
      @NonNull LinearLayout mainGraphLayout, @NonNull RelativeLayout mainLayout,
      @NonNull LinearLayout mainRecyclerViewLayout, @NonNull NestedScrollView nestedScrollView,
      @NonNull PieChart pieChart, @NonNull LinearLayout pieChartLayout,
      @NonNull RecyclerView recyclerLegend, @NonNull RecyclerView recyclerRecent,
      @NonNull LinearLayout salesFilterLayoutGraph, @NonNull View summaryView,
      @NonNull TextView tvActivityFilteredName, @NonNull TextView tvCurrencyGraph,
      @NonNull TextView tvLoadMore, @NonNull TextView tvNoActivityRecordFound,
      @NonNull TextView tvNoRecords, @NonNull TextView tvPleaseWait,
      @NonNull TextView tvRecentActivity, @NonNull TextView tvSalesHeader) {
    // Plain assignments into final fields, so these references never change after construction.
    this.rootView = rootView;
    this.barChart = barChart;
    this.chartMainLayout = chartMainLayout;
    this.contactOverViewRecyclerView = contactOverViewRecyclerView;
    this.currencyLayoutGraph = currencyLayoutGraph;
    this.dateFilterCurrencyGraph = dateFilterCurrencyGraph;
    this.dateFilterLayoutGraph = dateFilterLayoutGraph;
    this.graphView = graphView;
    this.imgChangeChart = imgChangeChart;
    this.linearRecentActivity = linearRecentActivity;
    this.llActivityFilter = llActivityFilter;
    this.loaderLayout = loaderLayout;
    this.mainGraphLayout = mainGraphLayout;
    this.mainLayout = mainLayout;
    this.mainRecyclerViewLayout = mainRecyclerViewLayout;
    this.nestedScrollView = nestedScrollView;
    this.pieChart = pieChart;
    this.pieChartLayout = pieChartLayout;
    this.recyclerLegend = recyclerLegend;
    this.recyclerRecent = recyclerRecent;
    this.salesFilterLayoutGraph = salesFilterLayoutGraph;
    this.summaryView = summaryView;
    this.tvActivityFilteredName = tvActivityFilteredName;
    this.tvCurrencyGraph = tvCurrencyGraph;
    this.tvLoadMore = tvLoadMore;
    this.tvNoActivityRecordFound = tvNoActivityRecordFound;
    this.tvNoRecords = tvNoRecords;
    this.tvPleaseWait = tvPleaseWait;
    this.tvRecentActivity = tvRecentActivity;
    this.tvSalesHeader = tvSalesHeader;
  }

  /**
   * Returns the same RelativeLayout that was passed to bind, narrowed from the View type that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent produce layout params for the root
    // while still returning the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.contact_view_overview, parent, false);
    // With attachToParent true, a null parent throws NullPointerException here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactOverviewBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the first missing view.
    int id;
    // The first missing child view breaks out with its id for the error message.
    missingId: {
      // Lookups run in the same order as the constructor parameters. Only the first absent id is
      // reported, so a layout missing several views surfaces them one failed bind at a time.
      id = R.id.barChart;
      // The lookup itself is generic; assigning the result to a typed local casts it. A view of
      // another class under this id therefore throws ClassCastException rather than breaking out.
      BarChart barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.chartMainLayout;
      FrameLayout chartMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartMainLayout == null) {
        break missingId;
      }

      id = R.id.contactOverViewRecyclerView;
      RecyclerView contactOverViewRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactOverViewRecyclerView == null) {
        break missingId;
      }

      id = R.id.currencyLayoutGraph;
      LinearLayout currencyLayoutGraph = ViewBindings.findChildViewById(rootView, id);
      if (currencyLayoutGraph == null) {
        break missingId;
      }

      id = R.id.dateFilterCurrencyGraph;
      TextView dateFilterCurrencyGraph = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterCurrencyGraph == null) {
        break missingId;
      }

      id = R.id.dateFilterLayoutGraph;
      LinearLayout dateFilterLayoutGraph = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterLayoutGraph == null) {
        break missingId;
      }

      // Typed as View, so a view of any class under this id is accepted without a cast.
      id = R.id.graphView;
      View graphView = ViewBindings.findChildViewById(rootView, id);
      if (graphView == null) {
        break missingId;
      }

      id = R.id.imgChangeChart;
      ImageView imgChangeChart = ViewBindings.findChildViewById(rootView, id);
      if (imgChangeChart == null) {
        break missingId;
      }

      id = R.id.linearRecentActivity;
      LinearLayout linearRecentActivity = ViewBindings.findChildViewById(rootView, id);
      if (linearRecentActivity == null) {
        break missingId;
      }

      id = R.id.llActivityFilter;
      LinearLayout llActivityFilter = ViewBindings.findChildViewById(rootView, id);
      if (llActivityFilter == null) {
        break missingId;
      }

      id = R.id.loaderLayout;
      LinearLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = R.id.mainGraphLayout;
      LinearLayout mainGraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainGraphLayout == null) {
        break missingId;
      }

      // No null check because the root is the argument itself, but it must be a RelativeLayout or
      // this cast throws ClassCastException.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.mainRecyclerViewLayout;
      LinearLayout mainRecyclerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainRecyclerViewLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // Example: suppose everything through nestedScrollView is found but pieChart is not. Then id
      // holds R.id.pieChart at the break, the message ends in the resource name
      // package:id/pieChart, and the later ids are never looked up.
      id = R.id.pieChart;
      PieChart pieChart = ViewBindings.findChildViewById(rootView, id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.pieChartLayout;
      LinearLayout pieChartLayout = ViewBindings.findChildViewById(rootView, id);
      if (pieChartLayout == null) {
        break missingId;
      }

      id = R.id.recyclerLegend;
      RecyclerView recyclerLegend = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLegend == null) {
        break missingId;
      }

      id = R.id.recyclerRecent;
      RecyclerView recyclerRecent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecent == null) {
        break missingId;
      }

      id = R.id.salesFilterLayoutGraph;
      LinearLayout salesFilterLayoutGraph = ViewBindings.findChildViewById(rootView, id);
      if (salesFilterLayoutGraph == null) {
        break missingId;
      }

      id = R.id.summaryView;
      View summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      id = R.id.tvActivityFilteredName;
      TextView tvActivityFilteredName = ViewBindings.findChildViewById(rootView, id);
      if (tvActivityFilteredName == null) {
        break missingId;
      }

      id = R.id.tvCurrencyGraph;
      TextView tvCurrencyGraph = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyGraph == null) {
        break missingId;
      }

      id = R.id.tvLoadMore;
      TextView tvLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadMore == null) {
        break missingId;
      }

      id = R.id.tvNoActivityRecordFound;
      TextView tvNoActivityRecordFound = ViewBindings.findChildViewById(rootView, id);
      if (tvNoActivityRecordFound == null) {
        break missingId;
      }

      id = R.id.tvNoRecords;
      TextView tvNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecords == null) {
        break missingId;
      }

      id = R.id.tvPleaseWait;
      TextView tvPleaseWait = ViewBindings.findChildViewById(rootView, id);
      if (tvPleaseWait == null) {
        break missingId;
      }

      id = R.id.tvRecentActivity;
      TextView tvRecentActivity = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentActivity == null) {
        break missingId;
      }

      // Final lookup; passing it means every required view exists and the constructor can run.
      id = R.id.tvSalesHeader;
      TextView tvSalesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSalesHeader == null) {
        break missingId;
      }

      // The root is cast again here; it is the same view as mainLayout, so both fields point at
      // one object.
      return new ContactOverviewBinding((RelativeLayout) rootView, barChart, chartMainLayout,
          contactOverViewRecyclerView, currencyLayoutGraph, dateFilterCurrencyGraph,
          dateFilterLayoutGraph, graphView, imgChangeChart, linearRecentActivity, llActivityFilter,
          loaderLayout, mainGraphLayout, mainLayout, mainRecyclerViewLayout, nestedScrollView,
          pieChart, pieChartLayout, recyclerLegend, recyclerRecent, salesFilterLayoutGraph,
          summaryView, tvActivityFilteredName, tvCurrencyGraph, tvLoadMore, tvNoActivityRecordFound,
          tvNoRecords, tvPleaseWait, tvRecentActivity, tvSalesHeader);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so the message
    // identifies the view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a missing view fails loudly at bind time rather than
    // leaving a null field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
