/*
 * ActivityMoreApps shows a two-column staggered grid of promoted apps fetched from a server.
 * onCreate starts FetchAppsTask, which only queues a Volley POST; the response fills the shared
 * apps list on the main thread. populateList binds the adapter to that same list after a fixed 1.5
 * s delay, and a response that arrives later refreshes it through notifyDataSetChanged. Tapping an
 * item opens its app_link.
 */
package usb.otg.file_manager.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import usb.otg.file_manager.R;
import usb.otg.file_manager.adapter.MoreAppAdapter;
import usb.otg.file_manager.b.PathInfo;
import usb.otg.file_manager.components.RecyclerItemClickListener;

public class ActivityMoreApps extends Activity{

    RecyclerView recyclerView;
    /**
     * The endpoint comes from the "sponsor.url" system property, with a built-in default.
     */
    String url = System.getProperty("sponsor.url", "http://www.sponsor-apps.example/api/sponsor_app.php");
    /**
     * Shared list: filled by the response listener, shown by the adapter and indexed by the tap
     * handler.
     */
    private ArrayList<PathInfo> apps = new ArrayList<PathInfo>();
    MoreAppAdapter adapter;


    public void populateList() {
        Log.d("TAG", "insertdata:more "+apps);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
         adapter = new MoreAppAdapter(this, apps);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more_apps);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

         new FetchAppsTask().execute();
        // populateList runs after 1500 ms whether or not the response has arrived; an empty list
        // at that point is filled in later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                populateList();
            }
        }, 1500);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The tapped position indexes straight into apps, the same list the adapter shows.
                String  link = apps.get(position).getAppLink();
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                }catch (android.content.ActivityNotFoundException ex){
                    // The system chooser always opens, and tells the user when no app can show the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(Intent.createChooser(intent, null));
                }


            }
        }));
    }

    

    /**
     * doInBackground only builds and queues the request; Volley does the network work on its own
     * threads and delivers both listeners on the main thread.
     */
    private class FetchAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("TAG","onResponse:More "+response);
                             try {
                                 // The reply must be an object with a "data" array whose items
                                 // each carry four string keys; a missing key throws JSONException
                                 // and stops parsing, keeping the items already added.
                                 JSONObject jsonObject = new JSONObject(response);
                                 JSONArray jsonArray = jsonObject.getJSONArray("data");

                                 for (int i = 0; i < jsonArray.length(); i++) {

                                     final PathInfo info = new PathInfo();
                                     JSONObject obj = jsonArray.getJSONObject(i);
                                     info.setAppName(obj.getString("app_name"));
                                     info.setPackageName(obj.getString("package_name"));
                                     info.setAppLink(obj.getString("app_link"));
                                     info.setAppLogo(obj.getString("app_logo"));
                                     apps.add(info);

                                 }
                                 // An answer after the list is shown reaches it here.
                                 if (adapter != null) adapter.notifyDataSetChanged();

                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged, so the grid stays empty.
                            Log.d("Error.Response", String.valueOf(error));
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pname","usb.otg.file_manager");
                    return params;
                }
            };

            // A new request queue is created for each fetch.
            Volley.newRequestQueue(ActivityMoreApps.this).add(stringRequest);
            return null;
        }
    }

}
