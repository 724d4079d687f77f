/*
 * Shows report details for the signed-in user for one month, fetched from the server using month
 * and year strings kept in fields. The view starts on the current month. A month-and-year picker
 * opened from the date label changes the month, and pull-to-refresh repeats the request. Every
 * path goes through callApi. Requests share one progress HUD whose visibility follows a count of
 * requests in flight, so it stays up until the last one answers.
 */
package vn.torderix.xworkerbee.fragment;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.adapter.ReportAdapter;
import vn.torderix.xworkerbee.adapter.ReportDtAdapter;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.common.SimpleDividerItemDecoration;
import vn.torderix.xworkerbee.model.ReportDetailModel;
import vn.torderix.xworkerbee.model.ReportItemModel;
import vn.torderix.xworkerbee.model.ReportModel;

public class ReportFragment extends Fragment implements DatePickerDialog.OnDateSetListener,SwipeRefreshLayout.OnRefreshListener{

    /**
     * rvReportDetail is filled by getReportDetail, and rvReport by showReport.
     */
    private RecyclerView rvReport, rvReportDetail;
    private ReportAdapter reportAdapter;
    private ReportDtAdapter reportDetailAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvDate;

    /**
     * Sent as request parameters. They start as the current date in onCreateView and are replaced
     * in onDateSet.
     */
    private String month,year;
    private KProgressHUD hud;

