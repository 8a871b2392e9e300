/*
 * Holds an organisation account's three strings, set together by the constructor and each
 * changeable by its setter, with no checks.
 */
package com.drarorel.android.data;

/** An organisation's shared account: its title, user name and password. */
public class OrgAccount {
	private String title;
	private String name;
	/**
	 * Kept as a plain String for as long as this object lives.
	 */
	private String password;

	public OrgAccount(String title, String name, String password) {
		this.title = title;
		this.name = name;
		this.password = password;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
