/*
 * Holds typed, non-null references to the views of the image_selection_layout resource, whose root
 * is a LinearLayout, so callers can reach each image, container, label and the
 * setAsDefaultCheckBox without their own lookups. inflate creates the tree and passes it to bind,
 * and bind can also be called on a tree inflated elsewhere. bind looks up each required ID below
 * the root in a fixed order and throws, naming the first absent ID, if any lookup fails.
 * rootLayout and the private rootView end up as the same object: the root itself rather than a
 * child found by ID.
 */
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
 * Instances come only from bind, because the constructor is private. getRoot satisfies
 * ViewBinding.
 */
public final class ImageSelectionBinding implements ViewBinding {
  /**
   * The object handed to bind, cast to LinearLayout, and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The seven ImageView fields from here on are each found by an ID spelled like the field name. A
   * view of another type under one of those IDs makes bind throw ClassCastException.
   */
  @NonNull
  public final ImageView cameraImage;

  @NonNull
  public final ImageView deleteImage;

  @NonNull
  public final ImageView documentImage;

  @NonNull
  public final ImageView galleryImage;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView whatsAppImage;

  @NonNull
  public final ImageView whatsApp4BImage;

  /**
   * The LinearLayout fields from here through whatsAppContainerLayout are looked up by IDs of the
   * same names, searched only among the root's descendants.
   */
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
  public final LinearLayout setAsDefaultLayout;

  @NonNull
  public final LinearLayout layoutWhatsApp;

  @NonNull
  public final LinearLayout layoutWhatsApp4B;

  @NonNull
  public final LinearLayout whatsAppContainerLayout;

