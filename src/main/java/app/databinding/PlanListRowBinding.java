/*
 * Gives typed access to the views of one plan_list_row layout. inflate builds the row, optionally
 * adds it to a parent, and passes it to bind. bind looks up all the required children by id, or
 * throws naming the first one that is missing. getRoot returns the outer LinearLayout.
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

public final class PlanListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearPlan;

  @NonNull
  public final LinearLayout linearTag;

  @NonNull
  public final TextView tvCurrent;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPlanName;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTag;

  /**
   * The constructor is private, and bind is its only caller, so every argument is already known to
   * be non-null.
   */
  private PlanListRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearPlan,
      @NonNull LinearLayout linearTag, @NonNull TextView tvCurrent, @NonNull TextView tvDuration,
      @NonNull TextView tvPlanName, @NonNull TextView tvPrice, @NonNull TextView tvTag) {
    this.rootView = rootView;
    this.linearPlan = linearPlan;
    this.linearTag = linearTag;
    this.tvCurrent = tvCurrent;
    this.tvDuration = tvDuration;
    this.tvPlanName = tvPlanName;
    this.tvPrice = tvPrice;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly. The inflater is told not to attach, so the row's own root is what gets bound; any
   * attaching happens afterwards, before bind runs.
   */
  @NonNull
  public static PlanListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.plan_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind accepts a row inflated elsewhere, as long as its root is a LinearLayout holding every id
   * below. A child of the wrong class fails with ClassCastException at the typed assignment.
   */
  @NonNull
  public static PlanListRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A break leaves this block with id holding the id that could not be found, and that id is
    // then reported below.
    missingId: {
      id = R.id.linearPlan;
      LinearLayout linearPlan = ViewBindings.findChildViewById(rootView, id);
      if (linearPlan == null) {
        break missingId;
      }

      id = R.id.linearTag;
      LinearLayout linearTag = ViewBindings.findChildViewById(rootView, id);
      if (linearTag == null) {
        break missingId;
      }

      id = R.id.tvCurrent;
      TextView tvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrent == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvPlanName;
      TextView tvPlanName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanName == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all the lookups have passed, so a missing
      // child is reported before a wrong root type would be.
      return new PlanListRowBinding((LinearLayout) rootView, linearPlan, linearTag, tvCurrent,
          tvDuration, tvPlanName, tvPrice, tvTag);
    }
    // This line is reached only via break. The numeric id is turned into its resource name so the
    // NullPointerException message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
