/*
 * Shows the lines of an order passed in as "orderItemList" so the user can pick return quantities,
 * each kept between zero and the line's maximum. A background task first attaches a product image
 * to every line, then builds the adapter, whose plus and minus taps change the quantities. A
 * broadcast "UPDATE_RETURN_ORDER" carrying a pk resets that line's return quantity to zero. After
 * every change, updateReturnFlag tells the host whether any line is being returned, so the host
 * activity must implement ReturnOrderHost.
 */
package app.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evdedor.db.model.TableImageInfo;
import com.evdedor.timetracker.R;

import adapters.ReturnOrderAdapter;
import app.checkout.ReturnOrderHost;
import app.detail.AppUtils;
import app.detail.ProductDetail;
import app.detail.ProductDetailStore;
import app.model.CartItem;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderListFragment extends Fragment {
    private View rootView;
    private ArrayList<CartItem> items;
    private RecyclerView recyclerView;
    private ReturnOrderAdapter adapter;
    private AppUtils settingsHelper;
    private String[] settingParts = new String[] {};
    private String settingSecond = "";
    private String settingThird = "";
    private String settingFirst = "";
    private ProgressBar progressBar;
    private TextView loadingText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.return_order_list_fragment, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.returnRecyclerView);
        loadingText = rootView.findViewById(R.id.tvLoading);
        progressBar = rootView.findViewById(R.id.progressBar);

        settingsHelper = new AppUtils(getActivity());
        settingParts = AppUtils.getSettings().split(",");

        settingFirst = settingParts[0];
        settingThird = settingParts[2];
        settingSecond = settingParts[1];

        loadingText.setText("Getting Products");
        items = new ArrayList<>();

        Bundle args = getArguments();
        if (args != null) {
            // Arguments, when present, must carry "orderItemList". A null list here would fail in
            // updateReturnFlag, which loops over it.
            items = (ArrayList<CartItem>) args.getSerializable("orderItemList");
        }

        // Called before loading, so the host's flag already matches any return quantities the
        // incoming lines carry.
        updateReturnFlag();

        IntentFilter filter = new IntentFilter("UPDATE_RETURN_ORDER");

        if(getActivity() != null) {

            // On Android 13 and up the receiver is registered as not exported, so only broadcasts
            // from within the app reach it. It is unregistered in onDestroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(returnReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(returnReceiver, filter);
            }
        }

        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks.
        new LoadReturnItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    BroadcastReceiver returnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts with no pk or an empty pk are ignored. Every line whose pk matches
            // exactly is reset, so duplicate lines are all cleared.
            if (intent != null && intent.getStringExtra("pk") != null && !intent.getStringExtra("pk").equalsIgnoreCase("")) {
                String pk = intent.getStringExtra("pk");
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPk().equals(pk)){
  					 	items.get(i).setReturnQuantity(0);
                    }
                }
                updateReturnFlag();
                // The adapter is null until the load task finishes. The reset still lands in items
                // and shows once the adapter is built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    class LoadReturnItemsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            // Opened once for the whole loop and closed after it, since each line may need an
            // image lookup.
            databaseHelper.open();

            ProductDetailStore productDetailStore = new ProductDetailStore();
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    CartItem tmp = items.get(i);
                    // Only the first product matching the item code supplies the image; the line keeps its own name.
                    ArrayList<ProductDetail> productDetailArrayList = productDetailStore.loadProducts(getActivity(), "", tmp.getItemCode());
                    tmp.setPk(tmp.getPk());

                    // The image is taken from the first stored image of the first matching
                    // product. No product, no image, or data of two bytes or fewer set the line's
                    // image to null explicitly, so the line never keeps an earlier bitmap.
                    if (productDetailArrayList != null && productDetailArrayList.size() > 0) {
                        List<TableImageInfo> images = databaseHelper.getImages(productDetailArrayList.get(0).productCode);
                        if (!images.isEmpty()) {
                            byte[] imageData = images.get(0).getImageData();
                            if (imageData != null && imageData.length > 2 && !String.valueOf(imageData).equalsIgnoreCase("")) {
                                Bitmap img = AppUtils.toBitmap(imageData);
                                tmp.setImage(img);
                            } else {
                                tmp.setImage(null);
                            }
                        } else {
                            tmp.setImage(null);
                        }
                    } else {
                        tmp.setImage(null);
                    }

                    tmp.setUnit(tmp.getUnit());
                    tmp.setMaxQuantity(tmp.getMaxQuantity());
                    tmp.setPrice(tmp.getPrice());
                    tmp.setDiscount(tmp.getDiscount());
                    tmp.setTax(tmp.getTax());

                    items.set(i, tmp);
                }
            }

            databaseHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Back on the main thread, the loading views hide and the adapter is built only now,
            // after every line's image has been set.
            loadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Change animations are turned off just below, so each tap's notifyItemChanged redraws
            // the row without a fade; the cast expects the default item animator.
            adapter = new ReturnOrderAdapter(items, getActivity(), settingSecond, settingThird, settingFirst, new ReturnOrderAdapter.OnQuantityChangeListener() {
                @Override
                public void onQuantityChanged(int position, boolean isPlus) {
                    if (isPlus) {
                        // Plus stops at the maximum parsed from its string: with a maximum of "3",
                        // 2 becomes 3 but 3 stays 3. Minus stops at zero. A non-numeric maximum
                        // makes parseDouble throw.
                        if (items.get(position).getReturnQuantity() < Double.parseDouble(items.get(position).getMaxQuantity())) {
                            items.get(position).setReturnQuantity(items.get(position).getReturnQuantity() + 1);
                        } else {
                            items.get(position).setReturnQuantity(items.get(position).getReturnQuantity());
                        }
                    } else {
                        if (items.get(position).getReturnQuantity() > 0) {
                            items.get(position).setReturnQuantity(items.get(position).getReturnQuantity() - 1);
                        } else {
                            items.get(position).setReturnQuantity(items.get(position).getReturnQuantity());
                        }
                    }
                    updateReturnFlag();
                    // The host flag is refreshed first, then only the tapped row is rebound.
                    adapter.notifyItemChanged(position);
                }
            });

            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, hiding the list until the data is
            // ready.
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // getActivity must still be non-null here; this pairs with the registration in setupViews.
        getActivity().unregisterReceiver(returnReceiver);
        super.onDestroy();
    }

    public void updateReturnFlag() {

        // Stops at the first line with a positive return quantity: quantities 0, 2, 0 give true,
        // and all zeros give false. The host activity must implement ReturnOrderHost, or the cast
        // throws.
        boolean hasReturnItems = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getReturnQuantity() > 0) {
                hasReturnItems = true;
                break;
            }
        }
        ((ReturnOrderHost) getActivity()).setHasReturnItems(hasReturnItems);
    }

}
