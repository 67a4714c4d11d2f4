/*
 * Holds typed references to the views of the status filter bottom sheet layout, whose root is a
 * LinearLayout. inflate builds the tree from R.layout.status_filter_bottomsheet, can attach it to
 * a parent, and passes it to bind. bind looks up 16 required views by id, including two segmented
 * button groups, five segmented buttons, a checkbox, and a list, and then builds the binding
 * through the private constructor. If any lookup fails, no instance is created.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.timetracker.R;

/**
 * Immutable once built: all fields are final and assigned only in the constructor.
 */
public final class StatusFilterBottomsheetBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final CheckBox checkExclude;

  @NonNull
  public final ImageView imgUpDown;

  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final LinearLayout linear2;

  @NonNull
  public final LinearLayout linearApply;

  @NonNull
  public final Button resetBtn;

  /**
   * The five buttons and the two groups are bound separately, so each button can be reached
   * directly without asking its group.
   */
  @NonNull
  public final SegmentedButton segmentedButtonThreeOne;

  @NonNull
  public final SegmentedButton segmentedButtonThreeThree;

  @NonNull
  public final SegmentedButton segmentedButtonThreeTwo;

  @NonNull
  public final SegmentedButton segmentedButtonTwoOne;

  @NonNull
  public final SegmentedButton segmentedButtonTwoTwo;

  @NonNull
  public final SegmentedButtonGroup segmentedFilterGroupThree;

  @NonNull
  public final SegmentedButtonGroup segmentedFilterGroupTwo;

  @NonNull
  public final RecyclerView statusRecyclerView;

  @NonNull
  public final TextView txtStatus;

  /**
   * Private, so bind is the only path to an instance, and every field is non-null once an instance
   * exists.
   */
  private StatusFilterBottomsheetBinding(@NonNull LinearLayout rootView, @NonNull Button applyBtn,
      @NonNull CheckBox checkExclude, @NonNull ImageView imgUpDown, @NonNull LinearLayout layout1,
      @NonNull LinearLayout linear2, @NonNull LinearLayout linearApply, @NonNull Button resetBtn,
      @NonNull SegmentedButton segmentedButtonThreeOne,
      @NonNull SegmentedButton segmentedButtonThreeThree,
      @NonNull SegmentedButton segmentedButtonThreeTwo,
      @NonNull SegmentedButton segmentedButtonTwoOne,
      @NonNull SegmentedButton segmentedButtonTwoTwo,
      @NonNull SegmentedButtonGroup segmentedFilterGroupThree,
      @NonNull SegmentedButtonGroup segmentedFilterGroupTwo,
      @NonNull RecyclerView statusRecyclerView, @NonNull TextView txtStatus) {
    // Stores references only, so changes made through these fields affect the views inside
    // rootView.
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.checkExclude = checkExclude;
    this.imgUpDown = imgUpDown;
    this.layout1 = layout1;
    this.linear2 = linear2;
    this.linearApply = linearApply;
    this.resetBtn = resetBtn;
    this.segmentedButtonThreeOne = segmentedButtonThreeOne;
    this.segmentedButtonThreeThree = segmentedButtonThreeThree;
    this.segmentedButtonThreeTwo = segmentedButtonThreeTwo;
    this.segmentedButtonTwoOne = segmentedButtonTwoOne;
    this.segmentedButtonTwoTwo = segmentedButtonTwoTwo;
    this.segmentedFilterGroupThree = segmentedFilterGroupThree;
    this.segmentedFilterGroupTwo = segmentedFilterGroupTwo;
    this.statusRecyclerView = statusRecyclerView;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusFilterBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the new root and not parent, while a non-null parent still
    // supplies its layout params.
    View root = inflater.inflate(R.layout.status_filter_bottomsheet, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so a failed lookup throws with root already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all 16 ids. A missing id gives NullPointerException,
   * and a root of another type gives ClassCastException at the final cast.
   */
  @NonNull
  public static StatusFilterBottomsheetBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its id is reported.
    int id;
    // Only a break leaves this block without returning, and id then names the lookup that failed.
    missingId: {
      id = R.id.applyBtn;
      // The result is cast to Button when it is assigned, so a view with this id but a different
      // class throws ClassCastException and is not reported as missing.
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = R.id.checkExclude;
      CheckBox checkExclude = ViewBindings.findChildViewById(rootView, id);
      if (checkExclude == null) {
        break missingId;
      }

      id = R.id.imgUpDown;
      ImageView imgUpDown = ViewBindings.findChildViewById(rootView, id);
      if (imgUpDown == null) {
        break missingId;
      }

      id = R.id.layout1;
      LinearLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.linear2;
      LinearLayout linear2 = ViewBindings.findChildViewById(rootView, id);
      if (linear2 == null) {
        break missingId;
      }

      id = R.id.linearApply;
      LinearLayout linearApply = ViewBindings.findChildViewById(rootView, id);
      if (linearApply == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.segmentedButtonThreeOne;
      SegmentedButton segmentedButtonThreeOne = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonThreeOne == null) {
        break missingId;
      }

      id = R.id.segmentedButtonThreeThree;
      SegmentedButton segmentedButtonThreeThree = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonThreeThree == null) {
        break missingId;
      }

      id = R.id.segmentedButtonThreeTwo;
      SegmentedButton segmentedButtonThreeTwo = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonThreeTwo == null) {
        break missingId;
      }

      id = R.id.segmentedButtonTwoOne;
      SegmentedButton segmentedButtonTwoOne = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonTwoOne == null) {
        break missingId;
      }

      id = R.id.segmentedButtonTwoTwo;
      SegmentedButton segmentedButtonTwoTwo = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonTwoTwo == null) {
        break missingId;
      }

      id = R.id.segmentedFilterGroupThree;
      // The group's class must match SegmentedButtonGroup, checked the same way as the individual
      // buttons above.
      SegmentedButtonGroup segmentedFilterGroupThree = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFilterGroupThree == null) {
        break missingId;
      }

      id = R.id.segmentedFilterGroupTwo;
      SegmentedButtonGroup segmentedFilterGroupTwo = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFilterGroupTwo == null) {
        break missingId;
      }

      id = R.id.statusRecyclerView;
      RecyclerView statusRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (statusRecyclerView == null) {
        break missingId;
      }

      // Final lookup. If txtStatus alone were missing, the message would name R.id.txtStatus after
      // all 15 earlier lookups had passed.
      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The root cast happens only after every lookup, so a non-LinearLayout root fails here
      // rather than with the missing-view message.
      return new StatusFilterBottomsheetBinding((LinearLayout) rootView, applyBtn, checkExclude,
          imgUpDown, layout1, linear2, linearApply, resetBtn, segmentedButtonThreeOne,
          segmentedButtonThreeThree, segmentedButtonThreeTwo, segmentedButtonTwoOne,
          segmentedButtonTwoTwo, segmentedFilterGroupThree, segmentedFilterGroupTwo,
          statusRecyclerView, txtStatus);
    }
    // getResourceName converts the numeric id to its full resource name, and throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
