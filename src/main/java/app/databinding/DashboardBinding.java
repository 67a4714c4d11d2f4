/*
 * Collects the views of the dashboard layout into one object of typed, final references, so screen
 * code can use each view without looking it up by id. A caller either has inflate build the layout
 * and pass the new tree on, or calls bind directly on a tree inflated elsewhere; bind then hands
 * every view it found to the private constructor. bind fetches the views by resource id in a fixed
 * order and throws at the first one that is absent, so a DashboardBinding exists only when every
 * listed view was present. The root view must be a RelativeLayout; it is returned by getRoot and
 * is also stored as mainLayout. The class holds no static state and shares nothing between
 * instances.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.Utility.MyChronometer;
import com.evdedor.timetracker.R;

/**
 * Holds one final reference per bound view; the only ways to get an instance are the two static
 * factories below, because the constructor is private. Nothing in the class changes after
 * construction, so these references stay fixed for the life of the instance even if views are
 * later removed from the tree.
 */
public final class DashboardBinding implements ViewBinding {
  /**
   * The tree's top view, kept private and exposed through getRoot; bind stores this same object in
   * the public mainLayout field as well.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Chart view from the MPAndroidChart library; this class only finds it, and any data or styling
   * is set by the code that uses the binding.
   */
  @NonNull
  public final BarChart barChart;

  @NonNull
  public final FrameLayout chartMainLayout;

  @NonNull
  public final LinearLayout currencyLayoutGraph;

  @NonNull
  public final TextView dateFilterCurrencyGraph;

  @NonNull
  public final LinearLayout dateFilterLayoutGraph;

  /**
   * The only EditText among the bound views, and so the only field here that accepts typed input;
   * the binding attaches no listeners or watchers to it.
   */
  @NonNull
  public final EditText edtManualTimer;

  /**
   * Typed as plain View, so bind accepts any view class under this id and callers must cast if
   * they need a narrower type.
   */
  @NonNull
  public final View graphView;

  @NonNull
  public final ImageView imgCardCompany;

  @NonNull
  public final ImageView imgChangeChart;

  @NonNull
  public final ImageView imgStartTimer;

  @NonNull
  public final ImageView imgStopTimer;

  @NonNull
  public final ImageView imgSuccessTick;

  @NonNull
  public final ImageView imgTimerInfo;

  @NonNull
  public final LinearLayout linearBottom;

  @NonNull
  public final LinearLayout linearImgCompany;

  @NonNull
  public final LinearLayout linearImgEstimate;

  @NonNull
  public final LinearLayout linearImgInvoice;

  @NonNull
  public final LinearLayout linearImgOnlinePayment;

  @NonNull
  public final LinearLayout linearImgProduct;

  @NonNull
  public final LinearLayout linearNewCompany;

  @NonNull
  public final LinearLayout linearNewEstimate;

  @NonNull
  public final LinearLayout linearNewInvoice;

  @NonNull
  public final LinearLayout linearNewProduct;

  @NonNull
  public final LinearLayout linearOnlinePayment;

  @NonNull
  public final LinearLayout linearSuccess;

  /**
   * Filled from the resource id ll_hideShow; the underscore id is turned into this camelCase field
   * name, so a text search for the field name will not find the id in the layout.
   */
  @NonNull
  public final RelativeLayout llHideShow;

  /**
   * Filled from the id ll_noAccess, following the same id-to-field naming as llHideShow above.
   */
  @NonNull
  public final LinearLayout llNoAccess;

  @NonNull
  public final LinearLayout loaderLayout;

  @NonNull
  public final LinearLayout loaderLayoutPrinter;

  /**
   * Declared with the app's own MyChronometer class, so the view under this id must be that class
   * or a subclass, or the lookup in bind fails with a cast error.
   */
  @NonNull
  public final MyChronometer mainChronometer;

  @NonNull
  public final FloatingActionButton mainFloatingButton;

  @NonNull
  public final LinearLayout mainGraphLayout;

  /**
   * Not looked up by id: bind fills it by casting the root itself, so it is the same object as the
   * private rootView and as getRoot's result.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final LinearLayout mainRecyclerViewLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Second chart from the same charting library as barChart; both views always exist in the
   * binding, and the binding itself does not decide which one is visible.
   */
  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final LinearLayout pieChartLayout;

  /**
   * The binding sets no adapter or layout manager on either RecyclerView; the code that owns the
   * binding must do so before anything is shown in them.
   */
  @NonNull
  public final RecyclerView recyclerLegend;

