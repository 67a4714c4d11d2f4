/*
 * Gives a screen typed references to the views of the fragment_template layout, so it does not
 * repeat id lookups. inflate() inflates that layout detached, may append it to a parent, and
 * passes the inflated root to bind(). bind() searches beneath that root for each id in a fixed
 * sequence. It then either hands all the results to the private constructor or throws on the first
 * required view it cannot find. The binding only holds references: the views belong to the
 * hierarchy under rootView and reflect whatever the caller later does to them. A few extra getters
 * search that hierarchy again on each call instead of keeping a field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.evdedor.Segmentedbutton.SegmentedButton;
import com.evdedor.Segmentedbutton.SegmentedButtonGroup;
import com.evdedor.timetracker.R;

/**
 * Holds typed references to the views of the fragment_template layout. Every field is final and
 * set once in the private constructor, so instances come only from bind() or inflate(). Fields
 * whose lookup in bind() has no null check may be null, and callers must test them before use.
 */
public final class PdfTemplateBinding implements ViewBinding {
  /**
   * The view handed to bind(). Every other field was found by searching among its descendants, so
   * all of them belong to this one hierarchy.
   */
  private final View rootView;

  /**
   * Required: bind() throws before construction when it is absent, and the constructor is private,
   * so this field is never null in a binding that exists. The same holds for each field whose
   * lookup in bind() is followed by a null check.
   */
  public final MaterialCardView cardImgCustom;

  /**
   * Required, while the label tvCheckApplyInvoice and the row linearCheckApplyInvoice are
   * optional. Code that toggles that row or sets that label must guard those two fields, even
   * though this checkbox is present.
   */
  public final AppCompatCheckBox checkApplyInvoice;

  /**
   * bind() passes the image views on as found and sets no drawable, listener or visibility on
   * them, so their starting state is whatever the layout gives them.
   */
  public final ImageView imgBrush;

  public final ImageView imgCustom;

  public final ImageView imgPreview;

  public final ImageView imgReset;

  public final ImageView imgStyleHeader;

  public final ImageView ivRight;

  public final LinearLayout layoutFillColor;

  public final LinearLayout layoutFillTextColor;

  public final LinearLayout layoutFontName;

  public final LinearLayout layoutFontSize;

  public final LinearLayout layoutImageScale;

  public final LinearLayout layoutLineColor;

  /**
   * Declared as RelativeLayout, unlike the LinearLayout fields around it. bind() casts the found
   * view to this type, so if the view with this id were another container type, bind() would throw
   * ClassCastException instead of the missing-view message.
   */
  public final RelativeLayout layoutMargin;

  public final LinearLayout layoutStyleDetails;

  public final LinearLayout layoutStyleHeader;

  public final LinearLayout layoutTextColor;

  /**
   * A RelativeLayout as declared, whatever its prefix suggests; code that casts it or builds
   * LayoutParams for it must follow the declared type.
   */
  public final RelativeLayout linearBottom;

  /**
   * Optional: null when the layout lacks this id, so any visibility or listener change on it needs
   * a null check first.
   */
  public final LinearLayout linearCheckApplyInvoice;

  public final RelativeLayout linearCustom;

  /**
   * Optional, like linearReset and linearTheme. imgPreview, tvPreview, imgReset and tvReset are
   * required, so handlers set on these rows need a null check while those image and label fields
   * do not.
   */
  public final LinearLayout linearPreview;

  public final LinearLayout linearReset;

  public final LinearLayout linearTheme;

  public final LinearLayout llFullPage;

  public final LinearLayout mainLayout;

  /**
   * Optional: any scroll-position handling has to check it for null first.
   */
  public final NestedScrollView nestedScrollView;

  /**
   * Required; bind() does not change its visibility, so it starts as the layout declares it.
   */
  public final ProgressBar progressBarImage;

  /**
   * Required; bind() sets neither an adapter nor a layout manager on it, and the same is true of
   * styleRecyclerView, so any such setup comes from the layout or the caller.
   */
  public final RecyclerView recyclerViewPDFSetting;

  /**
   * Optional, while tvTheme is required, so the label can be set without a check but this
   * container cannot be touched without one.
   */
  public final RelativeLayout relativeTheme;

  public final SegmentedButton segmentedAspectToFill;

  public final SegmentedButton segmentedAspectToFit;

  public final SegmentedButton segmentedButtonA4;

  public final SegmentedButton segmentedButtonUS;

