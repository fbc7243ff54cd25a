/*
 * Runs a WMI query on Win32_VideoController through OSHI's WmiQueryHandler and returns rows keyed
 * by VideoControllerProperty. It also has a static true__2 helper. That helper XORs a string's
 * characters with two fixed keys that alternate from the last character backward.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.sun.jna.platform.win32.COM.WbemcliUtil;
import oshi.util.platform.windows.WmiQueryHandler;

import java.util.Objects;

/**
 * 查询 WMI 类 Win32_VideoController 的视频控制器信息。
 */
@ThreadSafe
public final class VideoControllerQuery {
    /**
     * WMI 类名
     */
    private static final String CLASS_NAME = "Win32_VideoController";


    private VideoControllerQuery() {
    }

    /**
     * 查询视频控制器的WMI信息
     *
     * @return 请求的WMI值
     */
    public static WbemcliUtil.WmiResult<VideoControllerProperty> queryVideoControllers() {
        final WbemcliUtil.WmiQuery<VideoControllerProperty> videoControllerQuery = new WbemcliUtil.WmiQuery<>(CLASS_NAME, VideoControllerProperty.class);
        // requireNonNull throws NullPointerException if no handler instance can be created, so
        // callers never receive a null result from this step.
        return Objects.requireNonNull(WmiQueryHandler.createInstance()).queryWMI(videoControllerQuery);
    }

    /**
     * obj must be a String, or the cast throws; the output has the same length, and applying the
     * method twice restores the input.
     */
    public static String true__2(final Object obj) {
        //初始
        final String s = (String) obj;

        //获取字符串长度
        final int length = s.length();
        final char[] chars = new char[length];

        //从末尾开始，两个密钥交替使用
        final int lastKey = 5 << 4 ^ 5;
        final int otherKey = (2 ^ 5) << 4 ^ 5;

        //从后向前逐字符异或
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ lastKey);
            --i;
            // For odd lengths the first character is the last one processed and uses lastKey.
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ otherKey);
            --i;
        }
        return new String(chars);
    }

}
