/*
 * Holds fixed integer string resource identifiers that code passes to the application context's
 * getString, as RoomGameController.createRoom does to build a room name. Nothing here checks them
 * against the packaged resources, and getString throws when given an id that has no string.
 */
package com.duowan.mconline.core;

public final class Resource {

    /**
     * Static final int fields are compile-time constants, so Java copies their values into each
     * reading class at compile time, and changing one means recompiling every class that reads it.
     */
    public static final class StringRes {
        public static final int UMAppUpdate = 0x7f060074;
        public static final int UMBreak_Network = 0x7f060075;
        public static final int UMDialog_InstallAPK = 0x7f060076;
        public static final int UMGprsCondition = 0x7f060077;
        public static final int UMIgnore = 0x7f060078;
        public static final int UMNewVersion = 0x7f060079;
        public static final int UMNotNow = 0x7f06007a;
        public static final int UMTargetSize = 0x7f06007b;
        public static final int UMToast_IsUpdating = 0x7f06007c;
        public static final int UMUpdateContent = 0x7f06007d;
        public static final int UMUpdateNow = 0x7f06007e;
        public static final int UMUpdateSize = 0x7f06007f;
        public static final int UMUpdateTitle = 0x7f060080;
        public static final int UMUpdateCheck = 0x7f0600b4;

        /**
         * Values here are not in ascending order (copy follows double_click_for_leave but has the
         * lower value), so nothing may rely on field order matching value order.
         */
        public static final int app_name = 0x7f0600c7;
        public static final int cancel = 0x7f0600e0;
        public static final int double_click_for_leave = 0x7f060111;
        public static final int copy = 0x7f0600f0;
        public static final int sure = 0x7f060210;
        public static final int success_copy = 0x7f06020f;

        public static final int force_update_hint = 0x7f060139;
        public static final int invalid_name_tip = 0x7f060179;
        public static final int invalid_skin_tip = 0x7f06017a;
        /**
         * RoomGameController.createRoom uses this as the room name prefix, followed by the game
         * name, or by nothing when the name is null.
         */
        public static final int mc_default_room_header = 0x7f0601a1;
        public static final int visitor_name = 0x7f06023f;