  /**
   * Required, like the other four groups. bind() only checks that each group and each button
   * exists and does not link them, so which button sits in which group comes from the layout
   * alone.
   */
  public final SegmentedButtonGroup segmentedFullPageGroup;

  public final SegmentedButton segmentedFullPagePDFNo;

  public final SegmentedButton segmentedFullPageYes;

  public final SegmentedButtonGroup segmentedHAlignmentGroup;

  public final SegmentedButton segmentedHCenter;

  public final SegmentedButton segmentedHLeft;

  public final SegmentedButton segmentedHRight;

  public final SegmentedButtonGroup segmentedOuterBorderGroup;

  public final SegmentedButton segmentedOuterBorderHide;

  public final SegmentedButton segmentedOuterBorderShow;

  public final SegmentedButtonGroup segmentedPaperGroup;

  /**
   * Required, as are segmentedScaleToFill and both aspect buttons. bind() selects no button, so
   * the starting choice is whatever the layout or the caller sets.
   */
  public final SegmentedButtonGroup segmentedScaleGroup;

  public final SegmentedButton segmentedScaleToFill;

  public final SegmentedButtonGroup segmentedVAlignmentGroup;

  public final SegmentedButton segmentedVCenter;

  public final SegmentedButton segmentedVLeft;

  public final SegmentedButton segmentedVRight;

  public final RecyclerView styleRecyclerView;

  public final RelativeLayout templateSelectionLayout;

  /**
   * Optional: may be null even in a binding where checkApplyInvoice is present.
   */
  public final TextView tvCheckApplyInvoice;

  public final TextView tvFillColor;

  public final TextView tvFillColorHeader;

  public final TextView tvFillTextColor;

  public final TextView tvFillTextColorHeader;

  public final TextView tvFontName;

  public final TextView tvFontSize;

  public final TextView tvFullPage;

  public final TextView tvHAlignment;

  public final TextView tvLineColor;

  public final TextView tvLineColorHeader;

  public final TextView tvMargin;

  /**
   * Required and separate from tvMargin; bind() writes no text to either, so any value shown here
   * comes from the layout or is set later by the caller.
   */
  public final TextView tvMarginValues;

  public final TextView tvOuterBorder;

  public final TextView tvPaperSizeHeader;

  public final TextView tvPreview;

  public final TextView tvReset;

  public final TextView tvStyleHeader;

  public final TextView tvTextColor;

  public final TextView tvTextColorHeader;

  public final TextView tvTheme;

  public final TextView tvVAlignment;

  /**
   * Typed as plain View, so only View methods are available without a cast. This field and the two
   * divider fields after it may be null.
   */
  public final View viewCenter;

  public final View viewDividerCenter;

  public final View viewDividerRight;

  /**
   * Plain View like viewCenter, but required, so it is non-null in any constructed binding.
   */
  public final View viewFillPage;

  public final View viewStyleDetails;

  /**
   * Optional, so it cannot stand in for the required viewStyleDetails without a null check.
   */
  public final View viewStyleDetailsFullPDF;

  /**
   * Required; its lookup is the last one in bind(), so its absence is reported only when every
   * earlier required view was found.
   */
  public final View viewStyleHeader;

