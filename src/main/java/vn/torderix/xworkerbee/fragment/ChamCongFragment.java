/*
 * Drives a single attendance screen: it shows the current shift and a check-in/check-out button,
 * tracks the device position, and sends a photo plus coordinates to the server. Location fixes
 * come from the platform LocationManager. Updates start once the Google API client connects or the
 * screen resumes, and only after checkModeLocation returns -1. Each server response from
 * getCheckInOutInfo updates the shared fields checkInOutStatus and idCa and the radius flag in
 * AppSettings, and the button click handler reads all of them. A tap walks through the
 * permissions, the location mode, a location check and a status re-check. It then opens
 * CustomCameraActivity, and onActivityResult uploads the photo through checkInV2 or checkOutV2 and
 * shows a success or failure overlay.
 */
package vn.torderix.xworkerbee.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

import vn.torderix.xworkerbee.BuildConfig;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.BaseFragment;
import vn.torderix.xworkerbee.activity.CustomCameraActivity;
import vn.torderix.xworkerbee.activity.LoginActivity;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.CCApplication;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.Network;
import vn.torderix.xworkerbee.common.NetworkResponse;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.common.Utils;
import vn.torderix.xworkerbee.lib.CallbackWithRetry;
import vn.torderix.xworkerbee.model.CheckInOutInfo;
import vn.torderix.xworkerbee.model.DiaDiemChamCong;
import vn.torderix.xworkerbee.model.UpdateResultModel;

/**
 * Listens to platform location updates and to the Google API client's connection events; the
 * onConnected event is what first starts those platform updates after onStart connects.
 */