  /**
   * Filled from the id salesFilterLayoutGraph, not salesFilterLayout; renaming either the field or
   * the id must keep the lookup in bind in step with the other.
   */
  @NonNull
  public final LinearLayout salesFilterLayout;

  @NonNull
  public final RecyclerView summaryRecyclerView;

  /**
   * Another plain View field, like graphView, so no particular widget class is needed under this
   * id.
   */
  @NonNull
  public final View summaryView;

  @NonNull
  public final TextView textCreateNewCompany;

  @NonNull
  public final TextView textCreateNewCompanyDesc;

  @NonNull
  public final TextView textCreateNewInvoice;

  @NonNull
  public final TextView textCreateNewInvoiceDesc;

  @NonNull
  public final TextView textNewEstimate;

  @NonNull
  public final TextView textNewEstimateDesc;

  @NonNull
  public final TextView textNewProduct;

  @NonNull
  public final TextView textNewProductDesc;

  @NonNull
  public final TextView textOnlinePayment;

  @NonNull
  public final TextView textOnlinePaymentDesc;

  @NonNull
  public final TextView textSuccessMsg;

  @NonNull
  public final RelativeLayout timeLogLayout;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout tryForFreeInnerLayout;

  @NonNull
  public final LinearLayout tryForFreeLayout;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvCurrencyGraph;

  /**
   * Filled from the id tv_noAccess, the text partner of llNoAccess under the same naming rule.
   */
  @NonNull
  public final TextView tvNoAccess;

  @NonNull
  public final TextView tvNoRecords;

  @NonNull
  public final TextView tvPleaseWait;

  @NonNull
  public final TextView tvPleaseWaitPrinter;

  @NonNull
  public final TextView tvSalesHeader;

  @NonNull
  public final TextView tvTryForFree;

  /**
   * The last field, and the last view bind looks up; it is typed as plain View like graphView and
   * summaryView.
   */
  @NonNull
  public final View viewBottom;

