/*
 * Stand-in for the SSLContext "SSL" of IBM's JSSE provider (see IBMJSSEProvider): every call is handed on
 * to a TLS context of the JDK. A context initialized without key managers (TWGSSLLink passes none) gets
 * a key of its own: a new EC key pair with a self-signed certificate for CN=localhost, made when the
 * context is initialized. The SSL server needs one; consoles accept any certificate (TWGTrustManager).
 */
package com.ibm.jsse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

public final class SSLContextImpl extends SSLContextSpi {

	private final SSLContext jdk;

	public SSLContextImpl() throws NoSuchAlgorithmException {
		jdk = SSLContext.getInstance("TLS");
	}

	protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
		if (km == null)
			km = generatedKeyManagers();
		jdk.init(km, tm, sr);
	}

	/*
	 * Key managers holding a new EC key pair and its self-signed certificate (CN=localhost, valid one year).
	 */
	private static KeyManager[] generatedKeyManagers() throws KeyManagementException {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
			kpg.initialize(256);
			KeyPair kp = kpg.generateKeyPair();
			byte[] name = new X500Principal("CN=localhost").getEncoded();
			byte[] alg = Der(0x30, new byte[] { 6, 8, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 4, 3, 2 }); // ecdsa-with-SHA256
			long now = System.currentTimeMillis();
			SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] validity = Der(0x30, Der(0x17, utc.format(new Date(now - 60000L)).getBytes("US-ASCII")),
					Der(0x17, utc.format(new Date(now + 365L * 86400000L)).getBytes("US-ASCII")));
			// X.509 v1 certificate: serial, signature algorithm, issuer, validity, subject, public key
			byte[] tbs = Der(0x30, Der(2, BigInteger.valueOf(now).toByteArray()), alg, name, validity, name,
					kp.getPublic().getEncoded());
			Signature sig = Signature.getInstance("SHA256withECDSA");
			sig.initSign(kp.getPrivate());
			sig.update(tbs);
			byte[] sigval = sig.sign();
			byte[] bits = new byte[sigval.length + 1];
			System.arraycopy(sigval, 0, bits, 1, sigval.length);
			byte[] der = Der(0x30, tbs, alg, Der(3, bits));
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
			char[] pw = new char[0];
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, pw);
			ks.setKeyEntry("server", kp.getPrivate(), pw, new Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			return kmf.getKeyManagers();
		} catch (IOException | GeneralSecurityException e) {
			throw new KeyManagementException("Cannot make the SSL key: " + e, e);
		}
	}

	/*
	 * One DER element: tag, length, then the contents given (concatenated).
	 */
	private static byte[] Der(int tag, byte[]... contents) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < contents.length; i++)
			body.write(contents[i], 0, contents[i].length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = body.size();
		if (len < 128) {
			out.write(len);
		} else if (len < 256) {
			out.write(0x81);
			out.write(len);
		} else {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len);
		}
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}

	protected SSLSocketFactory engineGetSocketFactory() {
		return jdk.getSocketFactory();
	}

	protected SSLServerSocketFactory engineGetServerSocketFactory() {
		return jdk.getServerSocketFactory();
	}

	protected SSLEngine engineCreateSSLEngine() {
		return jdk.createSSLEngine();
	}

	protected SSLEngine engineCreateSSLEngine(String host, int port) {
		return jdk.createSSLEngine(host, port);
	}

	protected SSLSessionContext engineGetServerSessionContext() {
		return jdk.getServerSessionContext();
	}

	protected SSLSessionContext engineGetClientSessionContext() {
		return jdk.getClientSessionContext();
	}
}
