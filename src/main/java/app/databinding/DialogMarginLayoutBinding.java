/*
 * Binds the margin dialog layout: a NestedScrollView root holding four text inputs for top,
 * bottom, left and right, a title, a done image and one more image. inflate creates the tree from
 * R.layout.dialog_margin_layout, and bind resolves twelve children in order. bind constructs the
 * binding only when all twelve exist; otherwise it throws NullPointerException naming the first
 * missing id. Each edit field and its TextInputLayout are separate fields: text is read from the
 * edt fields, while hints and errors belong to the tv wrappers.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.timetracker.R;

public final class DialogMarginLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView actionDone;

  @NonNull
  public final TextInputEditText edtBottom;

  @NonNull
  public final TextInputEditText edtLeft;

  @NonNull
  public final TextInputEditText edtRight;

  @NonNull
  public final TextInputEditText edtTop;

  /**
   * Looked up by the snake_case id img_sync_setting, unlike the camelCase ids used elsewhere in
   * this layout.
   */
  @NonNull
  public final ImageView imgSyncSetting;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Despite the tv prefix, tvBottom, tvLeft, tvRight and tvTop are TextInputLayout wrappers, not
   * TextViews. Only tvDialogTitle is a TextView.
   */
  @NonNull
  public final TextInputLayout tvBottom;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextInputLayout tvLeft;

  @NonNull
  public final TextInputLayout tvRight;

  @NonNull
  public final TextInputLayout tvTop;

  private DialogMarginLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView actionDone, @NonNull TextInputEditText edtBottom,
      @NonNull TextInputEditText edtLeft, @NonNull TextInputEditText edtRight,
      @NonNull TextInputEditText edtTop, @NonNull ImageView imgSyncSetting,
      @NonNull LinearLayout mainLayout, @NonNull TextInputLayout tvBottom,
      @NonNull TextView tvDialogTitle, @NonNull TextInputLayout tvLeft,
      @NonNull TextInputLayout tvRight, @NonNull TextInputLayout tvTop) {
    this.rootView = rootView;
    this.actionDone = actionDone;
    this.edtBottom = edtBottom;
    this.edtLeft = edtLeft;
    this.edtRight = edtRight;
    this.edtTop = edtTop;
    this.imgSyncSetting = imgSyncSetting;
    this.mainLayout = mainLayout;
    this.tvBottom = tvBottom;
    this.tvDialogTitle = tvDialogTitle;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
    this.tvTop = tvTop;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMarginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only. The root is attached by addView below, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_margin_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMarginLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run alphabetically by id, and id is set before each one so a break leaves it naming
    // the absent view. If edtLeft and tvTop were both missing, the message would name edtLeft.
    missingId: {
      id = R.id.actionDone;
      ImageView actionDone = ViewBindings.findChildViewById(rootView, id);
      if (actionDone == null) {
        break missingId;
      }

      id = R.id.edtBottom;
      TextInputEditText edtBottom = ViewBindings.findChildViewById(rootView, id);
      if (edtBottom == null) {
        break missingId;
      }

      id = R.id.edtLeft;
      TextInputEditText edtLeft = ViewBindings.findChildViewById(rootView, id);
      if (edtLeft == null) {
        break missingId;
      }

      id = R.id.edtRight;
      TextInputEditText edtRight = ViewBindings.findChildViewById(rootView, id);
      if (edtRight == null) {
        break missingId;
      }

      id = R.id.edtTop;
      TextInputEditText edtTop = ViewBindings.findChildViewById(rootView, id);
      if (edtTop == null) {
        break missingId;
      }

      id = R.id.img_sync_setting;
      ImageView imgSyncSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgSyncSetting == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.tvBottom;
      TextInputLayout tvBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvBottom == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      TextInputLayout tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRight;
      TextInputLayout tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tvTop;
      TextInputLayout tvTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTop == null) {
        break missingId;
      }

      // Reached only if all twelve views were found, so every field is non-null.
      return new DialogMarginLayoutBinding((NestedScrollView) rootView, actionDone, edtBottom,
          edtLeft, edtRight, edtTop, imgSyncSetting, mainLayout, tvBottom, tvDialogTitle, tvLeft,
          tvRight, tvTop);
    }
    // getResourceName gives the id's full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
