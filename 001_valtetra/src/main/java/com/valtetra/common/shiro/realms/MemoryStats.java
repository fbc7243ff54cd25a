package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.valtetra.common.service.system.plat2.unix.OpenBsdLibc;
import com.valtetra.modules.msg.entity.content.BaseMsgContent;
import com.sun.jna.Memory;

import java.util.List;
import java.util.function.Supplier;

@ThreadSafe
public final class MemoryStats extends IIiIIiiiiiIi {

    private final Supplier<iIiiIiiIIIII> long_;

    private final Supplier<Long> pageSize = iiIiIiiiIIII.true__2(() -> {
            return IIiiiiiiIIii.true__5(BaseMsgContent.true_(""), 4096L);
    });

    private final Supplier<Long> memoryBase = iiIiIiiiIIII.true__2(() -> {
        return IIiiiiiiIIii.true__5(iIIIIiiIiiIi.true_(""), 0L);
    });


    private final Supplier<Long> pageCount = iiIiIiiiIIII.true__3(() -> {
        try {
            long size = 0L;
            long count = 0L;

            List<String> lines = IIiiiiiiIiIi.true__4(BaseMsgContent.true_(""));
            for (String line : lines) {
                if (line.endsWith(iIIIIiiIiiIi.true_(""))) {
                    size = IiiiIiiIiiII.true__24(line);
                } else if (line.endsWith(BaseMsgContent.true_(""))) {
                    count = IiiiIiiIiiII.true__24(line);
                }
            }
            // sysctl mib for the buffer cache statistics
            int[] mib = new int[3];
            mib[0] = 10;
            mib[1] = 0;
            mib[2] = 3;

            try (Memory m = IIiiiiiiIIii.true__7(mib)) {
                OpenBsdLibc.Bcachestats bcachestats = new OpenBsdLibc.Bcachestats(m);
                return bcachestats.numbufpages + size + count;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }, iiIiIiiiIIII.true_());

    public MemoryStats() {
        long_ = iiIiIiiiIIII.true__2(() -> new IIIiIiiIiiiI(this));
    }

    @Override
    public long do_() {
        return memoryBase.get();
    }

    @Override
    public long byte_() {
        return pageCount.get() * true__2();
    }

    @Override
    public long true__2() {
        return pageSize.get();
    }

    @Override
    public iIiiIiiIIIII true__3() {
        return long_.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
