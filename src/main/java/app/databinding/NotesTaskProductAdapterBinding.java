/*
 * Binds the notes_task_product_adapter_layout layout to typed fields, built either by inflate or
 * by bind on an already inflated root. bind looks up each view by id. Twenty-four lookups are
 * required, and the first one that fails makes bind throw with that id's name. layoutMiddle and
 * viewTaxDiscount are looked up without a check and may be null. The private constructor stores
 * all twenty-six references once, so callers read views from the fields and need to null-check
 * only those two.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.evdedor.timetracker.R;

public final class NotesTaskProductAdapterBinding implements ViewBinding {
  /**
   * Root of the inflated layout, private and reachable only through getRoot; bind casts the passed
   * view to LinearLayout to fill it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every field marked NonNull was checked in bind before the constructor ran, so it can be used
   * without a null test.
   */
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

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final LinearLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutDiscount;

  @NonNull
  public final LinearLayout layoutMain;

  /**
   * Nullable because bind stores whatever the lookup returns: this is null when the inflated root
   * holds no view with this id, so check it before use.
   */
  @Nullable
  public final LinearLayout layoutMiddle;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutTax;

  @NonNull
  public final LinearLayout layoutTaxDiscount;

  @NonNull
  public final HorizontalScrollView scrollViewTax;

  @NonNull
  public final TextView tvDiscountChange;

  @NonNull
  public final TextView tvX;

  /**
   * Fields typed as plain View expose only View methods; a cast is needed for anything more
   * specific.
   */
  @NonNull
  public final View viewBottomDiscount;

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

  /**
   * Nullable for the same reason as layoutMiddle; a missing view here never makes bind fail.
   */
  @Nullable
  public final View viewTaxDiscount;

  @NonNull
  public final View viewTotal;

  /**
   * Private, so the only way in is bind, which has already rejected null for every NonNull
   * parameter; layoutMiddle and viewTaxDiscount may arrive as null.
   */
  private NotesTaskProductAdapterBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView autoTax, @NonNull ChipGroup chipGroupTax,
      @NonNull EditText edtDiscount, @NonNull EditText edtNotes, @NonNull EditText edtQuantity,
      @NonNull EditText edtRate, @NonNull EditText edtTotal, @NonNull ImageView imgDelete,
      @NonNull LinearLayout layoutDelete, @NonNull LinearLayout layoutDiscount,
      @NonNull LinearLayout layoutMain, @Nullable LinearLayout layoutMiddle,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutTax,
      @NonNull LinearLayout layoutTaxDiscount, @NonNull HorizontalScrollView scrollViewTax,
      @NonNull TextView tvDiscountChange, @NonNull TextView tvX,
      @NonNull View viewBottomDiscount, @NonNull View viewBottomTax, @NonNull View viewDiscount,
      @NonNull View viewNotes, @NonNull View viewQty, @NonNull View viewRate,
      @Nullable View viewTaxDiscount, @NonNull View viewTotal) {
    this.rootView = rootView;
    this.autoTax = autoTax;
    this.chipGroupTax = chipGroupTax;
    this.edtDiscount = edtDiscount;
    this.edtNotes = edtNotes;
    this.edtQuantity = edtQuantity;
    this.edtRate = edtRate;
    this.edtTotal = edtTotal;
    this.imgDelete = imgDelete;
    this.layoutDelete = layoutDelete;
    this.layoutDiscount = layoutDiscount;
    this.layoutMain = layoutMain;
    this.layoutMiddle = layoutMiddle;
    this.layoutNotes = layoutNotes;
    this.layoutTax = layoutTax;
    this.layoutTaxDiscount = layoutTaxDiscount;
    this.scrollViewTax = scrollViewTax;
    this.tvDiscountChange = tvDiscountChange;
    this.tvX = tvX;
    this.viewBottomDiscount = viewBottomDiscount;
    this.viewBottomTax = viewBottomTax;
    this.viewDiscount = viewDiscount;
    this.viewNotes = viewNotes;
    this.viewQty = viewQty;
    this.viewRate = viewRate;
    this.viewTaxDiscount = viewTaxDiscount;
    this.viewTotal = viewTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact view passed to bind.
    return rootView;
  }

  /**
   * Inflates notes_task_product_adapter_layout and binds it; parent must be non-null when
   * attachToParent is true, because it is used to add the root.
   */
  @NonNull
  public static NotesTaskProductAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the layout's own root rather than
    // parent, which is the tree bind must search; parent still supplies layout parameters for the
    // root.
    View root = inflater.inflate(R.layout.notes_task_product_adapter_layout, parent, false);
    if (attachToParent) {
      // Manual attach keeps root referring to the inflated view while placing it in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesTaskProductAdapterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.autoTax;
      // findChildViewById yields null when no view below rootView carries this id; that null
      // triggers the break.
      AutoCompleteTextView autoTax = ViewBindings.findChildViewById(rootView, id);
      if (autoTax == null) {
        break missingId;
      }

      // Worked case: if autoTax is found but chipGroupTax is not, id equals R.id.chipGroupTax at
      // the break and the message names chipGroupTax; no later lookup runs.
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

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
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

      // Optional lookup: the id is passed directly and id is left unchanged, so a null result
      // neither stops bind nor alters which id a later failure reports.
      LinearLayout layoutMiddle = ViewBindings.findChildViewById(rootView, R.id.layoutMiddle);

      // Example: if both layoutMiddle and layoutNotes are absent, the first is skipped silently
      // and the error names layoutNotes.
      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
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

      id = R.id.scrollViewTax;
      HorizontalScrollView scrollViewTax = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewTax == null) {
        break missingId;
      }

      id = R.id.tvDiscountChange;
      TextView tvDiscountChange = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountChange == null) {
        break missingId;
      }

      id = R.id.tvX;
      TextView tvX = ViewBindings.findChildViewById(rootView, id);
      if (tvX == null) {
        break missingId;
      }

      id = R.id.viewBottomDiscount;
      View viewBottomDiscount = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomDiscount == null) {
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

      // Second optional lookup, same pattern: a null result is stored as is.
      View viewTaxDiscount = ViewBindings.findChildViewById(rootView, R.id.viewTaxDiscount);

      id = R.id.viewTotal;
      View viewTotal = ViewBindings.findChildViewById(rootView, id);
      if (viewTotal == null) {
        break missingId;
      }

      // Reached only after every required lookup succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new NotesTaskProductAdapterBinding((LinearLayout) rootView, autoTax, chipGroupTax,
          edtDiscount, edtNotes, edtQuantity, edtRate, edtTotal, imgDelete, layoutDelete,
          layoutDiscount, layoutMain, layoutMiddle, layoutNotes, layoutTax, layoutTaxDiscount,
          scrollViewTax, tvDiscountChange, tvX, viewBottomDiscount, viewBottomTax, viewDiscount,
          viewNotes, viewQty, viewRate, viewTaxDiscount, viewTotal);
    }
    // id holds the first missing required view, since optional lookups never write it;
    // getResourceName gives its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need no throws clause, and a layout lacking a required view fails as
    // soon as it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
