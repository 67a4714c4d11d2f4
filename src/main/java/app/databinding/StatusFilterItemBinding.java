/*
 * Gives typed access to the status_filter_adapter layout: a RelativeLayout root with an ImageView,
 * a LinearLayout and a TextView beneath it. inflate creates the tree and hands it to bind. bind
 * finds the three children by id and throws, naming the first missing one. Otherwise it returns an
 * instance in which layoutContent is the root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class StatusFilterItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgSymbol;

  @NonNull
  public final LinearLayout layoutBg;

  /**
   * Refers to the same object as rootView; bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final TextView txtName;

  private StatusFilterItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgSymbol,
      @NonNull LinearLayout layoutBg, @NonNull RelativeLayout layoutContent,
      @NonNull TextView txtName) {
    this.rootView = rootView;
    this.imgSymbol = imgSymbol;
    this.layoutBg = layoutBg;
    this.layoutContent = layoutContent;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists here. Passing attachToParent true with a null parent fails
   * at addView.
   */
  @NonNull
  public static StatusFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.status_filter_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusFilterItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imgSymbol;
      ImageView imgSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgSymbol == null) {
        break missingId;
      }

      id = R.id.layoutBg;
      LinearLayout layoutBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutBg == null) {
        break missingId;
      }

      // findChildViewById searches only beneath the root, so the root's own role is taken by a
      // cast. A root that is not a RelativeLayout throws a ClassCastException here, after
      // imgSymbol and layoutBg were already found.
      RelativeLayout layoutContent = (RelativeLayout) rootView;

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // Reached only when imgSymbol, layoutBg and txtName were all found. The root is passed
      // twice, as rootView and as layoutContent.
      return new StatusFilterItemBinding((RelativeLayout) rootView, imgSymbol, layoutBg,
          layoutContent, txtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