    /**
     * Counts requests in flight: showLoading increments it, and hideLoading decrements it and
     * dismisses the HUD only at zero.
     */
    private int loadingCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report, container, false);

        // The formats use the default locale and time zone: "MM" gives two zero-padded digits such
        // as "03", and "yyyy" gives four.
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        String mth = monthFormat.format(c);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        String yr = yearFormat.format(c);

        // One HUD per view, shared by showLoading, hideLoading and onStop.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        rvReport = v.findViewById(R.id.fragment_report_rv_1);
        // Only the upper list gets divider lines, and both lists get a vertical linear layout.
        rvReport.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        rvReport.setLayoutManager(new LinearLayoutManager(getActivity()));


        rvReportDetail = v.findViewById(R.id.fragment_report_rv_2);
        rvReportDetail.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = v.findViewById(R.id.fragment_report_srl);
        swipeRefreshLayout.setOnRefreshListener(this);

        tvDate = v.findViewById(R.id.fragment_report_tv_date);
        tvDate.requestFocus();
        // Shows the period as month/year, for example "03/" followed by the four-digit year.
        tvDate.setText(mth + "/" + yr);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialogWithoutDateField().show();
            }
        });

        // Fields are set before callApi because it reads them. The current month is requested as
        // soon as the view is built.
        month = mth;
        year = yr;
        callApi();

        return v;
    }

    /**
     * Single entry point for the first load, a picked date and a refresh, and it requests only the
     * detail list.
     */
    private void callApi(){
        getReportDetail(month, year);
    }

    /**
     * Builds a picker preset to today, meant for choosing only a month and a year.
     */
    private DatePickerDialog createDialogWithoutDateField() {

        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String day = dayFormat.format(c);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        String mth = monthFormat.format(c);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        String yr = yearFormat.format(c);

        // DatePickerDialog takes a zero-based month, so "03" becomes 2.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, Integer.parseInt(yr), Integer.parseInt(mth) - 1, Integer.parseInt(day));
        // On every API level except 24, the day spinner is hidden by looking up the platform's
        // "day" view id inside the picker. On 24 a FixedHoloDatePickerDialog is built with a Holo
        // dialog theme instead.
        if (Build.VERSION.SDK_INT != 24) {
            // Hide the day column so only month and year can be picked
            dpd.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        } else {
            try {
                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
                // If this constructor throws any of the caught exceptions, the dialog built above
                // is returned with its day column still shown.
                dpd = new FixedHoloDatePickerDialog(cw, this, Integer.parseInt(yr), Integer.parseInt(mth) - 1, Integer.parseInt(day));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            }
        }

        return dpd;
    }

    private void getReport(String m, String y){

        showLoading();

        String userID = AppSettings.getInstance().getUserId();
        RequestInterface api = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);
        Call<ReportModel> reportCall = api.getReport(userID, m, y);
        reportCall.enqueue(new Callback<ReportModel>() {
            @Override
            public void onResponse(Call<ReportModel> call, Response<ReportModel> response) {
                hideLoading();
                if (response.body() != null){
                    ReportModel model = response.body();

                    List<ReportItemModel> modelList = new ArrayList<>();
                    modelList.add(new ReportItemModel("Số ca đi trễ:", Double.valueOf(model.getSoLanDiTre())));
                    modelList.add(new ReportItemModel("Số ca về sớm:", Double.valueOf(model.getSoLanVeSom())));
                    modelList.add(new ReportItemModel("Số ca nghỉ:", Double.valueOf(model.getSoNgayNghiKhongPhep().doubleValue()+model.getSoNgayNghiPhepNam().doubleValue()+model.getSoNgayNghiPhepThuong().doubleValue())));
                    modelList.add(new ReportItemModel("Tổng giờ làm thực tế:", model.getTongGioLam()));
                    modelList.add(new ReportItemModel("Tổng số công:", model.getTongSoCong()));
                    showReport(modelList);
                }
            }

            @Override
            public void onFailure(Call<ReportModel> call, Throwable t) {
                hideLoading();
            }
        });
    }

    private void getReportDetail(String month, String year){
        // Every showLoading here is matched by exactly one hideLoading in whichever callback runs.
        showLoading();

        String userID = AppSettings.getInstance().getUserId();
        // Uses getRequestManagerInstanceReport, not the getRequestManagerInstance used by other
        // requests.
        RequestInterface api = RequestManager.getRequestManagerInstanceReport(getActivity()).create(RequestInterface.class);
        Call<List<ReportDetailModel>> reportDetailCall = api.getReportDetail(userID, month, year);
        reportDetailCall.enqueue(new Callback<List<ReportDetailModel>>() {
            @Override
            public void onResponse(Call<List<ReportDetailModel>> call, Response<List<ReportDetailModel>> response) {
                // Hiding first lowers the count whether or not a body arrived.
                hideLoading();
                // A null body, such as from an error status, leaves the previous detail list on
                // screen.
                if (response.body() != null){
                    List<ReportDetailModel> models = response.body();
                    showReportDetail(models);
                }
            }

            @Override
            public void onFailure(Call<List<ReportDetailModel>> call, Throwable t) {
                hideLoading();
                // After the user has left the screen, the failure has nothing to show on.
                if (!isAdded()) return;
                Toast toast = Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_connect_please_try_again),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Replaces the adapter each time, while the layout manager stays the one set in onCreateView.
     */
    private void showReportDetail(List<ReportDetailModel> modelList){
        reportDetailAdapter = new ReportDtAdapter(getActivity(), modelList);
        rvReportDetail.setAdapter(reportDetailAdapter);
    }

    private void showReport(List<ReportItemModel> modelList){
        reportAdapter = new ReportAdapter(getActivity(),modelList);
        rvReport.setAdapter(reportAdapter);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The label zero-pads the month, so index 2 shows "03/…", but the field stores "3" without
        // padding, unlike the "03" set at start.
        tvDate.setText(String.format("%02d", (month+1)) + "/" +String.valueOf(year));
        this.month = String.valueOf(month+1);
        this.year = String.valueOf(year);
        callApi();
    }

    /**
     * Dismisses the HUD when the fragment stops but leaves loadingCount as it is, so responses
     * that arrive later still decrement it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (hud.isShowing()) {
            hud.dismiss();
        }
    }

    private void showLoading() {
        // With two overlapping requests the count goes 0→1→2. The HUD is shown only at the first,
        // and hideLoading dismisses it only when the second answer brings the count back to 0.
        loadingCount = loadingCount + 1;
        if (!hud.isShowing()) {
            hud.show();
            // The pull-to-refresh spinner is turned off once the HUD appears, so only one
            // indicator shows.
            if (swipeRefreshLayout.isShown()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void hideLoading() {
        loadingCount = loadingCount - 1;
        if (hud.isShowing() && loadingCount == 0) {
            hud.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // The request is sent first and both adapters are cleared right after, so the lists stay
        // empty until a response replaces them. After a null body or a failure they stay empty.
        callApi();
        if (reportAdapter != null){
            reportAdapter.clear();
        }
        if (reportDetailAdapter != null){
            reportDetailAdapter.clear();
        }
    }
}
