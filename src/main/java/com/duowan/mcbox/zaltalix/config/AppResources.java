/*
 * Holds hand-written integer identifiers for drawables and strings, grouped into two static nested
 * holder classes so that callers write AppResources.DrawableRes.x or AppResources.StringRes.y.
 * Every field is a public static final int set from a literal, which makes it a compile-time
 * constant: javac copies the number into each caller's bytecode, so changing a value here has no
 * effect on classes that were not recompiled. Nothing computes or checks the numbers at run time,
 * and there is no state or call order to respect. If the identifiers these numbers must match are
 * ever renumbered, each literal has to be updated by hand.
 */
package com.duowan.mcbox.zaltalix.config;

/**
 * 所有资源
 *
 */
public final class AppResources {

	/**
	 * Drawable identifiers in three runs, in declaration order: a lone ic_launcher, a consecutive
	 * rc_ run, and a consecutive run whose names start with u. Within each run the values rise by
	 * exactly one per field. No two fields in this class share a value, so a lookup by value maps
	 * back to a single name.
	 */
	public final static class DrawableRes{
		/**
		 * Stands apart from the runs below: it is exactly 100 lower than the first rc_ value
		 * (2130837802 - 2130837702 = 100). Nothing else in this class falls in that gap.
		 */
		public final static int ic_launcher = 2130837702;


