/*
 * Binds one row of the project_task_list_row layout: a LinearLayout root containing a check box,
 * an image, four LinearLayouts and three text views. inflate builds the row and bind resolves nine
 * ids in order, so a row view must contain all of them. The first one missing stops bind with an
 * exception that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ProjectTaskListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The platform android.widget.CheckBox, not the AppCompatCheckBox used by other bindings in this
   * package.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView infoImage;

  @NonNull
  public final LinearLayout checkBoxLayout;

  /**
   * mainLayout comes from id mainLayout and mainLinear from id main_linear; like checkBoxLayout
   * and secondLayout they are LinearLayouts, so a mix-up of ids would not show as a type error.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final LinearLayout mainLinear;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final TextView mainNameText;

  @NonNull
  public final TextView smallText;

  /**
   * Bound from id tvTimelogVal.
   */
  @NonNull
  public final TextView timelogText;

  private ProjectTaskListRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull ImageView infoImage, @NonNull LinearLayout checkBoxLayout,
      @NonNull LinearLayout mainLayout, @NonNull LinearLayout mainLinear,
      @NonNull LinearLayout secondLayout, @NonNull TextView mainNameText, @NonNull TextView smallText,
      @NonNull TextView timelogText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.infoImage = infoImage;
    this.checkBoxLayout = checkBoxLayout;
    this.mainLayout = mainLayout;
    this.mainLinear = mainLinear;
    this.secondLayout = secondLayout;
    this.mainNameText = mainNameText;
    this.smallText = smallText;
    this.timelogText = timelogText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectTaskListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is created unattached and added to parent only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.project_task_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectTaskListRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.imgInfo;
      ImageView infoImage = ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      id = R.id.layoutCheckBox;
      LinearLayout checkBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxLayout == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.main_linear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.secondLayout;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.tvMainName;
      TextView mainNameText = ViewBindings.findChildViewById(rootView, id);
      if (mainNameText == null) {
        break missingId;
      }

      id = R.id.tvSmall;
      TextView smallText = ViewBindings.findChildViewById(rootView, id);
      if (smallText == null) {
        break missingId;
      }

      id = R.id.tvTimelogVal;
      TextView timelogText = ViewBindings.findChildViewById(rootView, id);
      if (timelogText == null) {
        break missingId;
      }

      // All nine lookups passed; the root cast requires a LinearLayout and throws
      // ClassCastException otherwise.
      return new ProjectTaskListRowBinding((LinearLayout) rootView, checkBox, infoImage,
          checkBoxLayout, mainLayout, mainLinear, secondLayout, mainNameText, smallText,
          timelogText);
    }
    // id holds the id of the lookup that failed, which getResourceName turns into its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
