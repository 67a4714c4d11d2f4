/*
 * Holds typed references to the views of the payment entry layout, whose root is a
 * NestedScrollView. inflate builds the view tree from R.layout.new_edit_payment_fragment, can add
 * it to a parent, and then passes the root to bind. bind looks up 32 required views by id in a
 * fixed order and hands them to the private constructor, which stores them in final fields.
 * Callers then read the public fields and use getRoot as the view to show. An instance exists only
 * if every lookup succeeded; otherwise bind throws before one is built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Instances never change after construction: every field is final and set once, and no method
 * writes to the views.
 */
public final class NewEditPaymentFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its concrete
   * NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field is non-null by construction, because bind returns an instance only after its
   * lookup returned a view.
   */
  @NonNull
  public final AutoCompleteTextView autoCustomerName;

  @NonNull
  public final AutoCompleteTextView autoPaymentType;

  @NonNull
  public final EditText edtAmountValue;

  @NonNull
  public final EditText edtNotesPayment;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final AppCompatImageView imgEdit;

  @NonNull
  public final LinearLayout layoutAttachment;

  @NonNull
  public final RelativeLayout layoutCustomer;

  @NonNull
  public final RelativeLayout layoutDatePayment;

  @NonNull
  public final RelativeLayout layoutNotesPayment;

  @NonNull
  public final RelativeLayout layoutPaymentAmount;

  @NonNull
  public final LinearLayout layoutPaymentNumber;

  @NonNull
  public final RelativeLayout layoutPaymentType;

  @NonNull
  public final LinearLayout layoutSignatureAttachment;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final RecyclerView recyclerViewPayment;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvAttachmentDetails;

  @NonNull
  public final TextView tvAttachmentHeader;

  @NonNull
  public final TextView tvCreditNote;

  @NonNull
  public final TextView tvCustomer;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDateHeader;

  @NonNull
  public final TextView tvFullHeader;

  @NonNull
  public final TextView tvHeaderPayment;

  @NonNull
  public final TextView tvInvoiceHeader;

  @NonNull
  public final TextView tvNewCustomer;

  @NonNull
  public final TextView tvRemainValue;

  @NonNull
  public final TextView tvTypeHeader;

  /**
   * Typed as plain View, so only View methods are available on these three fields without a cast.
   */
  @NonNull
  public final View viewCustomerBottom;

  @NonNull
  public final View viewDateBottom;

  @NonNull
  public final View viewPaymentBottom;

  /**
   * Private, so bind is the only way to obtain an instance and the non-null guarantee on the
   * fields cannot be bypassed.
   */
  private NewEditPaymentFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull AutoCompleteTextView autoCustomerName, @NonNull AutoCompleteTextView autoPaymentType,
      @NonNull EditText edtAmountValue, @NonNull EditText edtNotesPayment,
      @NonNull ImageView imgAttachment, @NonNull AppCompatImageView imgEdit,
      @NonNull LinearLayout layoutAttachment, @NonNull RelativeLayout layoutCustomer,
      @NonNull RelativeLayout layoutDatePayment, @NonNull RelativeLayout layoutNotesPayment,
      @NonNull RelativeLayout layoutPaymentAmount, @NonNull LinearLayout layoutPaymentNumber,
      @NonNull RelativeLayout layoutPaymentType,
      @NonNull LinearLayout layoutSignatureAttachment, @NonNull LinearLayout mainLayout,
      @NonNull RecyclerView recyclerViewPayment, @NonNull TextView tvAmount,
      @NonNull TextView tvAttachmentDetails, @NonNull TextView tvAttachmentHeader,
      @NonNull TextView tvCreditNote, @NonNull TextView tvCustomer, @NonNull TextView tvDate,
      @NonNull TextView tvDateHeader, @NonNull TextView tvFullHeader,
      @NonNull TextView tvHeaderPayment, @NonNull TextView tvInvoiceHeader,
      @NonNull TextView tvNewCustomer, @NonNull TextView tvRemainValue,
      @NonNull TextView tvTypeHeader, @NonNull View viewCustomerBottom,
      @NonNull View viewDateBottom, @NonNull View viewPaymentBottom) {
    // Only references are stored, so changes a caller makes through a field show up in the live
    // view tree under rootView.
    this.rootView = rootView;
    this.autoCustomerName = autoCustomerName;
    this.autoPaymentType = autoPaymentType;
    this.edtAmountValue = edtAmountValue;
    this.edtNotesPayment = edtNotesPayment;
    this.imgAttachment = imgAttachment;
    this.imgEdit = imgEdit;
    this.layoutAttachment = layoutAttachment;
    this.layoutCustomer = layoutCustomer;
    this.layoutDatePayment = layoutDatePayment;
    this.layoutNotesPayment = layoutNotesPayment;
    this.layoutPaymentAmount = layoutPaymentAmount;
    this.layoutPaymentNumber = layoutPaymentNumber;
    this.layoutPaymentType = layoutPaymentType;
    this.layoutSignatureAttachment = layoutSignatureAttachment;
    this.mainLayout = mainLayout;
    this.recyclerViewPayment = recyclerViewPayment;
    this.tvAmount = tvAmount;
    this.tvAttachmentDetails = tvAttachmentDetails;
    this.tvAttachmentHeader = tvAttachmentHeader;
    this.tvCreditNote = tvCreditNote;
    this.tvCustomer = tvCustomer;
    this.tvDate = tvDate;
    this.tvDateHeader = tvDateHeader;
    this.tvFullHeader = tvFullHeader;
    this.tvHeaderPayment = tvHeaderPayment;
    this.tvInvoiceHeader = tvInvoiceHeader;
    this.tvNewCustomer = tvNewCustomer;
    this.tvRemainValue = tvRemainValue;
    this.tvTypeHeader = tvTypeHeader;
    this.viewCustomerBottom = viewCustomerBottom;
    this.viewDateBottom = viewDateBottom;
    this.viewPaymentBottom = viewPaymentBottom;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewEditPaymentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root instead of parent. A non-null parent is
    // still used to build the root's layout params.
    View root = inflater.inflate(R.layout.new_edit_payment_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attachment happens before bind, so if a view is missing the exception is thrown while root
    // is already inside parent.
    return bind(root);
  }

  /**
   * rootView must be a NestedScrollView with all 32 ids below it. A missing id gives a
   * NullPointerException, and a root of another type gives a ClassCastException at the final cast.
   */
  @NonNull
  public static NewEditPaymentFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its id is reported.
    int id;
    // A successful run returns from inside this labeled block, so the code after it runs only
    // after a break, with id still holding the failed lookup.
    missingId: {
      // For example, if autoCustomerName is found but autoPaymentType is not, the break happens
      // with id equal to R.id.autoPaymentType, and only that one name is reported even if later
      // views are missing too.
      id = R.id.autoCustomerName;
      // The generic result is cast to the declared type when it is assigned, so a view with the
      // right id but an incompatible class throws ClassCastException here instead of being
      // reported as missing.
      AutoCompleteTextView autoCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (autoCustomerName == null) {
        break missingId;
      }

      id = R.id.autoPaymentType;
      AutoCompleteTextView autoPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (autoPaymentType == null) {
        break missingId;
      }

      id = R.id.edtAmountValue;
      EditText edtAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (edtAmountValue == null) {
        break missingId;
      }

      id = R.id.edtNotesPayment;
      EditText edtNotesPayment = ViewBindings.findChildViewById(rootView, id);
      if (edtNotesPayment == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      // The view with this id must be an AppCompatImageView or a subclass, which is narrower than
      // the plain ImageView accepted for imgAttachment.
      AppCompatImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.layoutAttachment;
      LinearLayout layoutAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachment == null) {
        break missingId;
      }

      id = R.id.layoutCustomer;
      RelativeLayout layoutCustomer = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomer == null) {
        break missingId;
      }

      id = R.id.layoutDatePayment;
      RelativeLayout layoutDatePayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutDatePayment == null) {
        break missingId;
      }

      id = R.id.layoutNotesPayment;
      RelativeLayout layoutNotesPayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotesPayment == null) {
        break missingId;
      }

      id = R.id.layoutPaymentAmount;
      RelativeLayout layoutPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentAmount == null) {
        break missingId;
      }

      id = R.id.layoutPaymentNumber;
      LinearLayout layoutPaymentNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentNumber == null) {
        break missingId;
      }

      id = R.id.layoutPaymentType;
      RelativeLayout layoutPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentType == null) {
        break missingId;
      }

      id = R.id.layoutSignatureAttachment;
      LinearLayout layoutSignatureAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignatureAttachment == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewPayment;
      RecyclerView recyclerViewPayment = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPayment == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvAttachmentDetails;
      TextView tvAttachmentDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentDetails == null) {
        break missingId;
      }

      id = R.id.tvAttachmentHeader;
      TextView tvAttachmentHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentHeader == null) {
        break missingId;
      }

      id = R.id.tvCreditNote;
      TextView tvCreditNote = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditNote == null) {
        break missingId;
      }

      id = R.id.tvCustomer;
      TextView tvCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomer == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateHeader;
      TextView tvDateHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDateHeader == null) {
        break missingId;
      }

      id = R.id.tvFullHeader;
      TextView tvFullHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFullHeader == null) {
        break missingId;
      }

      id = R.id.tvHeaderPayment;
      TextView tvHeaderPayment = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderPayment == null) {
        break missingId;
      }

      id = R.id.tvInvoiceHeader;
      TextView tvInvoiceHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHeader == null) {
        break missingId;
      }

      id = R.id.tvNewCustomer;
      TextView tvNewCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvNewCustomer == null) {
        break missingId;
      }

      id = R.id.tvRemainValue;
      TextView tvRemainValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainValue == null) {
        break missingId;
      }

      id = R.id.tvTypeHeader;
      TextView tvTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeHeader == null) {
        break missingId;
      }

      id = R.id.viewCustomerBottom;
      View viewCustomerBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewCustomerBottom == null) {
        break missingId;
      }

      id = R.id.viewDateBottom;
      View viewDateBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewDateBottom == null) {
        break missingId;
      }

      id = R.id.viewPaymentBottom;
      // This is the last check. Getting past it means all 32 lookups returned a view.
      View viewPaymentBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewPaymentBottom == null) {
        break missingId;
      }

      // The cast to NestedScrollView comes only after all lookups, so a wrongly typed root with
      // every id present fails here and not with the missing-view message.
      return new NewEditPaymentFragmentBinding((NestedScrollView) rootView, autoCustomerName,
          autoPaymentType, edtAmountValue, edtNotesPayment, imgAttachment, imgEdit,
          layoutAttachment, layoutCustomer, layoutDatePayment, layoutNotesPayment,
          layoutPaymentAmount, layoutPaymentNumber, layoutPaymentType,
          layoutSignatureAttachment, mainLayout, recyclerViewPayment, tvAmount,
          tvAttachmentDetails, tvAttachmentHeader, tvCreditNote, tvCustomer, tvDate,
          tvDateHeader, tvFullHeader, tvHeaderPayment, tvInvoiceHeader, tvNewCustomer,
          tvRemainValue, tvTypeHeader, viewCustomerBottom, viewDateBottom, viewPaymentBottom);
    }
    // getResourceName turns the numeric id into its full "package:type/entry" name for the
    // message. It throws Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved resource name of the first missing view in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