		/**
		 * Start of the rc_ run: 147 fields whose names sort alphabetically in the same order as
		 * their values, from 2130837802 here to 2130837948 at rc_volume_zero (2130837802 + 146 =
		 * 2130837948). Adding a field mid-run with the next free number would break this pairing
		 * of name order and value order; nothing in the shown code depends on that pairing, but it
		 * is how the run is laid out.
		 */
		public final static int rc_add_people=2130837802;
		public final static int rc_an_voice_receive=2130837803;
		public final static int rc_an_voice_sent=2130837804;
		public final static int rc_bar_back=2130837805;
		public final static int rc_bar_logo=2130837806;
		public final static int rc_bar_more=2130837807;
		public final static int rc_bg_albums_spinner=2130837808;
		public final static int rc_bg_editinput=2130837809;
		public final static int rc_bg_item=2130837810;
		public final static int rc_bg_menu=2130837811;
		public final static int rc_bg_text_hover=2130837812;
		public final static int rc_bg_text_normal=2130837813;
		public final static int rc_bg_voice_popup=2130837814;
		public final static int rc_btn_answer_selector=2130837815;
		public final static int rc_btn_finish_selector=2130837816;
		public final static int rc_btn_hands_free_selector=2130837817;
		public final static int rc_btn_input=2130837818;
		public final static int rc_btn_over_selector=2130837819;
		public final static int rc_btn_pub_service_enter_hover=2130837820;
		public final static int rc_btn_pub_service_enter_normal=2130837821;
		public final static int rc_btn_pub_service_follow_hover=2130837822;
		public final static int rc_btn_pub_service_follow_normal=2130837823;
		public final static int rc_btn_public_service_enter_selector=2130837824;
		public final static int rc_btn_public_service_unfollow_selector=2130837825;
		public final static int rc_btn_refuse_selector=2130837826;
		public final static int rc_btn_send=2130837827;
		public final static int rc_btn_send_hover=2130837828;
		public final static int rc_btn_send_normal=2130837829;
		public final static int rc_btn_sound_off_selector=2130837830;
		public final static int rc_btn_voice=2130837831;
		public final static int rc_btn_voice_hover=2130837832;
		public final static int rc_btn_voice_normal=2130837833;
		public final static int rc_call_answer=2130837834;
		public final static int rc_call_answer_down=2130837835;
		public final static int rc_call_over=2130837836;
		public final static int rc_call_over_down=2130837837;
		public final static int rc_call_refuse=2130837838;
		public final static int rc_call_refuse_down=2130837839;
		public final static int rc_checkbox_normal=2130837840;
		public final static int rc_checkbox_pressed=2130837841;
		/**
		 * The sort is plain character order, so msg_send_failure comes before msg_sending because
		 * the underscore sorts before the letter i, and the values follow that same order.
		 */
		public final static int rc_conversation_list_msg_send_failure=2130837842;
		public final static int rc_conversation_list_msg_sending=2130837843;
		public final static int rc_conversation_newmsg=2130837844;
		public final static int rc_default_discussion_portrait=2130837845;
		public final static int rc_default_group_portrait=2130837846;
		public final static int rc_default_portrait=2130837847;
		public final static int rc_ed_pub_service_search_hover=2130837848;
		public final static int rc_ed_pub_service_search_normal=2130837849;
		public final static int rc_ed_public_service_search_selector=2130837850;
		public final static int rc_group_default_portrait=2130837851;
		public final static int rc_hands_free=2130837852;
		public final static int rc_hands_free_disable=2130837853;
		public final static int rc_hands_free_down=2130837854;
		public final static int rc_ic_albums_checked=2130837855;
		public final static int rc_ic_albums_normal=2130837856;
		public final static int rc_ic_bubble_left=2130837857;
		public final static int rc_ic_bubble_no_left=2130837858;
		public final static int rc_ic_bubble_no_right=2130837859;
		public final static int rc_ic_bubble_right=2130837860;
		public final static int rc_ic_bubble_white=2130837861;
		public final static int rc_ic_camera=2130837862;
		public final static int rc_ic_def_coversation_portrait=2130837863;
		public final static int rc_ic_def_msg_portrait=2130837864;
		public final static int rc_ic_def_rich_content=2130837865;
		public final static int rc_ic_delete=2130837866;
		public final static int rc_ic_emoji_block=2130837867;
		public final static int rc_ic_extend=2130837868;
		public final static int rc_ic_extend_normal=2130837869;
		public final static int rc_ic_extend_selected=2130837870;
		public final static int rc_ic_keyboard=2130837871;
		public final static int rc_ic_keyboard_normal=2130837872;
		public final static int rc_ic_keyboard_selected=2130837873;
		public final static int rc_ic_location=2130837874;
		public final static int rc_ic_location_item_default=2130837875;
		public final static int rc_ic_menu_keyboard=2130837876;
		public final static int rc_ic_message_block=2130837877;
		public final static int rc_ic_notice_loading=2130837878;
		public final static int rc_ic_notice_point=2130837879;
		public final static int rc_ic_notice_wraning=2130837880;
		public final static int rc_ic_phone=2130837881;
		public final static int rc_ic_picture=2130837882;
		public final static int rc_ic_portrait_voip=2130837883;
		public final static int rc_ic_setting_friends_add=2130837884;
		public final static int rc_ic_setting_friends_delete=2130837885;
		public final static int rc_ic_smiley=2130837886;
		public final static int rc_ic_smiley_normal=2130837887;
		public final static int rc_ic_smiley_selected=2130837888;
		public final static int rc_ic_text=2130837889;
		public final static int rc_ic_trangle=2130837890;
		public final static int rc_ic_voice=2130837891;
		public final static int rc_ic_voice_normal=2130837892;
		public final static int rc_ic_voice_receive=2130837893;
		public final static int rc_ic_voice_receive_play1=2130837894;
		public final static int rc_ic_voice_receive_play2=2130837895;
		public final static int rc_ic_voice_receive_play3=2130837896;
		public final static int rc_ic_voice_selected=2130837897;
		public final static int rc_ic_voice_sent=2130837898;
		public final static int rc_ic_voice_sent_play1=2130837899;
		public final static int rc_ic_voice_sent_play2=2130837900;
		public final static int rc_ic_voice_sent_play3=2130837901;
		/**
		 * The eight volume levels take eight consecutive values, 2130837902 to 2130837909. The
		 * cancel and warning entries follow directly after them.
		 */
		public final static int rc_ic_volume_1=2130837902;
		public final static int rc_ic_volume_2=2130837903;
		public final static int rc_ic_volume_3=2130837904;
		public final static int rc_ic_volume_4=2130837905;
		public final static int rc_ic_volume_5=2130837906;
		public final static int rc_ic_volume_6=2130837907;
		public final static int rc_ic_volume_7=2130837908;
		public final static int rc_ic_volume_8=2130837909;
		public final static int rc_ic_volume_cancel=2130837910;
		public final static int rc_ic_volume_wraning=2130837911;
		public final static int rc_ic_warning=2130837912;
		public final static int rc_img_camera=2130837913;
		public final static int rc_item_list_selector=2130837914;
		public final static int rc_item_top_list_selector=2130837915;
		public final static int rc_loading=2130837916;
		public final static int rc_mebmer_delete=2130837917;
		public final static int rc_photo_checkbox=2130837918;
		public final static int rc_precheckbox_normal=2130837919;
		public final static int rc_precheckbox_pressed=2130837920;
		public final static int rc_preview_checkbox=2130837921;
		public final static int rc_progress_sending_style=2130837922;
		public final static int rc_public_service_menu_bg=2130837923;
		public final static int rc_radio_button_off=2130837924;
		public final static int rc_radio_button_on=2130837925;
		public final static int rc_read_receipt=2130837926;
		public final static int rc_receive_voice_one=2130837927;
		public final static int rc_receive_voice_three=2130837928;
		public final static int rc_receive_voice_two=2130837929;
		public final static int rc_send_voice_one=2130837930;
		public final static int rc_send_voice_three=2130837931;
		public final static int rc_send_voice_two=2130837932;
		public final static int rc_sound_off=2130837933;
		public final static int rc_sound_off_disable=2130837934;
		public final static int rc_sound_off_down=2130837935;
		public final static int rc_switch_btn=2130837936;
		public final static int rc_unread_count_bg=2130837937;
		public final static int rc_unread_message_count=2130837938;
		public final static int rc_unread_remind_without_count=2130837939;
		public final static int rc_voice_icon_left=2130837940;
		public final static int rc_voice_icon_right=2130837941;
		public final static int rc_voice_unread=2130837942;
		public final static int rc_voide_message_unread=2130837943;
		public final static int rc_volume_four=2130837944;
		public final static int rc_volume_one=2130837945;
		public final static int rc_volume_three=2130837946;
		public final static int rc_volume_two=2130837947;
		/**
		 * Last value of the rc_ run. The next field jumps from 2130837948 to 2130837990, leaving
		 * 41 numbers unused by this class.
		 */
		public final static int rc_volume_zero=2130837948;
		/**
		 * Start of the u-prefixed run: 130 fields from 2130837990 here to 2130838119 at u2b50
		 * (2130837990 + 129 = 2130838119). Their names, read as strings, ascend in step with their
		 * values. Names are kept exactly as written: a caller must use the same spelling, because
		 * a field reference is resolved by name at compile time.
		 */
		public final static int u1f004=2130837990;
		public final static int u1f30f=2130837991;
		public final static int u1f319=2130837992;
		public final static int u1f332=2130837993;
		public final static int u1f339=2130837994;
		public final static int u1f33b=2130837995;
		public final static int u1f349=2130837996;
		public final static int u1f356=2130837997;
		public final static int u1f35a=2130837998;
		public final static int u1f366=2130837999;
		public final static int u1f36b=2130838000;
		public final static int u1f377=2130838001;
		public final static int u1f37b=2130838002;
		public final static int u1f381=2130838003;
		public final static int u1f382=2130838004;
		public final static int u1f384=2130838005;
		public final static int u1f389=2130838006;
		public final static int u1f393=2130838007;
		public final static int u1f3a4=2130838008;
		public final static int u1f3b2=2130838009;
		public final static int u1f3b5=2130838010;
		public final static int u1f3c0=2130838011;
		public final static int u1f3c2=2130838012;
		public final static int u1f3e1=2130838013;
		public final static int u1f434=2130838014;
		public final static int u1f436=2130838015;
		public final static int u1f437=2130838016;
		public final static int u1f44a=2130838017;
		public final static int u1f44c=2130838018;
		public final static int u1f44d=2130838019;
		public final static int u1f44e=2130838020;
		public final static int u1f44f=2130838021;
		public final static int u1f451=2130838022;
		public final static int u1f46a=2130838023;
		public final static int u1f46b=2130838024;
		public final static int u1f47b=2130838025;
		public final static int u1f47c=2130838026;
		public final static int u1f47d=2130838027;
		public final static int u1f47f=2130838028;
		public final static int u1f484=2130838029;
		public final static int u1f48a=2130838030;
		public final static int u1f48b=2130838031;
		public final static int u1f48d=2130838032;
		public final static int u1f494=2130838033;
		public final static int u1f4a1=2130838034;
		public final static int u1f4a2=2130838035;
		public final static int u1f4a3=2130838036;
		public final static int u1f4a4=2130838037;
		public final static int u1f4a9=2130838038;
		public final static int u1f4aa=2130838039;
		public final static int u1f4b0=2130838040;
		public final static int u1f4da=2130838041;
		public final static int u1f4de=2130838042;
		public final static int u1f4e2=2130838043;
		public final static int u1f525=2130838044;
		public final static int u1f52b=2130838045;
		public final static int u1f556=2130838046;
		public final static int u1f600=2130838047;
		public final static int u1f601=2130838048;
		public final static int u1f602=2130838049;
		public final static int u1f603=2130838050;
		public final static int u1f605=2130838051;
		public final static int u1f606=2130838052;
		public final static int u1f607=2130838053;
		public final static int u1f608=2130838054;
		public final static int u1f609=2130838055;
		public final static int u1f60a=2130838056;
		public final static int u1f60b=2130838057;
		public final static int u1f60c=2130838058;
		public final static int u1f60d=2130838059;
		public final static int u1f60e=2130838060;
		public final static int u1f60f=2130838061;
		public final static int u1f611=2130838062;
		public final static int u1f612=2130838063;
		public final static int u1f613=2130838064;
		public final static int u1f614=2130838065;
		public final static int u1f615=2130838066;
		public final static int u1f616=2130838067;
		public final static int u1f618=2130838068;
		public final static int u1f61a=2130838069;
		public final static int u1f61c=2130838070;
		public final static int u1f61d=2130838071;
		public final static int u1f61e=2130838072;
		public final static int u1f61f=2130838073;
		public final static int u1f621=2130838074;
		public final static int u1f622=2130838075;
		public final static int u1f623=2130838076;
		public final static int u1f624=2130838077;
		public final static int u1f628=2130838078;
		public final static int u1f629=2130838079;
		public final static int u1f62a=2130838080;
		public final static int u1f62b=2130838081;
		public final static int u1f62c=2130838082;
		public final static int u1f62d=2130838083;
		public final static int u1f62e=2130838084;
		public final static int u1f62f=2130838085;
		public final static int u1f630=2130838086;
		public final static int u1f631=2130838087;
		public final static int u1f632=2130838088;
		public final static int u1f633=2130838089;
		public final static int u1f634=2130838090;
		public final static int u1f635=2130838091;
		public final static int u1f636=2130838092;
		public final static int u1f637=2130838093;
		public final static int u1f648=2130838094;
		public final static int u1f649=2130838095;
		public final static int u1f64a=2130838096;
		public final static int u1f64f=2130838097;
		public final static int u1f680=2130838098;
		public final static int u1f6ab=2130838099;
		public final static int u1f6b2=2130838100;
		public final static int u1f6bf=2130838101;
		/**
		 * The names switch from the u1f prefix to the u2 prefix here. The values carry on without
		 * a break: 2130838101 for u1f6bf, then 2130838102 for u23f0.
		 */
		public final static int u23f0=2130838102;
		public final static int u23f3=2130838103;
		public final static int u2600=2130838104;
		public final static int u2601=2130838105;
		public final static int u2614=2130838106;
		public final static int u2615=2130838107;
		public final static int u261d=2130838108;
		public final static int u263a=2130838109;
		public final static int u26a1=2130838110;
		public final static int u26bd=2130838111;
		public final static int u26c4=2130838112;
		public final static int u26c5=2130838113;
		public final static int u270a=2130838114;
		public final static int u270b=2130838115;
		public final static int u270c=2130838116;
		public final static int u270f=2130838117;
		public final static int u2744=2130838118;
		/**
		 * Last drawable. Because the class exposes only constants, adding one here is purely
		 * additive. Renaming or removing a field breaks every caller that refers to it at compile
		 * time.
		 */
		public final static int u2b50=2130838119;

	}

