/*
 * Holds four int counters as a plain serializable bean. Setters store values unchecked, getters
 * return them, and every field starts at zero.
 */
package com.solrofen.im;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AdaptiveInfo implements Serializable {
	private int lost;
	private int lostRate;
	private int disorder;
	private int disorderRate;
	
	public int getLost() {
		return lost;
	}

	public void setLost(int lost) {
		this.lost = lost;
	}

	public int getDisorder() {
		return disorder;
	}

	public void setDisorder(int disorder) {
		this.disorder = disorder;
	}

	public int getLostRate() {
		return lostRate;
	}

	public void setLostRate(int lostRate) {
		this.lostRate = lostRate;
	}

	public int getDisorderRate() {
		return disorderRate;
	}

	public void setDisorderRate(int disorderRate) {
		this.disorderRate = disorderRate;
	}
	
	/**
	 * Builds the text by reflection over the fields, one per line, so a field added later appears
	 * without changing this method.
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}
