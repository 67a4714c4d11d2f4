/*
 * Binds the payment method selector bottom sheet layout: a LinearLayout root plus seven required
 * children, which are a nested LinearLayout, two plain Views, a RecyclerView, a SwitchCompat and
 * two TextViews. bind looks them up in a fixed order and throws a NullPointerException naming the
 * first missing id; otherwise it builds the binding.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class PaymentMethodSelectorBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup and no
   * ClassCastException can arise for it.
   */
  @NonNull
  public final View bottomView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwitchCompat switchDontAsk;

  @NonNull
  public final View topView;

  @NonNull
  public final TextView tvDontAsk;

  @NonNull
  public final TextView tvHeader;

  private PaymentMethodSelectorBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull View bottomView,
      @NonNull RecyclerView recyclerView, @NonNull SwitchCompat switchDontAsk,
      @NonNull View topView, @NonNull TextView tvDontAsk, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.bottomView = bottomView;
    this.recyclerView = recyclerView;
    this.switchDontAsk = switchDontAsk;
    this.topView = topView;
    this.tvDontAsk = tvDontAsk;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodSelectorBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The resource name must match the layout file exactly as written; attachment to parent is
    // done by hand below.
    View root = inflater.inflate(R.layout.payment_method_selector_bottonsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMethodSelectorBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.bottomView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      // R.id.recyclerView is the same constant DashBoardFloatingLayoutBinding searches for, but
      // each search only covers descendants of the given root, so the two layouts do not clash.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A view under switchDontAsk that is not a SwitchCompat fails with ClassCastException at
      // this assignment, ahead of the remaining three lookups.
      id = R.id.switchDontAsk;
      SwitchCompat switchDontAsk = ViewBindings.findChildViewById(rootView, id);
      if (switchDontAsk == null) {
        break missingId;
      }

      id = R.id.topView;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tvDontAsk;
      TextView tvDontAsk = ViewBindings.findChildViewById(rootView, id);
      if (tvDontAsk == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; the root cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new PaymentMethodSelectorBottomSheetBinding((LinearLayout) rootView, bottomLayout,
          bottomView, recyclerView, switchDontAsk, topView, tvDontAsk, tvHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
