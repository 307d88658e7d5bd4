/*
 * Runs one HTTP GET on a background AsyncTask and turns the JSON reply into data for a caller's
 * Handler.Callback, choosing the work by the what code given at construction. Code 40 rebuilds the
 * DataStore's current magazine list, downloading images and sending message 42 as each item is
 * ready; 41 parses weather; 43 fills one cached item's full description and URL. The inputs for 41
 * (a LatLng) and 43 (an Integer id) go in through addParam, which must be called before
 * startService. Results reach the callback on the UI thread as Messages carrying the what code.
 */
package com.dalrolio.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dalrolio.server.datastructures.DataStore;
import com.dalrolio.server.datastructures.ItemMagazine;
import com.dalrolio.server.helpers.JsonParser;
import com.dalrolio.server.helpers.PhotoDownloader;
import com.dalrolio.server.sk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadsPooler {

    private String tag = "ThreadsPooler";

    /**
     * Cases 41 and 43 read only index 0, so further addParam calls append values that are never
     * read.
     */
    private List<Object> params = new ArrayList<Object>();

    private int what;

    Activity content;
    Handler.Callback cb;

    public ThreadsPooler(int what, Activity content, Handler.Callback calBack) {
        this.what = what;
        this.content = content;
        this.cb = calBack;
    }

    public void startService(String url) {
        // Each call runs a new task with its own fields, but concurrent tasks from one instance
        // share params and what.
        new Service().execute(url);
    }

    private class Service extends AsyncTask<String, Integer, Boolean> {

        Bitmap bm;

        String jsonResultString;

        int status;

        boolean succes = false;

        String strWeather = null;

        ItemMagazine itemMagazine = null;

        /**
         * The store is a shared singleton, so results written here are seen by every reader of
         * DataStore.
         */
        DataStore store = DataStore.getInstance();

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d(tag, "doInBackground() invoked");

            // params here is the varargs holding the URL, shadowing the outer list reached as
            // ThreadsPooler.this.params; a null reply returns false and takes the failure path.
            jsonResultString = new ServerCall().executeHttpGetRequestJson(params[0]);

            if (jsonResultString == null) {
                return false;
            } else {
                switch (what) {
                    case 40: // magazine list
                        try {

                            JSONArray mainArr = new JSONArray(jsonResultString);

                            // The current list is emptied before parsing, so a JSON error part way
                            // leaves it only partly refilled.
                            store.clearActItems();

                            // Walking from last to first means the last JSON element is processed
                            // first and is the only one that gets a large image; current items are
                            // added in reverse JSON order.
                            for (int i = mainArr.length() - 1; i >= 0; i--) {
                                JSONObject jsonItem = mainArr.getJSONObject(i);

                                // Known ids are reused, keeping images already downloaded; unknown
                                // ids get new items added to the store with addItem.
                                itemMagazine = store.getItem(jsonItem.getInt("Id"));

                                if (itemMagazine != null) {
                                    Log.d(tag, "item already exist !");

                                    if (i == mainArr.length() - 1
                                            && itemMagazine.getLargeImage() == null) {
                                        // Drops the first 38 characters of the Obrazok value and
                                        // appends the rest to the middle-size image path; a
                                        // shorter value throws StringIndexOutOfBoundsException,
                                        // which the JSONException handler does not catch.
                                        String imgUrl = "http://img.example/images/content/middle/"
                                                + jsonItem.getString("Obrazok")
                                                .substring(38, jsonItem.getString("Obrazok")
                                                        .length());
                                        Log.d(tag, "large img url : " + imgUrl);
                                        bm = new PhotoDownloader().downloadOptimalPhoto(imgUrl);

                                        itemMagazine.setLargeImage(bm);
                                    }

                                    store.addActItem(itemMagazine);

                                    // Each item is announced at once through publishProgress, so
                                    // the list can fill in on screen before the whole download
                                    // ends.
                                    publishProgress(42);
                                } else {
                                    Log.d(tag, "item is new !");

                                    String imgUrl = "http://img.example/images/content/middle/"
                                            + jsonItem.getString("Obrazok")
                                            .substring(38, jsonItem.getString("Obrazok").length());

                                    itemMagazine = new ItemMagazine(jsonItem.getInt("Id"),
                                            jsonItem.getInt("IdServer"), imgUrl, jsonItem
                                            .getString("Nazov"), jsonItem.getString("Popisok"));

                                    // The small image comes from the raw Obrazok URL, while the
                                    // item keeps the middle-size URL built above.
                                    bm = new PhotoDownloader().downloadOptimalPhoto(jsonItem
                                            .getString("Obrazok"));

                                    itemMagazine.setSmallImage(bm);

                                    if (i == mainArr.length() - 1
                                            && itemMagazine.getLargeImage() == null) {

                                        Log.d(tag, "large img url : " + imgUrl);

                                        bm = new PhotoDownloader().downloadOptimalPhoto(imgUrl);

                                        itemMagazine.setLargeImage(bm);
                                    }

                                    store.addItem(itemMagazine);

                                    store.addActItem(itemMagazine);

                                    publishProgress(42);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Returning false sends the failure path its messages and toast, even
                            // though some items may already be in the current list.
                            return false;
                        }
                        break;
                    case 41: // weather
                        // Needs a LatLng at params index 0; a missing or different value throws
                        // IndexOutOfBoundsException or ClassCastException.
                        strWeather = new JsonParser().getWeather(jsonResultString,
                                (LatLng) ThreadsPooler.this.params.get(0));
                        break;
                    case 43: // full description of one item
                        JsonParser jsonParser = new JsonParser();

                        // The id must be an Integer at params index 0; if the store has no item
                        // for it, the setters below throw NullPointerException.
                        itemMagazine = store.getItem((Integer) ThreadsPooler.this.params.get(0));

                        String fullDescription = jsonParser.getFullDesc(jsonResultString);
                        String url = jsonParser.getUrl(jsonResultString);

                        itemMagazine.setFullDescription(fullDescription);
                        itemMagazine.setUrl(url);

                        if (itemMagazine.getLargeImage() == null) {
                            String imgUrl = itemMagazine.getImageHash();

                            Log.d(tag, "large img url : " + imgUrl);

                            bm = new PhotoDownloader().downloadOptimalPhoto(imgUrl);

                            itemMagazine.setLargeImage(bm);
                        }

                        // The updated item is stored back under the same id in allItems.
                        store.allItems.put((Integer) ThreadsPooler.this.params.get(0), itemMagazine);

                        break;
                    default:
                        break;
                }

                // Any other what code also counts as success, and no message is then sent for it.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure 40 and 41 still reach the callback, 41 with a null weather string since
            // parsing never ran; 43 gets no message and only the toast shows.
            if (!result) {
                if (what == 40)
                    cb.handleMessage(new Handler().obtainMessage(what));

                if (what == 41)
                    cb.handleMessage(new Handler().obtainMessage(what, strWeather));

                // onPostExecute already runs on the UI thread, so this Runnable runs immediately
                // rather than being posted.
                content.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(content, R.string.String0001, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // A successful 40 sends nothing here, because its items were already announced one
                // by one through message 42.
                switch (what) {
                    case 43:
                        cb.handleMessage(new Handler().obtainMessage(what));
                        break;
                    case 41:
                        cb.handleMessage(new Handler().obtainMessage(what, strWeather));
                        break;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            switch (progress[0]) {
                case 42: // one list item ready
                    // Runs on the UI thread once per published item and passes only the code 42,
                    // no item, to the callback.
                    Log.d(tag, "onProgressUpdate : " + store.tmpItems.size());
                    cb.handleMessage(new Handler().obtainMessage(42));
                    break;
                default:
                    break;
            }
        }
    }

    public void addParam(Object object) {
        params.add(object);
    }
}
