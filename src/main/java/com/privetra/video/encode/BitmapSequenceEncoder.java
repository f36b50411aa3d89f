package com.privetra.video.encode;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.b.a.a.a_2;
import org.b.c.c.d_2;
import org.b.c.j;
import org.b.c.k;
import org.b.d.a.b.c_2;
import org.b.d.a.e_2;
import org.b.f.f;

/**
 * Renders a sequence of bitmaps into one MP4 video track, one call to a(d_2) per frame.
 */
public class BitmapSequenceEncoder extends a_2 {

    private d_2 picture;
    private int frameIndex;
    private final int trackIndex;
    private k source;
    private c_2 muxer;
    private org.b.d.a.b.b_2 videoTrack;
    private ByteBuffer pictureBuffer;
    private org.b.b.a.c_2 encoder;
    private f scaler;
    private ArrayList<ByteBuffer> spsBuffers;
    private ArrayList<ByteBuffer> ppsBuffers;

    public BitmapSequenceEncoder(File output, int videoTrack) throws IOException {
        super(output);
        this.trackIndex = videoTrack;
        this.source = j.a(output);
        this.muxer = new c_2(this.source, org.b.d.a.a_2.MP4);
        this.videoTrack = this.muxer.a(e_2.VIDEO, videoTrack);
        // Fixed output buffer of 1920 * 1080 * 6 = 12,441,600 bytes, reused and cleared for every
        // frame.
        this.pictureBuffer = ByteBuffer.allocate(1920 * 1080 * 6);
        this.encoder = new org.b.b.a.c_2();
        this.scaler = org.b.f.b_2.a(org.b.c.c.b_2.a, this.encoder.b()[0]);
        this.spsBuffers = new ArrayList<>();
        this.ppsBuffers = new ArrayList<>();
    }

    @Override
    public void a(d_2 bmp) throws IOException {
        if (this.picture == null) {
            this.picture = d_2.a(bmp.a(), bmp.b(), this.encoder.b()[0]);
        }
        try {
            this.scaler.a(bmp, this.picture);
        } catch (Exception e) {
            // A frame that fails to scale is dropped without advancing frameIndex, so later frames
            // keep consecutive indices.
            return;
        }
        ((Buffer) this.pictureBuffer).clear();
        ByteBuffer result = this.encoder.a(this.picture, this.pictureBuffer);
        // Only the last encoded frame's parameter sets survive here, and those are what a() hands
        // to the track at close.
        this.spsBuffers.clear();
        this.ppsBuffers.clear();
        org.b.b.a.d_2.a(result, this.spsBuffers, this.ppsBuffers);
        org.b.b.a.d_2.e(result);
        this.videoTrack.a(new org.b.d.a.b_2(result, this.frameIndex, this.trackIndex, 1L, this.frameIndex, true,
                null, this.frameIndex, 0));
        this.frameIndex++;
    }

    @Override
    public void a() throws IOException {
        // If no frame was encoded, both lists are empty when passed here.
        this.videoTrack.a(org.b.b.a.d_2.a(this.spsBuffers, this.ppsBuffers, 4));
        this.muxer.a();
        j.a(this.source);
    }
}
