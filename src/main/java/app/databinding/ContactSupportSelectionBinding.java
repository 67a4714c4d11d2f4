/*
 * Gives typed access to the views of the contact_support_selection_layout layout, so callers use
 * fields instead of repeated id lookups. inflate builds the view tree and hands its root to bind.
 * bind finds each required child by id, stops at the first absent one and throws an exception
 * naming it. Otherwise it returns an instance whose fields stay fixed for its lifetime. The root
 * must be a LinearLayout, and the main field refers to that same root object.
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

public final class ContactSupportSelectionBinding implements ViewBinding {
  /**
   * The root that getRoot returns. bind casts the incoming view to LinearLayout, so a root of any
   * other type fails with a ClassCastException and no instance is created.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCancelSub;

  @NonNull
  public final LinearLayout layoutFeature;

  @NonNull
  public final LinearLayout layoutFeedback;

  @NonNull
  public final LinearLayout layoutReportProblem;

  @NonNull
  public final LinearLayout layoutSubIssue;

  /**
   * Same object as rootView, not a separate child: bind fills it by casting the root rather than
   * by a lookup.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView tvCancelSub;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvFeature;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvReportProblem;

  @NonNull
  public final TextView tvSubIssue;

  /**
   * Private, so instances come only from bind, and only after bind has found every argument.
   */
  private ContactSupportSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCancelSub, @NonNull LinearLayout layoutFeature,
      @NonNull LinearLayout layoutFeedback, @NonNull LinearLayout layoutReportProblem,
      @NonNull LinearLayout layoutSubIssue, @NonNull LinearLayout main,
      @NonNull TextView tvCancelSub, @NonNull TextView tvDialogTitle, @NonNull TextView tvFeature,
      @NonNull TextView tvFeedback, @NonNull TextView tvReportProblem,
      @NonNull TextView tvSubIssue) {
    this.rootView = rootView;
    this.layoutCancelSub = layoutCancelSub;
    this.layoutFeature = layoutFeature;
    this.layoutFeedback = layoutFeedback;
    this.layoutReportProblem = layoutReportProblem;
    this.layoutSubIssue = layoutSubIssue;
    this.main = main;
    this.tvCancelSub = tvCancelSub;
    this.tvDialogTitle = tvDialogTitle;
    this.tvFeature = tvFeature;
    this.tvFeedback = tvFeedback;
    this.tvReportProblem = tvReportProblem;
    this.tvSubIssue = tvSubIssue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with false, so the parent only supplies layout parameters. The root is
   * then added by hand when attachToParent is set. Passing true with a null parent fails at
   * addView with a NullPointerException.
   */
  @NonNull
  public static ContactSupportSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_support_selection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores its id before the lookup, so a break carries that id out. For example, if
    // tvFeature is absent, the seven lookups before it succeed and the exception names tvFeature.
    // Later views are never searched.
    missingId: {
      id = R.id.layoutCancelSub;
      LinearLayout layoutCancelSub = ViewBindings.findChildViewById(rootView, id);
      if (layoutCancelSub == null) {
        break missingId;
      }

      id = R.id.layoutFeature;
      LinearLayout layoutFeature = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeature == null) {
        break missingId;
      }

      id = R.id.layoutFeedback;
      LinearLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      id = R.id.layoutReportProblem;
      LinearLayout layoutReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (layoutReportProblem == null) {
        break missingId;
      }

      id = R.id.layoutSubIssue;
      LinearLayout layoutSubIssue = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubIssue == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only beneath the root, so the root's own role is
      // taken by a cast instead of a lookup.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.tvCancelSub;
      TextView tvCancelSub = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelSub == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvFeature;
      TextView tvFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvReportProblem;
      TextView tvReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (tvReportProblem == null) {
        break missingId;
      }

      id = R.id.tvSubIssue;
      TextView tvSubIssue = ViewBindings.findChildViewById(rootView, id);
      if (tvSubIssue == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views. The root is passed twice, once as
      // rootView and once as main.
      return new ContactSupportSelectionBinding((LinearLayout) rootView, layoutCancelSub,
          layoutFeature, layoutFeedback, layoutReportProblem, layoutSubIssue, main, tvCancelSub,
          tvDialogTitle, tvFeature, tvFeedback, tvReportProblem, tvSubIssue);
    }
    // Turns the numeric id left by the break into its package:type/name resource string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled instance is ever returned; the first missing view aborts binding here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
