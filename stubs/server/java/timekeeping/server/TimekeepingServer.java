/*
 * A small stand-in for the app's timekeeping REST server, used by the tests and the start command.
 * It serves the RequestInterface calls the app makes under http://127.0.0.1:<port>/api/ from the
 * data in timekeeping-seed.json (read from the class path on every start), and keeps all state in
 * one Gson JsonObject that data() exposes.
 */
package timekeeping.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dates on the wire are dd/MM/yyyy (unpadded day and month are accepted), times HH:mm, reminder
 * times dd/MM/yyyy HH:mm. Stored check-in and check-out times are dd/MM/yyyy HH:mm:ss.
 */
public final class TimekeepingServer {

    private static final String SEED = "timekeeping-seed.json";
    private static final String PREFIX = "/api/";
    private static final int MAX_BODY = 20 * 1024 * 1024;

    private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("d/M/uuuu");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    private static final DateTimeFormatter DATE_TIME_IN = DateTimeFormatter.ofPattern("d/M/uuuu H:m");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm:ss");
    private static final DateTimeFormatter TIME_IN = DateTimeFormatter.ofPattern("H:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * KetQua of XacDinhThongTinNhanVienVersion2, as the app's Constant.KEY_VERIFY_* reads them.
     */
    private static final int NEED_CHECK_IN = 1;
    private static final int NO_NEED_CHECK_IN = 2;
    private static final int NEED_CHECK_OUT = 3;
    private static final int CHECKED_OUT = 4;
    private static final int NO_SHIFT = 5;

    /**
     * LoaiNhacNho of a reminder: shift start (check in) or shift end (check out).
     */
    private static final String REMIND_START = "1";
    private static final String REMIND_END = "2";
    private static final int REMINDER_DAYS_AHEAD = 14;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path photoDir;

    private TimekeepingServer(JsonObject data, HttpServer server, ExecutorService executor, Path photoDir) {
        this.data = data;
        this.server = server;
        this.executor = executor;
        this.photoDir = photoDir;
    }

    /**
     * Starts a server on 127.0.0.1 with fresh seed data. Port 0 takes a free port.
     */
    public static TimekeepingServer start(int port) throws IOException {
        JsonObject seed = loadSeed();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "timekeeping-server");
            t.setDaemon(true);
            return t;
        });
        Path photos = Files.createTempDirectory("timekeeping-photos");
        final TimekeepingServer result = new TimekeepingServer(seed, http, pool, photos);
        http.createContext(PREFIX, result::handle);
        http.setExecutor(pool);
        http.start();
        return result;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + PREFIX;
    }

    /**
     * Stops serving and deletes the stored photos. data() stays readable.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = photoDir.toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        photoDir.toFile().delete();
    }

    /**
     * The live state. Read it between requests, or synchronize on this server.
     */
    public JsonObject data() {
        return data;
    }

    private static JsonObject loadSeed() throws IOException {
        ClassLoader loader = TimekeepingServer.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(SEED);
        if (in == null) {
            in = TimekeepingServer.class.getResourceAsStream("/" + SEED);
        }
        if (in == null) {
            throw new IOException(SEED + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, query, body, contentType);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, gson.toJson(String.valueOf(e)));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (out.size() + n > MAX_BODY) {
                throw new IOException("request body too large");
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(name, value);
        }
        return query;
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, String contentType) {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        switch (path) {
            case "chamcong":
                // Passwords come as a form in a POST body, never in the URL.
                if (post && q.containsKey("MaTaiKhoan") && q.containsKey("TenDangNhap") && q.containsKey("MatKhau")) {
                    return login(q);
                }
                if (post && q.containsKey("PassCu") && q.containsKey("PassMoi") && q.containsKey("idNhanVien")) {
                    return changePassword(q);
                }
                if (!get) {
                    return notFound();
                }
                if (q.containsKey("IsidNhanVien")) {
                    return userStatus(q);
                }
                if (q.containsKey("UserId")) {
                    return insertLog(q);
                }
                return notFound();
            case "chamcong/getTaiKhoanHopLe":
                return get ? userValid(q) : notFound();
            case "chamcong/CapNhatDevice":
                return get ? setPlayerId(q) : notFound();
            case "chamcong/getVersion":
                return get ? version() : notFound();
            case "chamcong/XacDinhThongTinNhanVienVersion2":
                return get ? checkInOutInfo(q) : notFound();
            case "chamcong/Checkin":
                return post ? checkInOut(body, contentType, true) : notFound();
            case "chamcong/Checkout":
                return post ? checkInOut(body, contentType, false) : notFound();
            case "chamcong/LayRaCaTheoNgayCuaNhanVien":
                return get ? shiftsBetween(q) : notFound();
            case "chamcong/DanhSachLyDoNghi":
                return get ? reasons("dayOffReasons", "idLyDoNghi") : notFound();
            case "chamcong/DanhSachLyDoDiTreVeSom":
                return get ? reasons("lateReasons", "idLyDoDiTreVeSom") : notFound();
            case "chamcong/YeuCauNghi":
                return get ? dayOff(q, false) : notFound();
            case "chamcong/YeuCauNghiTheoCa":
                return get ? dayOff(q, true) : notFound();
            case "chamcong/XinDiTreVeSomTheoCa":
                return get ? late(q) : notFound();
            case "chamcong/BaoCaoChiTiet":
                return get ? reportDetail(q) : notFound();
            case "chamcong/GetDanhSachBangLuong":
                return get ? salaryList(q) : notFound();
            case "chamcong/GetChiTietBangLuong":
                return get ? salaryDetail(q) : notFound();
            case "chamcong/LayThongBao":
                return get ? notifications(q) : notFound();
            case "chamcong/CapNhatThongBaoVersion2":
                return get ? markRead(q.get("idNhanVien"), q.get("id")) : notFound();
            case "chamcong/CapNhatThongBao":
                return get ? markRead(q.get("idNhanVien"), q.get("notification_id")) : notFound();
            case "chamcong/XacDinhCaTiepTheoCuaNhanVien":
                return get ? nextReminder(q.get("idNhanVien"), LocalDateTime.now()) : notFound();
            case "chamcong/XacDinhCaTiepTheoNhanVienCoTheCheckSauKhiPush":
                return get ? nextReminderAfterPush(q) : notFound();
            default:
                return notFound();
        }
    }

    private Reply ok(JsonElement element) {
        return new Reply(200, gson.toJson(element));
    }

    private Reply result(int ketQua) {
        JsonObject o = new JsonObject();
        o.addProperty("KetQua", ketQua);
        return ok(o);
    }

    private static Reply notFound() {
        return new Reply(404, "\"Not found\"");
    }

    private static Reply badRequest(String message) {
        return new Reply(400, new Gson().toJson(message));
    }

    // ---------------------------------------------------------------- account and user

    private Reply login(Map<String, String> q) {
        String accountCode = q.get("MaTaiKhoan").trim();
        String userName = q.get("TenDangNhap").trim();
        String password = q.get("MatKhau");
        String device = q.containsKey("ThongSoMay") ? q.get("ThongSoMay") : "";
        for (JsonElement e : array("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "account").equalsIgnoreCase(accountCode)
                    && str(user, "userName").equalsIgnoreCase(userName)
                    && str(user, "password").equals(password)) {
                // The first login binds the device; another device is refused afterwards.
                if (!has(user, "device")) {
                    user.addProperty("device", device);
                } else if (!str(user, "device").equals(device)) {
                    return ok(new JsonObject());
                }
                JsonObject account = account(user);
                JsonObject reply = new JsonObject();
                reply.addProperty("idNhanVien", str(user, "id"));
                reply.addProperty("XetBanKinh", account == null ? 0 : num(obj(account, "mainPoint"), "checkRadius", 0).intValue());
                reply.addProperty("TenCongTy", account == null ? "" : str(account, "companyName"));
                reply.addProperty("MaNhanVien", str(user, "code"));
                reply.addProperty("AnhDaiDien", str(user, "avatar"));
                reply.addProperty("HoTen", str(user, "fullName"));
                reply.addProperty("ChucVu", str(user, "jobTitle"));
                return ok(reply);
            }
        }
        return ok(new JsonObject());
    }

    /**
     * An unknown user reads as locked, so the app logs it out.
     */
    private Reply userStatus(Map<String, String> q) {
        JsonObject user = user(q.get("IsidNhanVien"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("Lock", 1);
            reply.addProperty("Extend", 0);
            return ok(reply);
        }
        reply.addProperty("Lock", bool(user, "locked") ? 1 : 0);
        reply.addProperty("Extend", isExpired(account(user)) ? 0 : 1);
        return ok(reply);
    }

    private static boolean isExpired(JsonObject account) {
        if (account == null) {
            return true;
        }
        LocalDate paidUntil = parseDate(str(account, "paidUntil"));
        return paidUntil == null || paidUntil.isBefore(LocalDate.now());
    }

    private Reply changePassword(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVien"));
        String newPassword = q.get("PassMoi");
        if (user == null || newPassword.isEmpty() || !str(user, "password").equals(q.get("PassCu"))) {
            return result(0);
        }
        user.addProperty("password", newPassword);
        return result(1);
    }

    private Reply insertLog(Map<String, String> q) {
        JsonObject line = new JsonObject();
        line.addProperty("userId", value(q, "UserId"));
        line.addProperty("deviceType", value(q, "DeviceType"));
        line.addProperty("platform", value(q, "FlatForm"));
        line.addProperty("logType", value(q, "LogType"));
        line.addProperty("message", value(q, "LogMessage"));
        line.addProperty("description", value(q, "Description"));
        line.addProperty("time", LocalDateTime.now().format(STAMP));
        array("logs").add(line);
        return ok(new JsonPrimitive("OK"));
    }

    private Reply userValid(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVien"));
        String device = value(q, "ThongSoMay");
        boolean valid = user != null && has(user, "device") && str(user, "device").equals(device);
        JsonObject reply = new JsonObject();
        reply.addProperty("KetQua", valid ? "1" : "0");
        return ok(reply);
    }

    private Reply setPlayerId(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVien"));
        if (user == null) {
            return result(0);
        }
        user.addProperty("playerId", value(q, "deviceid"));
        return result(1);
    }

    private Reply version() {
        JsonObject reply = new JsonObject();
        reply.addProperty("android", str(data, "version"));
        return ok(reply);
    }

    // ---------------------------------------------------------------- shifts and check in/out

    /**
     * Today's shift and check state, the main point and the other allowed points. Of several
     * shifts in a day, the first one not yet checked out is current.
     */
    private Reply checkInOutInfo(Map<String, String> q) {
        JsonObject user = user(q.get("_idNhanVien"));
        if (user == null) {
            return ok(JsonNull.INSTANCE);
        }
        JsonObject account = account(user);
        LocalDate today = LocalDate.now();
        List<JsonObject> shifts = shiftsOn(account, today);
        JsonObject reply = new JsonObject();
        JsonObject current = null;
        int ketQua = NO_SHIFT;
        for (JsonObject shift : shifts) {
            current = shift;
            JsonObject record = record(str(user, "id"), today, str(shift, "id"));
            if (bool(shift, "dayOff")) {
                ketQua = NO_NEED_CHECK_IN;
            } else if (record == null) {
                ketQua = NEED_CHECK_IN;
            } else if (!has(record, "checkOut")) {
                ketQua = NEED_CHECK_OUT;
            } else {
                ketQua = CHECKED_OUT;
                continue;
            }
            break;
        }
        reply.addProperty("KetQua", ketQua);
        reply.addProperty("idCa", current == null ? "" : str(current, "id"));
        reply.addProperty("TenCa", current == null ? "" : str(current, "name"));
        reply.addProperty("GioBatDau", current == null ? "" : str(current, "start"));
        reply.addProperty("GioKetThuc", current == null ? "" : str(current, "end"));
        JsonObject main = account == null ? new JsonObject() : obj(account, "mainPoint");
        reply.addProperty("KinhDo", num(main, "lng", 0));
        reply.addProperty("ViDo", num(main, "lat", 0));
        reply.addProperty("BanKinh", num(main, "radius", 0));
        reply.addProperty("XetBanKinh", num(main, "checkRadius", 0).intValue());
        JsonArray points = new JsonArray();
        if (account != null && account.has("points")) {
            for (JsonElement e : account.getAsJsonArray("points")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject point = new JsonObject();
                point.addProperty("KinhDo", num(p, "lng", 0));
                point.addProperty("ViDo", num(p, "lat", 0));
                point.addProperty("BanKinh", num(p, "radius", 0));
                point.addProperty("XetBanKinh", num(p, "checkRadius", 0).intValue());
                point.addProperty("HopLe", bool(p, "valid"));
                points.add(point);
            }
        }
        reply.add("ListDiaDiemChamCong", points);
        return ok(reply);
    }

    /**
     * Stores a check-in (a new record) or a check-out (on the record of the same shift today). The
     * shift must be one of the user's shifts today; a second check-in, a check-out without
     * check-in, or a second check-out answers 0.
     */
    private Reply checkInOut(byte[] body, String contentType, boolean checkIn) {
        String boundary = MultipartParser.boundary(contentType);
        if (boundary == null) {
            return badRequest("multipart/form-data expected");
        }
        Map<String, MultipartParser.Part> parts = new HashMap<>();
        for (MultipartParser.Part part : MultipartParser.parse(body, boundary)) {
            parts.put(part.name, part);
        }
        JsonObject user = user(partText(parts, "idNhanVien"));
        String shiftId = partText(parts, "idCa");
        MultipartParser.Part image = parts.get("image");
        Double lng = parseDouble(partText(parts, "KinhDo"));
        Double lat = parseDouble(partText(parts, "ViDo"));
        if (user == null || image == null || lng == null || lat == null) {
            return result(0);
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        JsonObject shift = null;
        for (JsonObject s : shiftsOn(account(user), today)) {
            if (str(s, "id").equals(shiftId) && !bool(s, "dayOff")) {
                shift = s;
            }
        }
        if (shift == null) {
            return result(0);
        }
        String userId = str(user, "id");
        JsonObject record = record(userId, today, shiftId);
        if (checkIn ? record != null : record == null || has(record, "checkOut")) {
            return result(0);
        }
        JsonObject photo = new JsonObject();
        String fileName = image.fileName == null ? "photo.jpg" : new File(image.fileName).getName();
        photo.addProperty("name", fileName);
        photo.addProperty("size", image.body.length);
        try {
            Path file = Files.createTempFile(photoDir, (checkIn ? "in-" : "out-") + userId + "-", "-" + fileName);
            Files.write(file, image.body);
            photo.addProperty("path", file.toString());
        } catch (IOException e) {
            photo.add("path", JsonNull.INSTANCE);
        }
        JsonObject event = new JsonObject();
        event.addProperty("time", now.format(STAMP));
        event.addProperty("lng", lng);
        event.addProperty("lat", lat);
        event.add("photo", photo);
        if (checkIn) {
            record = new JsonObject();
            record.addProperty("userId", userId);
            record.addProperty("date", today.format(DATE));
            record.addProperty("shiftId", shiftId);
            record.addProperty("shiftName", str(shift, "name"));
            record.add("checkIn", event);
            array("records").add(record);
        } else {
            record.add("checkOut", event);
        }
        return result(1);
    }

    /**
     * The user's distinct shifts over the days from TuNgay to DenNgay, in plan order.
     */
    private Reply shiftsBetween(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVienVanPhong"));
        LocalDate from = parseDate(q.get("TuNgay"));
        LocalDate to = parseDate(q.get("DenNgay"));
        if (from == null || to == null) {
            return badRequest("TuNgay and DenNgay must be dd/MM/yyyy");
        }
        JsonArray reply = new JsonArray();
        if (user == null || to.isBefore(from) || from.plusDays(366).isBefore(to)) {
            return ok(reply);
        }
        List<String> seen = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (JsonObject shift : shiftsOn(account(user), d)) {
                if (!seen.contains(str(shift, "id"))) {
                    seen.add(str(shift, "id"));
                    JsonObject s = new JsonObject();
                    s.addProperty("idCa", str(shift, "id"));
                    s.addProperty("TenCa", str(shift, "name"));
                    reply.add(s);
                }
            }
        }
        return ok(reply);
    }

    // ---------------------------------------------------------------- requests

    private Reply reasons(String name, String idKey) {
        JsonArray reply = new JsonArray();
        for (JsonElement e : array(name)) {
            JsonObject reason = new JsonObject();
            reason.addProperty(idKey, str(e.getAsJsonObject(), "id"));
            reason.addProperty("LyDo", str(e.getAsJsonObject(), "name"));
            reply.add(reason);
        }
        return ok(reply);
    }

    /**
     * 1 stored, 2 the same request (user, dates, shift) is already stored, 0 invalid.
     */
    private Reply dayOff(Map<String, String> q, boolean byShift) {
        JsonObject user = user(q.get("idNhanVien"));
        LocalDate from = parseDate(q.get("TuNgay"));
        LocalDate to = parseDate(q.get("DenNgay"));
        String reasonId = value(q, "idLyDoNghi");
        String shiftId = byShift ? value(q, "idCa") : "";
        if (user == null || from == null || to == null || to.isBefore(from)
                || find(array("dayOffReasons"), "id", reasonId) == null
                || (byShift && !isShiftOf(account(user), shiftId))) {
            return result(0);
        }
        String userId = str(user, "id");
        String type = byShift ? "shift" : "days";
        for (JsonElement e : array("dayOffRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "userId").equals(userId) && str(r, "type").equals(type)
                    && str(r, "from").equals(from.format(DATE)) && str(r, "to").equals(to.format(DATE))
                    && str(r, "shiftId").equals(shiftId)) {
                return result(2);
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("userId", userId);
        request.addProperty("type", type);
        request.addProperty("from", from.format(DATE));
        request.addProperty("to", to.format(DATE));
        request.addProperty("shiftId", shiftId);
        request.addProperty("reasonId", reasonId);
        request.addProperty("content", value(q, "NoiDung"));
        request.addProperty("createdAt", LocalDateTime.now().format(STAMP));
        array("dayOffRequests").add(request);
        return result(1);
    }

    /**
     * Loai 1 is coming late, 2 leaving early. 1 stored, 2 the same request (user, day, shift,
     * type) is already stored, 0 invalid.
     */
    private Reply late(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVien"));
        LocalDate day = parseDate(q.get("Ngay"));
        String type = value(q, "Loai");
        String reasonId = value(q, "idLyDoDiTreVeSom");
        String shiftId = value(q, "idCa");
        LocalTime time = parseTime(value(q, "Gio") + ":" + value(q, "Phut"));
        if (user == null || day == null || time == null || !(type.equals("1") || type.equals("2"))
                || find(array("lateReasons"), "id", reasonId) == null
                || !isShiftOf(account(user), shiftId)) {
            return result(0);
        }
        String userId = str(user, "id");
        for (JsonElement e : array("lateRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "userId").equals(userId) && str(r, "date").equals(day.format(DATE))
                    && str(r, "shiftId").equals(shiftId) && str(r, "type").equals(type)) {
                return result(2);
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("userId", userId);
        request.addProperty("date", day.format(DATE));
        request.addProperty("type", type);
        request.addProperty("time", time.format(TIME));
        request.addProperty("shiftId", shiftId);
        request.addProperty("reasonId", reasonId);
        request.addProperty("content", value(q, "NoiDung"));
        request.addProperty("createdAt", LocalDateTime.now().format(STAMP));
        array("lateRequests").add(request);
        return result(1);
    }

    // ---------------------------------------------------------------- report

    /**
     * One row per day of the month: first check-in, last check-out, hours worked over the day's
     * finished records, and work units (hours over shift length, at most 1 per shift).
     */
    private Reply reportDetail(Map<String, String> q) {
        YearMonth month;
        try {
            month = YearMonth.of(Integer.parseInt(value(q, "Nam").trim()), Integer.parseInt(value(q, "Thang").trim()));
        } catch (RuntimeException e) {
            return badRequest("Thang and Nam must be numbers");
        }
        JsonObject user = user(q.get("idNhanVien"));
        String userId = user == null ? "" : str(user, "id");
        JsonObject account = user == null ? null : account(user);
        JsonArray reply = new JsonArray();
        for (int dayOfMonth = 1; dayOfMonth <= month.lengthOfMonth(); dayOfMonth++) {
            String date = month.atDay(dayOfMonth).format(DATE);
            LocalDateTime firstIn = null;
            LocalDateTime lastOut = null;
            double hours = 0;
            double units = 0;
            for (JsonElement e : array("records")) {
                JsonObject r = e.getAsJsonObject();
                if (!str(r, "userId").equals(userId) || !str(r, "date").equals(date)) {
                    continue;
                }
                LocalDateTime in = stamp(r, "checkIn");
                LocalDateTime out = stamp(r, "checkOut");
                if (in != null && (firstIn == null || in.isBefore(firstIn))) {
                    firstIn = in;
                }
                if (out != null && (lastOut == null || out.isAfter(lastOut))) {
                    lastOut = out;
                }
                if (in != null && out != null && out.isAfter(in)) {
                    double worked = Duration.between(in, out).getSeconds() / 3600.0;
                    hours += worked;
                    double length = shiftHours(account == null || !account.has("shifts") ? null
                            : find(account.getAsJsonArray("shifts"), "id", str(r, "shiftId")));
                    units += length > 0 ? Math.min(1.0, worked / length) : 1.0;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("Ngay", date);
            row.addProperty("GioVao", firstIn == null ? "" : firstIn.format(TIME));
            row.addProperty("GioRa", lastOut == null ? "" : lastOut.format(TIME));
            row.addProperty("GioLam", String.format(Locale.US, "%.2f", hours));
            row.addProperty("SoCong", String.format(Locale.US, "%.2f", units));
            reply.add(row);
        }
        return ok(reply);
    }

    private static LocalDateTime stamp(JsonObject record, String event) {
        if (!has(record, event)) {
            return null;
        }
        try {
            return LocalDateTime.parse(str(record.getAsJsonObject(event), "time"), STAMP);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static double shiftHours(JsonObject shift) {
        if (shift == null) {
            return 0;
        }
        LocalTime start = parseTime(str(shift, "start"));
        LocalTime end = parseTime(str(shift, "end"));
        if (start == null || end == null) {
            return 0;
        }
        long minutes = Duration.between(start, end).toMinutes();
        if (minutes <= 0) {
            minutes += 24 * 60;
        }
        return minutes / 60.0;
    }

    // ---------------------------------------------------------------- salary

    /**
     * The user's salaries; a user without any gets one item carrying the message.
     */
    private Reply salaryList(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVien"));
        String userId = user == null ? "" : str(user, "id");
        JsonArray reply = new JsonArray();
        for (JsonElement e : array("salaries")) {
            if (str(e.getAsJsonObject(), "userId").equals(userId)) {
                reply.add(salary(e.getAsJsonObject()));
            }
        }
        if (reply.size() == 0) {
            JsonObject message = salary(new JsonObject());
            message.addProperty("message", str(data, "noSalaryMessage"));
            reply.add(message);
        }
        return ok(reply);
    }

    private Reply salaryDetail(Map<String, String> q) {
        JsonObject user = user(q.get("idNhanVien"));
        String userId = user == null ? "" : str(user, "id");
        for (JsonElement e : array("salaries")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "userId").equals(userId) && str(s, "idBangLuong").equals(value(q, "idBangLuong"))) {
                return ok(salary(s));
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    /**
     * A SalaryModel as JSON: the app builds it without a constructor, so every string and list is
     * sent, never left out. "message" is sent only for the no-salary item.
     */
    private static JsonObject salary(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"idBangLuong", "TenBangLuong", "NgayApDung", "ThucNhan", "NgayTao", "LuongChinh"}) {
            o.addProperty(key, str(s, key));
        }
        o.add("lstCongThem", copyItems(s, "lstCongThem", "TenCongThem"));
        o.add("lstGiamTru", copyItems(s, "lstGiamTru", "TenGiamTru"));
        o.add("lstCacCotCoSo", copyItems(s, "lstCacCotCoSo", "TenCoSo"));
        return o;
    }

    private static JsonArray copyItems(JsonObject s, String listKey, String nameKey) {
        JsonArray items = new JsonArray();
        if (s.has(listKey) && s.get(listKey).isJsonArray()) {
            for (JsonElement e : s.getAsJsonArray(listKey)) {
                JsonObject item = new JsonObject();
                item.addProperty(nameKey, str(e.getAsJsonObject(), nameKey));
                item.addProperty("GiaTri", str(e.getAsJsonObject(), "GiaTri"));
                items.add(item);
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- notifications

    private Reply notifications(Map<String, String> q) {
        String userId = value(q, "idNhanVien");
        JsonArray reply = new JsonArray();
        for (JsonElement e : array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "userId").equals(userId)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(n, "id"));
                item.addProperty("title", str(n, "title"));
                item.addProperty("contents", str(n, "contents"));
                item.addProperty("isRead", num(n, "isRead", 0).intValue());
                reply.add(item);
            }
        }
        return ok(reply);
    }

    /**
     * Marks the user's notifications with the given ids (joined with "_") read.
     */
    private Reply markRead(String userId, String ids) {
        if (user(userId) == null || ids == null) {
            return result(0);
        }
        List<String> wanted = new ArrayList<>();
        for (String id : ids.split("_")) {
            if (!id.trim().isEmpty()) {
                wanted.add(id.trim());
            }
        }
        for (JsonElement e : array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "userId").equals(userId) && wanted.contains(str(n, "id"))) {
                n.addProperty("isRead", 1);
            }
        }
        return result(1);
    }

    // ---------------------------------------------------------------- reminders

    private Reply nextReminderAfterPush(Map<String, String> q) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime after = parseDateTime(value(q, "NgayGio"));
        // A late alarm must not bring back reminders already past.
        return nextReminder(q.get("idNhanVien"), after == null || after.isBefore(now) ? now : after);
    }

    /**
     * The first shift start or end strictly after the given time within two weeks, skipping a
     * start already checked in and an end already checked out. No such event answers null.
     */
    private Reply nextReminder(String userId, LocalDateTime after) {
        JsonObject user = user(userId);
        if (user == null) {
            return ok(JsonNull.INSTANCE);
        }
        JsonObject account = account(user);
        LocalDateTime bestTime = null;
        String bestType = null;
        JsonObject bestShift = null;
        for (int i = -1; i <= REMINDER_DAYS_AHEAD; i++) {
            LocalDate day = after.toLocalDate().plusDays(i);
            for (JsonObject shift : shiftsOn(account, day)) {
                LocalTime startTime = parseTime(str(shift, "start"));
                LocalTime endTime = parseTime(str(shift, "end"));
                if (bool(shift, "dayOff") || startTime == null || endTime == null) {
                    continue;
                }
                LocalDateTime start = day.atTime(startTime);
                LocalDateTime end = day.atTime(endTime);
                if (!end.isAfter(start)) {
                    end = end.plusDays(1);
                }
                JsonObject record = record(str(user, "id"), day, str(shift, "id"));
                if (start.isAfter(after) && record == null && (bestTime == null || start.isBefore(bestTime))) {
                    bestTime = start;
                    bestType = REMIND_START;
                    bestShift = shift;
                }
                if (end.isAfter(after) && (record == null || !has(record, "checkOut"))
                        && (bestTime == null || end.isBefore(bestTime))) {
                    bestTime = end;
                    bestType = REMIND_END;
                    bestShift = shift;
                }
            }
        }
        if (bestTime == null) {
            return ok(JsonNull.INSTANCE);
        }
        boolean start = REMIND_START.equals(bestType);
        String shiftName = str(bestShift, "name");
        JsonObject reply = new JsonObject();
        reply.addProperty("Gio", bestTime.format(DATE_TIME));
        reply.addProperty("LoaiNhacNho", bestType);
        reply.addProperty("NoiDung", (start ? "Giờ vào " : "Giờ kết thúc ") + shiftName + ": "
                + bestTime.format(TIME) + (start ? ". Nhớ check in." : ". Nhớ check out."));
        reply.addProperty("idCa", str(bestShift, "id"));
        reply.addProperty("TenCa", shiftName);
        reply.addProperty("TieuDe", start ? "Nhắc nhở check in" : "Nhắc nhở check out");
        return ok(reply);
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray array(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private JsonObject user(String id) {
        return id == null ? null : find(array("users"), "id", id);
    }

    private JsonObject account(JsonObject user) {
        return find(array("accounts"), "code", str(user, "account"));
    }

    private static boolean isShiftOf(JsonObject account, String shiftId) {
        return account != null && account.has("shifts") && find(account.getAsJsonArray("shifts"), "id", shiftId) != null;
    }

    /**
     * The account's shifts planned for that weekday (weekPlan keys MON..SUN), in plan order.
     */
    private static List<JsonObject> shiftsOn(JsonObject account, LocalDate day) {
        List<JsonObject> shifts = new ArrayList<>();
        if (account == null || !account.has("weekPlan") || !account.has("shifts")) {
            return shifts;
        }
        JsonElement plan = account.getAsJsonObject("weekPlan").get(day.getDayOfWeek().name().substring(0, 3));
        if (plan == null || !plan.isJsonArray()) {
            return shifts;
        }
        for (JsonElement id : plan.getAsJsonArray()) {
            JsonObject shift = find(account.getAsJsonArray("shifts"), "id", id.getAsString());
            if (shift != null) {
                shifts.add(shift);
            }
        }
        return shifts;
    }

    private JsonObject record(String userId, LocalDate day, String shiftId) {
        String date = day.format(DATE);
        for (JsonElement e : array("records")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "userId").equals(userId) && str(r, "date").equals(date) && str(r, "shiftId").equals(shiftId)) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    private static Number num(JsonObject o, String key, Number fallback) {
        return has(o, key) ? o.get(key).getAsNumber() : fallback;
    }

    private static boolean bool(JsonObject o, String key) {
        return has(o, key) && o.get(key).getAsBoolean();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static String partText(Map<String, MultipartParser.Part> parts, String name) {
        MultipartParser.Part part = parts.get(name);
        return part == null ? null : part.text().trim();
    }

    private static Double parseDouble(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static LocalDate parseDate(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim(), DATE_IN);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDateTime parseDateTime(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text.trim(), DATE_TIME_IN);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalTime parseTime(String text) {
        try {
            return text == null ? null : LocalTime.parse(text.trim(), TIME_IN);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
