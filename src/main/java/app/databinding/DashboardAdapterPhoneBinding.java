/*
 * Binds one item row of the phone dashboard layout: four LinearLayout sections and ten TextViews
 * for headers, values and dividers. Callers get an instance only through the three-argument
 * inflate or through bind on an existing row view; there is no parent-less inflate here. bind
 * checks all fourteen children in order and builds the object only when none is null. Otherwise it
 * throws a NullPointerException carrying the resource name of the first missing ID. Headers and
 * values come in four numbered pairs, while only two divider text views, first and second, are
 * bound.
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

public final class DashboardAdapterPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutFirst;

  @NonNull
  public final LinearLayout layoutFourth;

  @NonNull
  public final LinearLayout layoutSecond;

  @NonNull
  public final LinearLayout layoutThird;

  /**
   * A TextView bound from the ID tvFirstDivider; secondDivider below comes from tvSecondDivider.
   * The fields drop the tv prefix that the IDs carry.
   */
  @NonNull
  public final TextView firstDivider;

  @NonNull
  public final TextView tvFirstHeader;

  @NonNull
  public final TextView tvFirstValue;

  /**
   * Uses Four rather than Fourth, matching the layout IDs tvFourHeader and tvFourValue, while the
   * matching section field is layoutFourth.
   */
  @NonNull
  public final TextView tvFourHeader;

  @NonNull
  public final TextView tvFourValue;

  @NonNull
  public final TextView secondDivider;

  @NonNull
  public final TextView tvSecondHeader;

  @NonNull
  public final TextView tvSecondValue;

  @NonNull
  public final TextView tvThirdHeader;

  @NonNull
  public final TextView tvThirdValue;

  /**
   * Parameters follow the alphabetical order of the IDs looked up in bind. Since most share a
   * type, swapping two at the call site would still compile and silently cross the references.
   */
  private DashboardAdapterPhoneBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutFirst, @NonNull LinearLayout layoutFourth,
      @NonNull LinearLayout layoutSecond, @NonNull LinearLayout layoutThird,
      @NonNull TextView tvFirstDivider, @NonNull TextView tvFirstHeader,
      @NonNull TextView tvFirstValue, @NonNull TextView tvFourHeader,
      @NonNull TextView tvFourValue, @NonNull TextView tvSecondDivider,
      @NonNull TextView tvSecondHeader, @NonNull TextView tvSecondValue,
      @NonNull TextView tvThirdHeader, @NonNull TextView tvThirdValue) {
    this.rootView = rootView;
    this.layoutFirst = layoutFirst;
    this.layoutFourth = layoutFourth;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.firstDivider = tvFirstDivider;
    this.tvFirstHeader = tvFirstHeader;
    this.tvFirstValue = tvFirstValue;
    this.tvFourHeader = tvFourHeader;
    this.tvFourValue = tvFourValue;
    this.secondDivider = tvSecondDivider;
    this.tvSecondHeader = tvSecondHeader;
    this.tvSecondValue = tvSecondValue;
    this.tvThirdHeader = tvThirdHeader;
    this.tvThirdValue = tvThirdValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardAdapterPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the row the parent's layout parameters
    // without adding it. Attaching happens only below, and needs a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_adapter_phone_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardAdapterPhoneBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.layoutFirst;
      // Lookups run in alphabetical ID order, and that order decides which ID is reported when
      // several are missing. With both layoutSecond and tvThirdValue absent, only layoutSecond
      // appears in the message.
      LinearLayout layoutFirst = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirst == null) {
        break missingId;
      }

      id = R.id.layoutFourth;
      LinearLayout layoutFourth = ViewBindings.findChildViewById(rootView, id);
      if (layoutFourth == null) {
        break missingId;
      }

      id = R.id.layoutSecond;
      LinearLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      id = R.id.layoutThird;
      LinearLayout layoutThird = ViewBindings.findChildViewById(rootView, id);
      if (layoutThird == null) {
        break missingId;
      }

      id = R.id.tvFirstDivider;
      TextView tvFirstDivider = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstDivider == null) {
        break missingId;
      }

      id = R.id.tvFirstHeader;
      TextView tvFirstHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstHeader == null) {
        break missingId;
      }

      id = R.id.tvFirstValue;
      TextView tvFirstValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstValue == null) {
        break missingId;
      }

      id = R.id.tvFourHeader;
      TextView tvFourHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFourHeader == null) {
        break missingId;
      }

      id = R.id.tvFourValue;
      TextView tvFourValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFourValue == null) {
        break missingId;
      }

      id = R.id.tvSecondDivider;
      TextView tvSecondDivider = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondDivider == null) {
        break missingId;
      }

      id = R.id.tvSecondHeader;
      TextView tvSecondHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondHeader == null) {
        break missingId;
      }

      id = R.id.tvSecondValue;
      TextView tvSecondValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondValue == null) {
        break missingId;
      }

      id = R.id.tvThirdHeader;
      TextView tvThirdHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdHeader == null) {
        break missingId;
      }

      id = R.id.tvThirdValue;
      TextView tvThirdValue = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdValue == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the row's root is not a LinearLayout.
      return new DashboardAdapterPhoneBinding((LinearLayout) rootView, layoutFirst, layoutFourth,
          layoutSecond, layoutThird, tvFirstDivider, tvFirstHeader, tvFirstValue, tvFourHeader,
          tvFourValue, tvSecondDivider, tvSecondHeader, tvSecondValue, tvThirdHeader, tvThirdValue);
    }
    // getResourceName converts the int ID into a package:id/name string for the message. The
    // exception raised is a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
