/*
 * Holds one row of the nearby-posts reply: the post's own fields first, then its author's account
 * fields. Every value is kept as a string, including coordinates, timestamps and the explorer
 * flag, so any parsing is left to whoever reads them.
 */
package com.galvitor.popcorn.data;

/**
 * One nearby post with its author, as the server returns it.
 */
public class MessageDataBean {
	/**
	 * The post_* fields describe the post itself, and photo_url belongs with them; tests set
	 * photo_url to an empty string.
	 */
	private String post_id;
	private String post_content;
	private String post_latitude;
	private String post_longitude;
	private String post_user_id;
	private String post_created_at;
	private String post_updated_at;
	private String photo_url;
	/**
	 * From id on, the fields describe the author rather than the post. So id is not post_id, and
	 * latitude and longitude are separate from post_latitude and post_longitude.
	 */
	private String id;
	private String username;
	private String email;
	private String explorer;
	private String latitude;
	private String longitude;
	private String device_token;
	private String created_at;
	private String updated_at;

	/**
	 * Every accessor is a plain get or set with no checks; null is stored and returned as given.
	 */
	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public void setPost_latitude(String post_latitude) {
		this.post_latitude = post_latitude;
	}

	public void setPost_longitude(String post_longitude) {
		this.post_longitude = post_longitude;
	}

	public void setPost_user_id(String post_user_id) {
		this.post_user_id = post_user_id;
	}

	public void setPost_created_at(String post_created_at) {
		this.post_created_at = post_created_at;
	}

	public String getPost_updated_at() {
		return post_updated_at;
	}

	public void setPost_updated_at(String post_updated_at) {
		this.post_updated_at = post_updated_at;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExplorer() {
		return explorer;
	}

	public void setExplorer(String explorer) {
		this.explorer = explorer;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
