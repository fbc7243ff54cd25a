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

    private static final boolean IS_VISTA_OR_GREATER = VersionHelpers.IsWindowsVistaOrGreater();

    public WindowsSystemInfo(String model, String vendor, String serial,
                        String name, long celsius) {
        super(model, vendor, serial, name, celsius);
    }

    public static List<GraphicsCard> listSystemInfo() {
        final List<GraphicsCard> list = new ArrayList<>();

        if (IS_VISTA_OR_GREATER) {
            WbemcliUtil.WmiResult<VideoControllerProperty> result = IIIiIiiiiiiI.queryVideoControllers();
            for (int index = 0; index < result.getResultCount(); index++) {
                String name = WmiUtil.getString(result, VideoControllerProperty.long_, index);

                Triplet<String, String, String> entry = ParseUtil.parseDeviceIdToVendorProductSerial(
                        WmiUtil.getString(result, VideoControllerProperty.goto_, index)
                );

                String vendor = entry == null ? "unknown" : entry.getB();

                String serial = WmiUtil.getString(result, VideoControllerProperty.char_, index);

                if (entry != null) {
                    if (Util.isBlank(serial)) {
                        vendor = entry.getA();
                    } else {
                        serial += iIiiIiiIiIii.true_("") + entry.getA() + iiiIiiiIIIII.true_("");
                    }
                }
                String model = WmiUtil.getString(result, VideoControllerProperty.class_, index);

                if (!Util.isBlank(model)) {
                    model = iIiiIiiIiIii.true_("") + model;
                } else {
                    model = "unknown";
                }
                long celsius = WmiUtil.getUint32asLong(result, VideoControllerProperty.super_, index);

                list.add(new WindowsSystemInfo(
                        Util.isBlank(name) ? "unknown" : name,
                        vendor,
                        Util.isBlank(serial) ? "unknown" : serial,
                        model,
                        celsius
                ));
            }
        }
        return list;
    }

}
