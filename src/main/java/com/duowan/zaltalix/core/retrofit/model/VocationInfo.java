/*
 * Extends BaseRes with a data field listing Vocation records.
 */
package com.duowan.zaltalix.core.retrofit.model;

import com.duowan.zaltalix.core.model.wov.Vocation;

import java.util.List;

public class VocationInfo extends BaseRes{
    public List<Vocation> data;
}
