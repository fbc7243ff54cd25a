/*
 * Lists graphics cards from a WMI video-controller query, turning each result row into a
 * WindowsSystemInfo with name, device id, vendor, version text and VRAM. The Windows version check
 * runs once, when the class loads. Below Vista no query is made and an empty list is returned.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import com.sun.jna.platform.win32.COM.WbemcliUtil;
import com.sun.jna.platform.win32.VersionHelpers;
import oshi.hardware.GraphicsCard;
import oshi.hardware.common.AbstractGraphicsCard;
import oshi.util.ParseUtil;
import oshi.util.Util;
import oshi.util.platform.windows.WmiUtil;
import oshi.util.tuples.Triplet;

import java.util.ArrayList;
import java.util.List;

@Immutable
public final class WindowsSystemInfo extends AbstractGraphicsCard {

    /**
     * Evaluated once during class initialisation and shared by all calls.
     */
    private static final boolean IS_VISTA_OR_GREATER = VersionHelpers.IsWindowsVistaOrGreater();

    public WindowsSystemInfo(String name, String deviceId, String vendor,
                        String versionInfo, long vram) {
        super(name, deviceId, vendor, versionInfo, vram);
    }

    public static List<GraphicsCard> listSystemInfo() {
        final List<GraphicsCard> list = new ArrayList<>();

        if (IS_VISTA_OR_GREATER) {
            WbemcliUtil.WmiResult<VideoControllerProperty> result = VideoControllerQuery.queryVideoControllers();
            for (int index = 0; index < result.getResultCount(); index++) {
                String name = WmiUtil.getString(result, VideoControllerProperty.long_, index);

                // Parses the WMI device id into a vendor/product/serial triplet. When it cannot be
                // parsed the result is null, and the device id stays "unknown".
                Triplet<String, String, String> entry = ParseUtil.parseDeviceIdToVendorProductSerial(
                        WmiUtil.getString(result, VideoControllerProperty.goto_, index)
                );

                String deviceId = entry == null ? "unknown" : entry.getB();

                String vendor = WmiUtil.getString(result, VideoControllerProperty.char_, index);

                // With a blank WMI vendor, the parsed vendor part replaces the device id.
                // Otherwise that part is appended to the vendor between two strings.
                if (entry != null) {
                    if (Util.isBlank(vendor)) {
                        deviceId = entry.getA();
                    } else {
                        vendor += iIiiIiiIiIii.true_("") + entry.getA() + iiiIiiiIIIII.true_("");
                    }
                }
                String versionInfo = WmiUtil.getString(result, VideoControllerProperty.class_, index);

                // A non-blank version gets a prefix string; a blank one becomes "unknown".
                if (!Util.isBlank(versionInfo)) {
                    versionInfo = iIiiIiiIiIii.true_("") + versionInfo;
                } else {
                    versionInfo = "unknown";
                }
                // Read as an unsigned 32-bit value widened to long, so 0xFFFFFFFF gives 4294967295
                // instead of -1.
                long vram = WmiUtil.getUint32asLong(result, VideoControllerProperty.super_, index);

                list.add(new WindowsSystemInfo(
                        Util.isBlank(name) ? "unknown" : name,
                        deviceId,
                        Util.isBlank(vendor) ? "unknown" : vendor,
                        versionInfo,
                        vram
                ));
            }
        }
        return list;
    }

}
