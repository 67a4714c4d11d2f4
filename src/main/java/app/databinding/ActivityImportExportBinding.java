/*
 * Wraps the import/export screen's layout so callers get typed references instead of calling
 * findViewById. Both inflate overloads load R.layout.activity_import_export and pass the root to
 * bind. bind is the only way to get an instance, because the constructor is private. It succeeds
 * only when the root is a FrameLayout and both child ids are found beneath it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityImportExportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final WebView wvExcel;

  private ActivityImportExportBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull WebView wvExcel) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.wvExcel = wvExcel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportExportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the inflated root gets no container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a non-null parent only supplies layout params and the
    // returned view is the layout's own root, which bind needs. Attaching happens below. A null
    // parent with attachToParent true throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.activity_import_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportExportBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup does break missingId, which skips the return and reaches the exception with
    // id still naming that view.
    missingId: {
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.wvExcel;
      WebView wvExcel = ViewBindings.findChildViewById(rootView, id);
      if (wvExcel == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after both children
      // were found.
      return new ActivityImportExportBinding((FrameLayout) rootView, frameLayout, wvExcel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
