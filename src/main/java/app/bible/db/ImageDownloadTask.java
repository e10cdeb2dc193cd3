/*
 * Fetches a list of image numbers from the server in the background and saves up to two missing
 * images in app-private storage. A Volley POST returns JSON, and parseImageNames turns it into the
 * names of images that are neither bundled nor stored. downloadImages then queues image requests
 * for the first two, and saveImage writes each decoded bitmap as a JPEG. Requests run on Volley
 * queues, so doInBackground returns before any response arrives. Parse and save errors are
 * reported through AnalyticsTracker, while network errors are ignored.
 */
package app.bible.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;

public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

    public final WeakReference<Context> activityRef;

    public ImageDownloadTask(Context context) {
        activityRef = new WeakReference<>(context);
    }

    private final AppUtils settings = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    @Override
    protected Void doInBackground(Void... params) {
        // Uses the application context for resources, file access and the request queues.
        Context context = StreetProphe.getAppContext();
        fetchImageList(context);
        return null;
    }

    private void fetchImageList(final Context context) {
        if (settings.isOnline(context)) {
            String listUrl = context.getResources().getString(R.string.server_url) + "push/img/";
            // Posts to the server's push/img/ endpoint; getParams below supplies the request key
            // and the package name as form fields.
            Request<String> stringRequest = new StringRequest(Request.Method.POST, listUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Re-reads the response text as UTF-8: encoding with ISO-8859-1 turns each
                        // character back into one byte, and decoding those bytes as UTF-8 restores
                        // multi-byte characters.
                        String responseEncodedUtf8 = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                        ArrayList<String> imageNameList = parseImageNames(context, responseEncodedUtf8);
                        downloadImages(context, imageNameList);
                    } catch (UnsupportedEncodingException e) {
                        analytics.logEvent(context, "Save img", "Find img", "Error: " + e);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("request", settings.getRequestKey());
                    params.put("from", context.getPackageName());
                    return params;
                }
            };

            stringRequest.setTag(this);
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Expects an object whose "img" value is a comma-separated list of numbers. For example,
     * {"img":"4,7"} yields the candidates img_4 and img_7, and each is kept only if it is not
     * bundled and not already stored as .jpg or .nomedia. An empty object, a missing key or
     * invalid JSON yields an empty list.
     */
    public ArrayList<String> parseImageNames(Context context, String response) {
        ArrayList<String> imageNameList = new ArrayList<>();
        JSONObject json_obj = null;
        String imageNames = null;
        try {
            json_obj = new JSONObject(response);
            if (json_obj.length() != 0) {
                try {
                    imageNames = String.valueOf(json_obj.get("img"));
                } catch (JSONException e) {
                    analytics.logEvent(context, "Save img", "Parse json img", "Error: " + e);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            analytics.logEvent(context, "Save img", "Parse json img", "Error: " + e);
            e.printStackTrace();
        }

        // This guard matters because splitting an empty string would yield one empty number and
        // the name img_.
        if (imageNames != null && !imageNames.equals("")) {
            String[] images = imageNames.split(",");
            String imageName;

            if (images.length > 0) {
                for (String imageNumber : images) {
                    imageName = "img_" + imageNumber;

                    if (!settings.hasBundledImage(context, imageName) && !settings.fileExists(context, imageName + ".jpg") && !settings.fileExists(context, imageName + ".nomedia")) {
                        imageNameList.add(imageName);
                    }
                }
            }
        }

        return imageNameList;
    }

    private void downloadImages(final Context context, ArrayList<String> imageNameList) {
        // The counter starts at 1 and is checked against 2, so at most two images are requested
        // per run; null or empty names are skipped and do not count.
        int limitImages = 1;

        if (settings.isOnline(context)) {
            RequestQueue requestQueue = Volley.newRequestQueue(context);

            for (String imageName : imageNameList) {
                String imgUrl;
                String serverUrl;
                ImageRequest imageRequest;

                if (imageName != null && !imageName.equals("") && limitImages <= 2) {
                    serverUrl = context.getResources().getString(R.string.server_url);
                    imgUrl = serverUrl + "push/img/" + imageName + ".jpg";
                    imageRequest = buildImageRequest(context, imgUrl);

                    imageRequest.setTag(this);
                    requestQueue.add(imageRequest);
                    ++limitImages;
                }
            }
        }
    }

    /**
     * Builds a request that decodes the image scaled to at most 1080 by 1080 in RGB_565, which
     * uses two bytes per pixel. The image is saved under the URL's last path segment, so
     * .../push/img/img_4.jpg is passed on as img_4.jpg.
     */
    private ImageRequest buildImageRequest(final Context context, final String url) {
        return new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                context.getResources().getString(R.string.image_folder);
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                saveImage(context, response, fileName);
            }
        }, 1080, 1080, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", settings.getRequestKey());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }

    private void saveImage(Context context, Bitmap bitmap, String imageName) {
        // The file is stored under a .nomedia name, so img_4.jpg becomes img_4.nomedia; every
        // occurrence of jpg in the name is replaced.
        String image = imageName.replace("jpg", "nomedia");

        if (image.equals("")) {
            // An empty name falls back to the package name plus a number from
            // settings.randomInt(1, 10000).
            image = context.getPackageName() + "-" + settings.randomInt(1, 10000) + ".nomedia";
        }

        // A bundled image or an existing file matching these checks ends the save without writing.
        if (settings.hasBundledImage(context, image) || settings.fileExists(context, image + ".jpg") || settings.fileExists(context, image + ".nomedia"))
            return;

        try {
            OutputStream outputStream = context.openFileOutput(image, Context.MODE_PRIVATE);

            if (outputStream != null) {
                // Writes a JPEG at quality 85, and MODE_PRIVATE replaces any earlier file of that
                // name. Any exception, including one from the write or the close, is only logged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                outputStream.close();
            }
        } catch (Exception e) {
            analytics.logEvent(context, "Save img", "Save img", "Error: " + e);
        }
    }
}
