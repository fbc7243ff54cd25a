/*
 * Provides SM2 public-key operations on top of Bouncy Castle: key-pair generation, encryption and
 * decryption through SM2Engine, and signing and verification through the JCA Signature API. Keys
 * travel as Base64 text. genKeys produces them, and toPublicKey and toPrivateKey parse them back
 * into the key objects that the other methods take. The String overloads read text as UTF-8 and
 * write binary output as Base64 or hex according to STORE_BASE64. A ciphertext or signature
 * therefore has to be read back under the same setting that wrote it. Key strings are Base64
 * whatever that flag says.
 */
package com.valtetra.common.codec;

import com.valtetra.common.io.PropertiesUtils;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.shiro.realms.iIiiIiiIiIii;
import com.valtetra.common.shiro.realms.iiiiIiiIiIII;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * SM2国密算法工具
 * 
 */
public class SM2Utils {

	/**
	 * SM2 is the algorithm name given to KeyPairGenerator. EC is both the curve name given to
	 * ECGenParameterSpec and the KeyFactory algorithm used to parse keys, so generated keys and
	 * parsed keys must agree on it.
	 */
	private static final String SM2 = ""; // 生成算法
	private static final String EC = ""; // 生成算法

	/**
	 * Both sign and verify pass this object identifier string to Signature.getInstance, so a
	 * signature made by one is checked by the other under the same scheme.
	 */
	private static final String algorithm = GMObjectIdentifiers.sm2sign_with_sm3.toString();

	/**
	 * This value is read once in a static final initializer. A change to the property takes effect
	 * only when the class is loaded again.
	 */
	private static final boolean STORE_BASE64 = PropertiesUtils.getInstance()
			.getPropertyToBoolean(iIiiIiiIiIii.true_(""), ""); // Base64或16进制