  /**
   * Not found by ID: bind fills it with the root view itself, cast to LinearLayout, so it is the
   * same object getRoot returns.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Typed as AppCompatCheckBox, so the view under this ID must be that class or a subclass.
   * Otherwise bind throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final AppCompatCheckBox setAsDefaultCheckBox;

  @NonNull
  public final TextView cameraText;

  @NonNull
  public final TextView deleteText;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView documentText;

  @NonNull
  public final TextView galleryText;

  @NonNull
  public final TextView previewText;

  @NonNull
  public final TextView setAsDefaultText;

  @NonNull
  public final TextView whatsAppText;

  @NonNull
  public final TextView whatsApp4BText;

  /**
   * Argument order must match the single call at the end of bind. With seven ImageView, ten
   * non-root LinearLayout and nine TextView parameters, a swapped pair of the same type would
   * still compile.
   */
  private ImageSelectionBinding(@NonNull LinearLayout rootView, @NonNull ImageView cameraImage,
      @NonNull ImageView deleteImage, @NonNull ImageView documentImage, @NonNull ImageView galleryImage,
      @NonNull ImageView previewImage, @NonNull ImageView whatsAppImage,
      @NonNull ImageView whatsApp4BImage, @NonNull LinearLayout layoutCamera,
      @NonNull LinearLayout layoutDelete, @NonNull LinearLayout layoutDocument,
      @NonNull LinearLayout layoutGallery, @NonNull LinearLayout layoutPreview,
      @NonNull LinearLayout setAsDefaultLayout, @NonNull LinearLayout layoutWhatsApp,
      @NonNull LinearLayout layoutWhatsApp4B, @NonNull LinearLayout whatsAppContainerLayout,
      @NonNull LinearLayout rootLayout, @NonNull AppCompatCheckBox setAsDefaultCheckBox,
      @NonNull TextView cameraText, @NonNull TextView deleteText, @NonNull TextView tvDialogTitle,
      @NonNull TextView documentText, @NonNull TextView galleryText, @NonNull TextView previewText,
      @NonNull TextView setAsDefaultText, @NonNull TextView whatsAppText,
      @NonNull TextView whatsApp4BText) {
    this.rootView = rootView;
    this.cameraImage = cameraImage;
    this.deleteImage = deleteImage;
    this.documentImage = documentImage;
    this.galleryImage = galleryImage;
    this.previewImage = previewImage;
    this.whatsAppImage = whatsAppImage;
    this.whatsApp4BImage = whatsApp4BImage;
    this.layoutCamera = layoutCamera;
    this.layoutDelete = layoutDelete;
    this.layoutDocument = layoutDocument;
    this.layoutGallery = layoutGallery;
    this.layoutPreview = layoutPreview;
    this.setAsDefaultLayout = setAsDefaultLayout;
    this.layoutWhatsApp = layoutWhatsApp;
    this.layoutWhatsApp4B = layoutWhatsApp4B;
    this.whatsAppContainerLayout = whatsAppContainerLayout;
    // Receives the same object as rootView, so the two fields always agree.
    this.rootLayout = rootLayout;
    this.setAsDefaultCheckBox = setAsDefaultCheckBox;
    this.cameraText = cameraText;
    this.deleteText = deleteText;
    this.tvDialogTitle = tvDialogTitle;
    this.documentText = documentText;
    this.galleryText = galleryText;
    this.previewText = previewText;
    this.setAsDefaultText = setAsDefaultText;
    this.whatsAppText = whatsAppText;
    this.whatsApp4BText = whatsApp4BText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachment off, so the returned view is the layout's own root, then binds it.
   * The parent, if given, supplies the root's layout parameters.
   */
  @NonNull
  public static ImageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_selection_layout, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves 25 views by ID, in field order, plus the root itself as rootLayout. The first lookup
   * that returns null ends the block, and the exception below names that ID.
   */
  @NonNull
  public static ImageSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block whose every break skips the return, so the constructor runs only with all
    // lookups resolved.
    missingId: {
      id = R.id.cameraImage;
      // Example: if cameraImage is present but deleteImage is not, id holds R.id.deleteImage at
      // that break, and the message names it.
      ImageView cameraImage = ViewBindings.findChildViewById(rootView, id);
      if (cameraImage == null) {
        break missingId;
      }

      id = R.id.deleteImage;
      ImageView deleteImage = ViewBindings.findChildViewById(rootView, id);
      if (deleteImage == null) {
        break missingId;
      }

      id = R.id.documentImage;
      ImageView documentImage = ViewBindings.findChildViewById(rootView, id);
      if (documentImage == null) {
        break missingId;
      }

      id = R.id.galleryImage;
      ImageView galleryImage = ViewBindings.findChildViewById(rootView, id);
      if (galleryImage == null) {
        break missingId;
      }

      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.whatsAppImage;
      ImageView whatsAppImage = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppImage == null) {
        break missingId;
      }

      id = R.id.whatsApp4BImage;
      ImageView whatsApp4BImage = ViewBindings.findChildViewById(rootView, id);
      if (whatsApp4BImage == null) {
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

      id = R.id.setAsDefaultLayout;
      LinearLayout setAsDefaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (setAsDefaultLayout == null) {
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

      id = R.id.whatsAppContainerLayout;
      LinearLayout whatsAppContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppContainerLayout == null) {
        break missingId;
      }

      // The root is cast here, mid-way through the lookups. A root that is not a LinearLayout
      // therefore throws ClassCastException before the check box and text IDs below are checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.setAsDefaultCheckBox;
      // The generic result is cast to AppCompatCheckBox at this assignment, so a found view of a
      // different class throws there.
      AppCompatCheckBox setAsDefaultCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (setAsDefaultCheckBox == null) {
        break missingId;
      }

      id = R.id.cameraText;
      TextView cameraText = ViewBindings.findChildViewById(rootView, id);
      if (cameraText == null) {
        break missingId;
      }

      id = R.id.deleteText;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.documentText;
      TextView documentText = ViewBindings.findChildViewById(rootView, id);
      if (documentText == null) {
        break missingId;
      }

      id = R.id.galleryText;
      TextView galleryText = ViewBindings.findChildViewById(rootView, id);
      if (galleryText == null) {
        break missingId;
      }

      id = R.id.previewText;
      TextView previewText = ViewBindings.findChildViewById(rootView, id);
      if (previewText == null) {
        break missingId;
      }

      id = R.id.setAsDefaultText;
      TextView setAsDefaultText = ViewBindings.findChildViewById(rootView, id);
      if (setAsDefaultText == null) {
        break missingId;
      }

      id = R.id.whatsAppText;
      TextView whatsAppText = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppText == null) {
        break missingId;
      }

      id = R.id.whatsApp4BText;
      TextView whatsApp4BText = ViewBindings.findChildViewById(rootView, id);
      if (whatsApp4BText == null) {
        break missingId;
      }

      // rootView is cast again for the constructor. It is the same object as rootLayout, so both
      // fields refer to the root.
      return new ImageSelectionBinding((LinearLayout) rootView, cameraImage, deleteImage, documentImage,
          galleryImage, previewImage, whatsAppImage, whatsApp4BImage, layoutCamera, layoutDelete,
          layoutDocument, layoutGallery, layoutPreview, setAsDefaultLayout, layoutWhatsApp,
          layoutWhatsApp4B, whatsAppContainerLayout, rootLayout, setAsDefaultCheckBox, cameraText, deleteText,
          tvDialogTitle, documentText, galleryText, previewText, setAsDefaultText, whatsAppText,
          whatsApp4BText);
    }
    // Reached only through a break. getResourceName turns id into its full resource name, and
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a binding with an unfilled
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
