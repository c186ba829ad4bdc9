/*
 * Plays and records 16-bit mono PCM with AudioTrack and AudioRecord, pulling downlink frames from
 * native code through getAudioData and pushing captured frames through setAudioData. doStartPlay
 * and doStartRecord create the Android object if none exists and then start an
 * urgent-audio-priority worker thread. doStopPlay and doStopRecord set that thread's toStop flag,
 * join it unless they are running on it, and then stop and release the object. The recording loop
 * also has a branch that writes playback frames when an AudioTrack exists but no playing thread is
 * marked active. A local test mode replaces native downlink data with frames cached from a file.
 */
package me.torrenor.voip;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.RandomAccessFile;
import java.util.Arrays;

import me.torrenor.voip.VoipAudioIO.AUDIO_DEVICE_TYPE;

public class VoipAudioDeviceJava extends VoipAudioDevice {
    /**
     * Size of the chunks in which the test file is read into the cache.
     */
    private static final int LOCAL_FILE_FRAME_SIZE = 320;

    private AudioTrack audioTrack = null;                   //播放实例
    private ThreadPlaying audioPlayerThread = null;          //线程播放实例
    /**
     * Set together with isPlaying after the playing thread starts, and checked by the recording
     * loop to decide whether it should feed the track itself.
     */
    private boolean isTheadPlaying = false;                 //是否正在播放

    private AudioRecord audioRecord = null;                 //录音实例
    private ThreadRecording audioRecorderThread = null;      //线程录音实例

    /**
     * With 320-byte frames of 16-bit mono audio at 16000 Hz, each frame is 160 samples, or 10 ms,
     * so logging every 501 frames comes to roughly every 5 seconds; both counters are reset on
     * stop.
     */
    private long recordTimes = 0;//used for debug
    private long playTimes = 0;//used for debug
    //local file test debug
    private byte []localFileCache=null;
    /**
     * localFileReadIndex is the byte offset of the next frame to serve, and localFileCacheSize is
     * the number of cached bytes served before wrapping.
     */
    private int localFileReadIndex =0;
    private int localFileCacheSize = 0;

    @Override
    public AUDIO_DEVICE_TYPE getDeviceType() {
        return AUDIO_DEVICE_TYPE.JAVA;
    }

    /**
     * Runs in two phases: create the track if none exists (it persists until doStopPlay releases
     * it), then start it and the thread if not already playing. Returns 0 on success or when the
     * device is already playing, and returns -2, after notifying the callback, if construction
     * throws or the track cannot be started.
     */
    @Override
    public int doStartPlay(VoipAudioDeviceCallback callback) {
        if (!isPlayerInit) {
            // For one configured vendor value the buffer is five times the minimum, and for all
            // others twice; a larger buffer absorbs more scheduling jitter at the cost of latency.
            int bufferSize = AudioTrack.getMinBufferSize(playerSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                if (config.vendor.equals("Xiaomi")) {
                    audioTrack = new AudioTrack(playerStreamType, playerSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 5, AudioTrack.MODE_STREAM);
                } else {
                    audioTrack = new AudioTrack(playerStreamType, playerSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);

                }
            } catch (IllegalArgumentException e) {
                VoipLog.e("[AudioIO] create AudioTrack failed.");
                if (null != audioCallback) {
                    audioCallback.audioNotification(-2);
                }
                return -2;
            }
            isPlayerInit = true;
        } else {
            VoipLog.w("[AudioIO] AudioTrack is already init.");
        }
        if (!isPlaying) {
            // The AudioTrack constructor can leave an uninitialized object without throwing, so
            // the state is checked here; on failure stopPlay releases the track and resets the
            // flags, so the next call starts from a fresh init.
            if (AudioTrack.STATE_INITIALIZED == audioTrack.getState() && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            } else {
                stopPlay(false);
                VoipLog.e("[AudioIO] AudioTrack start play failed");
                if (null != audioCallback) {
                    audioCallback.audioNotification(-2);
                }
                return -2;
            }
            // The track is already playing before the thread starts, so the thread's first write
            // goes to a playing track.
            audioPlayerThread = new ThreadPlaying();
            audioPlayerThread.start();
            isTheadPlaying = true;
            isPlaying = true;
        } else {
            VoipLog.w("[AudioIO] AudioTrack is already playing.");
        }
        return 0;
    }

