/*
 * Binds the views of the template list activity layout to typed, non-null fields, so callers can
 * reach them without looking each one up by ID. Either inflate overload builds the view tree and
 * hands it to bind, which finds each required child, casts the root and builds the binding; a
 * caller that already has the tree can call bind directly. A missing child stops construction with
 * an exception naming that ID, so any binding that exists holds all four views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityTemplateListBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it stays private while the child views are public and
   * final.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout layoutBottom;

  @NonNull
  public final RecyclerView recyclerTemplateList;

  @NonNull
  public final SwitchCompat switchContent;

  @NonNull
  public final TextView tvContentShow;

  private ActivityTemplateListBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout layoutBottom, @NonNull RecyclerView recyclerTemplateList,
      @NonNull SwitchCompat switchContent, @NonNull TextView tvContentShow) {
    this.rootView = rootView;
    this.layoutBottom = layoutBottom;
    this.recyclerTemplateList = recyclerTemplateList;
    this.switchContent = switchContent;
    this.tvContentShow = tvContentShow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it, and
    // attaching happens on the next lines instead. With attachToParent true and a null parent,
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_template_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss. For example, if switchContent is
      // absent, id still holds R.id.switchContent at the break and the message names it, and
      // tvContentShow is never checked.
      id = R.id.layoutBottom;
      RelativeLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.recyclerTemplateList;
      RecyclerView recyclerTemplateList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTemplateList == null) {
        break missingId;
      }

      id = R.id.switchContent;
      SwitchCompat switchContent = ViewBindings.findChildViewById(rootView, id);
      if (switchContent == null) {
        break missingId;
      }

      id = R.id.tvContentShow;
      TextView tvContentShow = ViewBindings.findChildViewById(rootView, id);
      if (tvContentShow == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new ActivityTemplateListBinding((LinearLayout) rootView, layoutBottom,
          recyclerTemplateList, switchContent, tvContentShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
