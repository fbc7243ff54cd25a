/*
 * Gathers server and JVM status as ordered maps for display, with each public getter delegating to
 * a private builder. JVM figures come from Runtime and the management beans, and disk, RAM and CPU
 * figures come from one shared OSHI SystemInfo. Map keys, formats and some values come from calls
 * to IIiiiiiIiIii and JobAutoConfiguration. In demo or security mode, as reported by Global,
 * selected entries are overwritten with a privacy message. CPU usage keeps a tick baseline between
 * calls in lastTickTime and lastTicks, which is why getCpuInfos is synchronized.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.autoconfigure.sys.JobAutoConfiguration;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ByteUtils;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.service.BaseService;
import com.valtetra.common.utils.SpringUtils;
import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.CentralProcessor.ProcessorIdentifier;
import oshi.hardware.CentralProcessor.TickType;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;
import oshi.util.Util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 服务器状态服务类
 */
@Service("stateServerService")
@ConditionalOnProperty(name={"state.enabled","state.server"}, havingValue="true", matchIfMissing=true)
public class ServerStateService extends BaseService {

	// One OSHI entry point per service instance, shared by the disk, memory and CPU readers.
	private SystemInfo systemInfo = new SystemInfo();
	// 上次记录 CPU tick 的时间
	private long lastTickTime;
	// 上次记录的 CPU tick
	private long[] lastTicks;

	/**
	 * 获得JVM的内存信息 JVM memory info
	 */
	public Map<String, Object> getJvmMemory() {
		return getJvmMemoryInfo();
	}

	/**
	 * 获得系统信息 system info
	 */
	public Map<String, Object> getSystemInfo() {
		return getSystemProps();
	}

	/**
	 * 获取磁盘信息 get the disk space use info
	 */
	public List<Map<String, Object>> getDiskInfos() {
		return getDiskInfoList();
	}

	/**
	 * 获取服务器内存信息 get the server's mem info
	 */
	public Map<String, Object> getMemory() {
		return getMemoryInfo();
	}

	/**
	 * 获取cpu信息 get the cpu info
	 */
	public Map<String, Object> getCpuInfo() {
		return getCpuInfos();
	}

	/**
	 * 进行垃圾回收
	 */
	public void gc() {
		// This only asks the JVM to collect, and the collector may ignore the request.
		System.gc();
	}

