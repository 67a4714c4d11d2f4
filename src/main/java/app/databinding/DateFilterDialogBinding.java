/*
 * Holds typed references to the date filter dialog's views. inflate loads
 * R.layout.date_filter_dialog_layout, optionally attaches it, then calls bind. bind resolves each
 * required child by id and builds the instance through the private constructor. It checks the
 * views one at a time in a fixed order and stops at the first missing id with a
 * NullPointerException naming it. Two fields differ from their ids: cancelText comes from
 * R.id.cancel and linearLayout from R.id.linear1. The root must be a RelativeLayout for the final
 * cast to succeed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class DateFilterDialogBinding implements ViewBinding {
  /**
   * The object getRoot returns. Unlike the child fields, it is not looked up; it is the view
   * passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each RadioButton field holds the view under the id of the same name. The binding only stores
   * them; it sets no checked state and no listeners.
   */
  @NonNull
  public final RadioButton allRadioButton;

  /**
   * Bound from R.id.cancel, so if this view is missing the error names cancel, not cancelText.
   */
  @NonNull
  public final TextView cancelText;

  @NonNull
  public final RadioButton customRadioButton;

  /**
   * Found independently of the RadioButton fields. bind relates the group and the buttons only
   * through the shared root.
   */
  @NonNull
  public final RadioGroup filterRadioGroup;

  @NonNull
  public final RadioButton lastMonthRadioButton;

  @NonNull
  public final RadioButton lastQuarterRadioButton;

  @NonNull
  public final RadioButton lastWeekRadioButton;

  @NonNull
  public final RadioButton lastYearRadioButton;

  /**
   * Bound from R.id.linear1, so a missing view is reported as linear1.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RadioButton lstFinancialYearRadioButton;

  @NonNull
  public final RadioButton past6MonthRadioButton;

  /**
   * Typed ScrollView. A view of another class under R.id.scrollBar makes bind throw
   * ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final ScrollView scrollBar;

  @NonNull
  public final RadioButton thisFinancialYearRadioButton;

  @NonNull
  public final RadioButton thisMonthRadioButton;

  @NonNull
  public final RadioButton thisQuarterRadioButton;

  @NonNull
  public final RadioButton thisWeekRadioButton;

  @NonNull
  public final RadioButton thisYearRadioButton;

  @NonNull
  public final RadioButton todayRadioButton;

  /**
   * Plain View type, so any widget under R.id.viewBottomList satisfies the binding.
   */
  @NonNull
  public final View viewBottomList;

  /**
   * Private. bind is its only caller and passes references already null-checked, so the
   * constructor only assigns.
   */
  private DateFilterDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton allRadioButton, @NonNull TextView cancelText,
      @NonNull RadioButton customRadioButton, @NonNull RadioGroup filterRadioGroup,
      @NonNull RadioButton lastMonthRadioButton, @NonNull RadioButton lastQuarterRadioButton,
      @NonNull RadioButton lastWeekRadioButton, @NonNull RadioButton lastYearRadioButton,
      @NonNull LinearLayout linearLayout, @NonNull RadioButton lstFinancialYearRadioButton,
      @NonNull RadioButton past6MonthRadioButton, @NonNull ScrollView scrollBar,
      @NonNull RadioButton thisFinancialYearRadioButton, @NonNull RadioButton thisMonthRadioButton,
      @NonNull RadioButton thisQuarterRadioButton, @NonNull RadioButton thisWeekRadioButton,
      @NonNull RadioButton thisYearRadioButton, @NonNull RadioButton todayRadioButton,
      @NonNull View viewBottomList) {
    this.rootView = rootView;
    this.allRadioButton = allRadioButton;
    this.cancelText = cancelText;
    this.customRadioButton = customRadioButton;
    this.filterRadioGroup = filterRadioGroup;
    this.lastMonthRadioButton = lastMonthRadioButton;
    this.lastQuarterRadioButton = lastQuarterRadioButton;
    this.lastWeekRadioButton = lastWeekRadioButton;
    this.lastYearRadioButton = lastYearRadioButton;
    this.linearLayout = linearLayout;
    this.lstFinancialYearRadioButton = lstFinancialYearRadioButton;
    this.past6MonthRadioButton = past6MonthRadioButton;
    this.scrollBar = scrollBar;
    this.thisFinancialYearRadioButton = thisFinancialYearRadioButton;
    this.thisMonthRadioButton = thisMonthRadioButton;
    this.thisQuarterRadioButton = thisQuarterRadioButton;
    this.thisWeekRadioButton = thisWeekRadioButton;
    this.thisYearRadioButton = thisYearRadioButton;
    this.todayRadioButton = todayRadioButton;
    this.viewBottomList = viewBottomList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root that bind needs. A
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.date_filter_dialog_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateFilterDialogBinding bind(@NonNull View rootView) {
    int id;
    // break missingId jumps past the return to the exception code, leaving id set to the lookup
    // that failed.
    missingId: {
      // Lookups run in this order. When several views are missing, only the first one reached is
      // reported.
      id = R.id.allRadioButton;
      RadioButton allRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (allRadioButton == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.customRadioButton;
      RadioButton customRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (customRadioButton == null) {
        break missingId;
      }

      id = R.id.filterRadioGroup;
      RadioGroup filterRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterRadioGroup == null) {
        break missingId;
      }

      id = R.id.lastMonthRadioButton;
      RadioButton lastMonthRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (lastMonthRadioButton == null) {
        break missingId;
      }

      id = R.id.lastQuarterRadioButton;
      RadioButton lastQuarterRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (lastQuarterRadioButton == null) {
        break missingId;
      }

      id = R.id.lastWeekRadioButton;
      RadioButton lastWeekRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (lastWeekRadioButton == null) {
        break missingId;
      }

      id = R.id.lastYearRadioButton;
      RadioButton lastYearRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (lastYearRadioButton == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.lstFinancialYearRadioButton;
      RadioButton lstFinancialYearRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (lstFinancialYearRadioButton == null) {
        break missingId;
      }

      id = R.id.past6MonthRadioButton;
      RadioButton past6MonthRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (past6MonthRadioButton == null) {
        break missingId;
      }

      id = R.id.scrollBar;
      ScrollView scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      id = R.id.thisFinancialYearRadioButton;
      RadioButton thisFinancialYearRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (thisFinancialYearRadioButton == null) {
        break missingId;
      }

      id = R.id.thisMonthRadioButton;
      RadioButton thisMonthRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (thisMonthRadioButton == null) {
        break missingId;
      }

      id = R.id.thisQuarterRadioButton;
      RadioButton thisQuarterRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (thisQuarterRadioButton == null) {
        break missingId;
      }

      id = R.id.thisWeekRadioButton;
      RadioButton thisWeekRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (thisWeekRadioButton == null) {
        break missingId;
      }

      id = R.id.thisYearRadioButton;
      RadioButton thisYearRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (thisYearRadioButton == null) {
        break missingId;
      }

      id = R.id.todayRadioButton;
      RadioButton todayRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (todayRadioButton == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means all nineteen ids were found.
      id = R.id.viewBottomList;
      View viewBottomList = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomList == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout. A different root class throws ClassCastException even
      // after all children were found.
      return new DateFilterDialogBinding((RelativeLayout) rootView, allRadioButton, cancelText,
          customRadioButton, filterRadioGroup, lastMonthRadioButton, lastQuarterRadioButton,
          lastWeekRadioButton, lastYearRadioButton, linearLayout, lstFinancialYearRadioButton,
          past6MonthRadioButton, scrollBar, thisFinancialYearRadioButton, thisMonthRadioButton,
          thisQuarterRadioButton, thisWeekRadioButton, thisYearRadioButton, todayRadioButton,
          viewBottomList);
    }
    // Example: if every view through past6MonthRadioButton is found but R.id.scrollBar is absent,
    // id still holds R.id.scrollBar. The message is then "Missing required view with ID: "
    // followed by a name of the form package:id/scrollBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
