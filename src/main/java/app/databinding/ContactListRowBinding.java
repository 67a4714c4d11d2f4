/*
 * Holds typed references to the views of the contact_list_row layout, so row code can reach them
 * without repeated lookups. A caller either inflates the layout through inflate, which then calls
 * bind, or passes an already inflated root straight to bind. bind looks up each of eighteen child
 * views by id in a fixed order. It builds the instance only when every one is found, and otherwise
 * throws with the resource name of the first missing id. The root itself must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.Utility.SwipeActions.SwipeRevealLayout;
import com.evdedor.timetracker.R;

public final class ContactListRowBinding implements ViewBinding {
  /**
   * The inflated row root, kept private and handed out only through getRoot; the child views below
   * are public final and are set once by the constructor.
   */
  private final LinearLayout rootLayout;

  public final FrameLayout backLayout;

  public final CheckBox checkBox;

  public final ImageView imgDelete;

  public final ImageView imgPayment;

  public final ImageView imgPrint;

  public final ImageView imgSend;

  public final LinearLayout layoutCheckBox;

  public final LinearLayout layoutDelete;

  public final LinearLayout layoutPayment;

  public final LinearLayout layoutPrint;

  public final LinearLayout layoutSend;

  public final LinearLayout llFnameLname;

  public final LinearLayout mainLayout;

  public final LinearLayout mainLinear;

  /**
   * Typed to the project's own SwipeRevealLayout, so the layout's view with this id must be that
   * class or a subclass, or the typed assignment in bind throws ClassCastException.
   */
  public final SwipeRevealLayout swipeLayout;

  public final TextView tvMainName;

  public final TextView tvSmall;

  public final TextView tvTotalAmount;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ContactListRowBinding(LinearLayout rootLayout, FrameLayout backLayout,
      CheckBox checkBox, ImageView imgDelete, ImageView imgPayment, ImageView imgPrint,
      ImageView imgSend, LinearLayout layoutCheckBox, LinearLayout layoutDelete,
      LinearLayout layoutPayment, LinearLayout layoutPrint, LinearLayout layoutSend,
      LinearLayout llFnameLname, LinearLayout mainLayout, LinearLayout mainLinear,
      SwipeRevealLayout swipeLayout, TextView tvMainName, TextView tvSmall,
      TextView tvTotalAmount) {
    this.rootLayout = rootLayout;
    this.backLayout = backLayout;
    this.checkBox = checkBox;
    this.imgDelete = imgDelete;
    this.imgPayment = imgPayment;
    this.imgPrint = imgPrint;
    this.imgSend = imgSend;
    this.layoutCheckBox = layoutCheckBox;
    this.layoutDelete = layoutDelete;
    this.layoutPayment = layoutPayment;
    this.layoutPrint = layoutPrint;
    this.layoutSend = layoutSend;
    this.llFnameLname = llFnameLname;
    this.mainLayout = mainLayout;
    this.mainLinear = mainLinear;
    this.swipeLayout = swipeLayout;
    this.tvMainName = tvMainName;
    this.tvSmall = tvSmall;
    this.tvTotalAmount = tvTotalAmount;
  }


  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootLayout;
  }


  @NonNull
  public static ContactListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent so the row's layout params are generated from it, but with attach
    // set to false. Attaching by hand afterwards means bind always receives the row root, not the
    // parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.contact_list_row, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  @NonNull
  public static ContactListRowBinding bind(@NonNull View rootView) {

    // Set before every lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    // Any break leaves this labeled block, skipping the return and reaching the exception below.
    // The lookups run in this order, so if both checkBox and tvSmall are absent, only checkBox is
    // reported.
    missingId: {
      id = R.id.backLayout;
      FrameLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgPayment;
      ImageView imgPayment = ViewBindings.findChildViewById(rootView, id);
      if (imgPayment == null) {
        break missingId;
      }

      id = R.id.imgPrint;
      ImageView imgPrint = ViewBindings.findChildViewById(rootView, id);
      if (imgPrint == null) {
        break missingId;
      }

      id = R.id.imgSend;
      ImageView imgSend = ViewBindings.findChildViewById(rootView, id);
      if (imgSend == null) {
        break missingId;
      }

      id = R.id.layoutCheckBox;
      LinearLayout layoutCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckBox == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      LinearLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutPayment;
      LinearLayout layoutPayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayment == null) {
        break missingId;
      }

      id = R.id.layoutPrint;
      LinearLayout layoutPrint = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrint == null) {
        break missingId;
      }

      id = R.id.layoutSend;
      LinearLayout layoutSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutSend == null) {
        break missingId;
      }

      id = R.id.llFnameLname;
      LinearLayout llFnameLname = ViewBindings.findChildViewById(rootView, id);
      if (llFnameLname == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The field mainLinear is read from the resource id main_linear; this is the only id here
      // whose spelling differs from its field.
      id = R.id.main_linear;
      LinearLayout mainLinear = ViewBindings.findChildViewById(rootView, id);
      if (mainLinear == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SwipeRevealLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tvMainName;
      TextView tvMainName = ViewBindings.findChildViewById(rootView, id);
      if (tvMainName == null) {
        break missingId;
      }

      id = R.id.tvSmall;
      TextView tvSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvSmall == null) {
        break missingId;
      }

      id = R.id.tvTotalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById searches only below
      // rootView. A root that is not a LinearLayout throws ClassCastException here.
      return new ContactListRowBinding((LinearLayout) rootView, backLayout, checkBox, imgDelete,
          imgPayment, imgPrint, imgSend, layoutCheckBox, layoutDelete, layoutPayment, layoutPrint,
          layoutSend, llFnameLname, mainLayout, mainLinear, swipeLayout, tvMainName, tvSmall,
          tvTotalAmount);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which is
    // appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
