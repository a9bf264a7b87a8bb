/*
 * Checks PlusTools without a network gateway: key loading, the signed merchant and payment xml,
 * notification handling through an embedded Jetty servlet, and xml parsing. Signatures are checked
 * independently here by decrypting the Base64 sign with the certificate's public key and comparing
 * it to the MD5 of the field string. The notification test forges the gateway's signature the same
 * way with the keystore's private key. The file constants are package-visible so GatewayTest loads
 * the same keys.
 */
package com.fenrotra;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class PlusToolsTest {

	static final String PFX = "src/test/resources/merchant.pfx";
	static final String CER = "src/test/resources/merchant.cer";
	static final String PWD = "123456";

	private static PublicKey publicKey() throws Exception {
		return java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(CER)).getPublicKey();
	}

	private static byte[] md5(String data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
	}

	@Test
	public void keysComeFromPfxAndCer() throws Exception {
		Map<String, String> keys = PlusTools.getCertKey(PFX, PWD, CER);
		Map<String, Object> objs = PlusTools.getCertKeyObj(PFX, PWD, CER);
		RSAPublicKey publicKey = (RSAPublicKey) publicKey();
		// The map's publicCert is Base64 of the whole certificate file without line breaks.
		// getCertKeyObj's publicCert is read with the MIME decoder, which also accepts line
		// breaks. publicCert2 is Base64 of the bare encoded public key.
		assertArrayEquals(Files.readAllBytes(Paths.get(CER)), Base64.getDecoder().decode(keys.get("publicCert")));
		assertArrayEquals(Files.readAllBytes(Paths.get(CER)), Base64.getMimeDecoder().decode((String) objs.get("publicCert")));
		assertArrayEquals(publicKey.getEncoded(), Base64.getDecoder().decode(keys.get("publicCert2")));
		assertEquals(keys.get("publicCert2"), objs.get("publicCert2"));
		PrivateKey privateKey = java.security.KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.get("privateKey"))));
		// Equal moduli show that the PKCS#8 private key belongs to the certificate; the object map
		// holds the same key as a PrivateKey.
		assertEquals(publicKey.getModulus(), ((RSAPrivateKey) privateKey).getModulus());
		assertEquals(privateKey, objs.get("privateKey"));

		// A wrong password gives null from both methods rather than an exception.
		assertNull(PlusTools.getCertKey(PFX, "wrong", CER));
		assertNull(PlusTools.getCertKeyObj(PFX, "wrong", CER));
	}

	// sign 用证书公钥解开，应是 signData 的 MD5
	private static void assertSigned(String signData, String sign) throws Exception {
		// Decrypting gives back the raw 16-byte MD5, not a DigestInfo structure, so the signature
		// is the bare digest encrypted with the private key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey());
		assertArrayEquals(md5(signData), cipher.doFinal(Base64.getDecoder().decode(sign)));
	}

	@Test
	public void plugInXmlCarriesFieldsAndSign() throws Exception {
		Map<String, String> keys = PlusTools.getCertKey(PFX, PWD, CER);
		Map<String, String> up = PlusTools.parseXml(PlusTools.plusMerXml("测试商户", "898000000000001", "1001", "20261216120000",
				"100", "测试订单", "20261216130000", "http://127.0.0.1/notify", keys.get("publicCert"), keys.get("privateKey")));
		assertEquals(Conf.UPPAY_REQ, up.get("application"));
		assertEquals("测试商户", up.get("merchantName"));
		assertEquals("http://127.0.0.1/notify", up.get("backEndUrl"));
		assertEquals(keys.get("publicCert"), up.get("merchantPublicCert"));
		// Seven name=value pairs joined by & in this exact order; backEndUrl and the certificate
		// are sent but not signed, and any change of order or fields breaks this check.
		assertSigned("merchantName=测试商户&merchantId=898000000000001&merchantOrderId=1001&merchantOrderTime=20261216120000"
				+ "&merchantOrderAmt=100&merchantOrderDesc=测试订单&transTimeout=20261216130000", up.get("sign"));

		Map<String, String> pay = PlusTools.parseXml(PlusTools.payXml("898000000000001", "1001", "20261216120000",
				keys.get("publicCert"), keys.get("privateKey")));
		assertEquals("LanchPay.Req", pay.get("application"));
		assertEquals("1001", pay.get("merchantOrderId"));
		assertSigned("merchantId=898000000000001&merchantOrderId=1001&merchantOrderTime=20261216120000", pay.get("sign"));

		// A key string that does not yield a usable private key makes payXml return an empty
		// string instead of throwing.
		assertEquals("", PlusTools.payXml("898000000000001", "1001", "20261216120000", keys.get("publicCert"), "bm90IGEga2V5"));
	}

	// 商户后台通知地址
	public static class NotifyServlet extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String xml = PlusTools.getXml(request);
			// The answer carries success only if the signature verifies against the certificate
			// file; in either case notifyXml writes the reply to the response.
			PlusTools.notifyXml(xml, PlusTools.checkSign(xml, CER) ? Conf.MERCHANT_SUCCEED : Conf.MERCHANT_FAILURE, response);
		}
	}

	private static String post(URL url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		for (int c = in.read(); c != -1; c = in.read()) {
			out.write(c);
		}
		return out.toString("UTF-8");
	}

	// 本进程里指向 file 的打开句柄数
	private static int openHandles(String file) throws IOException {
		int n = 0;
		// Needs a /proc file system as on Linux; each entry is a symbolic link to whatever that
		// descriptor has open.
		for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).equals(Paths.get(file).toAbsolutePath()) ? 1 : 0;
			} catch (IOException e) {
				// 列出后已关闭
			}
		}
		return n;
	}

	@Test
	public void notificationIsCheckedAndAnswered() throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("transType", "01");
		fields.put("merchantId", "898000000000001");
		fields.put("merchantOrderId", "1001");
		fields.put("merchantOrderAmt", "100");
		fields.put("setlAmt", "100");
		fields.put("cupsQid", "201612160001");
		fields.put("respCode", "0000");
		// 网关的签名：按 notifyKey 的顺序，缺的字段取空值
		String signData = "";
		String xml = "";
		// Order comes from Conf.notifyKey, not from the map. A key absent from fields still adds
		// "&key=" to signData but adds no element to the xml, and substring(1) later drops the
		// leading &.
		for (String key : Conf.notifyKey) {
			String value = fields.containsKey(key) ? fields.get(key) : "";
			signData += "&" + key + "=" + value;
			xml += fields.containsKey(key) ? "<" + key + ">" + value + "</" + key + ">" : "";
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The private key from the keystore stands for the gateway's, so checkSign against the
		// same certificate file accepts this signature.
		cipher.init(Cipher.ENCRYPT_MODE, (PrivateKey) PlusTools.getCertKeyObj(PFX, PWD, CER).get("privateKey"));
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"TransNotify.Req\" version=\"1.1.0\">" + xml
				+ "<sign>" + Base64.getEncoder().encodeToString(cipher.doFinal(md5(signData.substring(1)))) + "</sign></upomp>";

		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(NotifyServlet.class, "/notify");
		server.setHandler(context);
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getURI().getPort() + "/notify");
			Map<String, String> answer = PlusTools.parseXml(post(url, xml));
			assertEquals(Conf.TRANSNOTIFY_RSP, answer.get("application"));
			assertEquals("01", answer.get("transType"));
			assertEquals("898000000000001", answer.get("merchantId"));
			assertEquals("1001", answer.get("merchantOrderId"));
			assertEquals(Conf.MERCHANT_SUCCEED, answer.get("respCode"));

			// The altered amount no longer matches the signed digest, so the servlet must answer
			// MERCHANT_FAILURE. This relies on setlAmt being one of the notifyKey fields.
			String tampered = xml.replace("<setlAmt>100</setlAmt>", "<setlAmt>1</setlAmt>");
			assertEquals(Conf.MERCHANT_FAILURE, PlusTools.parseXml(post(url, tampered)).get("respCode"));

			// 每次验签后证书文件都已关闭
			int open = openHandles(CER);
			assertTrue(PlusTools.checkSign(xml, CER));
			assertTrue(openHandles(CER) <= open);
		} finally {
			server.stop();
		}
	}

	@Test
	public void notifyAnswerTextAndParseXml() {
		String xml = "<upomp application=\"TransNotify.Req\" version=\"1.1.0\"><transType>01</transType>"
				+ "<merchantId>898000000000001</merchantId><merchantOrderId>1001</merchantOrderId></upomp>";
		// The string overload copies the request's fields into a TransNotify response with the
		// given code. The map overload builds the same reply from the given fields.
		Map<String, String> fromText = PlusTools.parseXml(PlusTools.notifyXml(xml, Conf.MERCHANT_SUCCEED));
		assertEquals(Conf.TRANSNOTIFY_RSP, fromText.get("application"));
		assertEquals("1001", fromText.get("merchantOrderId"));
		assertEquals(Conf.MERCHANT_SUCCEED, fromText.get("respCode"));

		Map<String, String> data = new HashMap<String, String>();
		data.put("transType", "01");
		data.put("merchantOrderId", "1002");
		Map<String, String> fromMap = PlusTools.parseXml(PlusTools.notifyXml(data, Conf.MERCHANT_FAILURE));
		assertEquals("1002", fromMap.get("merchantOrderId"));
		assertEquals(Conf.MERCHANT_FAILURE, fromMap.get("respCode"));

		// parseXml gives null for a mismatched closing tag and for a document that declares a DTD
		// entity.
		assertNull(PlusTools.parseXml("<upomp><transType>01</upomp>"));
		assertNull(PlusTools.parseXml("<!DOCTYPE upomp [<!ENTITY x \"1\">]><upomp>&x;</upomp>"));
	}
}
