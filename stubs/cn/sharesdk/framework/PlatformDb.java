/*
 * Stand-in for the ShareSDK sign-in framework: the account data of a Platform
 * after a successful authorize(). Empty (all null) until then.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userName;
	private String userIcon;
	private String token;

	PlatformDb() {
	}

	void set(String userId, String userName, String userIcon, String token) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.token = token;
	}

	void clear() {
		set(null, null, null, null);
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}

	/** The stand-in accounts carry no gender. */
	public String getUserGender() {
		return null;
	}
}
