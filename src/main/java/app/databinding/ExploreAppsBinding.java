/*
 * Binds the views of the layout R.layout.activity_explore_moon_apps to typed fields, so callers
 * reach them without repeated lookups. Callers either inflate, which builds the view tree and can
 * attach it to a parent, or call bind on an existing tree, and both paths end in bind. bind looks
 * up seventeen child views by id in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException that names its id. The private constructor runs only when every
 * lookup succeeds, so each public field of a returned binding is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Every field is final and set once by the private constructor, so a binding stays tied to the one
 * view tree it was built from.
 */
public final class ExploreAppsBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ScrollView, so a root of any other type fails with
   * ClassCastException before this field is set.
   */
  private final ScrollView rootView;

  /**
   * Each public view field refers to a descendant of rootView, found by the id of the same name in
   * bind.
   */
  public final Button btnGetStarted;

  public final ImageView imgAutoSync;

  public final ImageView imgCloseEMA;

  public final ImageView imgEmaLogo;

  public final ImageView imgExploreAppsBanner;

  public final ImageView imgJustClickAway;

  public final ImageView imgNoAdditional;

  public final ImageView imgSameLogin;

  public final ConstraintLayout svMainPopup;

  public final TextView txtAutoSync;

  public final TextView txtDoYouTitle;

  public final TextView txtInvoices;

  public final TextView txtJustClickAway;

  public final TextView txtNoAdditional;

  public final TextView txtSameLogin;

  public final TextView txtSeamlessInv;

  public final TextView txtTitleSubText;

  private ExploreAppsBinding(@NonNull ScrollView rootView, @NonNull Button btnGetStarted,
      @NonNull ImageView imgAutoSync, @NonNull ImageView imgCloseEMA, @NonNull ImageView imgEmaLogo,
      @NonNull ImageView imgExploreAppsBanner, @NonNull ImageView imgJustClickAway,
      @NonNull ImageView imgNoAdditional, @NonNull ImageView imgSameLogin,
      @NonNull ConstraintLayout svMainPopup, @NonNull TextView txtAutoSync,
      @NonNull TextView txtDoYouTitle, @NonNull TextView txtInvoices,
      @NonNull TextView txtJustClickAway, @NonNull TextView txtNoAdditional,
      @NonNull TextView txtSameLogin, @NonNull TextView txtSeamlessInv,
      @NonNull TextView txtTitleSubText) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.imgAutoSync = imgAutoSync;
    this.imgCloseEMA = imgCloseEMA;
    this.imgEmaLogo = imgEmaLogo;
    this.imgExploreAppsBanner = imgExploreAppsBanner;
    this.imgJustClickAway = imgJustClickAway;
    this.imgNoAdditional = imgNoAdditional;
    this.imgSameLogin = imgSameLogin;
    this.svMainPopup = svMainPopup;
    this.txtAutoSync = txtAutoSync;
    this.txtDoYouTitle = txtDoYouTitle;
    this.txtInvoices = txtInvoices;
    this.txtJustClickAway = txtJustClickAway;
    this.txtNoAdditional = txtNoAdditional;
    this.txtSameLogin = txtSameLogin;
    this.txtSeamlessInv = txtSeamlessInv;
    this.txtTitleSubText = txtTitleSubText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExploreAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExploreAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // but leaves attaching to the step below.
    View root = inflater.inflate(R.layout.activity_explore_moon_apps, parent, false);
    // The view is added before bind runs, so if bind throws, the view stays attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated trees and trees passed in directly go through the same checks in bind.
    return bind(root);
  }

  @NonNull
  public static ExploreAppsBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips the remaining lookups and the return and lands on
    // the error path. Normal completion never reaches that path because the block ends in a
    // return.
    missingId: {
      id = R.id.btnGetStarted;
      // findChildViewById searches the children of rootView and their subtrees but never rootView
      // itself, and returns null when no view has the id.
      Button btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.imgAutoSync;
      ImageView imgAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (imgAutoSync == null) {
        break missingId;
      }

      id = R.id.imgCloseEMA;
      ImageView imgCloseEMA = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseEMA == null) {
        break missingId;
      }

      id = R.id.imgEmaLogo;
      ImageView imgEmaLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgEmaLogo == null) {
        break missingId;
      }

      id = R.id.imgExploreAppsBanner;
      ImageView imgExploreAppsBanner = ViewBindings.findChildViewById(rootView, id);
      if (imgExploreAppsBanner == null) {
        break missingId;
      }

      id = R.id.imgJustClickAway;
      ImageView imgJustClickAway = ViewBindings.findChildViewById(rootView, id);
      if (imgJustClickAway == null) {
        break missingId;
      }

      id = R.id.imgNoAdditional;
      ImageView imgNoAdditional = ViewBindings.findChildViewById(rootView, id);
      if (imgNoAdditional == null) {
        break missingId;
      }

      id = R.id.imgSameLogin;
      ImageView imgSameLogin = ViewBindings.findChildViewById(rootView, id);
      if (imgSameLogin == null) {
        break missingId;
      }

      id = R.id.svMainPopup;
      // The assignment casts the view to ConstraintLayout, so a view of another class under this
      // id raises ClassCastException, not the missing-view error.
      ConstraintLayout svMainPopup = ViewBindings.findChildViewById(rootView, id);
      if (svMainPopup == null) {
        break missingId;
      }

      id = R.id.txtAutoSync;
      TextView txtAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (txtAutoSync == null) {
        break missingId;
      }

      id = R.id.txtDoYouTitle;
      TextView txtDoYouTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDoYouTitle == null) {
        break missingId;
      }

      id = R.id.txtInvoices;
      TextView txtInvoices = ViewBindings.findChildViewById(rootView, id);
      if (txtInvoices == null) {
        break missingId;
      }

      id = R.id.txtJustClickAway;
      TextView txtJustClickAway = ViewBindings.findChildViewById(rootView, id);
      if (txtJustClickAway == null) {
        break missingId;
      }

      id = R.id.txtNoAdditional;
      TextView txtNoAdditional = ViewBindings.findChildViewById(rootView, id);
      if (txtNoAdditional == null) {
        break missingId;
      }

      id = R.id.txtSameLogin;
      TextView txtSameLogin = ViewBindings.findChildViewById(rootView, id);
      if (txtSameLogin == null) {
        break missingId;
      }

      id = R.id.txtSeamlessInv;
      TextView txtSeamlessInv = ViewBindings.findChildViewById(rootView, id);
      if (txtSeamlessInv == null) {
        break missingId;
      }

      id = R.id.txtTitleSubText;
      TextView txtTitleSubText = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleSubText == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null.
      return new ExploreAppsBinding((ScrollView) rootView, btnGetStarted, imgAutoSync, imgCloseEMA,
          imgEmaLogo, imgExploreAppsBanner, imgJustClickAway, imgNoAdditional, imgSameLogin,
          svMainPopup, txtAutoSync, txtDoYouTitle, txtInvoices, txtJustClickAway, txtNoAdditional,
          txtSameLogin, txtSeamlessInv, txtTitleSubText);
    }
    // getResourceName turns the int id into a "package:type/entry" string. For example, a missing
    // imgCloseEMA gives a name ending in ":id/imgCloseEMA".
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets an exception, not a null return, so a partly bound object is never handed
    // out.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
