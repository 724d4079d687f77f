/*
 * Runs the sign-in screen. It pre-fills the saved account code, shows the device's Android ID with
 * a copy button, and asks in one batch for whichever of the camera, storage and fine-location
 * permissions are missing. Tapping login checks the three fields, then chains two Retrofit calls
 * (login, then user status) behind a spinner. Only an account that is neither locked nor expired
 * has its profile stored in AppSettings and its OneSignal player id registered, and then moves on
 * to MainActivity. The device id is read in onStart and kept in a field so each login request
 * sends it.
 */
package vn.torderix.xworkerbee.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.common.Utils;
import vn.torderix.xworkerbee.lib.CallbackWithRetry;
import vn.torderix.xworkerbee.model.UpdateResultModel;
import vn.torderix.xworkerbee.model.UserModel;
import vn.torderix.xworkerbee.model.UserStatusModel;

public class LoginActivity extends BaseActivity {

    /**
     * Request code sent with the batched permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 1000;
    private Button btnLogin;
    private EditText etPassword, etUsername, etUserCode;
    private TextView mUUIDTv;
    private Button mUUIDCopyBtn;
    /**
     * One spinner shared by the nested callbacks: shown when login starts, dismissed in the login
     * response, on status failure, or when retries complete.
     */
    private KProgressHUD hud;
    /**
     * Holds the last login response body in a field so the nested status callback can read the
     * profile from it.
     */
    private UserModel user;
    /**
     * Android ID read in onStart. It is null until the first onStart, then passed as the uuid of
     * each login request and saved as the user's UUID on success.
     */
    private String UDID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.adjustFontScale(getResources().getConfiguration(), LoginActivity.this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        Window window = getWindow();
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(LoginActivity.this, R.color.black_color));
        }

        hud = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        etUserCode = findViewById(R.id.etUserCode);
        // Pre-fills the account code saved after the last successful login. setSelection then puts
        // the cursor after the last character, so a 6-character code gives position 6.
        etUserCode.setText(AppSettings.getInstance().getAccountCode());
        int pos = etUserCode.getText().length();
        etUserCode.setSelection(pos);

        etPassword = findViewById(R.id.etPassword);
        etUsername = findViewById(R.id.etUsername);
        mUUIDTv = findViewById(R.id.login_activity_uuid_tv);
        mUUIDCopyBtn = findViewById(R.id.login_activity_imei_copy_tv);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyLogin();
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard action to default handling, so the action
                // key on the password field does not start a login.
                return false;
            }
        });

        mUUIDCopyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies whatever the id label shows, which is the Android ID set in onStart.
                ClipData clip = ClipData.newPlainText("imei",
                        mUUIDTv.getText());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(LoginActivity.this,
                        getString(R.string.message_copy_done),
                        Toast.LENGTH_SHORT).show();
            }
        });

        //Phan quyen granted
        int cameraPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);
        int locationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only permissions not yet granted are collected. A device that has already granted camera
        // is asked here only for storage and location.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // All missing permissions go in a single request. setViewNoNetwork is reached only when
        // none of the three were missing.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(LoginActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION_CODE);
        } else {
            setViewNoNetwork();
        }
    }

    private boolean hasPermissions() {
        int phoneStatePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
        return phoneStatePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void showUDID(String UDID) {
        mUUIDTv.setText(UDID);
    }

    @SuppressLint("HardwareIds")
    public static String getUDID(Context mContext) {
        // Reads the ANDROID_ID key through the content resolver. A null result flows unchanged
        // into the label and the login request.
        return Settings.System.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                // Only the first entry of grantResults is examined, and neither outcome changes
                // any state before returning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    private void verifyLogin() {
        // A field counts as empty only when its text is exactly empty, so a value of spaces passes
        // and is sent as typed. Any empty field shows a centred toast and sends no request.
        if ("".equals(etUserCode.getText().toString()) || "".equals(etPassword.getText().toString()) || "".equals(etUsername.getText().toString())) {
            Toast errorToast = Toast.makeText(
                    LoginActivity.this,
                    "Vui lòng điền mã tài khoản, tên đăng nhập và mật khẩu",
                    Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
        } else {
            login(etUserCode.getText().toString(), etUsername.getText().toString(), etPassword.getText().toString(), UDID);
        }
    }

    private void registerTokenId() {
        // OneSignal hands back its player id as userId, which is sent together with the app user
        // id read from AppSettings. This is why it must run after setUserId. Both outcomes of the
        // update call are ignored.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.i("OneSignalExample", "customkey set with value: " + userId);
                RequestManager.getRequestManagerInstance(LoginActivity.this).create(RequestInterface.class).setPlayerID(AppSettings.getInstance().getUserId(), userId).enqueue(new Callback<UpdateResultModel>() {
                    @Override
                    public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                    }

                    @Override
                    public void onFailure(Call<UpdateResultModel> call, Throwable t) {
                    }
                });
            }
        });
    }

    private void login(final String accountCode, final String username, final String password, final String uuid) {
        // The spinner is shown before the request is queued. Retrofit runs the call in the
        // background and delivers the callbacks on the main thread, where the toasts and views are
        // touched.
        hud.show();
        Call<UserModel> loginCall = RequestManager
                .getRequestManagerInstance(LoginActivity.this)
                .create(RequestInterface.class).login(accountCode, username, password, uuid);
        loginCall.enqueue(new CallbackWithRetry<UserModel>(loginCall) {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {

                hud.dismiss();
                // Retrofit gives a null body for a non-2xx response, so a rejected login such as a
                // 401 ends in the invalid-account toast below. A body without a user id ends there
                // too.
                user = response.body();
                if (user != null && user.getUserId() != null) {
                    RequestManager
                            .getRequestManagerInstance(LoginActivity.this)
                            .create(RequestInterface.class).getUserStatus(user.getUserId()).enqueue(new Callback<UserStatusModel>() {
                        @Override
                        public void onResponse(Call<UserStatusModel> call, Response<UserStatusModel> response2) {
                            // A null status body ends the flow with no message, leaving the user
                            // on this screen.
                            if (response2.body() != null) {
                                // Lock is checked before expiry, so an account that is both locked
                                // and expired shows only the locked message. In either case
                                // nothing is saved and the screen stays open.
                                if (response2.body().getLock() == Constant.USER_STATUS_BLOCK) {
                                    Toast errorToast = Toast.makeText(
                                            LoginActivity.this,
                                            "Rất tiếc. Tài khoản của bạn đã bị khoá!!!",
                                            Toast.LENGTH_SHORT);
                                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                                    errorToast.show();
                                } else if (response2.body().getExtend() == Constant.USER_STATUS_EXPIRE) {
                                    Toast errorToast2 = Toast.makeText(
                                            LoginActivity.this,
                                            "Rất tiếc. Tài khoản của bạn đã hết hạn!!!",
                                            Toast.LENGTH_SHORT);
                                    errorToast2.setGravity(Gravity.CENTER, 0, 0);
                                    errorToast2.show();
                                } else {
                                    // Profile fields are saved only after both status checks pass.
                                    // The account code saved here is the one typed, and it
                                    // pre-fills the field next time.
                                    AppSettings.getInstance().setCheckRadius(user.getCheckRadius());
                                    AppSettings.getInstance().setAccountCode(accountCode);
                                    AppSettings.getInstance().setUserId(user.getUserId());
                                    AppSettings.getInstance().setCompanyName(user.getCompanyName());
                                    AppSettings.getInstance().setUserCode(user.getUserCode());
                                    AppSettings.getInstance().setUserAvatar(user.getAvatarLink());
                                    AppSettings.getInstance().setUserFullName(user.getFullName());
                                    AppSettings.getInstance().setUserJobTitle(user.getJobTitle());
                                    AppSettings.getInstance().setUserUUID(uuid);
                                    //Register user device for receiving notification
                                    registerTokenId();
                                    Intent mainScreen = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(mainScreen);
                                    // Finishing removes the login screen from the back stack, so
                                    // pressing Back in MainActivity does not return here.
                                    LoginActivity.this.finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserStatusModel> call, Throwable t) {
                            // A failed status request shows the connection error toast, and the
                            // user can tap login again with the same fields.
                            hud.dismiss();
                            Toast errorToast = Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_connect_please_try_again),
                                    Toast.LENGTH_SHORT);
                            errorToast.setGravity(Gravity.CENTER, 0, 0);
                            errorToast.show();
                        }
                    });
                } else {
                    Toast errorToast = Toast.makeText(
                            LoginActivity.this,
                            "Tài khoản không hợp lệ!",
                            Toast.LENGTH_SHORT);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                }
            }

            @Override
            public void onRetryCompleted() {
                // Dismisses the spinner when CallbackWithRetry reports that its retries are
                // complete.
                hud.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every onStart, which runs before the user can tap login, so UDID is set by the
        // time verifyLogin passes it on.
        UDID = getUDID(LoginActivity.this);
        Timber.e(UDID);
        showUDID(UDID);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Font scale is reapplied, using a copy of the new configuration, after each configuration
        // change this activity handles itself.
        Utils.adjustFontScale(new Configuration(newConfig), LoginActivity.this);
    }
}
