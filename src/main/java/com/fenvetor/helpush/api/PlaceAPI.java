/*
 * Makes blocking HTTP calls to the places web service and maps the JSON replies to models.
 * autocomplete turns typed text into PlaceModel suggestions, and getLocation turns a chosen place
 * id into coordinates. Both go through get, which adds the key, reads the whole body and parses
 * it. Failures are logged and turned into empty results instead of being thrown.
 */
package com.fenvetor.helpush.api;

import android.util.Log;

import com.fenvetor.helpush.model.MyLocationModel;
import com.fenvetor.helpush.model.PlaceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous client of the places web service: city suggestions for typed text and the
 * coordinates of a chosen place. Callers run it off the UI thread.
 */
public class PlaceAPI {

    private static final String TAG = "PlaceAPI";

    /**
     * The system property "helpush.places.url" can point requests at another base; otherwise the
     * public Google Places endpoint is used.
     */
    private static final String PLACES_API_BASE =
            System.getProperty("helpush.places.url", "https://maps.googleapis.com/maps/api/place/");

    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Returns an empty list when the request or its JSON fails.
     */
    public List<PlaceModel> autocomplete(String input) {
        List<PlaceModel> resultList = new ArrayList<>();
        try {
            // The input is URL-encoded, so "New York" goes out as "New+York".
            JSONObject json = get("autocomplete/json?input=" + URLEncoder.encode(input, "UTF-8"));
            JSONArray predictions = json.getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                // Each prediction's description becomes the shown city name, and its place_id
                // becomes the id later passed to getLocation.
                resultList.add(new PlaceModel(prediction.getString("description"),
                        prediction.getString("place_id")));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "autocomplete failed", e);
        }
        return resultList;
    }

    /**
     * When the request or its JSON fails, the model holds null coordinates, so none are stored.
     */
    public MyLocationModel getLocation(String placeId) {
        try {
            // Reads result.geometry.location from the details reply; a missing key throws
            // JSONException and falls into the catch below.
            JSONObject location = get("details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"))
                    .getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
            // getString returns the numeric lat and lng as text, matching the string fields of
            // MyLocationModel.
            return new MyLocationModel(location.getString("lat"), location.getString("lng"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "place details failed", e);
            return new MyLocationModel(null, null);
        }
    }

    /**
     * The key is appended with "&", so pathAndQuery must already contain a "?" query.
     */
    private JSONObject get(String pathAndQuery) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(PLACES_API_BASE + pathAndQuery
                + "&key=" + API_KEY).openConnection();
        try {
            StringBuilder body = new StringBuilder();
            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            char[] buff = new char[1024];
            int read;
            // Reads the body in 1024-character chunks until the end of the stream.
            while ((read = in.read(buff)) != -1) {
                body.append(buff, 0, read);
            }
            in.close();
            return new JSONObject(body.toString());
        } finally {
            // The connection is released in finally, even when reading or parsing throws.
            conn.disconnect();
        }
    }
}
