package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;
import oshi.util.Util;

import java.util.List;
import java.util.function.Supplier;

@Immutable
public final class SupplierInfo extends IIiIiiiIiiII {

    private final String vendor;
    private final String serial;
    private final String model;
    private static final String EMPTY = "";

    public SupplierInfo(Supplier<List<String>> supplier) {
        IIIIiiiIIIIi entry = iiIiIiiIIIii.true__2(supplier.get());
        model = Util.isBlank((String) entry.true_()) ? "unknown" : (String) entry.true_();
        vendor = Util.isBlank((String) entry.byte_()) ? "unknown" : (String) entry.byte_();
        serial = Util.isBlank((String) entry.do_()) ? "unknown" : (String) entry.do_();
    }

    @Override
    public String true_() {
        return this.vendor;

    }

    @Override
    public String do_() {
        return this.serial;
    }

    @Override
    public String byte_() {
        return EMPTY;
    }

    @Override
    public String if_() {
        return this.model;
    }
}
