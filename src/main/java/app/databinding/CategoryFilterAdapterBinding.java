/*
 * Binds one item of the category_filter_adapter layout: a check box, a header LinearLayout, two
 * text views and a plain view under a LinearLayout root. inflate builds the item and bind looks up
 * five ids in order, stopping with an exception at the first missing one. The root itself fills
 * two slots, getRoot and rootLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class CategoryFilterAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox categoryCheckBox;

  /**
   * Bound from id layoutHeader.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * Never looked up: bind fills it with the root view itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final View view;

  private CategoryFilterAdapterBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox categoryCheckBox, @NonNull LinearLayout container,
      @NonNull LinearLayout rootLayout, @NonNull TextView headerText, @NonNull TextView nameText,
      @NonNull View view) {
    this.rootView = rootView;
    this.categoryCheckBox = categoryCheckBox;
    this.container = container;
    this.rootLayout = rootLayout;
    this.headerText = headerText;
    this.nameText = nameText;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryFilterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_filter_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryFilterAdapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.categoryCheckBox;
      AppCompatCheckBox categoryCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (categoryCheckBox == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root is cast rather than searched for; a root that is not a LinearLayout throws
      // ClassCastException here, before tvHeader, tvName and view are checked.
      LinearLayout rootView1 = (LinearLayout) rootView;

      id = R.id.tvHeader;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new CategoryFilterAdapterBinding((LinearLayout) rootView, categoryCheckBox, container,
          rootView1, headerText, nameText, view);
    }
    // id still holds the value set just before the failed lookup; for example, with tvHeader found
    // but tvName absent, the message names tvName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
