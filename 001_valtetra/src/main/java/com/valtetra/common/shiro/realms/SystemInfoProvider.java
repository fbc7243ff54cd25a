package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;

import java.util.function.Supplier;

@Immutable
public final class SystemInfoProvider extends IiiiIiiIiiiI {

    private final Supplier<String> firstInfo;
    private final Supplier<String> secondInfo;
    private final Supplier<String> thirdInfo;
    private final Supplier<String> fourthInfo;

    @Override
    public iIIIiiiiiIiI byte__3() {
        return new IiiIiiiIiIIi();
    }

    // 每个值依次尝试各个来源，全部为 null 时返回 "unknown"
    public SystemInfoProvider() {
        this.fourthInfo = iiIiIiiiIIII.true__2(() -> {
            String value;
            if ((value = iIIiIiiIIIii.try_()) == null && (value = IiiiiiiIIIIi.true__2()) == null) {
                return "unknown";
            }
            return value;
        });

        final Supplier<String> supplier = iiIiIiiiIIII.true__2(() -> {
            String value;
            if ((value = iIIiIiiIIIii.int_()) == null && (value = iIiiiiiIIiII.true__2()) == null
                    && (value = IIIIiiiIIIiI.do_()) == null) {
                return "unknown";
            }
            return value;
        });
        this.firstInfo = supplier;

        final Supplier<String> supplier1 = iiIiIiiiIIII.true__2(() -> {
            String value;
            if ((value = iIIiIiiIIIii.super_()) == null && (value = IiIiiiiIiIii.true_()) == null
                    && (value = iIIiIiiiIiIi.true_()) == null && (value = IIIIiiiIIIiI.byte_()) == null) {
                return "unknown";
            }
            return value;
        });
        this.secondInfo = supplier1;

        final Supplier<String> supplier2 = iiIiIiiiIIII.true__2(() -> {
            String value;
            if ((value = iIIiIiiIIIii.true__3()) == null && (value = IiIiiiiIiIii.byte_()) == null
                    && (value = iIIiIiiiIiIi.byte_()) == null && (value = IIIIiiiIIIiI.true__2()) == null) {
                return "unknown";
            }
            return value;
        });
        this.thirdInfo = supplier2;
    }

    @Override
    public String byte_() {
        return this.fourthInfo.get();
    }

    @Override
    public String if_() {
        return this.firstInfo.get();
    }

    @Override
    public String do_() {
        return this.secondInfo.get();
    }

    @Override
    public iIIiIiiIiiii byte__2() {
        return new IiIiIiiiIIiI();
    }

    @Override
    public String true__3() {
        return this.thirdInfo.get();
    }
}
