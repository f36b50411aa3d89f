/*
 * Immutable description of one playback request, made by a Builder from forFile or forResource. A
 * type code picks the source, and isValid checks only the field that type needs. Stream type,
 * looping and per-channel volume are carried alongside; AudioPlayer hands one to
 * PlayerManager.play.
 */
package com.privetra.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

class PlayConfig {
    /**
     * Source kind: 1 file, 2 raw resource, 3 url, 4 uri; any other value is invalid.
     */
    final int type;
    final Context context;
    final int audioResource;
    final File audioFile;
    final String url;
    final int streamType;
    final boolean looping;
    final float leftVolume;
    final float rightVolume;
    final Uri uri;

    private PlayConfig(Builder builder) {
        type = builder.type;
        context = builder.context;
        audioResource = builder.audioResource;
        audioFile = builder.audioFile;
        streamType = builder.streamType;
        looping = builder.looping;
        leftVolume = builder.leftVolume;
        rightVolume = builder.rightVolume;
        uri = builder.uri;
        url = builder.url;
    }

    public static Builder forFile(File file) {
        final Builder builder = new Builder();
        builder.audioFile = file;
        builder.type = 1;
        return builder;
    }

    public static Builder forResource(Context context, int resId) {
        final Builder builder = new Builder();
        builder.context = context;
        builder.audioResource = resId;
        builder.type = 2;
        return builder;
    }

    @Override
    public String toString() {
        return "PlayConfig{" +
                "mType=" + type +
                ", mContext=" + context +
                ", mAudioResource=" + audioResource +
                ", mUri=" + uri +
                ", mAudioFile=" + audioFile +
                ", mUrl='" + url + '\'' +
                ", mStreamType=" + streamType +
                ", mLooping=" + looping +
                ", mLeftVolume=" + leftVolume +
                ", mRightVolume=" + rightVolume +
                '}';
    }

    boolean isValid() {
        switch (type) {
            case 1: // file
                // A file source is valid only if the file exists at the time of the check, not at
                // build time.
                return null != audioFile && audioFile.exists();
            case 2: // raw resource
                // A resource id must be positive and needs a context to resolve it.
                return audioResource > 0 && null != context;
            case 3: // url
                return !TextUtils.isEmpty(url);
            case 4: // uri
                return null != uri;
            default:
                return false;
        }
    }

    /**
     * Every source except a raw resource counts as a stream source; type 0 or an unknown type
     * returns false.
     */
    boolean isStreamSource() {
        return type == 1
                || type == 3
                || type == 4;
    }

    public static class Builder {
        int type;
        Context context;
        int audioResource;
        Uri uri;
        File audioFile;
        String url;
        /**
         * Defaults are the music stream, no looping and volume 1 on each channel; type stays 0,
         * which isValid rejects, unless a factory sets it.
         */
        int streamType = AudioManager.STREAM_MUSIC;
        boolean looping;
        float leftVolume = 1;
        float rightVolume = 1;

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setLeftVolume(float leftVolume) {
            this.leftVolume = leftVolume;
            return this;
        }

        public Builder setRightVolume(float rightVolume) {
            this.rightVolume = rightVolume;
            return this;
        }

        /**
         * build does not validate; isValid reports whether the chosen source is usable.
         */
        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
