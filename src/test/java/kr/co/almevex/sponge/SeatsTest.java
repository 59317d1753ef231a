/*
 * Robolectric tests for seat selection: the room list, the Wi-Fi gate and IP-range rules, beacon
 * scanning, NFC and QR seat pages, practice rooms and Wi-Fi confirmation. openRooms and row give
 * each test a loaded room list. The beacon tests share beaconScanIntent, which enables Bluetooth
 * and GPS, picks the beacon room, grants the permissions and advances the clock until the scan
 * screen is started. Scan results go through the callback that the scan screen registered with the
 * shadow BLE scanner. Outcomes are read from the fake server's user record and from the intents
 * that each screen starts.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Rooms, beacons, NFC, QR, practice rooms, Wi-Fi confirm. */
@RunWith(RobolectricTestRunner.class)
public class SeatsTest extends AppTestBase {

    /**
     * Logs in, opens the seat menu from main, launches the rooms screen that main started, and
     * waits until the room adapter is set.
     */
    private ClickerRooms openRooms(String user, String pw) {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", user, pw);
        main.MenuClick("seat_true", "좌석배치도");
        ClickerRooms rooms = launch(ClickerRooms.class, nextStarted(main));
        ListView list = rooms.findViewById(R.id.roomList);
        waitFor(() -> list.getAdapter() != null);
        return rooms;
    }

    /**
     * Builds a new row view for a position. The view is not attached to the list, so it is only
     * read or passed to performItemClick.
     */
    private static View row(Activity act, int position) {
        ListView list = act.findViewById(R.id.roomList);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void roomsShowOccupancyAndAPickOnLibraryWifiOpensTheSeatMap() throws Exception {
        // The library Wi-Fi must be connected before the pick, because the gate check and the seat
        // map URL both use it.
        connectWifi("ALMEVEX-LIBRARY", "192.168.10.23", "00:11:22:33:44:55");
        ClickerRooms rooms = openRooms("user04", "pass&04");
        assertEquals(4, ((ListView) rooms.findViewById(R.id.roomList)).getAdapter().getCount());
        View first = row(rooms, 0);
        assertEquals("제1열람실", text(first, R.id.item_room_name));
        assertEquals("1", text(first, R.id.item_occupied));
        assertEquals("4", text(first, R.id.item_room_count));
        // Row 0 has 1 of 4 seats taken and a hidden status; row 2 shows Full and row 3 shows the
        // closed-room label.
        assertEquals(View.GONE, first.findViewById(R.id.item_room_status).getVisibility());
        assertEquals("Full", text(row(rooms, 2), R.id.item_room_status));
        assertEquals("휴실중", text(row(rooms, 3), R.id.item_room_status));

        ((ListView) rooms.findViewById(R.id.roomList)).performItemClick(first, 0, 0);
        // Picking room 0 confirms gate G1 for the user on the server before the seat map starts,
        // so the test waits for that first.
        waitFor(() -> "G1".equals(server.user("almevex", "user04").optString("gateConfirmed")));
        Intent seatMap = nextStarted(rooms);
        assertEquals(ClickerWebView.class.getName(), seatMap.getComponent().getClassName());
        ClickerWebView web = launch(ClickerWebView.class, seatMap);
        assertEquals("제1열람실", text(web, R.id.webviewTitle));
        assertTrue(loadedUrl(web).startsWith(server.libraryUrl("almevex") + "/Clicker/UserSeatMobile/R1?devicename=android"));
        // The seat map URL names room R1 and appends the connected SSID.
        assertTrue(loadedUrl(web).contains("&WiFi=ALMEVEX-LIBRARY"));

        rooms.findViewById(R.id.reloadBtnFrame).performClick();
        // Reload refetches the list, and it must come back with the same four rooms.
        waitFor(() -> ((ListView) rooms.findViewById(R.id.roomList)).getAdapter().getCount() == 4);
    }

    @Test
    public void ipRangeRules() throws Exception {
        connectWifi("ALMEVEX-LIBRARY", "192.168.10.23", "00:11:22:33:44:55");
        Activity act = launch(ClickerLanguage.class);
        // The rules accepted here are an exact address, wildcard octets, a dashed span in the last
        // octet, and a comma-separated list where any one entry may match. A span that excludes
        // the address, a list with no match, and an empty rule all fail.
        assertTrue(LC.IsValidIpRange(act, "192.168.10.23", "192.168.10.23"));
        assertTrue(LC.IsValidIpRange(act, "192.168.*.*", "192.168.10.23"));
        assertTrue(LC.IsValidIpRange(act, "192.168.10.20-30", "192.168.10.23"));
        assertFalse(LC.IsValidIpRange(act, "192.168.10.24-30", "192.168.10.23"));
        assertTrue(LC.IsValidIpRange(act, "10.0.0.1, 192.168.10.*", "192.168.10.23"));
        assertFalse(LC.IsValidIpRange(act, "10.0.0.1, 172.16.*.*", "192.168.10.23"));
        assertFalse(LC.IsValidIpRange(act, "", "192.168.10.23"));
        // The device's own Wi-Fi address is read from the connection set up at the top of the
        // test.
        assertEquals("192.168.10.23", LC.WifiIpAddress(act));
    }

    @Test
    public void withoutWifiNoRangeMatches() {
        Activity act = launch(ClickerLanguage.class);
        // With no Wi-Fi connected, even a rule of all wildcards fails, so the check depends on the
        // device's Wi-Fi state and not only on the address it is given.
        assertFalse(LC.IsValidIpRange(act, "*.*.*.*", "192.168.10.23"));
    }

    /**
     * Builds a 30-byte advertisement: the fixed header, a 16-byte id parsed two hex digits at a
     * time, then major and minor as big-endian 16-bit values and one final byte.
     */
    private ScanResult iBeacon(int major, int minor) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String uuid = "24ddf4118cf1440c87cde368daf9c93e";
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
        // Casting to byte keeps the low 8 bits. For major 100 and minor 7, bytes 25 to 28 become
        // 0x00, 0x64, 0x00 and 0x07; values above 65535 would lose their high bits.
        record[25] = (byte) (major >> 8); record[26] = (byte) major;
        record[27] = (byte) (minor >> 8); record[28] = (byte) minor;
        record[29] = (byte) 0xC5;
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The result has signal strength -60 and timestamp 0.
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:66"), ScanRecord.parseFromBytes(record), -60, 0);
    }

