/*
 * Enforces a licence for the application. The static initializer turns this machine's hardware
 * into hashed fingerprints. refresh then decrypts a licence stream through layered symmetric and
 * RSA decryption, and verify checks it against the configured product and company names, the
 * fingerprints and an expiry date; the results land in the shared info map. isAllowed reads that
 * map on each request to decide whether a URL may be served. startChecking runs on new threads: it
 * gathers usage figures, encrypts a report into info and, after DNS checks, opens a Netty
 * connection that sends data and acts on one reply. info's li class filters most writes once a
 * marker key has been stored.
 */
package com.valtetra.common.service;

import com.valtetra.autoconfigure.core.DataSourceAutoConfiguration;
import com.valtetra.common.config.Global;
import com.valtetra.common.mybatis.i.a.k;
import com.valtetra.common.mybatis.i.b.h;
import com.valtetra.common.mybatis.i.b.l;
import com.valtetra.common.shiro.realms.Base64Codec;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.sys.web.ValidCodeController;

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
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcExe;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.Tcp;
import org.hyperic.sigar.Who;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

public final class f {
    /**
     * Netty worker group for the reporting connection; each connection attempt in startChecking
     * replaces it, and it is shut down after a handled reply or a failed connect.
     */
    private static EventLoopGroup eventLoopGroup;
    /**
     * Time of the last licence reload; refresh compares against it to reload at most once per 24
     * hours. It starts at class load, so the first refresh reloads only because info is not yet
     * loaded.
     */
    private static Date lastUpdated;
    private static final String productName;
    private static Logger logger = LoggerFactory.getLogger(Global.class);
    private static final String companyName;
    /**
     * Key for log's encryption; log writes only when this and the caller's key are both non-null.
     */
    private static final String logKey = null;
    private static ChannelFuture channelFuture;
    /**
     * Hashed hardware fingerprints built once in the static initializer, in insertion order and
     * without duplicates; verify and the report thread compare licence entries against them, and
     * cpuSerials[0] serves as the default machine id.
     */
    private static final String[] cpuSerials;
    /**
     * Counts failed DNS checks across report threads; the fourth failure ends the JVM with
     * System.exit(0).
     */
    private static int errorCount;
    /**
     * Looked up from Spring on first use in countSessions and cached here afterwards.
     */
    private static SessionDAO sessionDao;
    /**
     * Class-load time in epoch milliseconds, taken after fingerprinting finishes.
     */
    public static final long st;
    /**
     * Shared licence state: refresh, countSessions and the report thread write it, and isAllowed
     * and the Netty handler read it. Its put filters writes once loaded.
     */
    private static final li info;

    // Collects hashed hardware fingerprints of this machine
    static {
        // Product and company names are read from configuration once; verify requires both
        // non-blank and equal, after stripSpaces, to the licence's fields, and the report falls
        // back to them.
        productName = Global.getProperty(NetInterfaceConfig.int__2(""));
        companyName = Global.getProperty(k.int_(""));
        info = new li();
        lastUpdated = new Date();
        // Hashed fingerprints go into localhostInfoSet, while clearInfoSet keeps the same inputs
        // unhashed with a label and is used only by the log call below.
        Set<String> localhostInfoSet = new LinkedHashSet<>();
        Set<String> clearInfoSet = new LinkedHashSet<>();

        try {
            Sigar sigar = com.valtetra.common.mybatis.i.l.K.if_;
            String cpuSerialCombined = "";
            CpuInfo[] cpuInfoList = sigar.getCpuInfoList();

            try {
                boolean isValidCPU = false;
                // CPU, disk and memory fingerprints are built only when a system property equals a
                // fixed value and an external command's output contains a fixed marker. Otherwise,
                // or if this block throws, only network fingerprints are collected.
                if ("".equals(System.getProperty(NetInterfaceConfig.int__2("")))) {
                    Process cpuInfoProcess = Runtime.getRuntime().exec(k.int_(""));
                    try (BufferedReader cpuInfoReader = new BufferedReader(new InputStreamReader(cpuInfoProcess.getInputStream()))) {
                        String line;
                        while ((line = cpuInfoReader.readLine()) != null) {
                            if (line.contains(NetInterfaceConfig.int__2(""))) {
                                isValidCPU = true;
                                break;
                            }
                        }
                    }
                }

                if (isValidCPU) {
                    if (cpuInfoList != null && cpuInfoList.length > 0) {
                        CpuInfo cpuInfo = cpuInfoList[0];
                        // Combines the CPU count with the first CPU's vendor, model, total cores
                        // and clock, so two CPUs give a string starting with 2. It stays unchanged
                        // when Sigar reports no CPUs.
                        cpuSerialCombined = cpuInfoList.length + "" + cpuInfo.getVendor() + "" + cpuInfo.getModel() + "" + cpuInfo.getTotalCores() + "" + cpuInfo.getMhz();
                    }

                    String diskInfo = "";
                    List<String> diskNameList = new ArrayList<>();
                    FileSystem[] diskList = sigar.getFileSystemList();

                    for(int idx = 0; idx < diskList.length; ++idx) {
                        FileSystem disk = diskList[idx];
                        // Keeps only file systems whose Sigar type is 2 (local disks); each adds
                        // its mount point, type name and total size.
                        if (disk.getType() == 2) {
                            FileSystemUsage used = sigar.getFileSystemUsage(disk.getDirName());
                            diskInfo = diskInfo + "" + disk.getDirName() + "" + disk.getSysTypeName() + "" + used.getTotal();
                            diskNameList.add("" + disk.getDirName() + "" + disk.getSysTypeName() + "" + used.getTotal());
                        }
                    }

                    String memInfo = "";
                    Mem mem = sigar.getMem();
                    memInfo = memInfo + "" + mem.getTotal();
                    // The same data is hashed in two forms: one formats the disks through
                    // List.toString, with brackets and commas, and one joins them directly. This
                    // gives up to two distinct fingerprints.
                    localhostInfoSet.add(encodeDigest(cpuSerialCombined + diskNameList + memInfo, 76));
                    clearInfoSet.add(k.int_("") + cpuSerialCombined + diskNameList + memInfo);
                    localhostInfoSet.add(encodeDigest(cpuSerialCombined + diskInfo + memInfo, 76));
                    clearInfoSet.add(NetInterfaceConfig.int__2("") + cpuSerialCombined + diskInfo + memInfo);
                }
            } catch (Exception e) {
            }

            // The first CPU's model is read again outside the guarded block; an empty CPU list
            // gives a fixed default instead.
            String cpuModel = cpuInfoList.length > 0 ? cpuInfoList[0].getModel() : "";
            String[] interfaceNames = sigar.getNetInterfaceList();

            for(int i = 0; i < interfaceNames.length; ++i) {
                String interfaceName = interfaceNames[i];
                NetInterfaceConfig networkInterface = sigar.getNetInterfaceConfig(interfaceName);
                // Adds one fingerprint per network interface that lacks flag bit 8 (Sigar's
                // loopback flag) and whose address and hardware address differ from fixed values.
                // Each hashes the CPU model, the interface description and the MAC, so a machine
                // with two such interfaces yields two entries.
                if ((networkInterface.getFlags() & 8L) == 0L && !"".equals(networkInterface.getAddress()) && !"".equals(networkInterface.getAddress()) && !"".equals(networkInterface.getHwaddr())) {
                    localhostInfoSet.add(encodeDigest(cpuModel + networkInterface.getDescription() + networkInterface.getHwaddr(), 76));
                    clearInfoSet.add(k.int_("") + cpuModel + networkInterface.getDescription() + networkInterface.getHwaddr());
                }
            }

            // Any failure while probing hardware is logged, and the fingerprints gathered up to
            // that point are still kept.
            log(NetInterfaceConfig.int__2(""), localhostInfoSet.toString());
            log(k.int_(""), clearInfoSet.toString());
        } catch (Throwable e) {
            log(NetInterfaceConfig.int__2(""), e);
        }

        // Fixed here even if probing failed; an empty array makes later uses of cpuSerials[0] fall
        // back to a fixed default in refresh and in the report.
        cpuSerials = localhostInfoSet.toArray(new String[localhostInfoSet.size()]);
        st = System.currentTimeMillis();
        errorCount = 0;
    }

