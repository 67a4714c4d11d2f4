/*
 * Abstract data-binding base that keeps four views as public final fields alongside the
 * ViewDataBinding state that super sets up.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ViewBindingBase extends ViewDataBinding {
  public final ImageView backButton;

  public final ImageView backIcon;

  public final LinearLayout container;

  public final TextView titleLabel;

  /**
   * Argument order maps firstImage to backButton and secondImage to backIcon. Both are ImageView,
   * so swapping them still compiles.
   */
  protected ViewBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView firstImage, ImageView secondImage, LinearLayout container, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = firstImage;
    this.backIcon = secondImage;
    this.container = container;
    this.titleLabel = titleText;
  }
}
