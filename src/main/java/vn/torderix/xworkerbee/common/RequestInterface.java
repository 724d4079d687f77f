/*
 * Retrofit declaration of the server API, where each method maps to one endpoint and returns a
 * Call for Network.request to enqueue. Most methods are GETs with query parameters whose
 * server-side names are used as they stand. login and changePassword post form fields, and the V2
 * check-in and check-out endpoints upload multipart data. Several methods share the bare chamcong
 * path and differ only in the parameters they send.
 */
package vn.torderix.xworkerbee.common;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import vn.torderix.xworkerbee.model.CheckInOutInfo;
import vn.torderix.xworkerbee.model.DetermineModel;
import vn.torderix.xworkerbee.model.LateReasionModel;
import vn.torderix.xworkerbee.model.NotificationModel1;
import vn.torderix.xworkerbee.model.NotificationReminder;
import vn.torderix.xworkerbee.model.ReasonModel;
import vn.torderix.xworkerbee.model.ReportDetailModel;
import vn.torderix.xworkerbee.model.ReportModel;
import vn.torderix.xworkerbee.model.SalaryModel;
import vn.torderix.xworkerbee.model.Shift;
import vn.torderix.xworkerbee.model.UpdateResultModel;
import vn.torderix.xworkerbee.model.UserModel;
import vn.torderix.xworkerbee.model.UserStatusModel;
import vn.torderix.xworkerbee.model.VersionModel;

public interface RequestInterface {

    @FormUrlEncoded
    @POST("chamcong")
    Call<UserModel> login(@Field("MaTaiKhoan") String accountCode, @Field("TenDangNhap") String userName, @Field("MatKhau") String password,
                          @Field("ThongSoMay") String modelNumber);

    @GET("chamcong/getTaiKhoanHopLe")
    Call<Map<String, String>> fetchUserValid(@Query("idNhanVien") String userId, @Query("ThongSoMay") String modelNumber);

    @GET("chamcong/CapNhatDevice")
    Call<UpdateResultModel> setPlayerID(@Query("idNhanVien") String userId, @Query("deviceid") String playerID);

    @GET("chamcong/getVersion")
    Call<VersionModel> getVersion();

    @GET("chamcong")
    Call<UserStatusModel> getUserStatus(@Query("IsidNhanVien") String userId);

    /**
     * Day, hour and minute are sent as separate string parameters, not as one timestamp.
     */
    @GET("chamcong")
    Call<DetermineModel> determine(@Query("idNhanVien") String userId, @Query("MaThu") String day, @Query("Gio") String hour, @Query("Phut") String minute);

    /**
     * The file travels as a ready-made MultipartBody.Part carrying its own name. The other values
     * must be wrapped as RequestBody by the caller, including the coordinates.
     */
    @Multipart
    @POST("chamcong/Checkin")
    Call<UpdateResultModel> checkInV2(@Part MultipartBody.Part file, @Part("idNhanVien") RequestBody userId, @Part("KinhDo") RequestBody longtitude,
                                      @Part("ViDo") RequestBody latitude, @Part("idCa") RequestBody idCa);

    /**
     * The older check-in sends the coordinates as doubles and the image as a query string under
     * chuoianh.
     */
    @GET("chamcong")
    Call<UpdateResultModel> checkIn(@Query("idNhanVien") String userId, @Query("KinhDo") double longtitude,
                                    @Query("ViDo") double latitude, @Query("chuoianh") String image);

    @Multipart
    @POST("chamcong/Checkout")
    Call<UpdateResultModel> checkOutV2(@Part MultipartBody.Part file, @Part("idNhanVien") RequestBody userId, @Part("KinhDo") RequestBody longtitude,
                                       @Part("ViDo") RequestBody latitude, @Part("idCa") RequestBody idCa);

    /**
     * Check-out uses the parameter names KinhDo1, ViDo1 and chuoianh1 on the same path as checkIn.
     * Those names are what tell the two requests apart.
     */
    @GET("chamcong")
    Call<UpdateResultModel> checkOut(@Query("idNhanVien") String userId, @Query("KinhDo1") double longtitude,
                                     @Query("ViDo1") double latitude, @Query("chuoianh1") String image);

    @GET("chamcong/GetDanhSachBangLuong")
    Call<List<SalaryModel>> fetchListSalary(@Query("idNhanVien") String employeeId);

