package com.valtetra.modules.sys.utils;

import com.valtetra.common.config.Global;
import com.valtetra.common.l.k;
import com.valtetra.common.mybatis.i.b.l;
import com.valtetra.common.shiro.realms.Base64Codec;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.http.ServletUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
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
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.FileAttrs;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcStat;
import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

public final class SystemCheckUtils {
    private static Logger log = LoggerFactory.getLogger(Global.class);
    private static EventLoopGroup eventLoopGroup;
    private static final SystemCheckUtils.CheckMap checkInfo;
    private static int failCount;
    private static final String productName;
    private static final String productCode;
    private static final String publicKeyText;
    private static final String[] hardwareIds;
    private static Date lastLoadTime;
    private static ChannelFuture clientChannel;
    public static final long startTime;
    private static SessionDAO sessionDao;

    private static final void startCheckThread() {
        (new Thread(new Runnable() {
            public void run() {
                this.check();
            }

            private void check() {
                try {
                    Environment env = (Environment)SpringUtils.getBean(Environment.class);
                    if (SystemCheckUtils.equalsAny(NetFlags.int_(""), env.getActiveProfiles())) {
                        return;
                    }
                } catch (Exception e) {
                    ;
                }

                try {
                    Long count = (Long)SpringUtils.getBean(JdbcTemplate.class).queryForObject(NetInterfaceConfig.int__2("") + Global.getTablePrefix() + NetFlags.int_(""), Long.class);
                    SystemCheckUtils.checkInfo.put(NetInterfaceConfig.int__2(""), String.valueOf(count));
                } catch (Exception e) {
                    SystemCheckUtils.checkInfo.put(NetFlags.int_(""), String.valueOf(""));
                }

                SystemCheckUtils.countOnlineSessions();
                Map<String, String> paramMap = new HashMap<>();
                Iterator<Map.Entry<String, String>> iterator = SystemCheckUtils.checkInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    paramMap.put(entry.getKey(), entry.getValue());
                }

                int matchCount = 0;
                int unknownCount = 0;
                String[] hosts = new String[]{NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_("")};

                for (int i = 0; i < hosts.length; ++i) {
                    String host = hosts[i];

                    try {
                        InetAddress address = InetAddress.getByName(host);
                        if (SystemCheckUtils.containsAny(NetInterfaceConfig.int__2("") + address.getHostAddress(),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""),
                                NetFlags.int_(""), NetInterfaceConfig.int__2(""))) {
                            ++matchCount;
                        }
                    } catch (UnknownHostException e) {
                        ++unknownCount;
                    }
                }

                try {
                    paramMap.put(NetFlags.int_(""), k.int__3());
                    paramMap.put(NetInterfaceConfig.int__2(""), String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime() / 86400000L));
                    paramMap.put(NetFlags.int_(""), com.valtetra.common.mybatis.i.l.K.catch_);
                    if (!SystemCheckUtils.isBlank((CharSequence)paramMap.get(NetInterfaceConfig.int__2("")))) {
                        String matched = null;
                        String[] ids = ((String)paramMap.get(NetInterfaceConfig.int__2(""))).split(NetFlags.int_(""));

                        for (int i = 0; i < ids.length; ++i) {
                            String id = ids[i];
                            if (!SystemCheckUtils.isBlank(id)) {
                                String[] knownIds = SystemCheckUtils.hardwareIds;

                                for (int j = 0; j < knownIds.length; ++j) {
                                    String hardwareId = knownIds[j];
                                    if (SystemCheckUtils.stripWhitespace(id).equals(SystemCheckUtils.stripWhitespace(hardwareId))) {
                                        matched = id;
                                        break;
                                    }
                                }

                                if (!SystemCheckUtils.isBlank(matched)) {
                                    break;
                                }
                            }
                        }

                        if (!SystemCheckUtils.isBlank(matched)) {
                            paramMap.put(NetInterfaceConfig.int__2(""), matched);
                        } else {
                            paramMap.put(NetFlags.int_(""), SystemCheckUtils.hardwareIds.length > 0 ? SystemCheckUtils.hardwareIds[0] : "");
                        }
                    } else {
                        paramMap.put(NetFlags.int_(""), SystemCheckUtils.hardwareIds.length > 0 ? SystemCheckUtils.hardwareIds[0] : "");
                    }

                    if (SystemCheckUtils.isBlank((CharSequence)paramMap.get(NetInterfaceConfig.int__2("")))) {
                        paramMap.put(NetFlags.int_(""), SystemCheckUtils.productCode);
                    }

                    if (SystemCheckUtils.isBlank((CharSequence)paramMap.get(NetInterfaceConfig.int__2("")))) {
                        paramMap.put(NetFlags.int_(""), SystemCheckUtils.productName);
                    }

                    paramMap.remove(NetInterfaceConfig.int__2(""));
                    SystemCheckUtils.checkInfo.put(NetFlags.int_(""), SystemCheckUtils.encryptPublic(SystemCheckUtils.joinMap(paramMap), NetInterfaceConfig.int__2("")));
                } catch (Exception e) {
                    SystemCheckUtils.checkInfo.put(NetFlags.int_(""), SystemCheckUtils.encodeText(e.getMessage() + NetInterfaceConfig.int__2("")));
                }

                String[] hosts2 = new String[]{NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2(""), NetFlags.int_(""), NetInterfaceConfig.int__2("")};

                for (int i = 0; i < hosts2.length; ++i) {
                    String host = hosts2[i];

                    try {
                        InetAddress address = InetAddress.getByName(host);
                        if (SystemCheckUtils.containsAny(NetFlags.int_("") + address.getHostAddress(),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""))) {
                            ++matchCount;
                        }
                    } catch (UnknownHostException e) {
                        ++unknownCount;
                    }
                }

                if (matchCount != 18 && unknownCount != 18) {
                    try {
                        InetAddress address = InetAddress.getByName(NetInterfaceConfig.int__2(""));
                        if (SystemCheckUtils.containsAny(NetFlags.int_("") + address.getHostAddress(),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""),
                                NetInterfaceConfig.int__2(""), NetFlags.int_(""))) {
                            System.out.println(NetInterfaceConfig.int__2(""));
                            ++SystemCheckUtils.failCount;
                            if (SystemCheckUtils.failCount > 3) {
                                System.exit(0);
                            }
                            return;
                        }

                        InetAddress address1 = InetAddress.getByName(NetFlags.int_(""));
                        if (!address.getHostAddress().equals(address1.getHostAddress())) {
                            System.out.println(NetInterfaceConfig.int__2(""));
                            ++SystemCheckUtils.failCount;
                            if (SystemCheckUtils.failCount > 3) {
                                System.exit(0);
                            }
                            return;
                        }

                        InetAddress address2 = InetAddress.getByName(NetFlags.int_(""));
                        if (!address.getHostAddress().equals(address2.getHostAddress())) {
                            System.out.println(NetInterfaceConfig.int__2(""));
                            ++SystemCheckUtils.failCount;
                            if (SystemCheckUtils.failCount > 3) {
                                System.exit(0);
                            }
                            return;
                        }
                    } catch (UnknownHostException e) {
                        System.out.println(NetFlags.int_(""));
                        ++SystemCheckUtils.failCount;
                        if (SystemCheckUtils.failCount > 3) {
                            System.exit(0);
                        }
                        return;
                    }

                    try {
                        SystemCheckUtils.eventLoopGroup = new NioEventLoopGroup();
                        Bootstrap bootstrap = new Bootstrap();
                        bootstrap.group(SystemCheckUtils.eventLoopGroup);
                        bootstrap.channel(NioSocketChannel.class);
                        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                            protected final void initChannel(SocketChannel ch) throws Exception {
                                ChannelPipeline pipeline = ch.pipeline();
                                pipeline.addLast(new ChannelHandler[]{new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4)});
                                pipeline.addLast(new ChannelHandler[]{new LengthFieldPrepender(4)});
                                pipeline.addLast(new ChannelHandler[]{new StringDecoder(CharsetUtil.UTF_8)});
                                pipeline.addLast(new ChannelHandler[]{new StringEncoder(CharsetUtil.UTF_8)});
                                pipeline.addLast(new ChannelHandler[]{new SimpleChannelInboundHandler<String>() {
                                    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
                                        this.sendInfo(ctx);
                                    }

                                    private final void handleMessage(ChannelHandlerContext ctx, String msg) {
                                        try {
                                            msg = SystemCheckUtils.decryptPublic(msg, FileAttrs.int_(""));
                                            Map<String, String> paramMap = SystemCheckUtils.parseKeyValues(msg);
                                            if (ProcCpu.int__2("").equals(paramMap.get(FileAttrs.int_("")))) {
                                                SystemCheckUtils.log.info(SystemCheckUtils.decodeText((String)paramMap.get("msg")));
                                            } else if (ProcCpu.int__2("").equals(paramMap.get(FileAttrs.int_("")))) {
                                                SystemCheckUtils.log.warn(SystemCheckUtils.decodeText((String)paramMap.get("msg")));
                                            } else if (ProcCpu.int__2("").equals(paramMap.get(FileAttrs.int_("")))) {
                                                SystemCheckUtils.log.error(SystemCheckUtils.decodeText((String)paramMap.get("msg")));
                                                System.exit(0);
                                            } else if (ProcCpu.int__2("").equals(paramMap.get(FileAttrs.int_("")))) {
                                                SystemCheckUtils.checkInfo.put("", "");
                                                SystemCheckUtils.checkInfo.put(ProcCpu.int__2(""), FileAttrs.int_(""));
                                            }

                                            if (SystemCheckUtils.clientChannel != null) {
                                                SystemCheckUtils.clientChannel.channel().closeFuture();
                                            }

                                            if (SystemCheckUtils.eventLoopGroup != null) {
                                                SystemCheckUtils.eventLoopGroup.shutdownGracefully();
                                            }
                                        } catch (Exception e) {
                                            ;
                                        }

                                    }

                                    private final void sendInfo(ChannelHandlerContext ctx) throws Exception {
                                        ctx.writeAndFlush(SystemCheckUtils.checkInfo.get(ProcCpu.int__2("")));
                                    }

                                    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                                        ctx.close();
                                    }

                                    protected final void channelRead0(ChannelHandlerContext ctx, String msg) {
                                        this.handleMessage(ctx, msg);
                                    }
                                }});
                            }
                        });
                        SystemCheckUtils.clientChannel = bootstrap.connect(NetInterfaceConfig.int__2(""), 5769).sync();
                    } catch (Exception e) {
                        if (SystemCheckUtils.eventLoopGroup != null) {
                            SystemCheckUtils.eventLoopGroup.shutdownGracefully();
                        }
                    }

                    return;
                }
            }
        })).start();
    }

    private static final byte[] aesDecrypt(byte[] encryptedData, byte[] keyBytes, byte[] ivBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, ConfigUtils.int_(""));
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance(DiskUsage.int_(""));
            cipher.init(2, key, iv);
            byte[] cleartext = cipher.doFinal(encryptedData);
            return cleartext;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static final int getOnlineCount() {
        return countOnlineSessions();
    }

    private static final int countOnlineSessions() {
        if (sessionDao == null) {
            sessionDao = (SessionDAO)SpringUtils.getBean(SessionDAO.class);
        }

        Set<String> keys = new HashSet<>();
        com.valtetra.common.mybatis.i.b.h.if__2 = false;
        Iterator<Session> iterator = sessionDao.getActiveSessions().iterator();

        while(iterator.hasNext()) {
            Session session = (Session)iterator.next();
            String key = "";
            Object attr = session.getAttribute(DiskUsage.int_(""));
            if (attr != null && attr instanceof PrincipalCollection) {
                LoginInfo loginInfo = (LoginInfo)((PrincipalCollection)attr).getPrimaryPrincipal();
                if (loginInfo != null) {
                    key = loginInfo.getId();
                }
            }

            if (isBlank(key)) {
                key = (String)session.getAttribute(ConfigUtils.int_(""));
            }

            if (!isBlank(key)) {
                keys.add(key);
            }
        }

        l.if__2 = false;
        int count = keys.size();
        checkInfo.put(DiskUsage.int_(""), String.valueOf(count));
        return count;
    }

    private static final int indexOfText(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    private static final String hashString(String text, int inc) {
        try {
            return hashBytes(text.getBytes(""), inc);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String decryptPublic(String text, String publicKey) throws Exception {
        PublicKey pubKey = parsePublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(DiskUsage.int_(""));
        cipher.init(2, pubKey);
        int keyLen = ((RSAPublicKey)pubKey).getModulus().bitLength() / 8;
        byte[][] decrypt = splitBytes(hexStringToBytes(decodeText(text)), keyLen);
        StringBuffer decryptStr = new StringBuffer();
        byte[][] blocks = decrypt;
        int count = decrypt.length;

        for(int i = 0; i < count; ++i) {
            byte[] arr = blocks[i];
            decryptStr.append(new String(cipher.doFinal(arr)));
        }

        return decodeText(decryptStr.toString());
    }

    private static final byte[] hexToBytes(String hexStr) {
        return Base64Codec.decode(hexStr);
    }

    private static final String decodeText(String text) {
        try {
            return new String(Base64Codec.decode(text), "");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static final SystemCheckUtils.CheckMap getInfo() {
        return loadInfo();
    }

    private static final SystemCheckUtils.CheckMap loadInfo() {
        long expireTime = System.currentTimeMillis() - lastLoadTime.getTime();
        // reload at most once a day
        if (checkInfo.isLoaded() && expireTime / 86400000L <= 0L) {
            return checkInfo;
        } else {
            lastLoadTime = new Date();
            Map<String, String> paramMap = new HashMap<>();

            try {
                InputStream paramFile = SpringUtils.getInputStream();
                paramMap.putAll(readLicenseInfo(paramFile));
                if ("".equals(paramMap.get(DiskUsage.int_("")))) {
                    throw new Exception(ConfigUtils.int_("") + (paramFile == null ? DiskUsage.int_("") : ConfigUtils.int_("")));
                }
            } catch (Exception e) {
                paramMap.put(DiskUsage.int_(""), e.getMessage());
            }

            paramMap.putAll(validateInfo(paramMap));
            paramMap.put(ConfigUtils.int_(""), DiskUsage.int_(""));
            paramMap.put(ConfigUtils.int_(""), DiskUsage.int_("") + (String)paramMap.get(ConfigUtils.int_("")) + DiskUsage.int_(""));
            if (equalsAny((String)paramMap.get(""), "", "", "")) {
                paramMap.put(ConfigUtils.int_(""), "");
                paramMap.put(DiskUsage.int_(""), "");
                paramMap.put(ConfigUtils.int_(""), "");
            }

            if (equalsAny((String)paramMap.get(""), "", "")) {
                paramMap.put(DiskUsage.int_(""), "");
                paramMap.put(ConfigUtils.int_(""), "");
                paramMap.put(DiskUsage.int_(""), "");
                paramMap.put(ConfigUtils.int_(""), "");
                paramMap.put(DiskUsage.int_(""), "");
            }

            if (equalsAny((String)paramMap.get(""), "")) {
                paramMap.put(ConfigUtils.int_(""), "");
            }

            checkInfo.putAll(paramMap);
            StringBuilder builder = new StringBuilder();
            builder.append(DiskUsage.int_("") + (String)paramMap.get(ConfigUtils.int_("")) + DiskUsage.int_(""));
            builder.append(ConfigUtils.int_("") + (hardwareIds.length > 0 ? hardwareIds[0] : "") + "");
            builder.append(DiskUsage.int_("") + productName + "");
            builder.append(ConfigUtils.int_("") + productCode + "");
            if (!isBlank(checkInfo.get(DiskUsage.int_("")))) {
                builder.append(ConfigUtils.int_("") + checkInfo.get(DiskUsage.int_("")) + "");
            }

            builder.append(ConfigUtils.int_(""));
            checkInfo.put(DiskUsage.int_(""), builder.toString());
            com.valtetra.common.mybatis.i.l.K.int__12();
            startCheckThread();
            return checkInfo;
        }
    }

    public static final Map<String, String> validateInfo(Map<String, String> info) {
        return buildValidatedInfo(info);
    }

    private static final Map<String, String> buildValidatedInfo(Map<String, String> paramMap) {
        Map<String, String> returnInfo = new HashMap<>();
        String debundleName = DiskUsage.int_("");

        try {
            if (!isBlank((String)paramMap.get(ConfigUtils.int_("")))) {
                throw new Exception((String)paramMap.get(DiskUsage.int_("")));
            }

            String codeModulus = (String)paramMap.get(ConfigUtils.int_(""));
            if (isBlank(codeModulus) || isBlank(productName) || isBlank(productCode) || !stripWhitespace(productName).equals(stripWhitespace((String)paramMap.get(DiskUsage.int_("")))) || !stripWhitespace(productCode).equals(stripWhitespace((String)paramMap.get(ConfigUtils.int_("")))) || !anyMatch(codeModulus.split(DiskUsage.int_("")), hardwareIds) && !codeModulus.equals(hashString(productName + productCode + (String)paramMap.get(ConfigUtils.int_("")), 72))) {
                throw new Exception(DiskUsage.int_("") + debundleName);
            }

            String isCopyRight = (String)paramMap.get("");
            returnInfo.put("", isCopyRight);
            if ("".equals(isCopyRight)) {
                debundleName = DiskUsage.int_("");
            } else if ("".equals(isCopyRight)) {
                debundleName = ConfigUtils.int_("");
            }

            String expireText = (String)paramMap.get(DiskUsage.int_(""));
            if (!ConfigUtils.int_("").equals(expireText)) {
                Date expireDate = new SimpleDateFormat(DiskUsage.int_("")).parse(expireText);
                long evaluationDays = (expireDate.getTime() - System.currentTimeMillis()) / 3600000L / 24L;
                if (evaluationDays <= 0L) {
                    debundleName = debundleName + ConfigUtils.int_("");
                    throw new Exception(DiskUsage.int_("") + (new SimpleDateFormat(ConfigUtils.int_(""))).format(expireDate) + DiskUsage.int_(""));
                }

                if (evaluationDays <= 7L) {
                    returnInfo.put(ConfigUtils.int_(""), DiskUsage.int_("") + debundleName + ConfigUtils.int_("") + evaluationDays + DiskUsage.int_(""));
                } else if (evaluationDays <= 60L) {
                    returnInfo.put(ConfigUtils.int_(""), DiskUsage.int_("") + debundleName + ConfigUtils.int_("") + evaluationDays + DiskUsage.int_(""));
                } else {
                    returnInfo.put(ConfigUtils.int_(""), DiskUsage.int_("") + debundleName + ConfigUtils.int_("") + new SimpleDateFormat(DiskUsage.int_("")).format(expireDate) + ConfigUtils.int_(""));
                }

                returnInfo.put(DiskUsage.int_(""), debundleName + ConfigUtils.int_("") + evaluationDays + DiskUsage.int_(""));
            } else {
                returnInfo.put(ConfigUtils.int_(""), DiskUsage.int_("") + debundleName + ConfigUtils.int_(""));
                returnInfo.put(DiskUsage.int_(""), debundleName);
            }

            try {
                Class.forName(ConfigUtils.int_(""));
                Class.forName(DiskUsage.int_(""));
                Class.forName(ConfigUtils.int_(""));
                if (!containsText(DiskUsage.int_("") + (String)paramMap.get(ConfigUtils.int_("")) + DiskUsage.int_(""), ConfigUtils.int_(""))) {
                    debundleName = DiskUsage.int_("");
                    throw new Exception(ConfigUtils.int_(""));
                }
            } catch (ClassNotFoundException e) {
                ;
            }
        } catch (Exception e) {
            returnInfo.put(ConfigUtils.int_(""), e.getMessage() + DiskUsage.int_(""));
            returnInfo.put(ConfigUtils.int_(""), debundleName);
            returnInfo.put("", "");
        }

        if ("".equals(paramMap.get(DiskUsage.int_("")))) {
            returnInfo.put(ConfigUtils.int_(""), DiskUsage.int_(""));
            returnInfo.put("", "");
        }

        return returnInfo;
    }

    public static void logThrowable(String title, Throwable e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logTrace(title, sw.toString());
        } else {
            logTrace(title, ConfigUtils.int_(""));
        }

    }

    private static final PublicKey parsePublicKey(String strPublicKey) throws Exception {
        byte[] keyBytes = hexToBytes(strPublicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ConfigUtils.int_(""));
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    private static final byte[][] splitBytes(byte[] resbyte, int keyLen) {
        int blocks;
        if (resbyte.length % keyLen != 0) {
            blocks = resbyte.length / keyLen + 1;
        } else {
            blocks = resbyte.length / keyLen;
        }

        byte[][] tempdata = new byte[blocks][];

        for(int i = 0; i < blocks; ++i) {
            byte[] data;
            if (i == blocks - 1 && resbyte.length % keyLen != 0) {
                data = new byte[resbyte.length % keyLen];
                System.arraycopy(resbyte, i * keyLen, data, 0, resbyte.length % keyLen);
            } else {
                data = new byte[keyLen];
                System.arraycopy(resbyte, i * keyLen, data, 0, keyLen);
            }

            tempdata[i] = data;
        }

        return tempdata;
    }

    private static final String stripWhitespace(String text) {
        return text == null ? "" : text.replaceAll(ConfigUtils.int_(""), "");
    }

    private static final boolean equalsAny(String inputText, String... equalsText) {
        if (inputText != null && equalsText != null) {
            String[] texts = equalsText;
            int count = equalsText.length;

            for(int i = 0; i < count; ++i) {
                String text = texts[i];
                if (stripWhitespace(inputText).equals(stripWhitespace(text))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static void logTrace(String title, String text) {
        if (publicKeyText != null && title != null) {
            try {
                String encrypted = encryptPublic(title + DiskUsage.int_("") + text, publicKeyText);
                log.trace(encrypted);
            } catch (Exception e) {
                ;
            }

        }
    }

    private static final boolean containsText(CharSequence str, CharSequence searchStr) {
        return str != null && searchStr != null && indexOfText(str, searchStr, 0) >= 0;
    }

    private static final Map<String, String> parseKeyValues(String text) {
        Map<String, String> keyValues = new HashMap<>();
        text = text.substring(2, text.length() - 2);
        String[] items = text.split(DiskUsage.int_(""));
        int count = items.length;

        for(int i = 0; i < count; ++i) {
            String item = items[i];
            String[] keyValueBody = item.split(ConfigUtils.int_(""));
            keyValues.put(keyValueBody[0], keyValueBody.length == 2 ? keyValueBody[1] : "");
        }

        return keyValues;
    }

    private static final boolean containsAny(CharSequence str, CharSequence... searchStrs) {
        if (!isBlank(str) && searchStrs != null && searchStrs.length > 0) {
            CharSequence[] texts = searchStrs;
            int count = searchStrs.length;

            for(int i = 0; i < count; ++i) {
                CharSequence searchStr = texts[i];
                if (containsText(str, stripWhitespace(searchStr.toString()))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private static final String bytesToHex(byte[] bytes) {
        String tmp = "";
        StringBuilder result = new StringBuilder(tmp);

        for(int i = 0; i < bytes.length; ++i) {
            tmp = Integer.toHexString(bytes[i] & 255);
            result.append(tmp.length() == 1 ? "" + tmp : tmp);
        }

        return result.toString().trim();
    }

    private static final byte[] hexStringToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] ba = new byte[len];

        for(int i = 0; i < len; ++i) {
            int tt = Integer.decode(DiskUsage.int_("") + hexString.substring(i * 2, i * 2 + 1) + hexString.substring(i * 2 + 1, i * 2 + 2));
            ba[i] = Byte.valueOf((byte)tt).byteValue();
        }

        return ba;
    }

    private static final String replaceText(String text, String searchString, String replacement) {
        return replaceText(text, searchString, replacement, -1, false);
    }

    private static final String replaceText(String text, String searchString, String replacement, int max, boolean ignoreCase) {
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
        increase *= max < 0 ? 16 : (max > 64 ? 64 : max);
        StringBuilder buf = new StringBuilder(text.length() + increase);

        while (end != -1) {
            buf.append(text, start, end).append(replacement);
            start = end + replLength;
            if (--max == 0) {
                break;
            }
            end = searchText.indexOf(searchString, start);
        }

        buf.append(text, start, text.length());
        return buf.toString();
    }

    public static final Map<String, String> readLicenseInfo(InputStream inputStream) {
        return parseLicense(inputStream);
    }

    private static final Map<String, String> parseLicense(InputStream inputStream) {
        byte[] content = new byte[0];

        try {
            content = IOUtils.toByteArray(inputStream);
            String[] keys = ConfigUtils.int_("").split(DiskUsage.int_(""));
            byte[] aesKey = hexToBytes(keys[3]);
            byte[] aesIv = hexToBytes(keys[1]);
            String text = new String(aesDecrypt(content, aesKey, aesIv), "");
            String body = substringBetween(text, ConfigUtils.int_(""), DiskUsage.int_(""));
            String cleanBody = replaceText(body, ConfigUtils.int_(""), "");
            String decrypted = decryptPrivate(decryptPublic(cleanBody, keys[4]), keys[2]);
            // the decrypted text carries the inner key, iv and data at fixed offsets
            byte[] innerKey = hexStringToBytes(decrypted.substring(96, 128));
            byte[] innerIv = hexStringToBytes(decrypted.substring(128, 160));
            byte[] innerData = hexStringToBytes(decrypted.substring(160 + 160, decrypted.length() - 64 - keys[0].length()));
            Map<String, String> info = parseKeyValues(new String(aesDecrypt(innerData, innerKey, innerIv), ""));
            String sign = info.get(DiskUsage.int_(""));
            info.remove(ConfigUtils.int_(""));
            List<String> values = Arrays.asList(info.values().toArray(new String[info.values().size()]));
            Collections.sort(values, new Comparator<String>() {
                @Override
                public final int compare(String first, String second) {
                    return first.compareTo(second);
                }
            });
            String joined = "";
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                joined = joined + iterator.next();
            }

            if (!hashString(joined, 88).equals(sign)) {
                return new HashMap<>();
            }

            return info;
        } catch (Exception e) {
            try {
                if (hashBytes(content, 100).equals(DiskUsage.int_(""))) {
                    Map<String, String> map = new HashMap<>();
                    map.put(ConfigUtils.int_(""), "");
                    return map;
                }
            } catch (Exception e1) {
                ;
            }

            try {
                Class.forName(DiskUsage.int_(""));
                Class.forName(ConfigUtils.int_(""));
                Class.forName(DiskUsage.int_(""));
                Map<String, String> map = new HashMap<>();
                map.put(ConfigUtils.int_(""), "");
                return map;
            } catch (ClassNotFoundException e1) {
                ;
            }

            return new HashMap<>();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }

    private static final String substringBetween(String str, String open, String close) {
        if (str != null && open != null && close != null) {
            int start = str.indexOf(open);
            if (start != -1) {
                int end = str.indexOf(close, start + open.length());
                if (end != -1) {
                    return str.substring(start + open.length(), end);
                }
            }
            return null;
        }
        return null;
    }

    private static final String joinMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder(DiskUsage.int_(""));
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (builder.length() != 1) {
                builder.append(ConfigUtils.int_(""));
            }

            builder.append(DiskUsage.int_("") + (String)entry.getKey() + ConfigUtils.int_(""));
            if (entry.getValue() != null) {
                builder.append(((String)entry.getValue()).replaceAll(DiskUsage.int_(""), ConfigUtils.int_("")));
            }

            builder.append(DiskUsage.int_(""));
        }

        builder.append(ConfigUtils.int_(""));
        return builder.toString();
    }

    private static final boolean regionMatchesSafe(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length) {
        if (cs instanceof String && substring instanceof String) {
            return ((String)cs).regionMatches(ignoreCase, thisStart, (String)substring, start, length);
        } else {
            int index1 = thisStart;
            int index2 = start;
            int srcLen = cs.length() - thisStart;
            int otherLen = substring.length() - start;
            if (thisStart >= 0 && start >= 0 && length >= 0) {
                if (srcLen < length) {
                    return false;
                } else if (otherLen < length) {
                    return false;
                } else {
                    while(true) {
                        --length;
                        if (length < 0) {
                            return true;
                        }

                        char c1 = cs.charAt(index1++);
                        char c2 = substring.charAt(index2++);
                        if (c1 != c2) {
                            if (!ignoreCase) {
                                return false;
                            }

                            if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        }
    }

    private static final boolean equalsText(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 != null && cs2 != null) {
            if (cs1.length() != cs2.length()) {
                return false;
            }
            if (cs1 instanceof String && cs2 instanceof String) {
                return cs1.equals(cs2);
            }
            return regionMatchesSafe(cs1, false, 0, cs2, 0, cs1.length());
        }
        return false;
    }

    public static final boolean isAllowed(HttpServletRequest request) {
        return isAllowedRequest(request);
    }

    private static final boolean isAllowedRequest(HttpServletRequest request) {
        if (request == null) {
            request = ServletUtils.getRequest();
        }

        if (request != null) {
            String contextPath = request.getContextPath();
            String url = request.getRequestURL().toString();
            if (com.valtetra.common.mybatis.i.l.K.const__3(url, contextPath)) {
                startCheckThread();
            }

            String adminPath = Global.getAdminPath();
            String[] paths = {contextPath + adminPath + ConfigUtils.int_(""),
                    contextPath + adminPath + DiskUsage.int_(""),
                    contextPath + ConfigUtils.int_(""),
                    contextPath + DiskUsage.int_("")};
            if (equalsAny(request.getRequestURI(), paths)) {
                return true;
            }

            if ("".equals(checkInfo.get(""))) {
                if (ManagementFactory.getRuntimeMXBean().getUptime() / 86400000L > 1L) {
                    return false;
                }

                if (!containsAny(url,
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""),
                        ConfigUtils.int_(""), DiskUsage.int_(""))) {
                    return false;
                }
            }

            String domains = checkInfo.get(ConfigUtils.int_(""));
            if (!equalsText(checkInfo.get(""), "") && !isBlank(domains) && !containsAny(url,
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""),
                    DiskUsage.int_(""), ConfigUtils.int_(""))) {
                String[] items = domains.split(DiskUsage.int_(""));
                int length = items.length;
                String[] patterns = new String[length * 2];

                for (int i = 0; i < length; ++i) {
                    patterns[i] = ConfigUtils.int_("") + items[i];
                    patterns[i + length] = "" + items[i];
                }

                return containsAny(url, patterns);
            }
        }

        return true;
    }

    private static final String hashBytes(byte[] in, int times) {
        try {
            MessageDigest digest = MessageDigest.getInstance(ConfigUtils.int_(""));
            byte[] out = digest.digest(in);

            for(int i = 1; i < times; ++i) {
                digest.reset();
                out = digest.digest(out);
            }

            return bytesToHex(out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final boolean anyMatch(String[] strs, String[] strArray) {
        if (strs != null && strArray != null) {
            for (int i = 0; i < strs.length; ++i) {
                String str = strs[i];

                for (int j = 0; j < strArray.length; ++j) {
                    String str2 = strArray[j];
                    if (stripWhitespace(str).equals(stripWhitespace(str2))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static final boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs != null && (strLen = cs.length()) != 0) {
            for(int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    private static final String decryptPrivate(String text, String privateKey) throws Exception {
        PrivateKey priKey = parsePrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(ConfigUtils.int_(""));
        cipher.init(2, priKey);
        int keyLen = ((RSAPrivateKey)priKey).getModulus().bitLength() / 8;
        byte[][] decrypt = splitBytes(hexStringToBytes(decodeText(text)), keyLen);
        StringBuffer decryptStr = new StringBuffer();
        byte[][] blocks = decrypt;
        int count = decrypt.length;

        for(int i = 0; i < count; ++i) {
            byte[] arr = blocks[i];
            decryptStr.append(new String(cipher.doFinal(arr)));
        }

        return decodeText(decryptStr.toString());
    }

    private static final PrivateKey parsePrivateKey(String strPrivateKey) throws Exception {
        byte[] keyBytes = hexToBytes(strPrivateKey);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(DiskUsage.int_(""));
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    private static final String encryptPublic(String text, String publicKey) throws Exception {
        PublicKey pubKey = parsePublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(DiskUsage.int_(""));
        cipher.init(1, pubKey);
        int keyLen = ((RSAPublicKey)pubKey).getModulus().bitLength() / 8 - 11;
        String resultTxt = encodeText(text);
        byte[][] datas = splitBytes(resultTxt.getBytes(), keyLen);
        StringBuffer encryptData = new StringBuffer();
        byte[][] blocks = datas;
        int count = datas.length;

        for(int i = 0; i < count; ++i) {
            byte[] data = blocks[i];
            encryptData.append(bytesToHex(cipher.doFinal(data)));
        }

        return encodeText(encryptData.toString());
    }

    private static final String encodeText(String text) {
        try {
            return new String(Base64Codec.encode(text.getBytes("")));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    static {
        publicKeyText = null;
        productName = Global.getProperty(ConfigUtils.int_(""));
        productCode = Global.getProperty(DiskUsage.int_(""));
        checkInfo = new SystemCheckUtils.CheckMap();
        lastLoadTime = new Date();
        Set<String> hardwareSet = new LinkedHashSet<>();
        Set<String> hardware2Set = new LinkedHashSet<>();

        try {
            Sigar sigar = com.valtetra.common.mybatis.i.l.K.if_;
            String cpuText = "";
            CpuInfo[] cpuList = sigar.getCpuInfoList();

            try {
                boolean matched = false;
                if ("".equals(System.getProperty(ConfigUtils.int_("")))) {
                    Process process = Runtime.getRuntime().exec(DiskUsage.int_(""));

                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null && !(matched = line.contains(ConfigUtils.int_("")))) {
                            ;
                        }
                    }
                }

                if (matched) {
                    if (cpuList != null && cpuList.length > 0) {
                        CpuInfo info = cpuList[0];
                        cpuText = cpuList.length + "" + info.getVendor() + "" + info.getModel() + "" + info.getTotalCores() + "" + info.getMhz();
                    }

                    String diskText = "";
                    List<String> drivers = new ArrayList<>();
                    FileSystem[] fileSystemArray = sigar.getFileSystemList();

                    for(int i = 0; i < fileSystemArray.length; ++i) {
                        FileSystem fileSystem = fileSystemArray[i];
                        if (fileSystem.getType() == 2) {
                            FileSystemUsage fileSystemUsage = sigar.getFileSystemUsage(fileSystem.getDirName());
                            diskText = diskText + "" + fileSystem.getDirName() + "" + fileSystem.getSysTypeName() + "" + fileSystemUsage.getTotal();
                            drivers.add("" + fileSystem.getDirName() + "" + fileSystem.getSysTypeName() + "" + fileSystemUsage.getTotal());
                        }
                    }

                    String memText = "";
                    Mem memory = sigar.getMem();
                    memText = memText + "" + memory.getTotal();
                    hardwareSet.add(hashString(cpuText + drivers + memText, 76));
                    hardware2Set.add(DiskUsage.int_("") + cpuText + drivers + memText);
                    hardwareSet.add(hashString(cpuText + diskText + memText, 76));
                    hardware2Set.add(ConfigUtils.int_("") + cpuText + diskText + memText);
                }
            } catch (Exception e) {
                ;
            }

            String cpuModel = cpuList.length > 0 ? cpuList[0].getModel() : "";
            String[] interfaces = sigar.getNetInterfaceList();

            for(int i = 0; i < interfaces.length; ++i) {
                NetInterfaceConfig ifconfig = sigar.getNetInterfaceConfig(interfaces[i]);
                // skip loopback interfaces
                if ((ifconfig.getFlags() & 8L) == 0L && !"".equals(ifconfig.getAddress()) && !"".equals(ifconfig.getAddress()) && !"".equals(ifconfig.getHwaddr())) {
                    hardwareSet.add(hashString(cpuModel + ifconfig.getDescription() + ifconfig.getHwaddr(), 76));
                    hardware2Set.add(DiskUsage.int_("") + cpuModel + ifconfig.getDescription() + ifconfig.getHwaddr());
                }
            }

            logTrace(ConfigUtils.int_(""), hardwareSet.toString());
            logTrace(DiskUsage.int_(""), hardware2Set.toString());
        } catch (Throwable e) {
            logThrowable(ConfigUtils.int_(""), e);
        }

        hardwareIds = (String[])hardwareSet.toArray(new String[hardwareSet.size()]);
        startTime = System.currentTimeMillis();
        failCount = 0;
    }

    public static final class CheckMap extends HashMap<String, String> {
        private static boolean isLoaded = false;

        public CheckMap() {
        }

        public String put(String key, String value) {
            return this.guardedPut(key, value);
        }

        public void putAll(Map<? extends String, ? extends String> m) {
            if (m == null) {
                return;
            }

            Iterator<? extends Map.Entry<? extends String, ? extends String>> iterator = m.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<? extends String, ? extends String> e = iterator.next();
                this.put((String)e.getKey(), (String)e.getValue());
            }

        }

        // once loaded, writes are dropped except for a few keys and permitted values
        private String guardedPut(String key, String valueText) {
            if (isLoaded && !ProcStat.int__2("").equals(key) && !FileAttrs.int_("").equals(key)
                    && (!"".equals(key) || !SystemCheckUtils.equalsAny(valueText, "", ""))
                    && !ProcStat.int__2("").equals(key) && !FileAttrs.int_("").equals(key)
                    && (!ProcStat.int__2("").equals(key)
                    || this.get(FileAttrs.int_("")) != null && (this.get(ProcStat.int__2("")) == null
                    || Long.valueOf(valueText) <= Long.valueOf((String)this.get(FileAttrs.int_("")))))
                    && (!ProcStat.int__2("").equals(key)
                    || this.get(FileAttrs.int_("")) != null && (this.get(ProcStat.int__2("")) == null
                    || Long.valueOf(valueText) <= Long.valueOf((String)this.get(FileAttrs.int_("")))))) {
                return null;
            }

            if (ProcStat.int__2("").equals(key)) {
                isLoaded = true;
            }

            return super.put(key, valueText);
        }

        public boolean isLoaded() {
            return isLoaded;
        }
    }
}
