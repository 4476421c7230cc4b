/*
 * Shows one team's column of seats as a list. setTeamTag picks the background, and setSeats copies
 * the seat snapshot into a private list and hooks up or refreshes the inner SeatAdapter, which
 * draws each row from that list. Rows past the end of the snapshot, or whose seat has no player,
 * draw as empty seats. Tapping a row's button on an empty seat asks which seat this client already
 * holds, and takes the seat only when it holds none; on a taken seat it opens a PlayerPopup for
 * that player. Every constructor runs initViews, so the views exist before any setter is called.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoCountryNames;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoSeatManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.TeamSeatState.Seat;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.ycloud.live.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SanGuoArmy extends FrameLayout {
    private ListView seatListView = null;
    private List<Seat> seats = new ArrayList<>();
    private PlayerPopup playerPopup = null;
    private SeatAdapter seatAdapter = null;

    private ImageView bgImage = null;

    /**
     * Stays -1 until setTeamTag is called, and seat clicks pass this value to takeSeat, so a
     * column whose tag was never set requests team -1.
     */
    private int teamTag = -1;

    public SanGuoArmy(Context context) {
        super(context);
        initViews();
    }

    public SanGuoArmy(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SanGuoArmy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SanGuoArmy(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Tags 1, 2 and 3 pick the sg_wei_bg, sg_shu_bg and sg_wu_bg drawables; any other value is
     * stored but leaves the current background as it was.
     */
    public void setTeamTag(int teamTag) {
        this.teamTag = teamTag;
        if (this.teamTag == 1) {
            bgImage.setBackgroundResource(R.drawable.sg_wei_bg);
        } else if (this.teamTag == 3) {
            bgImage.setBackgroundResource(R.drawable.sg_wu_bg);
        } else if (this.teamTag == 2) {
            bgImage.setBackgroundResource(R.drawable.sg_shu_bg);
        }
    }

    private void initViews() {
        // Inflated without a parent and then added with full-size layout params, so the item
        // layout fills this frame.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.sanguo_army_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(v, lp);

        bgImage = (ImageView) v.findViewById(R.id.bg_img);
        seatListView = (ListView) v.findViewById(R.id.list_view);

    }

    /**
     * Entries are copied one by one into the field, so later changes to the caller's list do not
     * reach the adapter; the argument must not be null. The first call creates and attaches the
     * adapter, which reads the field directly, and later calls only notify it that the data
     * changed.
     */
    public void setSeats(List<Seat> seats) {
        this.seats.clear();
        for (Seat t: seats) {
            this.seats.add(t);
        }
        if (seatAdapter == null) {
            seatAdapter = new SeatAdapter();
            seatListView.setAdapter(seatAdapter);
        } else {
            seatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts seats that hold a player, not list rows: with five seats of which two have a player
     * it returns 2.
     */
    public int getPlayerCount() {
        int pCount = 0;
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).player != null) {
                pCount ++;
            }
        }
        return pCount;
    }

    /**
     * The row count comes from GameContext.seatCount, not from seats.size(), so rows and seat
     * entries can differ. With seatCount 12 there are 4 rows, and if only 2 seats were given, rows
     * 2 and 3 draw as empty. Integer division drops the remainder, so seatCount 10 gives 3 rows.
     */
    class SeatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // each of the three teams gets a third of the seats
            return GameContext.seatCount / 3;
        }

        @Override
        public Object getItem(int position) {
            return getSeatPlayer(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Positions past the end of the snapshot count as empty, which keeps rows beyond
         * seats.size() from indexing out of range.
         */
        private boolean isSeatEmpty(int position) {
            if (position > seats.size() - 1) {
                return true;
            }
            return seats.get(position).player == null;
        }

        /**
         * Returns null for empty seats, so callers get a Seat only when it holds a player.
         */
        public Seat getSeatPlayer(int position) {
            return isSeatEmpty(position) ? null : seats.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SeatViewHolder holder;
            if (convertView == null) {
                holder = new SeatViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sanguo_seat_item, null);
                holder.joinButton = (TextView) convertView.findViewById(R.id.join_btn);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_img);
                holder.avatarBackground = (FrameLayout) convertView.findViewById(R.id.avatar_bg);
                holder.hostIcon = (ImageView) convertView.findViewById(R.id.host_icon);

                convertView.setTag(holder);
            } else {
                holder = (SeatViewHolder) convertView.getTag();
            }

            // The listener is set on every bind, not only when the row is created, because a
            // recycled row view is reused for another position.
            holder.joinButton.setOnClickListener((v) -> onSeatClick(position, holder, v));

            if ((!isSeatEmpty(position)) && seats.get(position).player != null) {
                holder.nameText.setText(seats.get(position).player.getNickName());
                holder.avatarImage.setVisibility(View.VISIBLE);
                // The host icon is hidden first and shown again below only for the room creator,
                // so a recycled row does not keep an earlier seat's icon.
                holder.hostIcon.setVisibility(View.GONE);
                // Colours and the host icon are updated for every taken seat. Without an avatar
                // URL the default avatar image is shown.
                if (!StringUtils.isNullOrEmpty(seats.get(position).avatarUrl)) {
                    Picasso.with(getContext()).load(seats.get(position).avatarUrl).placeholder(R.drawable.float_avatar_default).transform(new CircleTransform(0.0F)).into(holder.avatarImage);
                } else {
                    // Cancelling the Picasso request for this recycled ImageView stops an earlier
                    // load from replacing the default avatar later.
                    Picasso.with(getContext()).cancelRequest(holder.avatarImage);
                    holder.avatarImage.setImageResource(R.drawable.float_avatar_default);
                }
                    // The current user's own seat gets the yellow background and #ffc000 name
                    // colour; every other taken seat gets white.
                    if (GameContext.currentUser.getUserId() == seats.get(position).player.getId()) {
                        holder.avatarBackground.setBackgroundResource(R.drawable.solid_yellow);
                        holder.nameText.setTextColor(Color.parseColor("#ffc000"));
                    } else {
                        holder.avatarBackground.setBackgroundResource(R.drawable.solid_white);
                        holder.nameText.setTextColor(Color.parseColor("#ffffff"));
                    }
                    if (GameContext.gameRoom.creatorId == seats.get(position).player.getId()) {
                        holder.hostIcon.setVisibility(View.VISIBLE);
                    }
            } else {
                // Empty rows hide the avatar and the host icon, and show a fixed placeholder name
                // in grey #5f5f5f.
                holder.avatarImage.setVisibility(View.GONE);
                holder.nameText.setText("空座位");
                holder.avatarBackground.setBackgroundResource(R.drawable.solid_white);
                holder.nameText.setTextColor(Color.parseColor("#5f5f5f"));
                holder.hostIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        void onSeatClick(int position, SeatViewHolder holder, View v) {
            if (isSeatEmpty(position)) {
                // queryCurrentSeat reports which team this client already sits in. The result goes
                // to onSeatTeamChanged, and errors are dropped without any feedback.
                SanGuoCountryNames.queryCurrentSeat(GameContext.clientId).subscribe((teamTag) -> {
                    onSeatTeamChanged(position, teamTag);
                }, (ex) -> {});
            } else {
                showPlayerPopup(holder.joinButton, getSeatPlayer(position).player);
            }
        }

        /**
         * A non-zero tag means the client already holds a seat, so it gets a toast and no seat
         * request. A tag of 0 sends takeSeat with this column's team tag and the row position, for
         * example team 2, row 1.
         */
        void onSeatTeamChanged(int position, Integer teamTag) {
            if (teamTag != 0) {
                ToastUtils.show("请先离开座位再选择");
                return;
            }
            SanGuoSeatManager.getInstance().takeSeat(SanGuoArmy.this.teamTag, position);
        }

        private void showPlayerPopup(View anchor, GamePlayerInfo player) {
            // Each tap builds a new popup and replaces the field; the popup gets this view's seat
            // list and is anchored to the join button with a 47 dp horizontal and -37 dp vertical
            // offset.
            SanGuoArmy.this.playerPopup = new PlayerPopup( SanGuoArmy.this.getContext(), player, seats);
            SanGuoArmy.this.playerPopup.showAsDropDown(anchor, DisplayUtils.dpToPx( SanGuoArmy.this.getContext(), 47),
                    DisplayUtils.dpToPx(SanGuoArmy.this.getContext(), -37));
        }

        class SeatViewHolder {
            TextView joinButton;
            TextView nameText;
            ImageView avatarImage;
            FrameLayout avatarBackground;
            ImageView hostIcon;
        }
    }

}
