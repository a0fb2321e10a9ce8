package com.albeto.easytrading;

/**
 * One portfolio folder or receiver group. stocks is a comma-separated list; a built-in
 * receiver group holds the text "System connect" there instead. Fields are package-private
 * so code in this package can read them directly (name is).
 */
public class InvestingCellItem {
	String id, name, stocks, ownerId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStocks() {
		return stocks;
	}
	public void setStocks(String stocks) {
		this.stocks = stocks;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
}
