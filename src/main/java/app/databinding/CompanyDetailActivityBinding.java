/*
 * Gives typed access to the seven child views of the company_detail_activity layout, whose root is
 * a LinearLayout. inflate parses the layout without attaching it and hands the tree to bind. bind
 * resolves each id in declaration order and either constructs the binding or throws, naming the
 * first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class CompanyDetailActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A reference only; the binding puts no content into this FrameLayout, so anything shown in it
   * must be added by the caller.
   */
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgEdit;

  @NonNull
  public final LinearLayout llEditCompany;

  @NonNull
  public final RelativeLayout mainToolBar;

  @NonNull
  public final TextView textToolbarTitle;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private CompanyDetailActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameContainer, @NonNull ImageView imgBack,
      @NonNull ImageView imgDelete, @NonNull ImageView imgEdit,
      @NonNull LinearLayout llEditCompany, @NonNull RelativeLayout mainToolBar,
      @NonNull TextView textToolbarTitle) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.imgBack = imgBack;
    this.imgDelete = imgDelete;
    this.imgEdit = imgEdit;
    this.llEditCompany = llEditCompany;
    this.mainToolBar = mainToolBar;
    this.textToolbarTitle = textToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompanyDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompanyDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout root and the parent only supplies
    // LayoutParams; the addView below attaches the root when asked.
    View root = inflater.inflate(R.layout.company_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompanyDetailActivityBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing breaks out with its id.
    int id;
    // A failed lookup leaves id at that step's id. For example, a layout lacking mainToolBar
    // passes five lookups and breaks with id equal to R.id.mainToolBar.
    missingId: {
      id = R.id.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      ImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.llEditCompany;
      LinearLayout llEditCompany = ViewBindings.findChildViewById(rootView, id);
      if (llEditCompany == null) {
        break missingId;
      }

      id = R.id.mainToolBar;
      RelativeLayout mainToolBar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolBar == null) {
        break missingId;
      }

      id = R.id.textToolbarTitle;
      TextView textToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textToolbarTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all seven children were found, so a root of
      // another class shows up as ClassCastException, not as the missing-view error.
      return new CompanyDetailActivityBinding((LinearLayout) rootView, frameContainer, imgBack,
          imgDelete, imgEdit, llEditCompany, mainToolBar, textToolbarTitle);
    }
    // Only one of the seven child ids checked above can reach this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
