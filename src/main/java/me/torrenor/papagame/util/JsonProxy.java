package me.torrenor.papagame.util;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class JsonProxy {
	/**
	 * convert json string to specific JavaBean object, null on failure
	 */
	public static <T> T fromJson(String string, Class<T> clazz) {
		T newObj = null;
		try {
			newObj = JSON.parseObject(string, clazz);
		} catch (Exception e) {
			LogUtil.logFormat("JsonConvertError : %s, %s", string, e.getMessage());
		}
		return newObj;
	}

	/**
	 * convert json string(from input stream) to specific JavaBean object, only
	 * "utf-8" is supported!
	 */
	public static <T> T fromJson(InputStream in, Class<T> clazz) {
		// The whole stream is buffered in memory before parsing, and the stream is not closed
		// here.
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		T newObj = null;
		try {
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			// Stops when read returns -1 at end of stream.
			while (n > 0) {
				sb.write(buf, 0, n);
				n = in.read(buf);
			}
			String jsonString = new String(sb.toByteArray(), "UTF-8");
			newObj = fromJson(jsonString, clazz);
		} catch (Exception e) {
			newObj = null;
		} finally {
			sb.reset();
		}
		return newObj;
	}

	/**
	 * convert java object to json string
	 */
	public static String toJson(Object javaObject) {
		return JSON.toJSONString(javaObject);
	}
}
