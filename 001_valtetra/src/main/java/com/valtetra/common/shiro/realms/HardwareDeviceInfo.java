/*
 * Builds graphics-card records from the text output of native commands run through OSHI's
 * ExecutingCommand. getItems first tries collectItems, which reads one command's key/value lines.
 * It opens a card block when a matching key line appears and closes it on a line with no
 * separator, and it gets each card's video memory by running a second command through sumSizes.
 * Only when that yields no cards does it fall back to parseHardware, which splits another
 * command's output into header-led blocks. Each record is a HardwareDeviceInfo, with "unknown" for
 * any text field never seen.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import com.valtetra.common.service.system.plat.mac.IOReturnException;
import oshi.hardware.GraphicsCard;
import oshi.hardware.common.AbstractGraphicsCard;
import oshi.util.ExecutingCommand;
import oshi.util.ParseUtil;
import oshi.util.tuples.Pair;

import java.util.ArrayList;
import java.util.List;

@Immutable
public final class HardwareDeviceInfo extends AbstractGraphicsCard {

    public HardwareDeviceInfo(String name, String deviceId, String vendor, String versionInfo, long vram) {
        super(name, deviceId, vendor, versionInfo, vram);
    }

    /**
     * parseHardware always adds a final record, so when the fallback runs, the list returned is
     * never empty, though it may hold only defaults.
     */
    public static List<GraphicsCard> getItems() {
        List<GraphicsCard> items = collectItems();
        if (items.isEmpty()) {
            items = parseHardware();
        }
        return items;
    }

    private static List<GraphicsCard> parseHardware() {
        List<GraphicsCard> items = new ArrayList<>();
        List<String> data = ExecutingCommand.runNative(IOReturnException.true__2(""));
        String name = "unknown";
        String deviceId = "unknown";
        String vendor = "unknown";
        List<String> attributes = new ArrayList<>();
        long memory = 0L;
        // Only attributes is cleared between blocks, so name, vendor and memory carry over: a
        // later card with no product line inherits the previous card's values. deviceId is never
        // assigned on this path and stays "unknown".
        int cardNum = 0;

        for (String token : data) {
            // split always returns at least one element, so parts[0] exists even for an empty
            // line.
            String[] parts = token.trim().split(iIiIIiiiIiii.true__5(""));
            if (parts[0].startsWith(IOReturnException.true__2(""))) {
                // cardNum++ > 0 is false for the first header, which only starts a block, while
                // each later header flushes the card read since the previous one. For example,
                // three headers give two records here plus the final one below.
                if (cardNum++ > 0) {
                    items.add(new HardwareDeviceInfo(
                            name,
                            deviceId,
                            vendor,
                            attributes.isEmpty() ? "unknown" : String.join("", attributes),
                            memory
                    ));
                    attributes.clear();
                }
            } else if (parts.length == 2) {
                String key = parts[0];
                if (key.equals("product")) {
                    name = parts[1].trim();
                } else if (key.equals(iIiIIiiiIiii.true__5(""))) {
                    vendor = parts[1].trim();
                } else if (key.equals(IOReturnException.true__2(""))) {
                    // The whole trimmed line is kept, not just the value, and the pieces are later
                    // joined with no separator.
                    attributes.add(token.trim());
                } else if (key.startsWith(iIiIIiiiIiii.true__5(""))) {
                    // A later matching line overwrites the memory value rather than adding to it.
                    memory = ParseUtil.parseLshwResourceString(parts[1].trim());
                }
            }
        }

        // The last block is flushed unconditionally, so empty output still yields one record with
        // memory 0.
        items.add(new HardwareDeviceInfo(name, deviceId, vendor, attributes.isEmpty() ? "unknown" : String.join("", attributes), memory));
        return items;
    }

    private static List<GraphicsCard> collectItems() {
        List<GraphicsCard> items = new ArrayList<>();
        List<String> data = ExecutingCommand.runNative(iIiIIiiiIiii.true__5(""));
        String name = "unknown";
        String deviceId = "unknown";
        String vendor = "unknown";
        List<String> attributes = new ArrayList<>();
        // found is true while inside a card block. lookupDevice is the value remembered from a key
        // line seen before the block opened.
        boolean found = false;
        String lookupDevice = null;

        for (String info : data) {
            // The limit of 2 keeps any further separators inside parts[1].
            String[] parts = info.trim().split(IOReturnException.true__2(""), 2);
            String key = parts[0];
            if (key.equals(iIiIIiiiIiii.true__5("")) && info.contains(IOReturnException.true__2(""))) {
                found = true;
            } else if (key.equals(iIiIIiiiIiii.true__5("")) && !found && parts.length > 1) {
                lookupDevice = parts[1].trim();
            }

            // The line that set found is itself checked by the branches below.
            if (found) {
                // A line without a separator, such as a blank one, ends the block and sizes its
                // memory from lookupDevice.
                if (parts.length < 2) {
                    items.add(new HardwareDeviceInfo(
                            name,
                            deviceId,
                            vendor,
                            attributes.isEmpty() ? "unknown" : String.join("", attributes),
                            sumSizes(lookupDevice)
                    ));
                    attributes.clear();
                    found = false;
                } else if (key.equals(IOReturnException.true__2(""))) {
                    // A null result leaves name and deviceId at their previous values.
                    Pair<String, String> parsed = ParseUtil.parseLspciMachineReadable(parts[1].trim());
                    if (parsed != null) {
                        name = parsed.getA();
                        deviceId = iIiIIiiiIiii.true__5("") + parsed.getB();
                    }
                } else if (key.equals(IOReturnException.true__2(""))) {
                    Pair<String, String> parsed = ParseUtil.parseLspciMachineReadable(parts[1].trim());
                    if (parsed != null) {
                        vendor = parsed.getA() + iIiIIiiiIiii.true__5("") + parsed.getB() + IOReturnException.true__2("");
                    } else {
                        // The raw value is used when the machine-readable form does not parse.
                        vendor = parts[1].trim();
                    }
                } else if (key.equals(iIiIIiiiIiii.true__5(""))) {
                    attributes.add(info.trim());
                }
            }
        }

        // This flushes a block still open when the output ends without a closing line.
        if (found) {
            items.add(new HardwareDeviceInfo(
                    name,
                    deviceId,
                    vendor,
                    attributes.isEmpty() ? "unknown" : String.join("", attributes),
                    sumSizes(lookupDevice)
            ));
        }

        return items;
    }

    private static long sumSizes(String lookupDevice) {
        long sum = 0L;
        // The command is the prefix joined with lookupDevice, and Java string concatenation
        // renders a null lookupDevice as the text "null".
        for (String value : ExecutingCommand.runNative(IOReturnException.true__2("") + lookupDevice)) {
            if (value.contains(iIiIIiiiIiii.true__5(""))) {
                // The sizes of matching lines add up: lines of 256M and 16M give 272M, in bytes.
                sum += ParseUtil.parseLspciMemorySize(value);
            }
        }
        return sum;
    }
}
