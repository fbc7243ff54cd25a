/*
 * Represents one Solaris lightweight process of a given process and fills its fields from OSHI
 * PsInfo queries for its lwpsinfo and usage records. Each query sits behind a memoizing supplier
 * with the default expiration, so updates within that window reuse the same record. The
 * constructor runs updateAttributes once, and the getters only return the values stored by the
 * latest update.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import oshi.driver.unix.solaris.PsInfo;
import oshi.jna.platform.unix.SolarisLibc;
import oshi.software.common.AbstractOSThread;
import oshi.software.os.OSProcess;
import oshi.util.Memoizer;
import oshi.util.Util;

import java.util.function.Supplier;

@ThreadSafe
public class SolarisThread extends AbstractOSThread {

    /**
     * Stays INVALID until an update finds the thread's info record, and returns to INVALID
     * whenever a later update finds none.
     */
    private OSProcess.State state = OSProcess.State.INVALID;
    private long userTime;
    private long systemTime;
    private long startTime;
    private long elapsedTime;
    private long contextSwitches;
    private int lwpId;
    private int priority;
    private long address;
    private String name;
    /**
     * The lambdas call getOwningProcessId and getThreadId only when first evaluated inside
     * updateAttributes, which happens after the constructor has set lwpId.
     */
    private Supplier<SolarisLibc.SolarisLwpsInfo> infoSupplier = Memoizer.memoize(
            () -> PsInfo.queryLwpsInfo(getOwningProcessId(), getThreadId()), Memoizer.defaultExpiration());
    private Supplier<SolarisLibc.SolarisPrUsage> usageSupplier = Memoizer.memoize(
            () -> PsInfo.queryPrUsage(getOwningProcessId(), getThreadId()), Memoizer.defaultExpiration());

    /**
     * @param pid LWP's PID
     * @param lwpid LWP's ID
     */
    public SolarisThread(int pid, int lwpid) {
        super(pid);
        this.lwpId = lwpid;
        updateAttributes();
    }

    @Override
    public int getThreadId() {
        return lwpId;
    }

    @Override
    public OSProcess.State getState() {
        return state;
    }

    @Override
    public long getUserTime() {
        return userTime;
    }

    @Override
    public long getKernelTime() {
        return systemTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getUpTime() {
        return elapsedTime;
    }

    @Override
    public long getContextSwitches() {
        return contextSwitches;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public long getStartMemoryAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name != null ? name : "";
    }

    @Override
    public boolean updateAttributes() {
        SolarisLibc.SolarisLwpsInfo info = infoSupplier.get();
        // Without the info record only the state changes: every other field keeps its previous
        // value and false is returned.
        if (info == null) {
            state = OSProcess.State.INVALID;
            return false;
        }
        SolarisLibc.SolarisPrUsage usage = usageSupplier.get();
        long now = System.currentTimeMillis();

        state = SolarisProcessState.getStateFromOutput((char) info.pr_sname);
        // Seconds and nanoseconds are combined into milliseconds, so 12 s and 500,000,000 ns give
        // 12,500 ms.
        startTime = info.pr_start.tv_sec.longValue() * 1000 + info.pr_start.tv_nsec.longValue() / 1000000;
        elapsedTime = now - startTime;
        // Elapsed time is clamped to at least 1 ms, so a start time at or after the current clock
        // gives 1.
        elapsedTime = elapsedTime < 1 ? 1 : elapsedTime;
        // Without a usage record, kernel time is 0, user time is the total CPU time from the info
        // record, and context switches keep their last value.
        systemTime = 0;
        userTime = info.pr_time.tv_sec.longValue() * 1000 + info.pr_time.tv_nsec.longValue() / 1000000;
        address = Pointer.nativeValue(info.pr_addr);
        priority = info.pr_pri;

        if (usage != null) {
            // When a usage record is present, it replaces the user time and supplies the kernel
            // time and the sum of involuntary and voluntary context switches.
            userTime = usage.pr_utime.tv_sec.longValue() * 1000 + usage.pr_utime.tv_nsec.longValue() / 1000000;
            systemTime = usage.pr_stime.tv_sec.longValue() * 1000 + usage.pr_stime.tv_nsec.longValue() / 1000000;
            contextSwitches = usage.pr_ictx.longValue() + usage.pr_vctx.longValue();
        }
        name = Native.toString(info.pr_name);
        // A blank current name falls back to the old name field.
        if (Util.isBlank(name)) {
            name = Native.toString(info.pr_oldname);
        }
        return true;
    }
}
