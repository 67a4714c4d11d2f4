/*
 * Turns the contact_project_filter_fragment layout into typed view references. inflate builds the
 * view tree without attaching it, adds it to the parent when asked, and passes it to bind. bind
 * finds eleven required children by id and either wraps them with the RelativeLayout root or
 * throws. All references are fixed at construction, so a binding stays tied to one inflated tree.
 * Several fields differ from their ids: searchView comes from R.id.imgSearch, customerButton and
 * projectButton from the two segmented button ids, filterGroup from R.id.segmentedFilterGroup, and
 * viewPager from R.id.viewpager.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.Utility.CustomViewPager;
import com.evdedor.timetracker.R;

public final class ContactProjectFilterBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the given root to RelativeLayout, so a layout whose
   * top view has another type fails with ClassCastException before any binding exists.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final LinearLayout linear0;

  @NonNull
  public final LinearLayout linear1;

  @NonNull
  public final Button resetBtn;

  @NonNull
  public final SegmentedButton customerButton;

  @NonNull
  public final SegmentedButton projectButton;

  @NonNull
  public final SegmentedButtonGroup filterGroup;

  @NonNull
  public final View viewLower;

  @NonNull
  public final CustomViewPager viewPager;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null. Arguments
   * are positional, and bind must pass them in this same order, because views of the same type,
   * such as the two Buttons or the two LinearLayouts, would otherwise be bound to each other's
   * fields without any compile error.
   */
  private ContactProjectFilterBinding(@NonNull RelativeLayout rootView, @NonNull Button applyBtn,
      @NonNull ImageView closeBtn, @NonNull SearchView imgSearch, @NonNull LinearLayout linear0,
      @NonNull LinearLayout linear1, @NonNull Button resetBtn,
      @NonNull SegmentedButton segmentedButtonCustomer,
      @NonNull SegmentedButton segmentedButtonProject,
      @NonNull SegmentedButtonGroup segmentedFilterGroup, @NonNull View viewLower,
      @NonNull CustomViewPager viewpager) {
    this.rootView = rootView;
    this.applyBtn = applyBtn;
    this.closeBtn = closeBtn;
    this.searchView = imgSearch;
    this.linear0 = linear0;
    this.linear1 = linear1;
    this.resetBtn = resetBtn;
    this.customerButton = segmentedButtonCustomer;
    this.projectButton = segmentedButtonProject;
    this.filterGroup = segmentedFilterGroup;
    this.viewLower = viewLower;
    this.viewPager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactProjectFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the parent, when non-null, only supplies layout parameters for the new
    // root; attaching is done separately below.
    View root = inflater.inflate(R.layout.contact_project_filter_fragment, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactProjectFilterBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing id is reported after the block.
    int id;
    // Lookups run in alphabetical order of id name, so when several views are missing the one
    // reported is the alphabetically first. Each break leaves id holding the id that was not
    // found.
    missingId: {
      id = R.id.applyBtn;
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.imgSearch;
      SearchView imgSearch = ViewBindings.findChildViewById(rootView, id);
      if (imgSearch == null) {
        break missingId;
      }

      id = R.id.linear0;
      LinearLayout linear0 = ViewBindings.findChildViewById(rootView, id);
      if (linear0 == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
      if (linear1 == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.segmentedButtonCustomer;
      SegmentedButton segmentedButtonCustomer = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonCustomer == null) {
        break missingId;
      }

      id = R.id.segmentedButtonProject;
      SegmentedButton segmentedButtonProject = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonProject == null) {
        break missingId;
      }

      id = R.id.segmentedFilterGroup;
      SegmentedButtonGroup segmentedFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFilterGroup == null) {
        break missingId;
      }

      id = R.id.viewLower;
      View viewLower = ViewBindings.findChildViewById(rootView, id);
      if (viewLower == null) {
        break missingId;
      }

      id = R.id.viewpager;
      CustomViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new ContactProjectFilterBinding((RelativeLayout) rootView, applyBtn, closeBtn,
          imgSearch, linear0, linear1, resetBtn, segmentedButtonCustomer, segmentedButtonProject,
          segmentedFilterGroup, viewLower, viewpager);
    }
    // For example, if closeBtn is absent, id still equals R.id.closeBtn. getResourceName turns it
    // into its full package:type/entry name, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