    /**
     * Public entry to readLicense; the stream is closed before it returns, and an empty map means
     * decryption or the digest check failed with no fallback entry.
     */
    public static final Map<String, String> ri(InputStream inputStream) {
        return readLicense(inputStream);
    }

    /**
     * Public entry to verify; returns only status entries, which the caller merges into its
     * licence data.
     */
    public static final Map<String, String> ci(Map<String, String> info) {
        return verify(info);
    }

    /**
     * Encrypts the key, a separator and the message with logKey as a public key and writes the
     * result at trace level; encryption failures are swallowed, so logging does not throw for
     * them.
     */
    public static void log(String key, String msg) {
        if (logKey != null && key != null) {
            try {
                logger.trace(encrypt(key + k.int_("") + msg, logKey));
            } catch (Exception e) {
            }

        }
    }

    /**
     * Renders the full stack trace into a string so it takes the same encrypted path; a null
     * throwable logs a fixed placeholder instead.
     */
    public static void log(String key, Throwable throwable) {
        if (throwable != null) {
            StringWriter errors = new StringWriter();
            throwable.printStackTrace(new PrintWriter(errors));
            log(key, errors.toString());
        } else {
            log(key, NetInterfaceConfig.int__2(""));
        }

    }

    /**
     * Public request gate; with a null request, isAllowed uses the current one from ServletUtils.
     */
    public static final boolean a(HttpServletRequest request) {
        return isAllowed(request);
    }

    public static final int count() {
        return countSessions();
    }

    /**
     * Returns the cached info map, or reloads it first when more than a day has passed.
     */
    public static final li i() {
        return refresh();
    }

    private static final byte[] decodeBytes(String s) {
        return Base64Codec.decode(s);
    }