	/**
	 * String identifiers. Unlike DrawableRes, this class is not in numeric order: action_settings
	 * and the fields after the rc_ run are scattered. Each field is set from its own literal, so
	 * the order of declarations has no effect on any value. As in DrawableRes, no value repeats
	 * within the class.
	 */
	public final static class StringRes {
		/**
		 * Declared first but numerically later than the whole rc_ run that follows (2131099835 is
		 * greater than 2131099763). It sits between the rc_ run and app_name (2131099847).
		 */
		public final static int action_settings = 2131099835;
		/**
		 * Start of the rc_ string run: 103 consecutive values from 2131099661 to 2131099763 at
		 * rc_yesterday_format (2131099661 + 102 = 2131099763), named in the same order as the
		 * values.
		 */
		public final static int rc_called_accept=2131099661;
		public final static int rc_called_is_calling=2131099662;
		public final static int rc_called_not_accept=2131099663;
		public final static int rc_called_on_hook=2131099664;
		/**
		 * The capital L in the name is part of the identifier, and callers must match it. In
		 * character order the uppercase L sorts before the lowercase list entries, which is why
		 * this field takes the lower value 2131099665 ahead of
		 * rc_conversation_list_app_public_service at 2131099666.
		 */
		public final static int rc_conversation_List_operation_failure=2131099665;
		public final static int rc_conversation_list_app_public_service=2131099666;
		public final static int rc_conversation_list_default_discussion_name=2131099667;
		public final static int rc_conversation_list_dialog_cancel_top=2131099668;
		public final static int rc_conversation_list_dialog_remove=2131099669;
		public final static int rc_conversation_list_dialog_set_top=2131099670;
		public final static int rc_conversation_list_empty_prompt=2131099671;
		public final static int rc_conversation_list_my_chatroom=2131099672;
		public final static int rc_conversation_list_my_customer_service=2131099673;
		public final static int rc_conversation_list_my_discussion=2131099674;
		public final static int rc_conversation_list_my_group=2131099675;
		public final static int rc_conversation_list_my_private_conversation=2131099676;
		public final static int rc_conversation_list_not_connected=2131099677;
		public final static int rc_conversation_list_popup_cancel_top=2131099678;
		public final static int rc_conversation_list_popup_set_top=2131099679;
		public final static int rc_conversation_list_public_service=2131099680;
		public final static int rc_conversation_list_system_conversation=2131099681;
		public final static int rc_dialog_cancel=2131099682;
		public final static int rc_dialog_item_message_copy=2131099683;
		public final static int rc_dialog_item_message_delete=2131099684;
		public final static int rc_dialog_ok=2131099685;
		public final static int rc_discussion_nt_msg_for_add=2131099686;
		public final static int rc_discussion_nt_msg_for_added=2131099687;
		public final static int rc_discussion_nt_msg_for_exit=2131099688;
		public final static int rc_discussion_nt_msg_for_is_open_invite_close=2131099689;
		public final static int rc_discussion_nt_msg_for_is_open_invite_open=2131099690;
		public final static int rc_discussion_nt_msg_for_removed=2131099691;
		public final static int rc_discussion_nt_msg_for_rename=2131099692;
		public final static int rc_discussion_nt_msg_for_who_removed=2131099693;
		public final static int rc_discussion_nt_msg_for_you=2131099694;
		public final static int rc_exit_calling=2131099695;
		public final static int rc_file_not_exist=2131099696;
		public final static int rc_forbidden_in_chatroom=2131099697;
		public final static int rc_info_forbidden_to_talk=2131099698;
		public final static int rc_info_not_in_chatroom=2131099699;
		public final static int rc_info_not_in_discussion=2131099700;
		public final static int rc_info_not_in_group=2131099701;
		public final static int rc_input_send=2131099702;
		public final static int rc_input_voice=2131099703;
		public final static int rc_kicked_from_chatroom=2131099704;
		public final static int rc_message_content_draft=2131099705;
		public final static int rc_message_content_image=2131099706;
		public final static int rc_message_content_location=2131099707;
		public final static int rc_message_content_rich_text=2131099708;
		public final static int rc_message_content_voice=2131099709;
		public final static int rc_message_unknown=2131099710;
		public final static int rc_message_unread_count=2131099711;
		public final static int rc_name=2131099712;
		public final static int rc_network_error=2131099713;
		public final static int rc_network_exception=2131099714;
		public final static int rc_network_is_busy=2131099715;
		public final static int rc_notice_connecting=2131099716;
		public final static int rc_notice_create_discussion=2131099717;
		public final static int rc_notice_create_discussion_fail=2131099718;
		public final static int rc_notice_data_is_loading=2131099719;
		public final static int rc_notice_disconnect=2131099720;
		public final static int rc_notice_download_fail=2131099721;
		public final static int rc_notice_enter_chatroom=2131099722;
		public final static int rc_notice_input_conversation_error=2131099723;
		public final static int rc_notice_load_data_fail=2131099724;
		public final static int rc_notice_network_unavailable=2131099725;
		public final static int rc_notice_select_one_picture_at_last=2131099726;
		public final static int rc_notice_tick=2131099727;
		/**
		 * Two neighbouring values, 2131099728 and 2131099729, back the single- and plural-message
		 * forms. How a caller picks between them is not decided in this class.
		 */
		public final static int rc_notification_new_msg=2131099728;
		public final static int rc_notification_new_plural_msg=2131099729;
		public final static int rc_notification_ticker_text=2131099730;
		public final static int rc_plugins_camera=2131099731;
		public final static int rc_plugins_image=2131099732;
		public final static int rc_plugins_location=2131099733;
		public final static int rc_plugins_voip=2131099734;
		public final static int rc_pub_service_info_account=2131099735;
		public final static int rc_pub_service_info_description=2131099736;
		public final static int rc_pub_service_info_enter=2131099737;
		public final static int rc_pub_service_info_follow=2131099738;
		public final static int rc_pub_service_info_unfollow=2131099739;
		public final static int rc_read_all=2131099740;
		public final static int rc_rejected_by_blacklist_prompt=2131099741;
		/**
		 * Like the other identifiers here, this is only a number. Any placeholders in the string
		 * it names are filled by whichever caller formats it, not by anything in this class.
		 */
		public final static int rc_send_format=2131099742;
		public final static int rc_setting_clear_msg_fail=2131099743;
		public final static int rc_setting_clear_msg_name=2131099744;
		public final static int rc_setting_clear_msg_prompt=2131099745;
		public final static int rc_setting_clear_msg_success=2131099746;
		public final static int rc_setting_conversation_notify=2131099747;
		public final static int rc_setting_conversation_notify_fail=2131099748;
		public final static int rc_setting_get_conversation_notify_fail=2131099749;
		public final static int rc_setting_name=2131099750;
		public final static int rc_setting_set_top=2131099751;
		public final static int rc_setting_set_top_fail=2131099752;
		public final static int rc_voice_cancel=2131099753;
		public final static int rc_voice_dialog_cancel_send=2131099754;
		public final static int rc_voice_dialog_swipe=2131099755;
		public final static int rc_voice_dialog_time_short=2131099756;
		public final static int rc_voice_failure=2131099757;
		public final static int rc_voice_rec=2131099758;
		public final static int rc_voice_short=2131099759;
		public final static int rc_voip_cpu_error=2131099760;
		public final static int rc_waiting=2131099761;
		public final static int rc_yes=2131099762;
		public final static int rc_yesterday_format=2131099763;
		/**
		 * From here the values leave the rc_ run and are no longer consecutive. app_name is
		 * 2131099847, then invite_has_gone jumps to 2131100031.
		 */
		public final static int app_name=2131099847;
		public final static int invite_has_gone=2131100031;
		/**
		 * The only field in this class written with spaces around the equals sign. The spacing
		 * does not affect the value or how the field is used.
		 */
		public final static int room_paswd_txt = 2131100155;
		/**
		 * Three adjacent values, 2131100167 to 2131100169, cover share_content and the two
		 * share-title entries. The _paswd variant follows the plain formater by exactly one.
		 */
		public final static int share_content=2131100167;
		public final static int share_title_formater=2131100168;
		public final static int share_title_formater_paswd=2131100169;
		/**
		 * Declared after the share_ fields but numerically much lower: 2131099872 falls between
		 * app_name (2131099847) and invite_has_gone (2131100031). Declaration order here implies
		 * nothing about numeric order.
		 */
		public final static int cancel = 2131099872;
		public final static int copy = 2131099888;
		/**
		 * success_copy and sure are consecutive (2131100175, 2131100176), yet copy just above is
		 * 2131099888. Fields next to each other in the source are not necessarily next to each
		 * other in value.
		 */
		public final static int success_copy = 2131100175;
		public final static int sure = 2131100176;
		/**
		 * Last declared but not the highest value: 2131100135 lies below room_paswd_txt
		 * (2131100155) and the share_ fields. A caller needing the largest string identifier
		 * cannot take it from the final field.
		 */
		public final static int qrcode_tip = 2131100135;
	}
}
