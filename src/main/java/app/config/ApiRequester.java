/*
 * Sends app requests through a Retrofit service from DiscountState and passes each result to a
 * ResponseListener as a string tagged with the caller's request code, or to a ByteCallback for
 * downloads. POST-style calls turn the parameter map into JSON, encrypt it into a single "request"
 * field and decrypt the "response" field of the reply. GET calls and plain form posts pass the
 * reply text on after JSON parsing. Uploads build multipart parts from files plus the encrypted
 * payload. Each call checks connectivity first and may show a blocking ProgressDialog held in one
 * field, while the static requestFailed flag is shared by all instances.
 */
package app.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.detail.AppUtils;
import app.productlist.PurchaseRestoreFlow;

import com.google.gson.Gson;
import com.evdedor.Models.ImageRequestModel;
import com.evdedor.classes.WorkerManagerSync;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequester {

    /**
     * Part name for an upload of exactly one non-null file; in any other case each part is named
     * attachmentArrayField.
     */
    final String attachmentField = "attachment";
    final String attachmentArrayField = "attachment[]";

    /**
     * Receives text results; the download constructor leaves it unset.
     */
    private ResponseListener listener;
    /**
     * Set only by the download constructor; downloadFile reports through it on every path.
     */
    private ByteCallback byteCallback;
    private Context context;

    private SharedPreferences preferences;
    /**
     * True only for the WorkerManagerSync constructor; it suppresses Toasts on upload failure and
     * lets an upload's raw JSON reach the listener early.
     */
    private boolean silent = false;
    /**
     * Checked before adding headers, encrypting and decrypting; when true, headers are empty, the
     * map is sent as is, and sendFormRequest sends nothing.
     */
    private boolean offline = false;

    /**
     * Static, so shared by every instance: cleared when any request starts on a connected device
     * and set true only by a failed GET.
     */
    public static boolean requestFailed = false;
    /**
     * Holds the most recent encrypted payload from sendEncryptedRequest or sendFormRequest.
     */
    private String encryptedRequest = "";

    /**
     * One dialog reference per instance; createProgressDialog replaces it, so hideDialog can only
     * dismiss the newest one.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows the dialog only for a live Activity context, because a dialog needs an activity
     * window; application or service contexts and finishing activities skip it. Styling runs after
     * show(), and any exception from either is swallowed.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                // do nothing
            } else {
                try {
                    progressDialog.show();
                    AppUtils.styleDialog(context, progressDialog);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose text comes from SharedPreferences with English
     * defaults; an endpoint ending in PurchaseRestoreFlow.RESTORE_URL gets the restoring message.
     * Nothing happens when shouldBeShown is false, and a null endPoint throws inside the try and
     * is ignored, so no dialog appears.
     */
    private void createProgressDialog(boolean shouldBeShown, String endPoint) {
        if (shouldBeShown) {
            try {
                progressDialog = new ProgressDialog(context);
                if (endPoint.endsWith(PurchaseRestoreFlow.RESTORE_URL)) {
                    progressDialog.setMessage(preferences.getString("RestoringProcessMsg", "Restoring..."));
                } else {
                    progressDialog.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."));
                }

                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                showDialog();
            } catch (Exception ignored) {
            }
        }
    }

    // If response listener is created in a fragment
    public ApiRequester(Activity activity, ResponseListener fragment) {
        // Callers pass the fragment that implements ResponseListener, or a listener of their own.
        listener = (ResponseListener) fragment;
        context = activity;
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    // In case response listener is created in an activity
    public ApiRequester(Activity activity) {
        // The activity must implement ResponseListener, or this cast throws ClassCastException.
        listener = (ResponseListener) activity;
        context = activity;
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    /**
     * Receives downloadFile's outcome, bytes first and the status string second.
     */
    public interface ByteCallback {
        void onResult(byte [] response, String status);
    }

    /**
     * Unlike the WorkerManagerSync constructor, this one leaves silent false, so upload failures
     * still show a Toast.
     */
    public ApiRequester(Context context, ResponseListener responseListener, Boolean backgroundService) {
        listener = responseListener;
        this.context = context;
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    // initializing listener
    public ApiRequester(WorkerManagerSync workerManagerSync) {
        // The worker is itself the listener, and its application context is stored, so showDialog
        // never finds an Activity and no dialog appears.
        this.listener = workerManagerSync;
        this.context = workerManagerSync.getApplicationContext();
        this.preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.silent = true;
    }

    /**
     * Routes by verb: "GET" in any letter case goes to sendGetRequest, and every other verb
     * becomes an encrypted POST. A null METHOD throws NullPointerException.
     */
    public void request(HashMap<String, String> jsonObject, int REQ_CODE, String url, 
                        boolean withDialog, String METHOD) {
        if (METHOD.equalsIgnoreCase("GET")) {
            sendGetRequest(url, withDialog, jsonObject, REQ_CODE);
        } else {
            sendEncryptedRequest(url, withDialog, jsonObject, REQ_CODE, true);
        }
    }

    public void sendRequest(HashMap<String, String> jsonObject, int REQ_CODE, String url, boolean withDialog, String METHOD) {
        request(jsonObject, REQ_CODE, url, withDialog, METHOD);
    }

    public void uploadFiles(HashMap<String, String> hashMap, ArrayList<File> files, int REQ_CODE, String endPoint, boolean withDialog) {
        uploadMap(hashMap, files, REQ_CODE, endPoint, withDialog);
    }

    public void uploadMap(HashMap<String, String> hashMap, ArrayList<File> files, int REQ_CODE, String endPoint, boolean withDialog) {
        uploadAttachments(hashMap, null, files, REQ_CODE, endPoint, withDialog);
    }

    /**
     * Sends the model instead of a map; uploadAttachmentsWithField uses the model whenever it is
     * non-null.
     */
    public void uploadModel(ImageRequestModel imageRequestModel, ArrayList<File> files, int REQ_CODE, String endPoint, boolean withDialog) {
        uploadAttachments(null, imageRequestModel, files, REQ_CODE, endPoint, withDialog);
    }

    /**
     * Resets the static flag, which affects every instance.
     */
    private void clearRetryFlag() {
        requestFailed = false;
    }

    /**
     * Posts prepared params with the given headers to getService's default base URL (null second
     * argument) and reports on every path: decoded text, "" when the body cannot be read or
     * decrypted, or "error" on transport failure or no network. The no-network reply arrives
     * before this method returns; the others come later from the enqueued callback.
     */
    private void executeRequest(HashMap<String, String> hashHeaders , String endPoint, boolean withDialog, HashMap<String,String> hashParams, int REQ_CODE, boolean requiresEncryption) {

        if (AppUtils.isNetworkAvailable(context)) {

            clearRetryFlag();
            createProgressDialog(withDialog, endPoint);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("HH:mm:ss.SSS");
            long requestStartTime = System.currentTimeMillis();
            String requestStartTimeStr = simpleDateFormat.format(requestStartTime);

            MultipartRequest multipartRequest = DiscountState.INSTANCE.getService(hashHeaders, null);

            Call<ResponseBody> call = multipartRequest.post(endPoint, hashParams);

            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String json = "";
                    try {
						// Hiding comes before parsing so the dialog closes even if parsing throws.
						if (withDialog) hideDialog();
						// Encrypted replies carry the ciphertext in a "response" field of the
						// outer JSON. A missing field, a null body (as on a non-2xx status) or a
						// decryption error jumps to the outer catch and leaves json as "".
						if (requiresEncryption) {

							JSONObject jsonObject = new JSONObject(response.body().string());
							String plainJson = jsonObject.toString();
							if (!offline) {
								String encryptedResponse = jsonObject.getString("response");
								json = CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", encryptedResponse);
							} else {
								json = plainJson;
							}

							// A status of 401 in the decrypted payload also asks the app to log in
							// again through a broadcast limited to this package with msg and email
							// extras, and the listener still gets the same JSON afterwards. If msg
							// or email is absent, getString throws and no broadcast is sent.
							try {
								JSONObject payloadJson = new JSONObject(json);
								if (payloadJson.has("status")) {
									int status = payloadJson.getInt("status");
									if (status == 401) {
										Intent intent = new Intent("FORCE_LOGIN_BROADCAST").setPackage(context.getPackageName());
										String errorMessage = payloadJson.getString("msg");
										String errorEmail = payloadJson.getString("email");
										intent.putExtra("errorMsg", errorMessage);
										intent.putExtra("errorEmail", errorEmail);
										context.sendBroadcast(intent);
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}


						} else {

							try {
								// The raw body text is kept even when it is not JSON, because json
								// is assigned before parsing; the parse result is not used.
								JSONObject jsonObject = new JSONObject(json = response.body().string());
                                jsonObject.has("status");
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
						}


					} catch (Exception e) {
						e.printStackTrace();

					}

					// Reached on every HTTP response, so callers must treat "" as a failed reply
					// alongside "error".
					listener.onResponse(json, REQ_CODE);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					try {
						// If reportException throws, the catch still delivers "error" to the
						// listener.
						AppUtils.reportException(new Exception(t), context);
						// On failure, json will be 'error'
						String errorMessage = "error";
						listener.onResponse(errorMessage, REQ_CODE);
					} catch (Exception e) {
						e.printStackTrace();
						String errorMessage = "error";
						listener.onResponse(errorMessage, REQ_CODE);
					}

					// Here the dialog is hidden after the listener runs, the reverse of the
					// success path.
					try {
						if (withDialog) {
							hideDialog();
						}
					} catch (Exception e) {
					}
				}


            });
        } else {
			// No network: reply with "error" at once and show no dialog.
			listener.onResponse("error", REQ_CODE);
		}
    }

    /**
     * Needs byteCallback, which only the download constructor sets, and asks getService for
     * neither headers nor a base URL override.
     */
    public void downloadFile(String endPoint) {
        if (AppUtils.isNetworkAvailable(context)) {
            MultipartRequest downloadService = DiscountState.INSTANCE.getService(null, null);

            Call<ResponseBody> call = downloadService.download(endPoint);
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            byte[] imageData = responseBody.bytes();
                            // An image is fitted within 512 px; any other file (a CSV to import)
                            // is handed on whole. Success reports status "". Every failure
                            // reports an empty array with "error".
                            MediaType contentType = responseBody.contentType();
                            // For example, a 1000x500 image comes back as a 512x256 PNG, and a
                            // 300x200 image is passed on unchanged. Image bytes that cannot be
                            // decoded become an empty array, yet the status is still "".
                            byte[] scaledImageData = contentType != null && contentType.type().equals("image") ? scaleImage(imageData, 512) : imageData;
                            byteCallback.onResult(scaledImageData, "");
                        } else {
                            byteCallback.onResult(new byte[0], "error");
                        }
                    } catch (IOException e) {
                        byteCallback.onResult(new byte[0], "error");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    byteCallback.onResult(new byte[0], "error");
                    AppUtils.reportException(new Exception(t), context);

                }
            });

        } else {
            byteCallback.onResult(new byte[0], "error");
        }
    }

    /**
     * Builds headers and the single encrypted "request" field, then posts through executeRequest.
     * If encryption throws, the catch leaves hashParams empty and the request is still sent
     * without parameters; when offline, the caller's own map is posted.
     */
    private void sendEncryptedRequest(String endPoint, boolean withDialog, HashMap<String,String> jsonObject, int REQ_CODE, boolean requiresEncryption) {
        HashMap<String, String> hashHeaders = new HashMap<>();
        if (!offline) {
            hashHeaders = AppUtils.getHeaders(context);
        }

        HashMap<String, String> hashParams = new HashMap<>();
        if (!offline && requiresEncryption) {
            try {
                // JSONObject(Map) serialises the map, so a map holding user=a becomes {"user":"a"}
                // before encryption.
                JSONObject object = new JSONObject(jsonObject);
                encryptedRequest = CryptoUtils.encrypt("YOUR_ENCRYPTION_KEY", object.toString());
                hashParams.put("request", encryptedRequest);
            } catch (Exception e) {
            }
        } else {
            hashParams = jsonObject;

        }

        executeRequest(hashHeaders, endPoint, withDialog, hashParams, REQ_CODE, requiresEncryption);
    }

    /**
     * Like request, but the caller chooses whether the POST is encrypted, and the post goes to
     * DiscountState's base URL through executePlainRequest.
     */
    public void sendRequestWithMethod(HashMap<String, String> params, int REQ_CODE, String endPoint, boolean shouldBeShown, String method, boolean isEncrypted) {
        if (method.equalsIgnoreCase("GET")) {
            sendGetRequest(endPoint, shouldBeShown, params, REQ_CODE);
        } else {
            sendFormRequest(endPoint, shouldBeShown, params, REQ_CODE, isEncrypted);
        }
    }

    /**
     * When offline is true, nothing is sent and the listener is not called.
     */
    private void sendFormRequest(String endPoint, boolean shouldBeShown, HashMap<String, String> params, int REQ_CODE, boolean isEncrypted) {
        HashMap<String, String> hashHeaders = new HashMap<>();
        if (!offline) {
            hashHeaders = AppUtils.getHeaders(context);
        }

        HashMap<String, String> hashParams = new HashMap<>();
        if (!offline) {
            if (isEncrypted) {
                try {
                    JSONObject object = new JSONObject(params);
                    encryptedRequest = CryptoUtils.encrypt("YOUR_ENCRYPTION_KEY", object.toString());
                    hashParams.put("request", encryptedRequest);
                } catch (Exception e) {
                }
                // Encrypted form: only the "request" field is posted, and it is absent if
                // encryption threw.
                executePlainRequest(hashHeaders, endPoint, shouldBeShown, hashParams, REQ_CODE, isEncrypted);
            } else {
                executePlainRequest(hashHeaders, endPoint, shouldBeShown, params, REQ_CODE, isEncrypted);
            }
        }
    }

    /**
     * Same flow as executeRequest, with three differences: the service is built for
     * DiscountState's base URL, an unencrypted reply is re-serialised from parsed JSON, and socket
     * timeouts are reported through reportTimeout instead of reportException.
     */
    private void executePlainRequest(HashMap<String, String> hashHeaders , String endPoint, boolean withDialog, HashMap<String,String> hashParams, int REQ_CODE, boolean requiresEncryption) {

        if (AppUtils.isNetworkAvailable(context)) {

            clearRetryFlag();
            createProgressDialog(withDialog, endPoint);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("HH:mm:ss.SSS");
            long requestStartTime = System.currentTimeMillis();
            String requestStartTimeStr = simpleDateFormat.format(requestStartTime);

            MultipartRequest multipartRequest;
            multipartRequest = DiscountState.INSTANCE.getService(hashHeaders, DiscountState.INSTANCE.getBaseUrl());

            Call<ResponseBody> call = multipartRequest.post(endPoint, hashParams);

            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String json = "";
                    try {
                        if (withDialog) hideDialog();

                        if (requiresEncryption) {

                            JSONObject jsonObject = new JSONObject(response.body().string());
                            String plainJson = jsonObject.toString();
                            if (!offline) {
                                String encryptedResponse = jsonObject.getString("response");
                                json = CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", encryptedResponse);
                            } else {
                                json = plainJson;
                            }

                            try {
                                JSONObject payloadJson = new JSONObject(json);
                                if (payloadJson.has("status")) {
                                    int status = payloadJson.getInt("status");
                                    if (status == 401) {
                                        Intent intent = new Intent("FORCE_LOGIN_BROADCAST").setPackage(context.getPackageName());
                                        String errorMessage = payloadJson.getString("msg");
                                        String errorEmail = payloadJson.getString("email");
                                        intent.putExtra("errorMsg", errorMessage);
                                        intent.putExtra("errorEmail", errorEmail);
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {

                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // json is set only after a successful parse, so HTML or plain-text
                                // replies reach the listener as "".
                                json = jsonObject.toString();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.onResponse(json, REQ_CODE);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        if (t instanceof SocketTimeoutException){
                            AppUtils.reportTimeout(t, context);
                        } else {
                            AppUtils.reportException(new Exception(t), context);
                        }
                        String errorMessage = "error";
                        listener.onResponse(errorMessage, REQ_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorMessage = "error";
                        listener.onResponse(errorMessage, REQ_CODE);
                    }

                    try {
                        if (withDialog) {
                            hideDialog();
                        }
                    } catch (Exception e) {
                    }



                }
            });
        } else {
            listener.onResponse("error", REQ_CODE);
        }
    }


    /**
     * The params map is handed to getService in the position other calls use for headers, and the
     * GET sends no body. On failure the listener gets "error".
     */
    public void sendGetRequest(String endPoint, boolean shouldBeShown, HashMap<String, String> params, int REQ_CODE) {
        if (AppUtils.isNetworkAvailable(context)) {
            clearRetryFlag();
            createProgressDialog(shouldBeShown, endPoint);
            MultipartRequest multipartRequest = DiscountState.INSTANCE.getService(params, null);
            Call<ResponseBody> call = multipartRequest.get(endPoint);
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Any HTTP response, including a non-2xx one, clears the shared flag.
                    requestFailed = false;
                    try {
                        if (shouldBeShown) {
                            hideDialog();
                        }
                    } catch (Exception e) {
                    }
                    // Defaults to "error", so a null body (non-2xx) or non-JSON text is reported
                    // like a transport failure, unlike the POST paths, which report "".
                    String json = "error";
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        json = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(json, REQ_CODE);


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Only this path sets the shared flag to true.
                    requestFailed = true;
                    try {
                        AppUtils.reportException(new Exception(t), context);
                        if (shouldBeShown) {
                            hideDialog();
                        }
                    } catch (Exception ignored) { }

                    listener.onResponse("error", REQ_CODE);
                }
            });
        } else {
            listener.onResponse("error", REQ_CODE);
        }
    }

    /**
     * Uses the class's default part name and getService's default base URL.
     */
    public void uploadAttachments(HashMap<String, String> hashMap, ImageRequestModel imageRequestModel, ArrayList<File> uris, int REQ_CODE, String endPoint, boolean withDialog) {
        uploadAttachmentsWithField(hashMap, imageRequestModel, uris, REQ_CODE, endPoint, withDialog, attachmentField, null);
    }

    /**
     * Uploads each file as a multipart part plus one encrypted "request" text part built from the
     * model if present, otherwise from the map. currentMIBaseURL picks the service base URL.
     * Without network, or on transport failure, it only shows a Toast (unless silent) and does not
     * call the listener.
     */
    public void uploadAttachmentsWithField(HashMap<String, String> hashMap, ImageRequestModel imageRequestModel, ArrayList<File> uris, int REQ_CODE, String endPoint, boolean withDialog, String attachmentField, String currentMIBaseURL) {
        if (AppUtils.isNetworkAvailable(context)) {

            // Unlike createProgressDialog, this always uses the please-wait text, even for the
            // restore endpoint.
            if (withDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                showDialog();
            }

            String json;
            Gson gson = new Gson();
            if (imageRequestModel != null) {
                json = gson.toJson(imageRequestModel);
            } else {
                json = gson.toJson(hashMap);
            }

            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("HH:mm:ss.SSS");
            long requestStartTime = System.currentTimeMillis();

            String requestStartTimeStr = simpleDateFormat.format(requestStartTime);

            // Headers always come from AppUtils.getHeaders here, whatever the offline flag says.
            MultipartRequest multipartRequest = DiscountState.INSTANCE.getService(AppUtils.getHeaders(context), currentMIBaseURL);

            ArrayList<MultipartBody.Part> fileParts = new ArrayList<>();
            HashMap<String, RequestBody> textParams = new HashMap<>();

            // Example: one file a.png is sent under attachmentField, while two files are both sent
            // as attachment[] so the server reads them as an array. uris must not be null, since
            // size() is called on it.
            for (int i = 0; i < uris.size(); i ++) {
                File file = uris.get(i);
                if (uris.size() == 1 && file != null) {
                    MultipartBody.Part filePart = createFilePart(attachmentField, file);
                    fileParts.add(filePart);
                } else {
                    MultipartBody.Part filePart = createFilePart(attachmentArrayField, file);
                    fileParts.add(filePart);
                }
            }

            HashMap<String, String> hashParams = new HashMap<>();

            // If encryption throws, hashParams stays empty and the upload carries files only.
            try {
                String encryptedRequest;
                if (imageRequestModel != null) {
                    // The model goes through Gson and a map goes through JSONObject; both produce
                    // the JSON string that is encrypted.
                    encryptedRequest = CryptoUtils.encrypt("YOUR_ENCRYPTION_KEY", new Gson().toJson(imageRequestModel));
                } else {
                    JSONObject object = new JSONObject(hashMap);
                    encryptedRequest = CryptoUtils.encrypt("YOUR_ENCRYPTION_KEY", object.toString());
                }

                hashParams.put("request", encryptedRequest);

            } catch (Exception e) {
            }

            // Each text value becomes a form-data body, so the server sees ordinary multipart
            // fields.
            for (String key : hashParams.keySet()) {
                String value = hashParams.get(key);
                RequestBody requestBody = createRequestBody(value);
                textParams.put(key, requestBody);
                Log.i("HasMap", key + ": " + value);
            }



            Call<ResponseBody> call = multipartRequest.upload(endPoint, fileParts, textParams);
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // responseJson stays null for a non-2xx status, a null body or unparsable text.
                    JSONObject responseJson = null;
                    try {

                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                responseJson = new JSONObject(responseBody.string());
                            }
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    // Silent mode: when the reply has a "status" field, the listener gets the raw
                    // JSON here and again below with the decrypted value, so it can be called
                    // twice for one upload. getString throws when status is missing, and a null
                    // responseJson throws too; both are ignored.
                    if (silent) {
                        try {
                            if (responseJson.getString("status") != null) {
								listener.onResponse(responseJson.toString(), REQ_CODE);
                            }
                            Log.i("PRESIGNED", "response" + responseJson.toString());
                        } catch (Exception e) {
                        }
                    }
                    String decryptedValue = "";
                    try {

						if (withDialog) hideDialog();

                        // decryptedValue becomes "" when responseJson is null, the "response" field
                        // is missing or decryption fails.
                        JSONObject object1 = new JSONObject(responseJson.toString());
                        decryptedValue = object1.getString("response");
                        decryptedValue = CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", decryptedValue);

                    } catch (Exception e) {
                        decryptedValue = "";
                    }

                    // For this base URL the listener gets the raw JSON instead of decrypted text.
                    // If responseJson is null, the exception is caught and the decrypted value
                    // stays.
                    if (currentMIBaseURL != null) {
                        if (currentMIBaseURL.startsWith(DiscountState.INSTANCE.getAssistantUrl())) {
                            try {
                                decryptedValue = responseJson.toString();
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Called once on every HTTP response, after any early silent call; the dialog
                    // closes only after the listener returns.
                    listener.onResponse(decryptedValue, REQ_CODE);

                    if (withDialog) {
                        hideDialog();
                    }
                }


                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("My", "Phone Error: " + t.getMessage());
                    AppUtils.reportException(new Exception(t), context);
                    // On transport failure the listener is not told, so callers get no result for
                    // REQ_CODE.
                    if (!silent) {
                        Toast.makeText(context, "Failed to send", Toast.LENGTH_LONG).show();
                    }
                    if (withDialog) {
                        hideDialog();
                    }
                }
            });
        } else {
            if (!silent) {
                Toast.makeText(context, "Failed to send", Toast.LENGTH_LONG).show();
            }
            if (withDialog) {
                hideDialog();
            }
        }
    }

    /**
     * MultipartBody.FORM is the multipart/form-data type, used here as the text part's content
     * type.
     */
    private RequestBody createRequestBody(String value) {
        return RequestBody.create(MultipartBody.FORM, value);

    }

    /**
     * The content type comes from the file path, and an unknown type gives a null media type, so
     * the part carries no Content-Type of its own. The part's filename is the file's name, not its
     * path.
     */
    private MultipartBody.Part createFilePart(String fieldName, File file) {

        String mimeType = ApiRequester.getMimeType(file.getAbsolutePath());
        RequestBody requestBody = RequestBody.create(
                mimeType != null ? MediaType.parse(mimeType) : null,
                file);
        return MultipartBody.Part.createFormData(fieldName, file.getName(), requestBody);
    }

    /**
     * Falls back to the text after the last dot when MimeTypeMap yields no extension. A path with
     * no dot on that branch uses an empty extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            extension = url.lastIndexOf(".") >= 0 ? url.substring(url.lastIndexOf(".")) : "";
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(extension));
        }

        // Files ending in mtbz that MimeTypeMap does not know still get a generic binary type.
        // endsWith matches both the "mtbz" and ".mtbz" forms produced by the two branches.
        if (type == null && extension.endsWith("mtbz")) {
			type = "application/octet-stream";
		}

        return type;
    }

    /**
     * Does nothing without a showing dialog; dismissal errors, such as a window already gone, are
     * swallowed.
     */
    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
    }

    /**
     * Fits the image within maxDimension on its longer side, keeping the aspect ratio, and
     * re-encodes it as PNG. With 512, 1000x500 has aspect 2.0 and becomes 512x256, while 400x800
     * has aspect 0.5 and becomes 256x512. Images under the limit on both sides return the original
     * bytes, one exactly 512 wide is still re-encoded, and undecodable data returns an empty
     * array.
     */
    public byte[] scaleImage(byte[] imageData, int maxDimension) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width < maxDimension && height < maxDimension) {
				return imageData;
			}
            float aspectRatio = (float) width / height;
            int newHeight;
            int newWidth;
            // A square image takes the else branch and becomes maxDimension on both sides.
            if (aspectRatio > 1) {
                newWidth = maxDimension;
                newHeight = (int) (maxDimension / aspectRatio);
            } else {
                newHeight = maxDimension;
                newWidth = (int) (maxDimension * aspectRatio);
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] scaledImageData = outputStream.toByteArray();
            scaledBitmap.recycle();
            return scaledImageData;
        }
        return new byte[0];
    }

    /**
     * Starts the download at once, so building the instance also enqueues the request; this
     * constructor sets no listener.
     */
    public ApiRequester(Context context, String endPoint, ByteCallback byteCallback) {
        this.byteCallback = byteCallback;
        this.context = context;
        this.preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        startDownload(endPoint);
    }

    public void startDownload(String endPoint) {
        downloadFile(endPoint);
    }

    /**
     * Posts the body map as given with the caller's headers, not wrapped in an encrypted "request"
     * field, yet the reply is still decrypted because requiresEncryption is true.
     */
    public ApiRequester(Context context, HashMap<String, String> paramsBodies, HashMap<String, String> paramsHeaders, int REQ_CODE, String endPoint, boolean showDialog, ResponseListener responseListener) {
       this.listener = responseListener;
       this.context = context;
       this.preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
       this.executeRequest(paramsHeaders, endPoint, showDialog, paramsBodies, REQ_CODE, true);
    }

    /**
     * Sends at once through request, with the same GET/POST routing.
     */
    public ApiRequester(Context context, HashMap<String, String> params, int REQ_CODE, String endPoint, boolean withDialog, String httpMethod, ResponseListener responseListener) {
        this.listener = responseListener;
        this.context = context;
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        request(params, REQ_CODE, endPoint, withDialog, httpMethod);
    }
}