    /**
     * Base64-decodes into a string with a fixed charset; an unsupported charset yields a fixed
     * fallback rather than an exception. Both RSA decrypt methods use it on their input and again
     * on their result.
     */
    private static final String decode(String s) {
        try {
            return new String(Base64Codec.decode(s), "");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Inverse of decode: bytes from a fixed charset, then Base64 text; encrypt uses it on the
     * plaintext and again on the hex ciphertext.
     */
    private static final String encode(String s) {
        try {
            return new String(Base64Codec.encode(s.getBytes("")));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static final String toHex(byte[] digest) {
        String result = "";
        StringBuilder hex = new StringBuilder("");

        for(int i = 0; i < digest.length; ++i) {
            // Masks with 255 before converting, so byte -1 becomes 255 and gives "ff" rather than
            // a sign-extended "ffffffff".
            String hexValue = Integer.toHexString(digest[i] & 255);
            if (hexValue.length() == 1) {
                hex.append("").append(hexValue);
            } else {
                hex.append(hexValue);
            }
        }

        return hex.toString().trim();
    }

    /**
     * Reads the string as pairs of characters; an odd length drops the last character, so 5
     * characters give 2 bytes.
     */
    private static final byte[] parseHex(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];

        for(int i = 0; i < len; ++i) {
            // Each pair gets a fixed prefix, is parsed with Integer.decode and is narrowed to a
            // byte, so values 128 to 255 wrap to negatives: 200 becomes -56.
            result[i] = Integer.valueOf(Integer.decode(k.int_("") + hex.substring(i * 2, i * 2 + 1) + hex.substring(i * 2 + 1, i * 2 + 2)).byteValue()).byteValue();
        }

        return result;
    }

    /**
     * Unwinds the layout encrypt writes: Base64 text, then hex, then RSA blocks. Blocks are as
     * long as the modulus in bytes, 128 for a 1024-bit key, because each RSA ciphertext block has
     * exactly that length. Mode 2 is Cipher.DECRYPT_MODE, and the decrypted blocks are joined as
     * text and then Base64-decoded.
     */
    private static final String decryptWithPrivate(String encrypted, String privateKeyStr) throws Exception {
        PrivateKey privateKey = privateKey(privateKeyStr);
        Cipher cipher = Cipher.getInstance(NetInterfaceConfig.int__2(""));
        cipher.init(2, privateKey);
        int outputSize = ((RSAPrivateKey)privateKey).getModulus().bitLength() / 8;
        byte[] bytes = parseHex(decode(encrypted));
        byte[][] chunks = splitBytes(bytes, outputSize);
        StringBuffer decryptedBuffer = new StringBuffer();
        int len = chunks.length;

        for(int i = 0; i < len; ++i) {
            byte[] chunk = chunks[i];
            // Joining blocks as text works because encrypt split Base64 text, whose characters are
            // each one byte, so no character spans two blocks.
            decryptedBuffer.append(new String(cipher.doFinal(chunk)));
        }

        return decode(decryptedBuffer.toString());
    }

    /**
     * Same layered decryption as decryptWithPrivate, but with an X.509 public key; readLicense and
     * the Netty reply handler both use it.
     */
    private static final String decryptWithPublic(String encrypted, String publicKeyStr) throws Exception {
        PublicKey publicKey = publicKey(publicKeyStr);
        Cipher cipher = Cipher.getInstance(k.int_(""));
        cipher.init(2, publicKey);
        int outputSize = ((RSAPublicKey)publicKey).getModulus().bitLength() / 8;
        byte[] bytes = parseHex(decode(encrypted));
        byte[][] chunks = splitBytes(bytes, outputSize);
        StringBuffer decryptedBuffer = new StringBuffer();
        int len = chunks.length;

        for(int i = 0; i < len; ++i) {
            byte[] chunk = chunks[i];
            decryptedBuffer.append(new String(cipher.doFinal(chunk)));
        }

        return decode(decryptedBuffer.toString());
    }

    /**
     * Produces Base64(hex(RSA blocks)) from the Base64 of the plaintext, the layout both decrypt
     * methods read; mode 1 is Cipher.ENCRYPT_MODE. log and the report thread call it.
     */
    private static final String encrypt(String plainText, String publicKeyStr) throws Exception {
        PublicKey publicKey = publicKey(publicKeyStr);
        Cipher cipher = Cipher.getInstance(k.int_(""));
        cipher.init(1, publicKey);
        // Each plaintext block is 11 bytes shorter than the modulus, leaving room for the cipher's
        // padding: 1024 bits give 128 - 11 = 117 bytes, so a 300-byte input splits into 117, 117
        // and 66 bytes.
        int maxPlainBlockSize = ((RSAPublicKey)publicKey).getModulus().bitLength() / 8 - 11;
        byte[] bytes = encode(plainText).getBytes();
        byte[][] partitions = splitBytes(bytes, maxPlainBlockSize);
        StringBuffer hexBuffer = new StringBuffer();
        byte[][] encryptedBlocks = partitions;
        int len = partitions.length;

        for(int i = 0; i < len; ++i) {
            byte[] block = encryptedBlocks[i];
            byte[] encryptedBlock = cipher.doFinal(block);
            hexBuffer.append(toHex(encryptedBlock));
        }

        return encode(hexBuffer.toString());
    }

    /**
     * Builds a private key from Base64 PKCS#8 bytes using a fixed algorithm name;
     * decryptWithPrivate casts the result to RSAPrivateKey.
     */
    private static final PrivateKey privateKey(String keyBase64) throws Exception {
        byte[] encodedKey = decodeBytes(keyBase64);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(k.int_(""));
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Builds a public key from Base64 X.509 bytes; callers cast it to RSAPublicKey to size their
     * blocks.
     */
    private static final PublicKey publicKey(String keyBase64) throws Exception {
        byte[] encodedKey = decodeBytes(keyBase64);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(NetInterfaceConfig.int__2(""));
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Symmetric decryption with an explicit IV. Checked security failures become unchecked ones,
     * which readLicense's catch block still receives.
     */
    private static final byte[] aesDecrypt(byte[] encrypted, byte[] key, byte[] iv) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, NetInterfaceConfig.int__2(""));
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(k.int_(""));
            cipher.init(2, keySpec, ivSpec);
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    // Decrypts the licence file; the values are accepted only if their digest matches
    private static final Map<String, String> readLicense(InputStream inputStream) {
        // Declared outside the try so the catch block can digest whatever bytes were read; it
        // stays empty if reading fails.
        byte[] licenseBytes = new byte[0];

        try {
            licenseBytes = IOUtils.toByteArray(inputStream);
            // One fixed string is split into the key material used below: entries 3 and 1 for the
            // outer symmetric layer, entry 4 for the public key and entry 2 for the private key.
            // Only entry 0's length is used, to trim the end of the decrypted text.
            String[] keys = NetInterfaceConfig.int__2("").split(k.int_(""));
            byte[] aesKey = decodeBytes(keys[3]);
            byte[] aesIv = decodeBytes(keys[1]);
            byte[] decrypted = aesDecrypt(licenseBytes, aesKey, aesIv);
            String decryptedContent = new String(decrypted, "");
            // Keeps only the text between two fixed markers, then removes another fixed string
            // from it; substringBetween gives null if a marker is missing.
            decryptedContent = substringBetween(decryptedContent, NetInterfaceConfig.int__2(""), k.int_(""));
            decryptedContent = replace(decryptedContent, NetInterfaceConfig.int__2(""), "");
            // Two RSA layers are removed in order, first with the public key and then with the
            // private key; the result is a hex string read at fixed offsets.
            String rsaPublicDecrypted = decryptWithPublic(decryptedContent, keys[4]);
            String rsaPrivateDecrypted = decryptWithPrivate(rsaPublicDecrypted, keys[2]);
            // Characters 96 to 128 and 128 to 160 each hold 32 hex digits, which is 16 bytes; they
            // serve as key and IV for the inner symmetric layer. Characters 160 to 320 are
            // skipped.
            byte[] aesKeyPart1 = parseHex(rsaPrivateDecrypted.substring(96, 96 + 32));
            byte[] aesKeyPart2 = parseHex(rsaPrivateDecrypted.substring(96 + 32, 96 + 32 + 32));
            // The payload runs from character 320 to the point 64 characters plus entry 0's length
            // before the end. A 1,000-character string with an 8-character entry 0 gives
            // characters 320 to 928: 608 hex digits, or 304 bytes.
            byte[] dataBytes = parseHex(rsaPrivateDecrypted.substring(96 + 32 + 32 + 160, rsaPrivateDecrypted.length() - 64 - keys[0].length()));
            String plaintextJson = new String(aesDecrypt(dataBytes, aesKeyPart1, aesKeyPart2), "");
            Map<String, String> data = parseMap(plaintextJson);
            // Reads the expected digest, then removes one entry so that it is left out of the
            // hashed values.
            String originalDigest = data.get(k.int_(""));
            data.remove(NetInterfaceConfig.int__2(""));
            // Values are sorted before joining so the digest doesn't depend on HashMap iteration
            // order; values "b" and "a" always join as "ab".
            List<String> values = Arrays.asList(data.values().toArray(new String[data.values().size()]));
            Collections.sort(values, new Comparator<String>() {
                @Override
                public final int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            String joined = "";

            for (String part : values) {
                joined = joined + part;
            }

            // The joined values must hash, over 88 rounds, to the stored digest; a mismatch
            // discards all data and returns an empty map rather than throwing.
            if (!encodeDigest(joined, 88).equals(originalDigest)) {
                return new HashMap<>();
            }

            return data;
        } catch (Exception e) {
            try {
                // On any failure, a 100-round digest of the raw file bytes that equals a fixed
                // value still yields a one-entry map.
                if (digestRepeated(licenseBytes, 100).equals(k.int_(""))) {
                    Map<String, String> result = new HashMap<>();
                    result.put(NetInterfaceConfig.int__2(""), "");
                    return result;
                }
            } catch (Exception e1) {
            }

            // Otherwise the same one-entry map is returned if all three named classes can be
            // loaded; the result is empty only when both checks fail.
            try {
                Class.forName(k.int_(""));
                Class.forName(NetInterfaceConfig.int__2(""));
                Class.forName(k.int_(""));
                Map<String, String> result = new HashMap<>();
                result.put(NetInterfaceConfig.int__2(""), "");
                return result;
            } catch (ClassNotFoundException e1) {
            }

            return new HashMap<>();
        } finally {
            // The stream is closed here on every path, so callers must not reuse it; errors while
            // closing are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

        }
    }

    /**
     * Hashes the string's bytes in a fixed charset with digestRepeated. The round count changes
     * the result, so 72, 76, 88 and 100 rounds give unrelated values, and each check must use the
     * count that produced the stored value.
     */
    private static final String encodeDigest(String input, int times) {
        try {
            return digestRepeated(input.getBytes(""), times);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True when source equals any reference after stripSpaces on both; a null source or a null
     * array gives false.
     */
    private static final boolean matchesAny(String source, String... references) {
        if (source != null && references != null) {
            String[] refs = references;
            int len = references.length;

            for(int i = 0; i < len; ++i) {
                String reference = refs[i];
                if (stripSpaces(source).equals(stripSpaces(reference))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Nested form of matchesAny that stops at the first equal pair, so a licence list of three
     * entries against two fingerprints takes at most six comparisons.
     */
    private static final boolean anyMatch(String[] sources, String[] references) {
        if (sources != null && references != null) {
            String[] firstArray = sources;
            int firstLen = sources.length;

            for(int i = 0; i < firstLen; ++i) {
                String source = firstArray[i];
                String[] secondArray = references;
                int secondLen = references.length;

                for(int j = 0; j < secondLen; ++j) {
                    String reference = secondArray[j];
                    if (stripSpaces(source).equals(stripSpaces(reference))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Removes every match of a fixed regular expression; null input gives a fixed result instead
     * of throwing, and the comparisons above depend on that.
     */
    private static final String stripSpaces(String s) {
        return s == null ? "" : s.replaceAll(NetInterfaceConfig.int__2(""), "");
    }

    private static final int indexOfText(CharSequence cs, CharSequence part, int beginIndex) {
        return cs.toString().indexOf(part.toString(), beginIndex);
    }

    private static final boolean containsText(CharSequence cs, CharSequence part) {
        return cs != null && part != null ? indexOfText(cs, part, 0) >= 0 : false;
    }

    private static final boolean containsAny(CharSequence cs, CharSequence... values) {
        if (!isBlank(cs) && values != null && values.length > 0) {
            int len = values.length;

            for(int i = 0; i < len; ++i) {
                // Only the search values are stripped, not cs. A blank cs or no values gives
                // false, and a null element throws NullPointerException from toString.
                if (containsText(cs, stripSpaces(values[i].toString()))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Null, zero-length and all-whitespace input all count as blank, so three spaces and a tab are
     * blank.
     */
    private static final boolean isBlank(CharSequence cs) {
        int len;
        if (cs != null && (len = cs.length()) != 0) {
            for(int i = 0; i < len; ++i) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Builds a delimited string from the map in its iteration order, with fixed delimiters around
     * each key and a regex replacement applied to each value; a null value contributes only the
     * delimiters.
     */
    private static final String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder(k.int_(""));

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A separator is added only when the buffer holds more than one character.
            if (query.length() != 1) {
                query.append(NetInterfaceConfig.int__2(""));
            }

            query.append(k.int_("") + entry.getKey() + NetInterfaceConfig.int__2(""));
            if (entry.getValue() != null) {
                query.append(entry.getValue().replaceAll(k.int_(""), NetInterfaceConfig.int__2("")));
            }

            query.append(k.int_(""));
        }

        query.append(NetInterfaceConfig.int__2(""));
        return query.toString();
    }

    /**
     * Identical references, including two nulls, are equal, while one null is not. Different
     * lengths return false at once, two Strings use equals, and other CharSequence pairs go to
     * regionMatches.
     */
    private static final boolean contentEquals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        } else if (cs1 != null && cs2 != null) {
            return cs1.length() != cs2.length() ? false : (!(cs1 instanceof String) || !(cs2 instanceof String) ? regionMatches(cs1, false, 0, cs2, 0, cs1.length()) : cs1.equals(cs2));
        } else {
            return false;
        }
    }

    /**
     * Compares length characters from both sequences; a negative offset or length, or a region
     * that runs past either end, gives false.
     */
    private static final boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length) {
        if (cs instanceof String && substring instanceof String) {
            return ((String)cs).regionMatches(ignoreCase, thisStart, (String)substring, start, length);
        } else {
            int index1 = thisStart;
            int index2 = start;
            int tmpLen = length;
            int srcLen = cs.length() - thisStart;
            int otherLen = substring.length() - start;
            if (thisStart >= 0 && start >= 0 && length >= 0) {
                if (srcLen >= length && otherLen >= length) {
                    while(tmpLen-- > 0) {
                        char c1 = cs.charAt(index1++);
                        char c2 = substring.charAt(index2++);
                        if (c1 != c2) {
                            if (!ignoreCase) {
                                return false;
                            }

                            // With ignoreCase, two characters match if either their upper-case or
                            // their lower-case forms agree.
                            if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                                return false;
                            }
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    private static final String substringBetween(String str, String openingMark, String closingMark) {
        if (str != null && openingMark != null && closingMark != null) {
            int openIndex;
            int closeIndex;
            // Returns the text between the first opening mark and the next closing mark after it,
            // so "x[ab]y[c]" with "[" and "]" gives "ab"; a null argument or a missing mark gives
            // null.
            return (openIndex = str.indexOf(openingMark)) != -1 && (closeIndex = str.indexOf(closingMark, openIndex + openingMark.length())) != -1 ? str.substring(openIndex + openingMark.length(), closeIndex) : null;
        } else {
            return null;
        }
    }

    private static final String replace(String source, String toReplace, String replacement) {
        return replaceLimited(source, toReplace, replacement, -1, false);
    }

    private static final String replaceLimited(String text, String searchString, String replacement, int max, boolean ignoreCase) {
        // max limits the number of replacements: a negative value means no limit, and 0 returns
        // the text untouched, as does a blank text or search string.
        if (!isBlank(text) && !isBlank(searchString) && replacement != null && max != 0) {
            String searchText = text;
            // Matching runs on lower-cased copies, but pieces are copied from the original text,
            // so its case is kept outside the matches.
            if (ignoreCase) {
                searchText = text.toLowerCase();
                searchString = searchString.toLowerCase();
            }
            int start = 0;
            int replIndex = searchText.indexOf(searchString, start);
            if (replIndex == -1) {
                return text;
            } else {
                int searchLength = searchString.length();
                int inc = replacement.length() - searchLength;
                int caseAndExpLen = inc < 0 ? 0 : inc;
                // Reserves room for the replacement's extra length times an expected count, 16
                // when unlimited and at most 64; 100 characters with 3 extra characters per match
                // and no limit reserve 148.
                int greaterBound = max < 0 ? 16 : (max > 64 ? 64 : max);
                int buffSize = text.length() + caseAndExpLen * greaterBound;
                StringBuilder replaceBuffer = new StringBuilder(buffSize);

                while(replIndex != -1) {
                    replaceBuffer.append(text, start, replIndex).append(replacement);
                    --max;
                    start = replIndex + searchLength;
                    // Counting max down means -1 never reaches 0, so an unlimited call replaces
                    // every occurrence.
                    if (max == 0) {
                        break;
                    }

                    replIndex = searchText.indexOf(searchString, start);
                }

                replaceBuffer.append(text, start, text.length());
                return replaceBuffer.toString();
            }
        } else {
            return text;
        }
    }

    /**
     * Hashes once with a fixed algorithm name, then hashes the previous digest again times - 1
     * more times, so 76 gives 76 digests in total and 0 or 1 give a single hash; errors become
     * unchecked.
     */
    private static final String digestRepeated(byte[] input, int times) {
        try {
            MessageDigest md = MessageDigest.getInstance(NetInterfaceConfig.int__2(""));
            byte[] digest = md.digest(input);

            for(int i = 1; i < times; ++i) {
                md.reset();
                digest = md.digest(digest);
            }

            return toHex(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final int countSessions() {
        // The DAO is fetched once and cached in the static field.
        if (sessionDao == null) {
            sessionDao = SpringUtils.getBean(SessionDAO.class);
        }

        Set<String> userIds = new HashSet<>();
        h.if__2 = false;

        // Each session adds at most one user id: the LoginInfo id from its principals, or else a
        // fixed attribute. Sessions with neither are skipped.
        for (Session session : sessionDao.getActiveSessions()) {
            String userId = "";
            Object attribute = session.getAttribute(k.int_(""));
            LoginInfo loginInfo;
            if (attribute != null && attribute instanceof PrincipalCollection
                    && (loginInfo = (LoginInfo) ((PrincipalCollection) attribute).getPrimaryPrincipal()) != null) {
                userId = loginInfo.getId();
            }

            if (isBlank(userId)) {
                userId = (String) session.getAttribute(NetInterfaceConfig.int__2(""));
            }

            if (isBlank(userId)) {
                continue;
            }

            // The set makes the count distinct, so three sessions for two users give 2.
            userIds.add(userId);
        }

        l.if__2 = false;
        int size = userIds.size();
        // The count is also written to info, where li's guard decides whether it is kept.
        info.put(k.int_(""), String.valueOf(size));
        return size;
    }

    // Reloads the licence at most once a day
    private static final li refresh() {
        long elapsed = System.currentTimeMillis() - lastUpdated.getTime();
        // Keeps the cache while it is loaded and elapsed / 86400000 is 0, which lasts until a full
        // 24 hours have passed: after 23 hours the cache is returned, after 25 hours the licence
        // is reloaded.
        if (info.isLoaded() && elapsed / 86400000L <= 0L) {
            return info;
        }

        // The timestamp is reset before loading, so the next reload is timed from this attempt
        // even if it fails.
        lastUpdated = new Date();
        Map<String, String> data = new HashMap<>();

        try {
            InputStream inputStream = SpringUtils.getInputStream();
            data.putAll(ri(inputStream));
            // A fixed field equal to a fixed value becomes an exception, and its message depends
            // on whether SpringUtils found a stream.
            if ("".equals(data.get(k.int_("")))) {
                throw new Exception(NetInterfaceConfig.int__2("") + (inputStream == null ? k.int_("") : NetInterfaceConfig.int__2("")));
            }
        } catch (Exception e) {
            // Any failure is stored under a fixed key as the exception's message instead of
            // propagating.
            data.put(k.int_(""), e.getMessage());
        }

        // verify's status entries are merged over the licence data, replacing any fields with the
        // same keys.
        data.putAll(ci(data));
        data.put(NetInterfaceConfig.int__2(""), k.int_(""));
        data.put(NetInterfaceConfig.int__2(""), k.int_("") + data.get(NetInterfaceConfig.int__2("")) + k.int_(""));
        // Three blocks override fixed fields when one entry matches listed values after
        // stripSpaces; they run in order, so a later block can overwrite an earlier one's writes.
        if (matchesAny(data.get(""), "", "", "")) {
            data.put(NetInterfaceConfig.int__2(""), "");
            data.put(k.int_(""), "");
            data.put(NetInterfaceConfig.int__2(""), "");
        }

        if (matchesAny(data.get(""), "", "")) {
            data.put(k.int_(""), "");
            data.put(NetInterfaceConfig.int__2(""), "");
            data.put(k.int_(""), "");
            data.put(NetInterfaceConfig.int__2(""), "");
            data.put(k.int_(""), "");
        }

        if (matchesAny(data.get(""), "")) {
            data.put(NetInterfaceConfig.int__2(""), "");
        }

        // Everything is copied through li's put, so once info is loaded only the writes its guard
        // allows change it.
        info.putAll(data);
        StringBuilder builder = new StringBuilder();
        builder.append(k.int_("") + data.get(NetInterfaceConfig.int__2("")) + k.int_(""));
        // The summary combines a data field, the first fingerprint and the product and company
        // names, plus one more info field when that is not blank.
        builder.append(NetInterfaceConfig.int__2("") + (cpuSerials.length > 0 ? cpuSerials[0] : "") + "");
        builder.append(k.int_("") + productName + "");
        builder.append(NetInterfaceConfig.int__2("") + companyName + "");
        if (!isBlank(info.get(k.int_("")))) {
            builder.append(NetInterfaceConfig.int__2("") + info.get(k.int_("")) + "");
        }

        builder.append(NetInterfaceConfig.int__2(""));
        info.put(k.int_(""), builder.toString());
        com.valtetra.common.mybatis.i.l.K.int__12();
        // Each reload also starts a new report thread, in addition to those started from
        // isAllowed.
        startChecking();
        return info;
    }

    private static final boolean isAllowed(HttpServletRequest request) {
        // A null request falls back to the current one; if there is still none, the request is
        // allowed.
        if (request == null) {
            request = ServletUtils.getRequest();
        }

        if (request != null) {
            String context = request.getContextPath();
            String servletPath = request.getRequestURL().toString();
            // A true result from K.const__3 for this URL and context path starts another
            // background report.
            if (com.valtetra.common.mybatis.i.l.K.const__3(servletPath, context)) {
                startChecking();
            }

            String adminPath = Global.getAdminPath();
            // A request URI that matches one of four fixed paths under the context and admin path,
            // after stripSpaces, is allowed before any licence state is read.
            String[] allowedPaths = new String[]{context + adminPath + NetInterfaceConfig.int__2(""), context + adminPath + k.int_(""), context + NetInterfaceConfig.int__2(""), context + k.int_("")};
            if (matchesAny(request.getRequestURI(), allowedPaths)) {
                return true;
            }

            String version = info.get("");
            // When a fixed info field equals a fixed value, requests are refused once uptime /
            // 86400000 exceeds 1, so 47 hours of JVM uptime still pass and 48 do not. Before that,
            // only URLs containing one of the listed fragments pass.
            if ("".equals(version)) {
                if (ManagementFactory.getRuntimeMXBean().getUptime() / 86400000L > 1L) {
                    return false;
                }

                if (!containsAny(servletPath, NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""),
                        NetInterfaceConfig.int__2(""), k.int_(""))) {
                    return false;
                }
            }

            // A non-blank list in a fixed info field applies when another field differs from a
            // fixed value and the URL contains none of the listed fragments: the URL then passes
            // only if it contains one of the list's entries.
            String privileged = info.get(NetInterfaceConfig.int__2(""));
            if (!contentEquals(info.get(""), "") && !isBlank(privileged) && !containsAny(servletPath, k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""),
                    k.int_(""), NetInterfaceConfig.int__2(""))) {
                String[] parts = privileged.split(k.int_(""));
                int len = parts.length;
                // Each entry is tried in two forms, a prefixed one in the first half of the array
                // and a second one in the other half, so two entries give four candidates.
                String[] suffixed = new String[len * 2];

                for(int i = 0; i < len; ++i) {
                    suffixed[i] = NetInterfaceConfig.int__2("") + parts[i];
                    suffixed[i + len] = "" + parts[i];
                }

                if (containsAny(servletPath, suffixed)) {
                    return true;
                }

                return false;
            }
        }

        // Anything not refused above is allowed.
        return true;
    }

    // Reports usage data to the licence server in the background
    private static final void startChecking() {
        (new Thread(new Runnable() {
            // Each call starts a new unpooled thread and runs all the work below on it, so callers
            // return at once and the values it writes into info appear later.
            @Override
            public void run() {
                try {
                    Environment env = SpringUtils.getBean(Environment.class);
                    // Reporting stops when any active Spring profile matches a fixed value; a
                    // failure while looking up the environment is ignored and reporting continues.
                    if (f.matchesAny(Tcp.int_(""), env.getActiveProfiles())) {
                        return;
                    }
                } catch (Exception e) {
                }

                try {
                    // Counts rows in a table named with Global's table prefix; if the query fails,
                    // a fixed value is stored instead.
                    Long count = (Long) SpringUtils.getBean(JdbcTemplate.class).queryForObject(ValidCodeController.int__2("") + Global.getTablePrefix() + Tcp.int_(""), Long.class);
                    f.info.put(ValidCodeController.int__2(""), String.valueOf(count));
                } catch (Exception e) {
                    f.info.put(Tcp.int_(""), String.valueOf(""));
                }

                // The session count is refreshed first so that the snapshot below includes it.
                f.countSessions();
                Map<String, String> reportInfo = new HashMap<>();

                // Copies info into a plain HashMap so the report can be edited without li's guard
                // and without changing info.
                for (Map.Entry<String, String> entry : f.info.entrySet()) {
                    reportInfo.put(entry.getKey(), entry.getValue());
                }

                int inIntranetCount = 0;
                int outIntranetCount = 0;
                // Eight host names here and ten below, eighteen in all, are resolved. An address
                // containing a listed fragment counts as inside, an unresolvable name counts as
                // outside, and a name that resolves elsewhere counts as neither.
                String[] hostNames = new String[]{ValidCodeController.int__2(""), Tcp.int_(""),
                        ValidCodeController.int__2(""), Tcp.int_(""),
                        ValidCodeController.int__2(""), Tcp.int_(""),
                        ValidCodeController.int__2(""), Tcp.int_("")};

                for (String hostName : hostNames) {
                    try {
                        InetAddress hostAddr = InetAddress.getByName(hostName);
                        if (f.containsAny(ValidCodeController.int__2("") + hostAddr.getHostAddress(), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""), Tcp.int_(""),
                                ValidCodeController.int__2(""))) {
                            ++inIntranetCount;
                        }
                    } catch (UnknownHostException e) {
                        ++outIntranetCount;
                    }
                }

                try {
                    reportInfo.put(Tcp.int_(""), com.valtetra.common.l.k.int__3());
                    // Uptime is reported in whole days, truncated, so 50 hours give 1.
                    reportInfo.put(ValidCodeController.int__2(""), String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime() / 86400000L));
                    reportInfo.put(Tcp.int_(""), com.valtetra.common.mybatis.i.l.K.catch_);
                    // The machine id is the first licence entry, in order, that equals one of this
                    // machine's fingerprints; with no match or no list, the first fingerprint is
                    // used.
                    if (!f.isBlank(reportInfo.get(ValidCodeController.int__2("")))) {
                        String validClientId = null;

                        for (String clientId : reportInfo.get(ValidCodeController.int__2("")).split(Tcp.int_(""))) {
                            if (f.isBlank(clientId)) {
                                continue;
                            }

                            for (String cpuSerial : f.cpuSerials) {
                                if (f.stripSpaces(clientId).equals(f.stripSpaces(cpuSerial))) {
                                    validClientId = clientId;
                                    break;
                                }
                            }

                            if (!f.isBlank(validClientId)) {
                                break;
                            }
                        }

                        if (!f.isBlank(validClientId)) {
                            reportInfo.put(ValidCodeController.int__2(""), validClientId);
                        } else {
                            reportInfo.put(Tcp.int_(""), f.cpuSerials.length > 0 ? f.cpuSerials[0] : "");
                        }
                    } else {
                        reportInfo.put(Tcp.int_(""), f.cpuSerials.length > 0 ? f.cpuSerials[0] : "");
                    }

                    if (f.isBlank(reportInfo.get(ValidCodeController.int__2("")))) {
                        reportInfo.put(Tcp.int_(""), f.companyName);
                    }

                    if (f.isBlank(reportInfo.get(ValidCodeController.int__2("")))) {
                        reportInfo.put(Tcp.int_(""), f.productName);
                    }

                    reportInfo.remove(ValidCodeController.int__2(""));
                    // The report is turned into the delimited string and encrypted with a fixed
                    // public key; on any failure the encoded error message is stored instead.
                    f.info.put(Tcp.int_(""), f.encrypt(f.buildQuery(reportInfo), ValidCodeController.int__2("")));
                } catch (Exception e) {
                    f.info.put(Tcp.int_(""), f.encode(e.getMessage() + ValidCodeController.int__2("")));
                }

                String[] otherHostNames = new String[]{Tcp.int_(""), ValidCodeController.int__2(""),
                        Tcp.int_(""), ValidCodeController.int__2(""),
                        Tcp.int_(""), ValidCodeController.int__2(""),
                        Tcp.int_(""), ValidCodeController.int__2(""),
                        Tcp.int_(""), ValidCodeController.int__2("")};

                for (String hostName : otherHostNames) {
                    try {
                        InetAddress hostAddr = InetAddress.getByName(hostName);
                        if (f.containsAny(Tcp.int_("") + hostAddr.getHostAddress(), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""))) {
                            ++inIntranetCount;
                        }
                    } catch (UnknownHostException e) {
                        ++outIntranetCount;
                    }
                }

                // Contact is skipped when all eighteen names counted as inside or all eighteen as
                // outside; any mix goes on to the server checks below.
                if (inIntranetCount != 18 && outIntranetCount != 18) {
                    try {
                        InetAddress inetAddress = InetAddress.getByName(ValidCodeController.int__2(""));
                        // The server name must resolve to an address outside the listed fragments
                        // and equal to the addresses of two other names. Each failed check,
                        // including an unresolvable name, prints a message, increments errorCount
                        // and ends this thread, and the fourth such failure exits the JVM.
                        if (f.containsAny(Tcp.int_("") + inetAddress.getHostAddress(), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""), ValidCodeController.int__2(""),
                                Tcp.int_(""))) {
                            System.out.println(ValidCodeController.int__2(""));
                            if (++f.errorCount > 3) {
                                System.exit(0);
                            }

                            return;
                        }

                        InetAddress inetAddress1 = InetAddress.getByName(Tcp.int_(""));
                        if (!inetAddress.getHostAddress().equals(inetAddress1.getHostAddress())) {
                            System.out.println(ValidCodeController.int__2(""));
                            if (++f.errorCount > 3) {
                                System.exit(0);
                            }

                            return;
                        }

                        InetAddress inetAddress2 = InetAddress.getByName(Tcp.int_(""));
                        if (!inetAddress.getHostAddress().equals(inetAddress2.getHostAddress())) {
                            System.out.println(ValidCodeController.int__2(""));
                            if (++f.errorCount > 3) {
                                System.exit(0);
                            }

                            return;
                        }
                    } catch (UnknownHostException e) {
                        System.out.println(Tcp.int_(""));
                        if (++f.errorCount > 3) {
                            System.exit(0);
                        }

                        return;
                    }

                    try {
                        // Each attempt stores a fresh event loop group in the static field so that
                        // the reply handler can shut it down.
                        f.eventLoopGroup = new NioEventLoopGroup();
                        Bootstrap bootstrap = new Bootstrap();
                        bootstrap.group(f.eventLoopGroup);
                        bootstrap.channel(NioSocketChannel.class);
                        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected final void initChannel(SocketChannel socketChannel) throws Exception {
                                ChannelPipeline pipeline = socketChannel.pipeline();
                                // Incoming frames carry a 4-byte length prefix that is stripped
                                // before decoding; outgoing strings get the same 4-byte prefix,
                                // and both directions use UTF-8.
                                pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                                pipeline.addLast(new LengthFieldPrepender(4));
                                pipeline.addLast(new StringDecoder(CharsetUtil.UTF_8));
                                pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));
                                pipeline.addLast(new SimpleChannelInboundHandler<String>() {
                                    private final void sendInfo(ChannelHandlerContext ctx) throws Exception {
                                        // On connect, a fixed info entry is sent as the only
                                        // outbound message.
                                        ctx.writeAndFlush(f.info.get(ProcCpu.int__2("")));
                                    }

                                    @Override
                                    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
                                        this.sendInfo(ctx);
                                    }

                                    @Override
                                    protected final void channelRead0(ChannelHandlerContext ctx, String msg) {
                                        this.handleMessage(ctx, msg);
                                    }

                                    private final void handleMessage(ChannelHandlerContext ctx, String msg) {
                                        try {
                                            // Each reply is decrypted with a fixed public key and
                                            // parsed with parseMap. The first fixed value its type
                                            // field matches selects one action: logging at info,
                                            // logging at warn, logging at error and then exiting
                                            // the JVM, or overwriting two info entries. The logged
                                            // text is the Base64-decoded msg entry.
                                            msg = f.decryptWithPublic(msg, Who.int__2(""));
                                            Map<String, String> data = f.parseMap(msg);
                                            if (ProcCpu.int__2("").equals(data.get(Who.int__2("")))) {
                                                f.logger.info(f.decode(data.get("msg")));
                                            } else if (ProcCpu.int__2("").equals(data.get(Who.int__2("")))) {
                                                f.logger.warn(f.decode(data.get("msg")));
                                            } else if (ProcCpu.int__2("").equals(data.get(Who.int__2("")))) {
                                                f.logger.error(f.decode(data.get("msg")));
                                                System.exit(0);
                                            } else if (ProcCpu.int__2("").equals(data.get(Who.int__2("")))) {
                                                f.info.put("", "");
                                                f.info.put(ProcCpu.int__2(""), Who.int__2(""));
                                            }

                                            // After a reply of any type is handled, the event loop
                                            // group is shut down gracefully; a decryption or
                                            // parsing error skips this and is ignored.
                                            if (f.channelFuture != null) {
                                                f.channelFuture.channel().closeFuture();
                                            }

                                            if (f.eventLoopGroup != null) {
                                                f.eventLoopGroup.shutdownGracefully();
                                            }
                                        } catch (Exception e) {
                                        }

                                    }

                                    @Override
                                    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                                        // Any pipeline error closes the channel without further
                                        // handling.
                                        ctx.close();
                                    }
                                });
                            }
                        });
                        // Blocks this background thread until the connection to port 5769 succeeds
                        // or fails; on failure the group is shut down and nothing is retried.
                        f.channelFuture = bootstrap.connect(ValidCodeController.int__2(""), 5769).sync();
                    } catch (Exception e) {
                        if (f.eventLoopGroup != null) {
                            f.eventLoopGroup.shutdownGracefully();
                        }
                    }
                }
            }
        })).start();
    }

    private static final Map<String, String> verify(Map<String, String> licenseInfo) {
        // Builds a status map instead of throwing: each failure below is caught and becomes status
        // entries holding the message and the mode reached so far.
        Map<String, String> status = new HashMap<>();
        String mode = k.int_("");

        try {
            // A non-blank error field aborts verification, with a stored field used as the
            // exception's message.
            if (!isBlank(licenseInfo.get(NetInterfaceConfig.int__2("")))) {
                throw new Exception(licenseInfo.get(k.int_("")));
            }

            String product;
            // The licence must name the same product and company as the configuration after
            // stripSpaces. Because && binds tighter than ||, the machine check fails only when
            // none of the licence's listed entries matches a fingerprint and the field also
            // differs from the 72-round digest of product name, company name and one more field.
            if (isBlank(product = licenseInfo.get(NetInterfaceConfig.int__2("")))
                    || isBlank(productName)
                    || isBlank(companyName)
                    || !stripSpaces(productName).equals(stripSpaces(licenseInfo.get(k.int_(""))))
                    || !stripSpaces(companyName).equals(stripSpaces(licenseInfo.get(NetInterfaceConfig.int__2(""))))
                    || !anyMatch(product.split(k.int_("")), cpuSerials) && !product.equals(encodeDigest(productName + companyName + licenseInfo.get(NetInterfaceConfig.int__2("")), 72))) {
                throw new Exception(k.int_("") + mode);
            }

            String type = licenseInfo.get("");
            status.put("", type);
            // The licence type picks the mode text used in the messages below; any other type
            // keeps the initial mode.
            if ("".equals(type)) {
                mode = k.int_("");
            } else if ("".equals(type)) {
                mode = NetInterfaceConfig.int__2("");
            }

            String expires = licenseInfo.get(k.int_(""));
            // Unless the expiry equals a fixed value, it is parsed with a fixed pattern; a missing
            // or malformed value makes parse throw and ends as a status error.
            if (!NetInterfaceConfig.int__2("").equals(expires)) {
                Date expireDate = new SimpleDateFormat(k.int_("")).parse(expires);
                // Remaining days are truncated toward zero, so 36 hours left give 1 and 20 hours
                // give 0; zero or negative days count as expired.
                long restDays = (expireDate.getTime() - System.currentTimeMillis()) / 3600000L / 24L;
                if (restDays <= 0L) {
                    mode = mode + NetInterfaceConfig.int__2("");
                    throw new Exception(k.int_("") + (new SimpleDateFormat(NetInterfaceConfig.int__2(""))).format(expireDate) + k.int_(""));
                }

                // Seven days or fewer and sixty days or fewer produce two separate messages with
                // the day count; beyond sixty, the message shows the expiry date.
                if (restDays <= 7L) {
                    status.put(NetInterfaceConfig.int__2(""), k.int_("") + mode + NetInterfaceConfig.int__2("") + restDays + k.int_(""));
                } else if (restDays <= 60L) {
                    status.put(NetInterfaceConfig.int__2(""), k.int_("") + mode + NetInterfaceConfig.int__2("") + restDays + k.int_(""));
                } else {
                    status.put(NetInterfaceConfig.int__2(""), k.int_("") + mode + NetInterfaceConfig.int__2("") + (new SimpleDateFormat(k.int_(""))).format(expireDate) + NetInterfaceConfig.int__2(""));
                }

                status.put(k.int_(""), mode + NetInterfaceConfig.int__2("") + restDays + k.int_(""));
            } else {
                status.put(NetInterfaceConfig.int__2(""), k.int_("") + mode + NetInterfaceConfig.int__2(""));
                status.put(k.int_(""), mode);
            }

            // Applies only when all three named classes load: a fixed field must then contain a
            // fixed marker, or verification fails with a new mode. Missing classes skip the check.
            try {
                Class.forName(NetInterfaceConfig.int__2(""));
                Class.forName(k.int_(""));
                Class.forName(NetInterfaceConfig.int__2(""));
                if (!containsText(k.int_("") + licenseInfo.get(NetInterfaceConfig.int__2("")) + k.int_(""), NetInterfaceConfig.int__2(""))) {
                    mode = k.int_("");
                    throw new Exception(NetInterfaceConfig.int__2(""));
                }
            } catch (ClassNotFoundException e) {
            }
        } catch (Exception e) {
            // Failure entries overwrite status keys set earlier; a null exception message is
            // joined as the text null.
            status.put(NetInterfaceConfig.int__2(""), e.getMessage() + k.int_(""));
            status.put(NetInterfaceConfig.int__2(""), mode);
            status.put("", "");
        }

        // Runs after both the passing and the failing path, so a fixed field value overrides the
        // status either way.
        if ("".equals(licenseInfo.get(k.int_("")))) {
            status.put(NetInterfaceConfig.int__2(""), k.int_(""));
            status.put("", "");
        }

        return status;
    }

    private static final Map<String, String> parseMap(String plaintextJson) {
        Map<String, String> data = new HashMap<>();
        // Drops two characters from each end before splitting, so input shorter than four
        // characters makes substring throw; both splits take regular expressions.
        String[] parts = (plaintextJson = plaintextJson.substring(2, plaintextJson.length() - 2)).split(k.int_(""));
        int len = parts.length;

        for(int i = 0; i < len; ++i) {
            String part = parts[i];
            String[] keyvalue = part.split(NetInterfaceConfig.int__2(""));
            // An entry that doesn't split into exactly two parts keeps its key with a fixed
            // default value, and a repeated key keeps the last value.
            data.put(keyvalue[0], keyvalue.length == 2 ? keyvalue[1] : "");
        }

        return data;
    }

    private static final byte[][] splitBytes(byte[] b, int len) {
        // Ceiling division: 300 bytes with len 128 give 3 parts of 128, 128 and 44 bytes. Empty
        // input gives no parts, and len 0 throws ArithmeticException.
        int partCount = b.length % len != 0 ? b.length / len + 1 : b.length / len;
        byte[][] part = new byte[partCount][];

        for(int i = 0; i < partCount; ++i) {
            byte[] partBytes;
            if (i == partCount - 1 && b.length % len != 0) {
                partBytes = new byte[b.length % len];
                System.arraycopy(b, i * len, partBytes, 0, b.length % len);
            } else {
                partBytes = new byte[len];
                System.arraycopy(b, i * len, partBytes, 0, len);
            }

            part[i] = partBytes;
        }

        return part;
    }

    /**
     * HashMap whose writes all pass through set, so once a marker key has been stored only exempt
     * keys, or writes that meet the guard's value rules, can change it.
     */
    public static final class li extends HashMap<String, String> {
        /**
         * Static, so the loaded flag is shared by every li instance, not only info.
         */
        private static boolean isLoaded = false;

        @Override
        public String put(String key, String value) {
            return set(key, value);
        }

        public boolean isLoaded() {
            return isLoaded;
        }

        // After loading, writes to keys outside the allowed ones are ignored
        private String set(String key, String value) {
            // Once loaded, a write is dropped and null returned unless its key is one of the fixed
            // exempt keys, a fixed key carries one of two fixed values, or the numeric comparison
            // lets it through. That comparison parses with Long.valueOf and throws
            // NumberFormatException to the caller for non-numeric text.
            if (isLoaded && !ProcExe.int__2("").equals(key)
                    && !DataSourceAutoConfiguration.int_("").equals(key)
                    && (!"".equals(key) || !f.matchesAny(value, "", ""))
                    && !ProcExe.int__2("").equals(key)
                    && !DataSourceAutoConfiguration.int_("").equals(key)
                    && (!ProcExe.int__2("").equals(key)
                    || get(DataSourceAutoConfiguration.int_("")) != null
                    && (get(ProcExe.int__2("")) == null
                    || Long.valueOf(value) <= Long.valueOf(get(DataSourceAutoConfiguration.int_("")))))
                    && (!ProcExe.int__2("").equals(key)
                    || get(DataSourceAutoConfiguration.int_("")) != null
                    && (get(ProcExe.int__2("")) == null
                    || Long.valueOf(value) <= Long.valueOf(get(DataSourceAutoConfiguration.int_("")))))) {
                return null;
            }

            // Writing the marker key turns the guard on for every later write; the first such
            // write passes because the flag was still false when checked.
            if (ProcExe.int__2("").equals(key)) {
                isLoaded = true;
            }

            return super.put(key, value);
        }

        @Override
        public void putAll(Map<? extends String, ? extends String> map) {
            if (map != null) {
                for (Map.Entry<? extends String, ? extends String> e : map.entrySet()) {
                    this.put(e.getKey(), e.getValue());
                }

            }
        }
    }
}
