/*
 * Builds a set of audio and video settings from an optional fastjson object. Each field starts
 * with a default and is replaced only when the JSON holds its key. A null object keeps every
 * default. product and vendor always come from the device's Build values.
 */
package me.torrenor.voip;

import android.media.AudioManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/**
 * 音视频配置：由服务器按机型下发的 setting（JSON），缺省项使用默认值
 */
public class VoipConfig {
	public boolean audioUseWebRTC = true;
	public float audioAecOutGain = 1.0f;
	public float audioFarendGain = 1.0f;
	public float audioAecOutGainGame = 1.0f;
	public float audioFarendGainGame = 1.0f;
	public float audioHeadsetGain = 1.0f;
	public float audioReceiverGain = 1.0f;
	public int audioAecAggressiveLevel = 0;
	public int audioBubbleSpecialMode = 0;
	public int colorAlgorithm = 0;
	/** 0: OpenSL, 其他: Java AudioTrack/AudioRecord */
	public int audioDevice = 0;
	/**
	 * Defaults used when the JSON has no entry: communication mode and the voice-call stream.
	 */
	public int audioMode = AudioManager.MODE_IN_COMMUNICATION;
	public int audioRecordingPreset = 1;
	public int audioStreamType = AudioManager.STREAM_VOICE_CALL;
	/**
	 * The constructor never reads these two from JSON, so they always describe the running device.
	 */
	public String product = Build.MODEL;
	public String vendor = Build.MANUFACTURER;
	public int videoAngle = 3;
	public int videoAngleBack = 1;
	public int videoWidth = 640;
	public int videoHeight = 480;
	public int cpuLevel = 0;

	/**
	 * Keys are read independently. For example, {"video_width":1280} gives videoWidth 1280 while
	 * videoHeight stays 480.
	 */
	public VoipConfig(JSONObject json) {
		if (json == null) {
			return;
		}
		// Uses the same containsKey test as getFloat and getInt, so an absent key keeps true.
		audioUseWebRTC = json.containsKey("audio_use_webrtc") ? json.getBooleanValue("audio_use_webrtc") : audioUseWebRTC;
		audioAecOutGain = getFloat(json, "audio_aec_out_gain", audioAecOutGain);
		audioFarendGain = getFloat(json, "audio_farend_gain", audioFarendGain);
		audioAecOutGainGame = getFloat(json, "audio_aec_out_gain_game", audioAecOutGainGame);
		audioFarendGainGame = getFloat(json, "audio_farend_gain_game", audioFarendGainGame);
		audioHeadsetGain = getFloat(json, "audio_headset_gain", audioHeadsetGain);
		audioReceiverGain = getFloat(json, "audio_receiver_gain", audioReceiverGain);
		audioAecAggressiveLevel = getInt(json, "audio_aec_aggressive_level", audioAecAggressiveLevel);
		audioBubbleSpecialMode = getInt(json, "audio_bubble_special_mode", audioBubbleSpecialMode);
		colorAlgorithm = getInt(json, "color_algorithm", colorAlgorithm);
		audioDevice = getInt(json, "audio_device", audioDevice);
		audioMode = getInt(json, "audio_mode", audioMode);
		audioRecordingPreset = getInt(json, "audio_recording_preset", audioRecordingPreset);
		audioStreamType = getInt(json, "audio_stream_type", audioStreamType);
		videoAngle = getInt(json, "video_angle", videoAngle);
		videoAngleBack = getInt(json, "video_angle_back", videoAngleBack);
		videoWidth = getInt(json, "video_width", videoWidth);
		videoHeight = getInt(json, "video_height", videoHeight);
		cpuLevel = getInt(json, "cpu_level", cpuLevel);
	}

	/**
	 * 测试用：从 sdcard 的 audio_config.json 读取配置
	 */
	public static VoipConfig loadLocalJsonConfig(JSONObject json) {
		// Does nothing beyond the constructor: the caller must already have parsed the JSON, and
		// null yields all defaults.
		return new VoipConfig(json);
	}

	/**
	 * Only a missing key keeps the default; a present key is always converted with getFloatValue,
	 * whatever its value.
	 */
	private static float getFloat(JSONObject json, String key, float defaultValue) {
		return json.containsKey(key) ? json.getFloatValue(key) : defaultValue;
	}

	/**
	 * Same rule as getFloat, converting with getIntValue.
	 */
	private static int getInt(JSONObject json, String key, int defaultValue) {
		return json.containsKey(key) ? json.getIntValue(key) : defaultValue;
	}
}
