/*
 * Holds baseboard details parsed once at construction. The lines come from the given supplier and
 * are read through Lscfg's backplane query. Model, vendor and serial each fall back to "unknown"
 * when blank, and getVersion always returns an empty string.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import oshi.driver.unix.aix.Lscfg;
import oshi.hardware.common.AbstractBaseboard;
import oshi.util.Util;
import oshi.util.tuples.Triplet;

import java.util.List;
import java.util.function.Supplier;

@Immutable
public final class SupplierInfo extends AbstractBaseboard {

    private final String vendor;
    private final String serial;
    private final String model;
    private static final String EMPTY = "";

    public SupplierInfo(Supplier<List<String>> supplier) {
        // The supplier is invoked exactly once, here. The final fields fix the parsed values for
        // the object's lifetime.
        Triplet<String, String, String> entry = Lscfg.queryBackplaneModelSerialVersion(supplier.get());
        model = Util.isBlank(entry.getA()) ? "unknown" : entry.getA();
        vendor = Util.isBlank(entry.getB()) ? "unknown" : entry.getB();
        serial = Util.isBlank(entry.getC()) ? "unknown" : entry.getC();
    }

    @Override
    public String getManufacturer() {
        return this.vendor;

    }

    @Override
    public String getSerialNumber() {
        return this.serial;
    }

    @Override
    public String getVersion() {
        return EMPTY;
    }

    @Override
    public String getModel() {
        return this.model;
    }
}
