/*
 * Immutable triple of main version, release and update type read from a resolved IPv4 address;
 * Utils.getVersionByIpAddress builds it, and toString prints all three fields.
 */
package me.torrenor.papagame.model;

/**
 * 由域名IP得到的服务器版本：a.b.c.d -> main=b, release=c, type=d
 * type: {@link me.torrenor.papagame.constant.Constant#TYPE_IP_UPDATE_FORCE} 为强制更新
 */
public class VersionByIp {
	private int main;
	private int release;
	private int type;

	public VersionByIp(int main, int release, int type) {
		this.main = main;
		this.release = release;
		this.type = type;
	}

	public int getMain() {
		return main;
	}

	public int getRelease() {
		return release;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "VersionByIp{main=" + main + ", release=" + release + ", type=" + type + "}";
	}
}