  /**
   * The parameter order must match the argument list in bind() exactly. Many parameters share a
   * type (dozens of TextView and SegmentedButton), so a swapped pair would still compile but would
   * bind each field to the other's view.
   */
  private PdfTemplateBinding(View rootView, MaterialCardView cardImgCustom,
      AppCompatCheckBox checkApplyInvoice, ImageView imgBrush,
      ImageView imgCustom, ImageView imgPreview, ImageView imgReset,
      ImageView imgStyleHeader, ImageView ivRight,
      LinearLayout layoutFillColor, LinearLayout layoutFillTextColor,
      LinearLayout layoutFontName, LinearLayout layoutFontSize,
      LinearLayout layoutImageScale, LinearLayout layoutLineColor,
      RelativeLayout layoutMargin, LinearLayout layoutStyleDetails,
      LinearLayout layoutStyleHeader, LinearLayout layoutTextColor,
      RelativeLayout linearBottom, LinearLayout linearCheckApplyInvoice,
      RelativeLayout linearCustom, LinearLayout linearPreview,
      LinearLayout linearReset, LinearLayout linearTheme,
      LinearLayout llFullPage, LinearLayout mainLayout,
      NestedScrollView nestedScrollView, ProgressBar progressBarImage,
      RecyclerView recyclerViewPDFSetting, RelativeLayout relativeTheme,
      SegmentedButton segmentedAspectToFill, SegmentedButton segmentedAspectToFit,
      SegmentedButton segmentedButtonA4, SegmentedButton segmentedButtonUS,
      SegmentedButtonGroup segmentedFullPageGroup,
      SegmentedButton segmentedFullPagePDFNo, SegmentedButton segmentedFullPageYes,
      SegmentedButtonGroup segmentedHAlignmentGroup,
      SegmentedButton segmentedHCenter, SegmentedButton segmentedHLeft,
      SegmentedButton segmentedHRight,
      SegmentedButtonGroup segmentedOuterBorderGroup,
      SegmentedButton segmentedOuterBorderHide,
      SegmentedButton segmentedOuterBorderShow,
      SegmentedButtonGroup segmentedPaperGroup,
      SegmentedButtonGroup segmentedScaleGroup,
      SegmentedButton segmentedScaleToFill,
      SegmentedButtonGroup segmentedVAlignmentGroup,
      SegmentedButton segmentedVCenter, SegmentedButton segmentedVLeft,
      SegmentedButton segmentedVRight, RecyclerView styleRecyclerView,
      RelativeLayout templateSelectionLayout, TextView tvCheckApplyInvoice,
      TextView tvFillColor, TextView tvFillColorHeader,
      TextView tvFillTextColor, TextView tvFillTextColorHeader,
      TextView tvFontName, TextView tvFontSize, TextView tvFullPage,
      TextView tvHAlignment, TextView tvLineColor,
      TextView tvLineColorHeader, TextView tvMargin,
      TextView tvMarginValues, TextView tvOuterBorder,
      TextView tvPaperSizeHeader, TextView tvPreview, TextView tvReset,
      TextView tvStyleHeader, TextView tvTextColor,
      TextView tvTextColorHeader, TextView tvTheme,
      TextView tvVAlignment, View viewCenter,
      View viewDividerCenter, View viewDividerRight,
      View viewFillPage, View viewStyleDetails,
      View viewStyleDetailsFullPDF, View viewStyleHeader) {
    // Stores each argument as given, with no checks, so null arguments for the optional views
    // become null fields. Every field is final, so this is the only place any of them is set, and
    // a binding never points at a different view later.
    this.rootView = rootView;
    this.cardImgCustom = cardImgCustom;
    this.checkApplyInvoice = checkApplyInvoice;
    this.imgBrush = imgBrush;
    this.imgCustom = imgCustom;
    this.imgPreview = imgPreview;
    this.imgReset = imgReset;
    this.imgStyleHeader = imgStyleHeader;
    this.ivRight = ivRight;
    this.layoutFillColor = layoutFillColor;
    this.layoutFillTextColor = layoutFillTextColor;
    this.layoutFontName = layoutFontName;
    this.layoutFontSize = layoutFontSize;
    this.layoutImageScale = layoutImageScale;
    this.layoutLineColor = layoutLineColor;
    this.layoutMargin = layoutMargin;
    this.layoutStyleDetails = layoutStyleDetails;
    this.layoutStyleHeader = layoutStyleHeader;
    this.layoutTextColor = layoutTextColor;
    this.linearBottom = linearBottom;
    this.linearCheckApplyInvoice = linearCheckApplyInvoice;
    this.linearCustom = linearCustom;
    this.linearPreview = linearPreview;
    this.linearReset = linearReset;
    this.linearTheme = linearTheme;
    this.llFullPage = llFullPage;
    this.mainLayout = mainLayout;
    this.nestedScrollView = nestedScrollView;
    this.progressBarImage = progressBarImage;
    this.recyclerViewPDFSetting = recyclerViewPDFSetting;
    this.relativeTheme = relativeTheme;
    this.segmentedAspectToFill = segmentedAspectToFill;
    this.segmentedAspectToFit = segmentedAspectToFit;
    this.segmentedButtonA4 = segmentedButtonA4;
    this.segmentedButtonUS = segmentedButtonUS;
    this.segmentedFullPageGroup = segmentedFullPageGroup;
    this.segmentedFullPagePDFNo = segmentedFullPagePDFNo;
    this.segmentedFullPageYes = segmentedFullPageYes;
    this.segmentedHAlignmentGroup = segmentedHAlignmentGroup;
    this.segmentedHCenter = segmentedHCenter;
    this.segmentedHLeft = segmentedHLeft;
    this.segmentedHRight = segmentedHRight;
    this.segmentedOuterBorderGroup = segmentedOuterBorderGroup;
    this.segmentedOuterBorderHide = segmentedOuterBorderHide;
    this.segmentedOuterBorderShow = segmentedOuterBorderShow;
    this.segmentedPaperGroup = segmentedPaperGroup;
    this.segmentedScaleGroup = segmentedScaleGroup;
    this.segmentedScaleToFill = segmentedScaleToFill;
    this.segmentedVAlignmentGroup = segmentedVAlignmentGroup;
    this.segmentedVCenter = segmentedVCenter;
    this.segmentedVLeft = segmentedVLeft;
    this.segmentedVRight = segmentedVRight;
    this.styleRecyclerView = styleRecyclerView;
    this.templateSelectionLayout = templateSelectionLayout;
    this.tvCheckApplyInvoice = tvCheckApplyInvoice;
    this.tvFillColor = tvFillColor;
    this.tvFillColorHeader = tvFillColorHeader;
    this.tvFillTextColor = tvFillTextColor;
    this.tvFillTextColorHeader = tvFillTextColorHeader;
    this.tvFontName = tvFontName;
    this.tvFontSize = tvFontSize;
    this.tvFullPage = tvFullPage;
    this.tvHAlignment = tvHAlignment;
    this.tvLineColor = tvLineColor;
    this.tvLineColorHeader = tvLineColorHeader;
    this.tvMargin = tvMargin;
    this.tvMarginValues = tvMarginValues;
    this.tvOuterBorder = tvOuterBorder;
    this.tvPaperSizeHeader = tvPaperSizeHeader;
    this.tvPreview = tvPreview;
    this.tvReset = tvReset;
    this.tvStyleHeader = tvStyleHeader;
    this.tvTextColor = tvTextColor;
    this.tvTextColorHeader = tvTextColorHeader;
    this.tvTheme = tvTheme;
    this.tvVAlignment = tvVAlignment;
    this.viewCenter = viewCenter;
    this.viewDividerCenter = viewDividerCenter;
    this.viewDividerRight = viewDividerRight;
    this.viewFillPage = viewFillPage;
    this.viewStyleDetails = viewStyleDetails;
    this.viewStyleDetailsFullPDF = viewStyleDetailsFullPDF;
    this.viewStyleHeader = viewStyleHeader;
  }

