/*
 * Runs a native command and parses its text output line by line into graphics-card entries, each
 * with zero VRAM. A line containing one marker string ends the block before it. That block's
 * collected name, device id, vendor and version are emitted while no class code has been captured,
 * and the marker line's own key/value tokens then fill class code, device id, vendor and version.
 * Other lines are split into a key and a value to pick up the vendor and device name. The last
 * block is emitted after the loop.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import com.valtetra.common.service.system.plat.mac.XAttrUtil;
import com.valtetra.common.shiro.realm.LoginInfo;
import oshi.hardware.GraphicsCard;
import oshi.hardware.common.AbstractGraphicsCard;
import oshi.util.ExecutingCommand;
import oshi.util.ParseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Immutable
public final class MacSystemInfo extends AbstractGraphicsCard {

    private static final String EMPTY_STRING = "";

    public MacSystemInfo(String name, String deviceId, String vendor, String versionInfo, long vram) {
        super(name, deviceId, vendor, versionInfo, vram);
    }

    public static List<GraphicsCard> listSystemInfo() {

        List<GraphicsCard> list = new ArrayList<>();

        final List<String> lines = ExecutingCommand.runNative(XAttrUtil.true_(""));

        if (lines.isEmpty()) {
            // Empty command output returns Collections.emptyList instead of the mutable list built
            // below.
            return Collections.emptyList();
        }

        String name = "unknown";
        String vendor = "unknown";
        String deviceId = "unknown";
        String classCode = EMPTY_STRING;
        String versionInfo = "unknown";

        for (String line : lines) {
            if (line.contains(LoginInfo.true_(""))) {
                // Blank fields are replaced with "unknown" before the entry is built.
                if (EMPTY_STRING.equals(classCode)) {
                    list.add(new MacSystemInfo(
                            name.isEmpty() ? "unknown" : name,
                            deviceId.isEmpty() ? "unknown" : deviceId,
                            vendor.isEmpty() ? "unknown" : vendor,
                            versionInfo.isEmpty() ? "unknown" : versionInfo,
                            0
                    ));
                }
                for (String s : ParseUtil.whitespaces.split(line)) {
                    String[] keyVal = s.split(XAttrUtil.true_(""));

                    if (keyVal.length > 1) {
                        if (keyVal[0].equals(LoginInfo.true_("")) && keyVal[1].length() >= 4) {
                            // Keeps the first four characters, and only when the value has at
                            // least four.
                            classCode = keyVal[1].substring(0, 4);
                        } else {
                            if (keyVal[0].equals(XAttrUtil.true_("")) && keyVal[1].length() >= 10) {
                                // Needs at least ten characters. For example, "0x1234abcd" gives
                                // device id "0x1234", and the vendor gets "abcd" after the prefix
                                // string.
                                deviceId = keyVal[1].substring(0, 6);
                                vendor = LoginInfo.true_("") + keyVal[1].substring(6, 10);
                            } else {
                                if (keyVal[0].contains(XAttrUtil.true_("")))
                                    versionInfo = s;
                            }
                        }
                    }
                }
                // Only the name is reset after a marker line. Vendor, device id and version carry
                // over into the next block unless later lines replace them.
                name = "unknown";
                continue;
            }

            // Splitting into at most two parts keeps a value that contains the delimiter whole.
            // Lines without the delimiter are skipped.
            String[] keyVal = line.trim().split(LoginInfo.true_(""), 2);

            if (keyVal.length != 2) continue;
            String key = keyVal[0].trim();

            if (key.equals(XAttrUtil.true_(""))) {
                // The new quoted vendor comes first. A vendor collected earlier is appended
                // between two strings, unless it is still "unknown".
                vendor = ParseUtil.getSingleQuoteStringValue(line) + (vendor.equals("unknown") ? EMPTY_STRING : LoginInfo.true_("") + vendor + XAttrUtil.true_(""));
                continue;
            }

            if (key.equals("device"))
                name = ParseUtil.getSingleQuoteStringValue(line);
        }

        // Flushes the final block, since no later marker line triggers it.
        if (EMPTY_STRING.equals(classCode)) {
            list.add(new MacSystemInfo(
                    name.isEmpty() ? "unknown" : name,
                    deviceId.isEmpty() ? "unknown" : deviceId,
                    vendor.isEmpty() ? "unknown" : vendor,
                    versionInfo.isEmpty() ? "unknown" : versionInfo,
                    0));
        }
        return list;
    }
}
