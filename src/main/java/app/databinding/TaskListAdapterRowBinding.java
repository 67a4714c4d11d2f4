/*
 * Binds one task_list_adapter_row view to fourteen typed child fields: a CheckBox, three
 * ImageViews, six LinearLayouts, a SwipeRevealLayout and three TextViews. inflate inflates the
 * layout and passes its root to bind. bind requires every child, throws naming the first missing
 * id in lookup order, and otherwise builds the binding with all fields non-null. The binding only
 * holds the views; callers attach listeners and set content themselves.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Utility.SwipeActions.SwipeRevealLayout;
import com.evdedor.timetracker.R;

/**
 * Each field is final and set once by the private constructor, so a binding always refers to the
 * views of the single root it was bound to.
 */
public final class TaskListAdapterRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imgArchiveUnarchive;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgDuplicate;

  @NonNull
  public final LinearLayout layoutArchiveUnarchive;

  @NonNull
  public final LinearLayout layoutCheckBox;

  @NonNull
  public final LinearLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutDuplicate;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final LinearLayout mainLinear;

  /**
   * findChildViewById is generic, so the assignment in bind casts the found view to
   * SwipeRevealLayout. A view of another type with this id throws ClassCastException there, not
   * the missing-view error.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  @NonNull
  public final TextView tvMainName;

  @NonNull
  public final TextView tvSmall;

  @NonNull
  public final TextView tvTotalAmount;

  /**
   * The argument order mirrors the call in bind. Several slots share the type LinearLayout or
   * ImageView, so swapping two of them still compiles but binds the wrong view.
   */
  private TaskListAdapterRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull ImageView imgArchiveUnarchive, @NonNull ImageView imgDelete,
      @NonNull ImageView imgDuplicate, @NonNull LinearLayout layoutArchiveUnarchive,
      @NonNull LinearLayout layoutCheckBox, @NonNull LinearLayout layoutDelete,
      @NonNull LinearLayout layoutDuplicate, @NonNull LinearLayout mainLayout,
      @NonNull LinearLayout mainLinear, @NonNull SwipeRevealLayout swipeLayout,
      @NonNull TextView tvMainName, @NonNull TextView tvSmall, @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imgArchiveUnarchive = imgArchiveUnarchive;
    this.imgDelete = imgDelete;
    this.imgDuplicate = imgDuplicate;
    this.layoutArchiveUnarchive = layoutArchiveUnarchive;
    this.layoutCheckBox = layoutCheckBox;
    this.layoutDelete = layoutDelete;
    this.layoutDuplicate = layoutDuplicate;
    this.mainLayout = mainLayout;
    this.mainLinear = mainLinear;
    this.swipeLayout = swipeLayout;
    this.tvMainName = tvMainName;
    this.tvSmall = tvSmall;
    this.tvTotalAmount = tvTotalAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListAdapterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The row is attached solely by addView when
    // attachToParent is true, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.task_list_adapter_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListAdapterRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // id is assigned before each lookup so that the break leaves it naming the absent view. For
    // example, if imgDelete is missing, id is R.id.imgDelete, and the ten lookups after it are
    // skipped.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.imgArchiveUnarchive;
      ImageView imgArchiveUnarchive = ViewBindings.findChildViewById(rootView, id);
      if (imgArchiveUnarchive == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgDuplicate;
      ImageView imgDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (imgDuplicate == null) {
        break missingId;
      }

      id = R.id.layoutArchiveUnarchive;
      LinearLayout layoutArchiveUnarchive = ViewBindings.findChildViewById(rootView, id);
      if (layoutArchiveUnarchive == null) {
        break missingId;
      }

      id = R.id.layoutCheckBox;
      LinearLayout layoutCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckBox == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      LinearLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutDuplicate;
      LinearLayout layoutDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDuplicate == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The resource id is main_linear while the field is mainLinear. The lookup depends only on
      // R.id.main_linear, so renaming the field leaves bind unaffected.
      id = R.id.main_linear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SwipeRevealLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tvMainName;
      TextView tvMainName = ViewBindings.findChildViewById(rootView, id);
      if (tvMainName == null) {
        break missingId;
      }

      id = R.id.tvSmall;
      TextView tvSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvSmall == null) {
        break missingId;
      }

      id = R.id.tvTotalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a row layout with a different root type throws
      // ClassCastException here.
      return new TaskListAdapterRowBinding((LinearLayout) rootView, checkBox, imgArchiveUnarchive,
          imgDelete, imgDuplicate, layoutArchiveUnarchive, layoutCheckBox, layoutDelete,
          layoutDuplicate, mainLayout, mainLinear, swipeLayout, tvMainName, tvSmall, tvTotalAmount);
    }
    // Turns the stored id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
