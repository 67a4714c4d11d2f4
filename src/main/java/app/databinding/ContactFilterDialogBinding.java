/*
 * Binds the contact filter dialog layout: a RelativeLayout root holding apply, reset and close
 * controls, a SearchView, a contact RecyclerView with a check box, and texts for the title and the
 * no-records state. inflate creates the view tree, and bind resolves twelve required children in a
 * fixed order. bind builds the binding only when all twelve are found; otherwise it throws
 * NullPointerException naming the first missing id. There is no single-argument inflate, so
 * callers always pass parent and attachToParent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ContactFilterDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RecyclerView contactRecyclerView;

  @NonNull
  public final AppCompatCheckBox contactsCheckBox;

  /**
   * Filled from the layout id imgSearch, not from an id named searchView.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final LinearLayout layoutContactsBg;

  @NonNull
  public final LinearLayout linear0;

  @NonNull
  public final LinearLayout linear1;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final TextView txtNoRecords;

  /**
   * Filled from the layout id txtTitle.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Typed as plain View, so any view class under id viewLower satisfies bind.
   */
  @NonNull
  public final View viewLower;

  private ContactFilterDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button applyButton,
      @NonNull ImageView closeButton, @NonNull RecyclerView contactRecyclerView,
      @NonNull AppCompatCheckBox contactsCheckBox, @NonNull SearchView imgSearch,
      @NonNull LinearLayout layoutContactsBg, @NonNull LinearLayout linear0,
      @NonNull LinearLayout linear1, @NonNull Button resetButton, @NonNull TextView txtNoRecords,
      @NonNull TextView txtTitle, @NonNull View viewLower) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.closeButton = closeButton;
    this.contactRecyclerView = contactRecyclerView;
    this.contactsCheckBox = contactsCheckBox;
    this.searchView = imgSearch;
    this.layoutContactsBg = layoutContactsBg;
    this.linear0 = linear0;
    this.linear1 = linear1;
    this.resetButton = resetButton;
    this.txtNoRecords = txtNoRecords;
    this.titleText = txtTitle;
    this.viewLower = viewLower;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true the root is added
    // afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.contact_filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactFilterDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it naming the view not found. Lookups
    // after a failure are skipped, so if both linear0 and txtTitle were absent only linear0 would
    // be reported.
    missingId: {
      id = R.id.applyBtn;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contactRecyclerView;
      RecyclerView contactRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactRecyclerView == null) {
        break missingId;
      }

      id = R.id.contactsCheckBox;
      AppCompatCheckBox contactsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (contactsCheckBox == null) {
        break missingId;
      }

      // The SearchView is found under id imgSearch. A widget of another class under that id makes
      // this assignment throw ClassCastException.
      id = R.id.imgSearch;
      SearchView imgSearch = ViewBindings.findChildViewById(rootView, id);
      if (imgSearch == null) {
        break missingId;
      }

      id = R.id.layoutContactsBg;
      LinearLayout layoutContactsBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactsBg == null) {
        break missingId;
      }

      id = R.id.linear0;
      LinearLayout linear0 = ViewBindings.findChildViewById(rootView, id);
      if (linear0 == null) {
        break missingId;
      }

      id = R.id.linear1;
      LinearLayout linear1 = ViewBindings.findChildViewById(rootView, id);
      if (linear1 == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.txtNoRecords;
      TextView txtNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (txtNoRecords == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.viewLower;
      View viewLower = ViewBindings.findChildViewById(rootView, id);
      if (viewLower == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed. The cast requires the dialog layout's root
      // to be a RelativeLayout.
      return new ContactFilterDialogBinding((RelativeLayout) rootView, applyButton, closeButton,
          contactRecyclerView, contactsCheckBox, imgSearch, layoutContactsBg, linear0, linear1,
          resetButton, txtNoRecords, txtTitle, viewLower);
    }
    // getResourceName gives the failing id's full resource name, so the message reads as a layout
    // id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
