/*
 * Stand-in for the library's seat server (the "Clicker" server), which can't be had here.
 * A small HTTP server on 127.0.0.1 with real, in-memory state seeded from seed.json beside this
 * file: libraries, users, rooms and seats, stations, beacons, tag and QR registrations, phone
 * registrations, push tokens and messages, library apps, practice spaces and profile images.
 * It serves each path the app calls, with the keys the app reads, computed from that state and
 * from what the app sends. Each library's l_clicker_url is this server's address followed by
 * the library id, so every path the app builds from it lands here.
 */
package seatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Loads seed.json into one JSON tree, marks each user's seat with a holder, and serves HTTP on a
 * loopback port (0 picks a free one, which url() reads back). Each request's query, plus the text
 * parts of a multipart body, becomes one map; under this object's lock the first path segment
 * picks the library and route matches the rest case-insensitively, reading and changing the shared
 * tree. A file part waits under the key "upload" until a profile-upload request renames it. Null
 * from a handler gives 404, bytes a PNG, a String HTML, other results JSON, and an exception 500.
 */
public class SeatServer {
    static final String ENCODE_START = "AiZdoAGnNMyVmibRH";
    static final String ENCODE_STOP = "HvEDbxxKwrtyHTJLbxzu";

    private final HttpServer http;
    private final JSONObject state;
    private final Map<String, byte[]> profileImages = new HashMap<>();
    private int qrCounter = 0;

