/*
 * Binds the task_product_adapter_layout row: it keeps its root LinearLayout and exposes the child
 * views as final fields, most of them required, some optional. inflate inflates the layout with
 * attachToRoot false, optionally adds it to a parent, and passes the root to bind. bind looks up
 * every ID under that root in a fixed order. It stops at the first required view that is missing
 * and throws a NullPointerException naming it. Optional views that are missing are stored as null.
 * All fields are set once in the private constructor, so a returned binding never changes which
 * views it points to. Callers read the fields directly and must null-check only the @Nullable
 * ones.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.evdedor.timetracker.R;

public final class TaskProductAdapterBinding implements ViewBinding {
  /**
   * The view bind received, cast to LinearLayout. It is the only field not found by an ID lookup,
   * and getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView autoName;

  @NonNull
  public final AutoCompleteTextView autoTax;

  @NonNull
  public final ChipGroup chipGroupTax;

  @NonNull
  public final EditText edtDiscount;

  @NonNull
  public final EditText edtNotes;

  @NonNull
  public final EditText edtQuantity;

  @NonNull
  public final EditText edtRate;

  @NonNull
  public final EditText edtTotal;

  @Nullable
  public final FrameLayout fmSacCode;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgEdit;

  /**
   * Filled from the snake-case ID img_product rather than imgProduct, so look for that name in the
   * layout when changing it.
   */
  @NonNull
  public final ImageView imgProduct;

  @NonNull
  public final ImageView imgSelection;

  @NonNull
  public final LinearLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutDiscount;

  @NonNull
  public final LinearLayout layoutMain;

  @Nullable
  public final LinearLayout layoutMiddle;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutQuantity;

  @NonNull
  public final LinearLayout layoutTaskName;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final LinearLayout layoutTaxDiscount;

  @Nullable
  public final LinearLayout llBottomBlank;

  @Nullable
  public final LinearLayout llBottomScaCode;

  @Nullable
  public final LinearLayout llDisAndSac;

  @Nullable
  public final LinearLayout llSacBlank;

  @NonNull
  public final LinearLayout llSacFirst;

  @NonNull
  public final LinearLayout llSacSecond;

  @NonNull
  public final LinearLayout productImgView;

  @NonNull
  public final RelativeLayout rlSac;

  @NonNull
  public final HorizontalScrollView scrollViewTax;

  @NonNull
  public final TextView tvDiscountChange;

  @NonNull
  public final TextView tvItemCode;

  @NonNull
  public final TextView tvNewName;

  @NonNull
  public final TextView tvSacCodeFirst;

  @NonNull
  public final TextView tvSacCodeSecond;

  @NonNull
  public final TextView tvX;

  /**
   * Typed TextView, so when present the layout's view under this ID must be a TextView or
   * subclass. When absent the field is null.
   */
  @Nullable
  public final TextView txtSpaceBetweenDisAndSac;

  @Nullable
  public final View viewBetweenDisAndSac;

  @Nullable
  public final View viewBlank;

  @NonNull
  public final View viewBottomDiscount;

  @Nullable
  public final View viewBottomSac;

  @NonNull
  public final View viewBottomTaskNameProductName;

  @NonNull
  public final View viewBottomTax;

  @NonNull
  public final View viewDiscount;

  @NonNull
  public final View viewNotes;

  @NonNull
  public final View viewQty;

  @NonNull
  public final View viewRate;

  @Nullable
  public final View viewSpaceBetweenScaAndBlankLayout;

  @Nullable
  public final View viewSpaceBetweenTaxAndDis;

  @Nullable
  public final View viewTaxDiscount;

  @NonNull
  public final View viewTotal;

  private TaskProductAdapterBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView autoName, @NonNull AutoCompleteTextView autoTax,
      @NonNull ChipGroup chipGroupTax, @NonNull EditText edtDiscount, @NonNull EditText edtNotes,
      @NonNull EditText edtQuantity, @NonNull EditText edtRate, @NonNull EditText edtTotal,
      @Nullable FrameLayout fmSacCode, @NonNull ImageView imgDelete, @NonNull ImageView imgEdit,
      @NonNull ImageView imgProduct, @NonNull ImageView imgSelection,
      @NonNull LinearLayout layoutDelete, @NonNull LinearLayout layoutDiscount,
      @NonNull LinearLayout layoutMain, @Nullable LinearLayout layoutMiddle,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutQuantity,
      @NonNull LinearLayout layoutTaskName, @NonNull LinearLayout layoutTax,
      @NonNull LinearLayout layoutTaxDiscount, @Nullable LinearLayout llBottomBlank,
      @Nullable LinearLayout llBottomScaCode, @Nullable LinearLayout llDisAndSac,
      @Nullable LinearLayout llSacBlank, @NonNull LinearLayout llSacFirst,
      @NonNull LinearLayout llSacSecond, @NonNull LinearLayout productImgView,
      @NonNull RelativeLayout rlSac, @NonNull HorizontalScrollView scrollViewTax,
      @NonNull TextView tvDiscountChange, @NonNull TextView tvItemCode,
      @NonNull TextView tvNewName, @NonNull TextView tvSacCodeFirst,
      @NonNull TextView tvSacCodeSecond, @NonNull TextView tvX,
      @Nullable TextView txtSpaceBetweenDisAndSac, @Nullable View viewBetweenDisAndSac,
      @Nullable View viewBlank, @NonNull View viewBottomDiscount, @Nullable View viewBottomSac,
      @NonNull View viewBottomTaskNameProductName, @NonNull View viewBottomTax,
      @NonNull View viewDiscount, @NonNull View viewNotes, @NonNull View viewQty,
      @NonNull View viewRate, @Nullable View viewSpaceBetweenScaAndBlankLayout,
      @Nullable View viewSpaceBetweenTaxAndDis, @Nullable View viewTaxDiscount,
      @NonNull View viewTotal) {
    this.rootView = rootView;
    this.autoName = autoName;
    this.autoTax = autoTax;
    this.chipGroupTax = chipGroupTax;
    this.edtDiscount = edtDiscount;
    this.edtNotes = edtNotes;
    this.edtQuantity = edtQuantity;
    this.edtRate = edtRate;
    this.edtTotal = edtTotal;
    this.fmSacCode = fmSacCode;
    this.imgDelete = imgDelete;
    this.imgEdit = imgEdit;
    this.imgProduct = imgProduct;
    this.imgSelection = imgSelection;
    this.layoutDelete = layoutDelete;
    this.layoutDiscount = layoutDiscount;
    this.layoutMain = layoutMain;
    this.layoutMiddle = layoutMiddle;
    this.layoutNotes = layoutNotes;
    this.layoutQuantity = layoutQuantity;
    this.layoutTaskName = layoutTaskName;
    this.layoutTax = layoutTax;
    this.layoutTaxDiscount = layoutTaxDiscount;
    this.llBottomBlank = llBottomBlank;
    this.llBottomScaCode = llBottomScaCode;
    this.llDisAndSac = llDisAndSac;
    this.llSacBlank = llSacBlank;
    this.llSacFirst = llSacFirst;
    this.llSacSecond = llSacSecond;
    this.productImgView = productImgView;
    this.rlSac = rlSac;
    this.scrollViewTax = scrollViewTax;
    this.tvDiscountChange = tvDiscountChange;
    this.tvItemCode = tvItemCode;
    this.tvNewName = tvNewName;
    this.tvSacCodeFirst = tvSacCodeFirst;
    this.tvSacCodeSecond = tvSacCodeSecond;
    this.tvX = tvX;
    this.txtSpaceBetweenDisAndSac = txtSpaceBetweenDisAndSac;
    this.viewBetweenDisAndSac = viewBetweenDisAndSac;
    this.viewBlank = viewBlank;
    this.viewBottomDiscount = viewBottomDiscount;
    this.viewBottomSac = viewBottomSac;
    this.viewBottomTaskNameProductName = viewBottomTaskNameProductName;
    this.viewBottomTax = viewBottomTax;
    this.viewDiscount = viewDiscount;
    this.viewNotes = viewNotes;
    this.viewQty = viewQty;
    this.viewRate = viewRate;
    this.viewSpaceBetweenScaAndBlankLayout = viewSpaceBetweenScaAndBlankLayout;
    this.viewSpaceBetweenTaxAndDis = viewSpaceBetweenTaxAndDis;
    this.viewTaxDiscount = viewTaxDiscount;
    this.viewTotal = viewTotal;
  }

  /**
   * Returns the LinearLayout that bind cast and stored, the view the inflater returned, never the
   * parent it may have been added to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists here. Unlike the single-view bindings, there is no
   * overload that inflates without naming a parent.
   */
  @NonNull
  public static TaskProductAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the return value is the row's own root, which bind needs.
    // The parent only supplies layout parameters unless attachToParent asks for addView below.
    View root = inflater.inflate(R.layout.task_product_adapter_layout, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches the descendants of rootView
   * and returns null when none has the ID. Required views are checked in the order of the fields.
   * The first missing one ends the bind and later ones are not examined. If both edtNotes and
   * viewTotal are absent, only edtNotes is reported.
   */
  @NonNull
  public static TaskProductAdapterBinding bind(@NonNull View rootView) {
    // Views that are absent from some layout variants are not null-checked.
    int id;
    // The labeled block lets any failed check jump past the return straight to the error path
    // below, with id still set to the ID that failed.
    missingId: {
      // id is assigned before every lookup so that, if the check right after breaks, the error
      // message reports exactly this view.
      id = R.id.autoName;
      AutoCompleteTextView autoName = ViewBindings.findChildViewById(rootView, id);
      if (autoName == null) {
        break missingId;
      }

      id = R.id.autoTax;
      AutoCompleteTextView autoTax = ViewBindings.findChildViewById(rootView, id);
      if (autoTax == null) {
        break missingId;
      }

      // The ChipGroup type comes from Material Components. The view with this ID must be that
      // class or a subclass for the assignment to succeed.
      id = R.id.chipGroupTax;
      ChipGroup chipGroupTax = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupTax == null) {
        break missingId;
      }

      id = R.id.edtDiscount;
      EditText edtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (edtDiscount == null) {
        break missingId;
      }

      id = R.id.edtNotes;
      EditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.edtQuantity;
      EditText edtQuantity = ViewBindings.findChildViewById(rootView, id);
      if (edtQuantity == null) {
        break missingId;
      }

      id = R.id.edtRate;
      EditText edtRate = ViewBindings.findChildViewById(rootView, id);
      if (edtRate == null) {
        break missingId;
      }

      id = R.id.edtTotal;
      EditText edtTotal = ViewBindings.findChildViewById(rootView, id);
      if (edtTotal == null) {
        break missingId;
      }

      // There is no null check, so a missing fmSacCode leaves the local null and the bind
      // continues. Every optional lookup is followed by a required lookup that resets id before
      // any break. So the message never names an optional view: if fmSacCode and imgDelete are
      // both missing, it names imgDelete.
      id = R.id.fmSacCode;
      FrameLayout fmSacCode = ViewBindings.findChildViewById(rootView, id);

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      ImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.img_product;
      ImageView imgProduct = ViewBindings.findChildViewById(rootView, id);
      if (imgProduct == null) {
        break missingId;
      }

      id = R.id.imgSelection;
      ImageView imgSelection = ViewBindings.findChildViewById(rootView, id);
      if (imgSelection == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      LinearLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutDiscount;
      LinearLayout layoutDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscount == null) {
        break missingId;
      }

      id = R.id.layoutMain;
      LinearLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      // layoutMiddle is optional even though the layout lookups around it are required. Removing
      // this view from the layout leaves the field null instead of failing the bind.
      id = R.id.layoutMiddle;
      LinearLayout layoutMiddle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutQuantity;
      LinearLayout layoutQuantity = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuantity == null) {
        break missingId;
      }

      id = R.id.layoutTaskName;
      LinearLayout layoutTaskName = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskName == null) {
        break missingId;
      }

      id = R.id.layoutTax;
      LinearLayout layoutTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTax == null) {
        break missingId;
      }

      id = R.id.layoutTaxDiscount;
      LinearLayout layoutTaxDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaxDiscount == null) {
        break missingId;
      }

      // These four ll lookups are all optional and may be missing without failing the bind.
      // llSacFirst and llSacSecond right after them are required.
      id = R.id.llBottomBlank;
      LinearLayout llBottomBlank = ViewBindings.findChildViewById(rootView, id);

      id = R.id.llBottomScaCode;
      LinearLayout llBottomScaCode = ViewBindings.findChildViewById(rootView, id);

      id = R.id.llDisAndSac;
      LinearLayout llDisAndSac = ViewBindings.findChildViewById(rootView, id);

      id = R.id.llSacBlank;
      LinearLayout llSacBlank = ViewBindings.findChildViewById(rootView, id);

      id = R.id.llSacFirst;
      LinearLayout llSacFirst = ViewBindings.findChildViewById(rootView, id);
      if (llSacFirst == null) {
        break missingId;
      }

      id = R.id.llSacSecond;
      LinearLayout llSacSecond = ViewBindings.findChildViewById(rootView, id);
      if (llSacSecond == null) {
        break missingId;
      }

      // The layout ID is product_img_view while the field is productImgView. The view in the
      // layout must keep the snake-case ID for this lookup to find it.
      id = R.id.product_img_view;
      LinearLayout productImgView = ViewBindings.findChildViewById(rootView, id);
      if (productImgView == null) {
        break missingId;
      }

      id = R.id.rlSac;
      RelativeLayout rlSac = ViewBindings.findChildViewById(rootView, id);
      if (rlSac == null) {
        break missingId;
      }

      id = R.id.scrollViewTax;
      // The generic lookup is cast to the declared type at this assignment. A view with this ID
      // but of another class therefore fails with ClassCastException, not with the missing-view
      // message.
      HorizontalScrollView scrollViewTax = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewTax == null) {
        break missingId;
      }

      id = R.id.tvDiscountChange;
      TextView tvDiscountChange = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountChange == null) {
        break missingId;
      }

      id = R.id.tvItemCode;
      TextView tvItemCode = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCode == null) {
        break missingId;
      }

      id = R.id.tvNewName;
      TextView tvNewName = ViewBindings.findChildViewById(rootView, id);
      if (tvNewName == null) {
        break missingId;
      }

      id = R.id.tvSacCodeFirst;
      TextView tvSacCodeFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvSacCodeFirst == null) {
        break missingId;
      }

      id = R.id.tvSacCodeSecond;
      TextView tvSacCodeSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvSacCodeSecond == null) {
        break missingId;
      }

      id = R.id.tvX;
      TextView tvX = ViewBindings.findChildViewById(rootView, id);
      if (tvX == null) {
        break missingId;
      }

      id = R.id.txtSpaceBetweenDisAndSac;
      TextView txtSpaceBetweenDisAndSac = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewBetweenDisAndSac;
      View viewBetweenDisAndSac = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewBlank;
      View viewBlank = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewBottomDiscount;
      View viewBottomDiscount = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomDiscount == null) {
        break missingId;
      }

      id = R.id.viewBottomSac;
      View viewBottomSac = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewBottomTaskNameProductName;
      View viewBottomTaskNameProductName = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomTaskNameProductName == null) {
        break missingId;
      }

      id = R.id.viewBottomTax;
      View viewBottomTax = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomTax == null) {
        break missingId;
      }

      id = R.id.viewDiscount;
      View viewDiscount = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscount == null) {
        break missingId;
      }

      id = R.id.viewNotes;
      View viewNotes = ViewBindings.findChildViewById(rootView, id);
      if (viewNotes == null) {
        break missingId;
      }

      id = R.id.viewQty;
      View viewQty = ViewBindings.findChildViewById(rootView, id);
      if (viewQty == null) {
        break missingId;
      }

      id = R.id.viewRate;
      View viewRate = ViewBindings.findChildViewById(rootView, id);
      if (viewRate == null) {
        break missingId;
      }

      id = R.id.viewSpaceBetweenScaAndBlankLayout;
      View viewSpaceBetweenScaAndBlankLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewSpaceBetweenTaxAndDis;
      View viewSpaceBetweenTaxAndDis = ViewBindings.findChildViewById(rootView, id);

      id = R.id.viewTaxDiscount;
      View viewTaxDiscount = ViewBindings.findChildViewById(rootView, id);

      // viewTotal is the last required check. Reaching the return below means every @NonNull view
      // was found.
      id = R.id.viewTotal;
      View viewTotal = ViewBindings.findChildViewById(rootView, id);
      if (viewTotal == null) {
        break missingId;
      }

      // Arguments go in by position in the constructor's order. The root cast still throws
      // ClassCastException if the layout root is not a LinearLayout, even though all children were
      // found.
      return new TaskProductAdapterBinding((LinearLayout) rootView, autoName, autoTax, chipGroupTax,
          edtDiscount, edtNotes, edtQuantity, edtRate, edtTotal, fmSacCode, imgDelete, imgEdit,
          imgProduct, imgSelection, layoutDelete, layoutDiscount, layoutMain, layoutMiddle,
          layoutNotes, layoutQuantity, layoutTaskName, layoutTax, layoutTaxDiscount, llBottomBlank,
          llBottomScaCode, llDisAndSac, llSacBlank, llSacFirst, llSacSecond, productImgView, rlSac,
          scrollViewTax, tvDiscountChange, tvItemCode, tvNewName, tvSacCodeFirst, tvSacCodeSecond,
          tvX, txtSpaceBetweenDisAndSac, viewBetweenDisAndSac, viewBlank, viewBottomDiscount,
          viewBottomSac, viewBottomTaskNameProductName, viewBottomTax, viewDiscount, viewNotes,
          viewQty, viewRate, viewSpaceBetweenScaAndBlankLayout, viewSpaceBetweenTaxAndDis,
          viewTaxDiscount, viewTotal);
    }
    // Reached only through a break. getResourceName converts the int ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate or bind need not catch it. A layout
    // that lacks a required view fails at its first bind, not later when the field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
