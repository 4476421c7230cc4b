package com.duowan.groundhog.mctools.util;

import android.content.Context;
import android.text.format.Formatter;

import com.duowan.zaltalix.core.probe.LaunchHelper;

import java.io.File;

public class WorldUtil {

   /**
     * 迭代文件夹并计算文件夹下文件大小
     * @param file　需要迭代文件夹的对象.
     * @return 大小 in bytes.
     */
	public static long computeDirSize(File file) {
		// Any exception ends the walk and returns the sum so far. This includes a null result from
		// listFiles on a non-directory or unreadable path.
		long size=0;
		File[] fileList;
		try{
		fileList=file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
		
			if ( fileList[i].isDirectory()) {
			size = size + computeDirSize(fileList[i]);
			}else {
			size = size + fileList[i].length(); 
	          }
	          }
        }catch(Exception e){
			e.printStackTrace();
			}	
		return size;

		}
   /**
	*格式化字节单位
	*@param context
	*@param text
	*@return String
	*/
	public static String formatFileSizeText(Context context,String text){
		String result="未知";
		try {
			// Every non-digit is removed, so "1,024 KB" becomes 1024 bytes. Empty or overflowing
			// input leaves the "未知" result.
			text=text.replaceAll("\\D+", "").replaceAll("\r", "").replaceAll("\n", "").trim();
			int num =  Integer.valueOf(text);
			if(num>=0){
			result=Formatter.formatFileSize(context,num);
			}
			return result;
		} catch (Exception e) {
		}
		return result;
	}

    /**
     * A world's id in the game is the name of its folder under the worlds folder.
     */
    public static String getWorldId(File worldFolder) {
        return worldFolder.getName();
    }

    /**
     * The name the game shows for the world: the first line of its levelname.txt, or the id when
     * the world has none.
     */
    public static String getWorldName(Context context, String worldId) {
        File nameFile = new File(new File(LaunchHelper.getWorldDir(), worldId), "levelname.txt");
        try {
            String name = org.apache.commons.io.FileUtils.readFileToString(nameFile, "UTF-8").trim();
            return name.isEmpty() ? worldId : name.split("\n")[0].trim();
        } catch (java.io.IOException e) {
            return worldId;
        }
    }
}
