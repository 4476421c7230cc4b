package com.duowan.groundhog.mctools.util;

import android.content.Context;
import android.text.format.Formatter;

import com.duowan.zaltalix.core.probe.LaunchHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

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
	 * The world's id in the game: the name of its folder under the worlds folder.
	 */
	public static String getWorldId(File worldFolder) {
		return worldFolder.getName();
	}

	/**
	 * The name the player gave the world, kept in levelname.txt of the world's folder; the id
	 * when that file is missing or empty.
	 */
	public static String getWorldName(Context context, String worldId) {
		File nameFile = new File(LaunchHelper.getWorldDir(), worldId + File.separator + "levelname.txt");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(nameFile), "UTF-8"));
			try {
				String name = reader.readLine();
				if (name != null && name.trim().length() > 0) {
					return name.trim();
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// no name file: the id stands for the name
		}
		return worldId;
	}
}
