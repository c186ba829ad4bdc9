/*
 * Plain mutable holder for one video frame's bytes, size, orientation and per-frame flags.
 */
package me.torrenor.voip;

/**
 * 一帧视频图像（YUV420 数据）
 */
public class VoipImage {
	public byte[] data;
	public int width;
	public int height;
	/** 0..3，乘以90为角度 */
	public int rotation;
	public int userId;
	public boolean isFrontCamera;
	public boolean isDarkness;
	public float facelift;
}