  /**
   * Takes one argument per field and stores it in the field of the same name. Many arguments share
   * a type, such as LinearLayout or TextView, so two of them passed in the wrong order would still
   * compile and silently bind the wrong views; the argument list in bind must follow this
   * parameter order exactly.
   */
  private DashboardBinding(@NonNull RelativeLayout rootView, @NonNull BarChart barChart,
      @NonNull FrameLayout chartMainLayout, @NonNull LinearLayout currencyLayoutGraph,
      @NonNull TextView dateFilterCurrencyGraph, @NonNull LinearLayout dateFilterLayoutGraph,
      @NonNull EditText edtManualTimer, @NonNull View graphView, @NonNull ImageView imgCardCompany,
      @NonNull ImageView imgChangeChart, @NonNull ImageView imgStartTimer,
      @NonNull ImageView imgStopTimer, @NonNull ImageView imgSuccessTick,
      @NonNull ImageView imgTimerInfo, @NonNull LinearLayout linearBottom,
      @NonNull LinearLayout linearImgCompany, @NonNull LinearLayout linearImgEstimate,
      @NonNull LinearLayout linearImgInvoice, @NonNull LinearLayout linearImgOnlinePayment,
      @NonNull LinearLayout linearImgProduct, @NonNull LinearLayout linearNewCompany,
      @NonNull LinearLayout linearNewEstimate, @NonNull LinearLayout linearNewInvoice,
      @NonNull LinearLayout linearNewProduct, @NonNull LinearLayout linearOnlinePayment,
      @NonNull LinearLayout linearSuccess, @NonNull RelativeLayout llHideShow,
      @NonNull LinearLayout llNoAccess, @NonNull LinearLayout loaderLayout,
      @NonNull LinearLayout loaderLayoutPrinter, @NonNull MyChronometer mainChronometer,
      @NonNull FloatingActionButton mainFloatingButton, @NonNull LinearLayout mainGraphLayout,
      @NonNull RelativeLayout mainLayout, @NonNull LinearLayout mainRecyclerViewLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull PieChart pieChart,
      @NonNull LinearLayout pieChartLayout, @NonNull RecyclerView recyclerLegend,
      @NonNull LinearLayout salesFilterLayout, @NonNull RecyclerView summaryRecyclerView,
      @NonNull View summaryView, @NonNull TextView textCreateNewCompany,
      @NonNull TextView textCreateNewCompanyDesc, @NonNull TextView textCreateNewInvoice,
      @NonNull TextView textCreateNewInvoiceDesc, @NonNull TextView textNewEstimate,
      @NonNull TextView textNewEstimateDesc, @NonNull TextView textNewProduct,
      @NonNull TextView textNewProductDesc, @NonNull TextView textOnlinePayment,
      @NonNull TextView textOnlinePaymentDesc, @NonNull TextView textSuccessMsg,
      @NonNull RelativeLayout timeLogLayout, @NonNull LinearLayout topLayout,
      @NonNull LinearLayout tryForFreeInnerLayout, @NonNull LinearLayout tryForFreeLayout,
      @NonNull TextView tvButton, @NonNull TextView tvCurrencyGraph, @NonNull TextView tvNoAccess,
      @NonNull TextView tvNoRecords, @NonNull TextView tvPleaseWait,
      @NonNull TextView tvPleaseWaitPrinter, @NonNull TextView tvSalesHeader,
      @NonNull TextView tvTryForFree, @NonNull View viewBottom) {
    // The NonNull annotations do no checking at run time; these assignments take whatever they are
    // given, and the guarantee that no field is null comes only from bind having stopped at any
    // missing view.
    this.rootView = rootView;
    this.barChart = barChart;
    this.chartMainLayout = chartMainLayout;
    this.currencyLayoutGraph = currencyLayoutGraph;
    this.dateFilterCurrencyGraph = dateFilterCurrencyGraph;
    this.dateFilterLayoutGraph = dateFilterLayoutGraph;
    this.edtManualTimer = edtManualTimer;
    this.graphView = graphView;
    this.imgCardCompany = imgCardCompany;
    this.imgChangeChart = imgChangeChart;
    this.imgStartTimer = imgStartTimer;
    this.imgStopTimer = imgStopTimer;
    this.imgSuccessTick = imgSuccessTick;
    this.imgTimerInfo = imgTimerInfo;
    this.linearBottom = linearBottom;
    this.linearImgCompany = linearImgCompany;
    this.linearImgEstimate = linearImgEstimate;
    this.linearImgInvoice = linearImgInvoice;
    this.linearImgOnlinePayment = linearImgOnlinePayment;
    this.linearImgProduct = linearImgProduct;
    this.linearNewCompany = linearNewCompany;
    this.linearNewEstimate = linearNewEstimate;
    this.linearNewInvoice = linearNewInvoice;
    this.linearNewProduct = linearNewProduct;
    this.linearOnlinePayment = linearOnlinePayment;
    this.linearSuccess = linearSuccess;
    this.llHideShow = llHideShow;
    this.llNoAccess = llNoAccess;
    this.loaderLayout = loaderLayout;
    this.loaderLayoutPrinter = loaderLayoutPrinter;
    this.mainChronometer = mainChronometer;
    this.mainFloatingButton = mainFloatingButton;
    this.mainGraphLayout = mainGraphLayout;
    this.mainLayout = mainLayout;
    this.mainRecyclerViewLayout = mainRecyclerViewLayout;
    this.nestedScrollView = nestedScrollView;
    this.pieChart = pieChart;
    this.pieChartLayout = pieChartLayout;
    this.recyclerLegend = recyclerLegend;
    this.salesFilterLayout = salesFilterLayout;
    this.summaryRecyclerView = summaryRecyclerView;
    this.summaryView = summaryView;
    this.textCreateNewCompany = textCreateNewCompany;
    this.textCreateNewCompanyDesc = textCreateNewCompanyDesc;
    this.textCreateNewInvoice = textCreateNewInvoice;
    this.textCreateNewInvoiceDesc = textCreateNewInvoiceDesc;
    this.textNewEstimate = textNewEstimate;
    this.textNewEstimateDesc = textNewEstimateDesc;
    this.textNewProduct = textNewProduct;
    this.textNewProductDesc = textNewProductDesc;
    this.textOnlinePayment = textOnlinePayment;
    this.textOnlinePaymentDesc = textOnlinePaymentDesc;
    this.textSuccessMsg = textSuccessMsg;
    this.timeLogLayout = timeLogLayout;
    this.topLayout = topLayout;
    this.tryForFreeInnerLayout = tryForFreeInnerLayout;
    this.tryForFreeLayout = tryForFreeLayout;
    this.tvButton = tvButton;
    this.tvCurrencyGraph = tvCurrencyGraph;
    this.tvNoAccess = tvNoAccess;
    this.tvNoRecords = tvNoRecords;
    this.tvPleaseWait = tvPleaseWait;
    this.tvPleaseWaitPrinter = tvPleaseWaitPrinter;
    this.tvSalesHeader = tvSalesHeader;
    this.tvTryForFree = tvTryForFree;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Satisfies the ViewBinding contract; the value is the RelativeLayout that was cast in bind,
    // so callers can add it to a window or fragment without casting again.
    return rootView;
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asked to attach. Passing
    // parent still lets the inflater build the root's layout params from the parent's type, so
    // sizes and margins in the layout take effect. A null parent is accepted here.
    View root = inflater.inflate(R.layout.dashboard_fragment_layout, parent, false);
    // Attaching is done by hand after inflation so that root is always the layout's own top view;
    // when attachToRoot is true the inflater returns the parent instead. A caller that passes true
    // must also pass a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated tree goes through the same checks as any tree passed straight to bind,
    // so a missing view throws here before the binding is returned to the caller.
    return bind(root);
  }

