/*
 * Collects hardware fingerprints when the class loads, reads and verifies an encrypted license
 * file, and keeps the resulting fields in one shared InfoMap that the request gate and a
 * background reporting thread both read and write. The static initializer fills hardwareCodes from
 * Sigar CPU, disk, memory and network data. getInfo runs loadInfo, which passes the stream to
 * readInfo and the result to doValidateInfo, merges both into infoMap at most once per day, and
 * then starts the check thread. doCheckRequest decides from infoMap fields whether a URL may be
 * served. Each check thread counts database rows and sessions, RSA-encrypts a copy of infoMap and
 * runs DNS checks; if they pass, it exchanges one message with a remote server over Netty, whose
 * reply may log, exit the JVM or change infoMap.
 */
package com.valtetra.modules.gen.service;

import com.valtetra.common.config.Global;
import com.valtetra.common.l.k;
import com.valtetra.common.mybatis.i.b.l;
import com.valtetra.common.shiro.realms.Base64Codec;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.sys.utils.ModuleUtils;
import com.valtetra.modules.sys.utils.ValidCodeUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetStat;
import org.hyperic.sigar.NfsClientV2;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.ptql.QueryLoadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 软件注册检测
 */
public final class LicenseChecker {

	// 软件注册使用的公钥
	private static final String publicKeyText = null;
	
	// 计算机机器码
	private static final String machineId = Global.getProperty(Cpu.int__3(""));
	/**
	 * Read from Global configuration like machineId. doValidateInfo compares both with license
	 * fields, and the check thread puts them into its report when the report's own copies are
	 * blank.
	 */
	private static final String productKey = Global.getProperty(ModuleUtils.int_(""));
	/**
	 * Final digests built by the static initializer, in insertion order. Index 0 is the fallback
	 * code used in the summary string and in the report. The array is empty when Sigar collected
	 * nothing.
	 */
	private static final String[] hardwareCodes;
	public static final long startTime; // 记录项目启动时间
	/**
	 * Both fields are overwritten by every check thread that reaches the Netty step, and
	 * handleMessage reads them to shut the connection down, so runs that overlap see each other's
	 * values.
	 */
	private static ChannelFuture channelFuture;
	private static EventLoopGroup eventLoopGroup;
	/**
	 * The single shared instance. Its put filter starts refusing most keys once the map counts as
	 * loaded, so later reloads only refresh the permitted keys.
	 */
	private static final InfoMap infoMap = new InfoMap(); // 应用信息集合
	private static SessionDAO sessionDAO;
	/**
	 * Starts at class-load time and is reset on each reload. loadInfo compares whole elapsed days
	 * against it.
	 */
	private static Date lastLoadDate = new Date();
	private static Logger log = LoggerFactory.getLogger(Global.class);
	/**
	 * Counts failed DNS checks across all check-thread runs and is never reset afterwards. The
	 * fourth failure (failTimes becomes 4, which is greater than 3) calls System.exit(0).
	 */
	private static int failTimes;
	
