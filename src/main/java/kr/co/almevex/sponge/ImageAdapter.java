/*
 * Feeds a grid of menu tiles. getCount sizes the grid from mobileValues_osboolean, and getView
 * turns each key in that array into an inflated iconmenu_display tile with an icon, a title and a
 * hidden copy of the key. The three arrays are parallel, so one position indexes the key, its
 * title in mobileValues_os (used when the device language is "ko" or empty) and, for the schedule
 * tile, a badge count in mobileValues_badge. While flag is 1, a menu key saved under "enterRow"
 * replaces the key and row of the first new tile built. A recycled view is kept only when its
 * hidden key matches the requested position; any other goes back through getView with no view to
 * reuse.
 */
package kr.co.almevex.sponge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps no per-row view holder. Each tile is identified by the text of its
 * R.id.grid_item_title_gone view, which getView writes when it builds the tile and reads back when
 * the view is offered again.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Used for inflating, for resource and locale lookups and for the preference read. It is the
     * constructor's argument, stored as given.
     */
    private Context context;
    /**
     * Keys in grid order. The array's length is the item count, and each entry picks the branch in
     * getView, so mobileValues_os and mobileValues_badge must be at least this long or indexing
     * them throws.
     */
    private final String[] mobileValues_osboolean;
    /**
     * Titles by position, shown only when the device language is "ko" or empty. Other languages
     * get a string resource or literal fixed per key instead.
     */
    private final String[] mobileValues_os;
    /**
     * Badge text by position, read only by the schedule_true branch. That entry must be non-null
     * because equals is called on it there.
     */
    private final String[] mobileValues_badge;

    /**
     * Stays 1 until the saved enterRow override has been applied once, then becomes 2. Nothing
     * here sets it back, so the override applies at most once per adapter from this class's own
     * code.
     */
    int flag=1;
    /**
     * Holds the key chosen by the latest build. getView writes it before any branch test, so it
     * never carries a decision from one tile to the next.
     */
    String mobile_boolean;
    /**
     * One helper per adapter. It is asked for "enterRow" every time a new tile is built, not once,
     * so a value saved later is seen by later builds while flag is still 1.
     */
    SharedPreference share=new SharedPreference();

    /**
     * Stores the array references without copying them or checking their lengths against each
     * other.
     */
    public ImageAdapter(Context context, String[] mobileValues_osboolean, String[] mobileValues_os, String[] mobileValues_badge) {
        this.context = context;
        this.mobileValues_osboolean = mobileValues_osboolean;
        this.mobileValues_os = mobileValues_os;
        this.mobileValues_badge = mobileValues_badge;

    }


    /**
     * The grid asks for exactly as many tiles as there are keys, so an empty key array gives an
     * empty grid.
     */
    @Override
    public int getCount() {
        return mobileValues_osboolean.length;
    }


    /**
     * Returns the boxed position itself, so getItem(3) gives Integer 3. The key for a tile is read
     * from its hidden title view or from the arrays.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every position reports id 0, so ids cannot tell tiles apart. The hidden key view is what
     * getView compares on reuse.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds a tile only when no view is offered; an offered view goes through the key check in
     * the else branch. Worked case: keys {"seat_true","nfc_true"} with nothing saved and position
     * 1 requested. The layout is inflated, the nfc title and icon are set, and "nfc_true" is
     * written into the hidden view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Holds whichever view is returned. At most one branch below replaces it, because all key
        // literals differ and a string can equal only one of them.
        View grid;

        if (convertView == null) {
            // Looked up once per new tile and used by whichever branch matches.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Fallback returned when the key matches no branch, for example "unknown_true". It has
            // no child views, so if the grid offers it back, the else branch finds no hidden key
            // and rebuilds.
            grid = new View(context);

            // The first new view shows the saved "enterRow" menu, using that menu's own row
            String enterRow = share.getSharedPreference(context, "enterRow");
            // "empty" or "" means no saved value, and any other string is used as a menu key.
            // equals is called on the result, so getSharedPreference must not return null here.
            // flag is an instance field, so the override happens once per adapter, for whichever
            // position the grid builds first. That need not be position 0.
            int enterPosition = java.util.Arrays.asList(mobileValues_osboolean).indexOf(enterRow);
            // indexOf returns the first match, so a key repeated in the array overrides with its
            // earliest row. enterPosition is -1 when the saved key is not in the array; the
            // override is then skipped and flag stays 1, so the next new tile checks again.
            if(!enterRow.equals("empty") && !enterRow.equals("") && flag==1 && enterPosition >= 0){
                // Worked case: keys {"seat_true","nfc_true","faq_true"}, saved value "faq_true",
                // and the first new tile is asked for position 0. enterPosition is 2, so this tile
                // shows the faq icon with row 2's title and hidden key "faq_true", in place of the
                // seat tile.
                mobile_boolean = enterRow;
                flag=2;
                // The saved value picks the branch and icon, and its own row gives the labels
                // and the hidden key.
                position=enterPosition;
            }else{
                // Normal path: the key at the requested position decides the branch, and position
                // keeps its value for the title and the hidden key.
                mobile_boolean = mobileValues_osboolean[position];

            }


            // Each branch tests the key on its own. A new key needs its own block here; otherwise
            // its tile stays the empty fallback view.
            if (mobile_boolean.equals("seat_true")) {
                // Inflated without a parent, so the layout root's layout_ attributes are not
                // applied and the grid gives the tile its default parameters.
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                // locale.getLanguage() gives "" when no language is set, and that case is treated
                // like "ko". A device in "en" takes the else branch and shows R.string.seat
                // instead of the array title.
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    // Indexed by the possibly overridden position, so the title always comes from
                    // the same row as the key that chose this branch.
                    textView.setText(mobileValues_os[position]);
                }else{
                    // Non-Korean locales get a resource string chosen by the key, whatever
                    // mobileValues_os holds for this row.
                    textView.setText(R.string.seat);
                }

                // The hidden key is read from the array at position. After the enterRow override
                // this equals the saved key, and the else branch compares against it when the view
                // is reused.
                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                // The icon is a fixed drawable per key; the arrays supply only text.
                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.seat);
            }

            // Same pattern as seat_true: the array title for "ko" or an empty language,
            // R.string.multi otherwise, with the media drawable.
            if (mobile_boolean.equals("media_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.multi);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.media);
            }

            // study_true uses the studyroom drawable. The locale is read again inside every branch
            // because each block stands alone.
            if (mobile_boolean.equals("study_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.study);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.studyroom);
            }

            // Only one block runs per call, so reading the locale in each costs one lookup per
            // tile.
            if (mobile_boolean.equals("equipment_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.equipment);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.equipment);
            }


            // vr_true ignores both the language and mobileValues_os: the title is the literal
            // "VR/Tablet" in every locale.
            if (mobile_boolean.equals("vr_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                textView.setText("VR/Tablet");

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);


                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.vr);
            }

            // cinema_true always shows R.string.cinemazone and uses the same vr drawable as
            // vr_true and video_true. Only the hidden key tells these tiles apart on reuse.
            if (mobile_boolean.equals("cinema_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                textView.setText(R.string.cinemazone);

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.vr);
            }

            // discussion_true and kit_study2_true both show the discussion_room drawable, while
            // their titles and hidden keys differ.
            if (mobile_boolean.equals("discussion_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.discussion);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.discussion_room);
            }

            // kit_study_true shares the carrel drawable with carrel_true; the fallback title is
            // R.string.kit_study.
            if (mobile_boolean.equals("kit_study_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.kit_study);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.carrel);
            }

            // kit_cube_true shows the array title or R.string.kit_cube, with the cube drawable.
            if (mobile_boolean.equals("kit_cube_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.kit_cube);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.cube);
            }

            // kit_study2_true falls back to R.string.kit_study2 outside Korean or an empty
            // language.
            if (mobile_boolean.equals("kit_study2_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.kit_study2);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.discussion_room);
            }

            // video_true falls back to R.string.dhu_video outside "ko" or an empty language, and
            // its icon is the vr drawable.
            if (mobile_boolean.equals("video_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.dhu_video);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.vr);
            }

            if (mobile_boolean.equals("practiceroom_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.practiceroom);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.practiceroom);
            }

            // locker_true shows the array title or R.string.locker, with the locker drawable.
            if (mobile_boolean.equals("locker_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);

                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.locker);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.locker);
            }

            if (mobile_boolean.equals("carrel_true")){
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.carrel);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.carrel);
            }

            // idcard_true shows the array title or R.string.idcard, with the idcard drawable.
            if (mobile_boolean.equals("idcard_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.idcard);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.idcard);
            }


            // nfc_true shows the array title or R.string.nfc, with the nfc drawable.
            if (mobile_boolean.equals("nfc_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.nfc);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.nfc);
            }


            // The only branch that reads mobileValues_badge, so only schedule tiles can show a
            // count.
            if (mobile_boolean.equals("schedule_true")) {

                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.schedule);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.schedule);


                // A badge shows only for text that is neither empty nor "0". "3" sets
                // badgeCountTxt and makes it visible, while "" or "0" leave it as the layout
                // defines it. "00" or " " would still show, because the test is exact string
                // equality.
                if (!(mobileValues_badge[position].equals("")) && !(mobileValues_badge[position].equals("0"))) {
                    TextView textViewBadge = (TextView) grid.findViewById(R.id.badgeCountTxt);
                    textViewBadge.setText(mobileValues_badge[position]);
                    textViewBadge.setVisibility(View.VISIBLE);
                }

            }


            // qrcode_true shows the array title or R.string.qr, with the qrcode drawable.
            if (mobile_boolean.equals("qrcode_true")) {

                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.qr);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.qrcode);
            }

            // homepage_true falls back to R.string.libr and uses the library drawable.
            if (mobile_boolean.equals("homepage_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.libr);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.library);

            }
            // attendance_true maps to R.string.lecture and the lecture drawable, so the key and
            // its resource names differ.
            if (mobile_boolean.equals("attendance_true")) {

                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);

                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.lecture);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.lecture);

            }

            // booking_true shows the array title or R.string.booking, with the booking drawable.
            if (mobile_boolean.equals("booking_true")) {

                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);

                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.booking);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.booking);

            }

            // mobile_money_true never reads mobileValues_os. "ko" or an empty language gets a
            // fixed Korean literal, and other locales get R.string.cyberPay.
            if (mobile_boolean.equals("mobile_money_true")) {

                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText("모바일결제");
                }else{
                    textView.setText(R.string.cyberPay);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.pay);

            }


            // push_true falls back to R.string.msg and uses the msg drawable.
            if (mobile_boolean.equals("push_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.msg);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.msg);

            }


            // myclicker_true falls back to the literal "MyClicker" rather than a string resource,
            // so that title is the same in every non-Korean locale.
            if (mobile_boolean.equals("myclicker_true")) {

                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText("MyClicker");
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.myclicker);

            }


            // faq_true shows the array title or R.string.faq, with the faq drawable.
            if (mobile_boolean.equals("faq_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.faq);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.faq);
            }


            // beacon_true shows the array title or R.string.beacon, with the beacon drawable.
            if (mobile_boolean.equals("beacon_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.beacon);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.beacon);
            }


            // wifi_true falls back to R.string.wificonfirm and uses the wifi drawable.
            if (mobile_boolean.equals("wifi_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.wificonfirm);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.wifi);
            }

            // ebook_true shows R.string.eContents outside Korean or an empty language, with the
            // ebook drawable.
            if (mobile_boolean.equals("ebook_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.eContents);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.ebook);
            }

            // app_singin_true shows R.string.appsignin outside Korean or an empty language, with
            // the app_manage drawable.
            if (mobile_boolean.equals("app_singin_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.appsignin);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.app_manage);
            }

            // timetable_true uses R.string.timetable as its fallback title and the titme_table
            // drawable.
            if (mobile_boolean.equals("timetable_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                String Language = context.getResources().getConfiguration().locale.getLanguage();
                if (Language.equals("ko") || Language.equals("")) {
                    textView.setText(mobileValues_os[position]);
                }else{
                    textView.setText(R.string.timetable);
                }

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.titme_table);
            }

            // chatting_true and reading_true, like vr_true and cinema_true, show a string resource
            // in every locale and never read mobileValues_os.
            if (mobile_boolean.equals("chatting_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                textView.setText(R.string.dhu_chatting);

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.chatting);
            }

            // Last key branch. A key matching none of the blocks above leaves grid as the empty
            // view created before the tests.
            if (mobile_boolean.equals("reading_true")) {
                grid = inflater.inflate(R.layout.iconmenu_display, null);
                TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
                textView.setText(R.string.reading);

                TextView textviewHidden = (TextView) grid.findViewById(R.id.grid_item_title_gone);
                textviewHidden.setText(mobileValues_osboolean[position]);

                ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
                imageView.setImageResource(R.drawable.reading);
            }


        } else {
            // A reused view is returned as it was first built when it was made for the same key;
            // one made for another row is built anew for this position.
            TextView reusedKey = (TextView) convertView.findViewById(R.id.grid_item_title_gone);
            // Recursing with a null view rebuilds through the new-tile path, so it goes only one
            // level deep; if the enterRow override is still pending (flag 1), that rebuild can
            // take it. Worked case: a tile built for "nfc_true" is offered back for a position
            // whose key is "seat_true" and is rebuilt. Offered for a position whose key is
            // "nfc_true", it is returned unchanged, title and badge included.
            grid = reusedKey != null && reusedKey.getText().toString().equals(mobileValues_osboolean[position]) ? convertView : getView(position, null, parent);
        }
        // Returns a freshly inflated tile, the empty fallback, or the offered view when its hidden
        // key matched.
        return grid;
    }
}