public class ChamCongFragment extends BaseFragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    /**
     * Matched in onActivityResult; it is the only request code that method acts on.
     */
    static final int REQUEST_OPEN_CAMERA_CODE = 1001;
    /**
     * Passed to the Play services error dialog so any result comes back tagged with it;
     * onActivityResult here ignores that code.
     */
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_CHECK_SETTINGS_CODE = 1003;
    /**
     * Used for every permission request in this class (location, camera and storage), so
     * onRequestPermissionsResult cannot tell which permission a given result belongs to.
     */
    static final int REQUEST_PERMISSION_CODE = 10000;

    /**
     * Both intervals are in milliseconds (10 s and 3 s) and are only applied to mLocationRequest
     * in createLocationRequest.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 3000;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed reaches the host only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llTimeIndicator;
    private ImageView imgCheckInOut;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvLocationStatus;

    private LinearLayout llUnsuccess;
    private LinearLayout llSuccess;

    /**
     * Loaded in onCreate so showLocationStatus has its icons ready before any view exists.
     */
    private Drawable drGreen;
    private Drawable drRed;

    /**
     * Created in onCreateView. Shown before the status and upload requests, and dismissed on their
     * responses, on retry completion, and whenever the network goes away.
     */
    private KProgressHUD hud;
    /**
     * Holds the last path segment of the captured photo, for example "img.jpg" from
     * "/a/b/img.jpg".
     */
    private String fileNameCheckInOutImage = "";

    /**
     * Last KetQua received from the server, 0 until the first response. It is compared against the
     * Constant.KEY_VERIFY_* values to pick the button look, to decide whether a tap may proceed,
     * and to choose check-in or check-out upload.
     */
    private int checkInOutStatus = 0;
    /**
     * Latest fix from onLocationChanged, or the network last-known fix seeded in onResume. A tap
     * does nothing while it is null, and the upload reads its longitude and latitude.
     */
    private Location mCurrentLocation;
    private String hour;
    private String minute;
    private String dayOfWeek;

    /**
     * Stops determineCheckInOutAgain from launching the camera twice; onResume clears it, which
     * runs again once the camera activity returns.
     */
    private boolean isCameraOpened;
    /**
     * Built once on first use and then reused, so each later show keeps the title and message it
     * was first built with.
     */
    private AlertDialog alertDialogLocation;
    private Button btnCheckInOut;

    /**
     * Connected in onStart and disconnected in onDestroy; onConnected is where location updates
     * begin.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Taken from each getCheckInOutInfo response and sent back as a form field with the check-in
     * or check-out upload.
     */
    private String idCa = "";

    private TextClock textClock;

    /**
     * Assigned in startLocation and onResume; stopLocation only removes updates when it is set.
     */
    private LocationManager locationManager;
    private ConstraintLayout clDialog;
    private TextView tvTime;
    private Button btnCloseSuccess, btnCloseUnsuccess;
    private TextView tvCheckInOutSuccess;
    private TextView tvCheckInOutUnsuccess;

    private AlertDialog dialogSettingPermission;
    private TextView tvShiftName;

    public ChamCongFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the value in the fragment arguments so it survives when the framework recreates the
     * fragment through the empty constructor.
     */
    public static ChamCongFragment newInstance(int param1) {
        ChamCongFragment fragment = new ChamCongFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up a high-accuracy request that asks for updates every 10 s but accepts them as often
     * as every 3 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    /**
     * Uses the application context so the client does not hold the activity. It routes connect
     * success and failure back to this fragment and adds only the LocationServices API.
     */
    protected void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Needs fine-location permission and silently does nothing without it. It shows the
     * in-progress status and hides the button; onLocationChanged brings the button back on the
     * first fix when the status calls for check-in or check-out.
     */
    protected void startLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showLocationStatus(false, "Đang xử lý ...", false);
            btnCheckInOut.setVisibility(View.INVISIBLE);
            locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
            // Both providers report to the same listener every 1000 ms or 5 m of movement, so
            // onLocationChanged can receive GPS and network fixes interleaved.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, this);
            // GPS last-known fix first, network as fallback. A fix here only triggers the status
            // and user checks; updateLocationStatus reads mCurrentLocation, which this method does
            // not set.
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (loc != null) {
                updateLocationStatus();
                checkUserIsValid();
            }
            Log.d("LOCATION","started");
        }
    }

    /**
     * Removes the updates startLocation asked for, whether or not the Google API client connected,
     * so the manager lets this fragment go.
     */
    protected void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            Log.e("LOCATION","stopped");
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other code, including one the user could
     * resolve, counts as unavailable.
     */
    protected boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Shows the Play services resolution dialog only when the error is user-resolvable; otherwise
     * it returns without any message.
     */
    protected void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (apiAvailability.isUserResolvableError(resultCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(resultCode);
        }
    }

    protected void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                getActivity(),
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * The drawables and the API client are built here because onStart and showLocationStatus
     * depend on them; the client must exist before onStart tries to connect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drGreen = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_location_green);
        drRed = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_location_red);
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        }
        createLocationRequest();
        buildGoogleApiClient();
    }

    @Override
    public void onStart() {
        super.onStart();
        // checkModeLocation also shows status text and dialogs as a side effect. When it does not
        // return -1 the client stays unconnected, and onConnected never starts updates from this
        // path.
        if (checkModeLocation() == -1 && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Resuming re-runs the whole startup sequence. It starts location if the client is already
     * connected, re-verifies the user, refetches the shift status and seeds a network fix when
     * none is stored. It also clears isCameraOpened so a new tap can open the camera again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkModeLocation()  == -1 && mGoogleApiClient.isConnected()) {
            startLocation();
        }
        checkUserIsValid();
        determineCheckInOut();
        // Both fine and coarse permission must be granted before reading the network last-known
        // fix, which may still be null and is then handed on to updateLocationStatus as null.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mCurrentLocation == null) {
                locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
                mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                updateLocationStatus();
            }
        }
        isCameraOpened = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes updates before dropping the client so the LocationManager no longer calls back into
     * this fragment; the stored fix is cleared too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
        mCurrentLocation = null;
        if (null != mGoogleApiClient) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Fetches the user's check-in info and redraws the shift labels and button. It then sets the
     * status text by comparing location with the main point and with each listed point, and stores
     * the radius flag in AppSettings that a later tap reads through isCheckRadius.
     */
    private void checkLocationValid(final Location location) {
        RequestInterface requestInterface = Network.getInstance()
                .createService(getContext(), RequestInterface.class);
        final Call<CheckInOutInfo> getUserLocation = requestInterface.getCheckInOutInfo(
                AppSettings.getInstance().getUserId());
        Network.getInstance().request(getUserLocation, new NetworkResponse<CheckInOutInfo>() {
            @Override
            public void onSuccess(CheckInOutInfo response) {
                // idCa is refreshed before any branch so the next upload sends the value from this
                // response.
                idCa = response.getIdCa();
                setupInformationShift(response.getKetQua(), response.getTenCa(), response.getGioBatDau(), response.getGioKetThuc());
                // When location is null, this test fails and the else branch runs, which hides the
                // status; the stored flag still follows the shop, so a later tap checks the radius.
                // distanceTo returns metres, so BanKinh is compared as metres. Example: with
                // BanKinh 100 and the user 150 m away, the main point fails and the list below
                // decides.
                if (response.getXetBanKinh() == Constant.CHECK_RADIUS && location != null) {
                    Location regPoint = new Location("regPoint");
                    regPoint.setLongitude(response.getKinhDo());
                    regPoint.setLatitude(response.getViDo());
                    float distanceTo = regPoint.distanceTo(location);
                    if (distanceTo <= response.getBanKinh()) {
                        // On this path the stored radius flag is left at whatever an earlier call
                        // set.
                        showLocationStatus(true, "Địa điểm hợp lệ", false);
                    } else {
                        // Kiem tra lai trong nhung dia diem cho phep co dia diem xet ban kinh khong
                        boolean isAllowCheckWithoutRadius = true;
                        // Does not stop at the first match. Any valid listed point with
                        // NOT_CHECK_RADIUS turns the flag to NOT_CHECK_RADIUS and hides the
                        // status.
                        for (DiaDiemChamCong diaDiemChamCong : response.getListDiaDiemChamCong()) {
                            if (diaDiemChamCong.getXetBanKinh() == Constant.NOT_CHECK_RADIUS && diaDiemChamCong.isValid()) {
                                // Cho phep cham cong trong cac diem ko can xet toa do
                                isAllowCheckWithoutRadius = false;
                                AppSettings.getInstance().setCheckRadius(Constant.NOT_CHECK_RADIUS);
                            }
                        }
                        if (isAllowCheckWithoutRadius) {
                            // Check radius neu list dia diem nay co dia diem xet ban kinh
                            AppSettings.getInstance().setCheckRadius(Constant.CHECK_RADIUS);
                            // Returns on the first valid listed point whose own radius covers
                            // location. For example, a point 80 m away with BanKinh 100 passes
                            // even if the main point was 150 m away.
                            for (DiaDiemChamCong diaDiemChamCong : response.getListDiaDiemChamCong()) {
                                Location checkPoint = new Location("regPoint");
                                checkPoint.setLongitude(diaDiemChamCong.getKinhDo());
                                checkPoint.setLatitude(diaDiemChamCong.getViDo());
                                float distance = checkPoint.distanceTo(location);
                                if (diaDiemChamCong.isValid() && distance <= diaDiemChamCong.getBanKinh()) {
                                    showLocationStatus(true, "Địa điểm hợp lệ", false);
                                    return;
                                }
                            }
                            // Neu khong tim thay ban kinh nao thoa man
                            showLocationStatus(false, "Địa điểm không hợp lệ", false);
                        } else {
                            showLocationStatus(false, "No message", true);
                        }
                    }
                } else {
                    // An check dia diem khi cua hang khong yeu cau check ban kinh
                    showLocationStatus(false, "No message", true);
                    // Any XetBanKinh value other than CHECK_RADIUS is stored as NOT_CHECK_RADIUS.
                    AppSettings.getInstance().setCheckRadius(response.getXetBanKinh() == Constant.CHECK_RADIUS ? Constant.CHECK_RADIUS : Constant.NOT_CHECK_RADIUS);
                }
            }

            // Only logs the request URL and error message; the status text keeps whatever it
            // showed before, such as the in-progress message from startLocation.
            @Override
            public void onFailure(Throwable t) {
                Utils.addLog(getContext(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                        "GetLocation-Fail", getUserLocation.request().url().toString() + ":Data:" + t.getMessage());
            }
        });
    }

    /**
     * Runs the server comparison only when checkModeLocation returns -1, which also means its
     * dialogs may appear each time this is called.
     */
    private void updateLocationStatus() {
        // Tim toa do hien tai
        if (checkModeLocation() == -1) {
            checkLocationValid(mCurrentLocation);
        }
    }

    /**
     * Returns early until onCreateView has bound the status view. isValid picks green or red for
     * the icon and text, and isHidden only changes visibility, so the text is still replaced when
     * hidden.
     */
    private void showLocationStatus(boolean isValid, String msg, boolean isHidden) {
        if (tvLocationStatus == null) return;
        if (isHidden) {
            tvLocationStatus.setVisibility(View.INVISIBLE);
        } else {
            tvLocationStatus.setVisibility(View.VISIBLE);
        }
        if (isValid) {
            tvLocationStatus.setCompoundDrawablesWithIntrinsicBounds(drGreen, null, null, null);
            tvLocationStatus.setTextColor(Color.parseColor("#008000"));
        } else {
            tvLocationStatus.setCompoundDrawablesWithIntrinsicBounds(drRed, null, null, null);
            tvLocationStatus.setTextColor(Color.parseColor("#ff0000"));
        }
        tvLocationStatus.setText(msg);
    }

    /**
     * The positive button opens the system location-source settings and the negative one just
     * cancels.
     */
    private void showDialogSettingLocation(String title, String msg) {
        if (alertDialogLocation == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Cài đặt", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(intent);
                }
            });
            builder.setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogLocation = builder.create();
        }
        alertDialogLocation.show();
    }

    /**
     * Returns 0 when location is off, 2 when fine-location permission is missing, 1 when the mode
     * is not high accuracy, and -1 when ready. Callers proceed only on -1.
     */
    private int checkModeLocation() {
        // isLocationEnabled reports false while fine-location permission is missing (and requests
        // it), so in that case this returns 0 with the location-off status and dialog.
        if (!isLocationEnabled(getActivity())) {
            // Hien thong bao bat dinh vi
            showLocationStatus(false, "Bạn chưa bật định vị!", false);
            showDialogSettingLocation("Bạn chưa bật định vị!",
                    "Bạn vui lòng bật định vị để cho phép ứng dụng truy cập được vị trí.");
            return 0;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Hien thong bao cap quyen dinh vi
            showLocationStatus(false, "Chưa được cho phép định vị!", false);
            // The rationale flag decides between asking again through the system prompt and
            // sending the user to app settings with showDialogSettingPermission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestLocationPermission();
            } else {
                String title = "Chưa được cho phép định vị!";
                String msg = "Bạn vui lòng cho phép ứng dụng truy cập vị trí để chức năng chấm công hoạt động được.";
                showDialogSettingPermission(title, msg);
            }
            return 2;
        }
        if (isLocationEnabled(getActivity()) && !isHighAccuraryMode()) {
            // Hien thong bao bat dinh vi do chinh xac cao
            showLocationStatus(false, "Chưa bật định vị độ chính xác cao!", false);
            showDialogSettingLocation("Chưa bật định vị độ chính xác cao!",
                    "Bạn vui lòng cho phép điện thoại định vị độ chính xác cao để đảm bảo chấm công được chính xác.");
            return 1;
        }
        // On success any location dialog still on screen is dismissed, so turning location on in
        // settings and coming back clears it.
        if (alertDialogLocation != null && alertDialogLocation.isShowing()) {
            // Tat dialog
            alertDialogLocation.dismiss();
        }
        return -1;
    }

    private boolean checkLocationPermissions() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the fragment's own requestPermissions, so the answer is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    /**
     * Looks only at the first result for REQUEST_PERMISSION_CODE. Because camera and storage
     * requests share that code, granting either one also runs the location mode check and may
     * start updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Timber.d("onRequestPermissionsResult" + permissions.toString());
        if (requestCode == REQUEST_PERMISSION_CODE &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (checkModeLocation()  == -1) {
                startLocation();
            }
        }
    }

    /**
     * Without fine-location permission it asks for it and returns false. With permission it uses
     * LocationManager.isLocationEnabled on API 28 and later, and on older versions reads the
     * secure LOCATION_MODE setting, treating a missing value as off.
     */
    private Boolean isLocationEnabled(Context context) {
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                return locationManager.isLocationEnabled();
            } else {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF);

                return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            }
        }
        return false;
    }
    /**
     * True only when the secure LOCATION_MODE setting equals LOCATION_MODE_HIGH_ACCURACY; a
     * missing setting is caught and yields false.
     */
    private boolean isHighAccuraryMode() {
        Context appContext = getActivity().getApplicationContext();
        boolean gpsStatus = false;
        try {
            final int mode =  Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                gpsStatus=true;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return gpsStatus;
    }

    /**
     * Runs only when a user id is stored. It fetches the status through the retrying callback and
     * updates checkInOutStatus, the labels and the button. Unlike setupInformationShift, empty or
     * null time and shift fields leave the previous label text in place.
     */
    private void determineCheckInOut() {
        // Get checkin status from server
        if (AppSettings.getInstance().getUserId() != null) {
            // lay gio bat dau, gio ket thuc, trang thai check in/out
            Date date = Calendar.getInstance().getTime();
            hour = new SimpleDateFormat("hh").format(date);
            minute = new SimpleDateFormat("mm").format(date);
            SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
            dayOfWeek = Utils.convertMaThu(sdf.format(date.getTime()));
            RequestInterface request = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);
            Call<CheckInOutInfo> call = request.getCheckInOutInfo(AppSettings.getInstance().getUserId());
            // hud is created in onCreateView, so this must not run before the view exists;
            // onResume and the refresh listener both come after it.
            hud.show();
            call.enqueue(new CallbackWithRetry<CheckInOutInfo>(call) {
                @Override
                public void onResponse(Call<CheckInOutInfo> call, Response<CheckInOutInfo> response) {
                    // The spinner is dismissed before the null check, so an empty body leaves the
                    // screen unchanged without a spinner.
                    hud.dismiss();
                    Timber.d(call.request().toString());
                    Timber.d(String.valueOf(response.body()));
                    CheckInOutInfo checkInOutInfo = response.body();
                    if (checkInOutInfo == null) {
                        return;
                    }
                    checkInOutStatus = checkInOutInfo.getKetQua();

                    if (checkInOutInfo.getGioBatDau() != null && !"".equals(checkInOutInfo.getGioBatDau())) {
                        tvStartTime.setText("Giờ bắt đầu ca: " + checkInOutInfo.getGioBatDau());
                    }
                    if (checkInOutInfo.getGioKetThuc() != null && !"".equals(checkInOutInfo.getGioKetThuc())) {
                        tvEndTime.setText("Giờ kết thúc ca: " + checkInOutInfo.getGioKetThuc());
                    }
                    if (checkInOutInfo.getTenCa() != null && !checkInOutInfo.getTenCa().isEmpty()) {
                        tvShiftName.setText("Ca: " + checkInOutInfo.getTenCa());
                    }

                    setupCheckInOutButton(checkInOutStatus);
                }

                @Override
                public void onFailure(Call<CheckInOutInfo> call, Throwable t) {
                    super.onFailure(call, t);
                    Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                            "DetermineCheckInOut-onFailure", "KetQua:" + t.getMessage());
                }

                @Override
                public void onRetryCompleted() {
                    hud.dismiss();
                }
            });
        }
    }

    /**
     * Sizes the button to a square of a third of the screen width plus 20 px. For example, 1080 px
     * gives 380 × 380. It then shows or hides the button and time row for the given status.
     */
    private void setupCheckInOutButton(int ketqua) {
        // Set lai kich thuoc cho button check in/out
        int pixel = Utils.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = btnCheckInOut.getLayoutParams();
        layoutParams.height = pixel / 3 + 20;
        layoutParams.width = pixel / 3 + 20;
        btnCheckInOut.setLayoutParams(layoutParams );

        // Visual changes are posted to the view's queue and only when it is attached; a detached
        // view keeps its old state. Status values outside the five listed leave visibility
        // unchanged.
        if (ketqua == Constant.KEY_VERIFY_NEED_CHECK_IN) {
            // can check in
            if (btnCheckInOut.isAttachedToWindow()) {
                btnCheckInOut.post(new Runnable() {
                    public void run() {
                        btnCheckInOut.setBackground(getResources().getDrawable(R.drawable.bg_checkin));
                        btnCheckInOut.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (llTimeIndicator.isAttachedToWindow()) {
                llTimeIndicator.post(new Runnable() {
                    public void run() {
                        llTimeIndicator.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        if (ketqua == Constant.KEY_VERIFY_NEED_CHECK_OUT) {
            // can check out
            if (btnCheckInOut.isAttachedToWindow()) {
                btnCheckInOut.post(new Runnable() {
                    public void run() {
                        btnCheckInOut.setBackground(getResources().getDrawable(R.drawable.bg_checkout));
                        btnCheckInOut.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (llTimeIndicator.isAttachedToWindow()) {
                llTimeIndicator.post(new Runnable() {
                    public void run() {
                        llTimeIndicator.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
        // Status values that need no action hide both the button and the time row but keep their
        // layout space (INVISIBLE, not GONE).
        if (ketqua == Constant.KEY_VERIFY_NO_NEED_CHECK_IN
                || ketqua == Constant.KEY_VERIFY_NO_NEED_CHECK_OUT
                || ketqua == Constant.KEY_VERIFY_NOT_YET_SCHEDULE) {
            // an nut check in/out
            if (btnCheckInOut.isAttachedToWindow()) {
                btnCheckInOut.post(new Runnable() {
                    public void run() {
                        btnCheckInOut.setVisibility(View.INVISIBLE);
                    }
                });
            }

            if (llTimeIndicator.isAttachedToWindow()) {
                llTimeIndicator.post(new Runnable() {
                    public void run() {
                        llTimeIndicator.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Binds all views and sets up the progress HUD, the pull-to-refresh handler and the button's
     * click chain. Every method that touches these views depends on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cham_cong, container, false);

        llTimeIndicator = view.findViewById(R.id.fragment_cham_cong_ll_time_indicator);
        tvStartTime = view.findViewById(R.id.fragment_cham_cong_tv_start_time);
        tvEndTime = view.findViewById(R.id.fragment_cham_cong_tv_end_time);
        tvShiftName = view.findViewById(R.id.tvShiftName);
        swipeRefreshLayout = view.findViewById(R.id.fragment_cham_cong_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // The spinner is stopped at once rather than when the requests finish. The cast
            // assumes the host activity is MainActivity; any other host would throw
            // ClassCastException here.
            @Override
            public void onRefresh() {
                checkUserIsValid();
                determineCheckInOut();
                swipeRefreshLayout.setRefreshing(false);
                // Tim toa do hien tai
                updateLocationStatus();
                ((MainActivity) requireActivity()).checkVersion();
            }
        });
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        imgCheckInOut = view.findViewById(R.id.fragment_cham_cong_img_check_in_out);
        textClock = view.findViewById(R.id.textClock);

        clDialog = view.findViewById(R.id.fragment_cham_cong_cl_dialog);
        tvCheckInOutSuccess = view.findViewById(R.id.fragment_cham_cong_tv_check_in_out_status);
        tvCheckInOutUnsuccess = view.findViewById(R.id.fragment_cham_cong_tv_check_in_out_status_fail);
        tvTime = view.findViewById(R.id.fragment_cham_cong_check_in_out_time);

        btnCloseSuccess = view.findViewById(R.id.fragment_cham_cong_btn_close_dialog);
        btnCloseUnsuccess = view.findViewById(R.id.fragment_cham_cong_btn_close_dialog_fail);

        llSuccess = view.findViewById(R.id.fragment_cham_cong_ll_success);
        llUnsuccess = view.findViewById(R.id.fragment_cham_cong_ll_unsuccess);

        tvLocationStatus = view.findViewById(R.id.fragment_cham_cong_tv_location_status);

        btnCheckInOut = view.findViewById(R.id.fragment_cham_cong_btn_chamcong);
        // A tap passes the checks in order: camera permission, storage permission, fine-location
        // permission, checkModeLocation, a non-null fix, then the radius flag. Any failing step
        // stops the tap, and a null fix makes it do nothing visible.
        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rationale flag is false both before the first request and after "don't ask
                // again", so in both cases the user is sent to the settings dialog rather than the
                // system prompt.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        requestCameraPermission();
                    } else {
                        String title = "Cấp quyền truy cập Camera";
                        String msg = "Bạn cần cấp quyền truy cập Camera để có thể chấm công. Vui lòng cấp quyền truy cập Camera";
                        showDialogSettingPermission(title, msg);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestWriteStoragePermission();
                        } else {
                            String title = "Cấp quyền truy cập bộ nhớ";
                            String msg = "Bạn cần cấp quyền truy cập bộ nhớ để ứng dụng lưu trữ hình ảnh chấm công. Vui lòng cấp quyền truy cập bộ nhớ";
                            showDialogSettingPermission(title, msg);
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // Hien thong bao cap quyen dinh vi
                            String[] permissions = new String[] {
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            };
                            // Only asks for permission and returns; the user must tap again after
                            // granting.
                            requestPermissions(permissions, REQUEST_PERMISSION_CODE);
                            return;
                        }
                        if (checkModeLocation()  == -1) {
                            if (mCurrentLocation != null) {
                                if (AppSettings.getInstance().isCheckRadius()){
                                    // Utils.isMockLocation is consulted only when the radius flag
                                    // is set; without the flag the fix goes straight to the status
                                    // re-check.
                                    if (Utils.isMockLocation(getActivity(), mCurrentLocation)) {
                                        Utils.showDialog(getActivity(), "", "Toạ độ thiết bị của bạn có gì đó bất thường. Vui lòng kiểm tra lại");
                                    } else {
                                        RequestInterface requestInterface = Network.getInstance()
                                                .createService(getContext(), RequestInterface.class);
                                        final Call<CheckInOutInfo> getUserLocation = requestInterface.getCheckInOutInfo(
                                                AppSettings.getInstance().getUserId());
                                        // Re-fetches the info at tap time and repeats the radius
                                        // logic of checkLocationValid, but acts on the result. A
                                        // pass goes to determineCheckInOutAgain, and a fail shows
                                        // a message without opening the camera.
                                        getUserLocation.enqueue(new CallbackWithRetry<CheckInOutInfo>(getUserLocation) {
                                            @Override
                                            public void onResponse(Call<CheckInOutInfo> call, Response<CheckInOutInfo> response) {
                                                hud.dismiss();
                                                if (response.body() == null) {
                                                    return;
                                                }
                                                // Refreshed here as well so the upload after the
                                                // camera carries the idCa from this latest response.
                                                idCa = response.body().getIdCa();
                                                // Check gio, dinh vi o day
                                                if (response.body().getXetBanKinh() == Constant.CHECK_RADIUS) {
                                                    Location regPoint = new Location("regPoint");
                                                    regPoint.setLongitude(response.body().getKinhDo());
                                                    regPoint.setLatitude(response.body().getViDo());
                                                    float distanceTo = regPoint.distanceTo(mCurrentLocation);
                                                    if (distanceTo <= response.body().getBanKinh()) {
                                                        determineCheckInOutAgain();
                                                    } else {
                                                        // Kiem tra lai trong nhung dia diem cho phep co dia diem xet ban kinh khong
                                                        boolean isAllowCheckWithoutRadius = true;
                                                        // Here a valid no-radius point in the list lets the
                                                        // tap go through even though the main point was out
                                                        // of range; checkLocationValid only hides the status
                                                        // in that case.
                                                        for (DiaDiemChamCong diaDiemChamCong : response.body().getListDiaDiemChamCong()) {
                                                            if (diaDiemChamCong.getXetBanKinh() == Constant.NOT_CHECK_RADIUS && diaDiemChamCong.isValid()) {
                                                                // Cho phep cham cong trong cac diem ko can xet toa do
                                                                isAllowCheckWithoutRadius = false;
                                                            }
                                                        }
                                                        if (isAllowCheckWithoutRadius) {
                                                            // Check radius neu list dia diem nay co dia diem xet ban kinh
                                                            for (DiaDiemChamCong diaDiemChamCong : response.body().getListDiaDiemChamCong()) {
                                                                Location checkPoint = new Location("regPoint");
                                                                checkPoint.setLongitude(diaDiemChamCong.getKinhDo());
                                                                checkPoint.setLatitude(diaDiemChamCong.getViDo());
                                                                float distance = checkPoint.distanceTo(mCurrentLocation);
                                                                if (diaDiemChamCong.isValid() && distance <= diaDiemChamCong.getBanKinh()) {
                                                                    determineCheckInOutAgain();
                                                                    return;
                                                                }
                                                            }
                                                            // The message depends on whether the button was for
                                                            // check-in or check-out; for any other status the
                                                            // tap ends silently. The status text is then
                                                            // recomputed.
                                                            if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_IN) {
                                                                Utils.showDialog(getActivity(), "", "Địa điểm checkin không hợp lệ");
                                                                updateLocationStatus();
                                                            }
                                                            if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_OUT) {
                                                                Utils.showDialog(getActivity(), "", "Địa điểm checkout không hợp lệ");
                                                                updateLocationStatus();
                                                            }
                                                        } else {
                                                            determineCheckInOutAgain();
                                                        }

                                                    }
                                                } else {
                                                    // When the shop does not require the radius check,
                                                    // the tap proceeds regardless of distance.
                                                    determineCheckInOutAgain();
                                                }

                                            }

                                            @Override
                                            public void onFailure(Call<CheckInOutInfo> call, Throwable t) {
                                                super.onFailure(call, t);
                                                Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                                                        "GetUserLocation-onFailure", call.request().url().toString()+ ":detail:" + t.getMessage());
                                            }

                                            @Override
                                            public void onRetryCompleted() {
                                                hud.dismiss();
                                                Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                                                        "GetUserLocation-onFailure", getUserLocation.request().url() + "");
                                            }
                                        });
                                    }
                                }else {
                                    // Khong check ban kinh
                                    determineCheckInOutAgain();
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
     * Shares REQUEST_PERMISSION_CODE, so its answer also reaches the location logic in
     * onRequestPermissionsResult.
     */
    protected void requestCameraPermission() {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA
        };
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    protected void requestWriteStoragePermission() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    /**
     * Sends the stored user id and UUID to the server. Any non-empty reply whose KetQua is not "1"
     * logs the user out. An empty map or a failed request leaves the session as it is.
     */
    private void checkUserIsValid() {
        // Kiem tra UUID cua nhan vien
        RequestInterface requestInterface = Network.getInstance()
                .createService(getActivity(), RequestInterface.class);
        final Call<Map<String, String>> call = requestInterface.fetchUserValid(
                AppSettings.getInstance().getUserId(), AppSettings.getInstance().getUserUUID());
        Network.getInstance().request(call, new NetworkResponse<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                hud.dismiss();
                if (!response.isEmpty()) {
                    if (!response.get("KetQua").equals("1")) {
                        logoutNow();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

    }

    /**
     * Does nothing once the user id is gone, so repeated invalid replies cannot log out twice. It
     * clears the session, finishes the host and opens LoginActivity.
     */
    private void logoutNow() {
        if (AppSettings.getInstance().getUserId() != null) {
            AppSettings.getInstance().logout();
            getActivity().finish();
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Settings opens this app's details page so
     * permissions can be granted there, and cancel re-runs the location status check.
     */
    protected void showDialogSettingPermission(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("Cài đặt", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + BuildConfig.APPLICATION_ID));
                startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Tim toa do hien tai
                updateLocationStatus();
                dialog.cancel();
            }
        });
        dialogSettingPermission = builder.create();
        if (!dialogSettingPermission.isShowing()) {
            builder.show();
        }
    }

    /**
     * Writes the status and all three labels unconditionally, then redraws the button; string
     * concatenation turns a null field into the text "null".
     */
    private void setupInformationShift(int ketQua, String tenCa, String gioBatDau, String gioKetThuc) {
        checkInOutStatus = ketQua;
        setupCheckInOutButton(ketQua);
        tvStartTime.setText("Giờ bắt đầu ca: " + gioBatDau);
        tvEndTime.setText("Giờ kết thúc ca: " + gioKetThuc);
        tvShiftName.setText("Ca: " + tenCa);
    }

    /**
     * Re-fetches the status right before opening the camera so a stale button cannot start the
     * wrong action. If the server still returns checkInOutStatus, the camera opens once; otherwise
     * a toast names the old action, and the new status and button are adopted.
     */
    private void determineCheckInOutAgain() {
        // Get checkin status from server
        if (AppSettings.getInstance().getUserId() != null) {
            // lay gio bat dau, gio ket thuc, trang thai check in/out
            Date date = Calendar.getInstance().getTime();
            hour = new SimpleDateFormat("hh").format(date);
            minute = new SimpleDateFormat("mm").format(date);
            SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
            dayOfWeek = Utils.convertMaThu(sdf.format(date.getTime()));
            RequestInterface request = RequestManager.getRequestManagerInstance(getActivity()).create(RequestInterface.class);
            Call<CheckInOutInfo> call = request.getCheckInOutInfo(AppSettings.getInstance().getUserId());
            hud.show();
            call.enqueue(new CallbackWithRetry<CheckInOutInfo>(call) {
                @Override
                public void onResponse(Call<CheckInOutInfo> call, Response<CheckInOutInfo> response) {
                    hud.dismiss();
                    if (response.body() != null) {
                        int ketQua = response.body().getKetQua();
                        if (response.body().getGioBatDau() != null && !"".equals(response.body().getGioBatDau())) {
                            tvStartTime.setText("Giờ bắt đầu ca: " + response.body().getGioBatDau());
                        }
                        if (response.body().getGioKetThuc() != null && !"".equals(response.body().getGioKetThuc())) {
                            tvEndTime.setText("Giờ kết thúc ca: " + response.body().getGioKetThuc());
                        }

                        // Example: the button showed check-in (NEED_CHECK_IN), but another device
                        // already checked in and the server now returns NEED_CHECK_OUT. That shows
                        // the check-in error toast and switches the button to check-out.
                        if (ketQua == checkInOutStatus) {
                            // The flag is set before launching so a second response during the
                            // same visit cannot open another camera; onResume clears it on return.
                            if (!isCameraOpened) {
                                isCameraOpened = true;
                                Intent intent = new Intent(getActivity(), CustomCameraActivity.class);
                                startActivityForResult(intent, REQUEST_OPEN_CAMERA_CODE);
                            }
                        } else {
                            if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_IN) {
                                // Hien thong bao
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.error_checkin), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_OUT) {
                                // Hien thong bao
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.error_checkout), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            checkInOutStatus = ketQua;
                            setupCheckInOutButton(checkInOutStatus);
                        }
                    }
                }

                // Only retry completion is overridden, so a failed attempt relies on
                // CallbackWithRetry's default handling before this dismisses the spinner and logs.
                @Override
                public void onRetryCompleted() {
                    hud.dismiss();
                    Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                            "DetermineCheckInOut-onFailure", "KetQua: \"\"");
                }
            });
        }
    }

    /**
     * Acts only on a successful camera result. It reads the photo path from the
     * Constant.IMAGE_PATH extra and uploads it with the current coordinates and idCa, as check-in
     * or check-out depending on checkInOutStatus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra(Constant.IMAGE_PATH);
                // Lay ten file trong duong dan
                if (path != null && !"".equals(path) && path.contains("/")) {
                    fileNameCheckInOutImage = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
                // The path from the extra is used as is, so the upload depends on the camera
                // activity always returning a non-null path.
                File fileImg = new File(path);
                // checkInOutStatus still holds the value confirmed by determineCheckInOutAgain
                // just before the camera opened, which decides which endpoint gets the photo.
                if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_IN) {
                    // checkin
                    hud.show();
                    RequestInterface request = RequestManager.getRequestManagerInstanceReport(getActivity()).create(RequestInterface.class);
                    RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppSettings.getInstance().getUserId());
                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), fileImg);
                    // Coordinates come from mCurrentLocation at upload time, which may be a newer
                    // fix than the one checked at tap time.
                    RequestBody userLongitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(mCurrentLocation.getLongitude()));
                    RequestBody userLatitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(mCurrentLocation.getLatitude()));
                    RequestBody idCaBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(idCa));
                    MultipartBody.Part body = MultipartBody.Part.createFormData("image", fileImg.getName(), reqFile);
                    // Argument order is image, user id, longitude, latitude, idCa. idCa comes from
                    // the last server info fetched.
                    final Call<UpdateResultModel> call = request.checkInV2(body, userIdBody, userLongitude, userLatitude, idCaBody);
                    call.enqueue(new CallbackWithRetry<UpdateResultModel>(call) {
                        @Override
                        public void onFailure(Call<UpdateResultModel> call, Throwable t) {
                            super.onFailure(call, t);
                            Utils.addLog(getContext(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                                    "CheckIn-Fail", call.request().url().toString()+ ":Data:" + t.getMessage());
                        }

                        @Override
                        public void onRetryCompleted() {
                            hud.dismiss();
                            Utils.addLog(getActivity(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION, "CheckIn-onFailure",
                                    call.request().url().toString());
                        }

                        @Override
                        public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                            hud.dismiss();
                            if (response.body() != null) {
                                // On success the overlay shows the photo and checkLocationValid
                                // refreshes status and labels, which normally moves the button to
                                // its next state. A different result shows the failure overlay. An
                                // empty body only dismisses the spinner.
                                if (response.body().getResult() == Constant.KEY_CHECK_IN_RESULT_SUCCESS) {
                                    // Hien thong bao check in thanh cong
                                    showDialogSuccess(true, fileImg);
                                    checkLocationValid(mCurrentLocation);
                                } else {
                                    // Hien thong bao check in khong thanh cong
                                    showDialogUnsuccess(true);
                                }
                            }
                        }
                    });
                }
                if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_OUT) {
                    // checkout
                    hud.show();
                    // Builds the same multipart fields as check-in and sends them to checkOutV2 in
                    // the same argument order.
                    RequestInterface request = RequestManager.getRequestManagerInstanceReport(getActivity()).create(RequestInterface.class);
                    RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppSettings.getInstance().getUserId());
                    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), fileImg);
                    RequestBody userLongitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(mCurrentLocation.getLongitude()));
                    RequestBody userLatitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(mCurrentLocation.getLatitude()));
                    RequestBody idCaBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(idCa));
                    MultipartBody.Part body = MultipartBody.Part.createFormData("image", fileImg.getName(), reqFile);
                    final Call<UpdateResultModel> call = request.checkOutV2(body, userIdBody, userLongitude, userLatitude, idCaBody);
                    call.enqueue(new CallbackWithRetry<UpdateResultModel>(call) {
                        @Override
                        public void onFailure(Call<UpdateResultModel> call, Throwable t) {
                            super.onFailure(call, t);
                            Utils.addLog(getContext(), AppSettings.getInstance().getUserId(), Constant.LOG_ACTION,
                                    "CheckOut-Fail", call.request().url().toString()+ ":Data:" + t.getMessage());
                        }

                        @Override
                        public void onRetryCompleted() {
                            hud.dismiss();
                        }

                        @Override
                        public void onResponse(Call<UpdateResultModel> call, Response<UpdateResultModel> response) {
                            hud.dismiss();
                            if (response.body() != null) {
                                // Success is judged against KEY_CHECK_OUT_RESULT_SUCCESS, the
                                // check-out counterpart of the check-in constant.
                                if (response.body().getResult() == Constant.KEY_CHECK_OUT_RESULT_SUCCESS) {
                                    // Hien thong bao check out thanh cong
                                    showDialogSuccess(false, fileImg);
                                    checkLocationValid(mCurrentLocation);
                                } else {
                                    // Hien thong bao check out khong thanh cong
                                    showDialogUnsuccess(false);
                                }
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Reuses the in-layout overlay clDialog instead of a real dialog, raising the failure panel
     * above the success one. Closing only hides the overlay.
     */
    private void showDialogUnsuccess(boolean typeCheckIn) {
        clDialog.setVisibility(View.VISIBLE);
        llSuccess.setVisibility(View.INVISIBLE);
        llUnsuccess.setVisibility(View.VISIBLE);
        llUnsuccess.bringToFront();
        if (typeCheckIn) {
            tvCheckInOutUnsuccess.setText("Check in không thành công");
        } else {
            tvCheckInOutUnsuccess.setText("Check out không thành công");
        }
        btnCloseUnsuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clDialog.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Shows the success panel with the clock text at that moment and the captured photo loaded by
     * Glide. The close button deletes that photo file, so a photo stays on disk if the overlay is
     * never closed.
     */
    private void showDialogSuccess(boolean typeCheckIn, File file) {
        clDialog.setVisibility(View.VISIBLE);
        llSuccess.setVisibility(View.VISIBLE);
        llSuccess.bringToFront();
        llUnsuccess.setVisibility(View.INVISIBLE);
        if (typeCheckIn) {
            tvCheckInOutSuccess.setText("Check in thành công");
        } else {
            tvCheckInOutSuccess.setText("Check out thành công");
        }

        tvTime.setText(textClock.getText());
        Glide.with(getContext()).load(file).into(imgCheckInOut);

        // Each call replaces the close listener, so only the file from the latest success is
        // deleted when closing.
        btnCloseSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file.delete();
                clDialog.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * Stores every fix from either provider, the newest overwriting the last. It shows the button
     * again only when the status needs check-in or check-out. It does not recompute the location
     * status text.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e("LOCATION","onLocationChanged");
        if (checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_IN
                || checkInOutStatus == Constant.KEY_VERIFY_NEED_CHECK_OUT) {
            btnCheckInOut.setVisibility(View.VISIBLE);
        }
        mCurrentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("LOCATION","onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e("LOCATION","onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("LOCATION","onProviderDisabled");
    }

    /**
     * Runs once the client connects in onStart and starts platform updates if checkModeLocation
     * passes.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e("LOCATION","onConnected");
        if (checkModeLocation() == -1) {
            startLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("LOCATION","onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("LOCATION","connect fail");
    }

    /**
     * Observes with the view lifecycle owner so the observer goes away with the view, and
     * dismisses the spinner whenever the network is reported unavailable.
     */
    @Override
    protected void handlerNetworkState() {
        CCApplication.getInstance().networkStateLiveData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                boolean isNetworkAvailable = (boolean) o;
                if (!isNetworkAvailable) {
                    hud.dismiss();
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The fragment calls this from onButtonPressed with the given Uri whenever it is attached
         * to the host.
         */
        void onFragmentInteraction(Uri uri);
    }
}
