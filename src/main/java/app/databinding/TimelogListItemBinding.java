/*
 * Wraps timelog_list_item, a LinearLayout row with twenty-two required views: a SwipeRevealLayout,
 * a FrameLayout, a CheckBox, five ImageViews, several LinearLayout containers, TextViews and a
 * MyChronometer. inflate builds the row and passes it to bind. bind looks up each view in a fixed
 * order, stops at the first one that is absent and throws a NullPointerException naming it. Only
 * the three-argument inflate exists, so the caller always gives a parent and decides whether to
 * attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Utility.MyChronometer;
import com.evdedor.Utility.SwipeActions.SwipeRevealLayout;
import com.evdedor.timetracker.R;

public final class TimelogListItemBinding implements ViewBinding {
  /**
   * Root handed to bind and returned by getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout backLayout;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout clBtnStartStop;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgDuplicate;

  @NonNull
  public final ImageView imgInvoived;

  @NonNull
  public final ImageView imgResumeTimer;

  @NonNull
  public final ImageView imgStopTimer;

  @NonNull
  public final LinearLayout layoutCheckBox;

  @NonNull
  public final LinearLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutDuplicate;

  @NonNull
  public final LinearLayout layoutInvoiced;

  /**
   * Found by id among the root's descendants, so it is a separate LinearLayout from rootView even
   * though both have that type.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final LinearLayout mainLinear;

  /**
   * bind only checks that a view with id swipeLayout exists and can be assigned to this type.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  public final TextView tvDate;

  public final TextView tvMainName;

  public final TextView tvNotes;

  public final TextView tvStatus;

  public final TextView tvTextTime;

  /**
   * Held as MyChronometer, so the view with id tvTimeName must have that type, or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final MyChronometer tvTimeName;

  public final TextView tvUserName;

  /**
   * Private; only bind calls it, after every argument has been checked for null.
   */
  private TimelogListItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout backLayout,
      @NonNull CheckBox checkBox, @NonNull LinearLayout clBtnStartStop,
      @NonNull ImageView imgDelete, @NonNull ImageView imgDuplicate, @NonNull ImageView imgInvoived,
      @NonNull ImageView imgResumeTimer, @NonNull ImageView imgStopTimer,
      @NonNull LinearLayout layoutCheckBox, @NonNull LinearLayout layoutDelete,
      @NonNull LinearLayout layoutDuplicate, @NonNull LinearLayout layoutInvoiced,
      @NonNull LinearLayout mainLayout, @NonNull LinearLayout mainLinear,
      @NonNull SwipeRevealLayout swipeLayout, @NonNull TextView tvDate,
      @NonNull TextView tvMainName, @NonNull TextView tvNotes, @NonNull TextView tvStatus,
      @NonNull TextView tvTextTime, @NonNull MyChronometer tvTimeName,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.backLayout = backLayout;
    this.checkBox = checkBox;
    this.clBtnStartStop = clBtnStartStop;
    this.imgDelete = imgDelete;
    this.imgDuplicate = imgDuplicate;
    this.imgInvoived = imgInvoived;
    this.imgResumeTimer = imgResumeTimer;
    this.imgStopTimer = imgStopTimer;
    this.layoutCheckBox = layoutCheckBox;
    this.layoutDelete = layoutDelete;
    this.layoutDuplicate = layoutDuplicate;
    this.layoutInvoiced = layoutInvoiced;
    this.mainLayout = mainLayout;
    this.mainLinear = mainLinear;
    this.swipeLayout = swipeLayout;
    this.tvDate = tvDate;
    this.tvMainName = tvMainName;
    this.tvNotes = tvNotes;
    this.tvStatus = tvStatus;
    this.tvTextTime = tvTextTime;
    this.tvTimeName = tvTimeName;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the row itself, and addView below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.timelog_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a row with a missing view throws only after it has been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static TimelogListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is updated before each lookup, so the break carries the failing id out of the block. For
    // example, if the row lacks only imgStopTimer, the first seven lookups succeed, the eighth
    // breaks with id = R.id.imgStopTimer, and layoutCheckBox onward are never searched.
    missingId: {
      id = R.id.backLayout;
      FrameLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The field name clBtnStartStop comes from the underscored id cl_btnStartStop, just as
      // mainLinear comes from main_linear.
      id = R.id.cl_btnStartStop;
      LinearLayout clBtnStartStop = ViewBindings.findChildViewById(rootView, id);
      if (clBtnStartStop == null) {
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

      id = R.id.imgInvoived;
      ImageView imgInvoived = ViewBindings.findChildViewById(rootView, id);
      if (imgInvoived == null) {
        break missingId;
      }

      id = R.id.imgResumeTimer;
      ImageView imgResumeTimer = ViewBindings.findChildViewById(rootView, id);
      if (imgResumeTimer == null) {
        break missingId;
      }

      id = R.id.imgStopTimer;
      ImageView imgStopTimer = ViewBindings.findChildViewById(rootView, id);
      if (imgStopTimer == null) {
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

      id = R.id.layoutInvoiced;
      LinearLayout layoutInvoiced = ViewBindings.findChildViewById(rootView, id);
      if (layoutInvoiced == null) {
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

      id = R.id.swipeLayout;
      SwipeRevealLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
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

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTextTime;
      TextView tvTextTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTextTime == null) {
        break missingId;
      }

      id = R.id.tvTimeName;
      // The generic lookup returns whatever view carries this id; the cast to MyChronometer
      // happens on assignment and fails with ClassCastException rather than the missing-id error.
      MyChronometer tvTimeName = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeName == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups found a view; the root cast to LinearLayout
      // happens here, after the lookups.
      return new TimelogListItemBinding((LinearLayout) rootView, backLayout, checkBox,
          clBtnStartStop, imgDelete, imgDuplicate, imgInvoived, imgResumeTimer, imgStopTimer,
          layoutCheckBox, layoutDelete, layoutDuplicate, layoutInvoiced, mainLayout, mainLinear,
          swipeLayout, tvDate, tvMainName, tvNotes, tvStatus, tvTextTime, tvTimeName, tvUserName);
    }
    // Resolves the failing id to its package:type/entry resource name for the message; only the
    // first missing view is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
