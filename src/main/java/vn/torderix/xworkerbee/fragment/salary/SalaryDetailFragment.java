/*
 * Forms the second salary page: it fetches and shows the full details of the record chosen on the
 * list page. Through the activity-scoped SalaryViewModel, a posted selection is stored in
 * mSalaryModel, shows the spinner and starts fetchSalaryDetail; a posted refresh repeats this for
 * the stored selection. showDetail draws the answer into four text fields and three row
 * containers, each rebuilt from scratch. The back button posts to backPressMutableLiveData, which
 * SalaryFragment turns into a page change.
 */
package vn.torderix.xworkerbee.fragment.salary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.kaopiz.kprogresshud.KProgressHUD;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.model.BonusSalaryModel;
import vn.torderix.xworkerbee.model.DetailSalaryModel;
import vn.torderix.xworkerbee.model.GiamTruSalaryModel;
import vn.torderix.xworkerbee.model.SalaryModel;

public class SalaryDetailFragment extends Fragment {

    Button mBackBtn;
    SalaryViewModel mViewModel;
    /**
     * Last selected record, null until one is posted; only its getIdBangLuong is used for the
     * request.
     */
    SalaryModel mSalaryModel;

    TextView mSalaryApplyDateTv, mSalaryCreateDateTv, mSalaryNetNumberTv, mSalaryNameTv;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(requireActivity()).get(SalaryViewModel.class);
        // LiveData hands the latest value to an observer that becomes active, so a recreated view
        // fetches the last selection again. Observers run only while the view lifecycle is
        // started, which comes after onStart has created hud.
        mViewModel.salaryModelMutableLiveData.observe(getViewLifecycleOwner(), new Observer<SalaryModel>() {
            @Override
            public void onChanged(SalaryModel aSalaryModel) {
                mSalaryModel = aSalaryModel;
                hud.show();
                fetchSalaryDetail();
            }
        });
        mViewModel.refreshMutableLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Nothing is selected yet: no fetch, so no spinner.
                if (mSalaryModel == null) return;
                hud.show();
                fetchSalaryDetail();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mBackBtn was found in onCreateView, which runs before this method.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SalaryFragment observes this and switches the pager back to the list.
                mViewModel.backPressMutableLiveData.postValue(true);
            }
        });
    }
    /**
     * Set in onStart and shown by the observers before each fetch.
     */
    KProgressHUD hud;
    public SalaryDetailFragment() {
    }

    public static SalaryDetailFragment newInstance() {
        return new SalaryDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }
    /**
     * Does nothing while nothing is selected.
     */
    private void fetchSalaryDetail(){
        if (mSalaryModel != null){
            RequestInterface requestInterface = RequestManager.getRequestManagerInstance(requireActivity()).create(RequestInterface.class);
            // Asks for one record by the user id from AppSettings and the selection's
            // getIdBangLuong.
            Call<SalaryModel> call = requestInterface.fetchSalaryDetail(AppSettings.getInstance().getUserId(), mSalaryModel.getIdBangLuong());
            call.enqueue(new Callback<SalaryModel>() {
                @Override
                public void onResponse(Call<SalaryModel> call, Response<SalaryModel> response) {
                    // Dismissed before the isAdded check, so the spinner does not stay up after
                    // the user leaves.
                    hud.dismiss();
                    // After the user has left the page, the answer has nothing to show on.
                    if (!isAdded()) return;
                    // A null body keeps the previous detail on screen.
                    if (response.body() != null){
                        showDetail(response.body());
                        // The body is also written to the Timber log at error level.
                        Timber.e(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<SalaryModel> call, Throwable t) {
                    hud.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(requireContext(), "Đang xử lý ...",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Row containers that showDetail empties and fills again on each answer.
     */
    LinearLayout mGiamTruLayout, mBonusLayout,mDetailSalaryLinearLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_salary_detail, container, false);
        mBackBtn = view.findViewById(R.id.fragment_salary_detail_back_btn);
        mSalaryApplyDateTv = view.findViewById(R.id.fragment_salary_detail_apply_date_tv);
        mSalaryCreateDateTv = view.findViewById(R.id.fragment_salary_detail_create_tv);
        mSalaryNetNumberTv = view.findViewById(R.id.fragment_salary_detail_net_tv);
        mSalaryNameTv = view.findViewById(R.id.fragment_salary_detail_name_tv);
        mBonusLayout = view.findViewById(R.id.bonus_container);
        mGiamTruLayout = view.findViewById(R.id.giam_tru_container);
        mDetailSalaryLinearLayout = view.findViewById(R.id.detail_salary);
        return view;
    }
    /**
     * Each container is emptied before it is filled, so repeated answers do not stack rows. A null
     * or empty list leaves its container empty. For example, two getLstCongThem entries give two
     * item_bonus rows with name and getGiaTri.
     */
    private void showDetail(SalaryModel aSalaryModel){
        mSalaryNameTv.setText(aSalaryModel.getTenBangLuong());
        mSalaryNetNumberTv.setText(aSalaryModel.getThucNhan());
        mSalaryCreateDateTv.setText(aSalaryModel.getNgayTao());
        mSalaryApplyDateTv.setText(aSalaryModel.getNgayApDung());
        mBonusLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        if (aSalaryModel.getLstCongThem() != null && aSalaryModel.getLstCongThem().size() >0){
            for (int i =0; i< aSalaryModel.getLstCongThem().size(); i++){
                BonusSalaryModel bonusModel = aSalaryModel.getLstCongThem().get(i);
                LinearLayout bonusLayout = (LinearLayout) inflater.inflate(R.layout.item_bonus ,null, false);
                TextView bonusName = bonusLayout.findViewById(R.id.bonus_title);
                bonusName.setText(bonusModel.getTenCongThem());
                TextView bonusValue = bonusLayout.findViewById(R.id.bonus_value);
                bonusValue.setText(bonusModel.getGiaTri());
                mBonusLayout.addView(bonusLayout);
            }
        }
        // Deductions reuse the item_bonus layout and its bonus_title and bonus_value ids.
        mGiamTruLayout.removeAllViews();
        if (aSalaryModel.getLstGiamTru() != null && aSalaryModel.getLstGiamTru().size() >0){
            for (int i =0; i< aSalaryModel.getLstGiamTru().size(); i++){
                GiamTruSalaryModel bonusModel = aSalaryModel.getLstGiamTru().get(i);
                LinearLayout bonusLayout = (LinearLayout) inflater.inflate(R.layout.item_bonus ,null, false);
                TextView bonusName = bonusLayout.findViewById(R.id.bonus_title);
                bonusName.setText(bonusModel.getTenGiamTru());
                TextView bonusValue = bonusLayout.findViewById(R.id.bonus_value);
                bonusValue.setText(bonusModel.getGiaTri());
                mGiamTruLayout.addView(bonusLayout);
            }
        }

        // The base items use item_detail_salary, which must contain the same bonus_title and
        // bonus_value ids.
        mDetailSalaryLinearLayout.removeAllViews();
        if (aSalaryModel.getLstCacCotCoSo() != null && aSalaryModel.getLstCacCotCoSo().size() >0){
            for (int i =0; i< aSalaryModel.getLstCacCotCoSo().size(); i++){
                DetailSalaryModel detailSalaryModel = aSalaryModel.getLstCacCotCoSo().get(i);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_detail_salary,null, false);
                TextView bonusName = layout.findViewById(R.id.bonus_title);
                bonusName.setText(detailSalaryModel.getTenCoSo());
                TextView bonusValue = layout.findViewById(R.id.bonus_value);
                bonusValue.setText(detailSalaryModel.getGiaTri());
                mDetailSalaryLinearLayout.addView(layout);
            }
        }
    }
}
