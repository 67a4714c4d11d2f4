/*
 * Binds the activity_stock layout to typed fields for its ten required child views. The
 * one-argument inflate inflates with no parent, and the three-argument form inflates and can
 * attach the result. Both end in bind, which looks up each view by id and throws, naming the first
 * missing id, when any is absent. The private constructor stores the references once, and getRoot
 * returns the LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class StockActivityBinding implements ViewBinding {
  /**
   * Private root, exposed only via getRoot; typed LinearLayout because bind casts the passed view
   * to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextHeaderBuyPrice;

  @NonNull
  public final EditText editTextHeaderUnit;

  @NonNull
  public final EditText editTextHeaderVendor;

  @NonNull
  public final ImageView imageViewAdd;

  @NonNull
  public final RecyclerView stockRecyclerView;

  @NonNull
  public final TextView textViewHeaderBuyPrice;

  @NonNull
  public final TextView textViewHeaderUnit;

  @NonNull
  public final TextView textViewHeaderVendor;

  @NonNull
  public final TextView tvNewVendor;

  @NonNull
  public final ListView vendorList;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private StockActivityBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextHeaderBuyPrice, @NonNull EditText editTextHeaderUnit,
      @NonNull EditText editTextHeaderVendor, @NonNull ImageView imageViewAdd,
      @NonNull RecyclerView stockRecyclerView, @NonNull TextView textViewHeaderBuyPrice,
      @NonNull TextView textViewHeaderUnit, @NonNull TextView textViewHeaderVendor,
      @NonNull TextView tvNewVendor, @NonNull ListView vendorList) {
    this.rootView = rootView;
    this.editTextHeaderBuyPrice = editTextHeaderBuyPrice;
    this.editTextHeaderUnit = editTextHeaderUnit;
    this.editTextHeaderVendor = editTextHeaderVendor;
    this.imageViewAdd = imageViewAdd;
    this.stockRecyclerView = stockRecyclerView;
    this.textViewHeaderBuyPrice = textViewHeaderBuyPrice;
    this.textViewHeaderUnit = textViewHeaderUnit;
    this.textViewHeaderVendor = textViewHeaderVendor;
    this.tvNewVendor = tvNewVendor;
    this.vendorList = vendorList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): nothing is attached, and with no parent the inflater
   * ignores the root element's layout parameters, so the caller places and sizes the root itself.
   */
  @NonNull
  public static StockActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout's own root for bind to
    // search instead of returning parent.
    View root = inflater.inflate(R.layout.activity_stock, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since it receives the root here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.editTextHeaderBuyPrice;
      // A null result means no view below rootView has this id, and it ends the block with id
      // still set to that id.
      EditText editTextHeaderBuyPrice = ViewBindings.findChildViewById(rootView, id);
      if (editTextHeaderBuyPrice == null) {
        break missingId;
      }

      // Worked case: if editTextHeaderBuyPrice is found but editTextHeaderUnit is not, id is
      // R.id.editTextHeaderUnit at the break, and that id is reported.
      id = R.id.editTextHeaderUnit;
      EditText editTextHeaderUnit = ViewBindings.findChildViewById(rootView, id);
      if (editTextHeaderUnit == null) {
        break missingId;
      }

      id = R.id.editTextHeaderVendor;
      EditText editTextHeaderVendor = ViewBindings.findChildViewById(rootView, id);
      if (editTextHeaderVendor == null) {
        break missingId;
      }

      id = R.id.imageViewAdd;
      ImageView imageViewAdd = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAdd == null) {
        break missingId;
      }

      id = R.id.stockRecyclerView;
      RecyclerView stockRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stockRecyclerView == null) {
        break missingId;
      }

      id = R.id.textViewHeaderBuyPrice;
      TextView textViewHeaderBuyPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeaderBuyPrice == null) {
        break missingId;
      }

      id = R.id.textViewHeaderUnit;
      TextView textViewHeaderUnit = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeaderUnit == null) {
        break missingId;
      }

      id = R.id.textViewHeaderVendor;
      TextView textViewHeaderVendor = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeaderVendor == null) {
        break missingId;
      }

      id = R.id.tvNewVendor;
      TextView tvNewVendor = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVendor == null) {
        break missingId;
      }

      id = R.id.vendorList;
      ListView vendorList = ViewBindings.findChildViewById(rootView, id);
      if (vendorList == null) {
        break missingId;
      }

      // Runs only when all ten lookups succeeded; the cast throws ClassCastException if rootView
      // is not a LinearLayout.
      return new StockActivityBinding((LinearLayout) rootView, editTextHeaderBuyPrice,
          editTextHeaderUnit, editTextHeaderVendor, imageViewAdd, stockRecyclerView,
          textViewHeaderBuyPrice, textViewHeaderUnit, textViewHeaderVendor, tvNewVendor, vendorList
         );
    }
    // Converts the first missing id to its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