        public static final int pomelo_disconnect_hint = 0x7f0601df;
        public static final int pomelo_reconnected_hint = 0x7f0601e1;
        public static final int pomelo_reconnected_exceed_max_retry = 0x7f0601e0;
        public static final int rc_called_accept = 0x7f06000d;
        public static final int rc_called_is_calling = 0x7f06000e;
        public static final int rc_called_not_accept = 0x7f06000f;
        public static final int rc_called_on_hook = 0x7f060010;
        public static final int rc_conversation_List_operation_failure = 0x7f060011;
        public static final int rc_conversation_list_app_public_service = 0x7f060012;
        public static final int rc_conversation_list_default_discussion_name = 0x7f060013;
        public static final int rc_conversation_list_dialog_cancel_top = 0x7f060014;
        public static final int rc_conversation_list_dialog_remove = 0x7f060015;
        public static final int rc_conversation_list_dialog_set_top = 0x7f060016;
        public static final int rc_conversation_list_empty_prompt = 0x7f060017;
        public static final int rc_conversation_list_my_chatroom = 0x7f060018;
        public static final int rc_conversation_list_my_customer_service = 0x7f060019;
        public static final int rc_conversation_list_my_discussion = 0x7f06001a;
        public static final int rc_conversation_list_my_group = 0x7f06001b;
        public static final int rc_conversation_list_my_private_conversation = 0x7f06001c;
        public static final int rc_conversation_list_not_connected = 0x7f06001d;
        public static final int rc_conversation_list_popup_cancel_top = 0x7f06001e;
        public static final int rc_conversation_list_popup_set_top = 0x7f06001f;
        public static final int rc_conversation_list_public_service = 0x7f060020;
        public static final int rc_conversation_list_system_conversation = 0x7f060021;
        public static final int rc_dialog_cancel = 0x7f060022;
        public static final int rc_dialog_item_message_copy = 0x7f060023;
        public static final int rc_dialog_item_message_delete = 0x7f060024;
        public static final int rc_dialog_ok = 0x7f060025;
        public static final int rc_discussion_nt_msg_for_add = 0x7f060026;
        public static final int rc_discussion_nt_msg_for_added = 0x7f060027;
        public static final int rc_discussion_nt_msg_for_exit = 0x7f060028;
        public static final int rc_discussion_nt_msg_for_is_open_invite_close = 0x7f060029;
        public static final int rc_discussion_nt_msg_for_is_open_invite_open = 0x7f06002a;
        public static final int rc_discussion_nt_msg_for_removed = 0x7f06002b;
        public static final int rc_discussion_nt_msg_for_rename = 0x7f06002c;
        public static final int rc_discussion_nt_msg_for_who_removed = 0x7f06002d;
        public static final int rc_discussion_nt_msg_for_you = 0x7f06002e;
        public static final int rc_exit_calling = 0x7f06002f;
        public static final int rc_file_not_exist = 0x7f060030;
        public static final int rc_forbidden_in_chatroom = 0x7f060031;
        public static final int rc_info_forbidden_to_talk = 0x7f060032;
        public static final int rc_info_not_in_chatroom = 0x7f060033;
        public static final int rc_info_not_in_discussion = 0x7f060034;
        public static final int rc_info_not_in_group = 0x7f060035;
        public static final int rc_input_send = 0x7f060036;
        public static final int rc_input_voice = 0x7f060037;
        public static final int rc_kicked_from_chatroom = 0x7f060038;
        public static final int rc_message_content_draft = 0x7f060039;
        public static final int rc_message_content_image = 0x7f06003a;
        public static final int rc_message_content_location = 0x7f06003b;
        public static final int rc_message_content_rich_text = 0x7f06003c;
        public static final int rc_message_content_voice = 0x7f06003d;
        public static final int rc_message_unknown = 0x7f06003e;
        public static final int rc_message_unread_count = 0x7f06003f;
        public static final int rc_name = 0x7f060040;
        public static final int rc_network_error = 0x7f060041;
        public static final int rc_network_exception = 0x7f060042;
        public static final int rc_network_is_busy = 0x7f060043;
        public static final int rc_notice_connecting = 0x7f060044;
        public static final int rc_notice_create_discussion = 0x7f060045;
        public static final int rc_notice_create_discussion_fail = 0x7f060046;
        public static final int rc_notice_data_is_loading = 0x7f060047;
        public static final int rc_notice_disconnect = 0x7f060048;
        public static final int rc_notice_download_fail = 0x7f060049;
        public static final int rc_notice_enter_chatroom = 0x7f06004a;
        public static final int rc_notice_input_conversation_error = 0x7f06004b;
        public static final int rc_notice_load_data_fail = 0x7f06004c;
        public static final int rc_notice_network_unavailable = 0x7f06004d;
        public static final int rc_notice_select_one_picture_at_last = 0x7f06004e;
        public static final int rc_notice_tick = 0x7f06004f;
        public static final int rc_notification_new_msg = 0x7f060050;
        public static final int rc_notification_new_plural_msg = 0x7f060051;
        public static final int rc_notification_ticker_text = 0x7f060052;
        public static final int rc_plugins_camera = 0x7f060053;
        public static final int rc_plugins_image = 0x7f060054;
        public static final int rc_plugins_location = 0x7f060055;
        public static final int rc_plugins_voip = 0x7f060056;
        public static final int rc_pub_service_info_account = 0x7f060057;
        public static final int rc_pub_service_info_description = 0x7f060058;
        public static final int rc_pub_service_info_enter = 0x7f060059;
        public static final int rc_pub_service_info_follow = 0x7f06005a;
        public static final int rc_pub_service_info_unfollow = 0x7f06005b;
        public static final int rc_read_all = 0x7f06005c;
        public static final int rc_rejected_by_blacklist_prompt = 0x7f06005d;
        public static final int rc_send_format = 0x7f06005e;
        public static final int rc_setting_clear_msg_fail = 0x7f06005f;
        public static final int rc_setting_clear_msg_name = 0x7f060060;
        public static final int rc_setting_clear_msg_prompt = 0x7f060061;
        public static final int rc_setting_clear_msg_success = 0x7f060062;
        public static final int rc_setting_conversation_notify = 0x7f060063;
        public static final int rc_setting_conversation_notify_fail = 0x7f060064;
        public static final int rc_setting_get_conversation_notify_fail = 0x7f060065;
        public static final int rc_setting_name = 0x7f060066;
        public static final int rc_setting_set_top = 0x7f060067;
        public static final int rc_setting_set_top_fail = 0x7f060068;
        public static final int rc_voice_cancel = 0x7f060069;
        public static final int rc_voice_dialog_cancel_send = 0x7f06006a;
        public static final int rc_voice_dialog_swipe = 0x7f06006b;
        public static final int rc_voice_dialog_time_short = 0x7f06006c;
        public static final int rc_voice_failure = 0x7f06006d;
        public static final int rc_voice_rec = 0x7f06006e;
        public static final int rc_voice_short = 0x7f06006f;
        public static final int rc_voip_cpu_error = 0x7f060070;
        public static final int rc_waiting = 0x7f060071;
        public static final int rc_yes = 0x7f060072;
        public static final int rc_yesterday_format = 0x7f060073;

        public static final int umeng_common_action_cancel = 0x7f060081;
        public static final int umeng_common_action_continue = 0x7f060082;
        public static final int umeng_common_action_info_exist = 0x7f060083;
        public static final int umeng_common_action_pause = 0x7f060084;
        public static final int umeng_common_download_failed = 0x7f060085;
        public static final int umeng_common_download_finish = 0x7f060086;
        public static final int umeng_common_download_notification_prefix = 0x7f060087;
        public static final int umeng_common_icon = 0x7f060220;
        public static final int umeng_common_info_interrupt = 0x7f060088;
        public static final int umeng_common_network_break_alert = 0x7f060089;
        public static final int umeng_common_patch_finish = 0x7f06008a;
        public static final int umeng_common_pause_notification_prefix = 0x7f06008b;
        public static final int umeng_common_silent_download_finish = 0x7f06008c;
        public static final int umeng_common_start_download_notification = 0x7f06008d;
        public static final int umeng_common_start_patch_notification = 0x7f06008e;


        public static final int tb_munion_tip_download_prefix = 0x7f060214;
    }
}
