/*
 * Wraps the root LinearLayout of the activity_color_picker layout together with its one required
 * child, the ColorPickerView11 found under the colorPicker ID. Both inflate overloads end in bind.
 * So a caller gets either a binding whose two views are both present or a NullPointerException
 * that names the missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Signature.ColorPickerView11;
import com.evdedor.timetracker.R;

public final class ActivityColorPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorPickerView11 colorPicker;

  private ActivityColorPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ColorPickerView11 colorPicker) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the layout root itself, which bind
    // needs. A parent, when given, still supplies layout parameters. attachToParent true requires
    // a non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.colorPicker;
      ColorPickerView11 colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even though the
      // child was found.
      return new ActivityColorPickerBinding((LinearLayout) rootView, colorPicker);
    }
    // Reached only by the break above. id still holds colorPicker's ID, so the message names that
    // view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