  /**
   * Implements ViewBinding, so code that holds only the interface type can still reach the root.
   */
  @Override
  public View getRoot() {
    // This is the view passed to bind(). When created through inflate(), it is the inflated layout
    // root, not the parent.
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException. If it is false, parent may be null and the view is returned without
   * being added.
   */
  public static PdfTemplateBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only as the root for resolving the layout's root LayoutParams.
    // Attaching is always done by hand below, because inflating with attach set to true would
    // return the parent rather than the layout root, and bind() needs the layout root.
    View view = inflater.inflate(R.layout.fragment_template, parent, false);
    // Attaching after inflation keeps the LayoutParams that inflate() generated from the parent,
    // so the view is sized by the parent's rules whether or not it is added here.
    if (attachToParent) {
      // addView appends after the parent's existing children. If bind() then throws, the view
      // stays attached to the parent even though no binding is returned.
      parent.addView(view);
    }
    // A missing required view surfaces here as the NullPointerException thrown by bind(), so
    // inflate() fails in the same way bind() does.
    return bind(view);
  }

  /**
   * Looks up every view by id beneath rootView. Throws NullPointerException naming the first
   * required id that is missing. Views from the layout are reused as they are, and nothing is
   * inflated here.
   */
  // The style panels below are looked up when used.
  public View get_sectionsList() { return rootView.findViewById(R.id._sectionsList); }
  /**
   * Each of these getters runs findViewById over the tree on every call and returns a plain View
   * that needs a cast. It yields null when the id is absent. Unlike the lookups in bind(),
   * findViewById also checks rootView itself.
   */
  public View getArrayLayOut() { return rootView.findViewById(R.id.arrayLayOut); }
  public View getArrayWorkFlow() { return rootView.findViewById(R.id.arrayWorkFlow); }
  /**
   * Results are not stored, so a view that is removed or replaced after binding shows up here,
   * while the final fields keep the views found at bind time.
   */
  public View getLayoutStyleOptions() { return rootView.findViewById(R.id.layoutStyleOptions); }
  public View getLayoutColorOptions() { return rootView.findViewById(R.id.layoutColorOptions); }
  public View getLayoutFontOptions() { return rootView.findViewById(R.id.layoutFontOptions); }
  public View getLinearMain() { return rootView.findViewById(R.id.linearMain); }

