/*
 * Binds the R.layout.imageview_textview_layout row so that eleven children found by id, plus the
 * root, are held in final fields. inflate creates the tree and calls bind. bind finds each child
 * by id under the root and stops at the first one missing; otherwise it builds the binding through
 * the private constructor. The root LinearLayout is exposed both through getRoot and as llAllRow.
 * Several public fields carry names that differ from their layout ids, so the mapping is visible
 * only in bind and the constructor.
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

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.evdedor.timetracker.R;

public final class ImageviewTextviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final LinearLayout checkRelative;

  /**
   * Found under R.id.com_checkBox and passed in as comCheckBox.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView infoImage;

  /**
   * Typed as the Material CircularRevealCardView, so the view with R.id.imgLayout must be that
   * class or a subclass, or the generic lookup fails with ClassCastException at assignment.
   */
  @NonNull
  public final CircularRevealCardView imageLayout;

  @NonNull
  public final LinearLayout nameInitialLayout;

  @NonNull
  public final LinearLayout backgroundLayout;

  @NonNull
  public final LinearLayout llAllRow;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView nameInitial;

  @NonNull
  public final TextView status;

  /**
   * Parameter names follow the layout ids and are mapped onto the renamed fields here, e.g. img to
   * image, imgInfo to infoImage and tvStatus to status. Keep the parameter order identical to the
   * call at the end of bind.
   */
  private ImageviewTextviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View bottomDivider, @NonNull LinearLayout checkRelative,
      @NonNull CheckBox comCheckBox, @NonNull ImageView img, @NonNull ImageView imgInfo,
      @NonNull CircularRevealCardView imgLayout, @NonNull LinearLayout layoutWithNameInitial,
      @NonNull LinearLayout linearBackground, @NonNull LinearLayout llAllRow, @NonNull TextView tv,
      @NonNull TextView tvNameInitial, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.checkRelative = checkRelative;
    this.checkBox = comCheckBox;
    this.image = img;
    this.infoImage = imgInfo;
    this.imageLayout = imgLayout;
    this.nameInitialLayout = layoutWithNameInitial;
    this.backgroundLayout = linearBackground;
    this.llAllRow = llAllRow;
    this.text = tv;
    this.nameInitial = tvNameInitial;
    this.status = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageviewTextviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still uses parent for layout params. Attaching is done
    // by addView below, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.imageview_textview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageviewTextviewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check jumps past the return to the error lines, with id still holding the
    // id that was just looked up.
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.check_relative;
      LinearLayout checkRelative = ViewBindings.findChildViewById(rootView, id);
      if (checkRelative == null) {
        break missingId;
      }

      id = R.id.com_checkBox;
      CheckBox comCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (comCheckBox == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.imgInfo;
      ImageView imgInfo = ViewBindings.findChildViewById(rootView, id);
      if (imgInfo == null) {
        break missingId;
      }

      id = R.id.imgLayout;
      CircularRevealCardView imgLayout = ViewBindings.findChildViewById(rootView, id);
      if (imgLayout == null) {
        break missingId;
      }

      id = R.id.layoutWithNameInitial;
      LinearLayout layoutWithNameInitial = ViewBindings.findChildViewById(rootView, id);
      if (layoutWithNameInitial == null) {
        break missingId;
      }

      id = R.id.linearBackground;
      LinearLayout linearBackground = ViewBindings.findChildViewById(rootView, id);
      if (linearBackground == null) {
        break missingId;
      }

      // The row itself needs no lookup, because findChildViewById only searches children; the root
      // is cast and reused, so llAllRow and rootView are the same object.
      LinearLayout llAllRow = (LinearLayout) rootView;

      id = R.id.tv;
      TextView tv = ViewBindings.findChildViewById(rootView, id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tvNameInitial;
      TextView tvNameInitial = ViewBindings.findChildViewById(rootView, id);
      if (tvNameInitial == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ImageviewTextviewLayoutBinding((LinearLayout) rootView, bottomDivider,
          checkRelative, comCheckBox, img, imgInfo, imgLayout, layoutWithNameInitial,
          linearBackground, llAllRow, tv, tvNameInitial, tvStatus);
    }
    // Reports the missing view by its resource name, e.g. the name of R.id.tvStatus when only that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
