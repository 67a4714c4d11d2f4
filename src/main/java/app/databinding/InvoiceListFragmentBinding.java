/*
 * Binds the invoice_list_fragment layout: a LinearLayout root holding a floating action button and
 * its FrameLayout, image views, RelativeLayouts, LinearLayouts, two RecyclerViews, a
 * SwipeRefreshLayout, three text views and two included layouts. inflate passes the root to bind,
 * which resolves seventeen ids in a fixed order. The includes with ids footerLayout and
 * toolBarLayout are wrapped in InvoiceTotalsBinding and FilterViewBinding as soon as each is
 * found. The first missing id ends the search with an exception that names it.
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

public final class InvoiceListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton addInvoiceButton;

  @NonNull
  public final FrameLayout floatingFrame;

  /**
   * Binding for the view with id footerLayout, built by InvoiceTotalsBinding.bind; no field holds
   * the raw view.
   */
  @NonNull
  public final InvoiceTotalsBinding footer;

  /**
   * Bound from id imgFilter1.
   */
  @NonNull
  public final ImageView filterImage;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * filterLayout comes from id layoutFilter and filterContainer from id linearFilter; both are
   * RelativeLayouts, so only the ids tell them apart.
   */
  @NonNull
  public final RelativeLayout filterLayout;

  @NonNull
  public final RelativeLayout filterContainer;

  @NonNull
  public final LinearLayout noRecordLayout;

  @NonNull
  public final LinearLayout addNewLayout;

  @NonNull
  public final ImageView noRecordImage;

  @NonNull
  public final RecyclerView filterRecyclerView;

  @NonNull
  public final RecyclerView invoiceRecyclerView;

  /**
   * Wraps id toolBarLayout through FilterViewBinding; toolbarContainer comes from toolbarLayout,
   * an id that differs only in letter case, so the two are easy to swap when editing.
   */
  @NonNull
  public final FilterViewBinding toolBar;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final TextView noRecordText;

  @NonNull
  public final TextView addNewTitleText;

  @NonNull
  public final TextView createNewText;

  private InvoiceListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton addInvoiceButton, @NonNull FrameLayout floatingFrame,
      @NonNull InvoiceTotalsBinding footer, @NonNull ImageView filterImage,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RelativeLayout filterLayout,
      @NonNull RelativeLayout filterContainer, @NonNull LinearLayout noRecordLayout,
      @NonNull LinearLayout addNewLayout, @NonNull ImageView noRecordImage,
      @NonNull RecyclerView filterRecyclerView, @NonNull RecyclerView invoiceRecyclerView,
      @NonNull FilterViewBinding toolBar, @NonNull LinearLayout toolbarContainer,
      @NonNull TextView noRecordText, @NonNull TextView addNewTitleText,
      @NonNull TextView createNewText) {
    this.rootView = rootView;
    this.addInvoiceButton = addInvoiceButton;
    this.floatingFrame = floatingFrame;
    this.footer = footer;
    this.filterImage = filterImage;
    this.refreshLayout = refreshLayout;
    this.filterLayout = filterLayout;
    this.filterContainer = filterContainer;
    this.noRecordLayout = noRecordLayout;
    this.addNewLayout = addNewLayout;
    this.noRecordImage = noRecordImage;
    this.filterRecyclerView = filterRecyclerView;
    this.invoiceRecyclerView = invoiceRecyclerView;
    this.toolBar = toolBar;
    this.toolbarContainer = toolbarContainer;
    this.noRecordText = noRecordText;
    this.addNewTitleText = addNewTitleText;
    this.createNewText = createNewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root, which bind casts to
    // LinearLayout; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.invoice_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.floatingAddInvoice;
      FloatingActionButton addInvoiceButton = ViewBindings.findChildViewById(rootView, id);
      if (addInvoiceButton == null) {
        break missingId;
      }

      id = R.id.floatingFrameLayout;
      FrameLayout floatingFrame = ViewBindings.findChildViewById(rootView, id);
      if (floatingFrame == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // Bound right away, so an exception from InvoiceTotalsBinding.bind is raised before any of
      // the later fourteen lookups run.
      InvoiceTotalsBinding binding_footer = InvoiceTotalsBinding.bind(footer);

      id = R.id.imgFilter1;
      ImageView filterImage = ViewBindings.findChildViewById(rootView, id);
      if (filterImage == null) {
        break missingId;
      }

      id = R.id.invoiceRefreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.layoutFilter;
      RelativeLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      RelativeLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.linearNoRecord;
      LinearLayout noRecordLayout = ViewBindings.findChildViewById(rootView, id);
      if (noRecordLayout == null) {
        break missingId;
      }

      id = R.id.llAddNew;
      LinearLayout addNewLayout = ViewBindings.findChildViewById(rootView, id);
      if (addNewLayout == null) {
        break missingId;
      }

      id = R.id.noRecordPlaceholder;
      ImageView noRecordImage = ViewBindings.findChildViewById(rootView, id);
      if (noRecordImage == null) {
        break missingId;
      }

      id = R.id.recyclerViewFilter;
      RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filterRecyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerviewInvoiceList;
      RecyclerView invoiceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (invoiceRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      FilterViewBinding binding_toolBar = FilterViewBinding.bind(toolBar);

      // A different id from toolBarLayout above; both must exist under the root for bind to
      // succeed.
      id = R.id.toolbarLayout;
      LinearLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.tvNoRecord;
      TextView noRecordText = ViewBindings.findChildViewById(rootView, id);
      if (noRecordText == null) {
        break missingId;
      }

      id = R.id.txtAddNewTitle;
      TextView addNewTitleText = ViewBindings.findChildViewById(rootView, id);
      if (addNewTitleText == null) {
        break missingId;
      }

      id = R.id.txtCreateNew;
      TextView createNewText = ViewBindings.findChildViewById(rootView, id);
      if (createNewText == null) {
        break missingId;
      }

      // The constructor takes eighteen arguments in a fixed order, and several neighbours share a
      // type (two RelativeLayouts, two LinearLayouts, two RecyclerViews, three TextViews), so a
      // swapped argument still compiles.
      return new InvoiceListFragmentBinding((LinearLayout) rootView, addInvoiceButton,
          floatingFrame, binding_footer, filterImage, refreshLayout, filterLayout, filterContainer,
          noRecordLayout, addNewLayout, noRecordImage, filterRecyclerView, invoiceRecyclerView,
          binding_toolBar, toolbarContainer, noRecordText, addNewTitleText, createNewText);
    }
    // id is the one whose lookup just returned null, so the message shows which of the seventeen
    // ids is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
