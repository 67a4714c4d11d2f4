/*
 * Binds the payment-detail layout, exposing eighteen child views plus the root LinearLayout.
 * inflate inflates fragment_payment_detail and passes the root to bind. bind looks up each child
 * in a fixed order, stops at the first absent one and throws with that id's resource name;
 * otherwise it passes every view to the private constructor. bind has no optional lookups, so
 * every field is non-null, and any layout resource that this inflater can resolve for this name
 * must contain all eighteen ids, including both toolBarLayoutPhone and toolBarLayoutTablet.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Keeps references only. This class sets no text, visibility, images or adapters, so callers fill
 * these views after bind returns.
 */
public final class FragmentPaymentDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView imgAttachment;

  @NonNull
  public final LinearLayout layoutAttachment;

  @NonNull
  public final LinearLayout layoutInvoiceHeader;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutNotesHeader;

  @NonNull
  public final LinearLayout layoutSignatureAttachment;

  @NonNull
  public final LinearLayout linearInvoiceMain;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * The RecyclerView is only located here and gets no adapter or layout manager from this class;
   * callers must set both before it can show rows.
   */
  @NonNull
  public final RecyclerView recyclerViewPaymentView;

  /**
   * bind requires this view just as it requires toolBarLayoutTablet, so both ids must exist in the
   * inflated layout.
   */
  @NonNull
  public final LinearLayout toolBarLayoutPhone;

  @NonNull
  public final LinearLayout toolBarLayoutTablet;

  @NonNull
  public final TextView tvAttachmentDetails;

  @NonNull
  public final TextView tvAttachmentHeader;

  @NonNull
  public final TextView tvInvoiceHeader;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvNotesHeader;

  /**
   * Typed as plain View, so any widget with this id passes bind. Callers that need a narrower type
   * must cast it themselves.
   */
  @NonNull
  public final View viewSummary;

  /**
   * The argument order matches the call in bind slot by slot. Many slots share the type
   * LinearLayout or TextView, so swapping two of them still compiles but wires the wrong view to a
   * field.
   */
  private FragmentPaymentDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull ImageView imgAttachment,
      @NonNull LinearLayout layoutAttachment, @NonNull LinearLayout layoutInvoiceHeader,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutNotesHeader,
      @NonNull LinearLayout layoutSignatureAttachment, @NonNull LinearLayout linearInvoiceMain,
      @NonNull LinearLayout mainLayout, @NonNull RecyclerView recyclerViewPaymentView,
      @NonNull LinearLayout toolBarLayoutPhone, @NonNull LinearLayout toolBarLayoutTablet,
      @NonNull TextView tvAttachmentDetails, @NonNull TextView tvAttachmentHeader,
      @NonNull TextView tvInvoiceHeader, @NonNull TextView tvNotes, @NonNull TextView tvNotesHeader,
      @NonNull View viewSummary) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imgAttachment = imgAttachment;
    this.layoutAttachment = layoutAttachment;
    this.layoutInvoiceHeader = layoutInvoiceHeader;
    this.layoutNotes = layoutNotes;
    this.layoutNotesHeader = layoutNotesHeader;
    this.layoutSignatureAttachment = layoutSignatureAttachment;
    this.linearInvoiceMain = linearInvoiceMain;
    this.mainLayout = mainLayout;
    this.recyclerViewPaymentView = recyclerViewPaymentView;
    this.toolBarLayoutPhone = toolBarLayoutPhone;
    this.toolBarLayoutTablet = toolBarLayoutTablet;
    this.tvAttachmentDetails = tvAttachmentDetails;
    this.tvAttachmentHeader = tvAttachmentHeader;
    this.tvInvoiceHeader = tvInvoiceHeader;
    this.tvNotes = tvNotes;
    this.tvNotesHeader = tvNotesHeader;
    this.viewSummary = viewSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation. Attaching waits for the explicit
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_payment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // id is set before each lookup, so it names the failed view at the break. For example, if
    // layoutNotes and tvNotes are both missing, id is R.id.layoutNotes, because layoutNotes is
    // checked first and nothing after it runs.
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgAttachment;
      ImageView imgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (imgAttachment == null) {
        break missingId;
      }

      id = R.id.layoutAttachment;
      LinearLayout layoutAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachment == null) {
        break missingId;
      }

      id = R.id.layoutInvoiceHeader;
      LinearLayout layoutInvoiceHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutInvoiceHeader == null) {
        break missingId;
      }

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutNotesHeader;
      LinearLayout layoutNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotesHeader == null) {
        break missingId;
      }

      id = R.id.layoutSignatureAttachment;
      LinearLayout layoutSignatureAttachment = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignatureAttachment == null) {
        break missingId;
      }

      id = R.id.linearInvoiceMain;
      LinearLayout linearInvoiceMain = ViewBindings.findChildViewById(rootView, id);
      if (linearInvoiceMain == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewPaymentView;
      RecyclerView recyclerViewPaymentView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPaymentView == null) {
        break missingId;
      }

      id = R.id.toolBarLayoutPhone;
      LinearLayout toolBarLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutPhone == null) {
        break missingId;
      }

      id = R.id.toolBarLayoutTablet;
      LinearLayout toolBarLayoutTablet = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutTablet == null) {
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

      id = R.id.tvInvoiceHeader;
      TextView tvInvoiceHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceHeader == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tvNotesHeader;
      TextView tvNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesHeader == null) {
        break missingId;
      }

      id = R.id.viewSummary;
      // The last required lookup; passing it means all eighteen children were found and
      // construction can proceed.
      View viewSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewSummary == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every child lookup
      // has already succeeded.
      return new FragmentPaymentDetailBinding((LinearLayout) rootView, headerLayout, imgAttachment,
          layoutAttachment, layoutInvoiceHeader, layoutNotes, layoutNotesHeader,
          layoutSignatureAttachment, linearInvoiceMain, mainLayout, recyclerViewPaymentView,
          toolBarLayoutPhone, toolBarLayoutTablet, tvAttachmentDetails, tvAttachmentHeader,
          tvInvoiceHeader, tvNotes, tvNotesHeader, viewSummary);
    }
    // The resource name, not the integer id, goes into the NullPointerException message, so the
    // failing view can be matched to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
