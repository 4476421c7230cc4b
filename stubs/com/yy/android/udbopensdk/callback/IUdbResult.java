/*
 * Stand-in for com.yy.android.udbopensdk.callback.IUdbResult of the YY UDB open SDK (no registry
 * serves it): the type of every result the SDK hands to its listeners (acks, JumpCode).
 */
package com.yy.android.udbopensdk.callback;

public interface IUdbResult {
}
