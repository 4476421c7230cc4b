/*
 * Lets the user pick music files to add to or drop from the playback playlist, browsing them
 * grouped by folder. loadAudioFiles queries the MediaStore for music on an IO thread, groups the
 * rows by parent directory into fileGroups, and passes the map to the main thread, where
 * showDirectoryFragment rebuilds the folder list. Tapping a folder calls showFiles, which swaps in
 * a FileListFragment on the back stack. The commit button makes that fragment diff its checkboxes
 * against PlaybackManager and then returns to the folder list with recomputed counts. Both
 * fragments report themselves from onStart so the activity can show either the scan button or the
 * commit button.
 */
package com.zaltalix.voicechat.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.zaltalix.voicechat.R;

import rx.Subscriber;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAudioPlaylistActivity extends AppCompatActivity {
    /**
     * Maps each parent directory to the audio items found in it, in query order. It is null until
     * the first scan delivers, and each rescan replaces it whole. bindDirectories and showFiles
     * both read from it.
     */
    private Map<File, List<AudioItem>> fileGroups;

    private Button scanButton;
    private Button commitButton;

    /**
     * Handle of the latest MediaStore scan, kept so onDestroy can cancel a query that is still
     * running or not yet delivered.
     */
    private rx.Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio_list);

        scanButton = (Button) findViewById(R.id.btn_scan);
        commitButton = (Button) findViewById(R.id.btn_commit);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btn_scan).setOnClickListener(this::onScanClicked);
        findViewById(R.id.btn_commit).setOnClickListener(this::onCommitClicked);

        // The first scan starts immediately, and the activity adds no fragment until its result is
        // delivered.
        loadAudioFiles();
    }

    void onBackClicked(View view) {
        onBackPressed();
    }

    void onScanClicked(View view) {
        loadAudioFiles();
    }

    /**
     * Acts only while a file list is showing. It writes the checkbox changes to the playlist, pops
     * the file list off the back stack, and recomputes the directory fragment's per-folder
     * selected counts by asking PlaybackManager again. If the directory fragment is not found by
     * its tag, its counts stay as they were.
     */
    void onCommitClicked(View view) {
        FragmentManager fmanager = getSupportFragmentManager();

        FileListFragment fileFrag = (FileListFragment) fmanager.findFragmentByTag("FILE_TAG");
        if (fileFrag != null) {
            fileFrag.saveSelection();
            // 返回到目录选择界面
            onBackPressed();

            DirectoryListFragment dirFrag = (DirectoryListFragment) fmanager.findFragmentByTag("DIRECTORY_TAG");
            if (dirFrag != null) {
                bindDirectories(dirFrag);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the scan subscription through SubscriptionUtil so a scan still in flight is not
        // delivered to this destroyed activity.
        SubscriptionUtil.cancelSubscription(subscription);
    }

    /**
     * Called from each fragment's onStart, with the fragment's tag choosing the buttons. The file
     * list shows only commit, and any other fragment, in practice the directory list, shows only
     * scan.
     */
    public void onFragmentShown(Fragment fragment) {
        super.onAttachFragment(fragment);

        String tag = fragment.getTag();
        if (tag.equals("FILE_TAG")) {
            scanButton.setVisibility(View.INVISIBLE);
            commitButton.setVisibility(View.VISIBLE);
        } else {
            commitButton.setVisibility(View.INVISIBLE);
            scanButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadAudioFiles() {
        // The query body runs only on subscribe, on an IO thread via subscribeOn. It emits exactly
        // one grouped map and then completes, and the result is observed on the main thread.
        subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Map<File, List<AudioItem>>>() {
            @Override
            public void call(Subscriber<? super Map<File, List<AudioItem>>> subscriber) {
                // Selects the id, file path, duration and title of external audio rows flagged as
                // music (IS_MUSIC not 0), newest DATE_ADDED first, so each folder's list keeps
                // that newest-first order.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.TITLE
                        },
                        MediaStore.Audio.Media.IS_MUSIC + "!= 0",
                        null,
                        MediaStore.Audio.Media.DATE_ADDED + " DESC"
                );

                Map<File, List<AudioItem>> fileMap = new HashMap<>();

                // query can return null, and an empty result makes moveToFirst false. In both
                // cases an empty map is still emitted, so the folder list simply shows no rows.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int idIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                            int dataIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                            int durationIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                            int titleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);

                            do {
                                long id = cursor.getLong(idIdx);
                                String data = cursor.getString(dataIdx);
                                long duration = cursor.getLong(durationIdx);
                                String title = cursor.getString(titleIdx);

                                // Groups files by the folder that holds them. A path such as
                                // /sdcard/Music/a.mp3 gets the key /sdcard/Music, and File
                                // equality compares paths, so all files of one folder share one
                                // list.
                                File key = (new File(data)).getParentFile();
                                if (!fileMap.containsKey(key)) {
                                    fileMap.put(key, new ArrayList<AudioItem>());
                                }
                                List<AudioItem> dirFiles = fileMap.get(key);

                                AudioItem item = new AudioItem();
                                item.id = id;
                                item.path = data;
                                item.duration = duration;
                                item.title = title;
                                dirFiles.add(item);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                subscriber.onNext(fileMap);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showFileGroups, throwable -> { });
    }

    /**
     * Runs on the main thread with the scan result. The map is stored before showDirectoryFragment
     * runs because bindDirectories reads fileGroups.
     */
    void showFileGroups(Map fg) {
        this.fileGroups = fg;

        showDirectoryFragment();
    }

    /**
     * Removes whichever directory or file fragment is present and adds a fresh directory list, all
     * in one transaction, so a rescan lands back on the folder view.
     */
    private void showDirectoryFragment() {
        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction transaction = fmanager.beginTransaction();

        Fragment dirFrag = fmanager.findFragmentByTag("DIRECTORY_TAG");
        if (dirFrag != null) {
            transaction.remove(dirFrag);
        }

        Fragment fileFrag = fmanager.findFragmentByTag("FILE_TAG");
        if (fileFrag != null) {
            transaction.remove(fileFrag);
        }

        DirectoryListFragment directoryListFragment = new DirectoryListFragment();

        // Data is bound before the fragment has a view. setDirectories therefore only stores the
        // list, and the adapter built in onCreateView reads it later.
        bindDirectories(directoryListFragment);

        transaction.add(R.id.container, directoryListFragment, "DIRECTORY_TAG");

        // commitAllowingStateLoss lets the commit go through even when the scan result arrives
        // after the activity's state was saved, where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds one Triple per folder holding the directory, its file count, and the number of its
     * files for which PlaybackManager.isInPlaylist is true. For example, a folder with 5 files, 2
     * of them in the playlist, becomes (dir, 5, 2) and shows as total: 5, selected: 2.
     */
    void bindDirectories(DirectoryListFragment directoryFrag) {
        List<Triple<File, Integer, Integer>> directories = new ArrayList<>();

        // Iterates in HashMap key order, so the folder rows come out unsorted.
        for (File dir : fileGroups.keySet()) {
            List<AudioItem> files = fileGroups.get(dir);
            int selectedNum = 0;
            for (AudioItem item : files) {
                if (PlaybackManager.getInstance().isInPlaylist(item)) {
                    selectedNum++;
                }
            }
            directories.add(Triple.of(dir, files.size(), selectedNum));
        }

        directoryFrag.setDirectories(directories);
    }

    /**
     * Opens the file list for the folder the user tapped. A directory that is no longer in
     * fileGroups, for instance after a rescan, is ignored.
     */
    void showFiles(File tag) {
        List<AudioItem> items = fileGroups.get(tag);

        if (items == null) {
            return;
        }

        FragmentManager fmanager = getSupportFragmentManager();
        FragmentTransaction transaction = fmanager.beginTransaction();

        FileListFragment fileLFrag = new FileListFragment();

        fileLFrag.setFiles(items);

        // replace together with addToBackStack lets the back button, or onCommitClicked's
        // onBackPressed, pop back to the directory list.
        transaction.replace(R.id.container, fileLFrag, "FILE_TAG");

        transaction.addToBackStack("FILE_TAG");

        transaction.commit();
    }

    /**
     * Lists folders with their total and selected counts. Tapping a row asks the hosting
     * AddAudioPlaylistActivity to open that folder's files.
     */
    public static class DirectoryListFragment extends Fragment {
        private List<Triple<File, Integer, Integer>> directories;

        private ListView listView;

        private BaseAdapter adapter;

        /**
         * May be called before or after the view exists. The adapter is notified only once
         * onCreateView has created it, and until then getCount reports zero rows.
         */
        public void setDirectories(List<Triple<File, Integer, Integer>> directories) {
            this.directories = directories;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View topView = inflater.inflate(R.layout.fragment_audio_directory_list, container, false);

            listView = (ListView) topView.findViewById(R.id.list);

            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return directories != null ? directories.size() : 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled, so a new one is inflated only when the ListView has none
                    // to reuse. Both text fields are rewritten on every bind.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_item_audio_directory, parent, false);
                    }

                    ((TextView) convertView.findViewById(R.id.txt_dir_name)).setText(directories.get(position).getLeft().getPath());
                    ((TextView) convertView.findViewById(R.id.txt_num_audio)).setText(String.format("total: %d, selected: %d",
                            directories.get(position).getMiddle(), directories.get(position).getRight()));

                    return convertView;
                }
            };

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(this::onDirectoryClick);

            return topView;
        }

        /**
         * The cast requires this fragment to be hosted by AddAudioPlaylistActivity.
         */
        void onDirectoryClick(AdapterView<?> parent, View view, int position, long id) {
            ((AddAudioPlaylistActivity) getContext()).showFiles(directories.get(position).getLeft());
        }

        @Override
        public void onStart() {
            // After the base onStart, it reports to the activity so the scan button shows whenever
            // this list becomes visible again, including after the file list is popped.
            super.onStart();

            ((AddAudioPlaylistActivity) getActivity()).onFragmentShown(this);
        }
    }

    /**
     * A checklist of one folder's files whose checkbox states reach the playlist only when
     * saveSelection is called.
     */
    public static class FileListFragment extends Fragment {
        /**
         * Pairs each file with its current checkbox state. The pairs are MutablePair, so the
         * checkbox listener can change the state in place with setValue.
         */
        List<Pair<AudioItem, Boolean>> items = new ArrayList<>();
        /**
         * Snapshot of the files that PlaybackManager reported as in the playlist when setFiles
         * ran. saveSelection diffs the checkboxes against this snapshot.
         */
        private List<AudioItem> selected = new ArrayList<>();

        private ListView listView;

        private BaseAdapter adapter;

        /**
         * Appends each file with its initial checked state taken from
         * PlaybackManager.isInPlaylist, and a null list adds nothing. The adapter is not notified,
         * so this is called before the view is built, as showFiles does.
         */
        public void setFiles(List<AudioItem> files) {
            if (files != null) {
                for (AudioItem file : files) {
                    boolean alreadySelected = PlaybackManager.getInstance().isInPlaylist(file);
                    items.add(MutablePair.of(file, alreadySelected));
                    if (alreadySelected) {
                        selected.add(file);
                    }
                }
            }
        }

        /**
         * A file that is checked but not in the snapshot goes to the add list, one that is
         * unchecked but in the snapshot goes to the remove list, and unchanged files are skipped.
         * For example, with A and C already in the playlist, unchecking A and checking B removes
         * [A] and adds [B]. Removals are sent before additions, and an empty list causes no call.
         */
        public void saveSelection() {
            List<AudioItem> toAddItems = new ArrayList<>();
            List<AudioItem> toRemoveItems = new ArrayList<>();

            for (Pair<AudioItem, Boolean> pair : items) {
                AudioItem item = pair.getLeft();
                boolean alreadySelected = selected.contains(item);

                if (pair.getRight() && !alreadySelected) {
                    toAddItems.add(item);
                } else if (!pair.getRight() && alreadySelected) {
                    toRemoveItems.add(item);
                }
            }

            if (!toRemoveItems.isEmpty()) {
                PlaybackManager.getInstance().removeFromPlaylist(toRemoveItems);
            }
            if (!toAddItems.isEmpty()) {
                PlaybackManager.getInstance().addToPlaylist(toAddItems);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View topView = inflater.inflate(R.layout.fragment_audio_directory_list, container, false);

            listView = (ListView) topView.findViewById(R.id.list);

            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return items != null ? items.size() : 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_item_audio_file, parent, false);
                    }

                    Pair<AudioItem, Boolean> pair = items.get(position);

                    AudioItem file = pair.getLeft();
                    boolean selected = pair.getRight();

                    ((TextView) convertView.findViewById(R.id.txt_title)).setText(file.title);

                    CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
                    check.setChecked(selected);

                    // The listener is set on every bind so a recycled checkbox writes to the pair
                    // of its current row, not the row it was first made for. The checked state is
                    // likewise read from the pair, so scrolling keeps ticks in place.
                    check.setOnClickListener(v -> pair.setValue(((CheckBox) v).isChecked()));

                    return convertView;
                }
            };

            listView.setAdapter(adapter);

            return topView;
        }

        @Override
        public void onStart() {
            // Reporting from onStart switches the activity to the commit button while this list is
            // shown.
            super.onStart();

            ((AddAudioPlaylistActivity) getActivity()).onFragmentShown(this);
        }
    }
}
