/*
 * Hosts the list page and the detail page in a ViewPager2 with swiping turned off, so the page
 * changes only through the shared SalaryViewModel. A posted selection moves the pager to the
 * detail page, and a posted back press returns it to the list. Pull to refresh posts to
 * refreshMutableLiveData, which both pages observe, and hides its own indicator after 300 ms.
 * onActivityCreated sets mViewModel before onStart uses it.
 */
package vn.torderix.xworkerbee.fragment.salary;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.model.SalaryModel;

public class SalaryFragment extends Fragment {

    ViewPager2 mViewPager;
    ViewpagerAdapter mAdapter;

    public static SalaryFragment newInstance() {
        return new SalaryFragment();
    }

    SalaryViewModel mViewModel;
    SwipeRefreshLayout mSwipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.salary_fragment, container, false);
        mViewPager = view.findViewById(R.id.viewpager);
        mSwipe = view.findViewById(R.id.fragment_salary_swipe_refresh_layout);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter with both pages is built on every start, using the child fragment manager
        // and this fragment's lifecycle.
        mAdapter = new ViewpagerAdapter(getChildFragmentManager(), getLifecycle());
        mAdapter.addFragment(ListSalaryFragment.newInstance());
        mAdapter.addFragment(SalaryDetailFragment.newInstance());

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Users cannot swipe between pages; only the observers below change the page.
        mViewPager.setUserInputEnabled(false);
        mViewModel.salaryModelMutableLiveData.observe(getViewLifecycleOwner(), new Observer<SalaryModel>() {
            @Override
            public void onChanged(SalaryModel aSalaryModel) {
                // Passing through page 0 makes the move to page 1 a real page change even when the
                // detail page was already showing.
                mViewPager.setCurrentItem(0);
                mViewPager.setCurrentItem(1);
            }
        });

        mViewModel.backPressMutableLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The same trick in reverse, landing on the list page.
                mViewPager.setCurrentItem(1);
                mViewPager.setCurrentItem(0);
            }
        });
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is hidden after 300 ms whether or not the pages' fetches have
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipe.setRefreshing(false);
                    }
                }, 300);
                // LiveData notifies on every post even though the value is always true, so each
                // pull triggers a refetch on both pages.
                mViewModel.refreshMutableLiveData.postValue(true);
            }
        });
    }

    /**
     * The page observers go with the stop, since the next start adds them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mViewModel.salaryModelMutableLiveData.removeObservers(getViewLifecycleOwner());
        mViewModel.backPressMutableLiveData.removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(requireActivity()).get(SalaryViewModel.class);
    }
}
