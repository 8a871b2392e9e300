/*
 * Holds one industry's fields for the grids and the trade table, with plain getters and setters
 * and no checks. It is Serializable, so it can go into an Intent or a Bundle.
 */
package com.drarorel.android.cnkilaw.tradesmanage;

import java.io.Serializable;

/** One industry: its name, icon, page url and place. Id 0 is "synthesis", -1 an empty cell. */
public class TradeItem implements Serializable {
	private int id;
	private String txt;
	private int icoId;
	private String url;
	/**
	 * Its place in the saved list, set from the list index when TradeItemManage saves.
	 */
	private int orderId;
	/**
	 * 1 for the user's industries, 0 for the others.
	 */
	private int selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public int getIcoId() {
		return icoId;
	}

	public void setIcoId(int icoId) {
		this.icoId = icoId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