	static {
		// hardwareCodeSet holds the 76-round digests that become hardwareCodes. hardwareCodeSetX
		// holds the readable forms and is only passed to trace. Because both are LinkedHashSets,
		// identical fingerprints collapse into one entry and insertion order is kept.
		Set<String> hardwareCodeSet = new LinkedHashSet<>();
		Set<String> hardwareCodeSetX = new LinkedHashSet<>();
		try {
			Sigar sigar = com.valtetra.common.mybatis.i.l.K.if_;
			// CPU信息
			String cpuText = "";
			CpuInfo[] cpuInfo = sigar.getCpuInfoList();
			try {
				boolean matched = false;
				// The external command runs only when this system property check passes. Its
				// output is then read line by line until one line contains the marker, which sets
				// matched and stops the loop.
				if ("".equals(System.getProperty(Cpu.int__3("")))) {
					Process process = Runtime.getRuntime().exec(ModuleUtils.int_(""));
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
						String line = null;
						while ((line = reader.readLine()) != null) {
							if (line != null && line.contains(Cpu.int__3(""))) {
								matched = true;
								break;
							}
						}
					}
				}
				// 命令输出匹配时才记录 CPU、硬盘和内存信息
				if (matched) {
					if (cpuInfo != null && cpuInfo.length > 0) {
						CpuInfo info = cpuInfo[0];
						// cpuText joins the number of CPU entries with the vendor, model, total
						// cores and MHz of the first entry.
						cpuText = cpuInfo.length + "" + info.getVendor() + "" +
								info.getModel() + "" + info.getTotalCores() + "" + info.getMhz();
					}
					// 硬盘信息
					String diskText = "";
					List<String> diskList = new ArrayList<>();
					FileSystem[] fsList = sigar.getFileSystemList();
					for (int i = 0; i < fsList.length; i++) {
						FileSystem fs = fsList[i];
						// Only local-disk file systems are counted, so mounting other kinds of
						// file system does not change this fingerprint.
						if(fs.getType() == FileSystem.TYPE_LOCAL_DISK){
							FileSystemUsage fsUsage = sigar.getFileSystemUsage(fs.getDirName());
							diskText += "" + fs.getDirName() + "" + fs.getSysTypeName() + "" + fsUsage.getTotal();
							diskList.add("" + fs.getDirName() + "" + fs.getSysTypeName() + "" + fsUsage.getTotal());
						}
					}
					// 内存信息
					String memtext = "";
					Mem mem = sigar.getMem();
					memtext += "" + mem.getTotal();
					// 记录硬件信息
					hardwareCodeSet.add(digestString(cpuText + diskList + memtext, 76));
					hardwareCodeSetX.add(ModuleUtils.int_("") + cpuText + diskList + memtext);
					hardwareCodeSet.add(digestString(cpuText + diskText + memtext, 76));
					hardwareCodeSetX.add(Cpu.int__3("") + cpuText + diskText + memtext);
				}
			} catch (Exception e) {
			}
			
			// The model falls back to an empty string when Sigar reports no CPU, which avoids
			// indexing an empty array.
			String cpuModel = cpuInfo.length>0?cpuInfo[0].getModel():"";
			// 网卡信息（跳过回环接口，标志位 8）
			String[] interfaceList = sigar.getNetInterfaceList();
			for (int i = 0; i < interfaceList.length; i++) {
				NetInterfaceConfig cfg = sigar.getNetInterfaceConfig(interfaceList[i]);
				if ((cfg.getFlags() & 8L) != 0L ||
					"".equals(cfg.getAddress()) ||
					"".equals(cfg.getAddress()) ||
					"".equals(cfg.getHwaddr())){
					
					continue;
				}
				// Each interface that remains contributes its own code built from the CPU model,
				// description and hardware address. A machine with two such interfaces therefore
				// yields two codes, and doValidateInfo accepts a license that matches any one of
				// them.
				hardwareCodeSet.add(digestString(cpuModel + cfg.getDescription() + cfg.getHwaddr(), 76));
				hardwareCodeSetX.add(ModuleUtils.int_("") + cpuModel + cfg.getDescription() + cfg.getHwaddr());
			}
			trace(Cpu.int__3(""), hardwareCodeSet.toString());
			trace(ModuleUtils.int_(""), hardwareCodeSetX.toString());
		} catch (Throwable e) {
			logError(Cpu.int__3(""), e);
		}
		// This assignment sits outside the try, so the final fields are set on every path,
		// including after a Sigar failure.
		hardwareCodes = hardwareCodeSet.toArray(new String[hardwareCodeSet.size()]);
		startTime = System.currentTimeMillis();
		failTimes = 0;
	}
	
	/**
	 * 公钥解密
	 * 
	 * @param data
	 * @return
	 */
	private static final String rsaDecryptPublic(String data, String publicKeyText) throws Exception  {
		// Reverses encryptPublic. The input is Base64 text of a hex string of RSA blocks. It is
		// decoded to bytes, split into modulus-sized blocks, and each block is decrypted with the
		// public key. The plaintexts are joined and the joined text is Base64-decoded.
		Cipher cipher = null;                                                                  
		PublicKey publicKey = parsePublicKey(publicKeyText);
		cipher = Cipher.getInstance(ModuleUtils.int_(""));                                                       
		cipher.init(Cipher.DECRYPT_MODE, publicKey);                                               
		// A ciphertext block is exactly modulus-length bytes. With a 2048-bit key that is 256
		// bytes, so 512 decoded bytes give two blocks.
		int maxBlock = ((RSAPublicKey)publicKey).getModulus().bitLength() / 8;                       
		byte[][] datas = splitBytes(hexToBytes(decodeString(data)), maxBlock);
		StringBuffer sb = new StringBuffer();                                                     
		for(byte[] dt: datas){                                                                  
			// new String without a charset uses the platform default encoding for each decrypted
			// block.
			sb.append(new String(cipher.doFinal(dt)));                                             
		}                                                                                          
		return decodeString(sb.toString());
	}

	/**
	 * 内存Map，包含证书信息
	 */
	public static final class InfoMap extends HashMap<String, String>{
		/**
		 * Static, so it is shared by every InfoMap. It becomes true the first time the key checked
		 * in doPut is written, and nothing resets it.
		 */
		private static boolean isLoaded = false;
		public boolean isLoaded() {
			return isLoaded;
		}
		/**
		 * 重写put方法，加载完成后对写入的值进行校验，不满足条件时不写入
		 */
		@Override
		public String put(String key, String value){
			// Every write goes through doPut, so the filter applies to direct puts, to putAll and
			// to the check thread's updates.
			return doPut(key, value);
		}
		@Override
		public void putAll(Map<? extends String, ? extends String> m) {
			// HashMap.putAll does not call put, so it is overridden to send each entry through the
			// filter. A null map is ignored.
			if(m == null){
				return;
			}
			Iterator<?> it = m.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<?, ?> pairs = (Map.Entry<?, ?>)it.next();
		        put((String)pairs.getKey(), (String)pairs.getValue());
		    }
		}
		private String doPut(String key, String value) {
			// Before loading, every write is stored. After loading, a write to any key other than
			// the ones exempted by the first checks is dropped unless the third clause lets it
			// through; the map is left unchanged and null is returned, which the caller cannot
			// tell apart from adding a new key.
			if (isLoaded && !NetStat.int_("").equals(key)
					&& !NfsClientV2.int__2("").equals(key)
					&& (!"".equals(key) || !equalsAny(value, "", ""))
					&& !NetStat.int_("").equals(key)
					&& !NfsClientV2.int__2("").equals(key)
					&& (!NetStat.int_("").equals(key)
						|| get(NfsClientV2.int__2("")) != null
							&& (get(NetStat.int_("")) == null
								|| Long.valueOf(value) <= Long.valueOf(get(NfsClientV2.int__2("")))))
					&& (!NetStat.int_("").equals(key)
						|| get(NfsClientV2.int__2("")) != null
							&& (get(NetStat.int_("")) == null
								|| Long.valueOf(value) <= Long.valueOf(get(NfsClientV2.int__2("")))))) {
				return null;
			}
			// Writing this key marks the map loaded. Because putAll follows HashMap iteration
			// order, entries visited after this key in the same call already face the filter.
			if (NetStat.int_("").equals(key)) {
				isLoaded = true;
			}
			return super.put(key, value);
		}
	}
	
	/**
	 * 读取证书信息（每天最多重新加载一次）
	 */
	private static final InfoMap loadInfo() {
		// Integer division gives whole days. For example, 23 hours since the last load gives 0 and
		// the cached map is returned, while 25 hours gives 1 and triggers a reload. Until isLoaded
		// is set, every call reloads and starts a new check thread.
		long days = (System.currentTimeMillis()-lastLoadDate.getTime())/86400000L;
		if (infoMap.isLoaded() && days <= 0){
			return infoMap;
		}
		// The timestamp is updated before reading, so a failed read also starts a new one-day
		// window.
		lastLoadDate = new Date();
		
		Map<String, String> map = new HashMap<String, String>();
		try {
			// 读取证书文件信息
			InputStream iLicensceIs = SpringUtils.getInputStream();
			map.putAll(readInfoMap(iLicensceIs));
			if ("".equals(map.get(ModuleUtils.int_("")))) {
				throw new Exception(Cpu.int__3("") + (iLicensceIs == null ? ModuleUtils.int_("") : Cpu.int__3("")));
			}
		} catch (Exception e) {
			map.put(ModuleUtils.int_(""), e.getMessage());
		}
		// 验证证书文件信息
		map.putAll(validateInfo(map));

		map.put(Cpu.int__3(""), ModuleUtils.int_(""));
		map.put(Cpu.int__3(""), ModuleUtils.int_("") + map.get(Cpu.int__3("")) + ModuleUtils.int_(""));
		// Depending on a value in the map, some fields are replaced with fixed values. This
		// happens before the merge into infoMap, so the shared map only sees the adjusted values.
		if (equalsAny(map.get(""), "", "", "")) {
			map.put(Cpu.int__3(""), "");
			map.put(ModuleUtils.int_(""), "");
			map.put(Cpu.int__3(""), "");
		}
		if (equalsAny(map.get(""), "", "")) {
			map.put(ModuleUtils.int_(""), "");
			map.put(Cpu.int__3(""), "");
			map.put(ModuleUtils.int_(""), "");
			map.put(Cpu.int__3(""), "");
			map.put(ModuleUtils.int_(""), "");
		}
		if (equalsAny(map.get(""), "")) {
			map.put(Cpu.int__3(""), "");
		}
		// 存入应用信息集合
		infoMap.putAll(map);

		// Builds a summary from the first hardware code (empty when none was collected),
		// machineId, productKey and an optional license field, and stores it back into infoMap as
		// one string.
		StringBuilder sb = new StringBuilder();
		sb.append(ModuleUtils.int_("") + map.get(Cpu.int__3("")) + ModuleUtils.int_(""));
		sb.append(Cpu.int__3("") + (hardwareCodes.length>0?hardwareCodes[0]:"") + "");
		sb.append(ModuleUtils.int_("") + machineId + "");
		sb.append(Cpu.int__3("") + productKey + "");
		if (!isBlank(infoMap.get(ModuleUtils.int_("")))){
			sb.append(Cpu.int__3("") + infoMap.get(ModuleUtils.int_("")) + "");
		}
		sb.append(Cpu.int__3(""));
		infoMap.put(ModuleUtils.int_(""), sb.toString());
		
		com.valtetra.common.mybatis.i.l.K.int__12();
		
		// Each reload starts another check thread, so reloads spaced a day apart start one report
		// each.
		startCheckThread();
		
		return infoMap;
	}
	
	/**
	 * 验证证书对象中的字段是否合法
	 * @return
	 */
	public static final Map<String, String> validateInfo(Map<String, String> infoMap){
		return doValidateInfo(infoMap);
	}

	/**
	 * 验证证书对象中的字段是否合法
	 * @return
	 */
	private static final Map<String, String> doValidateInfo(Map<String, String> infoMap) {
		
		// Returns only the derived fields, which the caller merges. result collects a user-type
		// label that is added to the messages built below.
		Map<String, String> info = new HashMap<>();
		
		String result = ModuleUtils.int_("");

		try {

			// 验证证书有效性
			if (!isBlank(infoMap.get(Cpu.int__3("")))){
				throw new Exception(infoMap.get(ModuleUtils.int_("")));
			}
			
			// 验证是否为合法的证书
			String productCodes = infoMap.get(Cpu.int__3(""));
			// Rejects the license if the code list, machineId or productKey is blank, or if
			// machineId or productKey differs from the license after removeSpaces. It is also
			// rejected when no license code matches a local hardware code and the list does not
			// equal the 72-round digest of machineId, productKey and a third field. A license can
			// therefore be bound to the hardware or to the id and key pair.
			if (isBlank(productCodes) || isBlank(machineId) || isBlank(productKey)
					|| !removeSpaces(machineId).equals(removeSpaces(infoMap.get(ModuleUtils.int_(""))))
					|| !removeSpaces(productKey).equals(removeSpaces(infoMap.get(Cpu.int__3(""))))
					|| (!containsAnyString(productCodes.split(ModuleUtils.int_("")), hardwareCodes)
							&& !productCodes.equals((digestString(machineId+productKey+infoMap.get(Cpu.int__3("")), 72))))) {
				throw new Exception(ModuleUtils.int_("") + result);
			}
			String userType = infoMap.get("");
			info.put("", userType);

			// 判断用户类型
			if ("".equals(userType)) {
				result = ModuleUtils.int_("");
			}
			else if ("".equals(userType)) {
				result = Cpu.int__3("");
			}

			// 判断证书是否在有效期内
			String endDate = infoMap.get(ModuleUtils.int_(""));
			if (!Cpu.int__3("").equals(endDate)){
				// parse throws ParseException on a malformed date, which the outer catch records
				// as a failure.
				Date date = new SimpleDateFormat(ModuleUtils.int_("")).parse(endDate);
				// Truncated whole days until expiry. An end date 36 hours away gives 1, which
				// falls in the 7-day band. One 12 hours away gives 0 and counts as already
				// expired, and past dates give negative numbers.
				long dayDiff = (date.getTime() - System.currentTimeMillis()) / 3600000L / 24L;
				if (dayDiff <= 0L) { // 已经到期
					result = result + Cpu.int__3("");
					throw new Exception(ModuleUtils.int_("") 
							+ new SimpleDateFormat(Cpu.int__3("")).format(date) + ModuleUtils.int_(""));
				}else if(dayDiff <= 7L) {
					info.put(Cpu.int__3(""), ModuleUtils.int_("") + result 
							+ Cpu.int__3("") + dayDiff + ModuleUtils.int_(""));
				}else if(dayDiff <= 60L) {
					info.put(Cpu.int__3(""), ModuleUtils.int_("") + result
							+ Cpu.int__3("") + dayDiff + ModuleUtils.int_(""));
				}else {
					info.put(Cpu.int__3(""), ModuleUtils.int_("") + result
							+ Cpu.int__3("") + new SimpleDateFormat(ModuleUtils.int_("")).format(date)
							+ Cpu.int__3(""));
				}
				info.put(ModuleUtils.int_(""), result + Cpu.int__3("") 
						+ dayDiff + ModuleUtils.int_(""));
			} else {
				// This branch covers a license with no expiry date: it records the user-type label
				// without a day count.
				info.put(Cpu.int__3(""), ModuleUtils.int_("") + result + Cpu.int__3(""));
				info.put(ModuleUtils.int_(""), result);
			}
			
			// The extra text check runs only when all three classes can be loaded. A
			// ClassNotFoundException skips it entirely rather than failing validation.
			try {
				Class.forName(Cpu.int__3(""));
				Class.forName(ModuleUtils.int_(""));
				Class.forName(Cpu.int__3(""));
				if (!containsText(ModuleUtils.int_("") + infoMap.get(Cpu.int__3("")) + ModuleUtils.int_(""), Cpu.int__3(""))){
					result = ModuleUtils.int_("");
					throw new Exception(Cpu.int__3(""));
				}
			} catch (ClassNotFoundException e) {
			}
			
		} catch (Exception e) {
			// Every failure above ends here. The exception message and the current result label
			// are stored, replacing any success fields written earlier under the same keys.
			info.put(Cpu.int__3(""), e.getMessage() + ModuleUtils.int_(""));
			info.put(Cpu.int__3(""), result);
			info.put("", "");
		}

		if ("".equals(infoMap.get(ModuleUtils.int_("")))) {
			info.put(Cpu.int__3(""), ModuleUtils.int_(""));
			info.put("", "");
		}
	
		return info;
	}
	
	/**
	 * 是否允许该请求访问
	 */
	public final static boolean isRequestAllowed(HttpServletRequest request){
		return doCheckRequest(request);
	}
	
	/**
	 * 验证请求地址是否允许访问
	 */
	private static final boolean doCheckRequest(HttpServletRequest request){
		
		// Without a request argument, the current thread's request from ServletUtils is used. If
		// none is available either, the method falls through to allow.
		if(request == null){
			request = ServletUtils.getRequest();
		}
		if (request!=null){
			String contextPath = request.getContextPath();
		    String requestURL = request.getRequestURL().toString();
			if (com.valtetra.common.mybatis.i.l.K.const__3(requestURL, contextPath)){
				startCheckThread();
			}
			
		    String adminPath = Global.getAdminPath(); // 请求后台的路径
			// Four exempt URIs built from the context path and admin path. getRequestURI excludes
			// the query string, so these pages pass regardless of their parameters.
			String[] accessUrls = new String[] { 
					contextPath + adminPath + Cpu.int__3(""), contextPath + adminPath + ModuleUtils.int_(""),
					contextPath + Cpu.int__3(""), contextPath + ModuleUtils.int_("") 
			};

			// 跳过这几个页面的验证，以使这些链接可以正常访问
			if (equalsAny(request.getRequestURI(), accessUrls)) {
				return true;
			}
			
			if ("".equals(infoMap.get(""))){
				// 启动超过1天则拒绝
				if (ManagementFactory.getRuntimeMXBean().getUptime()/86400000L > 1L){
					return false;
				}
				// During that grace period, only URLs that contain one of these fragments pass.
				// containsAny matches substrings anywhere in the full URL, including the host
				// part.
				if (!containsAny(requestURL, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					, Cpu.int__3(""), ModuleUtils.int_("")
					)){
					return false;
				}
			}
			
			String version = infoMap.get(Cpu.int__3(""));
			if (!equalsText(infoMap.get(""), "")
					&& !isBlank(version) 
					&& !containsAny(requestURL
				, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					, ModuleUtils.int_(""), Cpu.int__3("")
					)){
				// Each version entry yields two patterns, one prefixed and one suffixed. For
				// example, three entries fill array2 with six patterns. A URL containing any of
				// them is allowed, and any other URL is refused.
				String[] array = version.split(ModuleUtils.int_(""));
				String[] array2 = new String[array.length*2];
				for (int i=0; i<array.length; i++){
					array2[i] = Cpu.int__3("") + array[i];
					array2[i+array.length] = array[i] + "";
				}
				if (containsAny(requestURL, array2)){
					return true;
				}
				return false;
			}
		}
		// Reached when no rule refused the request, including when there is no request at all.
		return true;
	}
	
	/**
	 * 获取证书里的信息
	 */
	public static final InfoMap getInfo(){
		return loadInfo();
	}
	
	/**
	 * 启动一个后台线程，获取软件最新注册使用信息
	 */
	private static final void startCheckThread(){
		// Every call spawns a new thread with no guard against runs in progress. Concurrent runs
		// share infoMap, failTimes, channelFuture and eventLoopGroup.
		new Thread(new Runnable(){
			@Override
			public void run() {
				doCheck();
			}
			private void doCheck() {
				try {
					// Stops the run when a matching Spring profile is active. A failed bean lookup
					// is ignored so the run continues.
					Environment environment = SpringUtils.getBean(Environment.class);
					if(equalsAny(Cpu.int__3(""), environment.getActiveProfiles())){
						return;
					}
				} catch (Exception e) {
				}
				try {
					// queryForObject throws when the query fails or returns no single value, and
					// that case stores a marker under a different key.
					Long result = SpringUtils.getBean(JdbcTemplate.class).queryForObject(ValidCodeUtils.int_("")
							+ Global.getTablePrefix() + Cpu.int__3(""), Long.class);
					infoMap.put(ValidCodeUtils.int_(""), String.valueOf(result));
				} catch (Exception e) {
					infoMap.put(Cpu.int__3(""), String.valueOf(""));
				}
				// 动态获取在线用户数
				countSessions();
				// 复制当前应用信息
				Map<String, String> map = new HashMap<>();
				for (Map.Entry<String, String> entry : infoMap.entrySet()) {
					map.put(entry.getKey(), entry.getValue());
				}
				
				// 统计域名解析结果
				int okCount = 0, failCount = 0;
				for (String serverName : new String[] { ValidCodeUtils.int_(""), Cpu.int__3(""),
						ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
						ValidCodeUtils.int_(""), Cpu.int__3("") }){
					try {
						InetAddress address = InetAddress.getByName(serverName);
						if (containsAny(ValidCodeUtils.int_("") + address.getHostAddress(), 
								Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""),
								Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""),
								Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""),
								Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""),
								Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""))) {
							okCount++;
						}
					} catch (UnknownHostException e) {
						failCount++;
					}
				}
				
				try {
					map.put(Cpu.int__3(""), k.int__3());
					map.put(ValidCodeUtils.int_(""), String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime()/86400000L));
					map.put(Cpu.int__3(""), com.valtetra.common.mybatis.i.l.K.catch_);
					// When the report carries a hardware-code list, the first entry that equals a
					// local code after removeSpaces is reported. Otherwise the first local code is
					// used. Blank productKey and machineId entries are then filled from
					// configuration.
					if (!isBlank(map.get(ValidCodeUtils.int_("")))) {
						String matchedCode = null;
						for (String hardwareCode : map.get(ValidCodeUtils.int_("")).split(Cpu.int__3(""))) {
							if (!isBlank(hardwareCode)) {
								for (String  code : hardwareCodes) {
									if (removeSpaces(hardwareCode).equals(removeSpaces(code))) {
										matchedCode = hardwareCode;
										break;
									}
								}
								if (!isBlank(matchedCode)) {
									break;
								}
							}
						}
						if (!isBlank(matchedCode)) {
							map.put(ValidCodeUtils.int_(""), matchedCode);
						} else {
							map.put(Cpu.int__3(""), hardwareCodes.length > 0 ? hardwareCodes[0] : "");
						}
					} else {
						map.put(Cpu.int__3(""), hardwareCodes.length > 0 ? hardwareCodes[0] : "");
					}
					if (isBlank(map.get(ValidCodeUtils.int_("")))) {
						map.put(Cpu.int__3(""), productKey);
					}
					if (isBlank(map.get(ValidCodeUtils.int_("")))) {
						map.put(Cpu.int__3(""), machineId);
					}
					// After one key is removed, the copy is serialized by mapToString and
					// RSA-encrypted into the field that sendInfo transmits. On error, the Base64
					// of the error message is stored there instead.
					map.remove(ValidCodeUtils.int_(""));
					infoMap.put(Cpu.int__3(""), encryptPublic(mapToString(map), ValidCodeUtils.int_("")));
				} catch (Exception e) {
					infoMap.put(Cpu.int__3(""), encodeString(e.getMessage() + ValidCodeUtils.int_("")));
				}

				for (String serverName : new String[] { Cpu.int__3(""), ValidCodeUtils.int_(""),
						Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""),
						Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_("") }) {
					try {
						InetAddress address = InetAddress.getByName(serverName);
						if (containsAny(Cpu.int__3("") + address.getHostAddress(), 
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""))) {
							okCount++;
						}
					} catch (UnknownHostException e) {
						failCount++;
					}
				}
				
				// The remote step is skipped only when all 18 lookups matched or all 18 failed.
				// For example, 15 matches and 3 failures proceed.
				if (okCount != 18 && failCount != 18) {
					try {
						// Three DNS checks. This name must not resolve into the listed ranges, and
						// two other names must resolve to the same address. Each failure prints a
						// message, increments failTimes and ends this run.
						InetAddress address = InetAddress.getByName(ValidCodeUtils.int_(""));
						if (containsAny(Cpu.int__3("") + address.getHostAddress(), 
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""),
								ValidCodeUtils.int_(""), Cpu.int__3(""), ValidCodeUtils.int_(""), Cpu.int__3(""))) {
							System.out.println(ValidCodeUtils.int_(""));
							if (++failTimes > 3) {
								System.exit(0);
							}
							return;
						}
						InetAddress address1 = InetAddress.getByName(Cpu.int__3(""));
						if (!address.getHostAddress().equals(address1.getHostAddress())){
							System.out.println(ValidCodeUtils.int_(""));
							if (++failTimes > 3) {
								System.exit(0);
							}
							return;
						}
						InetAddress address2 = InetAddress.getByName(Cpu.int__3(""));
						if (!address.getHostAddress().equals(address2.getHostAddress())){
							System.out.println(ValidCodeUtils.int_(""));
							if (++failTimes > 3) {
								System.exit(0);
							}
							return;
						}
					} catch (UnknownHostException e) {
						System.out.println(Cpu.int__3(""));
						if (++failTimes > 3) {
							System.exit(0);
						}
						return;
					}

					try {
						eventLoopGroup = new NioEventLoopGroup();
						Bootstrap bootstrap = new Bootstrap();
						bootstrap.group(eventLoopGroup);
						bootstrap.channel(NioSocketChannel.class);
						bootstrap.handler(new ChannelInitializer<SocketChannel>() {
							@Override
							protected void initChannel(SocketChannel ch) throws Exception {
								ChannelPipeline pipeline = ch.pipeline();
								// Each frame carries a 4-byte length prefix. The decoder reads the
								// prefix at offset 0 and strips those 4 bytes, the prepender adds
								// it on write, and strings travel as UTF-8.
								pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
								pipeline.addLast(new LengthFieldPrepender(4));
								pipeline.addLast(new StringDecoder(CharsetUtil.UTF_8));
								pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));
								pipeline.addLast(new SimpleChannelInboundHandler<String>() {

									@Override
									protected void channelRead0(ChannelHandlerContext ctx, String msg) {
										handleMessage(ctx, msg);
									}

									@Override
									public void channelActive(ChannelHandlerContext ctx) throws Exception {
										sendInfo(ctx);
									}

									@Override
									public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
										ctx.close();
									}

									private void sendInfo(ChannelHandlerContext ctx) throws Exception {
										// channelActive sends the encrypted report as soon as the
										// connection opens, so the exchange is a single request
										// followed by the server's reply.
										ctx.writeAndFlush(infoMap.get(QueryLoadException.int_("")));
									}

									private void handleMessage(ChannelHandlerContext ctx, String msg) {
										try {
											// The reply is decrypted with a public key and parsed,
											// and one command field selects the action: log at
											// info, warn, or error followed by a JVM exit, or
											// rewrite two infoMap entries. Any exception is
											// ignored.
											Map<String, String> msgMap = parseMap(rsaDecryptPublic(msg, NetInterfaceConfig.int__2("")));
											if (QueryLoadException.int_("").equals(msgMap.get(NetInterfaceConfig.int__2("")))) {
												log.info(decodeString(msgMap.get("msg")));
											}
											else if (QueryLoadException.int_("").equals(msgMap.get(NetInterfaceConfig.int__2("")))) {
												log.warn(decodeString(msgMap.get("msg")));
											}
											else if (QueryLoadException.int_("").equals(msgMap.get(NetInterfaceConfig.int__2("")))) {
												log.error(decodeString(msgMap.get("msg")));
												System.exit(0);
											}
											else if (QueryLoadException.int_("").equals(msgMap.get(NetInterfaceConfig.int__2("")))) {
												infoMap.put("", "");
												infoMap.put(QueryLoadException.int_(""), NetInterfaceConfig.int__2(""));
											}
											if (channelFuture != null) {
												// closeFuture only returns the channel's close
												// notification and does not close it. The connection
												// ends when shutdownGracefully below stops the event
												// loop.
												channelFuture.channel().closeFuture();
											}
											if (eventLoopGroup == null) {
												return;
											}
											eventLoopGroup.shutdownGracefully();
										} catch(Exception ex) { }
									}
								});
							}
						});
						// sync blocks until the connection succeeds or throws. On failure the new
						// event loop group is shut down.
						channelFuture = bootstrap.connect(ValidCodeUtils.int_(""), 5769).sync();
					}catch(Exception e){
						if (eventLoopGroup != null) {
							eventLoopGroup.shutdownGracefully();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 加密记录日志（未配置公钥时不记录）
	 */
	public static void trace(String title, String text) {
		// Logs only when a public key is configured and a title is given. The text is
		// RSA-encrypted first, and any encryption failure is swallowed.
		if (publicKeyText != null && title != null) {
			try {
				log.trace(encryptPublic(title + ModuleUtils.int_("") + text, publicKeyText));
			} catch (Exception e) {
			}
		}
	}
	
	public static void logError(String msg, Throwable e) {
    	// Writes the full stack trace as text. A null Throwable logs a fixed message instead.
    	if (e != null){
    		StringWriter sw = new StringWriter();
    		e.printStackTrace(new PrintWriter(sw));
    		trace(msg, sw.toString());
    	} else {
    		trace(msg, Cpu.int__3(""));
    	}
	}

	private static final boolean containsAny(CharSequence fullText, CharSequence... texts) {
	    // Returns false for a blank full text or an empty candidate list. Each candidate goes
	    // through removeSpaces before the substring search. A candidate that normalizes to empty
	    // matches any non-blank text, because indexOf of an empty string returns 0.
	    if (isBlank(fullText) || texts == null || texts.length == 0) {
	    	return false;
		}
	    for (CharSequence text : texts) {
    		if (containsText(fullText, removeSpaces(text.toString()))){
    			return true;
    		}
		}
        return false;
    }
	
	/**
	 * 授权证书读取（返回一个认证或失败的说明Map）
	 */
	public static final Map<String, String> readInfoMap(InputStream iLicenseInputStream) {
		return readInfo(iLicenseInputStream);
	}
	
	private static final int countSessions() {
		// The SessionDAO bean is looked up lazily on the first call and cached for later calls.
		if (sessionDAO == null){
			sessionDAO = SpringUtils.getBean(SessionDAO.class);
		}
		Set<String> sessions = new HashSet<>();
		com.valtetra.common.mybatis.i.b.h.if__2 = false;
		// Counts distinct user ids among active sessions. The id comes from the principal's
		// LoginInfo, or else from a session attribute, and sessions without an id are skipped. One
		// user with two sessions counts once. A principal of another type fails the LoginInfo
		// cast.
		for (Session session: sessionDAO.getActiveSessions()){
			String id = "";
			// 取自 Shiro 权限框架自己管理的Session
			Object attr = session.getAttribute(ModuleUtils.int_(""));
			if (attr != null && attr instanceof PrincipalCollection) {
				LoginInfo loginInfo = (LoginInfo) ((PrincipalCollection)attr).getPrimaryPrincipal();
				if (loginInfo != null) {
					id = loginInfo.getId();
				}
			}
			if (isBlank(id)){
				id = (String)session.getAttribute(Cpu.int__3(""));
			}
			// 如果用户未登录，不计入在线用户数中
			if (isBlank(id)){
				continue;
			}
			sessions.add(id);
		}
		l.if__2 = false;
		int count = sessions.size();
      	// The count is written into infoMap, subject to the InfoMap filter, and also returned to
      	// getSessionCount.
      	infoMap.put(ModuleUtils.int_(""), String.valueOf(count));
		return count;
	}

	public static final int getSessionCount(){
		return countSessions();
	}
	
    /**
     * 授权证书读取（返回一个认证或失败的说明Map）
     */
    private static final Map<String, String> readInfo(InputStream iLicenseInputStream) {
        // Starts as an empty array, so the fallback digest below still has input when reading the
        // stream failed.
        byte[] data = new byte[0];
        try {
            try {
                // 读取证书文件
                data = IOUtils.toByteArray(iLicenseInputStream);
                // The key material comes from one delimited string, whose parts supply the AES
                // key, the IV, a private key, a public key and a length used to trim the payload.
                String[] plusList = Cpu.int__3("").split(ModuleUtils.int_(""));
                byte[] key = decodeBytes(plusList[3]), iv = decodeBytes(plusList[1]);
                String text = new String(aesDecrypt(data, key, iv), "");
                String content = replace(substringBetween(text, Cpu.int__3(""), ModuleUtils.int_("")), Cpu.int__3(""), "");
                // The text between the markers is decrypted twice, first with the public key and
                // then with the private key, each step undoing its own hex and Base64 layers.
                String infoText = rsaDecryptPrivate(rsaDecryptPublic(content, plusList[4]), plusList[2]);
                // Fixed hex offsets. Characters 96 to 128 are the 16-byte data key, 128 to 160 the
                // 16-byte IV, and the payload runs from 320 to the length minus 64 minus the first
                // part's length. For example, length 1000 with a 4-character part gives 612 hex
                // characters, or 306 bytes.
                byte[] dataKey = hexToBytes(infoText.substring(96, 128));
                byte[] dataIv = hexToBytes(infoText.substring(128, 160));
                byte[] dat = hexToBytes(infoText.substring(160 + 160, infoText.length() - 64 - plusList[0].length()));
                // 数字签名验签
                Map<String, String> infoMap = parseMap(new String(aesDecrypt(dat, dataKey, dataIv), ""));
                // The digest field is read and one key is removed. The remaining values, not the
                // keys, are sorted in natural order and joined. Their 88-round digest must equal
                // the stored digest, and a mismatch returns an empty map that validation then
                // rejects.
                String digest = infoMap.get(ModuleUtils.int_(""));
                infoMap.remove(Cpu.int__3(""));
                List<String> fieldList = Arrays.asList(infoMap.values().toArray(new String[infoMap.values().size()]));
                Collections.sort(fieldList, new Comparator<String>(){
                    @Override
                    public final int compare(String a, String b) {
                        return a.compareTo(b);
                    }
                });
                StringBuilder fieldText = new StringBuilder();
                for(String field: fieldList) {
                    fieldText.append(field);
                }
                if (!digestString(fieldText.toString(), 88).equals(digest)) {
                    return new HashMap<String, String>();
                }
                return infoMap;
            } catch (Exception e2) {
                try {
                    // When decryption fails, a 100-round digest of the raw bytes is compared with
                    // a constant, and a match yields a one-entry map. Otherwise, if three classes
                    // load, a different one-entry map is returned, and in every other case an
                    // empty one.
                    if (digestRounds(data, 100).equals(ModuleUtils.int_(""))){
                        Map<String, String> infoMap = new HashMap<String, String>();
                        infoMap.put(Cpu.int__3(""), "");
                        return infoMap;
                    }
                } catch (Exception e1) {
                }
                try {
                    Class.forName(ModuleUtils.int_(""));
                    Class.forName(Cpu.int__3(""));
                    Class.forName(ModuleUtils.int_(""));
                    Map<String, String> infoMap = new HashMap<String, String>();
                    infoMap.put(Cpu.int__3(""), "");
                    return infoMap;
                } catch (ClassNotFoundException e1) {
                }
            }
            return new HashMap<String, String>();
        } finally {
            // Runs on every path, so callers never need to close the license stream themselves.
            if (iLicenseInputStream != null) {
                try {
                    iLicenseInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 去除字符串中的空白
     */
    private static final String removeSpaces(String string) {
    	// Returns an empty string for null, so the comparisons built on this method never throw
    	// for null fields.
    	if(string == null){
    		return "";
    	}
    	return string.replaceAll(Cpu.int__3(""), "");
    }

    /**
     * 私钥解密
     *
     * @param data
     * @return
     */
    private static final String rsaDecryptPrivate(String data, String privateKeyText) throws Exception  {
        // The same block scheme as rsaDecryptPublic, but the blocks are decrypted with a PKCS#8
        // private key.
        Cipher cipher = null;                                                                  
        PrivateKey privateKey = parsePrivateKey(privateKeyText);
        cipher = Cipher.getInstance(Cpu.int__3(""));                                                       
        cipher.init(Cipher.DECRYPT_MODE, privateKey);                                               
        int maxBlock = ((RSAPrivateKey)privateKey).getModulus().bitLength() / 8;                       
        byte[][] datas = splitBytes(hexToBytes(decodeString(data)), maxBlock);
        StringBuffer sb = new StringBuffer();                                                     
        for(byte[] dt : datas){                                                                  
                sb.append(new String(cipher.doFinal(dt)));                                             
        }                                                                                          
        return decodeString(sb.toString());
    }

    /**
     * 公钥加密
     *
     * @param data
     * @return
     */
    private static final String encryptPublic(String data, String publicKeyText) throws Exception  {
        Cipher cipher = null;                                                                  
        PublicKey publicKey = parsePublicKey(publicKeyText);
        cipher = Cipher.getInstance(ModuleUtils.int_(""));
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Each plaintext block is 11 bytes shorter than the modulus, the PKCS#1 v1.5 padding
        // overhead. A 2048-bit key therefore takes 245-byte blocks, and each encrypted block is
        // hex-encoded before the whole result is Base64-encoded.
        int maxBlock = ((RSAPublicKey)publicKey).getModulus().bitLength() / 8 - 11;                       
        byte[][] datas = splitBytes(encodeString(data).getBytes(), maxBlock);    
        StringBuffer sb = new StringBuffer();                                                     
        for(byte[] dt: datas){                                                                  
            sb.append(bytesToHex(cipher.doFinal(dt)));
        }                                                                                          
        return encodeString(sb.toString());
    }

    /**
     * 将map转换为一段字符
     */
    private static final String mapToString(Map<String, String> map) {
    	// Writes the entries in HashMap order, with a separator between entries. Each value has a
    	// pattern replaced so it cannot break the format that parseMap reads back.
    	StringBuilder sb = new StringBuilder(ModuleUtils.int_(""));
    	for (Map.Entry<String, String> entry : map.entrySet()) {
    		if (sb.length() != 1){
    			sb.append(Cpu.int__3(""));
    		}
    		sb.append(ModuleUtils.int_("") + entry.getKey() + Cpu.int__3(""));
    		if (entry.getValue() != null){
    			sb.append(entry.getValue().replaceAll(ModuleUtils.int_(""), Cpu.int__3("")));
    		}
    		sb.append(ModuleUtils.int_(""));
        }
    	sb.append(Cpu.int__3(""));
        return sb.toString();
    }
	
	private static final boolean equalsText(CharSequence cs1, CharSequence cs2) {
		// The same reference, including both null, counts as equal. Different lengths are rejected
		// before any character is compared.
		if (cs1 == cs2) {
			return true;
		}
		if (cs1 == null || cs2 == null) {
			return false;
		}
		if (cs1.length() != cs2.length()) {
			return false;
		}
		if (cs1 instanceof String && cs2 instanceof String) {
			return cs1.equals(cs2);
		}
		return regionMatches(cs1, false, 0, cs2, 0, cs1.length());
	}

	private static final int indexOf(CharSequence cs, CharSequence searchChar, int start) {
		return cs.toString().indexOf(searchChar.toString(), start);
	}

	private static final boolean containsText(CharSequence seq, CharSequence searchSeq) {
		if (seq == null || searchSeq == null) {
			return false;
		}
		return indexOf(seq, searchSeq, 0) >= 0;
	}


    /**
     * 解析私钥
     *
     * @param privateKey
     * @return
     * @throws Exception
     */
    private static final PrivateKey parsePrivateKey(String privateKey) throws Exception {
    	// Expects Base64 of a PKCS#8 DER private key. Malformed input throws from the KeyFactory.
    	byte[] keyBytes = decodeBytes(privateKey);
    	PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
	    KeyFactory factory = KeyFactory.getInstance(ModuleUtils.int_(""));
        return factory.generatePrivate(pkcs8KeySpec);
    }

    /**
     * 解析公钥
     *
     * @param publicKey
     * @return
     * @throws Exception
     */
    private static final PublicKey parsePublicKey(String publicKey) throws Exception {
    	// Expects Base64 of an X.509 SubjectPublicKeyInfo DER key.
    	byte[] keyBytes = decodeBytes(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory factory = KeyFactory.getInstance(Cpu.int__3(""));
        return factory.generatePublic(x509KeySpec);
    }

    /**
     * 分组
     *
     * @param data
     * @param maxBlock
     * @return
     */
    private static final byte[][] splitBytes(byte[] data, int maxBlock){
        // Ceiling division. For example, 600 bytes with maxBlock 256 gives three chunks of 256,
        // 256 and 88 bytes. Empty input gives no chunks, and a maxBlock of 0 throws
        // ArithmeticException.
        int datas = data.length / maxBlock;
        if(data.length % maxBlock != 0){                                                       
        	datas += 1;                                                                      
        }                                                                                          
        byte[][] result = new byte[datas][];
        for(int i = 0; i < datas; i++) {                                                          
            byte[] buf = null;                                                                  
            if(i == datas - 1 && data.length % maxBlock != 0) {                                    
                buf = new byte[data.length - i * maxBlock];                                        
                System.arraycopy(data, i * maxBlock, buf, 0, data.length - i * maxBlock);          
            }else{                                                                              
                buf = new byte[maxBlock];                                                          
                System.arraycopy(data, i * maxBlock, buf, 0, maxBlock);                            
            }
            result[i] = buf;                                                                    
        }                                                                                          
        return result;
    }
    
	/**
	 * 多轮摘要（用于特征码）
	 * @param bytes
	 * @return
	 */
	private static final String digestRounds(byte[] bytes, int rounds) {
		try {
			// Hashes once and then rehashes the previous digest rounds minus 1 more times, so 100
			// applies the digest 100 times and any value up to 1 applies it once. Checked
			// exceptions are rethrown unchecked.
			MessageDigest md = MessageDigest.getInstance(Cpu.int__3(""));
			bytes = md.digest(bytes);
			for (int i=1; i<rounds; i++) {
				md.reset();
				bytes = md.digest(bytes);
			}
			return bytesToHex(bytes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static final byte[] hexToBytes(String hex) {
		// Each two-character pair is decoded and narrowed to a byte, so 255 becomes -1. A trailing
		// odd character is ignored.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.decode(ModuleUtils.int_("")+hex.substring(2 * i, 2 * i + 1)+hex.substring(2 * i + 1, 2 * i + 2))).intValue();
		}
		return bytes;
	}

	private static final String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns negative bytes into 0 to 255 before formatting, so -1
			// becomes ff.
			String hex = Integer.toHexString(bytes[i] & 0xff);
			sb.append(hex.length() == 1 ? "" + hex : hex);
		}
		return sb.toString().trim();
	}

	private static final String digestString(String text, int rounds) {
		try {
			return digestRounds(text.getBytes(""), rounds);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static final byte[] decodeBytes(String text) {
		return Base64Codec.decode(text);
	}

	private static final String decodeString(String text) {
		try {
			// An encoding failure yields an empty string rather than an exception.
			return new String(Base64Codec.decode(text), "");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static final String encodeString(String text) {
		try {
			return new String(Base64Codec.encode(text.getBytes("")));
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static final byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, Cpu.int__3(""));
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance(ModuleUtils.int_(""));
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// A GeneralSecurityException is wrapped unchecked, and readInfo's catch treats it like
			// any other read failure.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将一段字符解析为map
	 */
	private static final Map<String, String> parseMap(String text) {
		Map<String, String> map = new HashMap<>();
		// Drops two characters at each end, then splits into entries and each entry into key and
		// value. An entry without exactly two parts maps to an empty value. Text shorter than 4
		// characters throws StringIndexOutOfBoundsException.
		text = text.substring(2, text.length() - 2);
		for (String item : text.split(ModuleUtils.int_(""))) {
			String[] pair = item.split(Cpu.int__3(""));
			map.put(pair[0], pair.length == 2 ? pair[1] : "");
		}
		return map;
	}

	private static final boolean isBlank(CharSequence cs) {
		int length;
		// Treats null, empty and whitespace-only text as blank.
		if (cs == null || (length = cs.length()) == 0) {
			return true;
		}
		for (int i = 0; i < length; i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static final boolean equalsAny(String string, String... strings) {
		// Returns false for a null string or null array. Comparison happens after removeSpaces, so
		// a null candidate equals any string that normalizes to empty.
		if (string != null && strings != null) {
			for (String s : strings) {
				if (removeSpaces(string).equals(removeSpaces(s))) {
					return true;
				}
			}
		}
		return false;
	}

	private static final boolean containsAnyString(String[] array1, String[] array2) {
		if (array1 != null && array2 != null) {
			// Compares every pair from the two arrays after removeSpaces and stops at the first
			// match.
			for (String s1 : array1) {
				for (String s2 : array2) {
					if (removeSpaces(s1).equals(removeSpaces(s2))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static final String substringBetween(String text, String open, String close) {
		if (text == null || open == null || close == null) {
			return null;
		}
		// Uses the first opening marker and the first closing marker after it. If either is
		// missing, it returns null.
		int start = text.indexOf(open);
		if (start != -1) {
			int end = text.indexOf(close, start + open.length());
			if (end != -1) {
				return text.substring(start + open.length(), end);
			}
		}
		return null;
	}

	private static final String replace(String text, String searchString, String replacement) {
		return replace(text, searchString, replacement, -1, false);
	}

	private static final String replace(String text, String searchString, String replacement, int max, boolean ignoreCase) {
		// Returns the text unchanged for blank input, a blank search string, a null replacement or
		// max 0. A negative max replaces every occurrence, because the decrement never reaches
		// zero.
		if (isBlank(text) || isBlank(searchString) || replacement == null || max == 0) {
			return text;
		}
		String searchText = text;
		if (ignoreCase) {
			searchText = text.toLowerCase();
			searchString = searchString.toLowerCase();
		}
		int start = 0;
		int end = searchText.indexOf(searchString, start);
		if (end == -1) {
			return text;
		}
		int replLength = searchString.length();
		int increase = replacement.length() - replLength;
		increase = increase < 0 ? 0 : increase;
		// Pre-sizes the buffer. For example, replacing a 1-character string with a 3-character one
		// when max is -1 adds 2 × 16 = 32 characters of room.
		increase *= max < 0 ? 16 : max > 64 ? 64 : max;
		StringBuilder sb = new StringBuilder(text.length() + increase);
		while (end != -1) {
			sb.append(text, start, end).append(replacement);
			start = end + replLength;
			if (--max == 0) {
				break;
			}
			end = searchText.indexOf(searchString, start);
		}
		sb.append(text, start, text.length());
		return sb.toString();
	}

	private static final boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart,
			CharSequence substring, int start, int length) {
		if (cs instanceof String && substring instanceof String) {
			return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
		}
		int index1 = thisStart;
		int index2 = start;
		int tmpLen = length;
		int srcLen = cs.length() - thisStart;
		int otherLen = substring.length() - start;
		if (thisStart < 0 || start < 0 || length < 0) {
			return false;
		}
		if (srcLen < length || otherLen < length) {
			return false;
		}
		while (tmpLen-- > 0) {
			char c1 = cs.charAt(index1++);
			char c2 = substring.charAt(index2++);
			if (c1 == c2) {
				continue;
			}
			if (!ignoreCase) {
				return false;
			}
			// Case-insensitive matching compares both the upper-case and lower-case forms, since
			// some characters only match in one of them.
			if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
					&& Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
				return false;
			}
		}
		return true;
	}
}
