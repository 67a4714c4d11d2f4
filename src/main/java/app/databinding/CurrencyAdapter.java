/*
 * Binds one detail adapter layout, rooted at a LinearLayout, to eighteen final child-view fields:
 * one image view, five layout containers and twelve text views. inflate inflates the layout
 * detached, optionally adds it to parent and calls bind. bind looks up each child by ID in a fixed
 * order and either builds the instance or throws a NullPointerException naming the first ID not
 * found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdedor.timetracker.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CurrencyAdapter implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgProduct;

  @NonNull
  public final RelativeLayout layoutCount;

  @NonNull
  public final RelativeLayout layoutName;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutOptional;

  /**
   * A LinearLayout container, separate from the ImageView imgProduct, and looked up under the ID
   * product_img_view.
   */
  @NonNull
  public final LinearLayout productImgView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDefaultTaskName;

  @NonNull
  public final TextView tvHoursQuantity;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNotes;

  /**
   * A separate required text view from tvNotes, so both IDs must exist in the layout even if only
   * one is shown at a time.
   */
  @NonNull
  public final TextView tvNotesBlank;

  @NonNull
  public final TextView tvOption1;

  @NonNull
  public final TextView tvOption2;

  @NonNull
  public final TextView tvOption3;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvReturnQty;

  @NonNull
  public final TextView tvTotal;

  /**
   * Private, so the only way to obtain an instance is through bind or inflate, which guarantees
   * every reference points into the same tree.
   */
  private CurrencyAdapter(@NonNull LinearLayout rootView, @NonNull ImageView imgProduct,
      @NonNull RelativeLayout layoutCount, @NonNull RelativeLayout layoutName,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutOptional,
      @NonNull LinearLayout productImgView, @NonNull TextView tvDate,
      @NonNull TextView tvDefaultTaskName, @NonNull TextView tvHoursQuantity,
      @NonNull TextView tvName, @NonNull TextView tvNotes, @NonNull TextView tvNotesBlank,
      @NonNull TextView tvOption1, @NonNull TextView tvOption2, @NonNull TextView tvOption3,
      @NonNull TextView tvRate, @NonNull TextView tvReturnQty, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.imgProduct = imgProduct;
    this.layoutCount = layoutCount;
    this.layoutName = layoutName;
    this.layoutNotes = layoutNotes;
    this.layoutOptional = layoutOptional;
    this.productImgView = productImgView;
    this.tvDate = tvDate;
    this.tvDefaultTaskName = tvDefaultTaskName;
    this.tvHoursQuantity = tvHoursQuantity;
    this.tvName = tvName;
    this.tvNotes = tvNotes;
    this.tvNotesBlank = tvNotesBlank;
    this.tvOption1 = tvOption1;
    this.tvOption2 = tvOption2;
    this.tvOption3 = tvOption3;
    this.tvRate = tvRate;
    this.tvReturnQty = tvReturnQty;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrencyAdapter inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than parent, and attaching is then
    // done by hand below.
    View root = inflater.inflate(R.layout.detail_adapter_layout, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrencyAdapter bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break from any lookup lands after this block with id holding the failing ID. The block
    // itself can only end by returning.
    missingId: {
      // Snake-case IDs such as img_product are mapped to camelCase fields, and the ID, not the
      // field name, must match the layout.
      id = R.id.img_product;
      ImageView imgProduct = ViewBindings.findChildViewById(rootView, id);
      if (imgProduct == null) {
        break missingId;
      }

      id = R.id.layoutCount;
      RelativeLayout layoutCount = ViewBindings.findChildViewById(rootView, id);
      if (layoutCount == null) {
        break missingId;
      }

      id = R.id.layoutName;
      RelativeLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutOptional;
      LinearLayout layoutOptional = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptional == null) {
        break missingId;
      }

      // The ID product_img_view fills the field productImgView, so renaming either side means
      // updating this lookup.
      id = R.id.product_img_view;
      LinearLayout productImgView = ViewBindings.findChildViewById(rootView, id);
      if (productImgView == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDefaultTaskName;
      TextView tvDefaultTaskName = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultTaskName == null) {
        break missingId;
      }

      id = R.id.tvHoursQuantity;
      TextView tvHoursQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvHoursQuantity == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      // tvNotes and tvNotesBlank are both looked up and both are required, so a missing
      // tvNotesBlank fails the whole bind.
      id = R.id.tvNotesBlank;
      TextView tvNotesBlank = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesBlank == null) {
        break missingId;
      }

      id = R.id.tvOption1;
      TextView tvOption1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption1 == null) {
        break missingId;
      }

      id = R.id.tvOption2;
      TextView tvOption2 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption2 == null) {
        break missingId;
      }

      id = R.id.tvOption3;
      TextView tvOption3 = ViewBindings.findChildViewById(rootView, id);
      if (tvOption3 == null) {
        break missingId;
      }

      id = R.id.tvRate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tvReturnQty;
      TextView tvReturnQty = ViewBindings.findChildViewById(rootView, id);
      if (tvReturnQty == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new CurrencyAdapter((LinearLayout) rootView, imgProduct, layoutCount, layoutName,
          layoutNotes, layoutOptional, productImgView, tvDate, tvDefaultTaskName, tvHoursQuantity,
          tvName, tvNotes, tvNotesBlank, tvOption1, tvOption2, tvOption3, tvRate, tvReturnQty,
          tvTotal);
    }
    // id still holds the lookup that returned null, and its resource name, such as
    // package:id/tvRate, is put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
