/*
 * Small file helpers that catch and print every exception: read returns the text gathered so far,
 * empty on failure, and write overwrites or appends a string's bytes.
 */
package com.duowan.zaltalix.core.probe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static String read(File file) {
        String ret = "";

        try {
            InputStream inputStream;
            inputStream = new FileInputStream(file);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Each line gets "\n" appended, so a missing final newline is added and "\r\n"
                    // line endings come back as "\n".
                    ret += receiveString + "\n";
                }

                inputStream.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void write(String fileName, String content, boolean append) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName, append);
            // getBytes uses the platform default charset, the same one InputStreamReader in read
            // decodes with.
            byte[] buffer = content.getBytes();
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