  /**
   * Neither inflates nor attaches; rootView must already hold the layout's views. Each lookup is a
   * separate tree search, about eighty in all, so call it once per inflated view and keep the
   * binding. Example: an empty ViewGroup makes the first lookup return null, so id stays
   * R.id.cardImgCustom and the method throws a message ending in id/cardImgCustom.
   */
  public static PdfTemplateBinding bind(View rootView) {
    // Required views are null-checked; optional ones are looked up without a check.
    int id;
    // Any break jumps past the return to the throw at the end. Lookups are in alphabetical order,
    // so only the first missing required id is reported, even if several are absent.
    missingId: {
      // id is set before each required lookup so that, at a break, it names the view that just
      // failed. Example: if cardImgCustom is found and checkApplyInvoice is not, the block exits
      // with id equal to R.id.checkApplyInvoice.
      id = R.id.cardImgCustom;
      // findChildViewById is generic, so the found view is cast to the local variable's type on
      // assignment. A view with this id but of another class throws ClassCastException here
      // instead of being reported as missing.
      MaterialCardView cardImgCustom = ViewBindings.findChildViewById(rootView, id);
      if (cardImgCustom == null) {
        break missingId;
      }

      id = R.id.checkApplyInvoice;
      AppCompatCheckBox checkApplyInvoice = ViewBindings.findChildViewById(rootView, id);
      if (checkApplyInvoice == null) {
        break missingId;
      }

      id = R.id.imgBrush;
      ImageView imgBrush = ViewBindings.findChildViewById(rootView, id);
      if (imgBrush == null) {
        break missingId;
      }

      id = R.id.imgCustom;
      ImageView imgCustom = ViewBindings.findChildViewById(rootView, id);
      if (imgCustom == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.imgReset;
      ImageView imgReset = ViewBindings.findChildViewById(rootView, id);
      if (imgReset == null) {
        break missingId;
      }

      id = R.id.imgStyleHeader;
      ImageView imgStyleHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgStyleHeader == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.layoutFillColor;
      LinearLayout layoutFillColor = ViewBindings.findChildViewById(rootView, id);
      if (layoutFillColor == null) {
        break missingId;
      }

      id = R.id.layoutFillTextColor;
      LinearLayout layoutFillTextColor = ViewBindings.findChildViewById(rootView, id);
      if (layoutFillTextColor == null) {
        break missingId;
      }

      id = R.id.layoutFontName;
      LinearLayout layoutFontName = ViewBindings.findChildViewById(rootView, id);
      if (layoutFontName == null) {
        break missingId;
      }

      id = R.id.layoutFontSize;
      LinearLayout layoutFontSize = ViewBindings.findChildViewById(rootView, id);
      if (layoutFontSize == null) {
        break missingId;
      }

      id = R.id.layoutImageScale;
      LinearLayout layoutImageScale = ViewBindings.findChildViewById(rootView, id);
      if (layoutImageScale == null) {
        break missingId;
      }

      id = R.id.layoutLineColor;
      LinearLayout layoutLineColor = ViewBindings.findChildViewById(rootView, id);
      if (layoutLineColor == null) {
        break missingId;
      }

      id = R.id.layoutMargin;
      RelativeLayout layoutMargin = ViewBindings.findChildViewById(rootView, id);
      if (layoutMargin == null) {
        break missingId;
      }

      id = R.id.layoutStyleDetails;
      LinearLayout layoutStyleDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutStyleDetails == null) {
        break missingId;
      }

      id = R.id.layoutStyleHeader;
      LinearLayout layoutStyleHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutStyleHeader == null) {
        break missingId;
      }

      id = R.id.layoutTextColor;
      LinearLayout layoutTextColor = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextColor == null) {
        break missingId;
      }

      // Cast on assignment to RelativeLayout, which matches the field's declared type; a
      // LinearLayout with this id would fail the cast.
      id = R.id.linearBottom;
      RelativeLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      // Optional: this field is null when the layout has no view with this id. The lookup
      // therefore leaves id unchanged and does not break.
      LinearLayout linearCheckApplyInvoice = ViewBindings.findChildViewById(rootView,
          R.id.linearCheckApplyInvoice);

      // Setting id again here matters: the optional lookup just above leaves id at
      // R.id.linearBottom, and without this line a missing linearCustom would be reported under
      // that name.
      id = R.id.linearCustom;
      RelativeLayout linearCustom = ViewBindings.findChildViewById(rootView, id);
      if (linearCustom == null) {
        break missingId;
      }