  // Looks up every required child view; a missing one ends in a NullPointerException naming its id.
  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after any break, it still holds the id of the
    // lookup that failed and can be turned into a name for the exception.
    int id;
    // Labeled block used as a forward jump: each failed lookup breaks straight to the code that
    // throws, and the return at the end of the block is reached only when every view was found. No
    // later lookups run after a break.
    missingId: {
      // Example of a failed run: if barChart is found but chartMainLayout is not, id keeps the
      // chartMainLayout id, the break skips every later lookup, and the thrown message names
      // chartMainLayout. A tree missing several views only ever reports the first one in this
      // order.
      id = R.id.barChart;
      // findChildViewById is generic, so the view's class is checked only when it is stored in
      // this typed local. A view that has the right id but the wrong class causes a
      // ClassCastException here instead of the missing-view exception.
      BarChart barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.chartMainLayout;
      FrameLayout chartMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartMainLayout == null) {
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

      id = R.id.edtManualTimer;
      EditText edtManualTimer = ViewBindings.findChildViewById(rootView, id);
      if (edtManualTimer == null) {
        break missingId;
      }

      // Because the local is typed as View, no cast can fail here; only a missing id stops the
      // binding at this step.
      id = R.id.graphView;
      View graphView = ViewBindings.findChildViewById(rootView, id);
      if (graphView == null) {
        break missingId;
      }

      id = R.id.imgCardCompany;
      ImageView imgCardCompany = ViewBindings.findChildViewById(rootView, id);
      if (imgCardCompany == null) {
        break missingId;
      }

      id = R.id.imgChangeChart;
      ImageView imgChangeChart = ViewBindings.findChildViewById(rootView, id);
      if (imgChangeChart == null) {
        break missingId;
      }

      id = R.id.imgStartTimer;
      ImageView imgStartTimer = ViewBindings.findChildViewById(rootView, id);
      if (imgStartTimer == null) {
        break missingId;
      }

      id = R.id.imgStopTimer;
      ImageView imgStopTimer = ViewBindings.findChildViewById(rootView, id);
      if (imgStopTimer == null) {
        break missingId;
      }

      id = R.id.imgSuccessTick;
      ImageView imgSuccessTick = ViewBindings.findChildViewById(rootView, id);
      if (imgSuccessTick == null) {
        break missingId;
      }

      id = R.id.imgTimerInfo;
      ImageView imgTimerInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgTimerInfo == null) {
        break missingId;
      }

      id = R.id.linearBottom;
      LinearLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      id = R.id.linearImgCompany;
      LinearLayout linearImgCompany = ViewBindings.findChildViewById(rootView, id);
      if (linearImgCompany == null) {
        break missingId;
      }

      id = R.id.linearImgEstimate;
      LinearLayout linearImgEstimate = ViewBindings.findChildViewById(rootView, id);
      if (linearImgEstimate == null) {
        break missingId;
      }

      id = R.id.linearImgInvoice;
      LinearLayout linearImgInvoice = ViewBindings.findChildViewById(rootView, id);
      if (linearImgInvoice == null) {
        break missingId;
      }

      id = R.id.linearImgOnlinePayment;
      LinearLayout linearImgOnlinePayment = ViewBindings.findChildViewById(rootView, id);
      if (linearImgOnlinePayment == null) {
        break missingId;
      }

      id = R.id.linearImgProduct;
      LinearLayout linearImgProduct = ViewBindings.findChildViewById(rootView, id);
      if (linearImgProduct == null) {
        break missingId;
      }

