/*
 * Describes one payment method for display: id, name and image URL are fixed at construction,
 * while the product id and a local icon resource id are set afterwards.
 */
package me.torrenor.papagame.model;

/**
 * 支付方式（Google Play、Fortumo 及 Tordaria 服务器返回的支付方式）
 */
public class PaymentMethodData {
	private String id;
	private String name;
	private String imgUrl;
	private String psType;
	private String psTypeId;
	private String productId;
	/**
	 * Stays 0, the int default, until set; PaymentMethodAdapter treats 0 as no icon.
	 */
	private int imageResId;

	public PaymentMethodData(String id, String name, String imgUrl, String psType, String psTypeId) {
		this.id = id;
		this.name = name;
		this.imgUrl = imgUrl;
		this.psType = psType;
		this.psTypeId = psTypeId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
