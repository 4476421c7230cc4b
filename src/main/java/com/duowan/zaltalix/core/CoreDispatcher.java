/*
 * Exposes app services to native code as named handlers on one shared dispatcher; each handler
 * takes the string arguments after its name and returns strings or nothing. registerHandlers fills
 * the table. The common handlers are always registered; the main process also gets report and
 * pmsg, and any other process gets onDisconnectScreen instead. Calls arrive through Cpp2Jvm, which
 * passes a string array whose first element is a handler name.
 */
package com.duowan.zaltalix.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.groundhog.mctools.archive.entity.Options;
import com.duowan.groundhog.mctools.archive.util.OptionsUtil;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Dispatcher;
import com.duowan.zaltalix.dispatch.Handler2;
import com.duowan.mconline.core.p2p.P2pManager;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mconline.core.Resource;
import com.mojang.util.LauncherMcVersion;
import com.mojang.util.McInstallInfoUtil;

import org.apache.commons.lang3.RandomUtils;

public class CoreDispatcher extends Dispatcher {

	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance; GameSession also adds and removes its own onEvent handler on it.
	 */
	private static CoreDispatcher instance = new CoreDispatcher();

	private CoreDispatcher() {

	}

	public static CoreDispatcher getInstance() {
		return instance;
	}

	/**
	 * Can be called again, because register replaces a handler of the same name and calls
	 * onRemoved on the old one.
	 */
	public void registerHandlers() {
		register(new Handler2("getMpUserName") {
			@Override
			public String[] invoke(String[] args) {
				String un = LaunchHelper.getMpUsername();
				return this.toStrings(un);
			}
		})
				.register(new Handler2("getMcVersion") {
					@Override
					public String[] invoke(String[] args) {
						LauncherMcVersion v = LauncherMcVersion
								.fromVersionString(McInstallInfoUtil
										.getMCVersion(AppContext
												.getApplication()));
						// Replies with four strings in order: major, minor, patch and beta.
						return this.toStrings(v.getMajor(), v.getMinor(),
								v.getPatch(), v.getBeta());
					}
				})
				.register(new Handler2("getPref", 1) {
					@Override
					public String[] invoke(String[] args) {
						// getPref and setPref share the private jni_pref file, and a missing key
						// reads back as an empty string.
						SharedPreferences pref = AppContext.getApplication()
								.getSharedPreferences("jni_pref", Context.MODE_PRIVATE);
						return this.toStrings(pref.getString(args[0], ""));
					}
				})
				.register(new Handler2("setPref", 2) {

					@Override
					public void handle(String[] args) {
						SharedPreferences pref = AppContext.getApplication()
								.getSharedPreferences("jni_pref", Context.MODE_PRIVATE);
						pref.edit().putString(args[0], args[1]).commit();
					}
				})
                .register(new Handler2("rand", 2) {
                    
                    @Override
                    public String[] invoke(String[] args) {
						// Bounds go through toInt, so text that isn't a number becomes 0. The
						// lower bound is inclusive and the upper exclusive, so ["1","7"] gives 1
						// to 6. A lower bound above the upper, or a negative one, makes
						// RandomUtils throw, and dispatchQuietly turns that into an empty reply.
						return this.toStrings(RandomUtils.nextInt(parseInt(args[0]),
                                parseInt(args[1])));
                    }
                })
				.register(new Handler2("getFixControl", 1) {
					@Override
					public String[] invoke(String[] args) {
						String minecraftVersion = args[0];
						return this.toStrings(OnlineConfig.getInstance().getFixControl().getValue(minecraftVersion));
					}
				})
				.register(new ToastHandler(this, "toast", 2));
		// report and pmsg exist only in the main process and onDisconnectScreen only elsewhere, so
		// a name sent to the wrong process finds no handler.
		if (AppContext.isMainProcess()) {
			register(new Handler2("report", 1) {
						@Override
						public void handle(String[] args) {
							StatReporter.reportEventArgs(args);
						}
					}).register(new Handler2("pmsg", 1) {
				@Override
				public void handle(String[] args) {
                    int userId = parseInt(args[0]);
                    com.a.a.b_2.a("userId = %d", userId);
					P2pManager.getInstance().scheduleStartTransport(userId);
				}
			});
		} else {
			register(
					new Handler2("onDisconnectScreen", 1) {
						@Override
						public void handle(String[] args) {
							final String screen = args[0];
							com.a.a.b_2.a("onDisconnectScreen   " + screen);
							// Screen names are compared ignoring case, and any other screen is
							// ignored.
							if (screen
									.equalsIgnoreCase("disconnectionScreen.invalidSkin")) {
								Options options = OptionsUtil.getInstance()
										.getOptions();
								// The saved skin is reset to the default only when the options
								// could be read.
								if (options != null) {
									options.setGame_skintypefull("Standard_Steve");
									options.setGame_lastcustomskinnew("");
									OptionsUtil.getInstance().writeOptions(
											options);
								}
								com.github.johnpersano.supertoasts.SuperToast
										.create(AppContext.getApplication(),
												AppContext
														.getString2(Resource.StringRes.invalid_skin_tip),
												3500).show();
							} else if (screen
									.equalsIgnoreCase("disconnectionScreen.invalidName")) {
								// nextInt's upper bound is exclusive, so the new name is Steve
								// plus a four-digit number from 1000 to 9999.
								LaunchHelper.setUsername("Steve" + RandomUtils.nextInt(1000, 10000));
								com.github.johnpersano.supertoasts.SuperToast
										.create(AppContext.getApplication(),
												AppContext
														.getString2(Resource.StringRes.invalid_name_tip),
												3500).show();
							}
						}
					});
		}
	}

}
