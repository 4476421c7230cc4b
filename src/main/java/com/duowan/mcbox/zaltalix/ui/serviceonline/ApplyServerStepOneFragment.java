/*
 * Collects step one of the server form and saves it into the ApplyServerInfoManager singleton
 * before asking ApplyServerActivity for step two. The tag and version lists are built once from
 * TagUtils and handed to a fresh dialog each time, so their selected flags carry the choices from
 * one opening to the next. The tags' flags later give the ids that are saved. Each picture slot
 * goes through pick, crop and upload in onActivityResult(), using the helpers of
 * ServerInfoEditActivity.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.bean.TagItem;
import com.duowan.mcbox.zaltalix.ui.dialog.GameVerDialog;
import com.duowan.mcbox.zaltalix.ui.dialog.TagDialog;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.model.ApplyServerInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Applying for a server, step 1: its name, pictures, address, player limit, game versions and tags.
 */
public class ApplyServerStepOneFragment extends BaseFragment {
    /**
     * Selection state lives in these items, whose selected flags TagDialog sets on OK.
     */
    private final List<TagItem> tags = new ArrayList<>();
    private final List<TagItem> gameVers = new ArrayList<>();
    private EditText nameEdit;
    private EditText hostEdit;
    private EditText portEdit;
    private EditText maxPlayerEdit;
    private TextView gameVerText;
    private TextView tagText;
    /**
     * Slots 1..4 map to indexes 0..3.
     */
    private final ImageView[] pictureViews = new ImageView[4];
    private final File imageDir = new File(Environment.getExternalStorageDirectory(), "zaltalix/images");
    /**
     * Chosen when a pick returns and reused when the crop returns, so the upload gets the file
     * that the crop wrote.
     */
    private String imageFileName = "";
    /**
     * 1-based slot of the picture being picked, read back when the crop returns.
     */
    private int pickedSlot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_server_step_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        nameEdit = (EditText) root.findViewById(R.id.server_name_edit);
        hostEdit = (EditText) root.findViewById(R.id.server_addr_edit);
        portEdit = (EditText) root.findViewById(R.id.port_edit);
        maxPlayerEdit = (EditText) root.findViewById(R.id.max_player_edit);
        gameVerText = (TextView) root.findViewById(R.id.game_ver_textview);
        tagText = (TextView) root.findViewById(R.id.tag_textview);
        int[] pictureIds = {R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4};
        for (int i = 0; i < pictureIds.length; i++) {
            // Each listener captures its own 1-based slot.
            final int slot = i + 1;
            pictureViews[i] = (ImageView) root.findViewById(pictureIds[i]);
            pictureViews[i].setOnClickListener(v -> pickPicture(slot));
        }
        // Items follow the maps' iteration order.
        fill(tags, TagUtils.getInstance().getTagMap());
        fill(gameVers, TagUtils.getInstance().getGameVerMap());
        gameVerText.setOnClickListener(v -> {
            GameVerDialog dialog = new GameVerDialog(getActivity());
            dialog.show();
            dialog.setGameVers(gameVers);
            // The game version is saved as this shown text, the picked names joined by ","; the id
            // is not used.
            dialog.setOnGameVerSelectedListener((text, id) -> gameVerText.setText(text));
        });
        tagText.setOnClickListener(v -> {
            TagDialog dialog = new TagDialog(getActivity());
            dialog.show();
            dialog.setTags(tags);
            // Only the names are shown here; next() rebuilds the tag ids from the selected flags.
            dialog.setOnTagSelectedListener((text, id) -> tagText.setText(text));
        });
        root.findViewById(R.id.next_step_btn).setOnClickListener(v -> next());
    }

    private static void fill(List<TagItem> items, Map<Integer, String> names) {
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            TagItem item = new TagItem();
            item.id = e.getKey();
            item.name = e.getValue();
            items.add(item);
        }
    }

    private void next() {
        // Checks run in form order, and only the first failure is reported. The picture check
        // passes once an upload has put a file in the manager's list.
        if (nameEdit.length() == 0) {
            ToastUtils.showShort(R.string.server_name_tip);
        } else if (ApplyServerInfoManager.getInstance().getFileList().isEmpty()) {
            ToastUtils.showShort(R.string.server_image_tip);
        } else if (hostEdit.length() == 0) {
            ToastUtils.showShort(R.string.server_addr_tip);
        } else if (!isNumber(portEdit)) {
            ToastUtils.showShort(R.string.server_port_tip);
        } else if (!isNumber(maxPlayerEdit)) {
            ToastUtils.showShort(R.string.server_max_player_tip);
        } else if (gameVerText.length() == 0) {
            ToastUtils.showShort(R.string.server_game_ver_tip);
        } else if (tagText.length() == 0) {
            ToastUtils.showShort(R.string.server_game_tag_tip);
        } else {
            ApplyServerInfoManager form = ApplyServerInfoManager.getInstance();
            form.name = nameEdit.getText().toString();
            form.host = hostEdit.getText().toString();
            // isNumber() allowed only 1 to 5 digits, so parsing cannot fail or overflow; "25565"
            // passes, while "123456" and "" never reach here.
            form.port = Integer.parseInt(portEdit.getText().toString());
            form.maxPlayer = Integer.parseInt(maxPlayerEdit.getText().toString());
            form.gameVer = gameVerText.getText().toString();
            StringBuilder ids = new StringBuilder();
            for (TagItem tag : tags) {
                if (tag.selected) {
                    // E.g. selected tags with ids 3 and 7 give "3,7".
                    ids.append(ids.length() == 0 ? "" : ",").append(tag.id);
                }
            }
            form.tagIds = ids.toString();
            form.snapshots = ServerInfoEditActivity.snapshotsOf(form);
            ((ApplyServerActivity) getActivity()).showFragment(1);
        }
    }

    /** Picks a picture for slot 1..4, then crops and uploads it as the edit screen does. */
    private void pickPicture(int slot) {
        pickedSlot = slot;
        // Request 1 is the pick, and its result starts request 2, the crop.
        startActivityForResult(ServerInfoEditActivity.pickIntent(), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data, as when the pick is cancelled, starts no crop.
        if (requestCode == 1 && data != null) {
            imageFileName = FileUtils.generateFileName(AccountManager.getInstance().getUserId());
            startActivityForResult(ServerInfoEditActivity.cropIntent(data.getData(), new File(imageDir, imageFileName)), 2);
        } else if (requestCode == 2) {
            // The cropped file in imageDir goes to uploadImage with the slot's view and number;
            // e.g. slot 3 uses pictureViews[2].
            ServerInfoEditActivity.uploadImage((BaseActivity) getActivity(), imageDir, imageFileName,
                    pictureViews[pickedSlot - 1], pickedSlot);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static boolean isNumber(EditText edit) {
        // Also rejects signs, spaces and anything longer than 5 digits; "0" passes.
        return edit.getText().toString().matches("[0-9]{1,5}");
    }
}
