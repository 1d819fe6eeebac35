/*
 * Value type for a user address of app id, user id and extend, converting to and from its
 * underscore-joined string.
 */
package cn.zenlatra.kmsg.data;

/**
 * 用户地址：应用 id（appId4）+ 用户 id + 扩展位。
 * 字符串形式 "appId4_userId_extend"（如 "1_20201001_0"），与 libkmsg 及服务器共用；
 * 其他字符串（null、""、群组会话键 "_<gid>"）解析为全 0，不抛异常。
 */
public class KID {
	private int appId4;
	private long userId;
	private short extend;

	public KID(int appId4, long userId, short extend) {
		this.appId4 = appId4;
		this.userId = userId;
		this.extend = extend;
	}

	public KID(String kid) {
		// "1_20201001_0" splits into three parts. "_5" gives two, and so does "1_2_" because split
		// drops trailing empty parts, so both stay all zero.
		String[] parts = kid == null ? new String[0] : kid.split("_");
		if (parts.length == 3) {
			try {
				// Parsed values wait in locals and reach the fields only after every part parses.
				// So "1_x_0", or an extend of 40000, which is beyond short range, leaves all three
				// fields 0.
				int a = Integer.parseInt(parts[0]);
				long u = Long.parseLong(parts[1]);
				extend = Short.parseShort(parts[2]);
				appId4 = a;
				userId = u;
			} catch (NumberFormatException e) {
				extend = 0;
			}
		}
	}

	public int getAppId4() {
		return appId4;
	}

	public long getUserId() {
		return userId;
	}

	public short getExtend() {
		return extend;
	}

	public String debugString() {
		return "KID[appId4=" + appId4 + ",userId=" + userId + ",extend=" + extend + "]";
	}

	@Override
	public String toString() {
		// Produces exactly what the string constructor reads, so new KID(k.toString()) gives back
		// the same three values.
		return appId4 + "_" + userId + "_" + extend;
	}
}
