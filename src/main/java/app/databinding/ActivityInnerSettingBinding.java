/*
 * Holds typed references to the views of the activity_inner_setting layout, whose root is a
 * NestedScrollView, so callers can reach its spinners, labels and sections without repeated
 * lookups. Both inflate overloads parse the layout without attaching it, then pass the tree to
 * bind. bind looks up each of the 33 child views by id, in declaration order. It then either
 * builds the binding or throws, naming the first id it could not find. Every field is final and
 * set once in the private constructor, so an instance can only come from inflate or bind and
 * always refers to the one tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityInnerSettingBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. It is typed as NestedScrollView because bind casts
   * the passed root to that class; a root of any other class fails that cast with
   * ClassCastException, after all child lookups have succeeded.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView imgMoreSettings;

  @NonNull
  public final LinearLayout layoutHeaderSummary;

  @NonNull
  public final LinearLayout layoutMoreSettings;

  @NonNull
  public final LinearLayout layoutOutstanding;

  @NonNull
  public final LinearLayout layoutTemplate;

  /**
   * The Spinner fields are references only: nothing here sets an adapter, items, a selection or a
   * listener, so the caller must supply those before a spinner offers any choice.
   */
  @NonNull
  public final Spinner spinnerDate;

  @NonNull
  public final Spinner spinnerDiscount;

  @NonNull
  public final Spinner spinnerLineTotal;

  @NonNull
  public final Spinner spinnerPrice;

  @NonNull
  public final Spinner spinnerQty;

  @NonNull
  public final Spinner spinnerSACHSN;

  @NonNull
  public final Spinner spinnerSKU;

  @NonNull
  public final Spinner spinnerSerialNumber;

  @NonNull
  public final Spinner spinnerTax;

  @NonNull
  public final Spinner spinnerTotalHoursQty;

  @NonNull
  public final Spinner spinnerTotalOutstanding;

  /**
   * The TextView fields show whatever text the layout gives them until a caller sets new text; the
   * binding never writes to them.
   */
  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvHeaderColumn;

  @NonNull
  public final TextView tvHeaderSummary;

  @NonNull
  public final TextView tvLineTotal;

  @NonNull
  public final TextView tvMoreSettings;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvSACHSN;

  @NonNull
  public final TextView tvSKU;

  @NonNull
  public final TextView tvSerialNumber;

  @NonNull
  public final TextView tvTax;

  @NonNull
  public final TextView tvTemplate;

  @NonNull
  public final TextView tvTemplateValue;

  @NonNull
  public final TextView tvTotalHoursQty;

  @NonNull
  public final TextView tvTotalOutstanding;

  /**
   * Typed as plain View, so bind accepts a view of any class under this id, and callers get only
   * View methods unless they cast.
   */
  @NonNull
  public final View viewOutstanding;

  /**
   * Private, so the only caller is bind, which has already checked every argument for null; the
   * constructor makes no checks of its own and just stores each reference.
   */
  private ActivityInnerSettingBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView imgMoreSettings, @NonNull LinearLayout layoutHeaderSummary,
      @NonNull LinearLayout layoutMoreSettings, @NonNull LinearLayout layoutOutstanding,
      @NonNull LinearLayout layoutTemplate, @NonNull Spinner spinnerDate,
      @NonNull Spinner spinnerDiscount, @NonNull Spinner spinnerLineTotal,
      @NonNull Spinner spinnerPrice, @NonNull Spinner spinnerQty, @NonNull Spinner spinnerSACHSN,
      @NonNull Spinner spinnerSKU, @NonNull Spinner spinnerSerialNumber, @NonNull Spinner spinnerTax,
      @NonNull Spinner spinnerTotalHoursQty, @NonNull Spinner spinnerTotalOutstanding,
      @NonNull TextView tvDate, @NonNull TextView tvDiscount, @NonNull TextView tvHeaderColumn,
      @NonNull TextView tvHeaderSummary, @NonNull TextView tvLineTotal,
      @NonNull TextView tvMoreSettings, @NonNull TextView tvPrice, @NonNull TextView tvQty,
      @NonNull TextView tvSACHSN, @NonNull TextView tvSKU, @NonNull TextView tvSerialNumber,
      @NonNull TextView tvTax, @NonNull TextView tvTemplate, @NonNull TextView tvTemplateValue,
      @NonNull TextView tvTotalHoursQty, @NonNull TextView tvTotalOutstanding,
      @NonNull View viewOutstanding) {
    this.rootView = rootView;
    this.imgMoreSettings = imgMoreSettings;
    this.layoutHeaderSummary = layoutHeaderSummary;
    this.layoutMoreSettings = layoutMoreSettings;
    this.layoutOutstanding = layoutOutstanding;
    this.layoutTemplate = layoutTemplate;
    this.spinnerDate = spinnerDate;
    this.spinnerDiscount = spinnerDiscount;
    this.spinnerLineTotal = spinnerLineTotal;
    this.spinnerPrice = spinnerPrice;
    this.spinnerQty = spinnerQty;
    this.spinnerSACHSN = spinnerSACHSN;
    this.spinnerSKU = spinnerSKU;
    this.spinnerSerialNumber = spinnerSerialNumber;
    this.spinnerTax = spinnerTax;
    this.spinnerTotalHoursQty = spinnerTotalHoursQty;
    this.spinnerTotalOutstanding = spinnerTotalOutstanding;
    this.tvDate = tvDate;
    this.tvDiscount = tvDiscount;
    this.tvHeaderColumn = tvHeaderColumn;
    this.tvHeaderSummary = tvHeaderSummary;
    this.tvLineTotal = tvLineTotal;
    this.tvMoreSettings = tvMoreSettings;
    this.tvPrice = tvPrice;
    this.tvQty = tvQty;
    this.tvSACHSN = tvSACHSN;
    this.tvSKU = tvSKU;
    this.tvSerialNumber = tvSerialNumber;
    this.tvTax = tvTax;
    this.tvTemplate = tvTemplate;
    this.tvTemplateValue = tvTemplateValue;
    this.tvTotalHoursQty = tvTotalHoursQty;
    this.tvTotalOutstanding = tvTotalOutstanding;
    this.viewOutstanding = viewOutstanding;
  }

  /**
   * Returns the same root object on every call; this is the view to hand to setContentView or to
   * add to another hierarchy.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no LayoutParams from a
   * container; whoever later adds the root, such as setContentView, supplies them.
   */
  @NonNull
  public static ActivityInnerSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInnerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is wanted, so inflate returns the
    // layout root rather than the parent. The parent still supplies LayoutParams for the root, and
    // the addView below does any attaching.
    View root = inflater.inflate(R.layout.activity_inner_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind walks the fresh tree, so inflate fails with the same NullPointerException as bind when
    // the layout lacks a required id.
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated elsewhere, but the lookups only search below rootView, so
   * rootView must be this layout's own root.
   */
  @NonNull
  public static ActivityInnerSettingBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one missing breaks out with its id.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path after it, with id
    // still holding the id that failed. For example, if spinnerTax is absent, the first thirteen
    // lookups succeed, id equals R.id.spinnerTax when the break runs, and the message names that
    // id.
    missingId: {
      id = R.id.imgMoreSettings;
      // findChildViewById returns null when no descendant has the id. Its result is assigned to
      // the declared type without a check, so a view of another class under this id throws
      // ClassCastException here instead of the missing-view error.
      ImageView imgMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (imgMoreSettings == null) {
        break missingId;
      }

      id = R.id.layoutHeaderSummary;
      LinearLayout layoutHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderSummary == null) {
        break missingId;
      }

      id = R.id.layoutMoreSettings;
      LinearLayout layoutMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreSettings == null) {
        break missingId;
      }

      id = R.id.layoutOutstanding;
      LinearLayout layoutOutstanding = ViewBindings.findChildViewById(rootView, id);
      if (layoutOutstanding == null) {
        break missingId;
      }

      id = R.id.layoutTemplate;
      LinearLayout layoutTemplate = ViewBindings.findChildViewById(rootView, id);
      if (layoutTemplate == null) {
        break missingId;
      }

      id = R.id.spinnerDate;
      Spinner spinnerDate = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDate == null) {
        break missingId;
      }

      id = R.id.spinnerDiscount;
      Spinner spinnerDiscount = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDiscount == null) {
        break missingId;
      }

      id = R.id.spinnerLineTotal;
      Spinner spinnerLineTotal = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLineTotal == null) {
        break missingId;
      }

      id = R.id.spinnerPrice;
      Spinner spinnerPrice = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPrice == null) {
        break missingId;
      }

      id = R.id.spinnerQty;
      Spinner spinnerQty = ViewBindings.findChildViewById(rootView, id);
      if (spinnerQty == null) {
        break missingId;
      }

      id = R.id.spinnerSACHSN;
      Spinner spinnerSACHSN = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSACHSN == null) {
        break missingId;
      }

      id = R.id.spinnerSKU;
      Spinner spinnerSKU = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSKU == null) {
        break missingId;
      }

      id = R.id.spinnerSerialNumber;
      Spinner spinnerSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSerialNumber == null) {
        break missingId;
      }

      id = R.id.spinnerTax;
      Spinner spinnerTax = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTax == null) {
        break missingId;
      }

      id = R.id.spinnerTotalHoursQty;
      Spinner spinnerTotalHoursQty = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTotalHoursQty == null) {
        break missingId;
      }

      id = R.id.spinnerTotalOutstanding;
      Spinner spinnerTotalOutstanding = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTotalOutstanding == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDiscount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tvHeaderColumn;
      TextView tvHeaderColumn = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderColumn == null) {
        break missingId;
      }

      id = R.id.tvHeaderSummary;
      TextView tvHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderSummary == null) {
        break missingId;
      }

      id = R.id.tvLineTotal;
      TextView tvLineTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvLineTotal == null) {
        break missingId;
      }

      id = R.id.tvMoreSettings;
      TextView tvMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreSettings == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvQty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.tvSACHSN;
      TextView tvSACHSN = ViewBindings.findChildViewById(rootView, id);
      if (tvSACHSN == null) {
        break missingId;
      }

      id = R.id.tvSKU;
      TextView tvSKU = ViewBindings.findChildViewById(rootView, id);
      if (tvSKU == null) {
        break missingId;
      }

      id = R.id.tvSerialNumber;
      TextView tvSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumber == null) {
        break missingId;
      }

      id = R.id.tvTax;
      TextView tvTax = ViewBindings.findChildViewById(rootView, id);
      if (tvTax == null) {
        break missingId;
      }

      id = R.id.tvTemplate;
      TextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      id = R.id.tvTemplateValue;
      TextView tvTemplateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateValue == null) {
        break missingId;
      }

      id = R.id.tvTotalHoursQty;
      TextView tvTotalHoursQty = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalHoursQty == null) {
        break missingId;
      }

      id = R.id.tvTotalOutstanding;
      TextView tvTotalOutstanding = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalOutstanding == null) {
        break missingId;
      }

      id = R.id.viewOutstanding;
      View viewOutstanding = ViewBindings.findChildViewById(rootView, id);
      if (viewOutstanding == null) {
        break missingId;
      }

      // Reached only after all 33 lookups returned non-null. The root cast runs last, so a root of
      // the wrong class is reported as ClassCastException only when every child was found.
      return new ActivityInnerSettingBinding((NestedScrollView) rootView, imgMoreSettings,
          layoutHeaderSummary, layoutMoreSettings, layoutOutstanding, layoutTemplate, spinnerDate,
          spinnerDiscount, spinnerLineTotal, spinnerPrice, spinnerQty, spinnerSACHSN, spinnerSKU,
          spinnerSerialNumber, spinnerTax, spinnerTotalHoursQty, spinnerTotalOutstanding, tvDate,
          tvDiscount, tvHeaderColumn, tvHeaderSummary, tvLineTotal, tvMoreSettings, tvPrice, tvQty,
          tvSACHSN, tvSKU, tvSerialNumber, tvTax, tvTemplate, tvTemplateValue, tvTotalHoursQty,
          tvTotalOutstanding, viewOutstanding);
    }
    // getResourceName turns the failing numeric id into its full package:type/entry resource name,
    // so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means a caller never gets a partly bound object, which
    // the non-null fields depend on.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
