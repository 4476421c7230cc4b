/*
 * Serializable response whose data lists FloatingSkinInfo records, which are Serializable too.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.io.Serializable;
import java.util.List;

public class FloatingSkinInfoRes implements Serializable{
    public int code;
    public String message;
    public List<FloatingSkinInfo> data;
}
