package com.evdedor.Activity

import android.util.Log
import com.evdedor.StatusBarActivity
import app.productlist.ApiCallbacks
import app.productlist.CompanySetupDialog
import app.productlist.ProductListLoader
import app.productlist.PurchaseFlow
import app.productlist.PurchaseRestoreFlow

class TabletActivity : StatusBarActivity() {

    /**
     * Logs at error level under the tag "SetDefault" and does nothing else.
     */
    class SetDefaultResponseCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String) {
            Log.e("SetDefault", "response: $response")
        }
    }

    class EmptyStringCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String) {
            // intentionally empty
        }
    }

    class ResponseLogCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String) {
            // intentionally empty
        }
    }

    /**
     * Keeps the activity only to reach its applicationContext for the purchase and list calls.
     */
    class PurchaseCallback(
        private val activity: TabletActivity
    ) : PurchaseFlow.PurchaseListener {

        class RetryCallback(
            private val activity: TabletActivity
        ) : CompanySetupDialog.CompanySetupListener {

            override fun onSetupComplete() {
                // The reloaded list is passed on and dropped.
                ProductListLoader(activity.applicationContext, false) { productList ->
                    onFetchedList(productList)
                }
            }

            private fun onFetchedList(productList: ArrayList<*>?) {
                // intentionally empty
            }
        }

        override fun onPurchase(receipt: String, productID: String, orderID: String) {
            PurchaseRestoreFlow(
                activity.applicationContext,
                receipt,
                productID,
                orderID,
                "true",
                false
            ) { code, message, nextStep ->
                handlePurchaseResult(activity, code, message, nextStep)
            }
        }

        private fun handlePurchaseResult(
            activity: TabletActivity,
            response: Int,
            message: String?,
            nextStep: String?
        ) {
            // Only codes 200 and 202 lead to any action. Other codes, the message and nextStep are
            // ignored.
            when (response) {
                200 -> {
                    ProductListLoader(activity.applicationContext, false) { productList ->
                        onListLoaded(productList)
                    }
                }

                // On 202, company setup is shown first, and RetryCallback reloads the product list
                // once setup completes.
                202 -> {
                    CompanySetupDialog(
                        activity.applicationContext,
                        false,
                        RetryCallback(activity)
                    )
                }
            }
        }

        private fun onListLoaded(productList: ArrayList<*>?) {
            // intentionally empty
        }
    }
}