    private SeatListBleScan beaconScanFromRoomPick() {
        return launch(SeatListBleScan.class, beaconScanIntent());
    }

    private Intent beaconScanIntent() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // user02 picks row 1, a beacon room in group G2, which asks for scan permissions first.
        ClickerRooms rooms = openRooms("user02", "pass02");
        ((ListView) rooms.findViewById(R.id.roomList)).performItemClick(row(rooms, 1), 1, 1);
        String[] asked = shadowOf(rooms).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);
        // Permissions are granted on the application as well as in the results passed to the
        // callback, so later permission checks by the screen pass too.
        shadowOf(app).grantPermissions(asked);
        rooms.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The scan screen is started only after a delay, so the clock is advanced before reading
        // the started intent.
        advance(1600);
        Intent scan = nextStarted(rooms);
        assertEquals(SeatListBleScan.class.getName(), scan.getComponent().getClassName());
        assertEquals("G2", scan.getStringExtra("beacongroup"));
        return scan;
    }

    @Test
    public void beaconRoomScansAndSendsTheBeaconToTheServer() {
        SeatListBleScan scan = beaconScanFromRoomPick();
        // The first callback that the screen registered with the shadow scanner receives the
        // result, as the system would deliver it.
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(100, 7));
        // A beacon with major 100 and minor 7 is sent to the server, which confirms it as BC-G2-1.
        // The seat map then opens for room R2 with that beacon id.
        assertEquals("BC-G2-1", server.user("almevex", "user02").optString("beaconConfirmed"));
        Intent seatMap = nextStarted(scan);
        assertEquals(ClickerWebView.class.getName(), seatMap.getComponent().getClassName());
        assertEquals("BC-G2-1", seatMap.getStringExtra("beaconid"));
        assertEquals("R2", seatMap.getStringExtra("id"));
        // The record built above must parse back to major "100" and minor "7".
        assertEquals("100", LC.getMajor(iBeacon(100, 7).getScanRecord().getBytes()));
        assertEquals("7", LC.getMinor(iBeacon(100, 7).getScanRecord().getBytes()));
    }

    @Test
    public void aFailedBeaconCheckClosesTheScanAndNothingOpensAfterIt() {
        SeatListBleScan scan = beaconScanFromRoomPick();
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Stopping the server before the beacon arrives makes the check fail, and the scan screen
        // finishes.
        server.stop();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(100, 7));
        assertTrue(scan.isFinishing());
        // Advancing past the scan time lets any delayed task run. Every queued start is drained,
        // and none may be the seat map.
        advance(10100);
        for (Intent started = nextStarted(scan); started != null; started = nextStarted(scan)) {
            // Intents without a component compare as null, so implicit starts never match the
            // class name.
            assertNotEquals(ClickerWebView.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void withBluetoothOffTheScanTakesTheSkipPath() {
        Intent scanIntent = beaconScanIntent();
        // Bluetooth is switched off after the intent is built, so only the launched scan screen
        // sees it off. Disabling always-available BLE scanning removes the other way to scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        SeatListBleScan scan = launch(SeatListBleScan.class, scanIntent);
        // With no way to scan, the screen shows no enable dialog; it shows the not-found toast and
        // goes straight to the seat map.
        assertFalse(CDialog.isShowingDialog());
        assertEquals("이용가능한 Beacon을 탐색하지 못했습니다.", toastText());
        assertEquals(ClickerWebView.class.getName(), nextStarted(scan).getComponent().getClassName());
    }

    @Test
    public void aFailedRoomListCanBeReloaded() {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        main.MenuClick("seat_true", "좌석배치도");
        // commit writes the preference at once, so the rooms screen reads the closed library's
        // address and its request fails with the try-again toast.
        app.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE).edit().putString("clickerurl", server.libraryUrl("closed")).commit();
        ClickerRooms rooms = launch(ClickerRooms.class, nextStarted(main));
        waitFor(() -> rooms.getString(R.string.try_again_app).equals(toastText()));
        app.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE).edit().putString("clickerurl", server.libraryUrl("almevex")).commit();
        // With the address restored, reload fetches the four rooms.
        rooms.findViewById(R.id.reloadBtnFrame).performClick();
        ListView list = rooms.findViewById(R.id.roomList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void noBeaconWithinTheScanPeriodTakesTheSkipPath() {
        SeatListBleScan scan = beaconScanFromRoomPick();
        // When no result arrives before the scan time ends, the screen shows the toast and opens
        // room R2's seat map without a beacon.
        advance(10100);
        assertEquals("이용가능한 Beacon을 탐색하지 못했습니다.", toastText());
        Intent seatMap = nextStarted(scan);
        assertEquals(ClickerWebView.class.getName(), seatMap.getComponent().getClassName());
        assertEquals("R2", seatMap.getStringExtra("id"));
    }

    @Test
    public void nfcTagOpensTheNfcSeatPage() throws Exception {
        useLibrary("almevex", "알메벡스 중앙도서관");
        ActivityController<ClickerNFCRead> controller = Robolectric.buildActivity(ClickerNFCRead.class).setup();
        // The tag id bytes 0x1B and 0xC4 reach the page as the uppercase hex string 1BC4.
        Tag tag = Tag.createMockTag(new byte[]{0x1B, (byte) 0xC4}, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        // the system fills the tag into the intent that the screen registered for foreground dispatch
        shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // Sending the pending intent records an activity start, and feeding that intent back
        // through newIntent is how the screen receives the tag.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        Intent page = nextStarted(controller.get());
        assertEquals("1BC4", page.getStringExtra("nfctaguid"));
        ClickerWebView web = launch(ClickerWebView.class, page);
        assertTrue(loadedUrl(web).startsWith(server.libraryUrl("almevex") + "/Rfid/Search/1BC4?devicename=android"));
    }

    /**
     * Checks that the scanner activity was started, then returns a QR result to the screen;
     * SCAN_RESULT holds the scanned text.
     */
    private Intent scanned(Activity scanQr, String contents) {
        Intent capture = nextStarted(scanQr);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", capture.getComponent().getClassName());
        shadowOf(scanQr).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        return capture;
    }

    @Test
    public void qrTileScansAndOpensTheQrSeatPage() {
        useLibrary("almevex", "알메벡스 중앙도서관");
        ClickerMain main = launch(ClickerMain.class);
        main.MenuClick("qrcode_true", "QR 좌석");
        ScanQR scanQr = launch(ScanQR.class, nextStarted(main));
        scanned(scanQr, "QR-R1-3");
        Intent page = nextStarted(scanQr);
        // The scanned text goes to the seat page unchanged as the qrcodeuid extra, and the page
        // puts it into the URL path.
        assertEquals("QR-R1-3", page.getStringExtra("qrcodeuid"));
        ClickerWebView web = launch(ClickerWebView.class, page);
        assertEquals("QR 좌석", text(web, R.id.webviewTitle));
        assertTrue(loadedUrl(web).startsWith(server.libraryUrl("almevex") + "/Rfid/SearchQR/QR-R1-3?devicename=android"));

        // a visit code adds the user's id only for the library's own host
        logIn(web, "user01", "pass01");
        String visit = "/Clicker/DoAddVisitUser?userId=";
        // A code for the library's own host gets user01 appended to the visit path; the same path
        // on another host is loaded unchanged.
        assertEquals(server.libraryUrl("almevex") + visit + "user01", loadedUrl(launch(ClickerWebView.class, new Intent(page).putExtra("qrcodeuid", server.libraryUrl("almevex") + visit))));
        assertEquals("http://elsewhere.example" + visit, loadedUrl(launch(ClickerWebView.class, new Intent(page).putExtra("qrcodeuid", "http://elsewhere.example" + visit))));
    }

    @Test
    public void practiceRoomsListFromTheServerAndAPickOpensItsPage() {
        useLibrary("almevex", "알메벡스 중앙도서관");
        ClickerMain main = launch(ClickerMain.class);
        main.MenuClick("practiceroom_true", "연습실");
        ClickerSpaceList spaces = launch(ClickerSpaceList.class, nextStarted(main));
        assertEquals("연습실", text(spaces, R.id.title));
        ListView list = spaces.findViewById(R.id.Listview);
        waitFor(() -> list.getAdapter() != null);
        // The server lists two practice rooms. The second is the band room, and picking it puts
        // its section P2 into the page URL.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("밴드 연습실", text(second, R.id.listname));
        list.performItemClick(second, 1, 1);
        ClickerWebView web = launch(ClickerWebView.class, nextStarted(spaces));
        assertTrue(loadedUrl(web).contains("/Clicker/UserPracticeRoomActionMobile?") && loadedUrl(web).contains("spacesection=P2"));
    }

    @Test
    public void wifiConfirmTileShowsTheServerAnswer() throws Exception {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "user01", "pass01");
        main.MenuClick("wifi_true", "와이파이 인증");
        // With no Wi-Fi connected, the tile reports that the connection cannot be read.
        assertTrue(dialogText().startsWith("연결한 와이파이 정보를 확인할 수 없습니다."));

        connectWifi("CAFE-WIFI", "192.168.0.5", "00:11:22:33:44:55");
        main.MenuClick("wifi_true", "와이파이 인증");
        // A non-library SSID is rejected, and the message names it.
        assertEquals("도서관 와이파이가 아닙니다: CAFE-WIFI", dialogText());

        connectWifi("ALMEVEX-LIBRARY", "192.168.10.23", "00:11:22:33:44:55");
        main.MenuClick("wifi_true", "와이파이 인증");
        // On the library Wi-Fi, the tile shows the completion message and the server records the
        // SSID for the user.
        assertEquals(LC.getLocaleStringResource(R.string.seat_wifi_confirm_complete, main), dialogText());
        assertEquals("ALMEVEX-LIBRARY", server.user("almevex", "user01").optString("wifiConfirmed"));
    }
}
