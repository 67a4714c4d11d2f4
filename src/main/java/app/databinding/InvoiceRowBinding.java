/*
 * Holds typed references to the 28 required children of the invoice_list row plus its LinearLayout
 * root. These include a SwipeRevealLayout with front and back FrameLayouts, five action icons with
 * matching LinearLayout containers, and the row's text fields. inflate builds the row and passes
 * it to bind, which looks up every child by ID in a fixed order. It throws a NullPointerException
 * at the first absent child; otherwise all 29 views reach the private constructor in that order.
 * Several fields are named differently from their layout IDs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Utility.SwipeActions.SwipeRevealLayout;
import com.evdedor.timetracker.R;

public final class InvoiceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout backLayout;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final FrameLayout frontLayout;

  /**
   * Filled from the child with ID imageViewClock.
   */
  @NonNull
  public final ImageView clockImage;

  @NonNull
  public final ImageView imgConvertToInvoice;

  /**
   * Filled from ID imgDelete.
   */
  @NonNull
  public final ImageView deleteImage;

  @NonNull
  public final ImageView imgPayment;

  @NonNull
  public final ImageView imgPrint;

  /**
   * Filled from ID imgSend.
   */
  @NonNull
  public final ImageView sendImage;

  /**
   * Filled from ID layoutCheckBox.
   */
  @NonNull
  public final LinearLayout checkBoxLayout;

  @NonNull
  public final LinearLayout layoutConvertToInvoice;

  @NonNull
  public final LinearLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutPayment;

  @NonNull
  public final LinearLayout layoutPrint;

  @NonNull
  public final LinearLayout layoutSend;

  /**
   * Filled from ID linearStatus.
   */
  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Filled from ID main_linear, the only ID in this row written with an underscore.
   */
  @NonNull
  public final LinearLayout mainLinear;

  /**
   * Filled from ID mainLinearStatus and typed as a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout mainStatusLayout;

  @NonNull
  public final SwipeRevealLayout swipeLayout;

  /**
   * dateText through totalAmountText are filled, in order, from tvDate, tvInvoiced, tvMainName,
   * tvNotes, tvNumber, tvStatus, tvStatusAmount and tvTotalAmount.
   */
  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView invoicedText;

  @NonNull
  public final TextView mainNameText;

  @NonNull
  public final TextView notesText;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView statusAmountText;

  @NonNull
  public final TextView totalAmountText;

  /**
   * Parameters arrive in bind's lookup order: nine LinearLayouts after the root, six ImageViews
   * and eight TextViews. Swapping two arguments of the same type still compiles but binds the
   * wrong view.
   */
  private InvoiceRowBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout backLayout,
      @NonNull CheckBox checkBox, @NonNull FrameLayout frontLayout,
      @NonNull ImageView imageViewClock, @NonNull ImageView imgConvertToInvoice,
      @NonNull ImageView imgDelete, @NonNull ImageView imgPayment, @NonNull ImageView imgPrint,
      @NonNull ImageView imgSend, @NonNull LinearLayout layoutCheckBox,
      @NonNull LinearLayout layoutConvertToInvoice, @NonNull LinearLayout layoutDelete,
      @NonNull LinearLayout layoutPayment, @NonNull LinearLayout layoutPrint,
      @NonNull LinearLayout layoutSend, @NonNull LinearLayout linearStatus,
      @NonNull LinearLayout mainLayout, @NonNull LinearLayout mainLinear,
      @NonNull RelativeLayout mainLinearStatus, @NonNull SwipeRevealLayout swipeLayout,
      @NonNull TextView tvDate, @NonNull TextView tvInvoiced, @NonNull TextView tvMainName,
      @NonNull TextView tvNotes, @NonNull TextView tvNumber, @NonNull TextView tvStatus,
      @NonNull TextView tvStatusAmount, @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.backLayout = backLayout;
    this.checkBox = checkBox;
    this.frontLayout = frontLayout;
    this.clockImage = imageViewClock;
    this.imgConvertToInvoice = imgConvertToInvoice;
    this.deleteImage = imgDelete;
    this.imgPayment = imgPayment;
    this.imgPrint = imgPrint;
    this.sendImage = imgSend;
    this.checkBoxLayout = layoutCheckBox;
    this.layoutConvertToInvoice = layoutConvertToInvoice;
    this.layoutDelete = layoutDelete;
    this.layoutPayment = layoutPayment;
    this.layoutPrint = layoutPrint;
    this.layoutSend = layoutSend;
    this.statusLayout = linearStatus;
    this.mainLayout = mainLayout;
    this.mainLinear = mainLinear;
    this.mainStatusLayout = mainLinearStatus;
    this.swipeLayout = swipeLayout;
    this.dateText = tvDate;
    this.invoicedText = tvInvoiced;
    this.mainNameText = tvMainName;
    this.notesText = tvNotes;
    this.numberText = tvNumber;
    this.statusText = tvStatus;
    this.statusAmountText = tvStatusAmount;
    this.totalAmountText = tvTotalAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the row joins it below only when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.invoice_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvoiceRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      // tvDate is the 21st of these 28 lookups, so when it is absent the first 20 have already
      // succeeded before the exception names it.
      id = R.id.backLayout;
      FrameLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      // R.id.checkBox is the same int that CategoryRowBinding and ProductItemBinding look up,
      // because one ID name maps to one value across all layouts; here the view must be a
      // CheckBox.
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.frontLayout;
      FrameLayout frontLayout = ViewBindings.findChildViewById(rootView, id);
      if (frontLayout == null) {
        break missingId;
      }

      id = R.id.imageViewClock;
      ImageView imageViewClock = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClock == null) {
        break missingId;
      }

      id = R.id.imgConvertToInvoice;
      ImageView imgConvertToInvoice = ViewBindings.findChildViewById(rootView, id);
      if (imgConvertToInvoice == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgPayment;
      ImageView imgPayment = ViewBindings.findChildViewById(rootView, id);
      if (imgPayment == null) {
        break missingId;
      }

      id = R.id.imgPrint;
      ImageView imgPrint = ViewBindings.findChildViewById(rootView, id);
      if (imgPrint == null) {
        break missingId;
      }

      id = R.id.imgSend;
      ImageView imgSend = ViewBindings.findChildViewById(rootView, id);
      if (imgSend == null) {
        break missingId;
      }

      id = R.id.layoutCheckBox;
      LinearLayout layoutCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckBox == null) {
        break missingId;
      }

      id = R.id.layoutConvertToInvoice;
      LinearLayout layoutConvertToInvoice = ViewBindings.findChildViewById(rootView, id);
      if (layoutConvertToInvoice == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      LinearLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutPayment;
      LinearLayout layoutPayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayment == null) {
        break missingId;
      }

      id = R.id.layoutPrint;
      LinearLayout layoutPrint = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrint == null) {
        break missingId;
      }

      id = R.id.layoutSend;
      LinearLayout layoutSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutSend == null) {
        break missingId;
      }

      id = R.id.linearStatus;
      LinearLayout linearStatus = ViewBindings.findChildViewById(rootView, id);
      if (linearStatus == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.main_linear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.mainLinearStatus;
      RelativeLayout mainLinearStatus = ViewBindings.findChildViewById(rootView, id);
      if (mainLinearStatus == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      // findChildViewById returns the declared type, so a view of another class under swipeLayout
      // fails with ClassCastException at this assignment rather than giving null.
      SwipeRevealLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvInvoiced;
      TextView tvInvoiced = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiced == null) {
        break missingId;
      }

      id = R.id.tvMainName;
      TextView tvMainName = ViewBindings.findChildViewById(rootView, id);
      if (tvMainName == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvStatusAmount;
      TextView tvStatusAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusAmount == null) {
        break missingId;
      }

      id = R.id.tvTotalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // The LinearLayout cast of the root runs only after all 28 lookups succeed, so a root of
      // another class fails with ClassCastException, not the missing-view message.
      return new InvoiceRowBinding((LinearLayout) rootView, backLayout, checkBox, frontLayout,
          imageViewClock, imgConvertToInvoice, imgDelete, imgPayment, imgPrint, imgSend,
          layoutCheckBox, layoutConvertToInvoice, layoutDelete, layoutPayment, layoutPrint,
          layoutSend, linearStatus, mainLayout, mainLinear, mainLinearStatus, swipeLayout, tvDate,
          tvInvoiced, tvMainName, tvNotes, tvNumber, tvStatus, tvStatusAmount, tvTotalAmount);
    }
    // The message carries the package:type/entry name, so an absent tvTotalAmount, the last
    // lookup, yields a message ending in id/tvTotalAmount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