    public SeatServer(int port) throws Exception {
        try (InputStream in = SeatServer.class.getResourceAsStream("seed.json")) {
            state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject lib : each(state.optJSONArray("libraries"))) {
            for (JSONObject user : each(lib.getJSONArray("users"))) {
                JSONObject seat = seat(lib, user.optString("seat"));
                if (seat != null) seat.put("holder", user.getString("id"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SeatServer start() throws Exception {
        return new SeatServer(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The library-list address that AlmevexGlobal.g_clicker_librarysevice_user_list points at. */
    public String libraryListUrl() {
        return url() + "/clicker/GetClickerLibraryLists";
    }

    public String libraryUrl(String id) {
        return url() + "/" + id;
    }

    public void stop() {
        http.stop(0);
    }

    /** How many times a smart card's account and QR code were asked for. */
    public synchronized int cardRequests() {
        return qrCounter;
    }

    /** The state of one library, as the server holds it now. */
    public synchronized JSONObject library(String id) throws Exception {
        for (JSONObject lib : each(state.getJSONArray("libraries"))) {
            if (lib.getString("id").equals(id)) return lib;
        }
        return null;
    }

    public synchronized JSONObject user(String library, String id) {
        try {
            return find(library(library).getJSONArray("users"), "id", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (ex.getRequestHeaders().getFirst("Content-Type") != null && ex.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/")) {
            q.putAll(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, q));
        }
        String path = ex.getRequestURI().getPath();
        Object out;
        try {
            synchronized (this) {
                if (path.equalsIgnoreCase("/clicker/GetClickerLibraryLists")) {
                    out = libraryList();
                } else {
                    String[] parts = path.split("/", 3);
                    JSONObject lib = parts.length > 1 ? library(parts[1]) : null;
                    out = lib == null ? null : route(lib, parts.length > 2 ? "/" + parts[2] : "/", q);
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (out == null) {
            send(ex, 404, "text/plain", ("not served by the seat-server stand-in: " + path).getBytes(StandardCharsets.UTF_8));
        } else if (out instanceof byte[]) {
            send(ex, 200, "image/png", (byte[]) out);
        } else if (out instanceof String) {
            send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(JSONObject lib, String path, Map<String, String> q) throws Exception {
        String p = path.toLowerCase();
        String tail = path.substring(path.lastIndexOf('/') + 1);
        boolean eng = "true".equals(q.get("Eng"));
        if (p.equals("/clicker/getmyinformation")) return myInformation(lib, q);
        if (p.equals("/clicker/getclickerclientlibraryinformation")) {
            JSONObject config = new JSONObject(lib.getJSONObject("config").toString());
            config.put("_Model_lg_clicker_media_room_brief_list", rooms(lib, "media", ""));
            config.put("_Model_lg_clicker_locker_room_brief_list", rooms(lib, "locker", ""));
            return config;
        }
        if (p.equals("/clicker/getclickerreadingrooms")) {
            String group = q.getOrDefault("groupcode", "");
            return new JSONObject().put("_Model_lg_clicker_reading_room_brief_list", rooms(lib, "reading", group))
                    .put("_Model_lg_clicker_media_room_brief_list", rooms(lib, "media", group))
                    .put("_Model_lg_clicker_locker_room_brief_list", rooms(lib, "locker", group));
        }
        if (p.startsWith("/clicker/getorderedseatobjects/")) {
            JSONObject room = find(lib.getJSONArray("rooms"), "id", tail);
            JSONArray list = new JSONArray();
            if (room != null) {
                for (JSONObject seat : each(room.getJSONArray("seats"))) {
                    list.put(new JSONObject().put("l_id", seat.getString("id")).put("l_seat_number", seat.getString("number"))
                            .put("l_uid", seat.optString("uid")).put("l_qr", seat.optString("qr")));
                }
            }
            return new JSONObject().put("_Model_lg_clicker_for_compact_object_list", list);
        }
        if (p.equals("/clicker/getclickerstations")) {
            JSONArray list = new JSONArray();
            for (JSONObject st : each(lib.getJSONArray("stations"))) {
                list.put(new JSONObject().put("l_id", st.getString("id")).put("l_room_name", st.getString("name"))
                        .put("l_uid", st.optString("uid")).put("l_qr", st.optString("qr")));
            }
            return new JSONObject().put("_Model_clicker_station", list);
        }
        if (p.startsWith("/rfid/setclickeruid/") || p.startsWith("/rfid/setclickerqr/")) {
            JSONObject target = seat(lib, tail);
            if (target == null) target = find(lib.getJSONArray("stations"), "id", tail);
            String value = p.startsWith("/rfid/setclickeruid/") ? q.getOrDefault("Uid", "") : q.getOrDefault("Qr", "");
            boolean ok = target != null && !value.isEmpty();
            if (ok) target.put(p.startsWith("/rfid/setclickeruid/") ? "uid" : "qr", value);
            return new JSONObject().put("success", ok);
        }
        if (p.startsWith("/account/requestclicker")) return smartCard(lib, p, q, eng);
        if (p.equals("/clicker/extendreadingseat")) {
            JSONObject user = auth(lib, q.get("strUserId"), q.get("strUserPass"));
            if (user == null) return status("1", eng ? "Check your ID and password." : "아이디 또는 비밀번호를 확인해 주세요.");
            if (!user.optString("seat").equals(q.get("strId")) || user.optString("seat").isEmpty())
                return status("1", eng ? "You have no seat to extend." : "연장할 좌석이 없습니다.");
            user.put("extended", user.optInt("extended") + 1);
            return status("0", "");
        }
        if (p.equals("/clicker/getclickertoken")) {
            JSONObject user = find(lib.getJSONArray("users"), "id", decode(q.get("UserId")));
            if (user == null) return status("1", "unknown user");
            String token = Long.toHexString(System.nanoTime());
            user.put("token", token);
            return status("0", "").put("l_token", token);
        }
        if (p.equals("/clicker/wifiaction")) {
            JSONObject user = auth(lib, q.get("UserId"), q.get("UserPass"));
            if (user == null) return status("1", eng ? "Check your ID and password." : "아이디 또는 비밀번호를 확인해 주세요.");
            JSONArray wifi = lib.getJSONArray("wifi");
            for (int i = 0; i < wifi.length(); i++) {
                if (wifi.getString(i).equals(q.get("Wifi"))) {
                    user.put("wifiConfirmed", q.get("Wifi"));
                    return status("0", "");
                }
            }
            return status("1", (eng ? "Not a library Wi-Fi: " : "도서관 와이파이가 아닙니다: ") + q.getOrDefault("Wifi", ""));
        }
        if (p.equals("/beacon/doclickerwifiaction")) {
            JSONObject user = auth(lib, q.get("UserId"), q.get("UserPass"));
            String message = user == null ? (eng ? "Check your ID and password." : "아이디 또는 비밀번호를 확인해 주세요.")
                    : (eng ? "Gate confirmed: " : "출입 인증되었습니다: ") + q.getOrDefault("GroupCode", "");
            if (user != null) user.put("gateConfirmed", q.getOrDefault("GroupCode", ""));
            return new JSONObject().put("l_communication_task", "wificonfirm").put("l_communication_message", message);
        }
        if (p.equals("/beacon/doclickerbeaconaction")) return beacon(lib, q);
        if (p.equals("/pushservice")) {
            JSONObject user = find(lib.getJSONArray("users"), "id", decode(q.get("userid")));
            if (user == null) return new JSONObject().put("success", "false");
            user.put("pushToken", q.getOrDefault("pushid", ""));
            return new JSONObject().put("success", "true");
        }
        if (p.equals("/pushservice/getmypushmessage")) {
            String id = decode(q.get("Userid"));
            JSONArray list = new JSONArray();
            for (JSONObject m : each(lib.getJSONArray("pushMessages"))) {
                if (m.getString("userid").equals(id)) {
                    list.put(new JSONObject().put("PushStringId", m.getString("date") + "_" + list.length())
                            .put("PushStringTitle", m.getString("title")).put("PushStringMessage", m.getString("message")));
                }
            }
            return new JSONObject().put("_MyPushData", list);
        }
        if (p.equals("/account/mobileinfoagree")) {
            JSONObject user = find(lib.getJSONArray("users"), "id", decode(q.get("struserid")));
            String check = q.getOrDefault("strcheck", "");
            if (user != null) user.put("infoAgree", check);
            return new JSONObject().put("success", String.valueOf(user != null && !check.isEmpty()));
        }
        if (p.equals("/sponge/getuserapps")) {
            JSONArray list = new JSONArray();
            for (JSONObject app : each(lib.getJSONArray("apps"))) {
                boolean isApp = app.getString("type").equals("1");
                list.put(new JSONObject().put("l_id", app.getString("id")).put("l_title", app.getString("title"))
                        .put("l_note", app.getString("note")).put("l_image", app.optString("image"))
                        .put("l_type_app", app.getString("type")).put("l_flag_use", app.getBoolean("use"))
                        .put("l_link_android", isApp ? app.getString("link") : "").put("l_link_android_tablet", isApp ? app.getString("link") : "")
                        .put("l_link_url", isApp ? "" : app.getString("link")).put("l_namespace_android", app.getString("namespace")));
            }
            return new JSONObject().put("_Model_lg_sponge_library_app", list);
        }
        if (p.equals("/sponge/getuserappscountupdate")) {
            JSONObject app = find(lib.getJSONArray("apps"), "id", q.getOrDefault("strid", ""));
            if (app != null) app.put("count", app.optInt("count") + 1);
            return new JSONObject().put("success", String.valueOf(app != null));
        }
        if (p.equals("/clicker/getspaceroomlist")) {
            JSONArray list = new JSONArray();
            for (JSONObject space : each(lib.getJSONArray("spaces"))) {
                list.put(new JSONObject().put("l_id", space.getString("id")).put("l_order", space.getString("order"))
                        .put("l_room_name", space.getString("name")));
            }
            return new JSONObject().put("_SpaceList", list);
        }
        if (p.equals("/account/clickerprofileupload/") || p.equals("/account/clickerprofileupload")) {
            JSONObject user = auth(lib, q.get("id"), q.get("pw"));
            if (user == null || !profileImages.containsKey("upload")) return "fail";
            String name = user.getString("id") + "_" + System.currentTimeMillis() + ".png";
            profileImages.put(name, profileImages.remove("upload"));
            user.put("profileImage", name);
            return "ok";
        }
        if (p.startsWith("/profileupload/")) return profileImages.get(tail);
        if (p.startsWith("/clicker/users/") && tail.startsWith("clicker_user_logo")) return logo(lib.getString("id"));
        if (p.startsWith("/clicker/userseatmobile/")) {
            JSONObject room = find(lib.getJSONArray("rooms"), "id", tail);
            if (room == null) return null;
            StringBuilder html = new StringBuilder("<html><body><h1>" + room.getString("name") + "</h1><ul>");
            for (JSONObject seat : each(room.getJSONArray("seats"))) {
                html.append("<li>").append(seat.getString("number")).append(seat.has("holder") ? " 사용중" : " 빈자리").append("</li>");
            }
            return html.append("</ul></body></html>").toString();
        }
        return null;
    }

    private JSONObject libraryList() throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject lib : each(state.getJSONArray("libraries"))) {
            list.put(new JSONObject().put("l_id", lib.getString("id")).put("l_clicker_library_title", lib.getString("title"))
                    .put("l_clicker_url", url() + "/" + lib.getString("id")));
        }
        return new JSONObject().put("_Model_LibraryService_Clicker", list);
    }

    private JSONObject myInformation(JSONObject lib, Map<String, String> q) throws Exception {
        JSONObject user = auth(lib, q.get("userid"), q.get("userpass"));
        if (user == null) return status("1", "아이디 또는 비밀번호가 일치하지 않습니다.<br />다시 확인해 주세요.");
        JSONObject seat = seat(lib, user.optString("seat"));
        JSONObject room = seat == null ? null : roomOf(lib, seat.getString("id"));
        return status("0", "").put("l_clicker_user_id", user.getString("id")).put("l_clicker_user_password", "")
                .put("l_clicker_user_name", user.getString("name")).put("l_clicker_user_phone", user.optString("phone"))
                .put("l_clicker_user_barcode", user.getString("barcode")).put("g_clicker_user_passport_state", "2")
                .put("l_clicker_user_level", user.getString("level")).put("l_user_status", user.getString("status"))
                .put("g_is_clicker_admin", user.getString("admin")).put("l_clicker_user_info_agree", user.optString("infoAgree"))
                .put("l_clicker_user_seat_id", seat == null ? "" : seat.getString("id"))
                .put("l_clicker_user_seat_name", seat == null ? "" : room.getString("name") + " " + seat.getString("number") + "번")
                .put("l_clicker_user_seat_beacon", room == null ? "" : room.getString("beaconValidation"));
    }

    private JSONObject smartCard(JSONObject lib, String p, Map<String, String> q, boolean eng) throws Exception {
        JSONObject user = auth(lib, q.get("l_user_id"), q.get("l_user_pass"));
        String phone = decode(q.getOrDefault("l_user_phone_uid", ""));
        JSONObject out = new JSONObject().put("almevexAccountErrorMessage", "");
        if (user == null) {
            return out.put("almevexAccountSuccess", "0").put("almevexAccountLogon", "fail")
                    .put("almevexAccountErrorMessage", eng ? "Check your ID and password." : "아이디 또는 비밀번호를 확인해 주세요.");
        }
        String registered = user.optString("phoneUid");
        if (p.endsWith("appsignin")) {
            if (!registered.isEmpty() && !registered.equals(phone)) {
                return out.put("almevexAccountLogon", "fail").put("almevexAccountPhoneUid", registered).put("almevexAccountPhoneValid", "0")
                        .put("almevexAccountErrorMessage", eng ? "Registered on another device." : "다른 기기에 등록되어 있습니다.");
            }
            user.put("phoneUid", phone);
            return out.put("almevexAccountLogon", "ok").put("almevexAccountPhoneUid", phone).put("almevexAccountPhoneValid", "1");
        }
        if (p.endsWith("appsignout")) {
            if (registered.isEmpty() || !registered.equals(phone)) {
                return out.put("almevexAccountSuccess", "0")
                        .put("almevexAccountErrorMessage", eng ? "This device is not registered." : "이 기기로 등록된 정보가 없습니다.");
            }
            user.put("phoneUid", "");
            return out.put("almevexAccountSuccess", "1");
        }
        qrCounter++;
        return out.put("almevexAccountSuccess", "1").put("almevexAccountPhoneUid", registered)
                .put("almevexAccountPhoneValid", registered.equals(phone) ? "1" : "0")
                .put("almevexAccountUserid", user.getString("id")).put("almevexAccountName", user.getString("name"))
                .put("almevexAccountUseridQr", user.getString("barcode") + "-" + new SimpleDateFormat("HHmmss").format(new Date()) + "-" + qrCounter)
                .put("almevexAccountDepart", user.optString("depart")).put("almevexAccountDepartName", user.optString("depart"))
                .put("almevexAccountStatusName", user.getString("status")).put("almevexAccountStatuscode", user.optString("statusCode", "1"))
                .put("almevexAccountUserlevelname", user.optString("levelName"))
                .put("almevexAccountProfileimage", user.optString("profileImage")).put("almevexAccountPhotoNotClick", user.optBoolean("photoNotClick", false));
    }

    private JSONObject beacon(JSONObject lib, Map<String, String> q) throws Exception {
        JSONObject user = auth(lib, q.get("UserId"), q.get("UserPass"));
        JSONObject found = null;
        for (JSONObject b : each(lib.getJSONArray("beacons"))) {
            if (b.getString("major").equals(q.get("Major")) && b.getString("minor").equals(q.get("Minor"))) found = b;
        }
        JSONObject out = new JSONObject().put("l_communication_clicker_id", "").put("l_communication_clicker_roomname", "")
                .put("l_communication_clicker_type", "").put("l_communication_beacon_id", "").put("l_communication_clicker_group_code", "")
                .put("l_communication_on_seat", user == null ? "" : user.optString("seat"));
        if (user == null) return out.put("l_communication_status", "0").put("l_communication_task", "").put("l_communication_message", "아이디 또는 비밀번호를 확인해 주세요.");
        if (found == null) return out.put("l_communication_status", "0").put("l_communication_task", "").put("l_communication_message", "등록되지 않은 비콘입니다.");
        JSONObject room = null;
        for (JSONObject r : each(lib.getJSONArray("rooms"))) {
            if (r.getString("groupCode").equals(found.getString("group")) && room == null) room = r;
        }
        user.put("beaconConfirmed", found.getString("id"));
        return out.put("l_communication_status", "1").put("l_communication_task", "g").put("l_communication_message", "비콘이 확인되었습니다.")
                .put("l_communication_beacon_id", found.getString("id")).put("l_communication_clicker_group_code", found.getString("group"))
                .put("l_communication_clicker_id", room == null ? "" : room.getString("id"))
                .put("l_communication_clicker_roomname", room == null ? "" : room.getString("name"))
                .put("l_communication_clicker_type", "1").put("l_communication_clicker_group_roomname", room == null ? "" : room.getString("name"));
    }

    private JSONArray rooms(JSONObject lib, String type, String group) throws Exception {
        JSONArray list = new JSONArray();
        int order = 0;
        for (JSONObject room : each(lib.getJSONArray("rooms"))) {
            if (!room.getString("type").equals(type) || (!group.isEmpty() && !room.getString("groupCode").equals(group))) continue;
            int count = room.getJSONArray("seats").length();
            int occupied = 0;
            for (JSONObject seat : each(room.getJSONArray("seats"))) if (seat.has("holder")) occupied++;
            int percentage = count == 0 ? 0 : occupied * 100 / count;
            list.put(new JSONObject().put("l_id", room.getString("id")).put("l_room_name", room.getString("name"))
                    .put("l_order", String.valueOf(++order)).put("l_count", String.valueOf(count)).put("l_occupied", String.valueOf(occupied))
                    .put("l_open_mode", room.getString("openMode")).put("l_absent", String.valueOf(count - occupied))
                    .put("l_percentage", percentage + "%").put("l_class", type).put("l_location_note", room.optString("location"))
                    .put("l_tooltip", room.getString("name") + " " + occupied + "/" + count).put("l_percentage_integer", String.valueOf(percentage))
                    .put("l_group_code", room.getString("groupCode")).put("l_ip_group_permit", room.getString("ipPermit"))
                    .put("l_flag_beacon_validation", room.getString("beaconValidation")));
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject auth(JSONObject lib, String id, String password) throws Exception {
        JSONObject user = find(lib.getJSONArray("users"), "id", decode(id));
        // the app sends "&" in a login password as the full-width "＆"
        return user != null && user.getString("password").equals(decode(password).replace("＆", "&")) ? user : null;
    }

    private JSONObject seat(JSONObject lib, String id) throws Exception {
        JSONObject room = roomOf(lib, id);
        return room == null ? null : find(room.getJSONArray("seats"), "id", id);
    }

    private JSONObject roomOf(JSONObject lib, String seatId) throws Exception {
        for (JSONObject room : each(lib.getJSONArray("rooms"))) {
            if (find(room.getJSONArray("seats"), "id", seatId) != null) return room;
        }
        return null;
    }

    private static JSONObject status(String code, String message) throws Exception {
        return new JSONObject().put("l_communication_status", code).put("l_communication_message", message);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (JSONObject o : each(array)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static Iterable<JSONObject> each(JSONArray array) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** Reads a value sent plain or in the app's login encoding (one character, then 3 or 2 filler characters, reversed). */
    static String decode(String value) {
        if (value == null) return "";
        if (!value.startsWith(ENCODE_START) || !value.endsWith(ENCODE_STOP)) return value;
        String body = value.substring(ENCODE_START.length(), value.length() - ENCODE_STOP.length());
        StringBuilder out = new StringBuilder();
        for (int i = 0, pos = 0; pos < body.length(); i++) {
            out.append(body.charAt(pos));
            pos += i % 2 == 0 ? 4 : 3;
        }
        return out.reverse().toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // a value that is not URL-encoded stays as sent
            }
            map.put(key, value);
        }
        return map;
    }

    /** Text parts become parameters; a file part is kept as the pending upload. */
    private Map<String, String> multipart(String contentType, byte[] body, Map<String, String> q) {
        Map<String, String> map = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                synchronized (this) {
                    profileImages.put("upload", content.getBytes(StandardCharsets.ISO_8859_1));
                }
            } else {
                map.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] logo(String library) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(Math.abs(library.hashCode()) & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
