/*
 * Binds the time log detail layout, R.layout.timelog_detail_fragment_new, to typed fields. inflate
 * loads that layout, optionally adds it to a parent, and passes the root to bind. bind looks up
 * nine children by id in a fixed order, then calls the private constructor. The field layoutHeader
 * is filled from R.id.headerLayout, so field and id names differ there. Both the phone and tablet
 * toolbar layouts are required, and the first missing id raises a NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class TimelogDetailFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view passed to bind rather than a child found by id.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.headerLayout, so a missing view is reported as headerLayout, not
   * layoutHeader.
   */
  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutNotesHeader;

  /**
   * Found by id beneath the root, so it is a nested LinearLayout distinct from rootView.
   */
  @NonNull
  public final LinearLayout mainLayout;

  /**
   * This and toolBarLayoutTablet are both required. bind throws if the layout lacks either one,
   * regardless of device.
   */
  @NonNull
  public final LinearLayout toolBarLayoutPhone;

  @NonNull
  public final LinearLayout toolBarLayoutTablet;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvNotesHeader;

  /**
   * Plain View type, so any widget class under R.id.viewNotes is accepted.
   */
  @NonNull
  public final View viewNotes;

  /**
   * Private, and only bind calls it. The headerLayout parameter is stored into the layoutHeader
   * field.
   */
  private TimelogDetailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout layoutNotes,
      @NonNull LinearLayout layoutNotesHeader, @NonNull LinearLayout mainLayout,
      @NonNull LinearLayout toolBarLayoutPhone, @NonNull LinearLayout toolBarLayoutTablet,
      @NonNull TextView tvNotes, @NonNull TextView tvNotesHeader, @NonNull View viewNotes) {
    this.rootView = rootView;
    this.layoutHeader = headerLayout;
    this.layoutNotes = layoutNotes;
    this.layoutNotesHeader = layoutNotesHeader;
    this.mainLayout = mainLayout;
    this.toolBarLayoutPhone = toolBarLayoutPhone;
    this.toolBarLayoutTablet = toolBarLayoutTablet;
    this.tvNotes = tvNotes;
    this.tvNotesHeader = tvNotesHeader;
    this.viewNotes = viewNotes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelogDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root bind needs, while a non-null
    // parent provides layout params. attachToParent true with a null parent throws
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.timelog_detail_fragment_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelogDetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, skipping construction and leaving id set to the
    // missing view.
    missingId: {
      // Lookups run in this order, so when several views are missing, the first one here is
      // reported. A view of a different class under an id throws ClassCastException rather than
      // yielding null.
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutNotesHeader;
      LinearLayout layoutNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotesHeader == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.toolBarLayoutPhone;
      LinearLayout toolBarLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutPhone == null) {
        break missingId;
      }

      id = R.id.toolBarLayoutTablet;
      LinearLayout toolBarLayoutTablet = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayoutTablet == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tvNotesHeader;
      TextView tvNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesHeader == null) {
        break missingId;
      }

      id = R.id.viewNotes;
      View viewNotes = ViewBindings.findChildViewById(rootView, id);
      if (viewNotes == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; a different root class throws ClassCastException
      // even though every child was found.
      return new TimelogDetailFragmentBinding((LinearLayout) rootView, headerLayout, layoutNotes,
          layoutNotesHeader, mainLayout, toolBarLayoutPhone, toolBarLayoutTablet, tvNotes,
          tvNotesHeader, viewNotes);
    }
    // Example: if headerLayout through toolBarLayoutPhone are found but toolBarLayoutTablet is
    // not, id equals R.id.toolBarLayoutTablet. The message ends with a name of the form
    // package:id/toolBarLayoutTablet.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
