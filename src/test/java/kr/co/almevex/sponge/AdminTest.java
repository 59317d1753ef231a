/*
 * Robolectric tests for the admin screens. Some log in as an admin through ClickerMain and walk
 * from ClickerAdmin through AdminRooms to AdminRoomSeatList, launching each started intent by hand
 * and checking rows against the library data held by server. Others drive AdminNFCUidSave directly
 * with tag intents and follow its QR button into ScanQR. They feed a scan result back and check
 * what the server stored.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Rooms, seats and stations for admins, tag and QR registration. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AppTestBase {

    /**
     * Reaches the admin menu the way a user would. The admin entry must be visible after onResume,
     * and the intent its click starts is launched as ClickerAdmin.
     */
    private ClickerAdmin adminMenu() {
        ClickerMain main = loggedInMain("almevex", "알메벡스 중앙도서관", "admin01", "adminpw");
        main.onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adminLayout).getVisibility());
        main.findViewById(R.id.adminLayout).performClick();
        return launch(ClickerAdmin.class, nextStarted(main));
    }

    /**
     * Waits for the list adapter, which a screen may set only after its download finishes.
     */
    private static ListView list(Activity act) {
        ListView list = act.findViewById(R.id.roomList);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void readingRoomSeatsShowTheirTagAndQrMarks() throws Exception {
        // Gives the second seat of the first room a tag uid before the screens load, so that
        // seat's row should show the NFC mark.
        server.library("almevex").getJSONArray("rooms").getJSONObject(0).getJSONArray("seats").getJSONObject(1).put("uid", "04AA");
        ClickerAdmin admin = adminMenu();
        admin.findViewById(R.id.readingroomTab).performClick();
        AdminRooms rooms = launch(AdminRooms.class, nextStarted(admin));
        ListView roomList = list(rooms);
        // The almevex data is expected to list four rooms.
        assertEquals(4, roomList.getAdapter().getCount());
        // Clicks the first room with a freshly built row view, the way ListView reports a tap.
        roomList.performItemClick(roomList.getAdapter().getView(0, null, roomList), 0, 0);
        AdminRoomSeatList seats = launch(AdminRoomSeatList.class, nextStarted(rooms));
        ListView seatList = list(seats);
        assertEquals(4, seatList.getAdapter().getCount());
        View second = seatList.getAdapter().getView(1, null, seatList);
        assertEquals("2번 자리", text(second, R.id.text_item_room_number));
        // A set uid checks the NFC box; with no qr value the QR box stays clear.
        assertTrue(((CheckBox) second.findViewById(R.id.checkBoxNfc)).isChecked());
        assertFalse(((CheckBox) second.findViewById(R.id.checkBoxQrcode)).isChecked());
        // Tapping the NFC image starts the save screen with the seat's id, expected as R1-2 for
        // the second seat.
        second.findViewById(R.id.imgNfcUid).performClick();
        Intent save = nextStarted(seats);
        assertEquals("R1-2", save.getStringExtra("roomid"));
    }

    @Test
    public void stationsAndTheEmptyLockerRoom() throws Exception {
        ClickerAdmin admin = adminMenu();
        admin.findViewById(R.id.btnadminmenu9).performClick();
        AdminRoomSeatList stations = launch(AdminRoomSeatList.class, nextStarted(admin));
        ListView stationList = list(stations);
        // Two stations are expected, each labelled with the station name followed by the same seat
        // suffix as room seats.
        assertEquals(2, stationList.getAdapter().getCount());
        assertEquals("1층 출입게이트번 자리", text(stationList.getAdapter().getView(0, null, stationList), R.id.text_item_room_number));

        // The same admin activity serves a second path. The first locker room has no seats, and
        // the seat list reports this in a dialog instead of rows.
        admin.findViewById(R.id.btnadminmenu8).performClick();
        AdminRooms lockers = launch(AdminRooms.class, nextStarted(admin));
        ListView lockerList = list(lockers);
        lockerList.performItemClick(lockerList.getAdapter().getView(0, null, lockerList), 0, 0);
        launch(AdminRoomSeatList.class, nextStarted(lockers));
        waitFor(() -> "확인되는 룸 좌석 수가 0개입니다.".equals(dialogText()));
    }

    /** A tag with NDEF, played through a stand-in of the NFC service's tag interface. */
    private static Tag ndefTag(byte[] id, int cardState, List<NdefMessage> written) {
        // A dynamic proxy answers the tag service calls that the Ndef path makes. Presence and
        // NDEF checks return true, and ndefWrite records its second argument and returns 0. Every
        // other int or boolean method returns 0 or false, and the rest return null.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isNdef": case "isPresent": case "isTagUpToDate": return true;
                case "ndefWrite": written.add((NdefMessage) args[1]); return 0;
                default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
            }
        });
        Bundle ndef = new Bundle();
        // Describes a Type 2 NDEF tag holding up to 512 bytes, with the caller choosing read-only
        // or read-write.
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, cardState);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // Technology code 6 appears in the tech list and again in the connected technology below;
        // both must agree for the Ndef calls to reach the proxy.
        Tag tag = new Tag(id, new int[]{6}, new Bundle[]{ndef}, 1, 0L, service);
        // Robolectric's BasicTagTechnology shadow connects without marking the tag's technology
        tag.setConnectedTechnology(6);
        return tag;
    }

    @Test
    public void withoutNfcTheTagScreenStillOffersQrSync() {
        // With no NFC hardware, the screen must still set up, survive pause and offer the QR
        // button.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        useLibrary("almevex", "알메벡스 중앙도서관");
        ActivityController<AdminNFCUidSave> controller = Robolectric.buildActivity(AdminNFCUidSave.class,
                new Intent(app, AdminNFCUidSave.class).putExtra("roomid", "R1-3").putExtra("roomnumber", "3")).setup();
        controller.pause();
        controller.get().findViewById(R.id.butQr).performClick();
        // Only the started intent's component class is checked.
        assertEquals(ScanQR.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
    }

    @Test
    public void writtenTagUidIsSavedAndAReadOnlyTagIsNot() throws Exception {
        useLibrary("almevex", "알메벡스 중앙도서관");
        ActivityController<AdminNFCUidSave> controller = Robolectric.buildActivity(AdminNFCUidSave.class,
                new Intent(app, AdminNFCUidSave.class).putExtra("roomid", "R1-3").putExtra("roomnumber", "3")).setup();
        // The title is built from the roomnumber extra 3 plus the screen's fixed suffix.
        assertEquals("3번 자리 동기화", text(controller.get(), R.id.text_item_room_number));

        List<NdefMessage> written = new ArrayList<>();
        // A read-only tag shows a toast and leaves the third seat's uid empty on the server.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ndefTag(new byte[]{0x04, 0x5E}, Ndef.NDEF_MODE_READ_ONLY, written)));
        assertEquals("Tag가 읽기 전용 입니다.", toastText());
        assertEquals("", server.library("almevex").getJSONArray("rooms").getJSONObject(0).getJSONArray("seats").getJSONObject(2).optString("uid"));

        // A writable tag with id bytes 0x04, 0x5F gets a message whose first record type is the
        // app's MIME type. The uid saved for the third seat is then the hex string 045F.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ndefTag(new byte[]{0x04, 0x5F}, Ndef.NDEF_MODE_READ_WRITE, written)));
        assertEquals("application/kr.co.almevex.sponge", new String(written.get(0).getRecords()[0].getType()));
        // The dialog showing marks that the save reply has been handled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("045F", server.library("almevex").getJSONArray("rooms").getJSONObject(0).getJSONArray("seats").getJSONObject(2).optString("uid"));

        // QR sync from the same screen: the started ScanQR launches its scanner, and that scanner
        // intent gets back RESULT_OK.
        controller.get().findViewById(R.id.butQr).performClick();
        Intent scan = nextStarted(controller.get());
        ScanQR scanQr = launch(ScanQR.class, scan);
        Intent capture = nextStarted(scanQr);
        // SCAN_RESULT is the extra that ZXing's IntentIntegrator reads as the scan contents, and
        // ScanQR saves it for room R1-3.
        shadowOf(scanQr).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-SEAT-3"));
        waitFor(() -> "QR코드 동기화 작업이 잘되었습니다.".equals(dialogText()));
        // The scanned text lands as the qr value of the third seat, index 2 of the first room.
        assertEquals("QR-SEAT-3", server.library("almevex").getJSONArray("rooms").getJSONObject(0).getJSONArray("seats").getJSONObject(2).optString("qr"));
    }
}
