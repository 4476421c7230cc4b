/*
 * Lists the zip backups found in the backup directory, newest first, and lets the user restore or
 * delete each one. loadBackups fills the backups list. The inner adapter holds that same list
 * object, so deletions in deleteBackup and insertions from the backup-created event show up once
 * the matching notify call is made. The editMode flag is toggled by the edit button and decides
 * whether a row's button opens the restore dialog or the delete dialog. Restoring runs on the io
 * scheduler and reports its outcome with a toast and a stats event.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.event.MapBackupEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.MapBackupUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.world.WorldLoader;

import rx.Subscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapRecoveryActivity extends android.support.v7.app.AppCompatActivity {

    private Activity activity;
    private RelativeLayout recoveryLayout;
    private RelativeLayout noRecoveryLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private Button cancelButton;
    private Button editButton;
    private List<File> backups;
    /**
     * 0 shows restore buttons and 1 shows delete buttons; onEditClick cycles the value between the
     * two.
     */
    private int editMode = 0;
    private AlertDialog dialog;
    private com.duowan.mcbox.mconline.ui.dialog.DialogBuilder deleteDialog;
    /**
     * Set only when backups exist. deleteBackup and the event handler send it change notifications
     * whose positions are indexes into backups.
     */
    private com.zhy.a.b.c.a_2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_recovery);
        activity = this;
        // Registered before initViews so that a backup-created event arriving later reaches
        // onEventMainThread; onDestroy undoes the registration.
        EventBusHelper.register(this);
        bindViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Dismissing any open dialog here keeps it from outliving the activity's window.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Context getContext() {
        return activity;
    }

    // 编辑模式 0 =》 恢复； 1 =》 删除
    private int getEditMode() {
        return editMode;
    }

    private boolean loadBackups() {
        // Set when the directory lists at least one entry of any kind; the zip filter below does
        // not change it.
        boolean isNotEmpty = false;
        File backupDir = new File(MapBackupUtils.BACKUP_DIR);
        // 加载存档的备份地图
        if (backupDir.exists() && backupDir.isDirectory()) {
            File[] files = backupDir.listFiles();
            if (files != null && files.length > 0) {
                isNotEmpty = true;

                List<File> tempFiles = new ArrayList<>();
                // 筛选zip文件
                for (File f : files) {
                    String filePath = f.getPath();
                    // Only regular files whose path ends in .zip are kept; subdirectories and
                    // other files are skipped.
                    if (f.isFile() && org.apache.commons.lang3.StringUtils.endsWith(filePath, ".zip")) {
                        tempFiles.add(f);
                    }
                }
                // 排序 由新到旧
                try {
                    // Requests the JDK's legacy merge sort for this and later sorts in the
                    // process. An exception from either line is caught and handed to d_2.e, and
                    // the list is still copied below in whatever order it has.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    // The arguments are swapped so that larger timestamps sort first: with file1
                    // at 100 and file2 at 200, Long.compare(200, 100) is positive, which places
                    // file2 ahead.
                    Collections.sort(tempFiles, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));
                } catch (Exception e) {
                    com.c.a.d_2.e(e);
                }

                // 拷贝 可读写
                backups = new CopyOnWriteArrayList<>(tempFiles);
            }
        }
        return isNotEmpty;
    }

    private void bindViews() {
        noRecoveryLayout = (RelativeLayout) findViewById(R.id.no_recovery_map_layout);
        recoveryLayout = (RelativeLayout) findViewById(R.id.recovery_map_layout);
        recyclerView = (RecyclerView) findViewById(R.id.map_backuped_rv);

        titleView = (TextView) findViewById(R.id.title);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        editButton = (Button) findViewById(R.id.btn);
        titleView.setText(R.string.game_map_recovery);
        editButton.setText(R.string.recovery_map_edit);
    }

    private void initViews() {

        cancelButton.setOnClickListener(this::onCancelClick);

        boolean isNotEmpty = loadBackups();

        // isNotEmpty is captured once here, so later deletions that empty the list do not change
        // what onEditClick receives.
        editButton.setOnClickListener(v -> onEditClick(isNotEmpty, v));

        if (isNotEmpty) {
            recoveryLayout.setVisibility(View.VISIBLE);
            noRecoveryLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter gets the backups reference itself, so later changes to backups are what
            // it displays.
            MapBackupAdapter myAdapter = new MapBackupAdapter(backups);
            recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
            // Inflated against the RecyclerView with attachToRoot false, so its layout params
            // resolve without the view being added yet; it is then passed to adapter.a.
            View footerView = LayoutInflater.from(activity).inflate(R.layout.footer_rv_map_layout, recyclerView, false);
            adapter = new com.zhy.a.b.c.a_2<File>(myAdapter);
            adapter.a(footerView);
            recyclerView.setAdapter(adapter);
        } else {
            showEmptyState();
        }


    }

    void onCancelClick(View v) {
        finish();
    }

    void onEditClick(boolean isNotEmpty, View v) {
        // Cycles 0 to 1 and 1 to 0. The full refresh afterwards rebinds every row, so
        // updateRecoveryButton repaints each button for the new mode.
        editMode = (editMode + 1) % 2;
        updateEditButton(getEditMode());
        // 根据编辑模式的不同，刷新数据的数据
        if (isNotEmpty) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateEditButton(int editMode) {
        if (editMode == 0) {
            editButton.setText(R.string.recovery_map_edit);
        } else if (editMode == 1) {
            editButton.setText(R.string.recovery_map_finish);
        }
    }

    private void showDeleteDialog(final RecyclerView.ViewHolder holder) {
        // The OK action receives the holder rather than a position, so the row's position is read
        // only when the user confirms.
        deleteDialog = new com.duowan.mcbox.mconline.ui.dialog.DialogBuilder(getContext())
                .setType(0)
                .setTitle(getString(R.string.backup_map_delete))
                .setMessage(getString(R.string.backup_map_delete_tip))
                .setOkText(getString(R.string.ok_base))
                .setOkListener(() -> deleteBackup(holder));
        deleteDialog.show();
    }

    void deleteBackup(RecyclerView.ViewHolder holder) {
        // 执行删除逻辑
        if (backups != null && backups.size() > 0) {
            // Read at confirm time, after any inserts or deletes made since the dialog opened. The
            // range check skips the removal when the holder no longer maps to a row, for example
            // at -1.
            int position = holder.getAdapterPosition();
            if (position >= 0 && position < backups.size()) {
                File backup = backups.get(position);
                // The file is deleted first, then the row is removed from the shared list and the
                // adapter is told, which keeps list index and adapter position in step.
                MapBackupUtils.deleteBackup(backup.getAbsolutePath());
                backups.remove(position);
                adapter.notifyItemRemoved(position);

                reportEvent(getString(R.string.backup_map_delete));
            }
        }

        // Runs even when nothing was removed, so an already empty list also switches to the empty
        // layout.
        if (backups == null || backups.size() <= 0) { // 如果为空，展示空状态
            showEmptyState();
        }
    }

    private void showEmptyState() {
        noRecoveryLayout.setVisibility(View.VISIBLE);
        recoveryLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        editButton.setVisibility(View.INVISIBLE);
    }

    private String getBackupName(File backup) {
        // Returns the part before the first #%# separator: for Home#%#Slot#%#1.zip this gives
        // Home, and a name without the separator comes back whole.
        return backup.getName().split("#%#")[0];
    }

    private String formatTime(long time) {
        Date date = new Date(time);
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    private String getTimeText(File backup) {
        // The resource string is the format template, and the formatted modification time is its
        // single argument.
        String formatString = String.format(getString(R.string.backup_map_time),
                formatTime(backup.lastModified()));

        return formatString;
    }

    private void showRecoveryDialog(File backup) {
        // 初始化是否在恢复的时候同时备份地图
        final boolean isRecoverable = isRecoverable(backup);

        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_recovery_common, null);
        dialog = new AlertDialog.Builder(activity).create();
        // Shown before setContentView because an AlertDialog builds its window content on show;
        // setting the view afterwards replaces that default layout.
        dialog.show();
        dialog.getWindow().setContentView(view);

        RelativeLayout checkBoxLayout = (RelativeLayout) view.findViewById(R.id.dialog_cb_layout);
        TextView contentView = (TextView) view.findViewById(R.id.tv_cb_content);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_cb);
        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        TextView msgView = (TextView) view.findViewById(R.id.msg_textview);
        Button cancel = (Button) view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(this::dismissRecoveryDialog);
        Button ok = (Button) view.findViewById(R.id.ok_button2);
        ok.setOnClickListener(v -> onRecoveryConfirm(backup, checkBox, v));

        titleView.setText(R.string.recovery_map);
        msgView.setText(R.string.recovery_map_tip);

        checkBoxLayout.setVisibility(View.VISIBLE);
        // When the backup does not pass isRecoverable, the box is forced off and locked, so
        // recoverMap receives false.
        if (!isRecoverable) {
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
            contentView.setText(R.string.recovery_map_cb_tip1);
        } else {
            checkBox.setEnabled(true);
            contentView.setText(R.string.recovery_map_cb_tip2);
            // Tapping anywhere on the row toggles the box, but only in the enabled case.
            checkBoxLayout.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        }

        dialog.show();
    }

    void dismissRecoveryDialog(View v) {
        dialog.dismiss();
    }

    void onRecoveryConfirm(File backup, CheckBox checkBox, View v) {
        dialog.dismiss();

        // The recovery work runs on the io scheduler and its callbacks run on the main thread, so
        // the toasts are shown from the UI thread; onNext ignores the emitted file.
        MapBackupUtils.recoverMap(backup, checkBox.isChecked())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                        reportEvent(AppContext.getString2(R.string.map_recovery_success));
                        ToastUtils.show(R.string.map_recovery_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportEvent(AppContext.getString2(R.string.map_recovery_fail));
                        ToastUtils.show(R.string.map_recovery_fail);
                    }

                    @Override
                    public void onNext(File result) {
                    }
                });

        // Sent right after subscribing, before the recovery finishes; it records only which
        // checkbox choice the user made.
        reportEvent(checkBox.isChecked() ? getString(R.string.report_backup_map_when_recovery) : getString(R.string.report_no_backup_when_recovery));
    }


    /**
     * 判断当前备份中的存档和地图是不是可恢复
     */
    private boolean isRecoverable(File backup) {
        boolean recoverable = false;
        boolean isSaveRecoverable;
        boolean isMapRecoverable;

        // Needs at least three #%# parts. Part 0 is checked as the map name and part 1 as the save
        // name against the world list from WorldLoader. For example, A#%#B#%#C.zip splits into
        // three parts and is checked, while A#%#B.zip gives two parts and counts as not
        // recoverable.
        String[] sArr = backup.getName().split("#%#");
        // 获取备份信息
        int minSP = 3;
        if (sArr.length >= minSP) {
            String backupMapName = sArr[0];
            String backupSaveName = sArr[1];

            List<WorldItem> items = WorldLoader.getWorldItems(AppContext.getApplication());
            isMapRecoverable = MapBackupUtils.isMapRecoverable(backupMapName, items);
            isSaveRecoverable = MapBackupUtils.isSaveRecoverable(backupSaveName, items);

            // Both checks must pass.
            recoverable = isMapRecoverable && isSaveRecoverable;
        }

        return recoverable;
    }

    private void reportEvent(String label) {
        // Every report from this screen uses the same category and action; only the label differs.
        StatReporter.reportEventArgs("map_backup", "click", label);
    }


    /**
     * Rows are indexes into the activity's backups list, and each bind reads the outer editMode to
     * style the row button.
     */
    class MapBackupAdapter extends RecyclerView.Adapter<MapBackupAdapter.MapBackupViewHolder> {
        final List<File> backups;

        public MapBackupAdapter(List<File> backups) {
            this.backups = backups;
        }

        @Override
        public MapBackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_map_recovery, parent, false);
            return new MapBackupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MapBackupViewHolder holder, int position) {
            File file = backups.get(position);
            holder.titleText.setText(getBackupName(file));
            holder.timeText.setText(getTimeText(backups.get(position)));
            updateRecoveryButton(holder.recoveryButton);

            // The listener reads the holder's position at click time rather than capturing the
            // bound position, which can shift after inserts or deletes.
            holder.recoveryButton.setOnClickListener(v -> onItemRecoveryClick(holder, v));
        }

        void onItemRecoveryClick(MapBackupViewHolder holder, View v) {
            if (getEditMode() == 0) {
                // In mode 0 the file is looked up by the current position; any other mode opens
                // the delete dialog.
                showRecoveryDialog(backups.get(holder.getAdapterPosition()));
            } else {
                showDeleteDialog(holder);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is rejected with an exception instead of reporting zero rows.
            if (backups == null) {
                throw new IllegalArgumentException("myAdapter's data can't be null !");
            }
            return backups.size();
        }

        private void updateRecoveryButton(Button btnRecovery) {
            btnRecovery.setText(getEditMode() == 0 ? R.string.backup_map_recovery : R.string.delete_base);
            btnRecovery.setBackgroundResource(getEditMode() == 0 ? R.drawable.corner_radius5_green_selector : R.drawable.corner_radius5_yellow_selector);
        }

        class MapBackupViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleText;
            private final TextView timeText;
            private final Button recoveryButton;

            public MapBackupViewHolder(View itemView) {
                super(itemView);

                titleText = (TextView)itemView.findViewById(R.id.item_map_recovery_title_tv);
                timeText = (TextView) itemView.findViewById(R.id.item_map_recovery_time_tv);
                recoveryButton = (Button) itemView.findViewById(R.id.item_map_recovery_btn_recovery);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MapBackupEvents.BackupCreated event) {
        // When no list or adapter exists yet, as when the directory was empty at start, the screen
        // is rebuilt from disk by initViews, which also picks up the new file.
        if (backups == null || adapter == null) {
            initViews();
            return;
        }
        File file = new File(event.path);
        // Inserted at index 0 to keep the newest-first order without sorting again.
        backups.add(0, file);
        adapter.notifyItemInserted(0);
    }
}
