/*
 * Scans for Bluetooth LE beacons and, depending on the screen that launched it, either confirms a
 * beacon with the server or carries on without one after a Wi-Fi check. onCreate copies intent
 * extras into fields, and UISetting then starts scanLeDevice. scanCallback passes each newly seen
 * beacon whose UUID matches a fixed value to ReadBeaconJson. ReadBeaconJson sets breakCheck when
 * the server reply confirms the beacon. The delayed timeout runnable reads that flag and calls
 * BeaconSkipAction only while it is still false. The same no-beacon path runs when the scan cannot
 * start at all.
 */
package kr.co.almevex.sponge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SeatListBleScan extends Activity {
    LCCommon LC = new LCCommon();
    private NewClickerDialog ShowAlert;
    String Tag = "CHECK!";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;

    String clickerUserID = "";
    String clickerUserPW = "";
    String searchpoint = "";
    String seatIpList = "";
    String gateConfirm = "";
    String strbeacongroup = "";
    String seatid = "";
    String viewtitle = "";

    String beaconID = "";
    String beaconGroup = "";
    String beaconTask = "";
    String beaconMsg = "";
    /**
     * Delay in milliseconds passed to postDelayed; when it expires, the scan stops and the
     * no-beacon fallback may run.
     */
    private static final long SCAN_PERIOD = 10000; //블루투스 스캔 10초동안

    /**
     * Holds one major/minor map per beacon already sent to the server, so repeated advertisements
     * are queried once. The match is on minor alone, so two beacons that share a minor but differ
     * in major count as one.
     */
    private ArrayList<HashMap<String, Object>> BleScanArray;

    /**
     * Set true once a server reply confirms a beacon; it keeps the timeout runnable from
     * navigating a second time and is the value ReadBeaconJson returns. Nothing in this class
     * resets it.
     */
    Boolean breakCheck = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LC.MenuSetting(this);
        // Registers this activity in the list ClickerMain keeps, and hands that same list to LC.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        clickerUserID = LC.GetUserRead(this, "userid"); //세션-사용자 아이디
        clickerUserPW = LC.GetUserRead(this, "userpassword"); //세션-사용자 비밀번호

        // Each extra replaces its empty-string default only when present, so the later equals
        // calls on these fields never see null.
        Intent intent = getIntent();
        if (intent.getStringExtra("searchpoint") != null) {
            searchpoint = intent.getStringExtra("searchpoint"); // 검색하고자 하는 위치를 판단
        }
        if (intent.getStringExtra("title") != null) {
            viewtitle = intent.getStringExtra("title");
        }
        if (intent.getStringExtra("id") != null) {
            seatid = intent.getStringExtra("id");
        }

        if(intent.getStringExtra("iplist") != null){
            seatIpList = intent.getStringExtra("iplist");
        }
        if(intent.getStringExtra("gateconfirm") != null){
            gateConfirm = intent.getStringExtra("gateconfirm");
        }
        if (intent.getStringExtra("beacongroup") != null) {
            strbeacongroup = intent.getStringExtra("beacongroup");
        }

        UISetting();

    }

    public void UISetting(){
        // getDefaultAdapter returns null on hardware without Bluetooth, and getBluetoothLeScanner
        // returns null while Bluetooth is off; either way the resulting exception lands in
        // scanLeDevice's generic catch and is treated as a scan that did not start.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A new list per UISetting call means duplicate tracking starts empty for each scan.
        BleScanArray = new ArrayList<HashMap<String, Object>>();

        scanLeDevice();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity goes away while the loading dialog from scanLeDevice
        // is still shown.
        if (CDialog.isShowingDialog()) {
            CDialog.hideLoading(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app comes back to the foreground, the task is cleared and ClickerMain is
        // started fresh, so the user does not resume this scan screen.
        if (((AlmevexGlobal) getApplication()).get(this).getAppStatus() == AlmevexGlobal.AppStatus.RETURNED_TO_FOREGROUND) {
            Intent intent = new Intent(this, ClickerMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void scanLeDevice() {
        try {
            LC.clickerToast(this,"비콘을 탐색합니다.");
            CDialog.showLoading(this);
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();


            // Starts with default settings and no filters; UUID filtering happens inside
            // scanCallback.
            mBluetoothLeScanner.startScan(scanCallback);

            // Handler() binds to the looper of the calling thread, here the UI thread from
            // onCreate. The runnable always stops the scan, but falls back only when no beacon was
            // confirmed and the activity is not already finishing. This avoids a second navigation
            // after ReadBeaconJson has moved on.
            new Handler().postDelayed(new Runnable() {
                //일정시간 후 검색 중지
                @Override
                public void run() {
                    if (CDialog.isShowingDialog()) {
                        CDialog.hideLoading(SeatListBleScan.this);
                    }
                    mBluetoothLeScanner.stopScan(scanCallback);

                    if (!breakCheck && !isFinishing()) {
                        LC.clickerToast(SeatListBleScan.this, "이용가능한 Beacon을 탐색하지 못했습니다.");
                        BeaconSkipAction();
                    }
                }
            }, SCAN_PERIOD);
        } catch (SecurityException e) {
            // The scanner is still null if the failure came before it was obtained, so stopScan is
            // guarded.
            if(mBluetoothLeScanner != null){
                mBluetoothLeScanner.stopScan(scanCallback);
            }
            ScanNotStarted();
        } catch (Exception e) {
            e.printStackTrace();
            if(mBluetoothLeScanner != null){
                mBluetoothLeScanner.stopScan(scanCallback);
            }
            ScanNotStarted();
        }
    }

    // 블루투스가 꺼져 있거나 권한이 없어 검색을 못하면 비콘을 못 찾은 것과 같이 진행
    private void ScanNotStarted() {
        CDialog.hideLoading(this);
        LC.clickerToast(this, "이용가능한 Beacon을 탐색하지 못했습니다.");
        BeaconSkipAction();
    }

    /**
     * Continues without a beacon. For seat extension it calls DoSeatExtend with an empty beacon
     * ID. Otherwise it checks the device's Wi-Fi identifier against seatIpList, runs the Wi-Fi
     * gate action when gateConfirm is "1", and opens ClickerWebView with no beaconid extra.
     */
    public void BeaconSkipAction() {
        if (searchpoint.equals(LC.ClickerTypeSeatExtend)) {
            //좌석 연장시
            LC.DoSeatExtend(this, seatid, "");
        } else {
            String wifiip = "";
            // The Return_Wifi_Mac_Address flag chooses what is checked against seatIpList: the
            // Wi-Fi MAC address when it is "true", otherwise the Wi-Fi IP address.
            if (((AlmevexGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")) {
                wifiip = LC.GetWifiMacAddress(this);
            } else {
                wifiip = LC.WifiIpAddress(this);
            }
            // An empty seatIpList skips the check. Whether the check passes or fails, the web view
            // below is opened anyway; a pass only adds the toast and the optional gate action.
            if(!seatIpList.equals("")){
                boolean valid = LC.IsValidIpRange(this,seatIpList, wifiip);
                if(valid){
                    LC.clickerToast(SeatListBleScan.this,"도서관 Wifi 인증되었습니다.");
                    if (gateConfirm.equals("1")) {
                        LC.DoClickerWifiAction(SeatListBleScan.this, strbeacongroup);
                    }
                }
            }

                Intent intent = new Intent(this, ClickerWebView.class);
                intent.putExtra("searchpoint", searchpoint);
                intent.putExtra("title", viewtitle);
                intent.putExtra("id", seatid);

                // NO_HISTORY keeps ClickerWebView off the back stack once the user leaves it, and
                // finish() removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();

        }
    }

    /**
     * Receives each advertisement and keeps only those with the expected UUID. It forwards a
     * beacon to the server lookup once per scan, deduplicated by minor.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {

            super.onScanResult(callbackType, result);
            // These raw advertisement bytes are what LC's getUUID, getMajor and getMinor parse.
            byte[] scanRecord = result.getScanRecord().getBytes();


            // The UUID is lower-cased before comparing. The same value without hyphens is what
            // ReadBeaconJson puts into the %@1 placeholder.
            if ((LC.getUUID(scanRecord).toLowerCase()).equals("24ddf411-8cf1-440c-87cd-e368daf9c93e")) {

                String major = LC.getMajor(scanRecord);
                String minor = LC.getMinor(scanRecord);
                // Holds the RSSI as text rather than a distance; for example, an RSSI of -67
                // becomes "-67".
                String accuracy = String.valueOf(result.getRssi());

                // A second advertisement from an already recorded minor, for example "12", returns
                // here before any network call.
                if (BleScanArray.size() > 0) {
                    for (int i = 0; i < BleScanArray.size(); i++) {
                        if (BleScanArray.get(i).get("minor").equals(minor)) {
                            return;
                        }
                    }
                }
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("major", major);
                item.put("minor", minor);
                // The beacon is recorded before the server call. A beacon whose reply fails or
                // does not confirm is therefore not asked about again during this scan.
                BleScanArray.add(item);

                // Runs on the scan callback's thread; its Boolean result is not used here.
                ReadBeaconJson(major, minor, accuracy);
            }

        }

        // A scan failure only reaches the superclass. The timeout runnable still decides the
        // outcome once SCAN_PERIOD has passed.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    };

    /**
     * Builds the query URL by replacing %@ placeholders in the stored base URL plus
     * GLOBAL_BEACON_JSONURL, downloads the JSON reply, and acts on it according to searchpoint.
     * Returns breakCheck, which stays true once any earlier call confirmed a beacon.
     */
    public Boolean ReadBeaconJson(String major, String minor, String accuracy) {

        // 먼저 무선 연결 상태 확인
        String wifiip = "";
        // wifiip is the Wi-Fi MAC when the flag is "true". Otherwise it is the SSID with every
        // double quote removed, for example "\"Hall\"" becomes "Hall". It stays empty when Wi-Fi
        // is not connected.
        if (((AlmevexGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")) {
            wifiip = LC.GetWifiMacAddress(this);
        } else {
            if (LC.CheckWifiConnection(this)) {
                wifiip = new NetInfo(this).getWiFiSSID();
                wifiip = wifiip.replaceAll("\"", "");
            }
        }

        // 보안토큰 사용시
        String securetoken = "";
        // Left empty unless Flag_Token_Secure is "true", so %@t is then replaced with nothing.
        if (((AlmevexGlobal) getApplication()).Flag_Token_Secure.equals("true")) {
            securetoken = LC.GetClickerToken(this);
        }


        String json_url = LC.GetClickerUserRead(this, "url") + ((AlmevexGlobal) getApplication()).GLOBAL_BEACON_JSONURL;
        // Each replace substitutes every occurrence of its placeholder, and placeholders absent
        // from the template change nothing. %@2 is always blanked and %@5 is always the literal
        // "RECO".
        json_url = json_url.replace("%@1", "24ddf4118cf1440c87cde368daf9c93e");
        json_url = json_url.replace("%@2", "");
        json_url = json_url.replace("%@3", clickerUserID);
        json_url = json_url.replace("%@4", LCCommon.TxtEncodeer(clickerUserPW));
        json_url = json_url.replace("%@5", "RECO");
        json_url = json_url.replace("%@6", major);
        json_url = json_url.replace("%@7", minor);
        json_url = json_url.replace("%@8", accuracy);
        json_url = json_url.replace("%@9", wifiip); // wifi MAC 또는 SSID 값
        json_url = json_url.replace("%@w", LC.GetWifiMacAddress(this));
        json_url = json_url.replace("%@t", securetoken);

        try {
            JSONmethod json = new JSONmethod();
            JSONObject beacon_json = json.downloadUrl(json_url, this);
            // A null reply does nothing, so scanning continues and the timeout makes the decision.
            if (beacon_json != null) {

                HashMap<String, Object> beaconitem = new HashMap<String, Object>();
                if (searchpoint.equals(LC.ClickerTypeReadingRoom)) {

                    // Task and message are taken from any reply that has a group code. beaconID
                    // and beaconGroup are kept only when that code equals the group from the
                    // intent; otherwise both are cleared.
                    if (!beacon_json.isNull("l_communication_clicker_group_code")) {
                        beaconTask = beacon_json.opt("l_communication_task").toString();
                        beaconMsg = beacon_json.opt("l_communication_message").toString();
                        if (strbeacongroup.equals(beacon_json.opt("l_communication_clicker_group_code").toString())) {
                            beaconID = beacon_json.opt("l_communication_beacon_id").toString();
                            beaconGroup = beacon_json.opt("l_communication_clicker_group_code").toString();
                        } else {
                            beaconID = ""; beaconGroup = "";
                        }
                        beaconitem.put("l_communication_status", beacon_json.opt("l_communication_status").toString());
                        beaconitem.put("l_communication_clicker_id", beacon_json.opt("l_communication_clicker_id").toString());
                        beaconitem.put("l_communication_clicker_roomname", beacon_json.opt("l_communication_clicker_roomname").toString());
                        beaconitem.put("l_communication_clicker_type", beacon_json.opt("l_communication_clicker_type").toString());
                        if(!beacon_json.isNull("l_communication_on_seat")){
                            beaconitem.put("l_communication_on_seat", beacon_json.opt("l_communication_on_seat"));
                        }else{
                            beaconitem.put("l_communication_on_seat", "");
                        }
                        if(!beacon_json.isNull("l_communication_clicker_group_roomname")){
                            beaconitem.put("l_communication_clicker_group_roomname", beacon_json.opt("l_communication_clicker_group_roomname"));
                        }else{
                            beaconitem.put("l_communication_clicker_group_roomname", "");
                        }
                        beaconitem.put("l_communication_task", beaconTask);
                        beaconitem.put("l_communication_message", beaconMsg);
                        beaconitem.put("l_communication_clicker_group_code", beaconGroup);
                        beaconitem.put("l_communication_beacon_id", beaconID);
                        beaconitem.put("major", major);
                        beaconitem.put("minor", minor);
                        beaconitem.put("accuracy", accuracy);

                    }
                    // Status "1" with task "g" confirms only a same-group beacon, while task "gcc"
                    // confirms regardless and shows the server's message. Example: intent group
                    // "A", reply group "B", task "g"; beaconGroup is cleared, "A" does not equal
                    // "", and scanning continues.
                    if (beacon_json.opt("l_communication_status").toString().equals("1")) {
                        if (beaconTask.equals("g")
                                && strbeacongroup.equals(beaconGroup)) {
                            LC.clickerToast(SeatListBleScan.this, "비콘이 확인되었습니다.");
                            breakCheck = true;
                        } else if (beaconTask.equals("gcc")) {
                            LC.clickerToast(SeatListBleScan.this, beaconMsg);
                            breakCheck = true;
                        } else {
                            Log.i(Tag, "해당사항없음");
                        }


                        if (breakCheck) {
                            // Stopping the scan first keeps later callbacks from querying the
                            // server again. The confirmed beaconID travels in the beaconid extra.
                            mBluetoothLeScanner.stopScan(scanCallback);

                            Intent intent = new Intent(this, ClickerWebView.class);
                            intent.putExtra("searchpoint", searchpoint);
                            intent.putExtra("title", viewtitle);
                            intent.putExtra("id", seatid);
                            intent.putExtra("beaconid", beaconID);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            finish();
                            startActivity(intent);
                        }
                    }

                } else if (searchpoint.equals(LC.ClickerTypeMySeatInformation)) {
                    // My-seat lookups accept any status "1" reply whose group code is non-empty,
                    // whatever strbeacongroup holds.
                    if (beacon_json.opt("l_communication_status").toString().equals("1") && !beacon_json.opt("l_communication_clicker_group_code").equals("")) {
                        beaconID = beacon_json.opt("l_communication_beacon_id").toString();
                        beaconitem.put("l_communication_beacon_id", beaconID);
                        breakCheck = true;
                        Log.i(Tag, "groupcode : "+beacon_json.opt("l_communication_clicker_group_code").toString());
                        LC.clickerToast(SeatListBleScan.this, "비콘이 확인되었습니다.");
                    }

                    if (breakCheck) {
                        mBluetoothLeScanner.stopScan(scanCallback);

                        // Unlike the reading-room intent, no title extra is added here.
                        Intent intent = new Intent(this, ClickerWebView.class);
                        intent.putExtra("searchpoint", searchpoint);
                        intent.putExtra("id", seatid);
                        intent.putExtra("beaconid", beaconID);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        finish();
                        startActivity(intent);
                    }
                } else if (searchpoint.equals(LC.ClickerTypeSeatExtend)) {
                    // Same acceptance rule as the my-seat branch: status "1" and a non-empty group
                    // code.
                    if (beacon_json.opt("l_communication_status").toString().equals("1") && !beacon_json.opt("l_communication_clicker_group_code").equals("")) {
                        beaconID = beacon_json.opt("l_communication_beacon_id").toString();
                        beaconitem.put("l_communication_beacon_id", beaconID);
                        breakCheck = true;

                        LC.clickerToast(SeatListBleScan.this, "비콘이 확인되었습니다.");
                    }

                    // Hands the confirmed beacon ID to DoSeatExtend; this branch neither starts
                    // ClickerWebView nor calls finish().
                    if (breakCheck) {
                        mBluetoothLeScanner.stopScan(scanCallback);

                        //좌석 연장시
                        LC.DoSeatExtend(this, seatid, beaconID);
                    }

                }

            }
        }catch (SecurityException e){
            // A SecurityException, for example from stopScan after Bluetooth permission is lost,
            // simply closes the screen.
            finish();
        }catch (Exception e){
            // Any other failure shows a retry message and closes the screen. This includes a
            // download error, or a field missing from the reply, whose opt result is null and
            // fails at toString.
            LC.clickerToast(this, getString(R.string.try_again_app));
            finish();
        }

    // Reports the flag's current value, which may already have been true before this call.
    return breakCheck;

    }

}
