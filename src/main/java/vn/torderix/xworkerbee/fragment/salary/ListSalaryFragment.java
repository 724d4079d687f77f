/*
 * Forms the first salary page: it loads the current user's salary list from the server and shows
 * it, or hides the list and shows a message when the server sends one. onCreateView finds the
 * views. onActivityCreated gets the activity-scoped SalaryViewModel and refetches each time a
 * refresh is posted. onStart resets the adapter, shows the spinner and fetches. Tapping a row's
 * detail posts that row's SalaryModel to salaryModelMutableLiveData, which the detail page and the
 * pager host observe.
 */
package vn.torderix.xworkerbee.fragment.salary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.model.SalaryModel;

public class ListSalaryFragment extends Fragment {

    RecyclerView mSalaryRv;
    /**
     * Created once with the fragment and reused on every start.
     */
    ListSalaryAdapter mAdapter = new ListSalaryAdapter();
    SalaryViewModel mViewModel;
    TextView mTextMessage, mTitle;
    public static ListSalaryFragment newInstance() {
        return new ListSalaryFragment();
    }
    HorizontalScrollView mHorizontalScrollView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_list_salary, container, false);
        mSalaryRv = view.findViewById(R.id.content_list_salary_rv);
        mTextMessage = view.findViewById(R.id.fragment_salary_message_tv);
        mTitle = view.findViewById(R.id.title);
        mHorizontalScrollView = view.findViewById(R.id.fragment_salary_scrollview);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        mSalaryRv.setLayoutManager(layoutManager);
        // Each start clears the list before fetching, so old rows are gone while the new request
        // runs.
        mAdapter.setData(new ArrayList<>());
        mSalaryRv.setAdapter(mAdapter);
        // Reads the tapped row from the adapter's current list and posts it; postValue delivers it
        // to observers on the main thread later.
        mAdapter.setDelegate(new ListSalaryAdapter.SalaryRVDelegate() {
            @Override
            public void onSeeDetailOnclickListener(RecyclerView.Adapter aAdapter, int aPosition) {
                mViewModel.salaryModelMutableLiveData.postValue(mAdapter.getData().get(aPosition));
            }
        });
        // Created again on every start; fetchData's callbacks dismiss whichever instance is in
        // this field when they run.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.show();
        fetchData();

    }

    KProgressHUD hud;
    private void fetchData(){
        // A fresh service is built from RequestManager for each fetch, and the list is requested
        // for the user id kept in AppSettings.
        RequestInterface requestInterface = RequestManager.getRequestManagerInstance(requireActivity()).create(RequestInterface.class);
        Call<List<SalaryModel>> call = requestInterface.fetchListSalary(AppSettings.getInstance().getUserId());
        call.enqueue(new Callback<List<SalaryModel>>() {
            @Override
            public void onResponse(Call<List<SalaryModel>> call, Response<List<SalaryModel>> response) {
                hud.dismiss();
                // A null body leaves the screen as it was, except that the spinner is gone.
                if (response.body() != null) {
                    // A non-empty answer whose first item carries getMessage is taken as a notice,
                    // not data. An empty list goes to the else branch and shows the title over an
                    // empty list.
                    if (response.body().size() !=0 && response.body().get(0).getMessage() !=null){
                        showViewMessage("Tài khoản không có chức năng tính lương");
                    }else {
                        // The body is copied into a new list that the adapter then owns, and the
                        // list, title and scroll view are shown.
                        List<SalaryModel> data = new ArrayList<>();
                        data.addAll(response.body());
                        mAdapter.setData(data);
                        mAdapter.notifyDataSetChanged();
                        mTitle.setVisibility(View.VISIBLE);
                        mHorizontalScrollView.setVisibility(View.VISIBLE);
                        mTextMessage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SalaryModel>> call, Throwable t) {
                hud.dismiss();
                // After the user has left the page, the failure has nothing to show on.
                if (!isAdded()) return;
                Toast.makeText(requireContext(), "Đang xử lý ...",Toast.LENGTH_SHORT).show();
            }
        });
    }
 /**
  * Hides the list and title and shows the text of R.string.message_salary_empty.
  */
 private void showViewMessage(String aText){
        mHorizontalScrollView.setVisibility(View.GONE);
        mTextMessage.setText(R.string.message_salary_empty);
        mTextMessage.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
 }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this is the same instance the pager host and the detail page
        // use.
        mViewModel = ViewModelProviders.of(requireActivity()).get(SalaryViewModel.class);
        // Bound to the view lifecycle, so the observer goes away with the view; each refresh
        // posted by SalaryFragment reloads the list without showing the spinner.
        mViewModel.refreshMutableLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                fetchData();
            }
        });
    }
}
