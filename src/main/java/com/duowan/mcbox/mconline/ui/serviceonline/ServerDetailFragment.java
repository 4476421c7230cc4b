/*
 * Displays one server's details: name, star rating and score, online player count, description,
 * ID, host, port, game version, contact, tag names, a certification icon and a snapshot banner.
 * View references are looked up after the activity is created and again on each setServerInfo
 * call, which stores the info and writes every field into the views. updatePlayerCount also
 * replaces the stored info but redraws only the player count. The banner auto-scrolls between
 * onStart and onStop. Both public setters ignore null, and both need the fragment's view to exist
 * already, since they work through getView() and the bound view fields.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.serverapi.netgen.bean.ServerDetailInfo;
import com.duowan.mconline.core.config.TagUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Locale;

public class ServerDetailFragment extends BaseFragment {

    /**
     * These view fields stay null until bindViews runs, either from onActivityCreated or from
     * setServerInfo.
     */
    TextView titleView;
    /** 五角星评分条 */
    RatingBar gradeBar;
    /** 积分详细评分 */
    TextView gradeText;
    /** 在线人数 */
    TextView playersNumText;
    /** 截图浏览 */
    private ConvenientBanner banner;
    /** 服务器概述 */
    TextView overviewText;
    /** ID */
    TextView idText;
    /** IP */
    TextView ipText;
    /** 端口 */
    TextView portText;
    /** 服务器版本 */
    TextView versionText;
    /** 游戏分类标签 */
    TextView tagsText;
    /** 联系方式 */
    TextView contactText;
    /** 认证标识 */
    private ImageView certifiedIcon = null;

    /**
     * Holds the last info passed to setServerInfo or updatePlayerCount and is never set back to
     * null; fillViews and showPlayerCount read it without a null check.
     */
    private ServerDetailInfo serverInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_detail, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pages advance every 4000 ms while the fragment is started; onStop halts the turning
        // again.
        banner.startTurning(4000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopTurning();
    }

    public void setServerInfo(ServerDetailInfo serverDetailInfo) {
        if (serverDetailInfo != null) {
            this.serverInfo = serverDetailInfo;
            // Rebinding before filling means the view fields are set even if this runs before
            // onActivityCreated, as long as getView() already returns the inflated layout.
            refreshViews();
        }
    }

    private void refreshViews() {
        bindViews();
        fillViews();
    }

    /**
     * 绑定各个UI
     */
    private void bindViews() {
        certifiedIcon = (ImageView)getView().findViewById(R.id.certified_icon);
        banner = (ConvenientBanner)getView().findViewById(R.id.convenientBanner);
        titleView = (TextView) getView().findViewById(R.id.server_title_tv);
        gradeBar = (RatingBar) getView().findViewById(R.id.server_grade_rb);
        gradeText = (TextView) getView()
                .findViewById(R.id.server_grade_tv);
        playersNumText = (TextView) getView().findViewById(
                R.id.server_players_num_tv);

        overviewText = (TextView) getView().findViewById(R.id.server_overview_content_tv);

        idText = (TextView) getView().findViewById(R.id.server_info_id_tv);

        ipText = (TextView) getView().findViewById(
                R.id.server_info_ip_tv);

        portText = (TextView) getView().findViewById(
                R.id.server_info_port_tv);

        versionText = (TextView) getView().findViewById(
                R.id.server_detail_version_tv);

        tagsText = (TextView) getView().findViewById(R.id.server_detail_tags_tv);

        contactText = (TextView) getView().findViewById(R.id.server_detail_contact_tv);
    }

    private void fillViews() {
        ServerDetailInfo info = this.serverInfo;
        List<String> snapshots = info.snapshots;
        // Looping is enabled only for two or more snapshots; snapshots must be non-null because
        // size() is called on it.
        banner.setPages(SnapshotHolderCreator.create(),
                snapshots).setPageIndicator(new int[] {R.drawable.dot_normal,R.drawable.dot_checked}
                ).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setCanLoop((snapshots.size()> 1));
        /* 服务器title */
        titleView.setText(info.name);
        /* 赋值五角星评分条，并显示相应的文本评分数 */
        gradeBar.setRating(info.score);
        // The bar and the text show the same score, but the text rounds to one decimal, e.g. 3 is
        // shown as 3.0 and 4.25 as 4.3.
        showScore(info.score);
        /* 设置在线人数, 离线或负数显示0人 */
        showPlayerCount();
        /* 设置服务器简介 */
        overviewText.setText(info.description);
        /* 设置ID */
        idText.setText(String.format(getString(R.string.server_detail_server_id_format), info.id));
        /* 服务器IP */
        ipText.setText(String.format(getString(R.string.server_detail_host_format), info.host));

        portText.setText(String.format(getString(R.string.server_detail_port_format), info.port));
        /* 服务器版本 */
        String serverVer = StringUtils.replace(info.gameVer, ",", ",");
        // The replacement \, is a literal comma once regex escaping is applied, so a version
        // string like 1.0/1.1 is shown as 1.0,1.1.
        serverVer = serverVer.replaceAll("/", "\\,");
        versionText.setText(String.format(getString(R.string.server_detail_gamever_format), serverVer));
        /* 设置联系方式 */
        contactText.setText(String.format(getString(R.string.server_detail_contact_format), info.qq));
        /* 设置游戏tag */
        tagsText.setText(
                String.format(getString(R.string.server_detail_gametag_format), formatTags(info.tagIds)));

        // Only the value 1 shows the badge; any other value hides it and frees its layout space.
        if (info.certified == 1) {
            certifiedIcon.setVisibility(View.VISIBLE);
        } else {
            certifiedIcon.setVisibility(View.GONE);
        }
        showIpPort();
    }

    private void showIpPort() {
        ServerDetailInfo info = this.serverInfo;
        // Only a flag of 1 changes visibility, and only to VISIBLE; other values leave the IP and
        // port views as the layout or an earlier call left them, so once shown they stay shown for
        // later infos.
        if (info.showIpPort == 1) {
            ipText.setVisibility(View.VISIBLE);
            portText.setVisibility(View.VISIBLE);
        }
    }

    private String formatTags(List<Integer> tagIds) {
        // Tag IDs are mapped to names by TagUtils and joined with bare commas, e.g. names Survival
        // and PvP give Survival,PvP.
        return StringUtils.join(TagUtils.getInstance().getTagNames(tagIds), ",");
    }

    /**
     * 显示文本评分
     */
    private void showScore(float score) {
        // The number is colored through an HTML font tag and formatted with the default locale, so
        // the decimal separator follows the device locale.
        Spanned text = Html.fromHtml(String.format(Locale.getDefault(),
                "<font color=#f1920a>%.1f</font>分", score));
        gradeText.setText(text);
    }

    private void showPlayerCount() {
        ServerDetailInfo detailInfo = this.serverInfo;
        int playerCnt = detailInfo.curPlayerCnt;
        int maxPlayerCnt = detailInfo.maxPlayerCnt;
        int playCount = playerCnt;
        // Offline servers and negative counts show 0 while the maximum is printed as given; e.g.
        // 12 of 50 online gives 12/50, and the same server offline gives 0/50.
        if (!detailInfo.isOnline() || playerCnt < 0) {
            playCount = 0;
        }
        Spanned text = Html.fromHtml(String.format(Locale.getDefault(),
                        "<font color=#f1920a>%d</font>/%d人",
                        playCount, maxPlayerCnt));
        playersNumText.setText(text);
    }

    /**
     * 更新在线人数
     */
    public void updatePlayerCount(ServerDetailInfo detailInfo) {
        if (detailInfo != null) {
            this.serverInfo = detailInfo;
            // Only the player count text is redrawn; the other views keep the values from the last
            // fillViews even though serverInfo now points to the new object.
            showPlayerCount();
        }
    }
}
