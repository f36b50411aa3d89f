package com.privetra.video.encode;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.jcodec.api.android.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

/**
 * Renders a sequence of bitmaps into one MP4 video track, one call to encodeNativeFrame per frame.
 */
public class BitmapSequenceEncoder extends SequenceEncoder {

    private Picture picture;
    private int frameIndex;
    private final int trackIndex;
    private SeekableByteChannel source;
    private MP4Muxer muxer;
    private MP4MuxerTrack videoTrack;
    private ByteBuffer pictureBuffer;
    private H264Encoder encoder;
    private Transform scaler;
    private ArrayList<ByteBuffer> spsBuffers;
    private ArrayList<ByteBuffer> ppsBuffers;

    public BitmapSequenceEncoder(File output, int videoTrack) throws IOException {
        super(output);
        this.trackIndex = videoTrack;
        this.source = NIOUtils.writableChannel(output);
        this.muxer = MP4Muxer.createMP4Muxer(this.source, Brand.MP4);
        // The track takes its timescale, videoTrack, from the packets.
        this.videoTrack = this.muxer.addTrack(new MP4MuxerTrack(this.muxer.getNextTrackId(), MP4TrackType.VIDEO));
        // Fixed output buffer of 1920 * 1080 * 6 = 12,441,600 bytes, reused and cleared for every
        // frame.
        this.pictureBuffer = ByteBuffer.allocate(1920 * 1080 * 6);
        this.encoder = H264Encoder.createH264Encoder();
        // Every frame is an IDR frame carrying its own parameter sets, as each packet is written
        // as a key frame and the sets of the last one describe the track.
        this.encoder.setKeyInterval(1);
        this.scaler = ColorUtil.getTransform(ColorSpace.RGB, this.encoder.getSupportedColorSpaces()[0]);
        this.spsBuffers = new ArrayList<>();
        this.ppsBuffers = new ArrayList<>();
    }

    @Override
    public void encodeNativeFrame(Picture bmp) throws IOException {
        if (this.picture == null) {
            this.picture = Picture.create(bmp.getWidth(), bmp.getHeight(), this.encoder.getSupportedColorSpaces()[0]);
        }
        try {
            this.scaler.transform(bmp, this.picture);
        } catch (Exception e) {
            // A frame that fails to scale is dropped without advancing frameIndex, so later frames
            // keep consecutive indices.
            return;
        }
        ((Buffer) this.pictureBuffer).clear();
        ByteBuffer result = this.encoder.encodeFrame(this.picture, this.pictureBuffer).getData();
        // Only the last encoded frame's parameter sets survive here, and those are what finish() hands
        // to the track at close.
        this.spsBuffers.clear();
        this.ppsBuffers.clear();
        H264Utils.wipePSinplace(result, this.spsBuffers, this.ppsBuffers);
        H264Utils.encodeMOVPacketInplace(result);
        this.videoTrack.addFrame(MP4Packet.createMP4Packet(result, this.frameIndex, this.trackIndex, 1L, this.frameIndex,
                Packet.FrameType.KEY, null, this.frameIndex, this.frameIndex, 0));
        this.frameIndex++;
    }

    @Override
    public void finish() throws IOException {
        // If no frame was encoded, both lists are empty when passed here.
        try {
            this.videoTrack.addSampleEntry(H264Utils.createMOVSampleEntryFromSpsPpsList(this.spsBuffers, this.ppsBuffers, 4));
            this.muxer.finish();
        } finally {
            NIOUtils.closeQuietly(this.source);
        }
    }
}
