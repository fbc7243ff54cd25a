/*
 * Lists AIX file stores and file descriptor counts by running native commands through OSHI's
 * ExecutingCommand and parsing their text output. listFileStores first collects per-device read
 * and write counters from one command's output. It then walks the mount command's output and skips
 * network, pseudo and configuration-excluded mounts. For each remaining mount it builds an
 * AixOSFileStore, with space figures taken from java.io.File. Both getFileStores entry points go
 * through listFileStores: the instance one passes no name filter, and the static one passes no
 * local-only restriction.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.valtetra.common.service.system.plat.win32.VersionUtil;
import oshi.software.os.OSFileStore;
import oshi.software.os.unix.aix.AixOSFileStore;
import oshi.util.ExecutingCommand;
import oshi.util.FileSystemUtil;
import oshi.util.ParseUtil;

import java.io.File;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ThreadSafe
public class AixFileSystem extends AbstractFileSystem {
    public static final String VOLUME_INCLUDES_KEY = "jna.os.aix.filesystem.volume.includes";
    public static final String VOLUME_EXCLUDES_KEY = "jna.os.aix.filesystem.volume.excludes";
    public static final String PATH_INCLUDES_KEY = "jna.os.aix.filesystem.path.includes";
    public static final String PATH_EXCLUDES_KEY = "jna.os.aix.filesystem.path.excludes";
    /**
     * Each matcher list is loaded once from configuration under its key when the class loads. All
     * four are used by isFileStoreExcluded for every mount line except the special volume checked
     * below.
     */
    private static final List<PathMatcher> volumeIncludes = FileSystemUtil.loadAndParseFileSystemConfig(VOLUME_INCLUDES_KEY);
    private static final List<PathMatcher> volumeExcludes = FileSystemUtil.loadAndParseFileSystemConfig(VOLUME_EXCLUDES_KEY);
    private static final List<PathMatcher> pathIncludes = FileSystemUtil.loadAndParseFileSystemConfig(PATH_INCLUDES_KEY);
    private static final List<PathMatcher> pathExcludes = FileSystemUtil.loadAndParseFileSystemConfig(PATH_EXCLUDES_KEY);

    @Override
    public List<OSFileStore> getFileStores(boolean onlyReal) {
        return listFileStores(null, onlyReal);
    }

    @Override
    public long getMaxFileDescriptors() {
        // Parses the first line of the command's output as a long, and a missing or non-numeric
        // answer yields 0.
        return ParseUtil.parseLongOrDefault(ExecutingCommand.getFirstAnswer(VersionUtil.true_("")), 0L);
    }

    @Override
    public long getOpenFileDescriptors() {
        // The flag stays false until a line starting with the header marker appears, and only
        // lines after that marker are counted. The marker line itself is therefore never counted,
        // and output without the marker returns 0.
        boolean skipHeader = false;
        long count = 0;
        for (String line : ExecutingCommand.runNative(VersionUtil.true_(""))) {
            if (!skipHeader) {
                skipHeader = line.startsWith(IIiIiiiiiIII.true_(""));
            } else {
                count++;
            }
        }
        return count;
    }

    private static List<OSFileStore> listFileStores(String filterName, boolean local) {
        List<OSFileStore> fstores = new ArrayList<OSFileStore>();
        Map<String, Long> reads = new HashMap<String, Long>();
        Map<String, Long> writes = new HashMap<String, Long>();
        // The local flag appends an extra argument to the command, and the same flag later drops
        // network file system types from the mount list.
        for (String line : ExecutingCommand.runNative(VersionUtil.true_("") + (local ? IIiIiiiiiIII.true_("") : ""))) {
            if (line.startsWith(VersionUtil.true_(""))) {
                String[] split = ParseUtil.whitespaces.split(line);
                // Only lines with more than five fields are used: field 0 is the device key, field
                // 1 the read count and field 3 the write count, each defaulting to 0 when
                // unparseable.
                if (split.length > 5) {
                    reads.put(split[0], ParseUtil.parseLongOrDefault(split[1], 0L));
                    writes.put(split[0], ParseUtil.parseLongOrDefault(split[3], 0L));
                }
            }
        }
        // Parse the output of the mount command
        for (String line : ExecutingCommand.runNative("mount")) {
            // A prefix is joined in front before splitting, and the code then reads name, volume,
            // vfs and options from fields 1 to 4. Lines with eight fields or fewer are skipped.
            String[] split = ParseUtil.whitespaces.split(IIiIiiiiiIII.true_("") + line);
            if (split.length > 7) {
                String name = split[1];
                String volume = split[2];
                String vfs = split[3];
                String options = split[4];
                if (local && NETWORK_FS_TYPES.contains(vfs)) {
                    continue;
                }
                // The pseudo-type check and the configured include/exclude check apply to every
                // mount except the one whose volume equals this value, which bypasses both.
                if (!volume.equals(VersionUtil.true_(""))) {
                    if (PSEUDO_FS_TYPES.contains(vfs)) {
                        continue;
                    }
                    if (FileSystemUtil.isFileStoreExcluded(volume, name, pathIncludes, pathExcludes, volumeIncludes,
                            volumeExcludes)) {
                        continue;
                    }
                }
                // The store name is the last component of the mount point, so /home/user gives
                // user. For / that component is empty, so the last component of the device name is
                // used instead.
                String path = volume.substring(volume.lastIndexOf('/') + 1);
                if (path.isEmpty()) {
                    path = name.substring(name.lastIndexOf('/') + 1);
                }
                if (filterName != null && !filterName.equals(path)) {
                    continue;
                }
                // Mounts whose mount point does not exist as a file here, or whose reported total
                // space is negative, are dropped before any space figures are read.
                File dev = new File(volume);
                if (!dev.exists()) {
                    continue;
                }
                if (dev.getTotalSpace() < 0) {
                    continue;
                }
                long total = dev.getTotalSpace();
                long usable = dev.getUsableSpace();
                long free = dev.getFreeSpace();

                String description;
                // The description is chosen in this order: name prefix or the special volume
                // first, then an exact name match, then a network type, and otherwise the default
                // text.
                if (name.startsWith(IIiIiiiiiIII.true_("")) || volume.equals(VersionUtil.true_(""))) {
                    description = IIiIiiiiiIII.true_("");
                } else if (name.equals(VersionUtil.true_("")))
                    description = IIiIiiiiiIII.true_("");
                else if (NETWORK_FS_TYPES.contains(vfs)) {
                    description = VersionUtil.true_("");
                } else {
                    description = IIiIiiiiiIII.true_("");
                }

                // Counters are looked up by device name, so devices absent from the first
                // command's output get 0 reads and 0 writes.
                fstores.add(new AixOSFileStore(path, name, path, volume, options, "", "", description, vfs, free,
                        usable, total, writes.getOrDefault(name, 0L), reads.getOrDefault(name, 0L)));
            }
        }
        return fstores;
    }

    /**
     * Looks up stores whose derived name equals filterName, with network mounts included. A null
     * name returns every store, and a name matching none returns an empty list.
     */
    public static List<OSFileStore> getFileStores(String filterName) {
        return listFileStores(filterName, false);
    }
}
