/*
 * Wraps the views of the activity_welcome layout in final, typed fields for callers that inflate
 * or bind it. inflate builds the view tree and passes its root to bind. bind resolves twelve
 * children by ID in order and fails with a NullPointerException naming the first one it cannot
 * find. The root itself is exposed twice: as the private rootView returned by getRoot and as the
 * public rootLayout field, both pointing to the same object.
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
import androidx.viewpager.widget.ViewPager;

import com.evdedor.timetracker.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Field names differ from layout IDs here. fogImage comes from bgFogImg, backgroundLayout from
   * bgLayout, skipButton from btnSkip, dotImage1 to dotImage3 from dotImg1 to dotImg3, and
   * viewPager from viewPagerImg.
   */
  @NonNull
  public final ImageView fogImage;

  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView descTxt;

  @NonNull
  public final ImageView dotImage1;

  @NonNull
  public final ImageView dotImage2;

  @NonNull
  public final ImageView dotImage3;

  @NonNull
  public final LinearLayout linearTxt;

  @NonNull
  public final LinearLayout pagerIndicator;

  @NonNull
  public final LinearLayout pagerLayout;

  /**
   * Not looked up as a child. bind assigns the root view itself here, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final ViewPager viewPager;

  private ActivityWelcomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bgFogImg,
      @NonNull RelativeLayout bgLayout, @NonNull TextView btnSkip, @NonNull TextView descTxt,
      @NonNull ImageView dotImg1, @NonNull ImageView dotImg2, @NonNull ImageView dotImg3,
      @NonNull LinearLayout linearTxt, @NonNull LinearLayout pagerIndicator,
      @NonNull LinearLayout pagerLayout, @NonNull RelativeLayout rootLayout,
      @NonNull TextView titleTxt, @NonNull ViewPager viewPagerImg) {
    this.rootView = rootView;
    this.fogImage = bgFogImg;
    this.backgroundLayout = bgLayout;
    this.skipButton = btnSkip;
    this.descTxt = descTxt;
    this.dotImage1 = dotImg1;
    this.dotImage2 = dotImg2;
    this.dotImage3 = dotImg3;
    this.linearTxt = linearTxt;
    this.pagerIndicator = pagerIndicator;
    this.pagerLayout = pagerLayout;
    this.rootLayout = rootLayout;
    this.titleTxt = titleTxt;
    this.viewPager = viewPagerImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and parent only supplies layout parameters.
    // When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path after the block reports whichever ID was being
    // searched when the break happened.
    int id;
    missingId: {
      id = R.id.bgFogImg;
      ImageView bgFogImg = ViewBindings.findChildViewById(rootView, id);
      if (bgFogImg == null) {
        break missingId;
      }

      id = R.id.bgLayout;
      RelativeLayout bgLayout = ViewBindings.findChildViewById(rootView, id);
      if (bgLayout == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.descTxt;
      TextView descTxt = ViewBindings.findChildViewById(rootView, id);
      if (descTxt == null) {
        break missingId;
      }

      id = R.id.dotImg1;
      ImageView dotImg1 = ViewBindings.findChildViewById(rootView, id);
      if (dotImg1 == null) {
        break missingId;
      }

      id = R.id.dotImg2;
      ImageView dotImg2 = ViewBindings.findChildViewById(rootView, id);
      if (dotImg2 == null) {
        break missingId;
      }

      id = R.id.dotImg3;
      ImageView dotImg3 = ViewBindings.findChildViewById(rootView, id);
      if (dotImg3 == null) {
        break missingId;
      }

      id = R.id.linearTxt;
      LinearLayout linearTxt = ViewBindings.findChildViewById(rootView, id);
      if (linearTxt == null) {
        break missingId;
      }

      id = R.id.pagerIndicator;
      LinearLayout pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.pagerLayout;
      LinearLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerLayout == null) {
        break missingId;
      }

      // This cast needs no lookup and has no null check, but it throws ClassCastException if the
      // root is not a RelativeLayout. It sits between lookups without touching id, so a later miss
      // still reports its own ID.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.titleTxt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.viewPagerImg;
      ViewPager viewPagerImg = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerImg == null) {
        break missingId;
      }

      // rootLayout fills both the rootView and the rootLayout parameters.
      return new ActivityWelcomeBinding(rootLayout, bgFogImg, bgLayout, btnSkip,
          descTxt, dotImg1, dotImg2, dotImg3, linearTxt, pagerIndicator, pagerLayout, rootLayout,
          titleTxt, viewPagerImg);
    }
    // Example: if bgFogImg through pagerLayout are found but titleTxt is not, id is R.id.titleTxt.
    // getResourceName then yields its full name, such as package:id/titleTxt, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
