/*
 * 支付网关的替身（stand-in），不是真网关：真网关在这里连不上，也不重建它，只让本库的
 * 下单、撤销、退货、查询能在本机跑通。只听本机回环地址，端口由参数给出（类路径另需 servlet API，见 README）：
 *   java -cp target/classes:servlet-api.jar stubs/Gateway.java PORT
 * 每个 POST：URL 解码，解析 <upomp> 请求，用请求里的 merchantPublicCert 验签（字段与顺序同 PlusTools），
 * 以同名 .Rsp 应答（URL 编码），带回请求自己的字段；验签通过 respCode 为 0000，否则 0001 与“签名失败”。
 * 它从不报告收到钱：查询订单一律答未支付，queryResult 为 1。
 */
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import com.fenrotra.Conf;
import com.fenrotra.PlusTools;
import com.sun.net.httpserver.HttpServer;

public class Gateway {

	// 未支付
	private static final String UNPAID = "1";

	// 应答带回的请求字段
	private static final String[] ECHO = { "transType", "merchantId", "merchantOrderId", "merchantOrderTime", "merchantOrderAmt", "cupsQid" };

	// 各请求签名的字段，顺序同 PlusTools
	private static final Map<String, String[]> SIGNED = new HashMap<String, String[]>();
	static {
		String[] back = { "merchantId", "merchantOrderId", "merchantOrderTime", "merchantOrderAmt", "cupsQid", "backEndUrl" };
		SIGNED.put(Conf.SUBMITORDER_REQ, new String[] { "merchantName", "merchantId", "merchantOrderId", "merchantOrderTime", "merchantOrderAmt", "merchantOrderDesc", "transTimeout" });
		SIGNED.put(Conf.CANCEL_REQ, back);
		SIGNED.put(Conf.REFUND_REQ, back);
		SIGNED.put(Conf.QUERYORDER_REQ, new String[] { "transType", "merchantId", "merchantOrderId", "merchantOrderTime" });
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), Conf.UTF_8);
			Map<String, String> req = PlusTools.parseXml(URLDecoder.decode(body, Conf.UTF_8));
			String application = req.get("application");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"")
					.append(application.replace(".Req", ".Rsp")).append("\" version=\"1.1.0\">");
			for (String key : ECHO) {
				if (req.containsKey(key)) {
					xml.append("<" + key + ">" + req.get(key) + "</" + key + ">");
				}
			}
			if (Conf.QUERYORDER_REQ.equals(application)) {
				xml.append("<queryResult>" + UNPAID + "</queryResult>");
			}
			if (signed(req)) {
				xml.append("<respCode>" + Conf.MERCHANT_SUCCEED + "</respCode>");
			} else {
				xml.append("<respCode>" + Conf.MERCHANT_FAILURE + "</respCode><respDesc>" + Conf.SIGN_FAILURE + "</respDesc>");
			}
			byte[] out = URLEncoder.encode(xml.append("</upomp>").toString(), Conf.UTF_8).getBytes(Conf.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		System.out.println("listening on " + port);
	}

	// 用请求里的商户证书验签
	private static boolean signed(Map<String, String> req) {
		try {
			StringBuilder data = new StringBuilder();
			for (String key : SIGNED.get(req.get("application"))) {
				data.append("&" + key + "=" + req.get(key));
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data.substring(1).getBytes(Conf.UTF_8));
			Base64.Decoder dec = Base64.getMimeDecoder();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(dec.decode(req.get("merchantPublicCert")))).getPublicKey());
			return Arrays.equals(md5, cipher.doFinal(dec.decode(req.get("sign"))));
		} catch (Exception e) {
			return false;
		}
	}
}
