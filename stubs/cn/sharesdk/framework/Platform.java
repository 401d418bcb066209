/*
 * Stand-in for the ShareSDK sign-in framework: one sign-in platform (WeChat, QQ,
 * Sina Weibo, by name). No account is signed in: authorize() and showUser() report
 * onError to the listener, unless a test has handed this platform an account with
 * Platform.setAccount(...), in which case they report onComplete and getDb() gives
 * that account. Listener calls are made at once, on the calling thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	/** Action codes passed to the listener. */
	public static final int ACTION_AUTHORIZE = 1;
	public static final int ACTION_SHOW_USER = 2;

	/** Accounts handed in by tests, by platform name: {userId, userName, userIcon, token}. */
	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	/**
	 * Test hook: makes an account available on the named platform (e.g. Wechat.NAME).
	 * A null userId removes the platform's account again.
	 */
	public static void setAccount(String platformName, String userId, String userName,
			String userIcon, String token) {
		synchronized (ACCOUNTS) {
			if (userId == null) {
				ACCOUNTS.remove(platformName);
			} else {
				ACCOUNTS.put(platformName, new String[] { userId, userName, userIcon, token });
			}
		}
	}

	/** Test hook: removes every account handed in with setAccount. */
	public static void clearAccounts() {
		synchronized (ACCOUNTS) {
			ACCOUNTS.clear();
		}
	}

	private static String[] accountFor(String platformName) {
		synchronized (ACCOUNTS) {
			return ACCOUNTS.get(platformName);
		}
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean authorized;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through an installed client is not modelled; the setting has no effect. */
	public void SSOSetting(boolean disable) {
	}

	/** True after a successful authorize() on this instance, until removeAccount(). */
	public boolean isValid() {
		return authorized;
	}

	public void removeAccount() {
		authorized = false;
		db.clear();
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		report(ACTION_AUTHORIZE);
	}

	/** userName null means the signed-in user. */
	public void showUser(String userName) {
		// userName is ignored: any name gives this platform's handed-in account, whereas ShareSDK
		// fetches the named user.
		report(ACTION_SHOW_USER);
	}

	private void report(int action) {
		String[] account = accountFor(name);
		if (account == null) {
			if (listener != null) {
				listener.onError(this, action,
						new IllegalStateException("No " + name + " account is signed in"));
			}
			return;
		}
		authorized = true;
		db.set(account[0], account[1], account[2], account[3]);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("userId", account[0]);
			res.put("userName", account[1]);
			res.put("userIcon", account[2]);
			res.put("token", account[3]);
			listener.onComplete(this, action, res);
		}
	}
}
