/*
 * Binds the new/edit contact layout: a RelativeLayout root holding an AppBarLayout, a Toolbar, a
 * TabLayout and a ViewPager. inflate creates the tree, and bind resolves the four children by id.
 * bind throws NullPointerException naming the first one missing, or builds the binding when all
 * are present.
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
import com.google.android.material.tabs.TabLayout;
import com.evdedor.timetracker.R;

public final class NewEditContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TabLayout newEditContactTabLayout;

  @NonNull
  public final ViewPager newEditContactViewPager;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * from a lookup.
   */
  @NonNull
  public final RelativeLayout rlMainContact;

  @NonNull
  public final Toolbar toolBarLayoutPhone;

  private NewEditContactBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull TabLayout newEditContactTabLayout, @NonNull ViewPager newEditContactViewPager,
      @NonNull RelativeLayout rlMainContact, @NonNull Toolbar toolBarLayoutPhone) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.newEditContactTabLayout = newEditContactTabLayout;
    this.newEditContactViewPager = newEditContactViewPager;
    this.rlMainContact = rlMainContact;
    this.toolBarLayoutPhone = toolBarLayoutPhone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewEditContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching by addView needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.new_edit_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewEditContactBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view, and lookups
    // after that point are skipped.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.newEditContactTabLayout;
      TabLayout newEditContactTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (newEditContactTabLayout == null) {
        break missingId;
      }

      id = R.id.newEditContactViewPager;
      ViewPager newEditContactViewPager = ViewBindings.findChildViewById(rootView, id);
      if (newEditContactViewPager == null) {
        break missingId;
      }

      // No lookup: the root itself is rlMainContact, so the layout's top-level element must be a
      // RelativeLayout or this cast throws ClassCastException.
      RelativeLayout rlMainContact = (RelativeLayout) rootView;

      id = R.id.toolBarLayoutPhone;
      Toolbar toolBarLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutPhone == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. rootView and rlMainContact receive the same
      // object.
      return new NewEditContactBinding((RelativeLayout) rootView, appbar, newEditContactTabLayout,
          newEditContactViewPager, rlMainContact, toolBarLayoutPhone);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
