/*
 * Shows the playback playlist and the player controls, both driven by observable streams from
 * PlaybackManager. The activity only sets its layout and calls loadPlaylist, while the nested
 * fragments subscribe in onActivityCreated and cancel in onDestroy. AudioPlaylistFragment lists
 * the playlist, highlights the current item by keeping currentIndex in step with both streams, and
 * plays a tapped row by id. AudioPlayerFragment mirrors the current title and the play and pause
 * states, polls the playback position every 500 ms while not paused, forwards seeks and volume
 * changes, and opens AddAudioPlaylistActivity from its add button.
 */
package com.zaltalix.voicechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.zaltalix.voicechat.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioPlaylistActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_playlist);
        PlaybackManager.getInstance().loadPlaylist();
    }


    /**
     * 显示播放列表的Fragment
     */
    public static class AudioPlaylistFragment extends Fragment {
        /**
         * Latest values from the playlist stream and the current-item stream. Either may arrive
         * first, so each setter recomputes currentIndex from whatever the other has stored.
         */
        private AudioItem currentItem;
        private List<AudioItem> items;
        private RecyclerView playlistView;
        private PlaylistAdapter adapter;

        /**
         * Adapter position of currentItem in items, or -1 when either is null or the item is not
         * in the list. onBindViewHolder highlights this row.
         */
        private int currentIndex;
        private rx.subscriptions.CompositeSubscription subscriptions;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View topView = inflater.inflate(R.layout.fragment_audio_playlist, container, false);

            playlistView = (RecyclerView) topView.findViewById(R.id.playlist);

            adapter = new PlaylistAdapter();
            playlistView.setAdapter(adapter);

            playlistView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            return topView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Subscribing here, after onCreateView, ensures the adapter already exists when the
            // first values arrive and the callbacks notify it.
            subscriptions = new rx.subscriptions.CompositeSubscription();
            subscriptions.add(PlaybackManager.getInstance().observePlaylist()
                    .subscribe(this::setItems));
            subscriptions.add(PlaybackManager.getInstance().observeCurrentItem()
                    .subscribe(this::setCurrentItem));
        }


        /**
         * Recomputes currentIndex because a new list can move the current item. For example, items
         * [A, B, C] with B current give 1, and a list without B gives -1. All rows are then
         * rebound.
         */
        void setItems(List items) {
            this.items = items;
            currentIndex = (items == null || currentItem == null) ? -1 : items.indexOf(currentItem);
            adapter.notifyDataSetChanged();
        }

        /**
         * Marks the previously highlighted row and then the new one as changed. Rebinding happens
         * after this method returns, when currentIndex already holds the new value, so the old row
         * is drawn without the highlight. While items is still null, currentIndex is left
         * unchanged.
         */
        void setCurrentItem(AudioItem item) {
            this.currentItem = item;

            // 取消旧Item绑定
            if (currentIndex != -1) {
                adapter.notifyItemChanged(currentIndex);
            }
            // 绑定新Item
            if (items != null) {
                // A null item means nothing is current and gives -1, so no row is highlighted.
                int idx = item == null ? -1 : items.indexOf(item);
                currentIndex = idx;

                if (currentIndex != -1) {
                    adapter.notifyItemChanged(currentIndex);
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels both stream subscriptions together through the composite.
            SubscriptionUtil.cancelSubscription(subscriptions);
        }

        /**
         * Row holder whose click handler is set once and looks up its position at click time.
         */
        class PlaylistViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public PlaylistViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.txt_title);

                itemView.setOnClickListener(this::onItemClicked);
            }

            void onItemClicked(View v) {
                // getAdapterPosition returns NO_POSITION when the row was removed or pending
                // adapter changes are not yet laid out, so such clicks are ignored.
                int idx = getAdapterPosition();
                if (idx != RecyclerView.NO_POSITION) {
                    // Starts playback by the item's id, not by its row position.
                    PlaybackManager.getInstance().play(items.get(idx).id);
                }
            }
        }

        class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

            @Override
            public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_playlist, parent, false);
                PlaylistViewHolder holder = new PlaylistViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(PlaylistViewHolder holder, int position) {
                holder.titleView.setText(items.get(position).title);
                // highlight the item that is currently playing
                if (position == currentIndex) {
                    // Opaque yellow marks the playing row. The else branch resets the background
                    // to transparent because holders are reused for other rows.
                    holder.titleView.setBackgroundColor(0xffffff00);
                } else {
                    holder.titleView.setBackgroundColor(0x00000000);
                }
            }

            @Override
            public int getItemCount() {
                return items != null ? items.size() : 0;
            }
        }
    }

    /**
     * 显示播放控制的Fragment
     */
    public static class AudioPlayerFragment extends Fragment {
        private TextView titleView;
        private SeekBar progressBar;
        private SeekBar volumeBar;
        private Button playButton;
        Button pauseButton;

        /**
         * Duration of the shown item as set by showItem, or 0 when nothing is current.
         */
        private long duration;

        private rx.subscriptions.CompositeSubscription subscriptions;

        private rx.Subscription progressSubscription;

        /**
         * True while the user drags the progress bar, so the position timer does not pull the
         * thumb back mid-drag.
         */
        private boolean seeking = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View topView = inflater.inflate(R.layout.fragment_audio_player_info, container, false);

            titleView = (TextView) topView.findViewById(R.id.txt_title);

            progressBar = (SeekBar) topView.findViewById(R.id.seek_progress);
            volumeBar = (SeekBar) topView.findViewById(R.id.seek_volume);

            playButton = (Button) topView.findViewById(R.id.btn_toggle_play_state);
            pauseButton = (Button) topView.findViewById(R.id.btn_toggle_pause_state);

            topView.findViewById(R.id.btn_go_next).setOnClickListener(v -> PlaybackManager.getInstance().next());
            topView.findViewById(R.id.btn_go_back).setOnClickListener(v -> PlaybackManager.getInstance().previous());

            topView.findViewById(R.id.btn_add).setOnClickListener(this::onAddClicked);

            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;
                    // Passes the bar's progress value as is, in the same units that updateProgress
                    // reads back from getPosition.
                    PlaybackManager.getInstance().seekTo(seekBar.getProgress());
                }
            });

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Forwards only moves made by the user, so setting the bar from code does not
                    // change the volume.
                    if (fromUser) {
                        PlaybackManager.getInstance().setVolume(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            return topView;
        }

        void onAddClicked(View v) {
            startActivity(new Intent(getContext(), AddAudioPlaylistActivity.class));
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            subscriptions = new rx.subscriptions.CompositeSubscription();
            // Each stream drives one part of the view: the current item sets the title, the
            // playing flag sets the play button, and the paused flag sets the pause button and the
            // progress timer.
            subscriptions.add(PlaybackManager.getInstance().observeCurrentItem()
                    .subscribe(this::showItem));
            subscriptions.add(PlaybackManager.getInstance().observePlaying()
                    .subscribe(this::updatePlayState));
            subscriptions.add(PlaybackManager.getInstance().observePaused()
                    .subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean pauseState) {
                            updatePauseState(pauseState);
                        }

                        // Swaps the pause button between resume and pause, together with a
                        // matching click action, and runs the progress timer only while not
                        // paused.
                        void updatePauseState(Boolean paused) {
                            if (paused) {
                                pauseButton.setText("resume");
                                pauseButton.setOnClickListener(v -> PlaybackManager.getInstance().resume());

                                stopProgressTimer();
                            } else {
                                pauseButton.setText("pause");
                                pauseButton.setOnClickListener(v -> PlaybackManager.getInstance().pause());

                                startProgressTimer();
                            }
                        }
                    }));
        }

        /**
         * A null item shows none and resets duration to 0.
         */
        void showItem(AudioItem item) {
            if (item != null) {
                titleView.setText(item.title);
                duration = item.duration;
            } else {
                titleView.setText("none");
                duration = 0;
            }
        }

        /**
         * The play button toggles: while playing it shows stop and calls stop, otherwise it shows
         * start and calls start.
         */
        void updatePlayState(Boolean playing) {
            if (playing) {
                playButton.setText("stop");
                playButton.setOnClickListener(v -> PlaybackManager.getInstance().stop());
            } else {
                playButton.setText("start");
                playButton.setOnClickListener(v -> PlaybackManager.getInstance().start());
            }
        }

        /**
         * interval ticks every 500 ms on a background scheduler, so observeOn moves updateProgress
         * to the main thread, where the SeekBar may be touched. The new subscription replaces the
         * one held in the field.
         */
        final void startProgressTimer() {
            progressSubscription = rx.Observable.interval(500, TimeUnit.MILLISECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::updateProgress);
        }

        /**
         * Reads the position from PlaybackManager on each tick, and skips the update while the
         * user is seeking.
         */
        void updateProgress(Long tick) {
            if (!seeking) {
                int position = PlaybackManager.getInstance().getPosition();
                progressBar.setProgress(position);
            }
        }

        final void stopProgressTimer() {
            SubscriptionUtil.cancelSubscription(progressSubscription);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the timer separately because its subscription is held outside the composite.
            stopProgressTimer();
            SubscriptionUtil.cancelSubscription(subscriptions);
        }
    }
}
