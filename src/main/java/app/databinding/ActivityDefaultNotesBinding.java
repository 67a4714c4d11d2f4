/*
 * Holds typed references to the views of the activity_default_notes layout, so callers can read
 * and change them without looking each one up by id again. Both inflate methods build the view
 * tree and pass it to bind. bind finds each required child by id and throws at the first one that
 * is absent; when all are found it passes them to the private constructor. Every field is final
 * and set once. getRoot returns the outer NestedScrollView, which is the same object held in
 * mainLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

public final class ActivityDefaultNotesBinding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to NestedScrollView. It is identical to mainLayout and
   * is what getRoot hands back for placing in a window or parent.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public view field below is non-null once construction finishes, because bind throws
   * before the constructor runs if any lookup returns null.
   */
  @NonNull
  public final EditText etBill;

  @NonNull
  public final EditText etCN;

  @NonNull
  public final EditText etDC;

  @NonNull
  public final EditText etDN;

  @NonNull
  public final EditText etEstimate;

  @NonNull
  public final EditText etInvoice;

  @NonNull
  public final EditText etPO;

  @NonNull
  public final EditText etProforma;

  @NonNull
  public final EditText etSales;

  @NonNull
  public final LinearLayout layoutBill;

  @NonNull
  public final LinearLayout layoutCN;

  @NonNull
  public final LinearLayout layoutDC;

  @NonNull
  public final LinearLayout layoutDN;

  @NonNull
  public final LinearLayout layoutEstimate;

  @NonNull
  public final LinearLayout layoutInvoices;

  @NonNull
  public final LinearLayout layoutPO;

  @NonNull
  public final LinearLayout layoutProforma;

  @NonNull
  public final LinearLayout layoutSales;

  /**
   * This field is not found by id; bind fills it with the root view itself, so mainLayout ==
   * getRoot() always holds.
   */
  @NonNull
  public final NestedScrollView mainLayout;

  @NonNull
  public final LinearLayout mainLayoutDC;

  @NonNull
  public final LinearLayout mainLayoutEstimate;

  @NonNull
  public final LinearLayout mainLayoutProforma;

  @NonNull
  public final LinearLayout mainLayoutSales;

  @NonNull
  public final TextView txtCredit;

  @NonNull
  public final TextView txtDC;

  @NonNull
  public final TextView txtDebit;

  @NonNull
  public final TextView txtEstimate;

  @NonNull
  public final TextView txtInvoice;

  @NonNull
  public final TextView txtPo;

  @NonNull
  public final TextView txtProforma;

  @NonNull
  public final TextView txtSales;

  /**
   * The lowercase name matches the layout id R.id.txtbill, so renaming the field alone would not
   * change which view bind looks up.
   */
  @NonNull
  public final TextView txtbill;

  /**
   * The constructor is private, and bind is its only caller, so every argument has already passed
   * a null check. It only stores references and does no lookups of its own.
   */
  private ActivityDefaultNotesBinding(@NonNull NestedScrollView rootView, @NonNull EditText etBill,
      @NonNull EditText etCN, @NonNull EditText etDC, @NonNull EditText etDN,
      @NonNull EditText etEstimate, @NonNull EditText etInvoice, @NonNull EditText etPO,
      @NonNull EditText etProforma, @NonNull EditText etSales, @NonNull LinearLayout layoutBill,
      @NonNull LinearLayout layoutCN, @NonNull LinearLayout layoutDC, @NonNull LinearLayout layoutDN,
      @NonNull LinearLayout layoutEstimate, @NonNull LinearLayout layoutInvoices,
      @NonNull LinearLayout layoutPO, @NonNull LinearLayout layoutProforma,
      @NonNull LinearLayout layoutSales, @NonNull NestedScrollView mainLayout,
      @NonNull LinearLayout mainLayoutDC, @NonNull LinearLayout mainLayoutEstimate,
      @NonNull LinearLayout mainLayoutProforma, @NonNull LinearLayout mainLayoutSales,
      @NonNull TextView txtCredit, @NonNull TextView txtDC, @NonNull TextView txtDebit,
      @NonNull TextView txtEstimate, @NonNull TextView txtInvoice, @NonNull TextView txtPo,
      @NonNull TextView txtProforma, @NonNull TextView txtSales, @NonNull TextView txtbill) {
    this.rootView = rootView;
    this.etBill = etBill;
    this.etCN = etCN;
    this.etDC = etDC;
    this.etDN = etDN;
    this.etEstimate = etEstimate;
    this.etInvoice = etInvoice;
    this.etPO = etPO;
    this.etProforma = etProforma;
    this.etSales = etSales;
    this.layoutBill = layoutBill;
    this.layoutCN = layoutCN;
    this.layoutDC = layoutDC;
    this.layoutDN = layoutDN;
    this.layoutEstimate = layoutEstimate;
    this.layoutInvoices = layoutInvoices;
    this.layoutPO = layoutPO;
    this.layoutProforma = layoutProforma;
    this.layoutSales = layoutSales;
    this.mainLayout = mainLayout;
    this.mainLayoutDC = mainLayoutDC;
    this.mainLayoutEstimate = mainLayoutEstimate;
    this.mainLayoutProforma = mainLayoutProforma;
    this.mainLayoutSales = mainLayoutSales;
    this.txtCredit = txtCredit;
    this.txtDC = txtDC;
    this.txtDebit = txtDebit;
    this.txtEstimate = txtEstimate;
    this.txtInvoice = txtInvoice;
    this.txtPo = txtPo;
    this.txtProforma = txtProforma;
    this.txtSales = txtSales;
    this.txtbill = txtbill;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * This overload passes no parent and no attach flag. With a null parent the inflater has nothing
   * to resolve the root's layout_ attributes against, so those are ignored until the view is added
   * somewhere.
   */
  @NonNull
  public static ActivityDefaultNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityDefaultNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build LayoutParams suited to it, but attaching is
    // always false here. Attaching is done by hand below, so the value returned is the layout's
    // own root and not the parent.
    View root = inflater.inflate(R.layout.activity_default_notes, parent, false);
    if (attachToParent) {
      // addView runs before bind, so the binding's views are already in the parent's hierarchy
      // when it is returned.
      parent.addView(root);
    }
    // Inflating and binding are split so bind can also wrap a view tree that was inflated
    // elsewhere, for example by an activity's setContentView.
    return bind(root);
  }

  /**
   * The precondition is that rootView is a NestedScrollView whose children carry every id below. A
   * child of the wrong class fails with ClassCastException when the generic result of
   * findChildViewById is assigned to the typed local variable. A missing child ends in the
   * NullPointerException thrown at the end of this method.
   */
  @NonNull
  public static ActivityDefaultNotesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A break leaves this labeled block and jumps to the error path below. At that point id still
    // holds the last id tried, which is the id that was not found.
    missingId: {
      // The order of these lookups decides what gets reported. For example, if both etCN and
      // txtbill are absent, the break happens at etCN and the message names etCN.
      id = R.id.etBill;
      EditText etBill = ViewBindings.findChildViewById(rootView, id);
      if (etBill == null) {
        break missingId;
      }

      id = R.id.etCN;
      EditText etCN = ViewBindings.findChildViewById(rootView, id);
      if (etCN == null) {
        break missingId;
      }

      id = R.id.etDC;
      EditText etDC = ViewBindings.findChildViewById(rootView, id);
      if (etDC == null) {
        break missingId;
      }

      id = R.id.etDN;
      EditText etDN = ViewBindings.findChildViewById(rootView, id);
      if (etDN == null) {
        break missingId;
      }

      id = R.id.etEstimate;
      EditText etEstimate = ViewBindings.findChildViewById(rootView, id);
      if (etEstimate == null) {
        break missingId;
      }

      id = R.id.etInvoice;
      EditText etInvoice = ViewBindings.findChildViewById(rootView, id);
      if (etInvoice == null) {
        break missingId;
      }

      id = R.id.etPO;
      EditText etPO = ViewBindings.findChildViewById(rootView, id);
      if (etPO == null) {
        break missingId;
      }

      id = R.id.etProforma;
      EditText etProforma = ViewBindings.findChildViewById(rootView, id);
      if (etProforma == null) {
        break missingId;
      }

      id = R.id.etSales;
      EditText etSales = ViewBindings.findChildViewById(rootView, id);
      if (etSales == null) {
        break missingId;
      }

      id = R.id.layoutBill;
      LinearLayout layoutBill = ViewBindings.findChildViewById(rootView, id);
      if (layoutBill == null) {
        break missingId;
      }

      id = R.id.layoutCN;
      LinearLayout layoutCN = ViewBindings.findChildViewById(rootView, id);
      if (layoutCN == null) {
        break missingId;
      }

      id = R.id.layoutDC;
      LinearLayout layoutDC = ViewBindings.findChildViewById(rootView, id);
      if (layoutDC == null) {
        break missingId;
      }

      id = R.id.layoutDN;
      LinearLayout layoutDN = ViewBindings.findChildViewById(rootView, id);
      if (layoutDN == null) {
        break missingId;
      }

      id = R.id.layoutEstimate;
      LinearLayout layoutEstimate = ViewBindings.findChildViewById(rootView, id);
      if (layoutEstimate == null) {
        break missingId;
      }

      id = R.id.layoutInvoices;
      LinearLayout layoutInvoices = ViewBindings.findChildViewById(rootView, id);
      if (layoutInvoices == null) {
        break missingId;
      }

      id = R.id.layoutPO;
      LinearLayout layoutPO = ViewBindings.findChildViewById(rootView, id);
      if (layoutPO == null) {
        break missingId;
      }

      id = R.id.layoutProforma;
      LinearLayout layoutProforma = ViewBindings.findChildViewById(rootView, id);
      if (layoutProforma == null) {
        break missingId;
      }

      id = R.id.layoutSales;
      LinearLayout layoutSales = ViewBindings.findChildViewById(rootView, id);
      if (layoutSales == null) {
        break missingId;
      }

      // No lookup is done here, so this step can never break out of the block. If the root is not
      // a NestedScrollView, the cast throws ClassCastException before the remaining ids are
      // checked.
      NestedScrollView mainLayout = (NestedScrollView) rootView;

      id = R.id.mainLayoutDC;
      LinearLayout mainLayoutDC = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutDC == null) {
        break missingId;
      }

      id = R.id.mainLayoutEstimate;
      LinearLayout mainLayoutEstimate = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutEstimate == null) {
        break missingId;
      }

      id = R.id.mainLayoutProforma;
      LinearLayout mainLayoutProforma = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutProforma == null) {
        break missingId;
      }

      id = R.id.mainLayoutSales;
      LinearLayout mainLayoutSales = ViewBindings.findChildViewById(rootView, id);
      if (mainLayoutSales == null) {
        break missingId;
      }

      id = R.id.txtCredit;
      TextView txtCredit = ViewBindings.findChildViewById(rootView, id);
      if (txtCredit == null) {
        break missingId;
      }

      id = R.id.txtDC;
      TextView txtDC = ViewBindings.findChildViewById(rootView, id);
      if (txtDC == null) {
        break missingId;
      }

      id = R.id.txtDebit;
      TextView txtDebit = ViewBindings.findChildViewById(rootView, id);
      if (txtDebit == null) {
        break missingId;
      }

      id = R.id.txtEstimate;
      TextView txtEstimate = ViewBindings.findChildViewById(rootView, id);
      if (txtEstimate == null) {
        break missingId;
      }

      id = R.id.txtInvoice;
      TextView txtInvoice = ViewBindings.findChildViewById(rootView, id);
      if (txtInvoice == null) {
        break missingId;
      }

      id = R.id.txtPo;
      TextView txtPo = ViewBindings.findChildViewById(rootView, id);
      if (txtPo == null) {
        break missingId;
      }

      id = R.id.txtProforma;
      TextView txtProforma = ViewBindings.findChildViewById(rootView, id);
      if (txtProforma == null) {
        break missingId;
      }

      id = R.id.txtSales;
      TextView txtSales = ViewBindings.findChildViewById(rootView, id);
      if (txtSales == null) {
        break missingId;
      }

      id = R.id.txtbill;
      TextView txtbill = ViewBindings.findChildViewById(rootView, id);
      if (txtbill == null) {
        break missingId;
      }

      // This return is reached only when all lookups succeed. The root is cast again for the
      // rootView argument, so rootView and mainLayout refer to the same object.
      return new ActivityDefaultNotesBinding((NestedScrollView) rootView, etBill, etCN, etDC, etDN,
          etEstimate, etInvoice, etPO, etProforma, etSales, layoutBill, layoutCN, layoutDC, layoutDN,
          layoutEstimate, layoutInvoices, layoutPO, layoutProforma, layoutSales, mainLayout,
          mainLayoutDC, mainLayoutEstimate, mainLayoutProforma, mainLayoutSales, txtCredit, txtDC,
          txtDebit, txtEstimate, txtInvoice, txtPo, txtProforma, txtSales, txtbill);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message names the view rather than giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not as a resource error. Code that
    // catches exceptions from bind has to expect this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
