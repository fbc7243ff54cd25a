package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import oshi.driver.unix.solaris.PsInfo;
import oshi.jna.platform.unix.SolarisLibc;
import oshi.util.Memoizer;
import oshi.util.Util;

import java.util.function.Supplier;

@ThreadSafe
public class SolarisThread extends IiiIIiiIiiiI {

    private IIIIiiiiIiii$1 state = IIIIiiiiIiii$1.super_;
    private long userTime;
    private long systemTime;
    private long startTime;
    private long elapsedTime;
    private long contextSwitches;
    private int lwpId;
    private int priority;
    private long address;
    private String name;
    private Supplier<SolarisLibc.SolarisLwpsInfo> infoSupplier = Memoizer.memoize(
            () -> PsInfo.queryLwpsInfo(true__6(), byte_()), Memoizer.defaultExpiration());
    private Supplier<SolarisLibc.SolarisPrUsage> usageSupplier = Memoizer.memoize(
            () -> PsInfo.queryPrUsage(true__6(), byte_()), Memoizer.defaultExpiration());

    /**
     * @param pid LWP's PID
     * @param lwpid LWP's ID
     */
    public SolarisThread(int pid, int lwpid) {
        super(pid);
        this.lwpId = lwpid;
        true__5();
    }

    @Override
    public int byte_() {
        return lwpId;
    }

    @Override
    public IIIIiiiiIiii$1 true__2() {
        return state;
    }

    @Override
    public long int_() {
        return userTime;
    }

    @Override
    public long true__4() {
        return systemTime;
    }

    @Override
    public long byte__2() {
        return startTime;
    }

    @Override
    public long new_() {
        return elapsedTime;
    }

    @Override
    public long if_() {
        return contextSwitches;
    }

    @Override
    public int do__2() {
        return priority;
    }

    @Override
    public long do_() {
        return address;
    }

    @Override
    public String true__3() {
        return name != null ? name : "";
    }

    @Override
    public boolean true__5() {
        SolarisLibc.SolarisLwpsInfo info = infoSupplier.get();
        if (info == null) {
            state = IIIIiiiiIiii$1.super_;
            return false;
        }
        SolarisLibc.SolarisPrUsage usage = usageSupplier.get();
        long now = System.currentTimeMillis();

        state = IIiIIiiIIiii.true__10((char) info.pr_sname);
        startTime = info.pr_start.tv_sec.longValue() * 1000 + info.pr_start.tv_nsec.longValue() / 1000000;
        elapsedTime = now - startTime;
        elapsedTime = elapsedTime < 1 ? 1 : elapsedTime;
        systemTime = 0;
        userTime = info.pr_time.tv_sec.longValue() * 1000 + info.pr_time.tv_nsec.longValue() / 1000000;
        address = Pointer.nativeValue(info.pr_addr);
        priority = info.pr_pri;

        if (usage != null) {
            userTime = usage.pr_utime.tv_sec.longValue() * 1000 + usage.pr_utime.tv_nsec.longValue() / 1000000;
            systemTime = usage.pr_stime.tv_sec.longValue() * 1000 + usage.pr_stime.tv_nsec.longValue() / 1000000;
            contextSwitches = usage.pr_ictx.longValue() + usage.pr_vctx.longValue();
        }
        name = Native.toString(info.pr_name);
        if (Util.isBlank(name)) {
            name = Native.toString(info.pr_oldname);
        }
        return true;
    }
}
