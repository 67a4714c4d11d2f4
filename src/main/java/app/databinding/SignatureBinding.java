/*
 * Binds the signature screen's layout to typed fields under a RelativeLayout root. inflate creates
 * the view tree, and bind walks each required child id, stopping at the first missing one; only
 * after all are found does the private constructor store them. The fields cover a SignaturePad
 * drawing view, pen and eraser SeekBars, and name, title and date text inputs with their
 * TextInputLayouts. They also include a date SwitchCompat and icon ImageViews with their
 * background layouts. Every field is final and non-null once construction succeeds, so callers
 * read them without null checks, and getRoot yields the view to install on the screen.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Signature.SignaturePad.SignaturePad;
import com.evdedor.timetracker.R;

public final class SignatureBinding implements ViewBinding {
  /**
   * The layout's root, exposed through getRoot; mainLayout refers to this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView colorImg;

  @NonNull
  public final RelativeLayout colorLayout;

  @NonNull
  public final RelativeLayout colorLayoutBg;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final LinearLayout dateMainLayout;

  @NonNull
  public final ImageView editImg;

  @NonNull
  public final RelativeLayout editLayout;

  @NonNull
  public final RelativeLayout editLayoutBg;

  @NonNull
  public final TextInputEditText edtDate;

  @NonNull
  public final ImageView eraserImg;

  @NonNull
  public final RelativeLayout eraserLayout;

  @NonNull
  public final RelativeLayout eraserLayoutBg;

  @NonNull
  public final SeekBar eraserSeekBar;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etTitle;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RelativeLayout layout2;

  @NonNull
  public final LinearLayout layout3;

  @NonNull
  public final LinearLayout layoutName;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final LinearLayout linear1;

  @NonNull
  public final LinearLayout linearEraserLayout;

  @NonNull
  public final LinearLayout linearEraserSeek;

  /**
   * Refers to the root itself, not a separate child; bind casts the root instead of looking it up.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final LinearLayout linearPenLayout;

  @NonNull
  public final LinearLayout linearPenSeek;

  /**
   * Bound from the id linearfunction, whose spelling differs from this field's name, so the layout
   * must keep that exact id.
   */
  @NonNull
  public final LinearLayout linearFunction;

  @NonNull
  public final SeekBar penSeekBar;

  @NonNull
  public final ImageView plusImg;

  @NonNull
  public final RelativeLayout plusLayout;

  @NonNull
  public final RelativeLayout plusLayoutBg;

  @NonNull
  public final ImageView resetSignatureImg;

  /**
   * SignaturePad comes from the app's own signature package; like every other field, it must be
   * present in the layout or bind throws.
   */
  @NonNull
  public final SignaturePad signatureView;

  @NonNull
  public final SwitchCompat switchDate;

  @NonNull
  public final TextInputLayout textLayoutDate;

  @NonNull
  public final TextInputLayout textLayoutName;

  @NonNull
  public final TextInputLayout textLayoutTitle;

  /**
   * Typed as plain View, so a view of any class under the id view is accepted by bind without a
   * cast.
   */
  @NonNull
  public final View view;

  private SignatureBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomLayout,
      @NonNull ImageView colorImg, @NonNull RelativeLayout colorLayout,
      @NonNull RelativeLayout colorLayoutBg, @NonNull LinearLayout dateLayout,
      @NonNull LinearLayout dateMainLayout, @NonNull ImageView editImg,
      @NonNull RelativeLayout editLayout, @NonNull RelativeLayout editLayoutBg,
      @NonNull TextInputEditText edtDate, @NonNull ImageView eraserImg,
      @NonNull RelativeLayout eraserLayout, @NonNull RelativeLayout eraserLayoutBg,
      @NonNull SeekBar eraserSeekBar, @NonNull TextInputEditText etName,
      @NonNull TextInputEditText etTitle, @NonNull TextView hintText,
      @NonNull RelativeLayout layout2, @NonNull LinearLayout layout3,
      @NonNull LinearLayout layoutName, @NonNull LinearLayout layoutTitle,
      @NonNull LinearLayout linear1, @NonNull LinearLayout linearEraserLayout,
      @NonNull LinearLayout linearEraserSeek, @NonNull RelativeLayout mainLayout,
      @NonNull LinearLayout linearPenLayout, @NonNull LinearLayout linearPenSeek,
      @NonNull LinearLayout linearFunction, @NonNull SeekBar penSeekBar, @NonNull ImageView plusImg,
      @NonNull RelativeLayout plusLayout, @NonNull RelativeLayout plusLayoutBg,
      @NonNull ImageView resetSignatureImg, @NonNull SignaturePad signatureView,
      @NonNull SwitchCompat switchDate, @NonNull TextInputLayout textLayoutDate,
      @NonNull TextInputLayout textLayoutName, @NonNull TextInputLayout textLayoutTitle,
      @NonNull View view) {
    // Plain assignments into final fields; no view is copied or altered, and the references stay
    // fixed for the binding's life.
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.colorImg = colorImg;
    this.colorLayout = colorLayout;
    this.colorLayoutBg = colorLayoutBg;
    this.dateLayout = dateLayout;
    this.dateMainLayout = dateMainLayout;
    this.editImg = editImg;
    this.editLayout = editLayout;
    this.editLayoutBg = editLayoutBg;
    this.edtDate = edtDate;
    this.eraserImg = eraserImg;
    this.eraserLayout = eraserLayout;
    this.eraserLayoutBg = eraserLayoutBg;
    this.eraserSeekBar = eraserSeekBar;
    this.etName = etName;
    this.etTitle = etTitle;
    this.hintText = hintText;
    this.layout2 = layout2;
    this.layout3 = layout3;
    this.layoutName = layoutName;
    this.layoutTitle = layoutTitle;
    this.linear1 = linear1;
    this.linearEraserLayout = linearEraserLayout;
    this.linearEraserSeek = linearEraserSeek;
    this.mainLayout = mainLayout;
    this.linearPenLayout = linearPenLayout;
    this.linearPenSeek = linearPenSeek;
    this.linearFunction = linearFunction;
    this.penSeekBar = penSeekBar;
    this.plusImg = plusImg;
    this.plusLayout = plusLayout;
    this.plusLayoutBg = plusLayoutBg;
    this.resetSignatureImg = resetSignatureImg;
    this.signatureView = signatureView;
    this.switchDate = switchDate;
    this.textLayoutDate = textLayoutDate;
    this.textLayoutName = textLayoutName;
    this.textLayoutTitle = textLayoutTitle;
    this.view = view;
  }

  /**
   * Returns the same RelativeLayout given to bind, narrowed from the View type that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root gets no parent-derived layout params and is not
   * attached anywhere.
   */
  @NonNull
  public static SignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToRoot false supplies layout params while still returning the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_signature, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the first view that was not found.
    int id;
    // The first missing child view breaks out with its id for the error message.
    missingId: {
      // Lookups follow constructor parameter order, except that mainLayout comes from the root.
      // Only the first absent id is reported; later ids are not checked.
      id = R.id.bottomLayout;
      // The generic lookup result is cast on assignment, so a view of a different class under this
      // id throws ClassCastException instead of breaking out.
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.colorImg;
      ImageView colorImg = ViewBindings.findChildViewById(rootView, id);
      if (colorImg == null) {
        break missingId;
      }

      id = R.id.colorLayout;
      RelativeLayout colorLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.colorLayoutBg;
      RelativeLayout colorLayoutBg = ViewBindings.findChildViewById(rootView, id);
      if (colorLayoutBg == null) {
        break missingId;
      }

      id = R.id.dateLayout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.dateMainLayout;
      LinearLayout dateMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateMainLayout == null) {
        break missingId;
      }

      id = R.id.editImg;
      ImageView editImg = ViewBindings.findChildViewById(rootView, id);
      if (editImg == null) {
        break missingId;
      }

      id = R.id.editLayout;
      RelativeLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.editLayoutBg;
      RelativeLayout editLayoutBg = ViewBindings.findChildViewById(rootView, id);
      if (editLayoutBg == null) {
        break missingId;
      }

      // edtDate and textLayoutDate are separate lookups of Material text-input views, so the
      // absence of either one fails the bind.
      id = R.id.edtDate;
      TextInputEditText edtDate = ViewBindings.findChildViewById(rootView, id);
      if (edtDate == null) {
        break missingId;
      }

      id = R.id.eraserImg;
      ImageView eraserImg = ViewBindings.findChildViewById(rootView, id);
      if (eraserImg == null) {
        break missingId;
      }

      id = R.id.eraserLayout;
      RelativeLayout eraserLayout = ViewBindings.findChildViewById(rootView, id);
      if (eraserLayout == null) {
        break missingId;
      }

      id = R.id.eraserLayoutBg;
      RelativeLayout eraserLayoutBg = ViewBindings.findChildViewById(rootView, id);
      if (eraserLayoutBg == null) {
        break missingId;
      }

      id = R.id.eraserSeekBar;
      SeekBar eraserSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (eraserSeekBar == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etTitle;
      TextInputEditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.layout2;
      RelativeLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.layout3;
      LinearLayout layout3 = ViewBindings.findChildViewById(rootView, id);
      if (layout3 == null) {
        break missingId;
      }

      id = R.id.layoutName;
      LinearLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
      if (linear1 == null) {
        break missingId;
      }

      id = R.id.linearEraserLayout;
      LinearLayout linearEraserLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearEraserLayout == null) {
        break missingId;
      }

      id = R.id.linearEraserSeek;
      LinearLayout linearEraserSeek = ViewBindings.findChildViewById(rootView, id);
      if (linearEraserSeek == null) {
        break missingId;
      }

      // No null check because the root is the argument itself, but the cast requires it to be a
      // RelativeLayout.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.linearPenLayout;
      LinearLayout linearPenLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearPenLayout == null) {
        break missingId;
      }

      id = R.id.linearPenSeek;
      LinearLayout linearPenSeek = ViewBindings.findChildViewById(rootView, id);
      if (linearPenSeek == null) {
        break missingId;
      }

      // The only id here spelled differently from its local name; if the layout lacks a view under
      // exactly linearfunction, bind throws with that name.
      id = R.id.linearfunction;
      LinearLayout linearFunction = ViewBindings.findChildViewById(rootView, id);
      if (linearFunction == null) {
        break missingId;
      }

      id = R.id.penSeekBar;
      SeekBar penSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (penSeekBar == null) {
        break missingId;
      }

      id = R.id.plusImg;
      ImageView plusImg = ViewBindings.findChildViewById(rootView, id);
      if (plusImg == null) {
        break missingId;
      }

      id = R.id.plusLayout;
      RelativeLayout plusLayout = ViewBindings.findChildViewById(rootView, id);
      if (plusLayout == null) {
        break missingId;
      }

      id = R.id.plusLayoutBg;
      RelativeLayout plusLayoutBg = ViewBindings.findChildViewById(rootView, id);
      if (plusLayoutBg == null) {
        break missingId;
      }

      id = R.id.resetSignatureImg;
      ImageView resetSignatureImg = ViewBindings.findChildViewById(rootView, id);
      if (resetSignatureImg == null) {
        break missingId;
      }

      // Example: suppose the layout has every view through resetSignatureImg but no signatureView.
      // Then id holds R.id.signatureView at the break, the exception reads the fixed prefix
      // followed by package:id/signatureView, and switchDate onward are never looked up.
      id = R.id.signatureView;
      SignaturePad signatureView = ViewBindings.findChildViewById(rootView, id);
      if (signatureView == null) {
        break missingId;
      }

      id = R.id.switchDate;
      SwitchCompat switchDate = ViewBindings.findChildViewById(rootView, id);
      if (switchDate == null) {
        break missingId;
      }

      id = R.id.textLayoutDate;
      TextInputLayout textLayoutDate = ViewBindings.findChildViewById(rootView, id);
      if (textLayoutDate == null) {
        break missingId;
      }

      id = R.id.textLayoutName;
      TextInputLayout textLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (textLayoutName == null) {
        break missingId;
      }

      id = R.id.textLayoutTitle;
      TextInputLayout textLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (textLayoutTitle == null) {
        break missingId;
      }

      // Final lookup; once it passes, all required views exist and the constructor can run.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast again here and matches mainLayout, so both fields reference one view.
      return new SignatureBinding((RelativeLayout) rootView, bottomLayout, colorImg, colorLayout,
          colorLayoutBg, dateLayout, dateMainLayout, editImg, editLayout, editLayoutBg, edtDate,
          eraserImg, eraserLayout, eraserLayoutBg, eraserSeekBar, etName, etTitle, hintText, layout2,
          layout3, layoutName, layoutTitle, linear1, linearEraserLayout, linearEraserSeek,
          mainLayout, linearPenLayout, linearPenSeek, linearFunction, penSeekBar, plusImg,
          plusLayout, plusLayoutBg, resetSignatureImg, signatureView, switchDate, textLayoutDate,
          textLayoutName, textLayoutTitle, view);
    }
    // Converts the numeric id into its package:type/entry name, so the message names the missing
    // view as the layout does.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a missing view fails at bind time rather than surfacing
    // later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
