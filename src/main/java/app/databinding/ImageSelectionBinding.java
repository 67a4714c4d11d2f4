package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Typed handles to the views with ids in image_selection_layout, rooted at a LinearLayout. Only
 * bind creates instances, so every field points to a view found under the root when bind ran.
 */
public final class ImageSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgCamera;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgDocument;

  @NonNull
  public final ImageView imgGallery;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final ImageView imgWhatsApp;

  @NonNull
  public final ImageView imgWhatsApp4B;

  @NonNull
  public final LinearLayout layoutCamera;

  @NonNull
  public final LinearLayout layoutDelete;

  @NonNull
  public final LinearLayout layoutDocument;

  @NonNull
  public final LinearLayout layoutGallery;

  @NonNull
  public final LinearLayout layoutPreview;

  @NonNull
  public final LinearLayout layoutSetAsDefault;

  @NonNull
  public final LinearLayout layoutWhatsApp;

  @NonNull
  public final LinearLayout layoutWhatsApp4B;

  @NonNull
  public final LinearLayout llWhatsApp;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatCheckBox setAsDefaultCheckBox;

  @NonNull
  public final TextView tvCamera;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvDocument;

  @NonNull
  public final TextView tvGallery;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvSetAsDefault;

  @NonNull
  public final TextView tvWhatsApp;

  @NonNull
  public final TextView tvWhatsApp4B;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private ImageSelectionBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCamera,
      @NonNull ImageView imgDelete, @NonNull ImageView imgDocument, @NonNull ImageView imgGallery,
      @NonNull ImageView imgPreview, @NonNull ImageView imgWhatsApp,
      @NonNull ImageView imgWhatsApp4B, @NonNull LinearLayout layoutCamera,
      @NonNull LinearLayout layoutDelete, @NonNull LinearLayout layoutDocument,
      @NonNull LinearLayout layoutGallery, @NonNull LinearLayout layoutPreview,
      @NonNull LinearLayout layoutSetAsDefault, @NonNull LinearLayout layoutWhatsApp,
      @NonNull LinearLayout layoutWhatsApp4B, @NonNull LinearLayout llWhatsApp,
      @NonNull LinearLayout rootLayout, @NonNull AppCompatCheckBox setAsDefaultCheckBox,
      @NonNull TextView tvCamera, @NonNull TextView tvDelete, @NonNull TextView tvDialogTitle,
      @NonNull TextView tvDocument, @NonNull TextView tvGallery, @NonNull TextView tvPreview,
      @NonNull TextView tvSetAsDefault, @NonNull TextView tvWhatsApp,
      @NonNull TextView tvWhatsApp4B) {
    this.rootView = rootView;
    this.imgCamera = imgCamera;
    this.imgDelete = imgDelete;
    this.imgDocument = imgDocument;
    this.imgGallery = imgGallery;
    this.imgPreview = imgPreview;
    this.imgWhatsApp = imgWhatsApp;
    this.imgWhatsApp4B = imgWhatsApp4B;
    this.layoutCamera = layoutCamera;
    this.layoutDelete = layoutDelete;
    this.layoutDocument = layoutDocument;
    this.layoutGallery = layoutGallery;
    this.layoutPreview = layoutPreview;
    this.layoutSetAsDefault = layoutSetAsDefault;
    this.layoutWhatsApp = layoutWhatsApp;
    this.layoutWhatsApp4B = layoutWhatsApp4B;
    this.llWhatsApp = llWhatsApp;
    this.rootLayout = rootLayout;
    this.setAsDefaultCheckBox = setAsDefaultCheckBox;
    this.tvCamera = tvCamera;
    this.tvDelete = tvDelete;
    this.tvDialogTitle = tvDialogTitle;
    this.tvDocument = tvDocument;
    this.tvGallery = tvGallery;
    this.tvPreview = tvPreview;
    this.tvSetAsDefault = tvSetAsDefault;
    this.tvWhatsApp = tvWhatsApp;
    this.tvWhatsApp4B = tvWhatsApp4B;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Same object as the rootLayout field.
    return rootView;
  }

  @NonNull
  public static ImageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflated root is returned rather than parent, while parent still
    // shapes its layout params.
    View root = inflater.inflate(R.layout.image_selection_layout, parent, false);
    // When attachToParent is true, parent must be non-null. The root is added before bind runs, so
    // if bind throws it stays attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block early skips the return and reaches the throw. id is set before each
    // lookup, so the exception names the first view in this order that was not found.
    missingId: {
      id = R.id.imgCamera;
      ImageView imgCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgCamera == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgDocument;
      ImageView imgDocument = ViewBindings.findChildViewById(rootView, id);
      if (imgDocument == null) {
        break missingId;
      }

      id = R.id.imgGallery;
      ImageView imgGallery = ViewBindings.findChildViewById(rootView, id);
      if (imgGallery == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.imgWhatsApp;
      ImageView imgWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (imgWhatsApp == null) {
        break missingId;
      }

      id = R.id.imgWhatsApp4B;
      ImageView imgWhatsApp4B = ViewBindings.findChildViewById(rootView, id);
      if (imgWhatsApp4B == null) {
        break missingId;
      }

      id = R.id.layoutCamera;
      LinearLayout layoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (layoutCamera == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      LinearLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutDocument;
      LinearLayout layoutDocument = ViewBindings.findChildViewById(rootView, id);
      if (layoutDocument == null) {
        break missingId;
      }

      id = R.id.layoutGallery;
      LinearLayout layoutGallery = ViewBindings.findChildViewById(rootView, id);
      if (layoutGallery == null) {
        break missingId;
      }

      id = R.id.layoutPreview;
      LinearLayout layoutPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreview == null) {
        break missingId;
      }

      id = R.id.layoutSetAsDefault;
      LinearLayout layoutSetAsDefault = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetAsDefault == null) {
        break missingId;
      }

      id = R.id.layoutWhatsApp;
      LinearLayout layoutWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (layoutWhatsApp == null) {
        break missingId;
      }

      id = R.id.layoutWhatsApp4B;
      LinearLayout layoutWhatsApp4B = ViewBindings.findChildViewById(rootView, id);
      if (layoutWhatsApp4B == null) {
        break missingId;
      }

      id = R.id.llWhatsApp;
      LinearLayout llWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (llWhatsApp == null) {
        break missingId;
      }

      // rootLayout is the root itself, not a child lookup, so it and getRoot() are the same
      // object. The cast runs here, partway through the lookups. A root that is not a LinearLayout
      // throws ClassCastException before setAsDefaultCheckBox and the views after it are checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.setAsDefaultCheckBox;
      // The view under this id must be an AppCompatCheckBox or a subclass; any other View type
      // throws ClassCastException on assignment.
      AppCompatCheckBox setAsDefaultCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (setAsDefaultCheckBox == null) {
        break missingId;
      }

      id = R.id.tvCamera;
      TextView tvCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvDocument;
      TextView tvDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvDocument == null) {
        break missingId;
      }

      id = R.id.tvGallery;
      TextView tvGallery = ViewBindings.findChildViewById(rootView, id);
      if (tvGallery == null) {
        break missingId;
      }

      id = R.id.tvPreview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tvSetAsDefault;
      TextView tvSetAsDefault = ViewBindings.findChildViewById(rootView, id);
      if (tvSetAsDefault == null) {
        break missingId;
      }

      id = R.id.tvWhatsApp;
      TextView tvWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatsApp == null) {
        break missingId;
      }

      id = R.id.tvWhatsApp4B;
      TextView tvWhatsApp4B = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatsApp4B == null) {
        break missingId;
      }

      // This cast repeats the one done for rootLayout, so at this point it cannot fail.
      return new ImageSelectionBinding((LinearLayout) rootView, imgCamera, imgDelete, imgDocument,
          imgGallery, imgPreview, imgWhatsApp, imgWhatsApp4B, layoutCamera, layoutDelete,
          layoutDocument, layoutGallery, layoutPreview, layoutSetAsDefault, layoutWhatsApp,
          layoutWhatsApp4B, llWhatsApp, rootLayout, setAsDefaultCheckBox, tvCamera, tvDelete,
          tvDialogTitle, tvDocument, tvGallery, tvPreview, tvSetAsDefault, tvWhatsApp,
          tvWhatsApp4B);
    }
    // Reached only through a break. The message gives the resource name of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
