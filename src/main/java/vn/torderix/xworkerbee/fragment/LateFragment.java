/*
 * Shows a request form where the user picks a date, a request type, a time, a shift and a reason,
 * then sends them to the server through RequestInterface.late. onCreateView wires the views and
 * starts loading the reason list. Picking a date clears the shift spinner and fetches that date's
 * shifts; picking a time stores zero-padded hour and minute strings. Submit checks the fields in a
 * fixed order, asks for confirmation, then sends the request, taking the shift ID from shifts by
 * the spinner's position. Listeners and network callbacks write shared fields that submit reads
 * later.
 */
package vn.torderix.xworkerbee.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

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
import vn.torderix.xworkerbee.model.LateReasionModel;
import vn.torderix.xworkerbee.model.Shift;
import vn.torderix.xworkerbee.model.UpdateResultModel;

/**
 * The host activity is kept in mListener from onAttach to onDetach; every network callback below
 * returns early once isAdded is false, so no view or resource lookup happens after the fragment
 * has left its activity.
 */
public class LateFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TextView tvLateDate;
    private TextView tvLateHourTitle;
    private TextView tvLateHourValue;
    private Spinner spLateReason;
    private Spinner spLateType;
    private Spinner spShift;
    private EditText etLateContent;
    private Button btnSubmit;
    private KProgressHUD hud;

    /**
     * Parallel arrays filled by getReasons: index 0 is a blank name with ID "-1", and index i+1
     * holds the i-th server reason, so a spinner position maps straight to its ID. They stay null
     * until the reason request returns a non-empty list.
     */
    private String[] reasonNames;
    private String[] reasonIDs;
    /**
     * Empty until a reason is picked; submit rejects both "" and "-1", so the blank first entry
     * counts as no choice.
     */
    private String reasonIDSelected = "";
    /**
     * Parallel to typeIDs by spinner position; position 0 is the blank entry whose ID -1 makes
     * submit ask for a type, while IDs 1 and 2 are sent to the server as strings.
     */
    private String[] typeNames = {"", "Xin đi trễ", "Xin về sớm"};
    private int[] typeIDs = {-1, 1, 2};
    private int typeIDSelected = -1;
    /**
     * Written only by the time picker as two-digit strings and reset to empty after a successful
     * submit; both are sent with the request.
     */
    private String hourLate, minuteLate;

    private String mParam1;
    private String mParam2;
    /**
     * Shifts for the currently picked date, in the same order as the shift spinner's items;
     * cleared whenever the date changes or a submit succeeds.
     */
    private List<Shift> shifts;

    private OnFragmentInteractionListener mListener;

    public LateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LateFragment.
     */
    public static LateFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle because the framework recreates fragments through the empty
        // constructor and restores only the arguments.
        LateFragment fragment = new LateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_late, container, false);
        // One progress overlay shared by the submit request, the reason request's failure path and
        // the shift request's loading callbacks.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);


        tvLateDate = view.findViewById(R.id.tvLateDate);
        // Tapping the date opens a picker seeded with today; the picked date also triggers a
        // reload of the shift list.
        tvLateDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogCalendar(getActivity(), tvLateDate);
            }
        });

        tvLateHourTitle = view.findViewById(R.id.tvLateHourTitle);

        tvLateHourValue = view.findViewById(R.id.tvLateHourValue);
        // Tapping the time opens a 24-hour picker seeded with the current time; its result fills
        // both the text and hourLate/minuteLate.
        tvLateHourValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogTime(getActivity(), tvLateHourValue);
            }
        });

        spLateReason = view.findViewById(R.id.spLateReason);
        // position indexes reasonIDs, which getReasons builds in step with the adapter's
        // reasonNames array.
        spLateReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reasonIDSelected = reasonIDs[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The reply arrives later on the main thread and only then gives spLateReason its adapter.
        getReasons();

        spLateType = view.findViewById(R.id.spLateType);
        spLateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Besides recording the type ID, the label beside the time field follows the type:
                // position 0 clears it and positions 1 and 2 set one of two labels. Example:
                // choosing position 2 stores typeIDSelected = 2 and shows the second label.
                typeIDSelected = typeIDs[position];
                switch (position) {
                    case 0:
                        tvLateHourTitle.setText("");
                        break;
                    case 1:
                        tvLateHourTitle.setText("Giờ vào:");
                        break;
                    case 2:
                        tvLateHourTitle.setText("Giờ ra:");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spShift = view.findViewById(R.id.spShift);

        // The type spinner is backed by the fixed typeNames array, so its positions always line up
        // with typeIDs.
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(getActivity(), R.layout.list_item_spinner, typeNames);
        adapterType.setDropDownViewResource(R.layout.list_item_drop_down_spinner);
        spLateType.setAdapter(adapterType);
        adapterType.notifyDataSetChanged();

        etLateContent = view.findViewById(R.id.etLateContent);

        btnSubmit = view.findViewById(R.id.btnLateSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in the order date, type, time, shift, reason; the first missing field
                // shows its message and stops, so one tap shows at most one toast.
                if ("".equals(tvLateDate.getText().toString())) {
                    Toast toast = Toast.makeText(getActivity(), "Vui lòng chọn ngày", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (typeIDSelected == -1) {
                        Toast toast = Toast.makeText(getActivity(), "Vui lòng chọn loại xin", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // type is a suffix reused in every later message and in the confirmation;
                        // any ID other than 1 reaching here is 2, because -1 was rejected above.
                        String type;
                        if (typeIDSelected == 1) {
                            type = " đi trễ";
                        } else {
                            type = " về sớm";
                        }

                        if ("".equals(tvLateHourValue.getText().toString())) {
                            Toast toast = Toast.makeText(getActivity(), "Vui lòng chọn giờ" + type, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // A spinner with no adapter or an empty list has no selected item,
                            // which covers a date whose shift request failed or returned no
                            // shifts.
                            if (spShift.getSelectedItem() == null || spShift.getSelectedItem().toString().isEmpty()) {
                                Toast.makeText(getActivity(), "Vui lòng chọn ca", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                if ("".equals(reasonIDSelected) || "-1".equals(reasonIDSelected)) {
                                    Toast toast = Toast.makeText(getActivity(), "Vui lòng chọn lý do" + type, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    // Nothing is sent until the user confirms; the message
                                    // includes the date currently shown.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Thông báo")
                                            .setMessage("Bạn chắc chắn muốn xin" + type + " ngày " + tvLateDate.getText() + " ?")
                                            .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    hud.show();
                                                    String idCa = "";
                                                    // Maps the spinner position to the same index in
                                                    // shifts; a position outside the list shows a
                                                    // message, hides the overlay and sends nothing.
                                                    if (spShift.getSelectedItemPosition() >= 0 && spShift.getSelectedItemPosition() < shifts.size()) {
                                                        idCa = shifts.get(spShift.getSelectedItemPosition()).getIdCa();
                                                    } else {
                                                        Toast.makeText(getContext(), "Ca bị trống", Toast.LENGTH_SHORT).show();
                                                        hud.dismiss();
                                                        return;
                                                    }
                                                    // Sends the user ID, the date text as dd/MM/yyyy,
                                                    // the type ID as a string, the reason ID, the free
                                                    // text, hour, minute and shift ID; the fields are
                                                    // read at confirmation time, not when the reply
                                                    // comes back.
                                                    RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class).late(AppSettings.getInstance().getUserId(), tvLateDate.getText().toString(), String.valueOf(typeIDSelected), reasonIDSelected, etLateContent.getText().toString(), hourLate, minuteLate, idCa).enqueue(new Callback<UpdateResultModel>() {
                                                        @Override
                                                        public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                                                            // The overlay is hidden before the isAdded check so
                                                            // it does not stay up after the fragment has left;
                                                            // the log entry records the request URL whatever the
                                                            // result.
                                                            hud.dismiss();
                                                            UpdateResultModel model = response.body();
                                                            Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION, "DayOff", call.request().url().toString());
                                                            // After the user has left the screen, an answer
                                                            // has nothing to show on; here and in the other
                                                            // callbacks.
                                                            if (!isAdded()) return;
                                                            // A null body, as with an error status, shows
                                                            // nothing. The three result codes are compared one
                                                            // by one, so a code matching none of them also shows
                                                            // nothing.
                                                            if (model != null) {
                                                                if (model.getResult() == Constant.KEY_DAY_OFF_SUCCESS) {
                                                                    Toast toast = Toast.makeText(getActivity(), "Xin" + type + " thành công", Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    // On success the whole form resets: spinners back to
                                                                    // their blank first entries, the time and its stored
                                                                    // hour and minute cleared, and the shift list
                                                                    // dropped until a new date is picked.
                                                                    tvLateDate.setText("");
                                                                    etLateContent.setText("");
                                                                    spLateReason.setSelection(0);
                                                                    spLateType.setSelection(0);
                                                                    tvLateHourTitle.setText("");
                                                                    tvLateHourValue.setText("");
                                                                    hourLate = "";
                                                                    minuteLate = "";
                                                                    spShift.setAdapter(null);
                                                                    shifts = null;
                                                                }
                                                                if (model.getResult() == Constant.KEY_DAY_OFF_HAVED_SEND_REQUEST) {
                                                                    // Can still show the submitted date because the form
                                                                    // is cleared only on success.
                                                                    Toast toast = Toast.makeText(getActivity(), "Bạn đã xin" + type + " ngày " + tvLateDate.getText().toString() + " rồi", Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                }
                                                                if (model.getResult() == Constant.KEY_DAY_OFF_FAIL) {
                                                                    Toast toast = Toast.makeText(getActivity(), "Xin" + type + " không thành công", Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<UpdateResultModel> call, Throwable t) {
                                                            // Called for a network failure or an unreadable
                                                            // reply; hides the overlay, then shows the generic
                                                            // retry message.
                                                            hud.dismiss();
                                                            if (!isAdded()) return;
                                                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_connect_please_try_again), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            }
                        }
                    }
                }
            }
        });


        return view;
    }

    /**
     * Requests the reason list once per view creation and fills spLateReason with a blank first
     * entry followed by each reason in server order.
     */
    private void getReasons() {
        RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class).getLateReasons().enqueue(new Callback<List<LateReasionModel>>() {
            @Override
            public void onResponse(Call<List<LateReasionModel>> call, Response<List<LateReasionModel>> response) {
                if (!isAdded()) return;
                List<LateReasionModel> models = response.body();
                // A null or empty body leaves the arrays null and the spinner without an adapter.
                // Example: two reasons A and B give names ["", A, B] and IDs ["-1", idA, idB].
                if (models != null && models.size() > 0) {
                    reasonNames = new String[models.size() + 1];
                    reasonIDs = new String[models.size() + 1];
                    reasonNames[0] = "";
                    reasonIDs[0] = "-1";
                    for (int i = 0; i < models.size(); i++) {
                        reasonNames[i + 1] = models.get(i).getLyDo();
                        reasonIDs[i + 1] = models.get(i).getIdLyDoDiTreVeSom();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_spinner, reasonNames);
                    adapter.setDropDownViewResource(R.layout.list_item_drop_down_spinner);
                    spLateReason.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<LateReasionModel>> call, Throwable t) {
                hud.dismiss();
                if (!isAdded()) return;
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_connect_please_try_again), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Opens a 24-hour time picker starting at the current hour and minute; the picked time is
     * written to target as HH:mm and kept in hourLate and minuteLate for submit.
     */
    private void showDialogTime(Context context, final TextView target) {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        // The current time is formatted to two-digit strings and parsed back to ints only to seed
        // the picker's starting values.
        String hour = new SimpleDateFormat("HH").format(currentTime);
        String minute = new SimpleDateFormat("mm").format(currentTime);
        TimePickerDialog mTimePicker = new TimePickerDialog(context,
                TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Pads single digits with a leading zero: hour 9 and minute 5 become "09"
                        // and "05", shown as 09:05.
                        String sHour = String.valueOf(selectedHour).length() == 1 ? "0" + String.valueOf(selectedHour) : String.valueOf(selectedHour);
                        String sMinute = String.valueOf(selectedMinute).length() == 1 ? "0" + String.valueOf(selectedMinute) : String.valueOf(selectedMinute);
                        target.setText(sHour + ":" + sMinute);
                        hourLate = sHour;
                        minuteLate = sMinute;
                    }
                },
                Integer.parseInt(hour),
                Integer.parseInt(minute),
                true);
        mTimePicker.show();
    }

    /**
     * Opens a date picker starting at today; the picker's month is zero-based, hence the -1 when
     * seeding it and the +1 when formatting the result.
     */
    private void showDialogCalendar(Context ctx, final TextView target) {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);
        String day = new SimpleDateFormat("dd").format(currentTime);
        String month = new SimpleDateFormat("MM").format(currentTime);
        String year = new SimpleDateFormat("yyyy").format(currentTime);
        DatePickerDialog mDatePicker = new DatePickerDialog(ctx, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // Example: d = 5 and m = 2 give "05" and "03", so the text becomes 05/03/ followed
                // by the four-digit year.
                String sDay = String.valueOf(d).length() == 1 ? "0" + String.valueOf(d) : String.valueOf(d);
                String sMonth = String.valueOf(m + 1).length() == 1 ? "0" + String.valueOf(m + 1) : String.valueOf(m + 1);
                String dot = "/";
                target.setText(sDay + dot + sMonth + dot + y);
                // The old date's shifts go, so none of them is sent for this date.
                spShift.setAdapter(null);
                shifts = null;
                // The same dd/MM/yyyy string is passed to getShift, which uses it as both ends of
                // the query.
                getShift(sDay + dot + sMonth + dot + y);
            }
        }, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        mDatePicker.show();
    }

    /**
     * Asks for the user's shifts from date to the same date and fills the shift spinner with their
     * names in list order, so a spinner position equals the index into shifts.
     */
    private void getShift(String date) {
        Call<List<Shift>> call = Network.getInstance().createService(getContext(), RequestInterface.class).getShift(AppSettings.getInstance().getUserId(), date, date);
        Network.getInstance().request(call, new NetworkResponse<List<Shift>>() {
            @Override
            public void onSuccess(List<Shift> models) {
                // The spinner was already emptied when the date was picked, so leaving early here
                // keeps it empty.
                if (!isAdded()) return;
                // A null result leaves the spinner empty, as the date pick left it. An empty list
                // gives an empty spinner, which submit rejects because nothing is selected.
                if (models != null) {
                    shifts = models;
                    List<String> tenCas = new ArrayList<>();
                    for (Shift shift : shifts) {
                        tenCas.add(shift.getTenCa());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_spinner, tenCas);
                    adapter.setDropDownViewResource(R.layout.list_item_drop_down_spinner);
                    spShift.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) return;
                // Only the message is shown; shifts stays null and the spinner stays empty, so
                // submit asks for a shift.
                Utils.showMessage(getString(R.string.error_connect_please_try_again));
            }

            // These two callbacks show and hide the shared progress overlay when Network invokes
            // them around the request.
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
     * Forwards a URI to the host activity, doing nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails immediately at attach rather than
        // later at the first interaction.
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
        // Dropping the reference after detach stops onButtonPressed from reaching an activity the
        // fragment no longer belongs to.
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
