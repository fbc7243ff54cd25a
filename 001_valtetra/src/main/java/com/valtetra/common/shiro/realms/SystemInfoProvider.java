/*
 * Supplies the manufacturer, model, serial number and hardware UUID of a Linux machine. For each
 * value it queries several OSHI drivers in a fixed order and keeps the first non-null answer. Each
 * value is wrapped with Memoizer.memoize, so the lookups run on the first get and later calls
 * reuse the result. Firmware and baseboard objects come from LinuxFirmware and LinuxBaseboard.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import oshi.driver.linux.Dmidecode;
import oshi.driver.linux.Lshal;
import oshi.driver.linux.Lshw;
import oshi.driver.linux.Sysfs;
import oshi.driver.linux.proc.CpuInfo;
import oshi.util.Memoizer;

import java.util.function.Supplier;

@Immutable
public final class SystemInfoProvider extends AbstractComputerSystem {

    private final Supplier<String> model;
    private final Supplier<String> serialNumber;
    private final Supplier<String> uuid;
    private final Supplier<String> manufacturer;

    @Override
    public Firmware createFirmware() {
        return new LinuxFirmware();
    }

    // 每个值依次尝试各个来源，全部为 null 时返回 "unknown"
    public SystemInfoProvider() {
        this.manufacturer = Memoizer.memoize(() -> {
            String value;
            // Assigning inside the condition keeps whichever source answered first; the sysfs
            // vendor is tried before the CPU manufacturer from cpuinfo.
            if ((value = Sysfs.querySystemVendor()) == null && (value = CpuInfo.queryCpuManufacturer()) == null) {
                return "unknown";
            }
            return value;
        });

        this.model = Memoizer.memoize(() -> {
            String value;
            // The model comes from sysfs first, then from StringDecoder.getConfigValue(), and from
            // lshw last.
            if ((value = Sysfs.queryProductModel()) == null && (value = StringDecoder.getConfigValue()) == null
                    && (value = Lshw.queryModel()) == null) {
                return "unknown";
            }
            return value;
        });

        this.serialNumber = Memoizer.memoize(() -> {
            String value;
            // The serial number and the UUID below use the same order: sysfs, dmidecode, lshal,
            // then lshw.
            if ((value = Sysfs.queryProductSerial()) == null && (value = Dmidecode.querySerialNumber()) == null
                    && (value = Lshal.querySerialNumber()) == null && (value = Lshw.querySerialNumber()) == null) {
                return "unknown";
            }
            return value;
        });

        this.uuid = Memoizer.memoize(() -> {
            String value;
            if ((value = Sysfs.queryUUID()) == null && (value = Dmidecode.queryUUID()) == null
                    && (value = Lshal.queryUUID()) == null && (value = Lshw.queryUUID()) == null) {
                return "unknown";
            }
            return value;
        });
    }

    @Override
    public String getManufacturer() {
        return this.manufacturer.get();
    }

    @Override
    public String getModel() {
        return this.model.get();
    }

    @Override
    public String getSerialNumber() {
        return this.serialNumber.get();
    }

    @Override
    public Baseboard createBaseboard() {
        return new LinuxBaseboard();
    }

    @Override
    public String getHardwareUUID() {
        return this.uuid.get();
    }
}
