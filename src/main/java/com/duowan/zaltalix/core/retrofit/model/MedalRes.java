/*
 * Response body whose data field carries the list of medal entries.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

public class MedalRes extends BaseRes {
    public List<MedalInfo> data;
}
