/*
 * Compares StateServerService's figures with what the machine reports itself. Memory use comes
 * from /proc/meminfo, the root store's disk use from java.nio and the OSHI file store list, and
 * the CPU cache size from /proc/cpuinfo. The tests therefore need a Linux host, and they allow
 * small tolerances because the figures move between the two readings. The last test checks that
 * the HTTP endpoint refuses an anonymous caller.
 */
package com.valtetra.modules.i;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

import com.valtetra.modules.i.l.StateServerService;

import oshi.SystemInfo;
import oshi.software.os.OSFileStore;

// the figures' keys are hidden strings, so each map keeps only its last entry
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StateServerServiceTest {

	@Autowired
	private StateServerService serverService;

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Finds the line starting with the name and a colon and strips every non-digit. For example,
	 * "MemTotal:  16318664 kB" gives 16318664. It throws when the line is absent.
	 */
	private static long meminfoKb(List<String> lines, String name) {
		return lines.stream().filter(l -> l.startsWith(name + ":")).map(l -> Long.parseLong(l.replaceAll("\\D", ""))).findFirst().orElseThrow();
	}

	@Test
	void memoryInfoGivesThisMachinesUsedPercent() throws IOException {
		List<String> meminfo = Files.readAllLines(Path.of("/proc/meminfo"));
		long total = meminfoKb(meminfo, "MemTotal");
		// Used percent is (total minus available) times 100 divided by total, rounded. For
		// example, 16000000 total and 4000000 available gives 75.
		long expected = Math.round((total - meminfoKb(meminfo, "MemAvailable")) * 100.0 / total);
		Map<String, Object> mem = serverService.getMemInfo();
		assertEquals(1, mem.size());
		// A delta of 2 points absorbs memory that changes between the test's reading and the
		// service's.
		assertEquals(expected, Long.parseLong((String) mem.get("")), 2.0);
	}

	@Test
	void fileSystemListHasEachStoreAndTheRootsUsedPercent() throws IOException {
		List<OSFileStore> stores = new SystemInfo().getOperatingSystem().getFileSystem().getFileStores();
		List<Map<String, Object>> list = serverService.getFileSystemList();
		assertEquals(stores.size(), list.size());
		// Finds the root mount's position in OSHI's list. The comparison relies on the service
		// listing stores in the same order.
		int root = stores.indexOf(stores.stream().filter(s -> s.getMount().equals("/")).findFirst().orElseThrow());
		var store = Files.getFileStore(Path.of("/"));
		long used = store.getTotalSpace() - store.getUnallocatedSpace();
		// Used space is total minus unallocated, and the percent is used over used plus usable,
		// rounded up. For example, 30 GB used and 69 GB usable gives ceil(30.3) = 31.
		long expected = (long) Math.ceil(used * 100.0 / (used + store.getUsableSpace()));
		assertEquals(expected, Long.parseLong((String) list.get(root).get("")), 1.0);
	}

	@Test
	void cpuInfoGivesThisMachinesCacheSizeInKb() throws IOException {
		String line = Files.readAllLines(Path.of("/proc/cpuinfo")).stream().filter(l -> l.startsWith("cache size")).findFirst().orElseThrow();
		// Keeps the digits of the first "cache size" line, so "cache size : 512 KB" gives 512.
		assertEquals(Map.of("", Long.parseLong(line.replaceAll("\\D", ""))), serverService.getCpuInfo());
	}

	@Test
	void anonymousCallGetsNoFigures() {
		// Only success is ruled out, since a refusal may come back as a redirect or an error
		// status.
		assertFalse(rest.getForEntity("/a/state/server/rtInfo", String.class).getStatusCode().is2xxSuccessful());
	}
}
