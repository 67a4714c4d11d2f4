/*
 * Gives typed access to the template activity layout: a LinearLayout root plus ten required
 * children, namely image views, a SearchView, nested layouts, a FrameLayout and two TextViews.
 * Callers either inflate a new tree or pass an existing one to bind. bind resolves the ten ids in
 * a fixed order, stops at the first one not found with a NullPointerException naming it, and
 * builds the binding only when all are present. All fields are final and set once, so a binding
 * never changes after bind returns.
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
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDone;

  @NonNull
  public final ImageView imgDown;

  @NonNull
  public final LinearLayout imgFilter;

  @NonNull
  public final SearchView imgSearch;

  @NonNull
  public final RelativeLayout mainToolBar;

  @NonNull
  public final FrameLayout templateFrameLayout;

  @NonNull
  public final LinearLayout templateSelectionLayout;

  @NonNull
  public final TextView tvFilterName;

  @NonNull
  public final TextView tvTemplateName;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private ActivityTemplateBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBack,
      @NonNull ImageView imgDone, @NonNull ImageView imgDown, @NonNull LinearLayout imgFilter,
      @NonNull SearchView imgSearch, @NonNull RelativeLayout mainToolBar,
      @NonNull FrameLayout templateFrameLayout, @NonNull LinearLayout templateSelectionLayout,
      @NonNull TextView tvFilterName, @NonNull TextView tvTemplateName) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.imgDone = imgDone;
    this.imgDown = imgDown;
    this.imgFilter = imgFilter;
    this.imgSearch = imgSearch;
    this.mainToolBar = mainToolBar;
    this.templateFrameLayout = templateFrameLayout;
    this.templateSelectionLayout = templateSelectionLayout;
    this.tvFilterName = tvFilterName;
    this.tvTemplateName = tvTemplateName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and false, so the root comes back
   * unattached.
   */
  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, though a non-null parent still supplies the
    // layout params for the root; attachment happens by hand below.
    View root = inflater.inflate(R.layout.activity_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateBinding bind(@NonNull View rootView) {
    // Each lookup assigns id first, so when a null result breaks out of the labeled block id still
    // holds the missing view's id; for example, if imgBack through imgSearch resolve but
    // mainToolBar does not, the message names mainToolBar's resource.
    int id;
    missingId: {
      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDone;
      ImageView imgDone = ViewBindings.findChildViewById(rootView, id);
      if (imgDone == null) {
        break missingId;
      }

      id = R.id.imgDown;
      ImageView imgDown = ViewBindings.findChildViewById(rootView, id);
      if (imgDown == null) {
        break missingId;
      }

      id = R.id.imgFilter;
      // findChildViewById returns the declared type through an unchecked cast, so a view of
      // another class under this id fails with ClassCastException at this assignment rather than
      // being skipped.
      LinearLayout imgFilter = ViewBindings.findChildViewById(rootView, id);
      if (imgFilter == null) {
        break missingId;
      }

      id = R.id.imgSearch;
      SearchView imgSearch = ViewBindings.findChildViewById(rootView, id);
      if (imgSearch == null) {
        break missingId;
      }

      id = R.id.mainToolBar;
      RelativeLayout mainToolBar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolBar == null) {
        break missingId;
      }

      id = R.id.templateFrameLayout;
      FrameLayout templateFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateFrameLayout == null) {
        break missingId;
      }

      id = R.id.templateSelectionLayout;
      LinearLayout templateSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateSelectionLayout == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      TextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      id = R.id.tvTemplateName;
      TextView tvTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateName == null) {
        break missingId;
      }

      // The root cast runs only after all ten lookups succeed, so a root that is not a
      // LinearLayout surfaces as ClassCastException here.
      return new ActivityTemplateBinding((LinearLayout) rootView, imgBack, imgDone, imgDown,
          imgFilter, imgSearch, mainToolBar, templateFrameLayout, templateSelectionLayout,
          tvFilterName, tvTemplateName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
