/*
 * Robolectric tests of how the app starts from the ClickerStartBg splash. On a first run the
 * splash starts HelpActivity, and its close button stores "helpCheck" = "close" and starts
 * ClickerMain. Once that preference is set, the splash goes straight to ClickerMain. An
 * NDEF-discovered intent is routed to ClickerNFC with the tag id as a hex string.
 */
package kr.co.almevex.sponge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsSplashThenHelpPagesThenMain() {
        ClickerStartBg splash = launch(ClickerStartBg.class);
        // The hand-off is asserted only after the test clock has moved 3000 ms.
        advance(3000);
        Intent help = nextStarted(splash);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HelpActivity helpActivity = launch(HelpActivity.class, help);
        ViewPager pager = helpActivity.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        // The adapter reports 7 pages, so index 6 is the last one; false jumps there without a
        // scroll animation.
        pager.setCurrentItem(6, false);
        idle();
        helpActivity.findViewById(R.id.btnCloseBtn).performClick();
        // This is the same key and value that the later-run test seeds to skip the help pages.
        assertEquals("close", new SharedPreference().getSharedPreference(app, "helpCheck"));
        assertEquals(ClickerMain.class.getName(), nextStarted(helpActivity).getComponent().getClassName());
    }

    @Test
    public void laterRunGoesFromSplashToMain() {
        new SharedPreference().putSharedPreference(app, "helpCheck", "close");
        ClickerStartBg splash = launch(ClickerStartBg.class);
        advance(3000);
        assertEquals(ClickerMain.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void nfcTagLaunchOpensClickerNfcWithTheTagUid() {
        // The id bytes 0x04, 0xA1 and 0x3F are expected back as "04A13F": uppercase, two digits
        // per byte, leading zero kept.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, 0x3F}, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        // A MIME record of the app's own type; its "seat-7" payload is expected to end up in
        // ClickerNFC's note field.
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/kr.co.almevex.sponge", "seat-7".getBytes()));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        // No clock advance comes before nextStarted here, so the NFC hand-off is expected without
        // the splash delay.
        ClickerStartBg splash = launch(ClickerStartBg.class, intent);
        Intent nfc = nextStarted(splash);
        assertEquals(ClickerNFC.class.getName(), nfc.getComponent().getClassName());
        assertEquals("04A13F", nfc.getStringExtra("struid"));

        ClickerNFC nfcScreen = launch(ClickerNFC.class, nfc);
        assertEquals("seat-7", ((EditText) nfcScreen.findViewById(R.id.note)).getText().toString());
        assertEquals("TagUID : 04A13F", toastText());
    }
}
