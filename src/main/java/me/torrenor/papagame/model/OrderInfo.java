/*
 * Mutable holder for an unfinished server order: its order id and the item it is for, both plain
 * strings.
 */
package me.torrenor.papagame.model;

/**
 * 服务器未完成的订单 {"orderId":"...","itemId":"..."}
 */
public class OrderInfo {
	private String orderId;
	private String itemId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
