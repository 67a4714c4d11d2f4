/*
 * Wraps the views of the billing_shipping_dialog_fragment layout in final typed fields. inflate
 * builds the tree, optionally adds it to a parent, and passes it to bind. bind looks up every
 * required child by id and throws at the first one that is missing; when all are found it builds
 * the binding through the private constructor. getRoot returns the outer LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class BillingShippingDialogBinding implements ViewBinding {
  /**
   * This is the root passed to bind, cast to LinearLayout after all child lookups succeed. getRoot
   * returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * This field is filled from the id R.id.checkBoxUpdateToCustomer, not from an id that matches
   * the field name. A failure to find it is therefore reported under that longer id.
   */
  @NonNull
  public final AppCompatCheckBox checkUpdateToCustomer;

  @NonNull
  public final AppCompatCheckBox checkSameAs;

  @NonNull
  public final EditText edtCity;

  @NonNull
  public final EditText edtCountry;

  @NonNull
  public final EditText edtState;

  @NonNull
  public final EditText edtStreet1;

  @NonNull
  public final EditText edtStreet2;

  @NonNull
  public final EditText edtZip;

  @NonNull
  public final LinearLayout layoutSameAs;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final LinearLayout layoutUpdateToCustomer;

  @NonNull
  public final TextView tvBillingHeader;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCity;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvMainHeader;

  @NonNull
  public final TextView tvSameAs;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvStreet1;

  @NonNull
  public final TextView tvStreet2;

  @NonNull
  public final TextView tvZip;

  /**
   * This field is typed as plain View, so any view class carrying this id passes the lookup. Only
   * its absence can make bind fail.
   */
  @NonNull
  public final View viewSameAs;

  /**
   * The constructor is private, and bind is its only caller, so each argument has already been
   * checked for null. It only stores the references.
   */
  private BillingShippingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull AppCompatCheckBox checkUpdateToCustomer,
      @NonNull AppCompatCheckBox checkSameAs, @NonNull EditText edtCity,
      @NonNull EditText edtCountry, @NonNull EditText edtState, @NonNull EditText edtStreet1,
      @NonNull EditText edtStreet2, @NonNull EditText edtZip, @NonNull LinearLayout layoutSameAs,
      @NonNull LinearLayout layoutTop, @NonNull LinearLayout layoutUpdateToCustomer,
      @NonNull TextView tvBillingHeader, @NonNull TextView tvCancel, @NonNull TextView tvCity,
      @NonNull TextView tvCountry, @NonNull TextView tvDone, @NonNull TextView tvMainHeader,
      @NonNull TextView tvSameAs, @NonNull TextView tvState, @NonNull TextView tvStreet1,
      @NonNull TextView tvStreet2, @NonNull TextView tvZip, @NonNull View viewSameAs) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.checkUpdateToCustomer = checkUpdateToCustomer;
    this.checkSameAs = checkSameAs;
    this.edtCity = edtCity;
    this.edtCountry = edtCountry;
    this.edtState = edtState;
    this.edtStreet1 = edtStreet1;
    this.edtStreet2 = edtStreet2;
    this.edtZip = edtZip;
    this.layoutSameAs = layoutSameAs;
    this.layoutTop = layoutTop;
    this.layoutUpdateToCustomer = layoutUpdateToCustomer;
    this.tvBillingHeader = tvBillingHeader;
    this.tvCancel = tvCancel;
    this.tvCity = tvCity;
    this.tvCountry = tvCountry;
    this.tvDone = tvDone;
    this.tvMainHeader = tvMainHeader;
    this.tvSameAs = tvSameAs;
    this.tvState = tvState;
    this.tvStreet1 = tvStreet1;
    this.tvStreet2 = tvStreet2;
    this.tvZip = tvZip;
    this.viewSameAs = viewSameAs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload here, so callers always supply a parent, which may be null,
   * and an attach flag. When attachToParent is true, parent must be non-null, because addView is
   * called on it directly.
   */
  @NonNull
  public static BillingShippingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so suitable LayoutParams are created, while attaching stays false. This
    // returns the layout's own root so it can be bound; attaching happens on the next step if
    // requested.
    View root = inflater.inflate(R.layout.billing_shipping_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind requires a root that is a LinearLayout holding all the ids below. A child of the wrong
   * class throws ClassCastException at its typed assignment. A missing child leads to the
   * NullPointerException at the end of this method.
   */
  @NonNull
  public static BillingShippingDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Each break jumps past this block with id set to the id that was just tried and not found.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Because the id and field names differ here, an error message naming
      // checkBoxUpdateToCustomer points to this field.
      id = R.id.checkBoxUpdateToCustomer;
      AppCompatCheckBox checkUpdateToCustomer = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateToCustomer == null) {
        break missingId;
      }

      id = R.id.checkSameAs;
      AppCompatCheckBox checkSameAs = ViewBindings.findChildViewById(rootView, id);
      if (checkSameAs == null) {
        break missingId;
      }

      id = R.id.edtCity;
      EditText edtCity = ViewBindings.findChildViewById(rootView, id);
      if (edtCity == null) {
        break missingId;
      }

      id = R.id.edtCountry;
      EditText edtCountry = ViewBindings.findChildViewById(rootView, id);
      if (edtCountry == null) {
        break missingId;
      }

      id = R.id.edtState;
      EditText edtState = ViewBindings.findChildViewById(rootView, id);
      if (edtState == null) {
        break missingId;
      }

      id = R.id.edtStreet1;
      EditText edtStreet1 = ViewBindings.findChildViewById(rootView, id);
      if (edtStreet1 == null) {
        break missingId;
      }

      id = R.id.edtStreet2;
      EditText edtStreet2 = ViewBindings.findChildViewById(rootView, id);
      if (edtStreet2 == null) {
        break missingId;
      }

      id = R.id.edtZip;
      EditText edtZip = ViewBindings.findChildViewById(rootView, id);
      if (edtZip == null) {
        break missingId;
      }

      id = R.id.layoutSameAs;
      LinearLayout layoutSameAs = ViewBindings.findChildViewById(rootView, id);
      if (layoutSameAs == null) {
        break missingId;
      }

      id = R.id.layoutTop;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.layoutUpdateToCustomer;
      LinearLayout layoutUpdateToCustomer = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateToCustomer == null) {
        break missingId;
      }

      id = R.id.tvBillingHeader;
      TextView tvBillingHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvBillingHeader == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvCity;
      TextView tvCity = ViewBindings.findChildViewById(rootView, id);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tvCountry;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvMainHeader;
      TextView tvMainHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvMainHeader == null) {
        break missingId;
      }

      id = R.id.tvSameAs;
      TextView tvSameAs = ViewBindings.findChildViewById(rootView, id);
      if (tvSameAs == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tvStreet1;
      TextView tvStreet1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStreet1 == null) {
        break missingId;
      }

      id = R.id.tvStreet2;
      TextView tvStreet2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStreet2 == null) {
        break missingId;
      }

      id = R.id.tvZip;
      TextView tvZip = ViewBindings.findChildViewById(rootView, id);
      if (tvZip == null) {
        break missingId;
      }

      // This is the last lookup. If it and an earlier one are both absent, the earlier id is the
      // one reported, because the block is left at the first break.
      id = R.id.viewSameAs;
      View viewSameAs = ViewBindings.findChildViewById(rootView, id);
      if (viewSameAs == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup has succeeded. A wrong root type
      // with all children present fails here with ClassCastException, whereas a missing child is
      // reported first.
      return new BillingShippingDialogBinding((LinearLayout) rootView, bottomLayout,
          checkUpdateToCustomer, checkSameAs, edtCity, edtCountry, edtState, edtStreet1, edtStreet2,
          edtZip, layoutSameAs, layoutTop, layoutUpdateToCustomer, tvBillingHeader, tvCancel, tvCity,
          tvCountry, tvDone, tvMainHeader, tvSameAs, tvState, tvStreet1, tvStreet2, tvZip,
          viewSameAs);
    }
    // This line is reached only via break. getResourceName turns the numeric id into its readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
