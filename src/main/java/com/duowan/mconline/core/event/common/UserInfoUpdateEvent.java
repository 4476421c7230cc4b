/*
 * Event whose only field is public and not final, so it stays null until the sender assigns it.
 */
package com.duowan.mconline.core.event.common;

import com.duowan.zaltalix.core.model.UserSimple;

/**
 * The account's info (balance, VIP state) was fetched again after a purchase.
 */
public class UserInfoUpdateEvent {
    public UserSimple userInfo;
}
