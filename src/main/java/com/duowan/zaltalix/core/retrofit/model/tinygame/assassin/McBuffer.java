/*
 * Empty class with no members.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame.assassin;

public class McBuffer {
}
