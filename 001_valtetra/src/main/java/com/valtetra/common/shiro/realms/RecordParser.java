/*
 * Turns the output lines of a native command into HWPartition records, and XOR-decodes strings
 * with a key taken from the calling method. In parse, a header line sets a sector multiplier that
 * every later record line needs before it is kept. Each record line's fields then give the
 * partition's minor number, name, type, size and optional mount point.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.mybatis.mapper.SqlMap;
import com.valtetra.common.service.system.anno.ThreadSafe;
import oshi.hardware.HWPartition;
import oshi.util.ExecutingCommand;
import oshi.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

@ThreadSafe
public final class RecordParser {
    private static final String EMPTY = "";

    /**
     * 构造函数
     */
    private RecordParser() {
    }

    // 解析记录；表头行第2列的数值作为后续记录第5列的倍数
    static public List<HWPartition> parse(String mount, final int major) {
        final List<HWPartition> r = new ArrayList<HWPartition>();
        // The command text is the mount argument itself; parse reads its output once and keeps no
        // state between calls.
        final List<String> lines = ExecutingCommand.runNative(EMPTY + mount);
        // One line or no output yields an empty list.
        if (lines.size() > 1) {
            // Stays zero until a matching header line is read, so record lines that come before
            // any such header are skipped.
            int bytesPerSector = 0;
            for (String line : lines) {
                if (line.startsWith(IIIiiiiiiiii.true_(EMPTY))) {
                    String[] states;
                    // Only a header that ends with the expected marker and has at least two
                    // whitespace-separated fields updates the multiplier; an unparsable field
                    // resets it to 0.
                    if (line.endsWith(SqlMap.true_(EMPTY)) && (states = ParseUtil.whitespaces.split(line)).length > 1) {
                        bytesPerSector = ParseUtil.parseIntOrDefault(states[1], 0);
                    }
                } else {
                    if (bytesPerSector <= 0)  continue;  // 尚未读到有效表头
                    String[] entry = ParseUtil.whitespaces.split(line.trim());
                    // Lines with fewer than six fields, or a blank first field, are not
                    // partitions.
                    if (entry.length < 6 || EMPTY.equals(entry[0])) continue;
                    // The identification joins the mount, a separator string and the first field,
                    // while minor is the same field parsed as an int (0 if not numeric).
                    final String identification = mount+ IIIiiiiiiiii.true_(EMPTY) +entry[0];
                    int minor = ParseUtil.parseIntOrDefault(entry[0], 0);
                    String name = EMPTY, type = EMPTY, mountPoint = EMPTY;
                    // Codes 1 to 12, 14, 15 and 24 alternate between two names; code 13, any other
                    // code and a non-numeric field give an empty name.
                    switch (ParseUtil.parseIntOrDefault(entry[1], 0)) {
                        case 1: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 2: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 3: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 4: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 5: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 6: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 7: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 8: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 9: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 10: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 11: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 12: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 14: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        case 15: {
                            name = IIIiiiiiiiii.true_(EMPTY);
                            break;
                        }
                        case 24: {
                            name = SqlMap.true_(EMPTY);
                            break;
                        }
                        default: {
                            name = EMPTY;
                        }
                    }
                    // Any status that matches neither string gets the type set in the final else
                    // branch.
                    String status = entry[2];
                    if (status.equals(SqlMap.true_(EMPTY))) {
                        type = IIIiiiiiiiii.true_(EMPTY);
                    } else if (status.equals(IIIiiiiiiiii.true_(EMPTY))) {
                        type = SqlMap.true_(EMPTY);
                    } else if (status.equals(SqlMap.true_(EMPTY))) {
                        type = IIIiiiiiiiii.true_(EMPTY);
                    } else {
                        type = SqlMap.true_(EMPTY);
                    }
                    // The int multiplier is widened to long here, so a size of 512 times 2048
                    // sectors becomes 1048576 without int overflow.
                    long partSize = bytesPerSector * ParseUtil.parseLongOrDefault(entry[4], 0L);
                    // The seventh field is optional and is the mount point when present.
                    if (entry.length > 6) mountPoint = entry[6];
                    r.add(new HWPartition(identification, name, type, EMPTY, partSize, major, minor, mountPoint));
                }
            }
        }
        return r;
    }

    /**
     * 解密函数
     */
    public static String unscramble(final Object input) {
        // Stack element 1 is the method that called unscramble, so the same input decodes
        // differently when it is called from a different method.
        final StackTraceElement caller = new LinkageError().getStackTrace()[1];
        // 密钥由调用方的方法名和类名组成
        final String seed = new StringBuffer(caller.getClassName()).insert(0, caller.getMethodName()).toString();
        int key_len, key_pos;
        // The cast throws ClassCastException for a non-String input, and a null input fails on
        // length().
        String sCur = (String) input;
        int safe = sCur.length();
        char[] result = new char[safe];
        // Both indexes start at the last character of the seed, and key_len is kept so the
        // position can wrap back to it.
        key_len = key_pos = seed.length() - 1;
        int min = 4 << 4 ^ (3 << 2 ^ 1), mid = 4 << 4 ^ 5, max = (2 ^ 5) << 4 ^ 5;

        // 从末尾开始两两处理，每对字符共用一个密钥字符
        for (int i = safe - 1; i >= 0; ) {
            // The higher index of each pair is XORed with max, and the lower index with mid, using
            // the same seed character.
            result[i] = (char) (max ^ (sCur.charAt(i) ^ seed.charAt(key_pos)));
            i--;
            if(i < 0) break;
            result[i] = (char) (mid ^ (sCur.charAt(i) ^ seed.charAt(key_pos)));
            i--;
            key_pos--;
            // For a five-character input, indexes 4 and 3 use the last seed character, 2 and 1 the
            // one before it, and 0 the third from last.
            if (key_pos < 0) key_pos = key_len;
        }
        return new String(result);
    }

}