      id = R.id.linearNewCompany;
      LinearLayout linearNewCompany = ViewBindings.findChildViewById(rootView, id);
      if (linearNewCompany == null) {
        break missingId;
      }

      id = R.id.linearNewEstimate;
      LinearLayout linearNewEstimate = ViewBindings.findChildViewById(rootView, id);
      if (linearNewEstimate == null) {
        break missingId;
      }

      id = R.id.linearNewInvoice;
      LinearLayout linearNewInvoice = ViewBindings.findChildViewById(rootView, id);
      if (linearNewInvoice == null) {
        break missingId;
      }

      id = R.id.linearNewProduct;
      LinearLayout linearNewProduct = ViewBindings.findChildViewById(rootView, id);
      if (linearNewProduct == null) {
        break missingId;
      }

      id = R.id.linearOnlinePayment;
      LinearLayout linearOnlinePayment = ViewBindings.findChildViewById(rootView, id);
      if (linearOnlinePayment == null) {
        break missingId;
      }

      id = R.id.linearSuccess;
      LinearLayout linearSuccess = ViewBindings.findChildViewById(rootView, id);
      if (linearSuccess == null) {
        break missingId;
      }

      // The id ll_hideShow keeps its underscore; only the local and the field use the camelCase
      // name llHideShow.
      id = R.id.ll_hideShow;
      RelativeLayout llHideShow = ViewBindings.findChildViewById(rootView, id);
      if (llHideShow == null) {
        break missingId;
      }

      id = R.id.ll_noAccess;
      LinearLayout llNoAccess = ViewBindings.findChildViewById(rootView, id);
      if (llNoAccess == null) {
        break missingId;
      }

