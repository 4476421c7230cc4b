/*
 * Lets the user pick a local world, pack and upload it, create a friend server from it, and then
 * opens the invite page. On start it loads the remaining server quota, which gates both map
 * selection and submit. Submitting runs a chain: an upload token is fetched, the map folder is
 * packed using the token's version, the archive is uploaded with progress shown on the wave view,
 * and the server is created from the uploaded key. One Subscriber created in
 * startCreateSubscription is passed down every step and checked with isUnsubscribed, so cleanUp
 * cancelling it stops the later steps. Failures reported through showError restore the picker on
 * the main thread.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.FriendServerTipDialog;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.view.WaveLoadingView;
import com.duowan.mcbox.serverapi.CloudServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.CreateDomainServerRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.FriendServerNumberRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.QiniuTokenInfo;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.MapServerStore;
import com.duowan.mconline.core.event.FriendEvents;
import com.duowan.mconline.core.jni.MapPacker;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.upload.QiniuUploader;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.world.WorldLoader;

import rx.Subscriber;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CreateFriendServerActivity extends BaseActivity {

	private EditText serverNameEdit = null;

	private TextView leftTipText = null;

	private Button confirmButton = null;

	private View mapFileButton = null;

	private TextView selectMapTip = null;

	private RelativeLayout uploadLayer = null;

	private TextView mapNameText = null;

	private TextView loadingTipText = null;

	private TextView progressText = null;

	private WaveLoadingView loadingView;

	private MapSelectDialog mapSelectDialog = null;

	private List<WorldItem> worldItems = null;

	private File mapFolder = null;

	private String mapName = "";

	/**
	 * Remaining servers the account may create. It stays 0 until the quota response arrives, so
	 * selection and submit are refused until then, and also if that request fails, because its
	 * error handler does nothing.
	 */
	private int leftServerCount = 0;

	/**
	 * True from submit until a failure or cleanUp; confirmExit reads it to decide whether leaving
	 * needs confirmation.
	 */
	private boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_friend_server);
		initViews();
		worldItems = WorldLoader.getWorldItems(this);
		loadLeftServerCount();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the default handler, so the page closes only through
        // confirmExit, which asks first while an upload runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

	private void initViews() {
		progressText = (TextView) findViewById(R.id.progress_tv);
		loadingTipText = (TextView) findViewById(R.id.loading_tip_tv);
		mapNameText = (TextView) findViewById(R.id.map_name_tv);
		uploadLayer = (RelativeLayout) findViewById(R.id.upload_layer);
		selectMapTip = (TextView) findViewById(R.id.select_map_tip);
		mapFileButton = findViewById(R.id.map_file_btn);
		serverNameEdit = (EditText) findViewById(R.id.server_name_edit);
		leftTipText = (TextView) findViewById(R.id.lef_tip);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		Button tipButton = (Button) findViewById(R.id.tip_btn);
		tipButton.setOnClickListener(new ButtonClickListener());
		confirmButton.setOnClickListener(new ButtonClickListener());
		findViewById(R.id.back_btn).setOnClickListener(new ButtonClickListener());
		mapFileButton.setOnClickListener(new ButtonClickListener());
		confirmButton.setEnabled(true);
        
        loadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        loadingView.setShapeType(WaveLoadingView.ShapeType.RECTANGLE);
        loadingView.setProgressValue(1);
	}

	private void loadLeftServerCount() {
		CloudServerApi.getFriendServerNumber().observeOn(AndroidSchedulers.mainThread()).subscribe(this::showLeftServerCount, throwable -> {
		});
	}

	void showLeftServerCount(FriendServerNumberRsq result) {
		leftServerCount = result.leftTotal;
		// The format string receives the created count and then the left count, in that order.
		leftTipText.setText(String.format(getString(R.string.friend_server_left), result.createdTotal,
				result.leftTotal));
		// A quota of zero or less locks the name field and submit button; onUploadFailed is the
		// only other place that enables them again.
		if (leftServerCount <= 0) {
			confirmButton.setEnabled(false);
			serverNameEdit.setEnabled(false);
		}
	}

	private void showMapSelector() {
		if (worldItems == null || worldItems.size() == 0) {
			ToastUtils.showToast(R.string.no_map_tip);
		} else {
			if (leftServerCount <= 0) {
				ToastUtils.show(getString(R.string.friend_server_full_tip2));
				return;
			}
			// The dialog is built once and reused, so it keeps showing the world list read in
			// onCreate for the life of the page.
			if (mapSelectDialog == null) {
				mapSelectDialog = new MapSelectDialog(this, worldItems);
				mapSelectDialog.setOnMapSelectedListener(this::onMapSelected);
			}
			mapSelectDialog.show();
		}
	}

	void onMapSelected(final WorldItem item) {
		//大于200M的地图不上传
		if(org.apache.commons.io.FileUtils.sizeOfDirectory(item.getFolder()) >= 200*1024*1024){
			ToastUtils.show(getString(R.string.map_too_big_tip));
			return;
		}
		try {
			// Only records and displays the choice; packing and upload wait for submit, which
			// requires mapFolder to be set.
			mapFolder = item.getFolder();
			mapName = item.getName();
			loadingTipText.setText(R.string.uploading);
			progressText.setVisibility(View.GONE);
			mapNameText.setText(item.getShowName());
			uploadLayer.setVisibility(View.VISIBLE);
			selectMapTip.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			showError(getString(R.string.create_fail));
		}
	}

	rx.Subscription createSubscription;
	/**
	 * The Observable does nothing but hand its subscriber to fetchUploadToken. That subscriber
	 * never receives items; each later step reads it as a cancel flag.
	 */
	private void startCreateSubscription() {
		// start upload
		createSubscription = rx.Observable.create(this::fetchUploadToken)
				.subscribe();
	}

	void fetchUploadToken(Subscriber subscriber) {
		// Requests a token with argument 0. This call has no observeOn, so the callbacks and the
		// packing in onTokenReceived may run off the main thread, which is why their errors go
		// through showError.
		CloudServerApi.getUploadToken(0).subscribe(result -> onTokenReceived(subscriber, result), this::onTokenFailed);
	}

	void onTokenReceived(Subscriber subscriber, QiniuTokenInfo result) {
		try {
			// The token's mversion is used for packing here and is sent again to
			// createDomainServer, so both steps use the same version; result.key names the
			// uploaded file.
			File zipFile = MapPacker.pack(mapFolder, result.mversion);
			upload(result, zipFile, subscriber);
		} catch (Exception e) {
			e.printStackTrace();
			showError(getString(R.string.create_fail));
		}
	}

	void onTokenFailed(Throwable e) {
		e.printStackTrace();
		showError(e.getMessage());
	}

	private void showError(String msg) {
		// Posts to the main thread because callers include callbacks that may run elsewhere.
		SubscriptionUtil.runOnMain(() -> onUploadFailed(msg));
	}

	/**
	 * Returns the page to its pick-a-map state and re-enables input so the user can retry; the
	 * chosen mapFolder and mapName are kept.
	 */
	void onUploadFailed(String msg) {
		uploading = false;
		ToastUtils.show(msg);
		loadingTipText.setText(R.string.uploading);
		uploadLayer.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		selectMapTip.setVisibility(View.VISIBLE);
		mapFileButton.setVisibility(View.VISIBLE);
		confirmButton.setEnabled(true);
		mapFileButton.setEnabled(true);
		serverNameEdit.setEnabled(true);
	}

    rx.Subscription uploadSubscription;
	/**
	 * The subscription is stored only so cleanUp can cancel it; progress, error and completion are
	 * delivered on the main thread.
	 */
	private void upload(QiniuTokenInfo result, File zipFile, Subscriber<? super Object> subscriber) {
		if (!subscriber.isUnsubscribed()) {
			// start uploading
			uploadSubscription = QiniuUploader.upload(zipFile.getAbsolutePath(),result.key, result.token)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(progress -> updateProgress(subscriber, progress), this::onUploadError,
							() -> onUploadSuccess(result, subscriber));
		}
	}

	void updateProgress(Subscriber subscriber, QiniuUploader.UploadProgress response) {
		if (!subscriber.isUnsubscribed()) {
			// Converts a fraction to a whole percent, e.g. 0.456 becomes 45. Values of 100 or more
			// are held at 99, so full progress appears only once the server is created, and 0
			// leaves the view unchanged.
			int p = (int)(response.percent * 100.0);
			if (p >= 100) {
				p = 99;
			}
			if (p != 0) {
				loadingView.setProgressValue(p);
				progressText.setVisibility(View.VISIBLE);
				progressText.setText(String.format(Locale.getDefault(), "%d%%", p));
			}
		}
	}

	void onUploadError(Throwable e) {
		e.printStackTrace();
		showError(e.getMessage());
	}

	void onUploadSuccess(QiniuTokenInfo result, Subscriber subscriber) {
		createServer(result, subscriber);
	}

	private void createServer(QiniuTokenInfo result, Subscriber<? super Object> subscriber) {
		if (!subscriber.isUnsubscribed()) {
			// The name is read from the field now, after the upload. The field was disabled at
			// submit, so it still holds the submitted text.
			CloudServerApi.createDomainServer(serverNameEdit.getText().toString(), result.key,
					result.mversion, LaunchHelper.getFullVersionString())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> onServerCreated(subscriber, rsp), this::onCreateServerError);
		}
	}

	void onServerCreated(Subscriber subscriber, CreateDomainServerRsp result) {
		// A reply that arrives after cleanUp has cancelled the subscriber is dropped, so no record
		// is saved and no page is opened.
		if (!subscriber.isUnsubscribed()) {
			loadingView.setProgressValue(100);
			// Stores the map's folder name against the new server id.
			MapServerStore.getInstance().saveMapServer(mapName, result.serverId);
			navigateToFinish(result.serverId);
		}
	}

	void onCreateServerError(Throwable e) {
		e.printStackTrace();
		showError(e.getMessage());
	}

	/**
	 * finish Activity and navigate to next page
	 */
	private void navigateToFinish(int serverId) {
		FriendEvents.FriendServerChanged friendChangedEvent = new FriendEvents.FriendServerChanged();

		// Posts the change event before the invite page opens with the new server id.
		EventBusHelper.post(friendChangedEvent);
		startActivity(new Intent(this, CreateFriendSeverFinishActivity.class)
				.putExtra("serverId", serverId));

		// cleanUp finishes this page, so going back from the invite page does not return here.
		cleanUp();
	}

	private void submitCreate() {
		// Checks run in order: map, then name, then quota. Only when all three pass is the UI
		// locked and the chain started.
		if (mapFolder == null) {
			showMapSelector();
			ToastUtils.showToast(R.string.select_map_tip);
		} else if (serverNameEdit.getText().toString().equals("")) {
			ToastUtils.show(getString(R.string.input_friend_server_name_tip));
		} else if (leftServerCount <= 0) {
			ToastUtils.showToast(R.string.friend_server_full_tip2);
		} else {
			mapFileButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
			// Set before the chain starts, so any back press from this point asks before
			// cancelling.
			uploading = true;
			startCreateSubscription();
			loadingTipText.setText(R.string.uploading2);
			progressText.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(false);
			mapFileButton.setEnabled(false);
			serverNameEdit.setEnabled(false);
		}
	}

	private void confirmExit() {
		// Leaving needs confirmation only during an upload; otherwise the page closes at once.
		if (uploading) {
			new DialogBuilder(this).setMode(0)
					.setTitle(getString(R.string.exit_create))
					.setMessage(getString(R.string.exit_create_friend_server_tip))
					.setCancelText(getString(R.string.cancel_text))
					.setConfirmText(getString(R.string.confirm_text)).setConfirmListener(view -> cleanUp())
					.show();
		} else {
			cleanUp();
		}
	}

	/**
	 * Cancelling createSubscription marks the shared subscriber unsubscribed, so pending steps
	 * stop. The upload is cancelled as well before the page closes.
	 */
	final void cleanUp() {
		uploading = false;
		SubscriptionUtil.cancelSubscription(createSubscription);
		SubscriptionUtil.cancelSubscription(uploadSubscription);
		finish();
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				confirmExit();
				break;
			case R.id.map_file_btn:
				showMapSelector();
				break;
			case R.id.confirm_btn:
				// The stat event is sent on every tap, including taps that submitCreate refuses.
				StatReporter.onEvent("create_cloud_server");
				submitCreate();
				break;
			case R.id.tip_btn:
				showVipTip();
				break;
			default:
				break;
			}
		}

	}

	private void showVipTip() {
		new FriendServerTipDialog(this).show();
	}

}
