/*
 * Immutable description of a store product: a title and info text, a price string ready to show
 * alongside its currency and numeric amount, and an optional country.
 */
package me.torrenor.papagame.model;

/**
 * 商品信息
 */
public class ProductInfo {
	private String id;
	private String title;
	private String info;
	/**
	 * Shown as is; the numeric value is kept separately in priceAmount.
	 */
	private String price;
	private String priceCurrency;
	private float priceAmount;
	private String country;

	/**
	 * The six-argument form leaves country null, for products that carry no country.
	 */
	public ProductInfo(String id, String title, String info, String price, String priceCurrency, float priceAmount) {
		this(id, title, info, price, priceCurrency, priceAmount, null);
	}

	public ProductInfo(String id, String title, String info, String price, String priceCurrency, float priceAmount, String country) {
		this.id = id;
		this.title = title;
		this.info = info;
		this.price = price;
		this.priceCurrency = priceCurrency;
		this.priceAmount = priceAmount;
		this.country = country;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public float getPriceAmount() {
		return priceAmount;
	}

	public String getCountry() {
		return country;
	}
}