      id = R.id.loaderLayout;
      LinearLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = R.id.loaderLayoutPrinter;
      LinearLayout loaderLayoutPrinter = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayoutPrinter == null) {
        break missingId;
      }

      // The view under this id must be a MyChronometer or a subclass of it, by the same cast rule
      // as every other typed lookup in this method.
      id = R.id.mainChronometer;
      MyChronometer mainChronometer = ViewBindings.findChildViewById(rootView, id);
      if (mainChronometer == null) {
        break missingId;
      }

      id = R.id.mainFloatingButton;
      FloatingActionButton mainFloatingButton = ViewBindings.findChildViewById(rootView, id);
      if (mainFloatingButton == null) {
        break missingId;
      }

      id = R.id.mainGraphLayout;
      LinearLayout mainGraphLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainGraphLayout == null) {
        break missingId;
      }

      // Takes the root itself instead of searching for it, so this step cannot break out of the
      // block. It throws ClassCastException if the layout's top view is not a RelativeLayout;
      // every step before it has already passed by then.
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

      // The id and the local differ in name: the id ends in Graph, while the local and the field
      // are named salesFilterLayout.
      id = R.id.salesFilterLayoutGraph;
      LinearLayout salesFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (salesFilterLayout == null) {
        break missingId;
      }

      id = R.id.summaryRecyclerView;
      RecyclerView summaryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (summaryRecyclerView == null) {
        break missingId;
      }

      id = R.id.summaryView;
      View summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      id = R.id.textCreateNewCompany;
      TextView textCreateNewCompany = ViewBindings.findChildViewById(rootView, id);
      if (textCreateNewCompany == null) {
        break missingId;
      }

      id = R.id.textCreateNewCompanyDesc;
      TextView textCreateNewCompanyDesc = ViewBindings.findChildViewById(rootView, id);
      if (textCreateNewCompanyDesc == null) {
        break missingId;
      }

      id = R.id.textCreateNewInvoice;
      TextView textCreateNewInvoice = ViewBindings.findChildViewById(rootView, id);
      if (textCreateNewInvoice == null) {
        break missingId;
      }

      id = R.id.textCreateNewInvoiceDesc;
      TextView textCreateNewInvoiceDesc = ViewBindings.findChildViewById(rootView, id);
      if (textCreateNewInvoiceDesc == null) {
        break missingId;
      }

      id = R.id.textNewEstimate;
      TextView textNewEstimate = ViewBindings.findChildViewById(rootView, id);
      if (textNewEstimate == null) {
        break missingId;
      }

      id = R.id.textNewEstimateDesc;
      TextView textNewEstimateDesc = ViewBindings.findChildViewById(rootView, id);
      if (textNewEstimateDesc == null) {
        break missingId;
      }

      id = R.id.textNewProduct;
      TextView textNewProduct = ViewBindings.findChildViewById(rootView, id);
      if (textNewProduct == null) {
        break missingId;
      }

      id = R.id.textNewProductDesc;
      TextView textNewProductDesc = ViewBindings.findChildViewById(rootView, id);
      if (textNewProductDesc == null) {
        break missingId;
      }

      id = R.id.textOnlinePayment;
      TextView textOnlinePayment = ViewBindings.findChildViewById(rootView, id);
      if (textOnlinePayment == null) {
        break missingId;
      }

      id = R.id.textOnlinePaymentDesc;
      TextView textOnlinePaymentDesc = ViewBindings.findChildViewById(rootView, id);
      if (textOnlinePaymentDesc == null) {
        break missingId;
      }

      id = R.id.textSuccessMsg;
      TextView textSuccessMsg = ViewBindings.findChildViewById(rootView, id);
      if (textSuccessMsg == null) {
        break missingId;
      }

      id = R.id.timeLogLayout;
      RelativeLayout timeLogLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLogLayout == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tryForFreeInnerLayout;
      LinearLayout tryForFreeInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryForFreeInnerLayout == null) {
        break missingId;
      }

      id = R.id.tryForFreeLayout;
      LinearLayout tryForFreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryForFreeLayout == null) {
        break missingId;
      }

      id = R.id.tvButton;
      TextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tvCurrencyGraph;
      TextView tvCurrencyGraph = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyGraph == null) {
        break missingId;
      }

      // The id tv_noAccess feeds the field tvNoAccess under the same underscore-to-camelCase
      // naming used for the ll_ ids above.
      id = R.id.tv_noAccess;
      TextView tvNoAccess = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAccess == null) {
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

      id = R.id.tvPleaseWaitPrinter;
      TextView tvPleaseWaitPrinter = ViewBindings.findChildViewById(rootView, id);
      if (tvPleaseWaitPrinter == null) {
        break missingId;
      }

      id = R.id.tvSalesHeader;
      TextView tvSalesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSalesHeader == null) {
        break missingId;
      }

      id = R.id.tvTryForFree;
      TextView tvTryForFree = ViewBindings.findChildViewById(rootView, id);
      if (tvTryForFree == null) {
        break missingId;
      }

      // The final lookup; reaching the next statement means every view listed in this method was
      // found and is non-null.
      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      // Casts rootView a second time for the private root field, so rootView and mainLayout end up
      // as the same object. The arguments must stay in the constructor's parameter order, because
      // many neighbouring parameters share a type and a mix-up would not be caught when compiling.
      return new DashboardBinding((RelativeLayout) rootView, barChart, chartMainLayout,
          currencyLayoutGraph, dateFilterCurrencyGraph, dateFilterLayoutGraph, edtManualTimer,
          graphView, imgCardCompany, imgChangeChart, imgStartTimer, imgStopTimer, imgSuccessTick,
          imgTimerInfo, linearBottom, linearImgCompany, linearImgEstimate, linearImgInvoice,
          linearImgOnlinePayment, linearImgProduct, linearNewCompany, linearNewEstimate,
          linearNewInvoice, linearNewProduct, linearOnlinePayment, linearSuccess, llHideShow,
          llNoAccess, loaderLayout, loaderLayoutPrinter, mainChronometer, mainFloatingButton,
          mainGraphLayout, mainLayout, mainRecyclerViewLayout, nestedScrollView, pieChart,
          pieChartLayout, recyclerLegend, salesFilterLayout, summaryRecyclerView, summaryView,
          textCreateNewCompany, textCreateNewCompanyDesc, textCreateNewInvoice,
          textCreateNewInvoiceDesc, textNewEstimate, textNewEstimateDesc, textNewProduct,
          textNewProductDesc, textOnlinePayment, textOnlinePaymentDesc, textSuccessMsg,
          timeLogLayout, topLayout, tryForFreeInnerLayout, tryForFreeLayout, tvButton,
          tvCurrencyGraph, tvNoAccess, tvNoRecords, tvPleaseWait, tvPleaseWaitPrinter,
          tvSalesHeader, tvTryForFree, viewBottom);
    }
    // Reached only by a break, so id is the first missing view in lookup order. getResourceName
    // gives the full name, package, type and entry, which makes the failing view easy to find in
    // the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than a checked exception, so neither bind nor inflate
    // needs a throws clause; a caller that could get a tree without these views must catch it
    // itself.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
