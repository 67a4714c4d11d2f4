/*
 * Binds the views of R.layout.timelog_detail_fragment to typed fields, including an embedded
 * FilterViewBinding for one section. inflate builds the tree and hands it to bind, which looks up
 * each required descendant by id in field order. At the first absent view, bind breaks to a single
 * error path that reports that id in a NullPointerException. Two entries are not plain lookups:
 * ownerPanel is the root itself, taken by cast, and toolBarLayout is found as a View and then
 * bound through FilterViewBinding.bind. The private constructor runs only after every check
 * passes.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.Utility.MyChronometer;
import com.evdedor.timetracker.R;

/**
 * Every field is final and assigned once, so a binding refers to exactly one inflated tree for its
 * whole life.
 */
public final class TimelogDetailBinding implements ViewBinding {
  /**
   * Holds the root that bind casts to LinearLayout; ownerPanel refers to the same object.
   */
  private final LinearLayout rootView;

  /**
   * Most public fields are descendants of rootView located by the id of the same name; ownerPanel
   * and toolBarLayout are the exceptions.
   */
  public final LinearLayout detailHeader;

  public final LinearLayout detailLayout;

  /**
   * These fields hold references to the live views, not copies, so text read or set through them
   * is the text shown on screen.
   */
  public final EditText edtManual;

  public final EditText edtNotes;

  public final ImageView imgInBtn;

  public final ImageView imgOutBtn;

  public final ImageView imgPlay;

  public final ImageView imgReset;

  public final LinearLayout layoutSegmented;

  /**
   * bind checks only that each linear* container exists and casts to LinearLayout, not where it
   * sits in the tree.
   */
  public final LinearLayout linearDate;

  public final LinearLayout linearFunctions;

  public final LinearLayout linearInBtn;

  public final LinearLayout linearInTime;

  public final LinearLayout linearOutBtn;

  public final LinearLayout linearOutTime;

  public final LinearLayout linearProject;

  public final LinearLayout linearReset;

  public final LinearLayout linearTask;

  /**
   * The lookup for this field casts to MyChronometer, so the view under id mainChronometer must be
   * of that class or a subclass.
   */
  public final MyChronometer mainChronometer;

  public final LinearLayout mainLayout;

  /**
   * A ScrollView found below the LinearLayout root, separate from rootView.
   */
  public final ScrollView nestedScrollView;

  /**
   * The same object as rootView, because bind assigns it by casting the root, so getRoot() and
   * ownerPanel are interchangeable.
   */
  public final LinearLayout ownerPanel;

  /**
   * SegmentedButton and SegmentedButtonGroup fields are looked up one by one by id; bind does not
   * check that the buttons belong to the group.
   */
  public final SegmentedButton segmentedInOut;

  public final SegmentedButton segmentedManual;

  public final SegmentedButton segmentedTimer;

  public final SegmentedButtonGroup segmentedTimerGroup;

  public final LinearLayout timerLayout;

  /**
   * Holds a nested binding rather than a View; its inner views come from FilterViewBinding.bind
   * applied to the view found under id toolBarLayout.
   */
  public final FilterViewBinding toolBarLayout;

  /**
   * The tv* fields are TextView lookups, except tvProjectVal and tvTaskVal.
   */
  public final TextView tvDate;

  public final TextView tvDateValue;

  public final TextView tvHeaderOfTimeLog;

  public final TextView tvInBtn;

  public final TextView tvInDate;

  public final TextView tvInTime;

  public final TextView tvNewProject;

  public final TextView tvNewTask;

  public final TextView tvOutBtn;

  public final TextView tvOutDate;

  public final TextView tvOutTime;

  public final TextView tvProject;

  /**
   * Typed AutoCompleteTextView, so a plain TextView under id tvProjectVal would fail the lookup's
   * cast with ClassCastException; tvTaskVal follows the same rule.
   */
  public final AutoCompleteTextView tvProjectVal;

  public final TextView tvTask;

  public final AutoCompleteTextView tvTaskVal;

  /**
   * Typed as plain View, so a view of any class under id viewProduct passes; only its presence is
   * checked. viewTask is handled the same way.
   */
  public final View viewProduct;

  public final LinearLayout viewSegmentLeft;

  public final LinearLayout viewSegmentRight;

  public final View viewTask;

