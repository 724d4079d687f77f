/*
 * Builds a leave-request form where the user picks one day or a date range, optionally a shift,
 * and a reason, then confirms and sends the request. onCreateView wires the views, and getReasons
 * fills the reason spinner from parallel name and ID arrays whose first slot is a placeholder.
 * Picking dates through showDialogCalendar calls getShift, which stores the returned shifts so
 * that the shift spinner position can index them at submit time. The submit handler checks dates,
 * shift and reason, asks for confirmation, then calls one of two endpoints and resets the form on
 * success. Each response and failure callback checks isAdded before updating the form.
 */
package vn.torderix.xworkerbee.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.Network;
import vn.torderix.xworkerbee.common.NetworkResponse;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.common.Utils;
import vn.torderix.xworkerbee.model.ReasonModel;
import vn.torderix.xworkerbee.model.Shift;
import vn.torderix.xworkerbee.model.UpdateResultModel;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link XinNghiPhepFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link XinNghiPhepFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class XinNghiPhepFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Spinner overlay created in onCreateView; shown while a request is in flight and dismissed by
     * the request callbacks and by onStop.
     */
    private KProgressHUD hud;
    private RadioGroup radioGroup;//xin nghi radio group
    private LinearLayout llFromDate;
    private LinearLayout llToDate;
    private TextView tvLabelFromDate ;
    private TextView tvFromDate;
    private TextView tvToDate;
    private Spinner spReason;
    private EditText etContent;
    private Button btnSubmit;
    /**
     * reasonNames and reasonIDs are parallel arrays filled by getReasons; index 0 holds a blank
     * placeholder whose ID is "-1", and a spinner position indexes both arrays directly.
     */
    private String[] reasonNames;
    private String[] reasonIDs;
    /**
     * Kept so the mode radio listener can reattach it to reset the reason spinner; it stays null
     * until the reasons have arrived.
     */
    ArrayAdapter<String> adapter;

    /**
     * Starts empty and is replaced from reasonIDs on each spinner selection; submit rejects both
     * the empty value and the placeholder "-1".
     */
    private String reasonIDSelected="";//ly do xin nghi phep

    /**
     * Dates as dd/MM/yyyy text, copied from the date fields when submit is pressed and read later
     * by the confirmation callback; in one-day mode both hold the same value.
     */
    private String fromdateVal;
    private String todateVal;

    /**
     * Only decides the initial row visibility in onCreateView; the submit handler recomputes it
     * from the radio group.
     */
    private boolean offOneDay=true;//true la' nghi 1 ngay; false la nghi nhieu ngay


    private OnFragmentInteractionListener mListener;

    private LinearLayout llShift;
    private Spinner spShift;
    /**
     * Last list returned by getShift, in the same order as the shift spinner rows; it is cleared
     * together with the spinner on a mode switch and after a successful request.
     */
    private List<Shift> shifts;




    public XinNghiPhepFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment XinNghiPhepFragment.
     */
    public static XinNghiPhepFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive the system recreating the fragment.
        XinNghiPhepFragment fragment = new XinNghiPhepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay is built here because it needs the activity; onStop and all request
        // callbacks assume it already exists.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_xin_nghi_phep, container, false);

        llFromDate = v.findViewById(R.id.fragment_xin_nghi_phep_ll_from_date);

        llToDate = v.findViewById(R.id.fragment_xin_nghi_phep_ll_to_date);

        tvLabelFromDate = v.findViewById(R.id.fragment_xin_nghi_phep_tv_label_from_date);
        // pre check radiobutton
        if (offOneDay) {
            llFromDate.setVisibility(View.VISIBLE);
            llToDate.setVisibility(View.GONE);
            tvLabelFromDate.setText("Ng\u00e0y ngh\u1ec9: ");
        } else {
            llFromDate.setVisibility(View.VISIBLE);
            llToDate.setVisibility(View.VISIBLE);
            tvLabelFromDate.setText("T\u1eeb ng\u00e0y: ");
        }

        radioGroup = v.findViewById(R.id.fragment_xin_nghi_phep_radio_group);
        // The listener reads tvFromDate, tvToDate, etContent and spShift, which are assigned
        // further down; it only runs on user input after this method has returned, so every field
        // is set by then.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Reattaching the adapter moves the reason spinner back to its first, placeholder
                // row, so the reason has to be chosen again after a mode switch.
                if(adapter!=null)
                {
                    spReason.setAdapter(adapter);
                }

                //check which radio button is selected
                if(checkedId == R.id.fragment_xin_nghi_phep_radio_btn_onedate) // selected nghi 1 ngay
                {
                    // Switching mode clears both dates and the note so that values entered in the
                    // other mode are not submitted.
                    tvFromDate.setText("");
                    tvToDate.setText("");
                    etContent.setText("");
                    offOneDay=true;
                    llFromDate.setVisibility(View.VISIBLE);
                    llToDate.setVisibility(View.GONE);
                    tvLabelFromDate.setText("Ng\u00e0y ngh\u1ec9: ");

                } else // selected nghi nhieu ngay
                {
                    tvFromDate.setText("");
                    tvToDate.setText("");
                    etContent.setText("");
                    offOneDay=false;
                    llFromDate.setVisibility(View.VISIBLE);
                    llToDate.setVisibility(View.VISIBLE);
                    tvLabelFromDate.setText("T\u1eeb ng\u00e0y: ");
                }

                // Loaded shifts belonged to the previous dates, so the spinner and its backing
                // list are dropped together; picking new dates fetches them again.
                spShift.setAdapter(null);
                shifts = null;

            }

        });



        spShift = v.findViewById(R.id.fragment_off_spShift);
        llShift = v.findViewById(R.id.fragment_off_llShift);

        RadioGroup rdgShift = v.findViewById(R.id.fragment_xin_nghi_phep_radio_group_choose_shift);

        rdgShift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the visibility of llShift decides later whether a shift is required and
                // which endpoint is called.
                if (checkedId == R.id.fragment_xin_nghi_phep_radio_btn_shift) {
                    llShift.setVisibility(View.VISIBLE);
                } else {
                    llShift.setVisibility(View.GONE);
                }
            }
        });


        tvFromDate = v.findViewById(R.id.tvFromDate);
        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCalendar(getActivity(),tvFromDate);
            }
        });
        tvToDate = v.findViewById(R.id.tvToDate);
        tvToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCalendar(getActivity(),tvToDate);
            }
        });

        spReason = v.findViewById(R.id.spReason);
        spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes reasonIDs directly because both arrays share the placeholder at
                // 0; with three reasons, position 2 gives the ID of the second reason from the
                // server.
                reasonIDSelected = reasonIDs[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Started before etContent is looked up; the response arrives asynchronously, after
        // onCreateView has finished wiring the views.
        getReasons();
        etContent = v.findViewById(R.id.etContent);
        btnSubmit = v.findViewById(R.id.btnSubmitDateOff);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read again from the radio group instead of trusting offOneDay.
                offOneDay = radioGroup.getCheckedRadioButtonId() == R.id.fragment_xin_nghi_phep_radio_btn_onedate;
                if(offOneDay)
                {
                    if("".equals(tvFromDate.getText().toString()))
                    {
                        Toast toast = Toast.makeText(getActivity(), "Vui l\u00f2ng ch\u1ecdn ng\u00e0y xin ngh\u1ec9 ph\u00e9p", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // One-day mode sends the same date as both start and end.
                    fromdateVal = tvFromDate.getText().toString();
                    todateVal = tvFromDate.getText().toString();
                }
                else
                {
                    if("".equals(tvFromDate.getText().toString()) || "".equals(tvToDate.getText().toString()))
                    {
                        Toast toast = Toast.makeText(getActivity(), "Vui l\u00f2ng ch\u1ecdn ng\u00e0y xin ngh\u1ec9 ph\u00e9p", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    fromdateVal = tvFromDate.getText().toString();
                    todateVal = tvToDate.getText().toString();
                }

                // Same dd/MM/yyyy pattern that showDialogCalendar writes; equal start and end
                // pass, and only a start later than the end is rejected.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try
                {
                    Date d1 = sdf.parse(fromdateVal);
                    Date d2 = sdf.parse(todateVal);
                    if(d1.getTime() > d2.getTime())
                    {
                        Toast toast = Toast.makeText(getActivity(), "T\u1eeb ng\u00e0y kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p l\u1edbn h\u01a1n \u0110\u1ebfn ng\u00e0y", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                }
                catch (ParseException e)
                {
                    // A parse failure only prints the stack trace, and the shift and reason checks
                    // below still run.
                    e.printStackTrace();
                }

                // check ca
                if(llShift.getVisibility() == View.VISIBLE && spShift.getSelectedItemPosition() < 0) {
                    Toast.makeText(getActivity(),"Vui l\u00f2ng ch\u1ecdn ca",Toast.LENGTH_SHORT).show();
                    return;
                }


                // Empty means no reason row was ever selected; "-1" is the placeholder row that
                // getReasons puts first.
                if("".equals(reasonIDSelected) || "-1".equals(reasonIDSelected))
                {
                    Toast toast = Toast.makeText(getActivity(), "Vui l\u00f2ng ch\u1ecdn l\u00fd do xin ngh\u1ec9", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }


                // confirm dialog
                String dayOffTo ="";
                // The confirmation text names an end date only when the to-date field has text;
                // every mode switch clears that field.
                if(!"".equals(tvToDate.getText().toString()))
                {
                    dayOffTo = " "+"\u0111\u1ebfn ng\u00e0y "+tvToDate.getText().toString()+" ?";
                }
                else
                {
                    dayOffTo = " ?";
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle("Th\u00f4ng b\u00e1o")
                        .setMessage("B\u1ea1n ch\u1eafc ch\u1eafn mu\u1ed1n xin ngh\u1ec9 ph\u00e9p ng\u00e0y " + fromdateVal+dayOffTo)
                        .setPositiveButton("\u0110\u1ed3ng \u00fd", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The overlay stays up until onResponse or onFailure dismisses it.
                                hud.show();

                                RequestInterface requestInterface = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);
                                Call<UpdateResultModel> call;
                                // The selected position indexes shifts because getShift built the
                                // spinner rows in list order.
                                if(llShift.getVisibility() == View.VISIBLE && spShift.getSelectedItemPosition() > -1) {

                                    String shiftId = shifts.get(spShift.getSelectedItemPosition()).getIdCa();
                                    call = requestInterface.dayOffShift(AppSettings.getInstance().getUserId(), reasonIDSelected, fromdateVal, todateVal, etContent.getText().toString(), shiftId);
                                } else {
                                    call = requestInterface.dayOff(AppSettings.getInstance().getUserId(), reasonIDSelected, fromdateVal, todateVal, etContent.getText().toString());
                                }

                                call.enqueue(new Callback<UpdateResultModel>() {
                                    @Override
                                    public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                                        hud.dismiss();
                                        // Retrofit gives a null body for a non-success HTTP
                                        // status, in which case nothing is shown after the log
                                        // entry.
                                        UpdateResultModel updateResultModel = response.body();
                                        // The log entry, built from the request URL, is written
                                        // before the isAdded check.
                                        Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION, "DayOff", call.request().url().toString());
                                        // After the user has left the screen, an answer has
                                        // nothing to show on; here and in the other callbacks.
                                        if (!isAdded()) return;
                                        if(updateResultModel != null) {
                                            // The result is compared against three constants in
                                            // turn; any other value shows no message.
                                            if(updateResultModel.getResult() == Constant.KEY_DAY_OFF_SUCCESS)
                                            {
                                                Toast toast = Toast.makeText(getActivity(), "Xin ngh\u1ec9 ph\u00e9p th\u00e0nh c\u00f4ng", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                // Success resets the form to its starting state:
                                                // empty fields, no shifts, one-day label and mode.
                                                tvFromDate.setText("");
                                                tvToDate.setText("");
                                                etContent.setText("");
                                                spShift.setAdapter(null);
                                                shifts = null;
                                                tvLabelFromDate.setText("Ng\u00e0y ngh\u1ec9: ");
                                                offOneDay = true;
                                                // The form goes back to one day, the to-date row hidden.
                                                radioGroup.check(R.id.fragment_xin_nghi_phep_radio_btn_onedate);
                                            }

                                            if(updateResultModel.getResult() == Constant.KEY_DAY_OFF_HAVED_SEND_REQUEST) {
                                                Toast toast = Toast.makeText(getActivity(), "B\u1ea1n \u0111\u00e3 xin ngh\u1ec9 ph\u00e9p r\u1ed3i", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }

                                            if(updateResultModel.getResult() == Constant.KEY_DAY_OFF_FAIL)
                                            {
                                                Toast toast = Toast.makeText(getActivity(), "Xin ngh\u1ec9 ph\u00e9p kh\u00f4ng th\u00e0nh c\u00f4ng", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }


                                        }

                                    }
                                    @Override
                                    public void onFailure(Call<UpdateResultModel> call, Throwable t) {
                                        hud.dismiss();
                                        if (!isAdded()) return;
                                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_connect_please_try_again), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("Hu\u1ef7", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        })
                        .show();


            }
        });


        return v;
    }


    /**
     * Hien dialog chi chon ngay thang nam;
     * chon ngay xong thi set text cho textview luon
     * @param ctx
     * @param tv
     */
    private void showDialogCalendar(Context ctx, final TextView tv)
    {
        // The current date is formatted into day, month and year text, which is parsed back below
        // to seed the picker.
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
        String day = sdfDay.format(currentTime);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
        String month = sdfMonth.format(currentTime);
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        String year = sdfYear.format(currentTime);


        final DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Day and month are zero-padded to two digits to match the dd/MM/yyyy parsing in
                // submit; day 5 becomes "05", and the picker's zero-based month index 2 becomes 3
                // and then "03".
                String mDay = String.valueOf(dayOfMonth).length() == 1 ? "0"+String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                month++;
                String mMonth = String.valueOf(month).length() == 1 ? "0"+String.valueOf(month) : String.valueOf(month);
                tv.setText(mDay+"/"+mMonth+"/"+year); // set text cho txtview ngay vua duoc chon
                // Once the dates the current mode needs are filled, shifts are fetched for them;
                // in one-day mode the from-date is used for both ends.
                if(radioGroup.getCheckedRadioButtonId() == R.id.fragment_xin_nghi_phep_radio_btn_onedate) {

                    if(Utils.isNotNullOrEmptyText(tvFromDate)) {
                        String date = tvFromDate.getText().toString();
                        getShift(date, date);
                    }
                } else if (Utils.isNotNullOrEmptyText(tvFromDate) && Utils.isNotNullOrEmptyText(tvToDate)) {
                    String formDate = tvFromDate.getText().toString();
                    String toDate = tvToDate.getText().toString();
                    if(!formDate.isEmpty()) {
                        getShift(formDate, toDate);
                    }
                }
            }
        };

        // Month minus one converts the calendar month back to the picker's zero-based month.
        DatePickerDialog datePickerDialog
                = new DatePickerDialog(
                    ctx, DatePickerDialog.THEME_HOLO_LIGHT, callback, Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
        datePickerDialog.show();


    }

    private void getShift(String formDate, String toDate) {
        // Goes through the Network helper, whose showLoading and hideLoading callbacks drive the
        // overlay, while the other requests here show and dismiss it themselves.
        RequestInterface requestInterface = Network.getInstance().createService(getContext(), RequestInterface.class);
        Call<List<Shift>> call = requestInterface.getShift(AppSettings.getInstance().getUserId(), formDate, toDate);
        Network.getInstance().request(call, new NetworkResponse<List<Shift>>() {
            @Override
            public void onSuccess(List<Shift> response) {
                if (!isAdded()) return;
                // A null list leaves the previous shifts and spinner contents in place.
                if(response != null) {
                    shifts = response;
                    List<String> strings = new ArrayList<>();
                    for(Shift shift : shifts) {
                        strings.add(shift.getTenCa());
                    }

                    // Names are added in list order so spinner position i matches shifts.get(i)
                    // when the request is sent.
                    ArrayAdapter<String> spShiftAdapter = new ArrayAdapter<String>(getContext(), R.layout.list_item_spinner, strings);
                    spShiftAdapter.setDropDownViewResource(R.layout.list_item_drop_down_spinner);
                    spShift.setAdapter(spShiftAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) return;
                Utils.showMessage(getString(R.string.error_connect_please_try_again));
            }

            @Override
            public void showLoading() {
                hud.show();
            }

            @Override
            public void hideLoading() {
                hud.dismiss();
            }
        });
    }

    /**
     * call service lay ds ly do xin nghi phep
     */
    private void getReasons()
    {
        RequestInterface requestInterface = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);

        requestInterface.getReasons().enqueue(new Callback<List<ReasonModel>>() {
            @Override
            public void onResponse(Call<List<ReasonModel>> call, Response<List<ReasonModel>> response)
            {
                if (!isAdded()) return;

                List<ReasonModel> reasons = response.body();
                // A null or empty list leaves the spinner without an adapter, so reasonIDSelected
                // stays empty and submit refuses.
                if(reasons!=null && reasons.size()>0){
                    // One extra slot holds the placeholder; three reasons give arrays of length
                    // four, with the server entries at indexes 1 to 3.
                    reasonNames = new String[reasons.size()+1];
                    reasonIDs = new String[reasons.size()+1];
                    reasonNames[0] = "";
                    reasonIDs[0] = "-1";
                    for(int i=0;i<reasons.size();i++)
                    {
                        reasonNames[i+1] = reasons.get(i).getReason();
                        reasonIDs[i+1] = reasons.get(i).getId();
                    }
                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_spinner,  reasonNames);
                    adapter.setDropDownViewResource(R.layout.list_item_drop_down_spinner);
                    spReason.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onFailure(Call<List<ReasonModel>> call, Throwable t) {
                hud.dismiss();
                if (!isAdded()) return;
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_connect_please_try_again), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });


    }


    /**
     * Forwards to the host only while attached; mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Dismisses an overlay still shown by a request in flight when the screen stops.
        if (hud.isShowing()) {
            hud.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener fails at attach time with a RuntimeException.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
