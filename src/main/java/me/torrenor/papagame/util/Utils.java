/*
 * Static helpers for blank-string checks, device and package facts, screen size, random ids, price
 * scaling, request signing and reading a version from a host's address. Lookups that can fail log
 * or swallow the error and return null, an empty string, zero or false instead of throwing.
 */
package me.torrenor.papagame.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import me.torrenor.papagame.model.VersionByIp;

import org.json.JSONArray;

public class Utils {

	/**
	 * Blank counts as null, so "  " is null after the trim.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNull(JSONArray array) {
		return array == null;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * 设备所在国家 (ISO 3166 两位代码)
	 */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logFormat("getVersionName error : %s", e.getMessage());
			// An empty string, not null, is returned when the package cannot be found.
			return "";
		}
	}

	/**
	 * Tordaria 签名：参数按名字排序，逐个写成 name=value（数组写成 name[i]=value），最后接上 secret；
	 * version 2 为 MD5，version 3 为 SHA-256（小写十六进制）
	 */
	public static String getTordariaSignature(LinkedHashMap<String, ArrayList<String>> params, int version, String secret) {
		StringBuilder base = new StringBuilder();
		// TreeMap sorts keys in String order, so the insertion order of the map does not change
		// the signature; e.g. {b=[2], a=[x,y]} with secret s gives the base a[0]=xa[1]=yb=2s, with
		// nothing between pairs, and a key with an empty list adds nothing.
		for (Map.Entry<String, ArrayList<String>> entry : new TreeMap<>(params).entrySet()) {
			ArrayList<String> values = entry.getValue();
			if (values.size() == 1) {
				base.append(entry.getKey()).append('=').append(values.get(0));
			} else {
				for (int i = 0; i < values.size(); i++) {
					base.append(entry.getKey()).append('[').append(i).append("]=").append(values.get(i));
				}
			}
		}
		base.append(secret);

		try {
			// Any version other than 3 falls back to MD5.
			MessageDigest digest = MessageDigest.getInstance(version == 3 ? "SHA-256" : "MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(base.toString().getBytes("UTF-8"))) {
				// Two lowercase hex digits per byte, so MD5 gives 32 characters and SHA-256 gives
				// 64.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.logFormat("getTordariaSignature error : %s", e.getMessage());
			return null;
		}
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 价格 x 1000（统计用），无法解析时为 0
	 */
	public static BigDecimal getPriceAmount1000(String priceAmount) {
		try {
			// e.g. " 1.99 " gives 1990.00; null, empty or non-numeric text lands in the catch and
			// gives 0.
			return new BigDecimal(priceAmount.trim()).multiply(BigDecimal.valueOf(1000));
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	public static boolean isPackageExisted(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 域名IP a.b.c.d 中：b 主版本，c 发布版本，d 更新类型（1 强制更新）
	 */
	public static VersionByIp getVersionByIpAddress(String host) {
		if (isNull(host)) {
			return null;
		}
		try {
			String[] split = InetAddress.getByName(host).getHostAddress().split("\\.");
			// An IPv6 address has no dots, splits into one part, and so gives null.
			if (split.length > 3) {
				return new VersionByIp(Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
			}
		} catch (Exception e) {
			LogUtil.logFormat("getVersionByIpAddress error : %s", e.getMessage());
		}
		return null;
	}
}
