/*
 * Binds the project task view-mode fragment layout: a LinearLayout root and twenty-four required
 * children. Among them are five image views, five LinearLayouts, two SegmentedButton views, a
 * SegmentedButtonGroup, a RelativeLayout, nine TextViews and a CustomViewPager. inflate builds the
 * tree and hands it to bind, which looks up each id below the root in declaration order. The first
 * null ends the search with a NullPointerException naming that id, and only a fully resolved set
 * reaches the private constructor. The resulting binding holds final references and keeps no other
 * state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.Utility.CustomViewPager;
import com.evdedor.timetracker.R;

public final class FragmentProjectTaskViewModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgArchive;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDoneEdit;

  @NonNull
  public final ImageView imgDuplicate;

  @NonNull
  public final ImageView imgUnArchive;

  @NonNull
  public final LinearLayout llCustomerDetail;

  @NonNull
  public final LinearLayout llEditDuplicate;

  @NonNull
  public final LinearLayout llHoursDetail;

  @NonNull
  public final LinearLayout llTaskAndTimeLogbuttons;

  @NonNull
  public final LinearLayout llViewPager;

  /**
   * SegmentedButton, SegmentedButtonGroup and CustomViewPager lookups succeed only if the view
   * inflated under each id is an instance of that declared class.
   */
  @NonNull
  public final SegmentedButton segmentedButtonTask;

  @NonNull
  public final SegmentedButton segmentedButtonTimeLog;

  @NonNull
  public final SegmentedButtonGroup segmentedFilterGroupProject;

  @NonNull
  public final RelativeLayout toolBarLayout;

  @NonNull
  public final TextView tvCustomer;

  @NonNull
  public final TextView tvCustomerTitle;

  @NonNull
  public final TextView tvHourlyRate;

  @NonNull
  public final TextView tvHourlyRateTitle;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvTotalBilledHours;

  @NonNull
  public final TextView tvTotalBilledHoursTitle;

  @NonNull
  public final TextView tvTotalHours;

  @NonNull
  public final TextView tvTotalHoursTitle;

  @NonNull
  public final CustomViewPager viewpagerProject;

  /**
   * Many parameters share a type (five ImageViews, five LinearLayouts, nine TextViews), so
   * swapping two of them at the call in bind still compiles but wires a field to the wrong view;
   * keep the argument order matched to this list.
   */
  private FragmentProjectTaskViewModeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgArchive, @NonNull ImageView imgBack, @NonNull ImageView imgDoneEdit,
      @NonNull ImageView imgDuplicate, @NonNull ImageView imgUnArchive,
      @NonNull LinearLayout llCustomerDetail, @NonNull LinearLayout llEditDuplicate,
      @NonNull LinearLayout llHoursDetail, @NonNull LinearLayout llTaskAndTimeLogbuttons,
      @NonNull LinearLayout llViewPager, @NonNull SegmentedButton segmentedButtonTask,
      @NonNull SegmentedButton segmentedButtonTimeLog,
      @NonNull SegmentedButtonGroup segmentedFilterGroupProject,
      @NonNull RelativeLayout toolBarLayout, @NonNull TextView tvCustomer,
      @NonNull TextView tvCustomerTitle, @NonNull TextView tvHourlyRate,
      @NonNull TextView tvHourlyRateTitle, @NonNull TextView tvItemName,
      @NonNull TextView tvTotalBilledHours, @NonNull TextView tvTotalBilledHoursTitle,
      @NonNull TextView tvTotalHours, @NonNull TextView tvTotalHoursTitle,
      @NonNull CustomViewPager viewpagerProject) {
    // Plain field assignments that touch no view, so the constructor cannot fail.
    this.rootView = rootView;
    this.imgArchive = imgArchive;
    this.imgBack = imgBack;
    this.imgDoneEdit = imgDoneEdit;
    this.imgDuplicate = imgDuplicate;
    this.imgUnArchive = imgUnArchive;
    this.llCustomerDetail = llCustomerDetail;
    this.llEditDuplicate = llEditDuplicate;
    this.llHoursDetail = llHoursDetail;
    this.llTaskAndTimeLogbuttons = llTaskAndTimeLogbuttons;
    this.llViewPager = llViewPager;
    this.segmentedButtonTask = segmentedButtonTask;
    this.segmentedButtonTimeLog = segmentedButtonTimeLog;
    this.segmentedFilterGroupProject = segmentedFilterGroupProject;
    this.toolBarLayout = toolBarLayout;
    this.tvCustomer = tvCustomer;
    this.tvCustomerTitle = tvCustomerTitle;
    this.tvHourlyRate = tvHourlyRate;
    this.tvHourlyRateTitle = tvHourlyRateTitle;
    this.tvItemName = tvItemName;
    this.tvTotalBilledHours = tvTotalBilledHours;
    this.tvTotalBilledHoursTitle = tvTotalBilledHoursTitle;
    this.tvTotalHours = tvTotalHours;
    this.tvTotalHoursTitle = tvTotalHoursTitle;
    this.viewpagerProject = viewpagerProject;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and attaches manually, so attachToParent true needs a non-null parent;
   * either way the new root goes straight to bind.
   */
  @NonNull
  public static FragmentProjectTaskViewModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_project_task_view_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, not only one from inflate, provided the root is a
   * LinearLayout and all twenty-four ids exist beneath it.
   */
  @NonNull
  public static FragmentProjectTaskViewModeBinding bind(@NonNull View rootView) {
    // Holds the id being searched; it is assigned before each lookup so the code after the labeled
    // block can report which view was missing.
    int id;
    missingId: {
      // Lookups run in field order, so a layout lacking both imgDuplicate and tvItemName reports
      // only imgDuplicate, the fourth of twenty-four, because the block is left at the first null.
      id = R.id.imgArchive;
      ImageView imgArchive = ViewBindings.findChildViewById(rootView, id);
      if (imgArchive == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDoneEdit;
      ImageView imgDoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgDoneEdit == null) {
        break missingId;
      }

      id = R.id.imgDuplicate;
      ImageView imgDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (imgDuplicate == null) {
        break missingId;
      }

      id = R.id.imgUnArchive;
      ImageView imgUnArchive = ViewBindings.findChildViewById(rootView, id);
      if (imgUnArchive == null) {
        break missingId;
      }

      // The five LinearLayouts follow the image views; a failure among them names the layout id,
      // since id is reassigned just before each search.
      id = R.id.llCustomerDetail;
      LinearLayout llCustomerDetail = ViewBindings.findChildViewById(rootView, id);
      if (llCustomerDetail == null) {
        break missingId;
      }

      id = R.id.llEditDuplicate;
      LinearLayout llEditDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (llEditDuplicate == null) {
        break missingId;
      }

      id = R.id.llHoursDetail;
      LinearLayout llHoursDetail = ViewBindings.findChildViewById(rootView, id);
      if (llHoursDetail == null) {
        break missingId;
      }

      id = R.id.llTaskAndTimeLogbuttons;
      LinearLayout llTaskAndTimeLogbuttons = ViewBindings.findChildViewById(rootView, id);
      if (llTaskAndTimeLogbuttons == null) {
        break missingId;
      }

      id = R.id.llViewPager;
      LinearLayout llViewPager = ViewBindings.findChildViewById(rootView, id);
      if (llViewPager == null) {
        break missingId;
      }

      // If any of the three segmented views was inflated as a different class, the typed
      // assignment throws ClassCastException instead of the missing-view error.
      id = R.id.segmentedButtonTask;
      SegmentedButton segmentedButtonTask = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonTask == null) {
        break missingId;
      }

      id = R.id.segmentedButtonTimeLog;
      SegmentedButton segmentedButtonTimeLog = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonTimeLog == null) {
        break missingId;
      }

      id = R.id.segmentedFilterGroupProject;
      SegmentedButtonGroup segmentedFilterGroupProject = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFilterGroupProject == null) {
        break missingId;
      }

      // The same R.id.toolBarLayout constant is searched by TaskListFragmentBinding for an
      // included layout, but each search is confined to the descendants of its own root.
      id = R.id.toolBarLayout;
      RelativeLayout toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }

      id = R.id.tvCustomer;
      TextView tvCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomer == null) {
        break missingId;
      }

      id = R.id.tvCustomerTitle;
      TextView tvCustomerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerTitle == null) {
        break missingId;
      }

      id = R.id.tvHourlyRate;
      TextView tvHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyRate == null) {
        break missingId;
      }

      id = R.id.tvHourlyRateTitle;
      TextView tvHourlyRateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyRateTitle == null) {
        break missingId;
      }

      id = R.id.tvItemName;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tvTotalBilledHours;
      TextView tvTotalBilledHours = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalBilledHours == null) {
        break missingId;
      }

      id = R.id.tvTotalBilledHoursTitle;
      TextView tvTotalBilledHoursTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalBilledHoursTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalHours;
      TextView tvTotalHours = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalHours == null) {
        break missingId;
      }

      id = R.id.tvTotalHoursTitle;
      TextView tvTotalHoursTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalHoursTitle == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor below means all twenty-four children
      // were found.
      id = R.id.viewpagerProject;
      CustomViewPager viewpagerProject = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerProject == null) {
        break missingId;
      }

      // The root cast happens only here, after every lookup, so a root that is not a LinearLayout
      // throws ClassCastException rather than the missing-view exception.
      return new FragmentProjectTaskViewModeBinding((LinearLayout) rootView, imgArchive, imgBack,
          imgDoneEdit, imgDuplicate, imgUnArchive, llCustomerDetail, llEditDuplicate,
          llHoursDetail, llTaskAndTimeLogbuttons, llViewPager, segmentedButtonTask,
          segmentedButtonTimeLog, segmentedFilterGroupProject, toolBarLayout, tvCustomer,
          tvCustomerTitle, tvHourlyRate, tvHourlyRateTitle, tvItemName, tvTotalBilledHours,
          tvTotalBilledHoursTitle, tvTotalHours, tvTotalHoursTitle, viewpagerProject);
    }
    // getResourceName converts the numeric id to its package:type/entry name; for example, the id
    // for tvHourlyRate yields a name ending in id/tvHourlyRate, which the message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
