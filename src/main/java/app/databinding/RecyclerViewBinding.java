/*
 * Abstract data-binding class for a layout holding a RecyclerView and a ViewBindingBase binding.
 * The constructor forwards the binding component, root and local field count to ViewDataBinding,
 * then stores both references; the subLayout argument is kept as toolbarPayment.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewBindingBase toolbarPayment;

  protected RecyclerViewBinding(@Nullable Object _bindingComponent, @Nullable View _root,
      int _localFieldCount, @NonNull RecyclerView recyclerView,
      @NonNull ViewBindingBase subLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbarPayment = subLayout;
  }
}
