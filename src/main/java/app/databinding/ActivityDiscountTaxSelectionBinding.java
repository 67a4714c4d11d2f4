/*
 * Holds typed references to the views of the activity_discount_tax_selection layout, whose
 * RelativeLayout root contains a check box, a FrameLayout, a LinearLayout, a nested
 * RelativeLayout, three text views and two plain views. Either inflate overload builds the view
 * tree and passes its root to bind. bind looks up each child by resource id in a fixed order and
 * stores it in a final field. The constructor is private, so bind is the only way an instance is
 * made. If an id is absent, bind stops at that id and throws instead of returning a partly filled
 * binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityDiscountTaxSelectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkInclusive;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final RelativeLayout layoutToolbar;

  /**
   * Bound from id tvCancel; doneText and toolbarTitle likewise come from tvDone and tvToolBar.
   */
  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView doneText;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Bound from id view, and bottomDivider from id view1; the field type is plain View, so only the
   * id has to match.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  private ActivityDiscountTaxSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox checkInclusive, @NonNull FrameLayout frameContainer,
      @NonNull LinearLayout layoutBottom, @NonNull RelativeLayout layoutToolbar,
      @NonNull TextView cancelText, @NonNull TextView doneText, @NonNull TextView toolbarTitle,
      @NonNull View topDivider, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.checkInclusive = checkInclusive;
    this.frameContainer = frameContainer;
    this.layoutBottom = layoutBottom;
    this.layoutToolbar = layoutToolbar;
    this.cancelText = cancelText;
    this.doneText = doneText;
    this.toolbarTitle = toolbarTitle;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiscountTaxSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached and the inflater has no parent to
    // build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscountTaxSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root rather than parent, which
    // bind then casts; attaching is done by hand afterwards, and that needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_discount_tax_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscountTaxSelectionBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup; when a lookup returns null the labelled block is left and
    // this id names the missing view.
    int id;
    missingId: {
      id = R.id.checkInclusive;
      AppCompatCheckBox checkInclusive = ViewBindings.findChildViewById(rootView, id);
      if (checkInclusive == null) {
        break missingId;
      }

      id = R.id.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layoutToolbar;
      RelativeLayout layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView doneText = ViewBindings.findChildViewById(rootView, id);
      if (doneText == null) {
        break missingId;
      }

      id = R.id.tvToolBar;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.view;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.view1;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast requires rootView to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new ActivityDiscountTaxSelectionBinding((RelativeLayout) rootView, checkInclusive,
          frameContainer, layoutBottom, layoutToolbar, cancelText, doneText, toolbarTitle,
          topDivider, bottomDivider);
    }
    // getResourceName gives the full package:type/entry name of the id that was not found under
    // rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