  /**
   * Called only from bind, after each argument has been null-checked or, for ownerPanel, taken
   * from the root.
   */
  private TimelogDetailBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout detailHeader,
      @NonNull LinearLayout detailLayout, @NonNull EditText edtManual, @NonNull EditText edtNotes,
      @NonNull ImageView imgInBtn, @NonNull ImageView imgOutBtn, @NonNull ImageView imgPlay,
      @NonNull ImageView imgReset, @NonNull LinearLayout layoutSegmented,
      @NonNull LinearLayout linearDate, @NonNull LinearLayout linearFunctions,
      @NonNull LinearLayout linearInBtn, @NonNull LinearLayout linearInTime,
      @NonNull LinearLayout linearOutBtn, @NonNull LinearLayout linearOutTime,
      @NonNull LinearLayout linearProject, @NonNull LinearLayout linearReset,
      @NonNull LinearLayout linearTask, @NonNull MyChronometer mainChronometer,
      @NonNull LinearLayout mainLayout, @NonNull ScrollView nestedScrollView,
      @NonNull LinearLayout ownerPanel, @NonNull SegmentedButton segmentedInOut,
      @NonNull SegmentedButton segmentedManual, @NonNull SegmentedButton segmentedTimer,
      @NonNull SegmentedButtonGroup segmentedTimerGroup, @NonNull LinearLayout timerLayout,
      @NonNull FilterViewBinding toolBarLayout, @NonNull TextView tvDate,
      @NonNull TextView tvDateValue, @NonNull TextView tvHeaderOfTimeLog, @NonNull TextView tvInBtn,
      @NonNull TextView tvInDate, @NonNull TextView tvInTime, @NonNull TextView tvNewProject,
      @NonNull TextView tvNewTask, @NonNull TextView tvOutBtn, @NonNull TextView tvOutDate,
      @NonNull TextView tvOutTime, @NonNull TextView tvProject,
      @NonNull AutoCompleteTextView tvProjectVal, @NonNull TextView tvTask,
      @NonNull AutoCompleteTextView tvTaskVal, @NonNull View viewProduct,
      @NonNull LinearLayout viewSegmentLeft, @NonNull LinearLayout viewSegmentRight,
      @NonNull View viewTask) {
    this.rootView = rootView;
    this.detailHeader = detailHeader;
    this.detailLayout = detailLayout;
    this.edtManual = edtManual;
    this.edtNotes = edtNotes;
    this.imgInBtn = imgInBtn;
    this.imgOutBtn = imgOutBtn;
    this.imgPlay = imgPlay;
    this.imgReset = imgReset;
    this.layoutSegmented = layoutSegmented;
    this.linearDate = linearDate;
    this.linearFunctions = linearFunctions;
    this.linearInBtn = linearInBtn;
    this.linearInTime = linearInTime;
    this.linearOutBtn = linearOutBtn;
    this.linearOutTime = linearOutTime;
    this.linearProject = linearProject;
    this.linearReset = linearReset;
    this.linearTask = linearTask;
    this.mainChronometer = mainChronometer;
    this.mainLayout = mainLayout;
    this.nestedScrollView = nestedScrollView;
    this.ownerPanel = ownerPanel;
    this.segmentedInOut = segmentedInOut;
    this.segmentedManual = segmentedManual;
    this.segmentedTimer = segmentedTimer;
    this.segmentedTimerGroup = segmentedTimerGroup;
    this.timerLayout = timerLayout;
    this.toolBarLayout = toolBarLayout;
    this.tvDate = tvDate;
    this.tvDateValue = tvDateValue;
    this.tvHeaderOfTimeLog = tvHeaderOfTimeLog;
    this.tvInBtn = tvInBtn;
    this.tvInDate = tvInDate;
    this.tvInTime = tvInTime;
    this.tvNewProject = tvNewProject;
    this.tvNewTask = tvNewTask;
    this.tvOutBtn = tvOutBtn;
    this.tvOutDate = tvOutDate;
    this.tvOutTime = tvOutTime;
    this.tvProject = tvProject;
    this.tvProjectVal = tvProjectVal;
    this.tvTask = tvTask;
    this.tvTaskVal = tvTaskVal;
    this.viewProduct = viewProduct;
    this.viewSegmentLeft = viewSegmentLeft;
    this.viewSegmentRight = viewSegmentRight;
    this.viewTask = viewTask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelogDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to create layout params; the view is
    // attached by hand below.
    View root = inflater.inflate(R.layout.timelog_detail_fragment, parent, false);
    // The view is attached before bind runs, so a failed bind leaves it attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // inflate adds no checks of its own; all checking happens in bind.
    return bind(root);
  }

  @NonNull
  public static TimelogDetailBinding bind(@NonNull View rootView) {
    int id;
    // break missingId skips every later lookup and the return, and lands on the error path after
    // the block.
    missingId: {
      id = R.id.detailHeader;
      // findChildViewById searches the children of rootView and their subtrees but never matches
      // rootView itself, and returns null when nothing has the id.
      LinearLayout detailHeader = ViewBindings.findChildViewById(rootView, id);
      if (detailHeader == null) {
        break missingId;
      }

      id = R.id.detailLayout;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.edtManual;
      EditText edtManual = ViewBindings.findChildViewById(rootView, id);
      if (edtManual == null) {
        break missingId;
      }

      id = R.id.edtNotes;
      EditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.imgInBtn;
      ImageView imgInBtn = ViewBindings.findChildViewById(rootView, id);
      if (imgInBtn == null) {
        break missingId;
      }

      id = R.id.imgOutBtn;
      ImageView imgOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (imgOutBtn == null) {
        break missingId;
      }

      id = R.id.imgPlay;
      ImageView imgPlay = ViewBindings.findChildViewById(rootView, id);
      if (imgPlay == null) {
        break missingId;
      }

      id = R.id.imgReset;
      ImageView imgReset = ViewBindings.findChildViewById(rootView, id);
      if (imgReset == null) {
        break missingId;
      }

      id = R.id.layoutSegmented;
      LinearLayout layoutSegmented = ViewBindings.findChildViewById(rootView, id);
      if (layoutSegmented == null) {
        break missingId;
      }

      id = R.id.linearDate;
      LinearLayout linearDate = ViewBindings.findChildViewById(rootView, id);
      if (linearDate == null) {
        break missingId;
      }

      id = R.id.linearFunctions;
      LinearLayout linearFunctions = ViewBindings.findChildViewById(rootView, id);
      if (linearFunctions == null) {
        break missingId;
      }

      id = R.id.linearInBtn;
      LinearLayout linearInBtn = ViewBindings.findChildViewById(rootView, id);
      if (linearInBtn == null) {
        break missingId;
      }

      id = R.id.linearInTime;
      LinearLayout linearInTime = ViewBindings.findChildViewById(rootView, id);
      if (linearInTime == null) {
        break missingId;
      }

      id = R.id.linearOutBtn;
      LinearLayout linearOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (linearOutBtn == null) {
        break missingId;
      }

      id = R.id.linearOutTime;
      LinearLayout linearOutTime = ViewBindings.findChildViewById(rootView, id);
      if (linearOutTime == null) {
        break missingId;
      }

      id = R.id.linearProject;
      LinearLayout linearProject = ViewBindings.findChildViewById(rootView, id);
      if (linearProject == null) {
        break missingId;
      }

      id = R.id.linearReset;
      LinearLayout linearReset = ViewBindings.findChildViewById(rootView, id);
      if (linearReset == null) {
        break missingId;
      }

      id = R.id.linearTask;
      LinearLayout linearTask = ViewBindings.findChildViewById(rootView, id);
      if (linearTask == null) {
        break missingId;
      }

      id = R.id.mainChronometer;
      // Assigning to MyChronometer casts the found view; a view of another class here raises
      // ClassCastException rather than the missing-view error.
      MyChronometer mainChronometer = ViewBindings.findChildViewById(rootView, id);
      if (mainChronometer == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      ScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // No lookup here: ownerPanel is the root cast to LinearLayout, so it needs no null check and
      // leaves id unchanged. A root that is not a LinearLayout fails here with ClassCastException
      // unless an earlier lookup has already broken out.
      LinearLayout ownerPanel = (LinearLayout) rootView;

      id = R.id.segmentedInOut;
      SegmentedButton segmentedInOut = ViewBindings.findChildViewById(rootView, id);
      if (segmentedInOut == null) {
        break missingId;
      }

      id = R.id.segmentedManual;
      SegmentedButton segmentedManual = ViewBindings.findChildViewById(rootView, id);
      if (segmentedManual == null) {
        break missingId;
      }

      id = R.id.segmentedTimer;
      SegmentedButton segmentedTimer = ViewBindings.findChildViewById(rootView, id);
      if (segmentedTimer == null) {
        break missingId;
      }

      id = R.id.segmentedTimerGroup;
      // The group and the three SegmentedButton views are found separately, so bind does not check
      // how they are nested.
      SegmentedButtonGroup segmentedTimerGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedTimerGroup == null) {
        break missingId;
      }

      id = R.id.timerLayout;
      LinearLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      // Looked up as a plain View because only its presence is checked here; its inner views are
      // handled by the nested bind below.
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }
      // Any exception thrown by FilterViewBinding.bind propagates out of this method uncaught,
      // bypassing the missingId path.
      FilterViewBinding binding_toolBarLayout = FilterViewBinding.bind(toolBarLayout);

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateValue;
      TextView tvDateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDateValue == null) {
        break missingId;
      }

      id = R.id.tvHeaderOfTimeLog;
      TextView tvHeaderOfTimeLog = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderOfTimeLog == null) {
        break missingId;
      }

      id = R.id.tvInBtn;
      TextView tvInBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvInBtn == null) {
        break missingId;
      }

      id = R.id.tvInDate;
      TextView tvInDate = ViewBindings.findChildViewById(rootView, id);
      if (tvInDate == null) {
        break missingId;
      }

      id = R.id.tvInTime;
      TextView tvInTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInTime == null) {
        break missingId;
      }

      id = R.id.tvNewProject;
      TextView tvNewProject = ViewBindings.findChildViewById(rootView, id);
      if (tvNewProject == null) {
        break missingId;
      }

      id = R.id.tvNewTask;
      TextView tvNewTask = ViewBindings.findChildViewById(rootView, id);
      if (tvNewTask == null) {
        break missingId;
      }

      id = R.id.tvOutBtn;
      TextView tvOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvOutBtn == null) {
        break missingId;
      }

      id = R.id.tvOutDate;
      TextView tvOutDate = ViewBindings.findChildViewById(rootView, id);
      if (tvOutDate == null) {
        break missingId;
      }

      id = R.id.tvOutTime;
      TextView tvOutTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOutTime == null) {
        break missingId;
      }

      id = R.id.tvProject;
      TextView tvProject = ViewBindings.findChildViewById(rootView, id);
      if (tvProject == null) {
        break missingId;
      }

      id = R.id.tvProjectVal;
      AutoCompleteTextView tvProjectVal = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectVal == null) {
        break missingId;
      }

      id = R.id.tvTask;
      TextView tvTask = ViewBindings.findChildViewById(rootView, id);
      if (tvTask == null) {
        break missingId;
      }

      id = R.id.tvTaskVal;
      AutoCompleteTextView tvTaskVal = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskVal == null) {
        break missingId;
      }

      id = R.id.viewProduct;
      View viewProduct = ViewBindings.findChildViewById(rootView, id);
      if (viewProduct == null) {
        break missingId;
      }

      id = R.id.viewSegmentLeft;
      LinearLayout viewSegmentLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewSegmentLeft == null) {
        break missingId;
      }

      id = R.id.viewSegmentRight;
      LinearLayout viewSegmentRight = ViewBindings.findChildViewById(rootView, id);
      if (viewSegmentRight == null) {
        break missingId;
      }

      id = R.id.viewTask;
      // The last lookup; passing it means every required view was found.
      View viewTask = ViewBindings.findChildViewById(rootView, id);
      if (viewTask == null) {
        break missingId;
      }

      // The arguments follow field order. rootView and ownerPanel are the same object, and the
      // FilterViewBinding takes the place of the raw toolBarLayout view.
      return new TimelogDetailBinding((LinearLayout) rootView, detailHeader, detailLayout,
          edtManual, edtNotes, imgInBtn, imgOutBtn, imgPlay, imgReset, layoutSegmented, linearDate,
          linearFunctions, linearInBtn, linearInTime, linearOutBtn, linearOutTime, linearProject,
          linearReset, linearTask, mainChronometer, mainLayout, nestedScrollView, ownerPanel,
          segmentedInOut, segmentedManual, segmentedTimer, segmentedTimerGroup, timerLayout,
          binding_toolBarLayout, tvDate, tvDateValue, tvHeaderOfTimeLog, tvInBtn, tvInDate, tvInTime,
          tvNewProject, tvNewTask, tvOutBtn, tvOutDate, tvOutTime, tvProject, tvProjectVal, tvTask,
          tvTaskVal, viewProduct, viewSegmentLeft, viewSegmentRight, viewTask);
    }
    // getResourceName gives a "package:type/entry" string. For example, if tvTaskVal is absent,
    // the message is "Missing required view with ID: " followed by a name ending in
    // ":id/tvTaskVal".
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by this exception, never by a null return, so no partly bound object
    // reaches callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
