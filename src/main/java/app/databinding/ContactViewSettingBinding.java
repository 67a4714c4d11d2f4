/*
 * Binds the contact_view_setting layout to typed fields, so callers reach its views without
 * repeated lookups. A binding is made either by inflate, which inflates the layout and hands its
 * root to bind, or by calling bind directly on a view already inflated from this layout. bind
 * looks up each of the nineteen child views by id and builds the instance only when all of them
 * are present. Otherwise it throws, naming the first missing id. Every field is final and set once
 * in the private constructor, so a binding keeps the views found at bind time.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ContactViewSettingBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot; it is typed
   * LinearLayout because bind casts the passed view to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the view whose id matches its name, and none is null, because
   * bind builds no binding when any lookup fails.
   */
  @NonNull
  public final LinearLayout layoutCurrency;

  @NonNull
  public final LinearLayout layoutHourlyRate;

  @NonNull
  public final LinearLayout layoutNotes;

  @NonNull
  public final LinearLayout layoutPaymentReminder;

  @NonNull
  public final LinearLayout layoutProductTax;

  @NonNull
  public final LinearLayout layoutTaskTax;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final SwitchCompat switchPayment;

  @NonNull
  public final TextView tvCurrencyVal;

  @NonNull
  public final TextView tvHeaderCurrency;

  @NonNull
  public final TextView tvHeaderHourlyRate;

  @NonNull
  public final TextView tvHeaderNotes;

  @NonNull
  public final TextView tvHeaderProductTax;

  @NonNull
  public final TextView tvHeaderTaskTax;

  @NonNull
  public final TextView tvHourlyRateVal;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvPaymentReminder;

  @NonNull
  public final TextView tvProductTax;

  @NonNull
  public final TextView tvTaskTaxVal;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null;
   * arguments follow the field order.
   */
  private ContactViewSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCurrency, @NonNull LinearLayout layoutHourlyRate,
      @NonNull LinearLayout layoutNotes, @NonNull LinearLayout layoutPaymentReminder,
      @NonNull LinearLayout layoutProductTax, @NonNull LinearLayout layoutTaskTax,
      @NonNull NestedScrollView nestedScrollView, @NonNull SwitchCompat switchPayment,
      @NonNull TextView tvCurrencyVal, @NonNull TextView tvHeaderCurrency,
      @NonNull TextView tvHeaderHourlyRate, @NonNull TextView tvHeaderNotes,
      @NonNull TextView tvHeaderProductTax, @NonNull TextView tvHeaderTaskTax,
      @NonNull TextView tvHourlyRateVal, @NonNull TextView tvNotes,
      @NonNull TextView tvPaymentReminder, @NonNull TextView tvProductTax,
      @NonNull TextView tvTaskTaxVal) {
    this.rootView = rootView;
    this.layoutCurrency = layoutCurrency;
    this.layoutHourlyRate = layoutHourlyRate;
    this.layoutNotes = layoutNotes;
    this.layoutPaymentReminder = layoutPaymentReminder;
    this.layoutProductTax = layoutProductTax;
    this.layoutTaskTax = layoutTaskTax;
    this.nestedScrollView = nestedScrollView;
    this.switchPayment = switchPayment;
    this.tvCurrencyVal = tvCurrencyVal;
    this.tvHeaderCurrency = tvHeaderCurrency;
    this.tvHeaderHourlyRate = tvHeaderHourlyRate;
    this.tvHeaderNotes = tvHeaderNotes;
    this.tvHeaderProductTax = tvHeaderProductTax;
    this.tvHeaderTaskTax = tvHeaderTaskTax;
    this.tvHourlyRateVal = tvHourlyRateVal;
    this.tvNotes = tvNotes;
    this.tvPaymentReminder = tvPaymentReminder;
    this.tvProductTax = tvProductTax;
    this.tvTaskTaxVal = tvTaskTaxVal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was passed to bind, not a fresh inflation.
    return rootView;
  }

  /**
   * Inflates contact_view_setting and binds it; when attachToParent is true, parent must be
   * non-null, since it is used to add the new root.
   */
  @NonNull
  public static ContactViewSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false the inflater returns the layout's own root; with true it would
    // return parent, and bind would search the wrong tree. Passing parent still gives the root
    // layout parameters suited to that container.
    View root = inflater.inflate(R.layout.contact_view_setting, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root pointing at the inflated view while still
      // placing it in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactViewSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.layoutCurrency;
      // findChildViewById returns null when no view below rootView has this id, and that null is
      // what sends control out of the block.
      LinearLayout layoutCurrency = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrency == null) {
        break missingId;
      }

      // Worked case: if layoutCurrency is found but layoutHourlyRate is not, id holds
      // R.id.layoutHourlyRate when the break runs, and that is the id reported below; later ids
      // are never checked.
      id = R.id.layoutHourlyRate;
      LinearLayout layoutHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (layoutHourlyRate == null) {
        break missingId;
      }

      id = R.id.layoutNotes;
      LinearLayout layoutNotes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotes == null) {
        break missingId;
      }

      id = R.id.layoutPaymentReminder;
      LinearLayout layoutPaymentReminder = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentReminder == null) {
        break missingId;
      }

      id = R.id.layoutProductTax;
      LinearLayout layoutProductTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutProductTax == null) {
        break missingId;
      }

      id = R.id.layoutTaskTax;
      LinearLayout layoutTaskTax = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskTax == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.switchPayment;
      SwitchCompat switchPayment = ViewBindings.findChildViewById(rootView, id);
      if (switchPayment == null) {
        break missingId;
      }

      id = R.id.tvCurrencyVal;
      TextView tvCurrencyVal = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrencyVal == null) {
        break missingId;
      }

      id = R.id.tvHeaderCurrency;
      TextView tvHeaderCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCurrency == null) {
        break missingId;
      }

      id = R.id.tvHeaderHourlyRate;
      TextView tvHeaderHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderHourlyRate == null) {
        break missingId;
      }

      id = R.id.tvHeaderNotes;
      TextView tvHeaderNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderNotes == null) {
        break missingId;
      }

      id = R.id.tvHeaderProductTax;
      TextView tvHeaderProductTax = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderProductTax == null) {
        break missingId;
      }

      id = R.id.tvHeaderTaskTax;
      TextView tvHeaderTaskTax = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTaskTax == null) {
        break missingId;
      }

      id = R.id.tvHourlyRateVal;
      TextView tvHourlyRateVal = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlyRateVal == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tvPaymentReminder;
      TextView tvPaymentReminder = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentReminder == null) {
        break missingId;
      }

      id = R.id.tvProductTax;
      TextView tvProductTax = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTax == null) {
        break missingId;
      }

      id = R.id.tvTaskTaxVal;
      TextView tvTaskTaxVal = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTaxVal == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the cast still throws ClassCastException
      // if rootView is not a LinearLayout.
      return new ContactViewSettingBinding((LinearLayout) rootView, layoutCurrency, layoutHourlyRate,
          layoutNotes, layoutPaymentReminder, layoutProductTax, layoutTaskTax, nestedScrollView,
          switchPayment, tvCurrencyVal, tvHeaderCurrency, tvHeaderHourlyRate, tvHeaderNotes,
          tvHeaderProductTax, tvHeaderTaskTax, tvHourlyRateVal, tvNotes, tvPaymentReminder,
          tvProductTax, tvTaskTaxVal);
    }
    // id still holds the value assigned just before the break, the first missing view;
    // getResourceName turns it into the package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so bind and inflate need no throws clause, yet a layout that lacks a
    // view fails at binding time instead of at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
