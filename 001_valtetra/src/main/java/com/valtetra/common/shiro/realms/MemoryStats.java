/*
 * Reports total memory, available memory and page size through lazily computed, memoized suppliers
 * backed by OpenBSD sysctl calls and one native command. Total and page size are computed once per
 * instance. The available page count is recomputed after Memoizer's default expiration and is
 * multiplied by the page size on every getAvailable call. Virtual memory is built on first request
 * and receives this instance.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.valtetra.modules.msg.entity.content.BaseMsgContent;
import com.sun.jna.Memory;
import oshi.jna.platform.unix.OpenBsdLibc;
import oshi.util.ExecutingCommand;
import oshi.util.Memoizer;
import oshi.util.ParseUtil;
import oshi.util.platform.unix.openbsd.OpenBsdSysctlUtil;

import java.util.List;
import java.util.function.Supplier;

@ThreadSafe
public final class MemoryStats extends AbstractGlobalMemory {

    private final Supplier<VirtualMemory> vm;

    private final Supplier<Long> pageSize = Memoizer.memoize(() -> {
            // 4096 is the fallback passed to the sysctl helper in case the query yields no value.
            return OpenBsdSysctlUtil.sysctl(BaseMsgContent.true_(""), 4096L);
    });

    private final Supplier<Long> total = Memoizer.memoize(() -> {
        return OpenBsdSysctlUtil.sysctl(iIIIIiiIiiIi.true_(""), 0L);
    });


    private final Supplier<Long> pageCount = Memoizer.memoize(() -> {
        try {
            long size = 0L;
            long count = 0L;

            // Lines ending in one suffix give size and lines ending in the other give count, each
            // taken from the first integer on the line. A later matching line overwrites an
            // earlier one.
            List<String> lines = ExecutingCommand.runNative(BaseMsgContent.true_(""));
            for (String line : lines) {
                if (line.endsWith(iIIIIiiIiiIi.true_(""))) {
                    size = ParseUtil.getFirstIntValue(line);
                } else if (line.endsWith(BaseMsgContent.true_(""))) {
                    count = ParseUtil.getFirstIntValue(line);
                }
            }
            // sysctl mib for the buffer cache statistics
            int[] mib = new int[3];
            mib[0] = OpenBsdLibc.CTL_VFS;
            mib[1] = OpenBsdLibc.VFS_GENERIC;
            mib[2] = OpenBsdLibc.VFS_BCACHESTAT;

            try (Memory m = OpenBsdSysctlUtil.sysctl(mib)) {
                OpenBsdLibc.Bcachestats bcachestats = new OpenBsdLibc.Bcachestats(m);
                // The result is in pages. For example, 1000 buffer pages + 200 + 300 = 1500 pages,
                // which getAvailable turns into 6,144,000 bytes at a 4096-byte page size.
                return bcachestats.numbufpages + size + count;
            }
        } catch (Throwable t) {
            // Rethrows checked exceptions from inside the lambda without declaring them.
            // sneakyThrow never returns, so the throw only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }, Memoizer.defaultExpiration());

    public MemoryStats() {
        // Set in the constructor because the lambda needs this. The lambda defers creation until
        // the first getVirtualMemory call.
        vm = Memoizer.memoize(() -> new OpenBsdVirtualMemory(this));
    }

    @Override
    public long getTotal() {
        return total.get();
    }

    @Override
    public long getAvailable() {
        return pageCount.get() * getPageSize();
    }

    @Override
    public long getPageSize() {
        return pageSize.get();
    }

    @Override
    public VirtualMemory getVirtualMemory() {
        return vm.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
