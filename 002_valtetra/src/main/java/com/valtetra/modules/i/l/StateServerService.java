/*
 * Gathers host, operating system and JVM figures for display, as a Spring bean created when
 * state.enabled is true or unset. Each public getter delegates to a private builder that fills a
 * fresh insertion-ordered map, or a list of such maps, with formatted values. Host and JVM
 * properties come from InetAddress, the management beans and system properties. System memory, CPU
 * and file system data come from K.if_, and heap and non-heap usage come from MemoryMXBean. Byte
 * counts go through ByteUtils.formatByteSize and shares become rounded percentages. Native
 * failures are printed and the partly filled result is returned.
 */
package com.valtetra.modules.i.l;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.ByteUtils;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.mybatis.i.l.K;
import com.valtetra.common.service.BaseService;
import com.valtetra.common.utils.SpringUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.ProcUtil;
import org.hyperic.sigar.SigarException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 服务器管理Service
 */
@Service("stateServerService")
@ConditionalOnProperty(name = "state.enabled", havingValue = "true", matchIfMissing = true)
public class StateServerService extends BaseService {

	/**
	 * 构建操作系统信息
	 */
	private Map<String, Object> buildSystemInfo(){
		Map<String, Object> systemInfo = MapUtils.newLinkedHashMap();
		// If the local host cannot be resolved, the trace is printed and the address and host name
		// entries are left out, while the rest of the map is still built.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			systemInfo.put(BaseEntity.int_(""), addr.getHostAddress());
			systemInfo.put(ProcUtil.int_(""), addr.getHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		OperatingSystemMXBean sys = ManagementFactory.getOperatingSystemMXBean();
		systemInfo.put(BaseEntity.int_(""), sys.getName());
		systemInfo.put(ProcUtil.int_(""), sys.getVersion());
		systemInfo.put(BaseEntity.int_(""), sys.getAvailableProcessors());
		systemInfo.put(ProcUtil.int_(""), sys.getArch());
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		systemInfo.put(BaseEntity.int_(""), System.getProperty(ProcUtil.int_("")));
		systemInfo.put(BaseEntity.int_(""), System.getProperty(ProcUtil.int_(""))+BaseEntity.int_("")+System.getProperty(ProcUtil.int_("")));
		systemInfo.put(BaseEntity.int_(""), System.getProperty(ProcUtil.int_("")));
		systemInfo.put(BaseEntity.int_(""), System.getProperty(ProcUtil.int_("")));
		systemInfo.put(BaseEntity.int_(""), runtime.getInputArguments());
		// The JVM start timestamp is formatted as a date, and the uptime in milliseconds becomes
		// an elapsed-time string.
		systemInfo.put(ProcUtil.int_(""), DateUtils.formatDate(runtime.getStartTime(), BaseEntity.int_("")));
		systemInfo.put(ProcUtil.int_(""), TimeUtils.formatDateAgo(runtime.getUptime()));
		try {
			Environment env = SpringUtils.getBean(Environment.class);
			systemInfo.put(BaseEntity.int_(""), env.getActiveProfiles());
		} catch (IllegalStateException e){
			// Spring 环境不可用时不输出 profiles
		}
		systemInfo.put(ProcUtil.int_(""),System.getProperty(BaseEntity.int_("")));
		systemInfo.put(ProcUtil.int_(""),System.getProperty(BaseEntity.int_("")));
		systemInfo.put(ProcUtil.int_(""), Global.getUserfilesBaseDir(""));
		// When the boolean property read through Global is set, a group of entries receives the
		// placeholder string na, and one entry receives a one-element list holding it.
		if (Global.getPropertyToBoolean(BaseEntity.int_(""), "")){
			String na = ProcUtil.int_("");
			systemInfo.put(BaseEntity.int_(""), na);
			systemInfo.put(ProcUtil.int_(""), na);
			systemInfo.put(BaseEntity.int_(""), na);
			systemInfo.put(ProcUtil.int_(""), System.getProperty(BaseEntity.int_("")) + ProcUtil.int_(""));
			systemInfo.put(BaseEntity.int_(""), na);
			systemInfo.put(ProcUtil.int_(""), ListUtils.newArrayList(na));
			systemInfo.put(BaseEntity.int_(""), na);
			systemInfo.put(ProcUtil.int_(""), na);
			systemInfo.put(BaseEntity.int_(""), na);
		}
		return systemInfo;
	}

	/**
	 * 获取内存信息
	 */
	public Map<String, Object> getMemInfo() {
		return buildSigarMemInfo();
	}

    /**
	 * 构建内存信息（Sigar）
	 */
	private Map<String, Object> buildSigarMemInfo(){
		// Reads a single Mem snapshot from K.if_. On SigarException the trace is printed and the
		// entries already added are returned.
		Map<String, Object> memInfo = MapUtils.newLinkedHashMap();
		try {
			Mem mem = K.if_.getMem();
			double memTotal = mem.getTotal();
			memInfo.put(BaseEntity.int_(""),           ByteUtils.formatByteSize((long)memTotal));
			double memFree = mem.getFree();
			memInfo.put(ProcUtil.int_(""),         ByteUtils.formatByteSize((long)memFree));
			double memUsed = mem.getUsed();
			memInfo.put(BaseEntity.int_(""),           ByteUtils.formatByteSize((long)memUsed));
			// The used share is rounded to a whole percent: 6 GiB used of 16 GiB gives 37.5, which
			// Math.round turns into 38 before the suffix string is appended.
			long chargeAct = Math.round(memUsed / memTotal * 100);
			memInfo.put(ProcUtil.int_(""),      chargeAct+BaseEntity.int_(""));
			return memInfo;
		} catch (SigarException e) {
			e.printStackTrace();
		}
		return memInfo;
	}

	/**
	 * 构建内存信息（JVM）
	 */
	private Map<String, Object> buildJvmMemInfo(){
		Map<String, Object> memInfo = MapUtils.newLinkedHashMap();

		/* 获得Java虚拟机中的内存信息
		 * total： JVM 当前占用的内存总量
		 * free：  JVM 当前空闲的内存
		 * used：  已用内存 = total - free
		 */
		
		Runtime mem = Runtime.getRuntime();
		double memTotal = mem.totalMemory();
		double memFree = mem.freeMemory();
		double memUsed = memTotal - memFree; 
		memInfo.put(ProcUtil.int_(""),    ByteUtils.formatByteSize((long)memTotal));
		memInfo.put(BaseEntity.int_(""),          ByteUtils.formatByteSize((long)memFree));
		memInfo.put(ProcUtil.int_(""),    ByteUtils.formatByteSize((long)memUsed));
		// For example, 128 MiB used of 512 MiB total gives 25 before the suffix is appended.
		long chargeAct = Math.round(memUsed / memTotal * 100);
		memInfo.put(BaseEntity.int_(""),       chargeAct+ProcUtil.int_(""));
		
		MemoryMXBean mm = ManagementFactory.getMemoryMXBean();
		
		// 获取当前Java堆内存的使用情况
		MemoryUsage heapMemoryUsage = mm.getHeapMemoryUsage();
		memInfo.put(BaseEntity.int_(""), ByteUtils.formatByteSize(heapMemoryUsage.getInit()));
		memInfo.put(ProcUtil.int_(""),      ByteUtils.formatByteSize(heapMemoryUsage.getMax()));
		memInfo.put(BaseEntity.int_(""), ByteUtils.formatByteSize(heapMemoryUsage.getUsed()));
		// Heap free is measured against the heap maximum, not the committed size: a maximum of 4
		// GiB with 1 GiB used gives 3 GiB.
		memInfo.put(ProcUtil.int_(""),       
				ByteUtils.formatByteSize(heapMemoryUsage.getMax() - heapMemoryUsage.getUsed()));
		
		// 获取当前Java非堆内存的使用情况
		MemoryUsage nonHeapMemoryUsage = mm.getNonHeapMemoryUsage();
		memInfo.put(BaseEntity.int_(""), ByteUtils.formatByteSize(nonHeapMemoryUsage.getInit()));
		memInfo.put(ProcUtil.int_(""),             ByteUtils.formatByteSize(nonHeapMemoryUsage.getMax()));
		memInfo.put(BaseEntity.int_(""),         ByteUtils.formatByteSize(nonHeapMemoryUsage.getUsed()));
		// MemoryUsage reports -1 when the maximum is undefined. In that case -1 itself is passed
		// to the formatter instead of a difference.
		memInfo.put(ProcUtil.int_(""),
				ByteUtils.formatByteSize(nonHeapMemoryUsage.getMax() == -1 ? -1 : nonHeapMemoryUsage.getMax() - nonHeapMemoryUsage.getUsed()));
		return memInfo;
	}

	/**
	 * 执行垃圾回收
	 */
	public void gc(){
		// System.gc only requests a collection. The JVM may ignore it, and nothing is reported
		// back.
		System.gc();
	}

	/**
	 * 获取操作系统信息
	 */
	public Map<String, Object> getSystemInfo(){
		return buildSystemInfo();
	}

	/**
	 * 构建CPU相关信息
	 */
	private Map<String, Object> buildCpuInfo(){
		Map<String, Object> cpuInfo = MapUtils.newLinkedHashMap();
		try {
			CpuInfo[] cpuInfos = K.if_.getCpuInfoList();
			// Only the first CpuInfo entry is read for vendor, model, clock and cache size.
			CpuInfo cpu = cpuInfos[0];
			cpuInfo.put(BaseEntity.int_(""),        cpu.getVendor());
			cpuInfo.put(ProcUtil.int_(""),             cpu.getModel());
			// The MHz figure is divided by 1024, so 2400 becomes 2.34375 before the DecimalFormat
			// pattern is applied.
			double mhz = cpu.getMhz() / 1024.0;
			DecimalFormat df = new DecimalFormat(BaseEntity.int_(""));
			cpuInfo.put(ProcUtil.int_(""),             df.format(mhz)+BaseEntity.int_(""));
			
			CpuPerc cpuPerc = K.if_.getCpuPerc();
			double noOfCpuFree = cpuPerc.getIdle();
			// The free share is idle divided by the sum of all state shares including idle. For
			// example, idle 0.6 over a sum of 1.0 gives 60 before formatting.
			double noOfCpuTotal = cpuPerc.getUser() 
					+ cpuPerc.getSys() 
					+ cpuPerc.getIrq() 
					+ cpuPerc.getNice() 
					+ cpuPerc.getWait() 
					+ cpuPerc.getSoftIrq() 
					+ cpuPerc.getStolen() 
					+ noOfCpuFree;
			
			// The core count is the number of CpuInfo entries reported.
			int totalCores = cpuInfos.length;
			cpuInfo.put(ProcUtil.int_(""), totalCores + BaseEntity.int_(""));
			cpuInfo.put(ProcUtil.int_(""),
					df.format(noOfCpuFree / noOfCpuTotal * 100) + BaseEntity.int_(""));
			
			// getCombined is a fraction of one, so 0.253 becomes 25 after multiplying by 100 and
			// rounding.
			long combined = Math.round(cpuPerc.getCombined() * 100);
			cpuInfo.put(ProcUtil.int_(""), combined + BaseEntity.int_(""));
			
			cpuInfo.put(ProcUtil.int_(""),      cpu.getCacheSize());
		} catch (SigarException e) {
			e.printStackTrace();
		}
		return cpuInfo;
	}

	/**
	 * 获取文件系统列表
	 */
	public List<Map<String, Object>> getFileSystemList(){
		return buildFileSystemList();
	}

	/**
	 * 获取JVM内存信息
	 */
	public Map<String, Object> getJvmMemInfo() {
		return buildJvmMemInfo();
	}

	/**
	 * 获取CPU相关信息
	 */
	public Map<String, Object> getCpuInfo() {
		return buildCpuInfo();
	}

	/**
	 * 构建文件系统列表
	 */
	private List<Map<String, Object>> buildFileSystemList(){
		List<Map<String, Object>> fsList = ListUtils.newArrayList();
		try {
			FileSystem[] fss = K.if_.getFileSystemList();
			for (int i = 0; i < fss.length; i++) {
				FileSystem fs = fss[i];
				// File systems with an empty type name are skipped entirely and produce no map.
				if ("".equals(fs.getTypeName())){
					continue;
				}
				Map<String, Object> fsInfo = MapUtils.newLinkedHashMap();
				fsInfo.put(ProcUtil.int_(""),         fs.getDevName());  // 文件系统名
				fsInfo.put(BaseEntity.int_(""),       fs.getDirName()); // 盘符路径
				fsInfo.put(ProcUtil.int_(""),           fs.getSysTypeName()); // 文件系统类型，比如 FAT32、NTFS
				fsInfo.put(BaseEntity.int_(""),      fs.getTypeName()); // 文件类型，比如硬盘、driver
				// Usage is queried only for local disks. For any other type it stays null, and
				// only the local-disk case reads it.
				FileSystemUsage fileSystemUsage = fs.getType() == FileSystem.TYPE_LOCAL_DISK ? K.if_.getFileSystemUsage(fs.getDirName()) : null;
				switch (fs.getType()) {
				case FileSystem.TYPE_UNKNOWN: // 未知
					break;
				case FileSystem.TYPE_NONE:
					break;
				// The usage figures are multiplied by 1024L before formatting, which treats the
				// reported sizes as kilobytes.
				case FileSystem.TYPE_LOCAL_DISK: // 本地硬盘
					// 文件系统总大小
					fsInfo.put(ProcUtil.int_(""),    ByteUtils.formatByteSize(fileSystemUsage.getTotal() * 1024L));
					// 文件系统剩余大小
					fsInfo.put(BaseEntity.int_(""),      ByteUtils.formatByteSize(fileSystemUsage.getFree() * 1024L));
					// 文件系统可用大小
					fsInfo.put(ProcUtil.int_(""), ByteUtils.formatByteSize(fileSystemUsage.getAvail() * 1024L));
					// 文件系统已经使用量
					fsInfo.put(BaseEntity.int_(""),      ByteUtils.formatByteSize(fileSystemUsage.getUsed() * 1024L));
					// getUsePercent is a fraction, so 0.457 becomes 46.
					long diskPercent = Math.round(fileSystemUsage.getUsePercent() * 100);
					fsInfo.put(ProcUtil.int_(""), diskPercent + BaseEntity.int_(""));
					break;
				case FileSystem.TYPE_NETWORK: // 网络
					break;
				case FileSystem.TYPE_RAM_DISK: // 闪存
					break;
				case FileSystem.TYPE_CDROM: // 光驱
					break;
				case FileSystem.TYPE_SWAP: // 页面交换
					break;
				}
				// When the property read through Global is set, four entries get the placeholder
				// na, the map is added and the loop ends. The list then holds only the first file
				// system that passed the type-name filter.
				if (Global.getPropertyToBoolean(ProcUtil.int_(""), "")){
					String na = BaseEntity.int_("");
					fsInfo.put(ProcUtil.int_(""), na);
					fsInfo.put(BaseEntity.int_(""), na);
					fsInfo.put(ProcUtil.int_(""), na);
					fsInfo.put(BaseEntity.int_(""), na);
					fsList.add(fsInfo);
					break;
				}else{
					fsList.add(fsInfo);
				}
			}
		} catch (SigarException e) {
			// A SigarException stops the scan, including one thrown by a single disk's usage
			// query. The maps collected before it are returned.
			e.printStackTrace();
		}
		return fsList;
	}

}
