/*
 * Plain holder of per-call media figures: video and audio send and receive bitrates, frame rate
 * and size, pipeline and codec timings, IDR totals, lost packets and loss rates, plus round-trip
 * time. The class only stores values; it sets no units or ranges.
 */
package me.torrenor.voip;

public class VoipStatistics {
    public int videoTxBitrate;
    public int videoTxFps;
    public int videoTxWidth;
    public int videoTxHeight;
    public int videoTxSentBitrate;
    public int videoTxTargetBitrate;
    public int videoTxMaxPipelineTime;
    public int videoTxAveragePipelineTime;
    public int videoTxMaxEncodingTime;
    public int videoTxAverageEncodingTime;
    public int videoTxTotalIDR;

    public int videoRxBitrate;
    public int videoRxFps;
    public int videoRxWidth;
    public int videoRxHeight;
    public int videoRxLostPackets;
    public int videoRxLostUndiscardPackets;
    public int videoRxMaxPipelineTime;
    public int videoRxAveragePipelineTime;
    public int videoRxMaxDecodingTime;
    public int videoRxAverageDecodingTime;
    public int videoTotalIDR;

    public int audioTxBitrate;
    public int audioTxMaxPipelineTime;
    public int audioTxAveragePipelineTime;
    public int audioTxMaxEncodingTime;
    public int audioTxAverageEncodingTime;

    public int audioRxLostPackets;
    public int audioRxMaxPipelineTime;
    public int audioRxAveragePipelineTime;
    public int audioRxMaxDecodingTime;
    public int audioRxAverageDecodingTime;
    
    /**
     * Every field is a public int that defaults to 0, so a figure that was never filled in reads
     * as 0.
     */
    public int rtt;
    public int videoRxPacketLoss;
    public int videoRxUndiscardPacketLoss;
    public int audioRxPacketLoss;
}
