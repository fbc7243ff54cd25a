/*
 * Parses graphics-card records from a caller-supplied list of lines arranged in sections. A
 * section opens on a line with a given prefix and marker, and any line in it containing a given
 * substring, ignoring case, becomes the card name. Later lines give the vendor and details until a
 * closing line emits a SupplierDeviceInfo and resets state. The device id is always empty and
 * memory always 0.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import oshi.hardware.GraphicsCard;
import oshi.hardware.common.AbstractGraphicsCard;
import oshi.util.ParseUtil;
import oshi.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@Immutable
public final class SupplierDeviceInfo extends AbstractGraphicsCard {

    public SupplierDeviceInfo(String name, String deviceId, String vendor, String versionInfo, long vram) {
        super(name, deviceId, vendor, versionInfo, vram);
    }

    public static List<GraphicsCard> parseEntries(Supplier<List<String>> output) {
        List<GraphicsCard> items = new ArrayList<>();
        // The supplier is called once.
        List<String> lines = output.get();
        boolean inSection = false;
        String currentName = null;
        String vendor = null;
        List<String> details = new ArrayList<>();

        for (String line : lines) {
            String trimmed = line.trim();
            // An opening line seen mid-section leaves the name and details already gathered in
            // place.
            if (trimmed.startsWith(iIiIIiiIiiII.true__2("")) && trimmed.contains(iiIiIiiiiiIi.true_(""))) {
                inSection = true;
            } else if (inSection && trimmed.toLowerCase().contains(iIiIIiiIiiII.true__2(""))) {
                currentName = trimmed;
            } else if (inSection && currentName != null) {
                if (trimmed.startsWith(iiIiIiiiiiIi.true_(""))) {
                    // This drops the first 14 characters of the trimmed line, then OSHI's
                    // removeLeadingDots strips leading dots from what remains.
                    vendor = ParseUtil.removeLeadingDots(trimmed.substring(14));
                } else if (trimmed.contains(iIiIIiiIiiII.true__2(""))) {
                    details.add(trimmed.replaceAll(iiIiIiiiiiIi.true_(""), iIiIIiiIiiII.true__2("")));
                } else if (trimmed.startsWith(iiIiIiiiiiIi.true_(""))) {
                    // A blank vendor and an empty details list both become "". A section still
                    // open when the lines run out is never emitted.
                    items.add(new SupplierDeviceInfo(currentName, "", Util.isBlank(vendor) ? "" : vendor,
                            details.isEmpty() ? "" : String.join(iIiIIiiIiiII.true__2(""), details),
                            0L));
                    inSection = false;
                    currentName = null;
                    vendor = null;
                    details.clear();
                }
            }
        }
        return items;
    }
}
