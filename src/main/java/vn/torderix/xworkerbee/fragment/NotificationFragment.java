/*
 * Fetches the signed-in user's notifications from the server, shows them in a RecyclerView, and
 * marks every fetched one as read. A fetch starts on each resume and on each
 * RECEIVED_NOTIFICATION_ACTION broadcast, which the receiver listens for while the view exists.
 * When a non-empty list arrives, getNoti joins its ids into one string for updateNotificationList
 * and hands the list to loadNoti. When the update's HTTP response comes back,
 * ALL_NOTIFICATIONS_READ is broadcast app-wide. The host activity must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package vn.torderix.xworkerbee.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.adapter.NotiAdapter;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.CCApplication;
import vn.torderix.xworkerbee.common.NotificationService;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.model.NotificationModel1;
import vn.torderix.xworkerbee.model.UpdateResultModel;

public class NotificationFragment extends Fragment {

    /**
     * Used as the action of the app-wide broadcast sent after the read-status request gets an HTTP
     * response, so receivers must filter on exactly this text.
     */
    public static final String ALL_NOTIFICATIONS_READ = "all notification read";
    /**
     * getNoti clears this list before each request and then replaces it with the response body,
     * and loadNoti hands that same object to the adapter.
     */
    private List<NotificationModel1> list = new ArrayList<>();
    private RecyclerView rv;
    private NotiAdapter adapter;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public NotificationFragment() {
    }

    /**
     * Both strings go into the arguments bundle so they survive fragment recreation, and onCreate
     * reads them back.
     */
    public static NotificationFragment newInstance(String param1, String param2) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);

        rv = v.findViewById(R.id.activity_notification_recycler_view);
        // The receiver is registered every time the view is built and unregistered when it goes,
        // in onDestroyView, which ignores the IllegalArgumentException thrown when nothing is
        // registered.
        getActivity().registerReceiver(receivedNotificationReceiver, new IntentFilter(NotificationService.RECEIVED_NOTIFICATION_ACTION));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here, rather than once in onCreateView, refreshes the list each time the user
        // returns to this screen.
        getNoti();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(receivedNotificationReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    // Reloads the notifications whenever a new one arrives
    BroadcastReceiver receivedNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNoti();
        }
    };

    private void getNoti(){
        list.clear();
        // The Retrofit service is created anew on each call from the request manager for this
        // activity, and the list is requested for the user id held in AppSettings.
        RequestInterface requestInterface = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);
        Call<List<NotificationModel1>> listNoti = requestInterface.getNotificationList(AppSettings.getInstance().getUserId());
        // The request runs asynchronously, and its result arrives in one of the two callbacks
        // below.
        listNoti.enqueue(new Callback<List<NotificationModel1>>() {
            @Override
            public void onResponse(Call<List<NotificationModel1>> call, Response<List<NotificationModel1>> response) {
                // After the user has left the screen, nothing was shown, so nothing is marked read.
                if (response.body() == null || !isAdded()) {
                    return;
                }
                list = response.body();
                // On an empty list nothing is marked read and loadNoti is not called, so the
                // RecyclerView keeps whatever adapter it already had.
                if (list.size() > 0){
                    // Ids are joined with "_" and no trailing separator: ids 3, 7 and 9 give
                    // "3_7_9", and a single id 5 gives "5".
                    String listID = "";
                    for(int i=0; i< list.size(); i++){
                        if (i == list.size() -1) {
                            listID += list.get(i).getId();
                        } else {
                            listID += list.get(i).getId() + "_";
                        }
                    }
                    // Because loadNoti runs synchronously in this same callback, the list is
                    // already on screen before the update's response can be delivered.
                    updateNotificationList(listID);
                    loadNoti(list);
                }

            }

            @Override
            public void onFailure(Call<List<NotificationModel1>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the joined id string with the user id in a single request, so every notification just
     * fetched is reported as read at once.
     */
    private void updateNotificationList(String listID){
        RequestInterface requestInterface = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);
        Call<UpdateResultModel> updateResult = requestInterface.updateAllNotificationStatus(AppSettings.getInstance().getUserId(), listID);
        updateResult.enqueue(new Callback<UpdateResultModel>() {
            @Override
            public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                // This runs for any HTTP response, including error statuses, because Retrofit
                // calls onResponse for those too. Listeners of ALL_NOTIFICATIONS_READ therefore
                // hear it even if the server refused the update, and also once the user has left
                // this screen, so it goes through the application.
                CCApplication.getInstance().sendBroadcast(new Intent(ALL_NOTIFICATIONS_READ));
            }

            @Override
            public void onFailure(Call<UpdateResultModel> call, Throwable t) {

            }
        });
    }

    private void loadNoti(List<NotificationModel1> modelList){
        // A new adapter is built on every load, and item clicks do nothing.
        adapter = new NotiAdapter(getActivity(),modelList, new NotiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NotificationModel1 item) {

            }
        });

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);
    }

    /**
     * Forwards the uri to the host activity only while attached, since onDetach clears the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException naming that host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