	/**
	 * 获得 JVM 的内存信息
	 */
	private Map<String, Object> getJvmMemoryInfo() {
		// The map keeps insertion order, and a put on a key that is already present replaces the
		// value but keeps its position.
		Map<String, Object> infos = MapUtils.newLinkedHashMap();
		Runtime r = Runtime.getRuntime();
		double total = r.totalMemory();// 当前JVM内存总量
		double free = r.freeMemory();// JVM空闲内存量
		double used = total - free;
		infos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize((long) total));
		infos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize((long) free));
		infos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize((long) used));
		// The figures are relative to the heap the JVM has already reserved, not its maximum. For
		// example, 512 MB total with 128 MB free gives 384 MB used and a usage of 75.
		long usage = Math.round(used / total * 100);
		infos.put(IIiiiiiIiIii.true__2(""), usage + JobAutoConfiguration.true_(""));
		MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
		MemoryUsage heap = mem.getHeapMemoryUsage();
		infos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize(heap.getInit()));
		infos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize(heap.getMax()));
		infos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize(heap.getUsed()));
		// Heap free is measured against the maximum heap, unlike the Runtime figures above.
		infos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize(heap.getMax() - heap.getUsed()));

		MemoryUsage nonHeap = mem.getNonHeapMemoryUsage();
		infos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize(nonHeap.getInit()));
		long max = nonHeap.getMax();
		// A max of -1 means the non-heap limit is undefined, so the JVM's current total memory is
		// used for max and for the free figure below instead of -1.
		if (max == -1L) {
			max = r.totalMemory();
		}
		infos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize(max));
		infos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize(nonHeap.getUsed()));
		infos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize(max - nonHeap.getUsed()));
		return infos;
	}

	/**
	 * 获得系统相关的信息
	 */
	private Map<String, Object> getSystemProps() {
		// System info
		Map<String, Object> props = MapUtils.newLinkedHashMap();
		// If the local host cannot be resolved, the address and host entries are left out and the
		// rest is still collected.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			props.put(IIiiiiiIiIii.true__2(""), addr.getHostAddress());
			props.put(JobAutoConfiguration.true_(""), addr.getHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// 取得操作系统信息
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		props.put(IIiiiiiIiIii.true__2(""), os.getName());
		props.put(JobAutoConfiguration.true_(""), os.getVersion());
		// The processor count is stored as an Integer, not as formatted text.
		props.put(IIiiiiiIiIii.true__2(""), os.getAvailableProcessors());
		props.put(JobAutoConfiguration.true_(""), os.getArch());
		// 获取JVM相关信息
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		props.put(IIiiiiiIiIii.true__2(""), System.getProperty(JobAutoConfiguration.true_("")));
		props.put(IIiiiiiIiIii.true__2(""), System.getProperty(JobAutoConfiguration.true_("")) + IIiiiiiIiIii.true__2("") + System.getProperty(JobAutoConfiguration.true_("")));
		props.put(IIiiiiiIiIii.true__2(""), System.getProperty(JobAutoConfiguration.true_("")));
		props.put(IIiiiiiIiIii.true__2(""), System.getProperty(JobAutoConfiguration.true_("")));
		// The JVM input arguments are stored as a List rather than as one string.
		props.put(IIiiiiiIiIii.true__2(""), runtime.getInputArguments());
		// The start time is epoch milliseconds formatted with a pattern from IIiiiiiIiIii.true__2.
		// The uptime is a millisecond duration.
		props.put(JobAutoConfiguration.true_(""), DateUtils.formatDate(runtime.getStartTime(), IIiiiiiIiIii.true__2("")));
		props.put(JobAutoConfiguration.true_(""), TimeUtils.formatTime(runtime.getUptime()));
		try {
			// The value stored is the String array of active profiles. If the lookup throws
			// IllegalStateException, only this entry is missing.
			Environment env = SpringUtils.getBean(Environment.class);
			props.put(IIiiiiiIiIii.true__2(""), env.getActiveProfiles());
		} catch (IllegalStateException e) {
			// 无法获取 Environment 时忽略
		}
		props.put(JobAutoConfiguration.true_(""), System.getProperty(IIiiiiiIiIii.true__2("")));
		props.put(JobAutoConfiguration.true_(""), System.getProperty(IIiiiiiIiIii.true__2("")));

		// 服务器存储配置，安全模式时隐私信息
		props.put(JobAutoConfiguration.true_(""), Global.getUserfilesBaseDir(""));
		// Entries set above are overwritten with the same message, keeping their map positions,
		// while one entry instead gets a system property plus a suffix.
		if (Global.isDemoMode() || Global.isSecurityMode()) {
			String privacyMsg = IIiiiiiIiIii.true__2("");
			props.put(JobAutoConfiguration.true_(""), privacyMsg);
			props.put(IIiiiiiIiIii.true__2(""), privacyMsg);
			props.put(JobAutoConfiguration.true_(""), privacyMsg);
			props.put(IIiiiiiIiIii.true__2(""), System.getProperty(JobAutoConfiguration.true_("")) + IIiiiiiIiIii.true__2(""));
			props.put(JobAutoConfiguration.true_(""), privacyMsg);
			props.put(IIiiiiiIiIii.true__2(""), ListUtils.newArrayList(privacyMsg));
			props.put(JobAutoConfiguration.true_(""), privacyMsg);
			props.put(IIiiiiiIiIii.true__2(""), privacyMsg);
			props.put(JobAutoConfiguration.true_(""), privacyMsg);
		}
		return props;
	}

	/**
	 * 获取磁盘信息
	 */
	private List<Map<String, Object>> getDiskInfoList() {
		// An exception at any point ends the scan and returns the entries added so far, possibly
		// an empty list.
		List<Map<String, Object>> diskInfos = ListUtils.newArrayList();
		try {
			// 文件系统
			OperatingSystem os = systemInfo.getOperatingSystem();
			// The true argument asks OSHI for local file stores only.
			List<OSFileStore> list = os.getFileSystem().getFileStores(true);
			for (OSFileStore fsys : list) {
				// 过滤指定文件系统
				if (StringUtils.inString(fsys.getType(), 
						IIiiiiiIiIii.true__2(""), JobAutoConfiguration.true_(""), 
						IIiiiiiIiIii.true__2(""), JobAutoConfiguration.true_(""), 
						IIiiiiiIiIii.true__2(""), JobAutoConfiguration.true_(""), 
						IIiiiiiIiIii.true__2(""))) {
					continue;
				}
				if (StringUtils.containsAnyIgnoreCase(fsys.getName(), JobAutoConfiguration.true_(""), 
						IIiiiiiIiIii.true__2(""), 
						JobAutoConfiguration.true_(""))) {
					continue;
				}
				if (StringUtils.contains(fsys.getType(), IIiiiiiIiIii.true__2(""))) {
					continue;
				}
				// Zero-sized stores are skipped, which also keeps the usage division below from
				// having a zero total.
				if (fsys.getTotalSpace() == 0) {
					continue;
				}

				// 文件系统信息
				Map<String, Object> props = MapUtils.newLinkedHashMap();
				props.put("", fsys.getName());
				props.put(JobAutoConfiguration.true_(""), fsys.getType());
				props.put(IIiiiiiIiIii.true__2(""), fsys.getMount());
				// 磁盘空间
				long total = fsys.getTotalSpace();
				// Usable space is what this process may write, so it can be below the raw free
				// space. Both this entry and the next one report it.
				long free = fsys.getUsableSpace();
				long used = total - free;
				props.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize(total));
				props.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize(free));
				props.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize(fsys.getUsableSpace()));
				props.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize(used));
				// The division is done in double before rounding. For example, 200 GB total with
				// 50 GB usable gives 150 GB used and a usage of 75.
				final long usage = Math.round(used / (double) total * 100);
				props.put(JobAutoConfiguration.true_(""), usage + IIiiiiiIiIii.true__2(""));
				// This check runs only after a store has passed every filter, and the break means
				// the list then holds at most one entry.
				if (Global.isDemoMode() || Global.isSecurityMode()) {
					// 演示或安全模式下只返回第一个磁盘，且隐藏其信息
					final String privacyMsg = JobAutoConfiguration.true_("");
					props.put(IIiiiiiIiIii.true__2(""), privacyMsg);
					props.put(JobAutoConfiguration.true_(""), privacyMsg);
					props.put(IIiiiiiIiIii.true__2(""), privacyMsg);
					props.put(JobAutoConfiguration.true_(""), privacyMsg);
					diskInfos.add(props);
					break;
				}
				diskInfos.add(props);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diskInfos;
	}

	/**
	 * 获得服务器内存相关的信息
	 */
	private Map<String, Object> getMemoryInfo() {
		Map<String, Object> memInfos = MapUtils.newLinkedHashMap();
		// If OSHI throws, the stack trace is printed and the map holds only the entries added
		// before the failure.
		try {
			HardwareAbstractionLayer hal = systemInfo.getHardware();
			GlobalMemory memory = hal.getMemory();

			// 服务器全部RAM
			double memTotal = memory.getTotal();
			memInfos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize((long) memTotal));
			// 可用RAM
			double memfree = memory.getAvailable();
			memInfos.put(JobAutoConfiguration.true_(""), ByteUtils.formatByteSize((long) memfree));
			// 已使用及使用率
			double memTaken = memTotal - memfree;
			memInfos.put(IIiiiiiIiIii.true__2(""), ByteUtils.formatByteSize((long) memTaken));
			// For example, 16 GB total with 4 GB available gives 12 GB taken and a usage of 75.
			long usage = Math.round(memTaken / memTotal * 100);
			memInfos.put(JobAutoConfiguration.true_(""), usage + IIiiiiiIiIii.true__2(""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return memInfos;
	}

	/**
	 * 获得服务器cpu的相关信息
	 */
	private synchronized Map<String, Object> getCpuInfos() {
		// CPU信息
		Map<String, Object> cpuInfos = MapUtils.newLinkedHashMap();
		// The method is synchronized because every call reads, and may replace, lastTicks and
		// lastTickTime. As a result, the first call's one-second sleep also blocks other callers.
		// On any exception, the partly filled map is returned.
		try {
			HardwareAbstractionLayer hal = systemInfo.getHardware();
			CentralProcessor cpu = hal.getProcessor();

			// CPU信息
			ProcessorIdentifier cpuInfo = cpu.getProcessorIdentifier();
			cpuInfos.put(IIiiiiiIiIii.true__2(""), cpuInfo.getName());
			// The processor counts are stored as numbers. The frequency uses the vendor-reported
			// value when OSHI returns -1 for the maximum.
			cpuInfos.put(JobAutoConfiguration.true_(""), cpu.getPhysicalProcessorCount());
			// cpu标识
			cpuInfos.put(IIiiiiiIiIii.true__2(""), cpu.getLogicalProcessorCount());
			// cpu主频
			cpuInfos.put(JobAutoConfiguration.true_(""), FormatUtil.formatHertz(cpu.getMaxFreq() != -1L
					? cpu.getMaxFreq() : cpuInfo.getVendorFreq()));
			// 首次调用时先记录 tick 并等待一秒，以便计算差值
			if (lastTicks == null) {
				// Without a baseline, the differences below would be whole counts since boot. The
				// one-second sleep gives the first call a real measurement window.
				lastTickTime = System.currentTimeMillis();
				lastTicks = cpu.getSystemCpuLoadTicks();
				Util.sleep(1000L);
			}
			// CPU 使用率
			long[] currentUses = cpu.getSystemCpuLoadTicks();
			long user = currentUses[TickType.USER.getIndex()]
					- lastTicks[TickType.USER.getIndex()];
			long nice = currentUses[TickType.NICE.getIndex()]
					- lastTicks[TickType.NICE.getIndex()];
			long sys = currentUses[TickType.SYSTEM.getIndex()]
					- lastTicks[TickType.SYSTEM.getIndex()];
			long idle = currentUses[TickType.IDLE.getIndex()]
					- lastTicks[TickType.IDLE.getIndex()];
			long iowait = currentUses[TickType.IOWAIT.getIndex()]
					- lastTicks[TickType.IOWAIT.getIndex()];
			long irq = currentUses[TickType.IRQ.getIndex()]
					- lastTicks[TickType.IRQ.getIndex()];
			long softirq = currentUses[TickType.SOFTIRQ.getIndex()]
					- lastTicks[TickType.SOFTIRQ.getIndex()];
			long steal = currentUses[TickType.STEAL.getIndex()]
					- lastTicks[TickType.STEAL.getIndex()];
			long total = user + nice + sys + idle + iowait + irq + softirq + steal;

			// Used time excludes both idle and I/O wait. For example, differences of user 30, sys
			// 10, idle 50, iowait 10 and the rest 0 give total 100 and used 40. They then give
			// percentages of 10, 30 and 40, formatted with the pattern from JobAutoConfiguration.
			long used = total - idle - iowait;
			// A zero numerator gives 0.0 directly, which also avoids 0/0 producing NaN when no
			// ticks passed between two calls.
			cpuInfos.put(IIiiiiiIiIii.true__2(""),
					String.format(JobAutoConfiguration.true_(""), sys == 0 ? 0.0 : 100.0d * sys
							/ total));
			cpuInfos.put(IIiiiiiIiIii.true__2(""),
					String.format(JobAutoConfiguration.true_(""), user == 0 ? 0.0 : 100.0d * user
							/ total));
			cpuInfos.put(IIiiiiiIiIii.true__2(""),
					String.format(JobAutoConfiguration.true_(""), used == 0 ? 0.0 : 100.0d * used
							/ total));
			//判断一秒
			long currentTime = System.currentTimeMillis();
			// The baseline moves only after more than a second, so calls closer together measure
			// from the same older baseline. For example, with a baseline at 0 ms, calls at 600 ms
			// and 1500 ms both use it, and only the second one replaces it.
			if(currentTime>lastTickTime + 1000){
				//更新cpu 信息
				lastTickTime = currentTime;
				lastTicks = currentUses;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpuInfos;
	}

}
