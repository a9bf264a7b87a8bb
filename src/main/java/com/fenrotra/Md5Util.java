package com.fenrotra;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * MD5 摘要
	 * @param str 原文，按 UTF-8 取字节
	 * @return
	 * @throws Exception
	 */
	public static byte[] MD5(String str) throws Exception {
		return MessageDigest.getInstance("MD5").digest(str.getBytes(Conf.UTF_8));
	}
}