	/**
	 * SM2生成密钥对
	 */
	private static String[] generateKeyPairStrings() {
		// The result is a two-element array. Index 0 holds the Base64 of the X.509-encoded public
		// key and index 1 holds the Base64 of the PKCS#8-encoded private key, which are the inputs
		// toPublicKey and toPrivateKey expect.
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(SM2, new BouncyCastleProvider());
			ECGenParameterSpec spec = new ECGenParameterSpec(EC);
			keyGen.initialize(spec);
			keyGen.initialize(spec, new SecureRandom());

			KeyPair keyPair = keyGen.generateKeyPair();

			PrivateKey priv = keyPair.getPrivate();
			PublicKey pub = keyPair.getPublic();
			return new String[] { EncodeUtils.encodeBase64(pub.getEncoded()),
					EncodeUtils.encodeBase64(priv.getEncoded()) };
		} catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
			// The checked lookup and parameter exceptions are rethrown unchecked, so callers of
			// genKeys declare nothing.
			throw new RuntimeException(e);
		}
	}

	static {
		// Registers the provider process-wide so that the by-name provider lookups in sign and
		// verify can resolve it. Security.addProvider does nothing more if the provider is already
		// installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Casts the key to BCECPrivateKey, so only Bouncy Castle EC keys such as those from
	 * toPrivateKey work here. It rebuilds the domain parameters from curve, G and N and pairs them
	 * with the private scalar D. The input must be in the layout that encryptBlock produces, since
	 * both use a default-constructed SM2Engine.
	 */
	private static byte[] decryptBlock(byte[] sourceData, PrivateKey privateKey) {
		SM2Engine engine = new SM2Engine();
		BCECPrivateKey privateKeyInternal = (BCECPrivateKey) privateKey;
		ECParameterSpec ecParameterSpec = privateKeyInternal.getParameters();
		ECDomainParameters domainParameters = new ECDomainParameters(ecParameterSpec.getCurve(), ecParameterSpec.getG(),
				ecParameterSpec.getN());
		// 创建参数BCECPrivateKey
		ECPrivateKeyParameters ecPrivateKeyParameters = new ECPrivateKeyParameters(privateKeyInternal.getD(),
				domainParameters);
		engine.init(false, ecPrivateKeyParameters);
		try {
			return engine.processBlock(sourceData, 0, sourceData.length);
		} catch (InvalidCipherTextException e) {
			// A wrong key or altered ciphertext surfaces as InvalidCipherTextException, which is
			// rethrown unchecked.
			throw ExceptionUtils.unchecked(e);
		}
	}

	public static String[] genKeys() {
		return generateKeyPairStrings();
	}

	/**
	 * 验签
	 */
	public static boolean verify(byte[] sourceData, PublicKey publicKey, byte[] signData)  {
		// Returns false when the signature does not match. A malformed signature encoding or an
		// unusable key is thrown as a RuntimeException instead.
		try {
			Signature signature = Signature.getInstance(algorithm, iiiiIiiIiIII.true__2(""));
			signature.initVerify(publicKey);
			signature.update(sourceData);
			return signature.verify(signData);
		} catch (NoSuchAlgorithmException | SignatureException | NoSuchProviderException | InvalidKeyException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 使用公钥验证签名
	 * 
	 * @param text      目标文本
	 * @param publicKey 公钥
	 * @param signature 签名（Base64或16进制）
	 * @return 是否有效
	 */
	public static boolean verify(String text, PublicKey publicKey, String signature)  {
		// The signature text is decoded with the same format flag that sign(String, PrivateKey)
		// used to encode it.
		if (STORE_BASE64) {
			return verify(text.getBytes(StandardCharsets.UTF_8), publicKey, EncodeUtils.decodeBase64(signature));
		} else {
			return verify(text.getBytes(StandardCharsets.UTF_8), publicKey, EncodeUtils.decodeHex(signature));
		}
	}

	/**
	 * Takes the public point Q and the curve, G and N domain parameters from a Bouncy Castle EC
	 * public key for the engine.
	 */
	private static byte[] encryptBlock(byte[] sourceData, PublicKey publicKey) {
		// 获取公钥参数
		ECPublicKeyParameters ecPublicKeyParameters = null;
		if (publicKey instanceof BCECPublicKey) {
			BCECPublicKey bcecPublicKey = (BCECPublicKey) publicKey;
			ECParameterSpec ecParameterSpec = bcecPublicKey.getParameters();
			ECDomainParameters ecDomainParameters = new ECDomainParameters(ecParameterSpec.getCurve(),
					ecParameterSpec.getG(), ecParameterSpec.getN());
			ecPublicKeyParameters = new ECPublicKeyParameters(bcecPublicKey.getQ(), ecDomainParameters);
		}
		SM2Engine engine = new SM2Engine();
		// The first argument true selects encryption. The fresh SecureRandom makes each call
		// produce a different ciphertext for the same plaintext. The output is longer than the
		// input because SM2 adds an encoded curve point and an SM3 hash.
		engine.init(true, new ParametersWithRandom(ecPublicKeyParameters, new SecureRandom()));
		try {
			return engine.processBlock(sourceData, 0, sourceData.length);
		} catch (InvalidCipherTextException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] decode(byte[] data, PrivateKey privateKey) {
		return decryptBlock(data, privateKey);
	}

	/**
	 * Decodes the data from Base64 or hex according to STORE_BASE64, decrypts it, and reads the
	 * plaintext as UTF-8, the reverse of encode(String, PublicKey).
	 */
	public static String decode(String data, PrivateKey privateKey) {
		if (STORE_BASE64) {
			return new String(decode(EncodeUtils.decodeBase64(data), privateKey), StandardCharsets.UTF_8);
		} else {
			return new String(decode(EncodeUtils.decodeHex(data), privateKey), StandardCharsets.UTF_8);
		}
	}

	/**
	 * 公钥字符串转换为PublicKey
	 * 
	 * @param publicKeyText 公钥字符串
	 * @return 公钥
	 */
	public static PublicKey toPublicKey(String publicKeyText) {
		try {
			// Expects index 0 of genKeys, Base64-decoded into an X.509 key spec.
			KeyFactory keyFactory = KeyFactory.getInstance(EC, new BouncyCastleProvider());
			return keyFactory.generatePublic(new X509EncodedKeySpec(EncodeUtils.decodeBase64(publicKeyText)));
		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static String sign(String text, PrivateKey privateKey) {
		if (STORE_BASE64) {
			return EncodeUtils.encodeBase64(sign(text.getBytes(StandardCharsets.UTF_8), privateKey));
		} else {
			return EncodeUtils.encodeHex(sign(text.getBytes(StandardCharsets.UTF_8), privateKey));
		}
	}

	/**
	 * 签名
	 */
	public static byte[] sign(byte[] sourceData, PrivateKey privateKey) {
		try {
			// SM2 signing uses a random per-signature value, so signing the same data twice gives
			// different bytes, and each result verifies.
			Signature signature = Signature.getInstance(algorithm, iIiiIiiIiIii.true_(""));
			signature.initSign(privateKey);
			signature.update(sourceData);
			return signature.sign();
		} catch (NoSuchAlgorithmException | SignatureException | NoSuchProviderException | InvalidKeyException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 字符串转为私钥
	 * 
	 * @param privateKeyText 私钥字符串
	 * @return 私钥
	 */
	public static PrivateKey toPrivateKey(String privateKeyText) {
		try {
			// Expects index 1 of genKeys. A Bouncy Castle EC KeyFactory returns a BCECPrivateKey,
			// which is the type decryptBlock casts to.
			KeyFactory keyFactory = KeyFactory.getInstance(EC, new BouncyCastleProvider());
			return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(EncodeUtils.decodeBase64(privateKeyText)));
		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static String encode(String data, PublicKey publicKey) {
		if (STORE_BASE64) {
			return EncodeUtils.encodeBase64(encode(data.getBytes(StandardCharsets.UTF_8), publicKey));
		} else {
			return EncodeUtils.encodeHex(encode(data.getBytes(StandardCharsets.UTF_8), publicKey));
		}
	}

	public static byte[] encode(byte[] data, PublicKey publicKey) {
		return encryptBlock(data, publicKey);
	}
}
