/*
 * Turns the statement_filter_bottomsheet layout into typed references for twenty-two required
 * children under a NestedScrollView root. inflate builds the tree without attaching it, adds it to
 * the parent when asked, and passes it to bind. bind looks up every child by id in alphabetical
 * order of id name and either builds the binding or throws naming the first id not found. Each
 * field keeps the name of its id, and the binding only holds references; no listeners or values
 * are set on the views here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class StatementFilterBottomSheetBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to NestedScrollView, so a layout with another top
   * view type fails with ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final LinearLayout buttonPhoneLayout;

  @NonNull
  public final LinearLayout customLayout;

  /**
   * The two date edit texts and their TextInputLayouts are held as four separate fields. The
   * binding itself does not link each edit text to its layout.
   */
  @NonNull
  public final TextInputEditText edtFromDate;

  @NonNull
  public final TextInputEditText edtToDate;

  @NonNull
  public final TextInputLayout inputLayoutFromDate;

  @NonNull
  public final TextInputLayout inputLayoutToDate;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final LinearLayout linear1;

  /**
   * Both linearEdtFrom and linearEdtTo are typed RelativeLayout, so code using them gets
   * RelativeLayout methods and layout rules.
   */
  @NonNull
  public final RelativeLayout linearEdtFrom;

  @NonNull
  public final RelativeLayout linearEdtTo;

  @NonNull
  public final LinearLayout llAdvanceFilterOption;

  @NonNull
  public final LinearLayout llDateFilter;

  @NonNull
  public final LinearLayout llFromAndTo;

  @NonNull
  public final Button resetBtn;

  /**
   * rlTransaction is typed ConstraintLayout while rlViewOption is RelativeLayout, so the two are
   * not interchangeable despite the shared prefix.
   */
  @NonNull
  public final ConstraintLayout rlTransaction;

  @NonNull
  public final RelativeLayout rlViewOption;

  @NonNull
  public final TextView tvDateFilterName;

  @NonNull
  public final TextView tvTransactionName;

  @NonNull
  public final TextView tvViewOption;

  @NonNull
  public final TextView txtDate;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View view1;

  /**
   * Private; bind is the only caller and passes twenty-three positional arguments in this order.
   * Six LinearLayouts, three RelativeLayouts and four TextViews share types among them, so a
   * reordering can compile yet bind the wrong views.
   */
  private StatementFilterBottomSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull Button applyBtn, @NonNull LinearLayout buttonPhoneLayout,
      @NonNull LinearLayout customLayout, @NonNull TextInputEditText edtFromDate,
      @NonNull TextInputEditText edtToDate, @NonNull TextInputLayout inputLayoutFromDate,
      @NonNull TextInputLayout inputLayoutToDate, @NonNull ImageView ivArrow,
      @NonNull LinearLayout linear1, @NonNull RelativeLayout linearEdtFrom,
      @NonNull RelativeLayout linearEdtTo, @NonNull LinearLayout llAdvanceFilterOption,
      @NonNull LinearLayout llDateFilter, @NonNull LinearLayout llFromAndTo,
      @NonNull Button resetBtn, @NonNull ConstraintLayout rlTransaction,
      @NonNull RelativeLayout rlViewOption, @NonNull TextView tvDateFilterName,
      @NonNull TextView tvTransactionName, @NonNull TextView tvViewOption,
      @NonNull TextView txtDate, @NonNull View view1) {
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.buttonPhoneLayout = buttonPhoneLayout;
    this.customLayout = customLayout;
    this.edtFromDate = edtFromDate;
    this.edtToDate = edtToDate;
    this.inputLayoutFromDate = inputLayoutFromDate;
    this.inputLayoutToDate = inputLayoutToDate;
    this.ivArrow = ivArrow;
    this.linear1 = linear1;
    this.linearEdtFrom = linearEdtFrom;
    this.linearEdtTo = linearEdtTo;
    this.llAdvanceFilterOption = llAdvanceFilterOption;
    this.llDateFilter = llDateFilter;
    this.llFromAndTo = llFromAndTo;
    this.resetBtn = resetBtn;
    this.rlTransaction = rlTransaction;
    this.rlViewOption = rlViewOption;
    this.tvDateFilterName = tvDateFilterName;
    this.tvTransactionName = tvTransactionName;
    this.tvViewOption = tvViewOption;
    this.txtDate = txtDate;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatementFilterBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a non-null parent supply layout parameters without attaching. Attaching
    // happens below only when asked, and a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.statement_filter_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatementFilterBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing id is reported after the block.
    int id;
    // Each lookup sets id first, so a break leaves it naming the view not found. A view of the
    // wrong type under a listed id instead throws ClassCastException at its assignment, because
    // the lookup result is cast to the local's type.
    missingId: {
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

      // The edit texts are looked up before their TextInputLayouts because of alphabetical id
      // order. So a layout missing both edtToDate and inputLayoutToDate reports edtToDate.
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

      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
      if (linear1 == null) {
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

      id = R.id.llAdvanceFilterOption;
      LinearLayout llAdvanceFilterOption = ViewBindings.findChildViewById(rootView, id);
      if (llAdvanceFilterOption == null) {
        break missingId;
      }

      id = R.id.llDateFilter;
      LinearLayout llDateFilter = ViewBindings.findChildViewById(rootView, id);
      if (llDateFilter == null) {
        break missingId;
      }

      id = R.id.llFromAndTo;
      LinearLayout llFromAndTo = ViewBindings.findChildViewById(rootView, id);
      if (llFromAndTo == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.rlTransaction;
      ConstraintLayout rlTransaction = ViewBindings.findChildViewById(rootView, id);
      if (rlTransaction == null) {
        break missingId;
      }

      id = R.id.rlViewOption;
      RelativeLayout rlViewOption = ViewBindings.findChildViewById(rootView, id);
      if (rlViewOption == null) {
        break missingId;
      }

      id = R.id.tvDateFilterName;
      TextView tvDateFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvDateFilterName == null) {
        break missingId;
      }

      id = R.id.tvTransactionName;
      TextView tvTransactionName = ViewBindings.findChildViewById(rootView, id);
      if (tvTransactionName == null) {
        break missingId;
      }

      id = R.id.tvViewOption;
      TextView tvViewOption = ViewBindings.findChildViewById(rootView, id);
      if (tvViewOption == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups found a view; the argument order must mirror the
      // constructor.
      return new StatementFilterBottomSheetBinding((NestedScrollView) rootView, applyBtn,
          buttonPhoneLayout, customLayout, edtFromDate, edtToDate, inputLayoutFromDate,
          inputLayoutToDate, ivArrow, linear1, linearEdtFrom, linearEdtTo, llAdvanceFilterOption,
          llDateFilter, llFromAndTo, resetBtn, rlTransaction, rlViewOption, tvDateFilterName,
          tvTransactionName, tvViewOption, txtDate, view1);
    }
    // For example, if only txtDate is absent, twenty lookups succeed and the twenty-first breaks
    // with id at R.id.txtDate. The view1 lookup is never run, and the message carries txtDate's
    // full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
