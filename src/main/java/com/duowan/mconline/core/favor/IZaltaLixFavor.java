/*
 * Declares typed getter and setter pairs for saved app settings, which the Favor library
 * implements from the annotations. Each setter stores the value that its matching getter reads
 * back, and @Default gives the value a getter returns before any setter has run.
 */
package com.duowan.mconline.core.favor;

import com.cocosw.favor.AllFavor;
import com.cocosw.favor.Default;
import com.cocosw.favor.Favor;

@AllFavor
public interface IZaltaLixFavor {

    /**
     * 应用启动指向host类型：开发host
     */
    public static final int HOST_LAUNCH_TYPE_DEV = 1;
    /**
     * 应用启动指向host类型：点击选择
     */
    public static final int HOST_LAUNCH_TYPE_CLICK = 2;

    /**
     * 应用启动指向host类型：手动输入
     */
    public static final int HOST_LAUNCH_TYPE_MANUAL = 3;


    @Favor
    public void setHostLaunchType(int type);

    /**
     * The default of 1 equals HOST_LAUNCH_TYPE_DEV, so until another type is stored the app starts
     * pointed at the development host.
     */
    @Default("1")
    @Favor
    public int getHostLaunchType();

    @Favor
    public void setMpUserName(String name);

    @Default("")
    @Favor
    public String getMpUserName();

    @Favor
    public void setMyUniqueId(String uniqueId);

    @Default("")
    @Favor
    public String getMyUniqueId();


    @Favor
    public void setMemoryOptimiseConfig(boolean enabled);

    @Default("true")
    @Favor
    public boolean getMemoryOptimiseConfig();
}
