/*
 * Outer wrapper whose result field holds an McDetailResult, so the resource sits at
 * getResult().getResources(); each step stays null until set.
 */
package com.duowan.zaltalix.core.model.mcresource.resdetail;

public class McResDetail {
    private McDetailResult result;

    public McDetailResult getResult() {
        return result;
    }

    public void setResult(McDetailResult result) {
        this.result = result;
    }
}
