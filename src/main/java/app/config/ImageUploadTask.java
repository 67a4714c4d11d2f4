/*
 * Uploads one bitmap in the background: it is encoded as PNG, written to a file by
 * AppUtils.createFile under the name in the third argument, and posted as a multipart "file" part
 * to the URL in the second argument. The response goes to onPostExecute, or null when sending
 * fails.
 */
package app.config;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import app.detail.AppUtils;

import org.apache.http.entity.mime.MultipartEntityBuilder;

import org.apache.http.client.HttpClient;

import httpconfig.RequestConfig;

import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.CloseableHttpClient;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageUploadTask extends AsyncTask<String, Void, HttpResponse> {

    public Bitmap bitmap;

    public ImageUploadTask(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpResponse doInBackground(String... strings) {
        // A null bitmap leaves an empty array, and that empty file is still created and uploaded.
        byte[] imageBytes = new byte[0];
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imageBytes = stream.toByteArray();
        }

        Uri uri = Uri.parse(strings[1]);
        File file = AppUtils.createFile(imageBytes, strings[2]);
        // A client with the standard cookie policy is built for each call and closed in finally.
        CloseableHttpClient client = HttpClients.custom()
                .setDefaultRequestConfig(RequestConfig.builder().setCookieSpec("standard").build().toHttpClientConfig())
                .build();

        HttpPost request = new HttpPost(uri + "");
        HttpEntity entity = MultipartEntityBuilder.create()
                .addBinaryBody("file", file)
                .build();

        request.setEntity(entity);
        // The entity's Content-Type carries the multipart boundary, so the header must match it.
        request.setHeader(entity.getContentType());
        request.setEntity(entity);
        try {
            HttpResponse response = client.execute(request);
            // Only status 200 counts as success for the log message; any other response is still
            // returned.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                System.out.println("File uploaded successfully at destination.");
            } else {
                System.out.println("Error occurred while uploading file.");
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException.
        return null;
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse2) {
        super.onPostExecute(httpResponse2);

        if (httpResponse2 != null) {
            int responseCode = httpResponse2.getStatusLine().getStatusCode();
        }
    }
}
