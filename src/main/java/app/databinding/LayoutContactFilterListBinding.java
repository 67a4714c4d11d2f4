/*
 * Binds the contact filter list layout, rooted at a LinearLayout, to typed references for five
 * required child views, one of them typed only as View. inflate builds the tree and delegates to
 * bind. bind resolves each id in turn and throws naming the first one that is missing; otherwise
 * it returns a holder whose root is served by getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class LayoutContactFilterListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView contactRecyclerView;

  @NonNull
  public final AppCompatCheckBox contactsCheckBox;

  @NonNull
  public final LinearLayout layoutContactsBg;

  @NonNull
  public final TextView txtNoRecords;

  /**
   * Typed as plain View, so bind accepts whatever widget carries this id, and only the generic
   * View API is available through this field.
   */
  @NonNull
  public final View viewLower;

  private LayoutContactFilterListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView contactRecyclerView, @NonNull AppCompatCheckBox contactsCheckBox,
      @NonNull LinearLayout layoutContactsBg, @NonNull TextView txtNoRecords,
      @NonNull View viewLower) {
    this.rootView = rootView;
    this.contactRecyclerView = contactRecyclerView;
    this.contactsCheckBox = contactsCheckBox;
    this.layoutContactsBg = layoutContactsBg;
    this.txtNoRecords = txtNoRecords;
    this.viewLower = viewLower;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred so the inflater can still use the parent for layout params. Passing
    // true for attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_contact_filter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactFilterListBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check below skips the return and lands on the throw, with id naming the
    // failed lookup.
    missingId: {
      id = R.id.contactRecyclerView;
      // The generic lookup is cast to the local's declared type. A view with this id but a
      // different class fails with ClassCastException, not with the missing-view message.
      RecyclerView contactRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactRecyclerView == null) {
        break missingId;
      }

      id = R.id.contactsCheckBox;
      AppCompatCheckBox contactsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (contactsCheckBox == null) {
        break missingId;
      }

      id = R.id.layoutContactsBg;
      LinearLayout layoutContactsBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactsBg == null) {
        break missingId;
      }

      id = R.id.txtNoRecords;
      TextView txtNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (txtNoRecords == null) {
        break missingId;
      }

      id = R.id.viewLower;
      View viewLower = ViewBindings.findChildViewById(rootView, id);
      if (viewLower == null) {
        break missingId;
      }

      return new LayoutContactFilterListBinding((LinearLayout) rootView, contactRecyclerView,
          contactsCheckBox, layoutContactsBg, txtNoRecords, viewLower);
    }
    // Example: if layoutContactsBg is absent, the first two checks pass, id was last set to
    // layoutContactsBg, and the message ends with id/layoutContactsBg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
