/*
 * Binds the date filter bottom sheet layout, whose root is a scrolling container, to typed
 * references for its fifteen required child views. inflate builds the tree and passes it to bind.
 * bind checks every child in a fixed order and either throws for the first one that is absent or
 * builds the holder. Callers then reach each view through its final field and the root through
 * getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class DateFilterBottomsheetBinding implements ViewBinding {
  /**
   * Kept private and typed as NestedScrollView; getRoot returns it with that narrower type, so
   * callers need no cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final LinearLayout buttonPhoneLayout;

  @NonNull
  public final LinearLayout customLayout;

  @NonNull
  public final RecyclerView dateFilterRecyclerView;

  @NonNull
  public final TextInputEditText edtFromDate;

  @NonNull
  public final TextInputEditText edtToDate;

  @NonNull
  public final TextInputLayout inputLayoutFromDate;

  @NonNull
  public final TextInputLayout inputLayoutToDate;

  @NonNull
  public final LinearLayout linear1;

  @NonNull
  public final LinearLayout linear2;

  @NonNull
  public final LinearLayout linear3;

  @NonNull
  public final RelativeLayout linearEdtFrom;

  @NonNull
  public final RelativeLayout linearEdtTo;

  @NonNull
  public final Button resetBtn;

  @NonNull
  public final TextView txtDate;

  /**
   * Only reached from bind after all fifteen lookups succeed. Argument order must match the field
   * order, because several parameters share a type: five LinearLayouts, and two each of Button,
   * RelativeLayout, TextInputEditText and TextInputLayout. A swapped pair would still compile and
   * silently bind the wrong view.
   */
  private DateFilterBottomsheetBinding(@NonNull NestedScrollView rootView,
      @NonNull Button applyBtn, @NonNull LinearLayout buttonPhoneLayout,
      @NonNull LinearLayout customLayout, @NonNull RecyclerView dateFilterRecyclerView,
      @NonNull TextInputEditText edtFromDate, @NonNull TextInputEditText edtToDate,
      @NonNull TextInputLayout inputLayoutFromDate, @NonNull TextInputLayout inputLayoutToDate,
      @NonNull LinearLayout linear1, @NonNull LinearLayout linear2, @NonNull LinearLayout linear3,
      @NonNull RelativeLayout linearEdtFrom, @NonNull RelativeLayout linearEdtTo,
      @NonNull Button resetBtn, @NonNull TextView txtDate) {
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.buttonPhoneLayout = buttonPhoneLayout;
    this.customLayout = customLayout;
    this.dateFilterRecyclerView = dateFilterRecyclerView;
    this.edtFromDate = edtFromDate;
    this.edtToDate = edtToDate;
    this.inputLayoutFromDate = inputLayoutFromDate;
    this.inputLayoutToDate = inputLayoutToDate;
    this.linear1 = linear1;
    this.linear2 = linear2;
    this.linear3 = linear3;
    this.linearEdtFrom = linearEdtFrom;
    this.linearEdtTo = linearEdtTo;
    this.resetBtn = resetBtn;
    this.txtDate = txtDate;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DateFilterBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach off gives the root correct layout params without
    // adding it. The add below happens only on request, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.date_filter_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateFilterBottomsheetBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block replaces a chain of nested ifs. Any failed lookup breaks out to the throw
    // below with id still holding that view's identifier, and only a full pass reaches the return.
    missingId: {
      // The order of these checks decides which view is reported when several are absent. With
      // both applyBtn and txtDate missing, id holds the applyBtn identifier at the first break, so
      // only that name appears in the message.
      id = R.id.applyBtn;
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = R.id.buttonPhoneLayout;
      LinearLayout buttonPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhoneLayout == null) {
        break missingId;
      }

      id = R.id.customLayout;
      LinearLayout customLayout = ViewBindings.findChildViewById(rootView, id);
      if (customLayout == null) {
        break missingId;
      }

      id = R.id.dateFilterRecyclerView;
      RecyclerView dateFilterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterRecyclerView == null) {
        break missingId;
      }

      id = R.id.edtFromDate;
      TextInputEditText edtFromDate = ViewBindings.findChildViewById(rootView, id);
      if (edtFromDate == null) {
        break missingId;
      }

      id = R.id.edtToDate;
      TextInputEditText edtToDate = ViewBindings.findChildViewById(rootView, id);
      if (edtToDate == null) {
        break missingId;
      }

      id = R.id.inputLayoutFromDate;
      TextInputLayout inputLayoutFromDate = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutFromDate == null) {
        break missingId;
      }

      id = R.id.inputLayoutToDate;
      TextInputLayout inputLayoutToDate = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutToDate == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
      if (linear1 == null) {
        break missingId;
      }

      id = R.id.linear2;
      LinearLayout linear2 = ViewBindings.findChildViewById(rootView, id);
      if (linear2 == null) {
        break missingId;
      }

      id = R.id.linear3;
      LinearLayout linear3 = ViewBindings.findChildViewById(rootView, id);
      if (linear3 == null) {
        break missingId;
      }

      id = R.id.linearEdtFrom;
      RelativeLayout linearEdtFrom = ViewBindings.findChildViewById(rootView, id);
      if (linearEdtFrom == null) {
        break missingId;
      }

      id = R.id.linearEdtTo;
      RelativeLayout linearEdtTo = ViewBindings.findChildViewById(rootView, id);
      if (linearEdtTo == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a NestedScrollView. A view of another type
      // passed to bind throws ClassCastException here, after all children were found.
      return new DateFilterBottomsheetBinding((NestedScrollView) rootView, applyBtn,
          buttonPhoneLayout, customLayout, dateFilterRecyclerView, edtFromDate, edtToDate,
          inputLayoutFromDate, inputLayoutToDate, linear1, linear2, linear3, linearEdtFrom,
          linearEdtTo, resetBtn, txtDate);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the message
    // ends in something like id/txtDate rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
