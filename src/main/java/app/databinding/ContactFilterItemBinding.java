/*
 * Binds one contact filter row. inflate creates the row and passes its root to bind, which finds
 * the background layout, checkbox and bottom line by ID and reuses the root as rootLayout. A
 * missing child stops binding with a NullPointerException that names its ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ContactFilterItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout contactsBackgroundLayout;

  public final AppCompatCheckBox nameCheckBox;

  /**
   * Same object as rootView, but exposed as a public field, while rootView is only reachable
   * through getRoot.
   */
  public final LinearLayout rootLayout;

  public final View bottomLine;

  private ContactFilterItemBinding(LinearLayout rootView, LinearLayout contactsBackgroundLayout,
      AppCompatCheckBox nameCheckBox, LinearLayout rootLayout, View bottomLine) {
    this.rootView = rootView;
    this.contactsBackgroundLayout = contactsBackgroundLayout;
    this.nameCheckBox = nameCheckBox;
    this.rootLayout = rootLayout;
    this.bottomLine = bottomLine;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ContactFilterItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_filter_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContactFilterItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.layoutContactsBg;
      LinearLayout contactsBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactsBackgroundLayout == null) {
        break missingId;
      }

      id = R.id.nameCheckbox;
      AppCompatCheckBox nameCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (nameCheckBox == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, because findChildViewById searches
      // descendants only and would not find the root's own ID.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.viewBottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      return new ContactFilterItemBinding((LinearLayout) rootView, contactsBackgroundLayout,
          nameCheckBox, rootLayout, bottomLine);
    }
    // id still holds the ID whose lookup returned null, so the message names the first missing
    // view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
