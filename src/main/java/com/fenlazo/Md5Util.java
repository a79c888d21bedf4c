/*
 * Computes MD5 digests of a string or a file's contents and returns them as lowercase hex, two
 * characters per byte. Both overloads return the empty string rather than throwing when the input
 * is empty, missing or unreadable.
 */
package com.fenlazo;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public Md5Util() {
    }

    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text hashes to whatever
            // bytes that charset produces.
            byte[] digest = md.digest(str.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0..255, so -1 gives 255 ("ff") rather than a
                // negative hex string, and the zero-padding keeps 0x0A as "0a".
                int num = b & 0xFF;
                String hexString = Integer.toHexString(num);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5(File file) {
        // Directories and absent paths yield "" without opening any stream.
        if (file == null || !file.isFile() || !file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        FileInputStream in = null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in 8 KB chunks keeps memory use flat for files of any size.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            // Hex is only appended after the whole file has been digested, so a read failure
            // leaves the builder empty and the method returns "".
            byte[] md5 = digest.digest();
            for (byte b : md5) {
                int num = b & 0xFF;
                String hexString = Integer.toHexString(num);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
