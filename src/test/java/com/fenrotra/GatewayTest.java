/*
 * Runs the four gateway calls of PlusTools against a separate local gateway process. start
 * launches that process on a free port, waits for its first output line, points the upomp.url
 * system property at it and loads the certificate and key once for all tests; stop kills the
 * process. Each test uses its own order id and expects success plus the echoed merchant and order
 * ids.
 */
package com.fenrotra;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 下单、撤销、退货、查询，对着 stubs/ 里的网关替身；替身验签通过才答 0000。
 */
public class GatewayTest {

	private static Process gateway;
	private static String cert;
	private static String key;

	/**
	 * Port 0 lets the system pick an unused port. The socket is closed at once so the gateway can
	 * bind that port, and getLocalPort still reports it after close.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	@BeforeClass
	public static void start() throws Exception {
		int port = freePort();
		gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"stubs/Gateway.java", "" + port).redirectErrorStream(true).start();
		// readLine blocks until the child prints. Because stderr is merged into the same stream, a
		// startup error or an early exit (null) fails this equality.
		assertEquals("listening on " + port, new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine());
		System.setProperty("upomp.url", "http://127.0.0.1:" + port + "/deal.action");
		Map<String, String> keys = PlusTools.getCertKey(PlusToolsTest.PFX, PlusToolsTest.PWD, PlusToolsTest.CER);
		cert = keys.get("publicCert");
		key = keys.get("privateKey");
	}

	@AfterClass
	public static void stop() {
		gateway.destroy();
	}

	private static void assertAnswered(OrdersBean bean, String orderId) {
		assertEquals(Conf.MERCHANT_SUCCEED, bean.getRespCode());
		assertEquals("898000000000001", bean.getMerchantId());
		assertEquals(orderId, bean.getMerchantOrderId());
	}

	@Test
	public void submitOrder() throws Exception {
		OrdersBean bean = PlusTools.submitXml("测试商户", "", "0", "898000000000001", "2001", "20261216120000", "100", "测试订单",
				"20261216130000", "http://127.0.0.1/notify", cert, key);
		assertAnswered(bean, "2001");
		assertEquals("100", bean.getMerchantOrderAmt());
		assertNull(bean.getQueryResult());
	}

	@Test
	public void cancelOrder() throws Exception {
		OrdersBean bean = PlusTools.revocationXML("898000000000001", "2002", "20261216120000", "100", "201612160002",
				"http://127.0.0.1/notify", cert, key);
		assertAnswered(bean, "2002");
		assertEquals("201612160002", bean.getCupsQid());
	}

	@Test
	public void refundOrder() throws Exception {
		OrdersBean bean = PlusTools.returnsXML("898000000000001", "2003", "20261216120000", "50", "201612160003",
				"http://127.0.0.1/notify", cert, key);
		assertAnswered(bean, "2003");
		assertEquals("50", bean.getMerchantOrderAmt());
	}

	@Test
	public void queryOrder() throws Exception {
		OrdersBean bean = PlusTools.selectXML("01", "898000000000001", "2004", "20261216120000", cert, key);
		assertAnswered(bean, "2004");
		assertEquals("01", bean.getTransType());
		assertEquals("1", bean.getQueryResult());
	}

	@Test
	public void noGatewayThrows() throws Exception {
		String url = System.getProperty("upomp.url");
		// Nothing listens on a fresh free port, so the call must end in a RuntimeException. The
		// finally block restores the shared property for the other tests.
		System.setProperty("upomp.url", "http://127.0.0.1:" + freePort() + "/deal.action");
		try {
			assertThrows(RuntimeException.class, () -> PlusTools.selectXML("01", "898000000000001", "2005", "20261216120000", cert, key));
		} finally {
			System.setProperty("upomp.url", url);
		}
	}
}