    @Override
    public int doStopPlay(boolean byAudioFucus) {
        // Joining before audioTrack.stop and release keeps the thread from writing into a released
        // track. The join is skipped when called on the playing thread itself, because a thread
        // joining itself would never return.
        if (isPlaying) {
            if (isTheadPlaying) {
                audioPlayerThread.toStop = true;
                if (Thread.currentThread() != audioPlayerThread) {
                    try {
                        audioPlayerThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            audioPlayerThread = null;
            isTheadPlaying = false;
            audioTrack.stop();
            isPlaying = false;
            playTimes = 0;
            VoipLog.d("VoipAudioDeviceJava doStopPlay");
        }
        // The release runs even when nothing was playing, which covers an init that succeeded
        // followed by a start that failed.
        if (isPlayerInit) {
            audioTrack.release();
            audioTrack = null;
            isPlayerInit = false;
        }
        return 0;
    }

    /**
     * The buffer multipliers are the reverse of playback's: twice the minimum for the one vendor
     * value and five times for the rest. An uninitialized AudioRecord is torn down through
     * stopRecord and reported as -2.
     */
    @Override
    public int doStartRecord() {
        if (!isRecorderInit) {
            int bufferSize = AudioRecord.getMinBufferSize(recorderSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                VoipLog.d("recorderAudioSource ="+recorderAudioSource);
                if (config.vendor.equals("Xiaomi")) {
                    audioRecord = new AudioRecord(recorderAudioSource, recorderSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
                } else {
                    audioRecord = new AudioRecord(recorderAudioSource, recorderSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 5);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VoipLog.e("[AudioIO] create AudioRecord failed.");
                if (null != audioCallback) {
                    audioCallback.audioNotification(-2);
                }
                return -2;
            }
            isRecorderInit = true;
        } else {
            VoipLog.w("[AudioIO] AudioRecord is already init.");
        }

        if (!isRecording) {
            if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
                stopRecord();
                VoipLog.e("[AudioIO] AudioRecord start record failed");
                if (null != audioCallback) {
                    audioCallback.audioNotification(-2);
                }
                return -2;
            }

            // The thread is created before startRecording but started only after it, so its first
            // read happens on an active recorder.
            audioRecorderThread = new ThreadRecording();
            audioRecord.startRecording();
            audioRecorderThread.start();
            isRecording = true;
        } else {
            VoipLog.w("[AudioIO] AudioRecord is already recording.");
        }
        return 0;
    }

    @Override
    public int doStopRecord() {
        // The thread is joined, unless it is the caller, before audioRecord.stop and release, so a
        // blocking read is not left running on a released recorder.
        if (isRecording) {
            audioRecorderThread.toStop = true;
            if (Thread.currentThread() != audioRecorderThread) {
                try {
                    audioRecorderThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            audioRecorderThread = null;
            audioRecord.stop();
            isRecording = false;
            recordTimes = 0;
            VoipLog.d("VoipAudioDeviceJava doStopRecord");
        }
        if (isRecorderInit) {
            audioRecord.release();
            audioRecord = null;
            isRecorderInit = false;
        }
        return 0;
    }
    //本地文件测试
    @Override
    public void setLocalTestFile(boolean isTest, String dataFilePath) {
        this.isLocalFileTest = isTest;
        if(isLocalFileTest) {
            localFileCache = new byte[1024000];
            try (RandomAccessFile out = new RandomAccessFile(dataFilePath, "r")) {
                byte []buf = new byte[LOCAL_FILE_FRAME_SIZE];
                int index = 0;
                while(out.read(buf, 0, LOCAL_FILE_FRAME_SIZE)>0){
                    System.arraycopy(buf,0,localFileCache,index*LOCAL_FILE_FRAME_SIZE,LOCAL_FILE_FRAME_SIZE);
                    index++;
                }
                localFileCacheSize = index*LOCAL_FILE_FRAME_SIZE;
                VoipLog.d("[VoipAudioDeviceJava][setLocalFileTest] load file to cache done, size = "+ localFileCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: with 64,000 cached bytes and 320-byte frames, the read at 63,680 moves the index to
     * 64,000, and since 64,320 would exceed the size the index wraps to 0, so the whole file
     * loops. The method always returns frameSize, so the callers' zero-fill branch never fires in
     * test mode.
     */
    private int getLocalAudioData(byte[] pcm, int frameSize){
        System.arraycopy(localFileCache, localFileReadIndex,pcm,0,frameSize);
        localFileReadIndex += frameSize;
        if(localFileReadIndex + frameSize > localFileCacheSize ){
            localFileReadIndex = 0;
        }
        return frameSize;
    }

    class ThreadRecording extends Thread {
        public volatile boolean toStop = false;
        public boolean isSendError = false;

        @Override
        public void run() {
            this.setName("Java ThreadRecording");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // One buffer serves both the optional playback write and the capture read within each
            // iteration; it is sized by recorderFrameSize, which getInstance sets equal to
            // playerFrameSize.
            byte[] nativeAudioBuffer = new byte[recorderFrameSize];
            int detectZero = 0;
            int allZeroTimes = 0;
            boolean needDetectZero = true;
            if (!ifNeedDetectZero) {
                needDetectZero = false;
            }

            while (!toStop) {
                if (!isTheadPlaying && audioTrack != null) {
                    int playerActual_read;
                    if(isLocalFileTest) {
                        playerActual_read = getLocalAudioData(nativeAudioBuffer, playerFrameSize);
                    }else{
                        playerActual_read = getAudioData(nativeAudioBuffer, playerFrameSize, playerSampleRateInHz);
                    }
                    // A short native read zero-fills the whole buffer, but only playerActual_read
                    // bytes are then written.
                    if (playerFrameSize != playerActual_read) {
                        Arrays.fill(nativeAudioBuffer, (byte) 0);
                    }
                    if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        audioTrack.write(nativeAudioBuffer, 0, playerActual_read);
                    }
                }

                // The blocking read paces this loop, at about one 10 ms frame per iteration.
                int recordActual_read = audioRecord.read(nativeAudioBuffer, 0, recorderFrameSize);          //录音
                recordTimes++;
                if(recordTimes>500){
                    VoipLog.d("[VoipAudioDeviceJava] ThreadRecording running recorderFrameSize= "+recorderFrameSize+",readLen="+recordActual_read);
                    recordTimes = 0;
                }
                // Only full frames are sent upstream; a short or failed read counts toward the
                // 300-frame error threshold just like an all-zero frame.
                if (recorderFrameSize == recordActual_read) {
                    setAudioData(nativeAudioBuffer, recordActual_read, playerSampleRateInHz);
                    //检查voip的声音数据是不是正常,都是0的话回调错误信息
                    if (needDetectZero) {
                        // The first 501 full frames (about 5 seconds) are not checked. The first
                        // frame with any nonzero byte then turns detection off for the rest of
                        // this thread, after which full frames no longer reset the counter.
                        // Example: 300 consecutive all-zero frames after the first 5 seconds,
                        // about 3 seconds of silence, trigger the notification.
                        if (detectZero > 500) {
                            boolean isAllZero = true;
                            for (int vi = 0; vi < recordActual_read; vi++) {
                                if (nativeAudioBuffer[vi] != 0) {
                                    isAllZero = false;
                                    needDetectZero = false;
                                    break;
                                }
                            }
                            if (isAllZero) {
                                allZeroTimes++;
                            } else {
                                allZeroTimes = 0;
                            }
                        }
                        detectZero++;
                    }
                } else {
                    allZeroTimes++;
                }
                //录音出错或全0帧过多时回调错误,只回调一次
                if (allZeroTimes >= 300 || -3 == recordActual_read) {
                    if (null != audioCallback) {
                        if (!isSendError) {
                            isSendError = true;
                            audioCallback.audioNotification(-4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each iteration pulls one playerFrameSize frame; in MODE_STREAM, write blocks while the track
     * buffer is full, and that is what paces the loop.
     */
    class ThreadPlaying extends Thread {
        public volatile boolean toStop = false;

        @Override
        public void run() {
            this.setName("Java ThreadPlaying");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            byte[] nativeAudioBuffer = new byte[playerFrameSize];
            while (!toStop) {
                int playerActual_read;
                if(isLocalFileTest) {
                    playerActual_read = getLocalAudioData(nativeAudioBuffer, playerFrameSize);
                }else{
                    playerActual_read = getAudioData(nativeAudioBuffer, playerFrameSize, playerSampleRateInHz);
                }
                if (playerFrameSize != playerActual_read) {
                    Arrays.fill(nativeAudioBuffer, (byte) 0);
                }
                audioTrack.write(nativeAudioBuffer, 0, playerActual_read);//播放

                playTimes++;
                if(playTimes>500){
                    VoipLog.d("[VoipAudioDeviceJava] ThreadPlaying running playerFrameSize= "+playerFrameSize+",readSize="+playerActual_read);
                    playTimes = 0;
                }
            }

        }
    }

    //获取音频数据
    private native int getAudioData(byte[] pcm, int count, int sample_rate);       //JNI获取数据接口

    //设置音频数据
    private native void setAudioData(byte[] pcm, int count, int sample_rate);      //JNI数据上行接口
}
