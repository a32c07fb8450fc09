/*
 * Static text helpers: an emptiness check, an MD5 hex digest, UTF-8 URL encoding, time formatting,
 * reading a stream into UTF-8 text, and Base64 decoding. The checked exceptions for a missing
 * charset or algorithm are rethrown as IllegalStateException. Every Java platform must provide
 * UTF-8 and MD5, so these exceptions are not expected.
 */
package cn.ellator.thmovie.film.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串处理工具类
 */
public class StringUtils {

    private static final String CHARSET = "UTF-8";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @return true for null or "" (whitespace is not empty)
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * MD5 摘要
     *
     * @param str 原文，按UTF-8取字节
     * @return 32位小写十六进制串
     */
    public static String digest(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // str must not be null, because getBytes on null throws NullPointerException.
            byte[] bytes = md5.digest(str.getBytes(CHARSET));
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Each byte gives two hex characters, high nibble first. The & 0x0F drops the sign
                // bits that >> copies into negative bytes: byte -1 (0xFF) >> 4 is -1, masked to
                // 15, so both characters are 'f'.
                hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
                hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL编码(UTF-8)，用于放入表单参数的值。null 编码为 ""
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder follows form encoding, so a space becomes '+' rather than %20.
            return URLEncoder.encode(str, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 按格式输出当前时间，如 "yyyyMMddHHmmss"
     */
    public static String formatCurrentTime(String pattern) {
        return formatTime(System.currentTimeMillis(), pattern);
    }

    /**
     * 按格式输出时间
     *
     * @param timeMillis 毫秒时间戳
     * @param pattern    如 "yyyy-MM-dd HH:mm:ss:SSS"
     */
    public static String formatTime(long timeMillis, String pattern) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe; the
        // default locale supplies any locale-dependent text.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 读取输入流为UTF-8文本，读完后关闭流
     *
     * @return 流为 null 时返回 null（表示没有响应），读取出错时返回已读到的部分
     */
    public static String inputStreamToString(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int len;
            // Reads in chunks of up to 4096 bytes until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // An IOException stops the reading, but the bytes already collected are still decoded
            // and returned.
            e.printStackTrace();
        } finally {
            CacheUtils.closeQuietly(is);
        }
        try {
            // The whole buffer is decoded at once, so a multi-byte UTF-8 character that was split
            // across two chunks is kept whole.
            return out.toString(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 解码
     *
     * @return 解码后的字节；str 为 null 时返回空数组
     */
    public static byte[] decodeBase64(String str) {
        if (str == null) {
            return new byte[0];
        }
        // Base64.DEFAULT tolerates line breaks in the input; malformed input makes the platform
        // decoder throw IllegalArgumentException.
        return Base64.decode(str, Base64.DEFAULT);
    }
}
