/*
 * Binds the bank-details layout to typed fields. Either inflate overload inflates
 * activity_bank_details and passes the root to bind. bind looks up nine required child views by id
 * and passes them to the private constructor. The constructor is private, so bind is the only way
 * to build a binding, and every public field is therefore non-null once one exists. When a
 * required child is absent, bind throws rather than returning a partial binding, and the error
 * names the first missing id in lookup order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Holds final references to the root and the views inside it. Nothing in this class reads or
 * changes view state, so callers drive the editor, buttons and spinner through these fields.
 */
public final class ActivityBankDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionBgTxtColor;

  @NonNull
  public final ImageButton actionBold;

  @NonNull
  public final ImageButton actionItalic;

  @NonNull
  public final ImageButton actionTxtColor;

  @NonNull
  public final ImageButton actionUnderline;

  @NonNull
  public final RichEditor editor;

  @NonNull
  public final EditText etBankDetails;

  @NonNull
  public final HorizontalScrollView hrScrollView;

  @NonNull
  public final Spinner spnFontSize;

  private ActivityBankDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionBgTxtColor, @NonNull ImageButton actionBold,
      @NonNull ImageButton actionItalic, @NonNull ImageButton actionTxtColor,
      @NonNull ImageButton actionUnderline, @NonNull RichEditor editor,
      @NonNull EditText etBankDetails, @NonNull HorizontalScrollView hrScrollView,
      @NonNull Spinner spnFontSize) {
    this.rootView = rootView;
    this.actionBgTxtColor = actionBgTxtColor;
    this.actionBold = actionBold;
    this.actionItalic = actionItalic;
    this.actionTxtColor = actionTxtColor;
    this.actionUnderline = actionUnderline;
    this.editor = editor;
    this.etBankDetails = etBankDetails;
    this.hrScrollView = hrScrollView;
    this.spnFontSize = spnFontSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBankDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBankDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and attaching happens only through the addView below, so bind
    // sees the same root view either way. Passing parent still lets the inflater give the root
    // layout params suited to that container. When attachToParent is true, parent must be non-null
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_bank_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBankDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the view that was not
    // found. For example, if action_bold is missing, id holds R.id.action_bold at the break and
    // the seven later lookups never run.
    missingId: {
      id = R.id.action_bg_txt_color;
      ImageButton actionBgTxtColor = ViewBindings.findChildViewById(rootView, id);
      if (actionBgTxtColor == null) {
        break missingId;
      }

      id = R.id.action_bold;
      ImageButton actionBold = ViewBindings.findChildViewById(rootView, id);
      if (actionBold == null) {
        break missingId;
      }

      id = R.id.action_italic;
      ImageButton actionItalic = ViewBindings.findChildViewById(rootView, id);
      if (actionItalic == null) {
        break missingId;
      }

      id = R.id.action_txt_color;
      ImageButton actionTxtColor = ViewBindings.findChildViewById(rootView, id);
      if (actionTxtColor == null) {
        break missingId;
      }

      id = R.id.action_underline;
      ImageButton actionUnderline = ViewBindings.findChildViewById(rootView, id);
      if (actionUnderline == null) {
        break missingId;
      }

      id = R.id.editor;
      RichEditor editor = ViewBindings.findChildViewById(rootView, id);
      if (editor == null) {
        break missingId;
      }

      id = R.id.etBankDetails;
      EditText etBankDetails = ViewBindings.findChildViewById(rootView, id);
      if (etBankDetails == null) {
        break missingId;
      }

      id = R.id.hrScrollView;
      HorizontalScrollView hrScrollView = ViewBindings.findChildViewById(rootView, id);
      if (hrScrollView == null) {
        break missingId;
      }

      id = R.id.spn_font_size;
      Spinner spnFontSize = ViewBindings.findChildViewById(rootView, id);
      if (spnFontSize == null) {
        break missingId;
      }

      // The cast requires the inflated root itself to be a LinearLayout; any other root type
      // throws ClassCastException instead of the missing-view error.
      return new ActivityBankDetailsBinding((LinearLayout) rootView, actionBgTxtColor, actionBold,
          actionItalic, actionTxtColor, actionUnderline, editor, etBankDetails, hrScrollView,
          spnFontSize);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // name used in the layout rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
