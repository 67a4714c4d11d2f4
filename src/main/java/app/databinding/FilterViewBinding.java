/*
 * Binds an already existing filter toolbar view tree to thirty-one typed fields plus its
 * RelativeLayout root. Unlike the other bindings in this package it offers no inflate, so callers
 * must obtain the view first and pass it to bind. bind looks up each required child by ID in a
 * fixed order and only then calls the private constructor, so any returned instance has every
 * field set. A missing child aborts binding with a NullPointerException that names its resource.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.evdedor.timetracker.R;

public final class FilterViewBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final LinearLayout companySelectionLayout;

  public final LinearLayout contactSelectionLayout;

  /**
   * Typed only as View, so callers need their own cast to use any subclass-specific methods.
   */
  public final View editView;

  public final View filterView;

  public final ImageView actionDoneImage;

  public final ImageView backImage;

  public final ImageView companyImage;

  public final ImageView downImage;

  public final ImageView downContactImage;

  public final ImageView dropImage;

  public final ImageView editImage;

  public final ImageView filterImage;

  /**
   * A material CircularRevealCardView, found under the imgLayout ID even though it is a card
   * rather than an image.
   */
  public final CircularRevealCardView imageLayout;

  public final ImageView moreOptionsImage;

  public final ImageView previewImage;

  public final ImageView printImage;

  /**
   * An androidx appcompat SearchView looked up under R.id.imgSearch. Callers get the appcompat
   * API, not android.widget.SearchView.
   */
  public final SearchView searchView;

  public final ImageView summaryImage;

  public final LinearLayout initialLayout;

  public final LinearLayout mainDateFilterLayout;

  public final LinearLayout menuLayout;

  public final View moreOptionView;

  public final View summaryView;

  /**
   * A nested RelativeLayout found among the children, distinct from rootView, which is the bound
   * root itself.
   */
  public final RelativeLayout toolBarLayout;

  public final TextView companyNameText;

  public final TextView contactHeaderText;

  public final TextView dateFilterNameText;

  public final TextView headerText;

  public final TextView initialText;

  public final TextView mainDateFilterText;

  /**
   * Paired by name with actionDoneImage: this one is a plain View under viewActionDone, the other
   * an ImageView under imgActionDone.
   */
  public final View actionDoneView;

  /**
   * Takes thirty-two arguments in the same order as the new call in bind. Reordering either side
   * still compiles but silently swaps same-typed fields such as the ImageViews.
   */
  private FilterViewBinding(RelativeLayout rootView, LinearLayout companySelectionLayout,
      LinearLayout contactSelectionLayout, View editView, View filterView, ImageView actionDoneImage,
      ImageView backImage, ImageView companyImage, ImageView downImage, ImageView downContactImage,
      ImageView dropImage, ImageView editImage, ImageView filterImage,
      CircularRevealCardView imageLayout, ImageView moreOptionsImage, ImageView previewImage,
      ImageView printImage, SearchView searchView, ImageView summaryImage,
      LinearLayout initialLayout, LinearLayout mainDateFilterLayout, LinearLayout menuLayout,
      View moreOptionView, View summaryView, RelativeLayout toolBarLayout,
      TextView companyNameText, TextView contactHeaderText, TextView dateFilterNameText,
      TextView headerText, TextView initialText, TextView mainDateFilterText,
      View actionDoneView) {
    this.rootView = rootView;
    this.companySelectionLayout = companySelectionLayout;
    this.contactSelectionLayout = contactSelectionLayout;
    this.editView = editView;
    this.filterView = filterView;
    this.actionDoneImage = actionDoneImage;
    this.backImage = backImage;
    this.companyImage = companyImage;
    this.downImage = downImage;
    this.downContactImage = downContactImage;
    this.dropImage = dropImage;
    this.editImage = editImage;
    this.filterImage = filterImage;
    this.imageLayout = imageLayout;
    this.moreOptionsImage = moreOptionsImage;
    this.previewImage = previewImage;
    this.printImage = printImage;
    this.searchView = searchView;
    this.summaryImage = summaryImage;
    this.initialLayout = initialLayout;
    this.mainDateFilterLayout = mainDateFilterLayout;
    this.menuLayout = menuLayout;
    this.moreOptionView = moreOptionView;
    this.summaryView = summaryView;
    this.toolBarLayout = toolBarLayout;
    this.companyNameText = companyNameText;
    this.contactHeaderText = contactHeaderText;
    this.dateFilterNameText = dateFilterNameText;
    this.headerText = headerText;
    this.initialText = initialText;
    this.mainDateFilterText = mainDateFilterText;
    this.actionDoneView = actionDoneView;
  }

  /**
   * Returns the view passed to bind, already typed as RelativeLayout so callers need no cast.
   */
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Accepts any view. Each ID is written to id just before its lookup, so after a break id names
   * the first view not found. For example, if imgPrint is absent, the fifteen lookups before it
   * succeed and the exception reports the resource name of R.id.imgPrint.
   */
  public static FilterViewBinding bind(View rootView) {
    // Declared outside the labeled block so the code after the block can still read the last
    // attempted ID.
    int id;
    // The labeled block gives every failed lookup one exit, and any break skips the construction
    // inside it.
    missingId: {
      id = R.id.companySelectionLayout;
      // findChildViewById returns null when no descendant of rootView carries the ID; rootView
      // itself is not checked.
      LinearLayout companySelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (companySelectionLayout == null) {
        break missingId;
      }

      id = R.id.contactSelectionLayout;
      LinearLayout contactSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactSelectionLayout == null) {
        break missingId;
      }

      id = R.id.editView;
      View editView = ViewBindings.findChildViewById(rootView, id);
      if (editView == null) {
        break missingId;
      }

      id = R.id.filterView;
      View filterView = ViewBindings.findChildViewById(rootView, id);
      if (filterView == null) {
        break missingId;
      }

      id = R.id.imgActionDone;
      ImageView actionDoneImage = ViewBindings.findChildViewById(rootView, id);
      if (actionDoneImage == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.imgCompany;
      ImageView companyImage = ViewBindings.findChildViewById(rootView, id);
      if (companyImage == null) {
        break missingId;
      }

      id = R.id.imgDown;
      ImageView downImage = ViewBindings.findChildViewById(rootView, id);
      if (downImage == null) {
        break missingId;
      }

      id = R.id.imgDownContact;
      ImageView downContactImage = ViewBindings.findChildViewById(rootView, id);
      if (downContactImage == null) {
        break missingId;
      }

      id = R.id.imgDrop;
      ImageView dropImage = ViewBindings.findChildViewById(rootView, id);
      if (dropImage == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      ImageView editImage = ViewBindings.findChildViewById(rootView, id);
      if (editImage == null) {
        break missingId;
      }

      id = R.id.imgFilter;
      ImageView filterImage = ViewBindings.findChildViewById(rootView, id);
      if (filterImage == null) {
        break missingId;
      }

      id = R.id.imgLayout;
      // findChildViewById infers its target type from the variable, so a view with this ID but a
      // different class fails with ClassCastException, not the missing-ID error.
      CircularRevealCardView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.imgMoreOptions;
      ImageView moreOptionsImage = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionsImage == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.imgPrint;
      ImageView printImage = ViewBindings.findChildViewById(rootView, id);
      if (printImage == null) {
        break missingId;
      }

      id = R.id.imgSearch;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.imgSummaryView;
      ImageView summaryImage = ViewBindings.findChildViewById(rootView, id);
      if (summaryImage == null) {
        break missingId;
      }

      id = R.id.layoutInitial;
      LinearLayout initialLayout = ViewBindings.findChildViewById(rootView, id);
      if (initialLayout == null) {
        break missingId;
      }

      id = R.id.layoutMainDateFilter;
      LinearLayout mainDateFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainDateFilterLayout == null) {
        break missingId;
      }

      id = R.id.layoutMenu;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.moreOptionView;
      View moreOptionView = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionView == null) {
        break missingId;
      }

      // Looked up by R.id.summary_View, whose underscore spelling must match the layout's ID
      // exactly.
      id = R.id.summary_View;
      View summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      // Searched among rootView's descendants, so this must be a nested layout; the root's own ID
      // would not match.
      id = R.id.toolBarLayout;
      RelativeLayout toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolBarLayout == null) {
        break missingId;
      }

      id = R.id.tvCompanyName;
      TextView companyNameText = ViewBindings.findChildViewById(rootView, id);
      if (companyNameText == null) {
        break missingId;
      }

      id = R.id.tvContactHeader;
      TextView contactHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (contactHeaderText == null) {
        break missingId;
      }

      id = R.id.tvDateFilterName;
      TextView dateFilterNameText = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterNameText == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.tvInitial;
      TextView initialText = ViewBindings.findChildViewById(rootView, id);
      if (initialText == null) {
        break missingId;
      }

      id = R.id.tvMainDateFilter;
      TextView mainDateFilterText = ViewBindings.findChildViewById(rootView, id);
      if (mainDateFilterText == null) {
        break missingId;
      }

      // Last lookup: control reaches the constructor call only when it succeeds.
      id = R.id.viewActionDone;
      View actionDoneView = ViewBindings.findChildViewById(rootView, id);
      if (actionDoneView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all thirty-one lookups succeed, so a root of
      // another class throws ClassCastException here.
      return new FilterViewBinding((RelativeLayout) rootView, companySelectionLayout,
          contactSelectionLayout, editView, filterView, actionDoneImage, backImage, companyImage,
          downImage, downContactImage, dropImage, editImage, filterImage, imageLayout,
          moreOptionsImage, previewImage, printImage, searchView, summaryImage, initialLayout,
          mainDateFilterLayout, menuLayout, moreOptionView, summaryView, toolBarLayout,
          companyNameText, contactHeaderText, dateFilterNameText, headerText, initialText,
          mainDateFilterText, actionDoneView);
    }
    // Reached only by a break. getResourceName converts the numeric ID so the message shows a
    // readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
