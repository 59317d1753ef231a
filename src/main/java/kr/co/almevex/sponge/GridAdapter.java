/*
 * Fills a RecyclerView grid of menu icons from three parallel string arrays: a type code, a
 * caller-supplied title and a badge count, all indexed by the same position. onCreateViewHolder
 * inflates one cell and hands the click listener to a new ViewHolder. onBindViewHolder maps the
 * type code at a position to an icon drawable and a title. It shows the caller's title for a
 * Korean or blank locale and a string resource otherwise. A tap on the icon reports the position
 * and its type code through OnItemClickListener. The arrays are held in static fields, so every
 * instance and every ViewHolder reads whichever arrays the most recent constructor stored.
 */
package kr.co.almevex.sponge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    /**
     * Used only to reach the layout inflater and the current locale.
     */
    private Context context;
    /**
     * Only isNullOrWhiteSpace is used, so that a missing language code takes the same path as
     * Korean.
     */
    LCCommon LC = new LCCommon();
    /**
     * Static so the static ViewHolder's click handler can index it, and each constructor call
     * overwrites it for all adapters. getItemCount takes the grid size from this array, so
     * menu_title and menu_badge_count must be at least as long.
     */
    private static String[] menu_type;
    private static String[] menu_title;
    private static String[] menu_badge_count;


    /**
     * Receives the adapter position and the type code at that position, for example (0,
     * "seat_true"). The second argument is the raw code, not the displayed title.
     */
    public interface OnItemClickListener{
        void onItemClick(int position, String isUseable);
    }
    /**
     * Copied into each ViewHolder when it is created, so it must be set before the RecyclerView
     * creates holders. Holders that already exist keep the listener, or null, they were given.
     */
    private OnItemClickListener listener;

    /**
     * Stores the array references as given. The static fields are replaced, not merged, so a
     * second adapter built with other arrays changes what the first one binds and reports on
     * click.
     */
    public GridAdapter(Context context, String[] menu_type, String[] menu_title, String[] menu_badge_count){
        this.context = context;
        GridAdapter.menu_type = menu_type;
        GridAdapter.menu_title = menu_title;
        GridAdapter.menu_badge_count = menu_badge_count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the cell to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.iconmenu_display, parent, false);
        GridAdapter.ViewHolder viewHolder = new GridAdapter.ViewHolder(view, listener);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(GridAdapter.ViewHolder holder, int position) {

        // Language code of the current configuration, such as "ko" or "en". Every title choice
        // below branches on it.
        String m = context.getResources().getConfiguration().locale.getLanguage();
        // Type codes end in "_true". Each literal below differs, so at most one of the following
        // blocks runs for a position.
        String seat_type = menu_type[position];
        // A recycled holder may still show another entry's badge.
        holder.iconBadge.setVisibility(View.GONE);

        // The raw type code goes into the layout's hidden-title view, so the cell carries its code
        // alongside the visible title.
        holder.iconYN.setText(seat_type);

        // Each block follows the same rule. With a blank or Korean language the caller's title at
        // this position is shown as is, and any other language uses the block's string resource.
        // So "en" with "seat_true" shows R.string.seat instead of menu_title[position].
        if(seat_type.equals("seat_true")){
            //좌석배치도
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.seat);

            holder.iconImg.setImageResource(R.drawable.seat);
        }

        if(seat_type.equals("media_true")){
            //멀티미디어관
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.multi);

            holder.iconImg.setImageResource(R.drawable.media);
        }
        if(seat_type.equals("study_true")){
            //스터디룸
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.study);

            holder.iconImg.setImageResource(R.drawable.studyroom);
        }
        if(seat_type.equals("equipment_true")){
            //장비대여실
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.equipment);

            holder.iconImg.setImageResource(R.drawable.equipment);
        }
        if(seat_type.equals("discussion_true")){
            //토의실
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.discussion);

            holder.iconImg.setImageResource(R.drawable.discussion_room);
        }
        if(seat_type.equals("practiceroom_true")){
            //연습실
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.practiceroom);

            holder.iconImg.setImageResource(R.drawable.practiceroom);
        }
        if(seat_type.equals("locker_true")){
            //사물함
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.locker);

            holder.iconImg.setImageResource(R.drawable.locker);
        }
        if(seat_type.equals("carrel_true")){
            //캐럴
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.carrel);

            holder.iconImg.setImageResource(R.drawable.carrel);
        }
        if(seat_type.equals("idcard_true")){
            //학생증
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.idcard);

            holder.iconImg.setImageResource(R.drawable.idcard);
        }
        if(seat_type.equals("nfc_true")){
            //NFC
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.nfc);

            holder.iconImg.setImageResource(R.drawable.nfc);
        }
        if(seat_type.equals("schedule_true")){
            //일정
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.schedule);

            holder.iconImg.setImageResource(R.drawable.schedule);

            // Only the schedule entry can show a badge. An empty string or "0" leaves it hidden
            // from the reset above, while "3" shows 3. The badge array therefore needs a non-null
            // string at each schedule position.
            if(!menu_badge_count[position].equals("") && !menu_badge_count[position].equals("0")) {
                holder.iconBadge.setText(menu_badge_count[position]);
                holder.iconBadge.setVisibility(View.VISIBLE);
            }
        }
        if(seat_type.equals("qrcode_true")){
            //QR코드
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.qr);
            holder.iconImg.setImageResource(R.drawable.qrcode);
        }
        if(seat_type.equals("homepage_true")){
            //도서관 홈페이지
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.libr);

            holder.iconImg.setImageResource(R.drawable.library);
        }
        if(seat_type.equals("attendance_true")){
            //출석관리
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.lecture);

            holder.iconImg.setImageResource(R.drawable.lecture);
        }
        if(seat_type.equals("booking_true")){
            //예매
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.booking);

            holder.iconImg.setImageResource(R.drawable.booking);
        }
        if(seat_type.equals("mobile_money_true")){
            //모바일금융
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.cyberPay);

            holder.iconImg.setImageResource(R.drawable.pay);
        }
        if(seat_type.equals("push_true")) {
            //메시지함
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.msg);

            holder.iconImg.setImageResource(R.drawable.msg);
        }
        // Outside Korean this title is the literal MyClicker rather than a resource, so it does
        // not follow the app's translations.
        if(seat_type.equals("myclicker_true")){
            //My Clicker
            if(LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText("MyClicker");
            holder.iconImg.setImageResource(R.drawable.myclicker);
        }
        if(seat_type.equals("faq_true")) {
            //FAQ
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.faq);
            holder.iconImg.setImageResource(R.drawable.faq);
        }
        if(seat_type.equals("beacon_true")){
            //Beacon
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.beacon);
            holder.iconImg.setImageResource(R.drawable.beacon);
        }
        if(seat_type.equals("wifi_true")){
            //WiFi 인증
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.wificonfirm);
            holder.iconImg.setImageResource(R.drawable.wifi);
        }
        if(seat_type.equals("ebook_true")){
            //전자책
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.eContents);
            holder.iconImg.setImageResource(R.drawable.ebook);
        }
        if(seat_type.equals("app_singin_true")){
            //앱로그인 관리
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.appsignin);
            holder.iconImg.setImageResource(R.drawable.app_manage);
        }
        if(seat_type.equals("timetable_true")){
            //시간표
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.timetable);
            holder.iconImg.setImageResource(R.drawable.titme_table);
        }
        if(seat_type.equals("chatting_true")){
            //채팅방
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.dhu_chatting);
            holder.iconImg.setImageResource(R.drawable.chatting);
        }
        if(seat_type.equals("reading_true")){
            //독서
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.reading);
            holder.iconImg.setImageResource(R.drawable.reading);
        }
        // This entry ignores both the language and menu_title and always shows the fixed text
        // "VR/Tablet".
        if(seat_type.equals("vr_true")){
            //VR/Tablet
            holder.iconTitle.setText("VR/Tablet");
            holder.iconImg.setImageResource(R.drawable.vr);
        }
        if(seat_type.equals("kit_study_true")){
            //학습공간예약
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.kit_study);
            // Shares the carrel drawable with carrel_true. Likewise kit_study2 reuses
            // discussion_room, and video and cinema reuse vr, so the icon alone does not tell
            // these entries apart.
            holder.iconImg.setImageResource(R.drawable.carrel);
        }
        if(seat_type.equals("kit_cube_true")){
            //큐브
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.kit_cube);
            holder.iconImg.setImageResource(R.drawable.cube);
        }
        if(seat_type.equals("kit_study2_true")){
            //스터디
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.kit_study2);
            holder.iconImg.setImageResource(R.drawable.discussion_room);
        }
        if(seat_type.equals("video_true")){
            //비디오
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.dhu_video);
            holder.iconImg.setImageResource(R.drawable.vr);
        }
        if(seat_type.equals("cinema_true")){
            //시네마존
            if (LC.isNullOrWhiteSpace(m) || m.equals("ko")) holder.iconTitle.setText(menu_title[position]);
            else holder.iconTitle.setText(R.string.cinemazone);
            holder.iconImg.setImageResource(R.drawable.vr);
        }
        // Runs after all the blocks, so the content description reads whatever title the matching
        // block set, followed by a fixed Korean suffix for screen readers.
        holder.iconImg.setContentDescription(holder.iconTitle.getText() + "메뉴로 이동");
    }

    @Override
    public int getItemCount() {
        // An empty type array yields an empty grid. onBindViewHolder and the click handler are
        // only given positions below this count.
        return menu_type.length;
    }

    /**
     * Static, so it holds no adapter reference and reads the type array through the adapter's
     * static field when clicked.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImg;
        TextView iconTitle;
        TextView iconBadge;
        TextView iconYN;

        /**
         * Looks up the four views once per inflated cell so that later binds reuse them. The
         * listener is captured here and never updated.
         */
        public ViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            iconYN = (TextView)itemView.findViewById(R.id.grid_item_title_gone);
            iconTitle = (TextView)itemView.findViewById(R.id.grid_item_title);
            iconBadge = (TextView)itemView.findViewById(R.id.badgeCountTxt);
            iconImg = (ImageView)itemView.findViewById(R.id.grid_item_image);

            // Until the first bind sets the menu's own title, the content description uses the
            // title text as inflated from the layout.
            iconImg.setContentDescription(iconTitle.getText() + "메뉴로 이동");

            // Only the icon image is clickable, not the title or the rest of the cell.
            iconImg.setOnClickListener(v -> {
                if(listener != null){
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // before the layout settles. The check keeps the array from being indexed with
                    // -1.
                    int pos = getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        // The type code is read at click time from the static array, so it
                        // reflects the arrays in place when the icon is tapped.
                        listener.onItemClick(pos, menu_type[pos]);
                    }
                }
            });
        }

    }

}