    @GET("chamcong/GetChiTietBangLuong")
    Call<SalaryModel> fetchSalaryDetail(@Query("idNhanVien") String employeeId, @Query("idBangLuong") String salaryId);

    @FormUrlEncoded
    @POST("chamcong")
    Call<UpdateResultModel> changePassword(@Field("PassCu") String oldPass, @Field("PassMoi") String newPass, @Field("idNhanVien") String userID);

    @GET("chamcong/XacDinhCaTiepTheoCuaNhanVien")
    Call<NotificationReminder> getNotificationReminder(@Query("idNhanVien") String userId);

    /**
     * NotificationPublisher fills these from the previous reminder's hour, cate and idCa. It
     * parses the returned hour as dd/MM/yyyy HH:mm.
     */
    @GET("chamcong/XacDinhCaTiepTheoNhanVienCoTheCheckSauKhiPush")
    Call<NotificationReminder> getNextNotificationReminder(@Query("idNhanVien") String userId, @Query("NgayGio") String ngay_gio, @Query("LoaiNhacNho") String loai_nhac_nho, @Query("idCa") String idCa);

    @GET("chamcong/DanhSachLyDoDiTreVeSom")
    Call<List<LateReasionModel>> getLateReasons();

    @GET("chamcong/XinDiTreVeSomTheoCa")
    Call<UpdateResultModel> late(@Query("idNhanVien") String userId, @Query("Ngay") String day, @Query("Loai") String loai, @Query("idLyDoDiTreVeSom") String reasionID, @Query("NoiDung") String text,
                                 @Query("Gio") String hour, @Query("Phut") String minute, @Query("idCa") String idCa);

    /**
     * This parameter name starts with an underscore, unlike the idNhanVien used by the other
     * endpoints.
     */
    @GET("chamcong/XacDinhThongTinNhanVienVersion2")
    Call<CheckInOutInfo> getCheckInOutInfo(@Query("_idNhanVien") String userId);

    @GET("chamcong/LayRaCaTheoNgayCuaNhanVien")
    Call<List<Shift>> getShift(@Query("idNhanVienVanPhong") String userID, @Query("TuNgay") String start, @Query("DenNgay") String end);

    @GET("chamcong/CapNhatThongBao")
    Call<UpdateResultModel> updateNotificationStatus(@Query("idNhanVien") String id, @Query("notification_id") String notifID);

    /**
     * Several ids go in one string parameter, so the caller chooses how they are joined.
     */
    @GET("chamcong/CapNhatThongBaoVersion2")
    Call<UpdateResultModel> updateAllNotificationStatus(@Query("idNhanVien") String id, @Query("id") String ids);

    @GET("chamcong/LayThongBao")
    Call<List<NotificationModel1>> getNotificationList(@Query("idNhanVien") String id);

    @GET("chamcong/XuatBaoCaoThang")
    Call<ReportModel> getReport(@Query("idNhanVien_Input") String userId, @Query("Thang") String month, @Query("Nam") String year);

    @GET("chamcong/YeuCauNghi")
    Call<UpdateResultModel> dayOff(@Query("idNhanVien") String userId, @Query("idLyDoNghi") String lydoID, @Query("TuNgay") String start, @Query("DenNgay") String end,
                                   @Query("NoiDung") String noidung);

    @GET("chamcong/YeuCauNghiTheoCa")
    Call<UpdateResultModel> dayOffShift(@Query("idNhanVien") String userId, @Query("idLyDoNghi") String lydoID, @Query("TuNgay") String start, @Query("DenNgay") String end,
                                        @Query("NoiDung") String noidung, @Query("idCa") String idCa);

    @GET("chamcong/BaoCaoChiTiet")
    @Headers({"CONNECT_TIMEOUT:30000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    Call<List<ReportDetailModel>> getReportDetail(@Query("idNhanVien") String userId, @Query("Thang") String month, @Query("Nam") String year);

    @GET("chamcong/DanhSachLyDoNghi")
    Call<List<ReasonModel>> getReasons();

    @GET("chamcong")
    Call<String> insetLog(@Query("UserId") String userId, @Query("DeviceType") String deviceType, @Query("FlatForm") String flatForm,
                          @Query("LogType") byte logType, @Query("LogMessage") String logMessage, @Query("Description") String description);
}
