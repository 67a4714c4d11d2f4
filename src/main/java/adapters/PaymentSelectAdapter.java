/*
 * Shows payment methods as selectable cards, each described by a map with E_NAME, L_NAME, IMAGE
 * and IS_PAYMENT_SETUP entries. A card is highlighted when its E_NAME equals selectedPaymentName,
 * ignoring case. A click stores that card's name and setup value and reports them with the
 * position to OnPaymentSelectListener, but redraws nothing itself; cards change look only when
 * updatePaymentMethods or another notify rebinds their rows.
 */
package adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import constants.AppConstants;
import app.detail.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PaymentSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SharedPreferences preferences;
    public ArrayList<HashMap<String, Object>> paymentMethods;
    public OnPaymentSelectListener selectionListener;
    private Context context;
    /**
     * selectedPaymentName decides which card is highlighted; selectedPaymentSetup holds the
     * IS_PAYMENT_SETUP value of the last clicked card as text.
     */
    private String selectedPaymentName = "" , selectedPaymentSetup = "";
    private int selectedIndex = 0;
    
    public PaymentSelectAdapter(Context context, ArrayList<HashMap<String,Object>> paymentMethods, String selectedPaymentName, OnPaymentSelectListener callback) {
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.paymentMethods = paymentMethods;
        selectionListener = callback;
        this.context = context;
        this.selectedPaymentName = selectedPaymentName;
    }
    
    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    /**
     * Replaces the list and refreshes only the previous and new rows, skipping an index below 0;
     * for example prev 2 and new 5 without isCash refresh rows 2 and 5. With isCash the selected
     * name becomes Cash and row 0 is refreshed in place of newSelectedIndex; without it the name
     * keeps what the last click set.
     */
    public void updatePaymentMethods(ArrayList<HashMap<String,Object>> paymentMethods, int prevSelectedIndex, int newSelectedIndex,boolean isCash) {
        this.paymentMethods = paymentMethods;
        selectedIndex = newSelectedIndex;
        if (isCash){
            selectedPaymentName="Cash";

            if (prevSelectedIndex >= 0)
                notifyItemChanged(prevSelectedIndex);

            if (newSelectedIndex >= 0)
                notifyItemChanged(0);
        }else {
            if (prevSelectedIndex >= 0)
                notifyItemChanged(prevSelectedIndex);

            if (newSelectedIndex >= 0)
                notifyItemChanged(newSelectedIndex);
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaymentViewHolder) {
            PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
            // The size check skips binding a position beyond the current list.
            if (paymentMethods.size() > position) {

                    // Clears any Glide load left on a reused icon before a resource, a file or a
                    // new load is set.
                    Glide.with(context).clear(paymentViewHolder.paymentIcon);
                    // The custom method is the row with E_NAME custom and IMAGE custom.png; its
                    // label is L_NAME either way, and its icon is the Base64 image stored under
                    // the prefixed _6_IMG key when one is saved.
                    if (paymentMethods.get(position).get("E_NAME").toString().equalsIgnoreCase("custom")
                            && paymentMethods.get(position).get("IMAGE").toString().equalsIgnoreCase("custom.png")) {
                        if (!preferences.getString(preferences.getString(AppConstants.KEY_PREFIX, "") + "_6", "").equalsIgnoreCase("")) {
                            paymentViewHolder.paymentLabel.setText(paymentMethods.get(position).get("L_NAME").toString());
                        } else {
                            paymentViewHolder.paymentLabel.setText(paymentMethods.get(position).get("L_NAME").toString());
                        }

                        // With no stored image, the icon is the mipmap named by IMAGE without
                        // .png.
                        if (preferences.getString(preferences.getString(AppConstants.KEY_PREFIX, "") + "_6_IMG", "").equalsIgnoreCase("")) {
                            if (paymentMethods.get(position).get("IMAGE") != null) {
                                int res = context.getResources().getIdentifier(paymentMethods.get(position).get("IMAGE").toString().replace(".png", ""), "mipmap", context.getPackageName());
                                paymentViewHolder.paymentIcon.setImageResource(res);
                            }
                        } else {
                            // The aec mipmap is decoded only so the stored image is sized to match
                            // it.
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.aec);
                            Glide.with(context).load(AppUtils.decodeImage(Base64.decode(preferences.getString(preferences.getString(AppConstants.KEY_PREFIX, "") + "_6_IMG", "").getBytes(), Base64.DEFAULT))).apply(new RequestOptions().override(bitmap.getWidth(), bitmap.getHeight())).into(((PaymentViewHolder) holder).paymentIcon);
                        }
                    } else {
                        if (paymentMethods.get(position).get("IMAGE") != null) {
                            // The resource name is IMAGE without .png, so visa.png looks up mipmap
                            // visa; the label Cash on Delivery always uses the cash mipmap.
                            int res = context.getResources().getIdentifier(paymentMethods.get(position).get("IMAGE").toString().replace(".png", ""), "mipmap", context.getPackageName());
                            if (paymentMethods.get(position).get("L_NAME").equals("Cash on Delivery"))
                                res = context.getResources().getIdentifier("cash", "mipmap", context.getPackageName());
                            // getIdentifier returns 0 when no such resource exists, so the file of
                            // that name in the app's image folder is tried, and nothing is set if
                            // that file is missing.
                            if (res == 0) {
                                File imgFile;
                                imgFile = new File(AppUtils.getImageFolderPath(context) + paymentMethods.get(position).get("IMAGE").toString());
                                if (imgFile.exists()) {
                                    Uri imageUri = Uri.fromFile(imgFile);
                                    paymentViewHolder.paymentIcon.setImageURI(imageUri);
                                }
                            } else
                                paymentViewHolder.paymentIcon.setImageResource(res);
                        }

                        if (paymentMethods.get(position).get("L_NAME") != null) {
                            paymentViewHolder.paymentLabel.setText(paymentMethods.get(position).get("L_NAME").toString());
                        }
                    }

                // The selected card gets the selected background and elevation 20; others are
                // reset because holders are reused.
                if (paymentMethods.get(position).get("E_NAME").toString().equalsIgnoreCase(selectedPaymentName)) {
                    paymentViewHolder.cardView.setBackground(context.getDrawable(R.drawable.payment_select_background));
                    paymentViewHolder.cardView.setCardElevation(20);
                } else {
                    paymentViewHolder.cardView.setBackground(context.getDrawable(R.drawable.payment_unselect_background));
                    paymentViewHolder.cardView.setCardElevation(0);
                }
            }
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means no parent supplies layout params for the root view.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_select_adapter_layout, null);
        return new PaymentViewHolder(view);
    }
    
    class PaymentViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView paymentIcon;
        TextView paymentLabel;
        
        public PaymentViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            paymentIcon = itemView.findViewById(R.id.imgPaymentType);
            paymentLabel = itemView.findViewById(R.id.tvPaymentType);
            // The click reads the map at the holder's current position, so it follows items that
            // have moved; String.valueOf turns a missing entry into the text null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPaymentName(PaymentSelectAdapter.this,String.valueOf(paymentMethods.get(getAbsoluteAdapterPosition()).get("E_NAME")));
                    setSelectedPaymentSetup(PaymentSelectAdapter.this,String.valueOf(paymentMethods.get(getAbsoluteAdapterPosition()).get("IS_PAYMENT_SETUP")));
                    selectionListener.onPaymentSelected(getSelectedPaymentName(PaymentSelectAdapter.this), getSelectedPaymentSetup(PaymentSelectAdapter.this), getAbsoluteAdapterPosition());
                }
            });
        }
    }

    public interface OnPaymentSelectListener {
        void onPaymentSelected(String paymentName, String isPaymentSetup, int position);
    }

    static String getSelectedPaymentSetup(PaymentSelectAdapter adapter) {
        return adapter.selectedPaymentSetup;
    }

    static String getSelectedPaymentName(PaymentSelectAdapter adapter) {
        return adapter.selectedPaymentName;
    }

    static void setSelectedPaymentSetup(PaymentSelectAdapter adapter, String value) {
        adapter.selectedPaymentSetup = value;
    }

    static void setSelectedPaymentName(PaymentSelectAdapter adapter, String value) {
        adapter.selectedPaymentName = value;
    }

}
