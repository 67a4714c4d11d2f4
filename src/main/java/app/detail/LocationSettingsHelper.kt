/*
 * Checks the device location settings through Google Play services and reacts to the result. It
 * also reads the selected company profile and a per-profile stored value from the MI_Pref shared
 * preferences. requestLocationSettings connects a GoogleApiClient and submits a settings check.
 * When the result arrives, it disconnects and hands the result to LocationSettingsCallback, which
 * either runs onSuccess or starts the system resolution dialog. getSavedSecret depends on
 * findSelectedProfile, which matches the stored profile id against the loaded profiles.
 */
package app.detail

import android.app.Activity
import android.content.IntentSender
import android.util.Log

import app.payments.stripe.Logger

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

import constants.AppConstants

import kotlin.math.abs

object LocationSettingsHelper {

    fun requestLocationSettings(context: Activity, onSuccess: () -> Unit) {
        val googleApiClient = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()
        // connect() returns before the connection completes; the client is disconnected only
        // inside the result callback.
        googleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = 100
        locationRequest.interval = 10000
        // Intervals are in milliseconds: updates are requested every 10000 ms and accepted as
        // often as every 5000 ms.
        locationRequest.fastestInterval = (10000 / 2).toLong()

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback { settingsResult ->
            googleApiClient.disconnect()
            LocationSettingsCallback(onSuccess, context).onResult(settingsResult)
        }
    }

    private class LocationSettingsCallback(
        private val onSuccess: () -> Unit,
        private val activity: Activity
    ) : ResultCallback<LocationSettingsResult> {
        override fun onResult(locationSettingsResult: LocationSettingsResult) {
            val status = locationSettingsResult.status
            // Status codes other than these two do nothing, so onSuccess is not called and no
            // dialog appears.
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    Log.i("", "All location settings are satisfied.")
                    onSuccess.invoke()
                }
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                    try {
                        // The user's answer arrives in the activity's onActivityResult under
                        // LOCATION_SETTINGS_REQUEST_CODE, so that handler has to continue the
                        // flow.
                        status.startResolutionForResult(activity, AppConstants.LOCATION_SETTINGS_REQUEST_CODE)
                    } catch (e: IntentSender.SendIntentException) {
                        Log.i("", "PendingIntent unable to execute request.")
                    }
                }
            }
        }
    }

    private fun logMessage(first: String?) {
        // A null message is dropped without logging.
        first?.let { Logger.log(it) }
    }

    /**
     * Returns the absolute gap: amount 100.0 and "120.5" give 20.5. A non-numeric string throws
     * NumberFormatException to the caller.
     */
    fun difference(amount: Double, ammountpaid: String): Double = abs(amount - ammountpaid.toDouble())

    fun findSelectedProfile(context: Activity): CompanyInfo {
        val sharedPreferences = context.getSharedPreferences("MI_Pref", 0)
        val profiles = CompanyDetailLoader().loadCompanyDetail(context, "", "ALL")
        val saveId = sharedPreferences.getString(AppConstants.SELECTED_PROFILE_KEY, "")
        // first throws NoSuchElementException when no loaded profile id equals the saved value.
        return profiles.first { it.id == saveId }
    }

    fun getSavedSecret(context: Activity): String? {
        val profile = findSelectedProfile(context)
        val sharedPreferences = context.getSharedPreferences("MI_Pref", 0)
        // The key is the profile id followed by a fixed suffix, so each profile keeps its own
        // value.
        val secret = sharedPreferences.getString(profile.id + "_1_secret", null)
        // A missing or blank stored value yields null
        val result = secret?.takeIf { it.trim().isNotEmpty() }
        // A message goes to Logger only when a secret is found; the secret itself is not logged.
        logMessage(result?.let { "Saved secret found for selected profile." })
        return result
    }
}
