/*
 * Builds the change-password form and sends the change for the signed-in user. onCreateView
 * inflates the fields, creates the progress HUD and wires the submit button. A click validates the
 * three fields locally, shows the HUD and enqueues changePassword through RequestManager with the
 * user id from AppSettings. The Retrofit callback runs on the main looper, dismisses the HUD and
 * shows a centred toast for the outcome. onStop also dismisses the HUD, and onAttach requires the
 * host activity to implement OnFragmentInteractionListener.
 */
package vn.torderix.xworkerbee.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.model.UpdateResultModel;

/**
 * Change password form: old password, new password and the new one again. Submit checks that
 * nothing is empty and that both new passwords match, then sends the change.
 */
public class DoiMatKhauFragment extends Fragment {

    private EditText etOldPass;
    private EditText etNewPass;
    private EditText etRetypePass;
    private Button btnSubmit;
    /**
     * Created in onCreateView, so onStop relies on the view having been created first. Shown only
     * while a change request is in flight and dismissed by either callback or by onStop.
     */
    private KProgressHUD hud;

    private OnFragmentInteractionListener mListener;

    public DoiMatKhauFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_doi_mat_khau, container, false);

        etOldPass = v.findViewById(R.id.fragment_doi_mat_khau_et_old_pass);
        etNewPass = v.findViewById(R.id.fragment_doi_mat_khau_et_new_pass);
        etRetypePass = v.findViewById(R.id.fragment_doi_mat_khau_et_retype_pass);
        btnSubmit = v.findViewById(R.id.fragment_doi_mat_khau_btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPass = etOldPass.getText().toString();
                String newPass = etNewPass.getText().toString();
                String retypePass = etRetypePass.getText().toString();

                // Only exactly empty text is refused here; a field holding only spaces passes on
                // to the server.
                if ("".equals(oldPass) || "".equals(newPass) || "".equals(retypePass)) {
                    showToast("Vui lòng nhập đầy đủ mật khẩu");
                    return;
                }

                // The match is exact, case and spaces included: "abc" against "abc " is refused
                // with this toast.
                if (!newPass.equals(retypePass)) {
                    showToast("Mật khẩu mới nhập lại không khớp");
                    return;
                }

                // The HUD goes up before the call. When offline, RequestManager opens the network
                // screen but still returns the Retrofit, so the call is enqueued regardless.
                hud.show();
                RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class)
                        .changePassword(oldPass, newPass, AppSettings.getInstance().getUserId())
                        .enqueue(new Callback<UpdateResultModel>() {
                            @Override
                            public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                                hud.dismiss();
                                // Retrofit gives a null body for a non-2xx reply, so such a reply
                                // also takes the else branch and reports a wrong old password.
                                UpdateResultModel updateResultModel = response.body();
                                // Only the success code clears the form; any other reply means
                                // the old password was refused.
                                if (updateResultModel != null && updateResultModel.getResult() == Constant.KEY_CHANGE_PASSWORD_SUCCESS) {
                                    showToast("Đổi mật khẩu thành công");
                                    // The fields are cleared only after a confirmed success; after
                                    // a refusal or failure they keep their text for another try.
                                    etOldPass.setText("");
                                    etNewPass.setText("");
                                    etRetypePass.setText("");
                                } else {
                                    showToast("Mật khẩu cũ không đúng");
                                }
                            }

                            @Override
                            public void onFailure(Call<UpdateResultModel> call, Throwable t) {
                                hud.dismiss();
                                showToast(getResources().getString(R.string.error_connect_please_try_again));
                            }
                        });
            }
        });

        return v;
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        // The toast is centred on screen rather than shown at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the spinner from outliving the visible screen; a reply arriving later still calls
        // dismiss on the HUD.
        if (hud.isShowing()) {
            hud.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any activity hosting this fragment must implement the listener, or attaching throws at
        // once.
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
        // Drops the reference to the host activity once the fragment leaves it.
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
