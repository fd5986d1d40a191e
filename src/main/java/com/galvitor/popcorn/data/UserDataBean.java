/*
 * Carries the account reply from sign-up or login as strings. auth_token is the only field that
 * can be read back; the rest can only be set.
 */
package com.galvitor.popcorn.data;

/**
 * The signed-up or logged-in user as the server returns it.
 */
public class UserDataBean {
	/**
	 * The session token for the gateway calls that take an authToken argument; null until set.
	 */
	private String auth_token;
	private String status;
	private String id;
	private String username;
	private String email;
	private String explorer;
	private String latitude;
	private String device_token;
	private String created_at;
	private String updated_at;

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExplorer(String explorer) {
		this.explorer = explorer;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
