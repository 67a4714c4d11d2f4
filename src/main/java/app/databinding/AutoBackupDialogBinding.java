/*
 * Binds the auto-backup dialog layout to typed view fields. inflate builds the view tree and hands
 * its root to bind, which looks up each required child by ID; the private constructor then stores
 * the root plus sixteen views. If any lookup fails, binding stops with a NullPointerException that
 * names the missing ID, so a returned instance has every field non-null. Fields are final and set
 * once, and the class holds no other state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class AutoBackupDialogBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. It is the inflated view itself cast to
   * RelativeLayout, not one of the looked-up children.
   */
  private final RelativeLayout rootView;

  public final EditText lastBackUpEditText;

  public final TextInputLayout keepLastBackUpInputLayout;

  public final LinearLayout contentLayout;

  public final LinearLayout locationLayout;

  public final LinearLayout loaderLayout;

  public final RadioButton dailyRadioButton;

  public final RadioButton monthlyRadioButton;

  public final RadioButton offRadioButton;

  public final RadioButton weeklyRadioButton;

  public final RadioGroup intervalRadioGroup;

  public final EditText backUpFilePathEditText;

  public final TextView cancelText;

  public final TextView doneText;

  public final TextView pleaseWaitText;

  public final TextView autoBackupText;

  public final TextView locationText;

  /**
   * Private, so instances come only from bind, which guarantees every argument has been found. The
   * argument order must match the call at the end of bind.
   */
  private AutoBackupDialogBinding(RelativeLayout rootView, EditText lastBackUpEditText,
      TextInputLayout keepLastBackUpInputLayout, LinearLayout contentLayout,
      LinearLayout locationLayout, LinearLayout loaderLayout, RadioButton dailyRadioButton,
      RadioButton monthlyRadioButton, RadioButton offRadioButton, RadioButton weeklyRadioButton,
      RadioGroup intervalRadioGroup, EditText backUpFilePathEditText, TextView cancelText,
      TextView doneText, TextView pleaseWaitText, TextView autoBackupText, TextView locationText) {
    this.rootView = rootView;
    this.lastBackUpEditText = lastBackUpEditText;
    this.keepLastBackUpInputLayout = keepLastBackUpInputLayout;
    this.contentLayout = contentLayout;
    this.locationLayout = locationLayout;
    this.loaderLayout = loaderLayout;
    this.dailyRadioButton = dailyRadioButton;
    this.monthlyRadioButton = monthlyRadioButton;
    this.offRadioButton = offRadioButton;
    this.weeklyRadioButton = weeklyRadioButton;
    this.intervalRadioGroup = intervalRadioGroup;
    this.backUpFilePathEditText = backUpFilePathEditText;
    this.cancelText = cancelText;
    this.doneText = doneText;
    this.pleaseWaitText = pleaseWaitText;
    this.autoBackupText = autoBackupText;
    this.locationText = locationText;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false even when a parent is given, so the parent only supplies
   * layout parameters for the root; addView does the attaching afterwards. If attachToParent is
   * true, parent must be non-null, or addView throws NullPointerException.
   */
  public static AutoBackupDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_auto_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in a fixed order and writes each ID into id before its lookup, so a break
   * leaves id holding the first one not found. For example, if radioButtonDaily is absent, the
   * five earlier lookups succeed, id is R.id.radioButtonDaily at the break, and the thrown message
   * names that resource.
   */
  public static AutoBackupDialogBinding bind(View rootView) {
    int id;
    // Labeled block that gives every failure a single exit: any break skips the construction and
    // falls through to the exception below.
    missingId: {
      id = R.id.editTextLastBackUp;
      // ViewBindings.findChildViewById searches only the root's descendants, not the root itself,
      // and returns null when nothing matches.
      EditText lastBackUpEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastBackUpEditText == null) {
        break missingId;
      }

      id = R.id.inputLayoutKeepLastBackUp;
      TextInputLayout keepLastBackUpInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (keepLastBackUpInputLayout == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.linearLocation;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.loaderLayout;
      LinearLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = R.id.radioButtonDaily;
      RadioButton dailyRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (dailyRadioButton == null) {
        break missingId;
      }

      id = R.id.radioButtonMonthly;
      RadioButton monthlyRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRadioButton == null) {
        break missingId;
      }

      id = R.id.radioButtonOff;
      RadioButton offRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (offRadioButton == null) {
        break missingId;
      }

      id = R.id.radioButtonWeekly;
      RadioButton weeklyRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (weeklyRadioButton == null) {
        break missingId;
      }

      id = R.id.radioGroupInterval;
      RadioGroup intervalRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (intervalRadioGroup == null) {
        break missingId;
      }

      id = R.id.textViewBackUpFilePath;
      EditText backUpFilePathEditText = ViewBindings.findChildViewById(rootView, id);
      if (backUpFilePathEditText == null) {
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

      id = R.id.tvPleaseWait;
      TextView pleaseWaitText = ViewBindings.findChildViewById(rootView, id);
      if (pleaseWaitText == null) {
        break missingId;
      }

      id = R.id.txtViewAutoBackup;
      TextView autoBackupText = ViewBindings.findChildViewById(rootView, id);
      if (autoBackupText == null) {
        break missingId;
      }

      id = R.id.txtViewLocation;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a RelativeLayout
      // fails here with ClassCastException rather than the missing-ID exception.
      return new AutoBackupDialogBinding((RelativeLayout) rootView, lastBackUpEditText,
          keepLastBackUpInputLayout, contentLayout, locationLayout, loaderLayout, dailyRadioButton,
          monthlyRadioButton, offRadioButton, weeklyRadioButton, intervalRadioGroup,
          backUpFilePathEditText, cancelText, doneText, pleaseWaitText, autoBackupText, locationText);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
