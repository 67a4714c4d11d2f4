/*
 * Wraps the contact_detail_fragment layout. inflate builds the tree and passes it to bind, which
 * finds the app bar, floating button, tab layout, view pager and toolbar by id and fails on the
 * first one that is absent. Three fields are named differently from their ids, and mainLayout is
 * the root itself rather than a child it looked up. Only the three-argument inflate exists here,
 * so callers always choose a parent and whether to attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.evdedor.timetracker.R;

public final class ContactDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FloatingActionButton btnFloating;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewpager;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter names follow the layout ids and are stored under shorter field names:
   * contactDetailTabLayout becomes tabLayout, contactDetailViewpager becomes viewpager and
   * toolBarLayoutPhone becomes toolbar.
   */
  private ContactDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull FloatingActionButton btnFloating,
      @NonNull TabLayout contactDetailTabLayout, @NonNull ViewPager contactDetailViewpager,
      @NonNull RelativeLayout mainLayout, @NonNull Toolbar toolBarLayoutPhone) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnFloating = btnFloating;
    this.tabLayout = contactDetailTabLayout;
    this.viewpager = contactDetailViewpager;
    this.mainLayout = mainLayout;
    this.toolbar = toolBarLayoutPhone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, parent must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.contact_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btnFloating;
      FloatingActionButton btnFloating = ViewBindings.findChildViewById(rootView, id);
      if (btnFloating == null) {
        break missingId;
      }

      id = R.id.contactDetailTabLayout;
      TabLayout contactDetailTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailTabLayout == null) {
        break missingId;
      }

      id = R.id.contactDetailViewpager;
      ViewPager contactDetailViewpager = ViewBindings.findChildViewById(rootView, id);
      if (contactDetailViewpager == null) {
        break missingId;
      }

      // mainLayout is the root cast to RelativeLayout rather than a lookup, so mainLayout and
      // getRoot return the same object, and no missing-id error can ever name it.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.toolBarLayoutPhone;
      Toolbar toolBarLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutPhone == null) {
        break missingId;
      }

      // The root is cast a second time here; a root of another type has already thrown
      // ClassCastException at the mainLayout step, before the toolbar lookup.
      return new ContactDetailFragmentBinding((RelativeLayout) rootView, appbar, btnFloating,
          contactDetailTabLayout, contactDetailViewpager, mainLayout, toolBarLayoutPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
