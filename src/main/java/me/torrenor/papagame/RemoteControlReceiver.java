/*
 * Handles two kinds of broadcast. A headset connection change from an audio-class Bluetooth device
 * switches VideoManager's Bluetooth flag on or off. For a media-button key event, only a
 * headset-hook release is logged. Both checks run on every intent, so one broadcast may go through
 * either check or both.
 */
package me.torrenor.papagame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.VideoManager;

public class RemoteControlReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		LogUtil.logFormat("RemoteControl");
		
		// An intent without a device extra gives null, which hasAudio turns into false, so the
		// connection branch is skipped.
		if(hasAudio(device)){
			LogUtil.logFormat("RemoteControl hasAudio");
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())){
				// A missing state extra reads as 0. States other than connected and disconnected,
				// such as connecting, leave the flag unchanged.
				if (BluetoothAdapter.STATE_CONNECTED == intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)) {
					LogUtil.logFormat("ACTION_CONNECTION_STATE_CHANGED setbluetooth true");
					VideoManager.getInstance().setBluetooth(true);
				}
				else if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)==BluetoothProfile.STATE_DISCONNECTED)
				{
					LogUtil.logFormat("ACTION_CONNECTION_STATE_CHANGED setbluetooth false");
					VideoManager.getInstance().setBluetooth(false);
				}
			}
		}
		
		KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (key == null) {
			return;
		}
		
		if (key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && key.getAction() == KeyEvent.ACTION_UP) {
			LogUtil.logFormat("MediaButtonClick");
		}
	}

	/**
	 * Returns true only for a non-null device whose class is one of the seven audio types listed.
	 * A null class or any other class gives false.
	 */
	private boolean hasAudio(BluetoothDevice device) {
		boolean hasAudio = false;
		if(device != null){
			if(device.getBluetoothClass() != null)
			{
				int deviceClass = device.getBluetoothClass().getDeviceClass();
				switch (deviceClass) {
					case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
					case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
					case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
					case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
					case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
					case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
					case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
						hasAudio = true;
						break;
					default:
						break;
				}
			}
		}
		return hasAudio;
	}
}