      // Optional, like linearReset and linearTheme below: any of them may be null in the returned
      // binding.
      LinearLayout linearPreview = ViewBindings.findChildViewById(rootView, R.id.linearPreview);

      LinearLayout linearReset = ViewBindings.findChildViewById(rootView, R.id.linearReset);

      LinearLayout linearTheme = ViewBindings.findChildViewById(rootView, R.id.linearTheme);

      // Required, while the preview, reset and theme rows just above may be absent; the sequence
      // of checks does not depend on which of those rows exist.
      id = R.id.llFullPage;
      LinearLayout llFullPage = ViewBindings.findChildViewById(rootView, id);
      if (llFullPage == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // Optional: callers must not assume a scroll container exists.
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView,
          R.id.nestedScrollView);

      id = R.id.progressBarImage;
      ProgressBar progressBarImage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarImage == null) {
        break missingId;
      }

      // Only the existence of this view is checked; nothing is configured on it here.
      id = R.id.recyclerViewPDFSetting;
      RecyclerView recyclerViewPDFSetting = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPDFSetting == null) {
        break missingId;
      }

      // Optional: may be null in the returned binding.
      RelativeLayout relativeTheme = ViewBindings.findChildViewById(rootView, R.id.relativeTheme);

      id = R.id.segmentedAspectToFill;
      SegmentedButton segmentedAspectToFill = ViewBindings.findChildViewById(rootView, id);
      if (segmentedAspectToFill == null) {
        break missingId;
      }

      id = R.id.segmentedAspectToFit;
      SegmentedButton segmentedAspectToFit = ViewBindings.findChildViewById(rootView, id);
      if (segmentedAspectToFit == null) {
        break missingId;
      }

      id = R.id.segmentedButtonA4;
      SegmentedButton segmentedButtonA4 = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonA4 == null) {
        break missingId;
      }

      id = R.id.segmentedButtonUS;
      SegmentedButton segmentedButtonUS = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButtonUS == null) {
        break missingId;
      }

      // First of five SegmentedButtonGroup lookups. Groups and buttons are checked one by one, so
      // a missing button is reported even when its group was found.
      id = R.id.segmentedFullPageGroup;
      SegmentedButtonGroup segmentedFullPageGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFullPageGroup == null) {
        break missingId;
      }

      id = R.id.segmentedFullPagePDFNo;
      SegmentedButton segmentedFullPagePDFNo = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFullPagePDFNo == null) {
        break missingId;
      }

      id = R.id.segmentedFullPageYes;
      SegmentedButton segmentedFullPageYes = ViewBindings.findChildViewById(rootView, id);
      if (segmentedFullPageYes == null) {
        break missingId;
      }

      id = R.id.segmentedHAlignmentGroup;
      SegmentedButtonGroup segmentedHAlignmentGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedHAlignmentGroup == null) {
        break missingId;
      }

      // With several buttons missing, only the first one in this sequence is named. Example: if
      // segmentedHLeft and segmentedHRight are both absent, the message names segmentedHLeft, and
      // segmentedHRight is reported only after segmentedHLeft is restored.
      id = R.id.segmentedHCenter;
      SegmentedButton segmentedHCenter = ViewBindings.findChildViewById(rootView, id);
      if (segmentedHCenter == null) {
        break missingId;
      }

      id = R.id.segmentedHLeft;
      SegmentedButton segmentedHLeft = ViewBindings.findChildViewById(rootView, id);
      if (segmentedHLeft == null) {
        break missingId;
      }

      id = R.id.segmentedHRight;
      SegmentedButton segmentedHRight = ViewBindings.findChildViewById(rootView, id);
      if (segmentedHRight == null) {
        break missingId;
      }

      id = R.id.segmentedOuterBorderGroup;
      SegmentedButtonGroup segmentedOuterBorderGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedOuterBorderGroup == null) {
        break missingId;
      }

      id = R.id.segmentedOuterBorderHide;
      SegmentedButton segmentedOuterBorderHide = ViewBindings.findChildViewById(rootView, id);
      if (segmentedOuterBorderHide == null) {
        break missingId;
      }

      id = R.id.segmentedOuterBorderShow;
      SegmentedButton segmentedOuterBorderShow = ViewBindings.findChildViewById(rootView, id);
      if (segmentedOuterBorderShow == null) {
        break missingId;
      }

      id = R.id.segmentedPaperGroup;
      SegmentedButtonGroup segmentedPaperGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedPaperGroup == null) {
        break missingId;
      }

      id = R.id.segmentedScaleGroup;
      SegmentedButtonGroup segmentedScaleGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedScaleGroup == null) {
        break missingId;
      }

      id = R.id.segmentedScaleToFill;
      SegmentedButton segmentedScaleToFill = ViewBindings.findChildViewById(rootView, id);
      if (segmentedScaleToFill == null) {
        break missingId;
      }

      id = R.id.segmentedVAlignmentGroup;
      SegmentedButtonGroup segmentedVAlignmentGroup = ViewBindings.findChildViewById(rootView, id);
      if (segmentedVAlignmentGroup == null) {
        break missingId;
      }

      id = R.id.segmentedVCenter;
      SegmentedButton segmentedVCenter = ViewBindings.findChildViewById(rootView, id);
      if (segmentedVCenter == null) {
        break missingId;
      }

      id = R.id.segmentedVLeft;
      SegmentedButton segmentedVLeft = ViewBindings.findChildViewById(rootView, id);
      if (segmentedVLeft == null) {
        break missingId;
      }

      id = R.id.segmentedVRight;
      SegmentedButton segmentedVRight = ViewBindings.findChildViewById(rootView, id);
      if (segmentedVRight == null) {
        break missingId;
      }

      id = R.id.styleRecyclerView;
      RecyclerView styleRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (styleRecyclerView == null) {
        break missingId;
      }

      // Last required non-TextView lookup before the label checks. If everything up to here exists
      // and a label is missing, the message names that label.
      id = R.id.templateSelectionLayout;
      RelativeLayout templateSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateSelectionLayout == null) {
        break missingId;
      }

      // Optional: may be null even though checkApplyInvoice is required. Code that sets this label
      // must check it separately.
      TextView tvCheckApplyInvoice = ViewBindings.findChildViewById(rootView,
          R.id.tvCheckApplyInvoice);

      // Each TextView from here to tvVAlignment is required, so tvPreview and tvReset are non-null
      // even when linearPreview or linearReset is null.
      id = R.id.tvFillColor;
      TextView tvFillColor = ViewBindings.findChildViewById(rootView, id);
      if (tvFillColor == null) {
        break missingId;
      }

      id = R.id.tvFillColorHeader;
      TextView tvFillColorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFillColorHeader == null) {
        break missingId;
      }

      id = R.id.tvFillTextColor;
      TextView tvFillTextColor = ViewBindings.findChildViewById(rootView, id);
      if (tvFillTextColor == null) {
        break missingId;
      }

      id = R.id.tvFillTextColorHeader;
      TextView tvFillTextColorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFillTextColorHeader == null) {
        break missingId;
      }

      id = R.id.tvFontName;
      TextView tvFontName = ViewBindings.findChildViewById(rootView, id);
      if (tvFontName == null) {
        break missingId;
      }

      id = R.id.tvFontSize;
      TextView tvFontSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFontSize == null) {
        break missingId;
      }

      id = R.id.tvFullPage;
      TextView tvFullPage = ViewBindings.findChildViewById(rootView, id);
      if (tvFullPage == null) {
        break missingId;
      }

      id = R.id.tvHAlignment;
      TextView tvHAlignment = ViewBindings.findChildViewById(rootView, id);
      if (tvHAlignment == null) {
        break missingId;
      }

      id = R.id.tvLineColor;
      TextView tvLineColor = ViewBindings.findChildViewById(rootView, id);
      if (tvLineColor == null) {
        break missingId;
      }

      id = R.id.tvLineColorHeader;
      TextView tvLineColorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLineColorHeader == null) {
        break missingId;
      }

      id = R.id.tvMargin;
      TextView tvMargin = ViewBindings.findChildViewById(rootView, id);
      if (tvMargin == null) {
        break missingId;
      }

      id = R.id.tvMarginValues;
      TextView tvMarginValues = ViewBindings.findChildViewById(rootView, id);
      if (tvMarginValues == null) {
        break missingId;
      }

      id = R.id.tvOuterBorder;
      TextView tvOuterBorder = ViewBindings.findChildViewById(rootView, id);
      if (tvOuterBorder == null) {
        break missingId;
      }

      id = R.id.tvPaperSizeHeader;
      TextView tvPaperSizeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPaperSizeHeader == null) {
        break missingId;
      }

      id = R.id.tvPreview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tvReset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.tvStyleHeader;
      TextView tvStyleHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvStyleHeader == null) {
        break missingId;
      }

      id = R.id.tvTextColor;
      TextView tvTextColor = ViewBindings.findChildViewById(rootView, id);
      if (tvTextColor == null) {
        break missingId;
      }

      id = R.id.tvTextColorHeader;
      TextView tvTextColorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTextColorHeader == null) {
        break missingId;
      }

      // Required even though relativeTheme and linearTheme are optional, so the theme label may
      // exist without either container.
      id = R.id.tvTheme;
      TextView tvTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvTheme == null) {
        break missingId;
      }

      id = R.id.tvVAlignment;
      TextView tvVAlignment = ViewBindings.findChildViewById(rootView, id);
      if (tvVAlignment == null) {
        break missingId;
      }

      // Optional, as are the two divider views below: each may be null in the returned binding.
      View viewCenter = ViewBindings.findChildViewById(rootView, R.id.viewCenter);

      View viewDividerCenter = ViewBindings.findChildViewById(rootView, R.id.viewDividerCenter);

      View viewDividerRight = ViewBindings.findChildViewById(rootView, R.id.viewDividerRight);

      // Example: if viewCenter and both dividers are absent but this view exists, bind()
      // continues. If this view is absent, id becomes R.id.viewFillPage and the method throws,
      // even though the three views before it were allowed to be missing.
      id = R.id.viewFillPage;
      View viewFillPage = ViewBindings.findChildViewById(rootView, id);
      if (viewFillPage == null) {
        break missingId;
      }

      id = R.id.viewStyleDetails;
      View viewStyleDetails = ViewBindings.findChildViewById(rootView, id);
      if (viewStyleDetails == null) {
        break missingId;
      }

      // Optional: may be null, unlike viewStyleDetails and viewStyleHeader, which are required.
      View viewStyleDetailsFullPDF = ViewBindings.findChildViewById(rootView,
          R.id.viewStyleDetailsFullPDF);

      // After this check passes, every local passed to the constructor below holds a found view,
      // except the optional ones, which may be null.
      id = R.id.viewStyleHeader;
      View viewStyleHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewStyleHeader == null) {
        break missingId;
      }

      // Reached only when every required lookup returned a non-null view. The argument order must
      // follow the constructor's parameter order.
      return new PdfTemplateBinding(rootView, cardImgCustom, checkApplyInvoice, imgBrush, imgCustom,
          imgPreview, imgReset, imgStyleHeader, ivRight, layoutFillColor, layoutFillTextColor,
          layoutFontName, layoutFontSize, layoutImageScale, layoutLineColor, layoutMargin,
          layoutStyleDetails, layoutStyleHeader, layoutTextColor, linearBottom,
          linearCheckApplyInvoice, linearCustom, linearPreview, linearReset, linearTheme,
          llFullPage, mainLayout, nestedScrollView, progressBarImage, recyclerViewPDFSetting,
          relativeTheme, segmentedAspectToFill, segmentedAspectToFit, segmentedButtonA4,
          segmentedButtonUS, segmentedFullPageGroup, segmentedFullPagePDFNo, segmentedFullPageYes,
          segmentedHAlignmentGroup, segmentedHCenter, segmentedHLeft, segmentedHRight,
          segmentedOuterBorderGroup, segmentedOuterBorderHide, segmentedOuterBorderShow,
          segmentedPaperGroup, segmentedScaleGroup, segmentedScaleToFill, segmentedVAlignmentGroup,
          segmentedVCenter, segmentedVLeft, segmentedVRight, styleRecyclerView,
          templateSelectionLayout, tvCheckApplyInvoice, tvFillColor, tvFillColorHeader,
          tvFillTextColor, tvFillTextColorHeader, tvFontName, tvFontSize, tvFullPage, tvHAlignment,
          tvLineColor, tvLineColorHeader, tvMargin, tvMarginValues, tvOuterBorder, tvPaperSizeHeader,
          tvPreview, tvReset, tvStyleHeader, tvTextColor, tvTextColorHeader, tvTheme, tvVAlignment,
          viewCenter, viewDividerCenter, viewDividerRight, viewFillPage, viewStyleDetails,
          viewStyleDetailsFullPDF, viewStyleHeader);
    }
    // Reached only through a break, so id always holds a real layout id and getResourceName can
    // resolve it. The name takes the "package:type/entry" form, for example ending in
    // "id/tvTheme".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so no binding with a null required field can exist. Callers of
    // inflate() see the same exception, because inflate() passes its view to bind().
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
