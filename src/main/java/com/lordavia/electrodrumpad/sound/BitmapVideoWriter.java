package com.lordavia.electrodrumpad.sound;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Writes an MP4 whose picture is one bitmap for the length of a WAV take and whose sound is that
 * take: H.264 frames of the bitmap and AAC of the WAV's PCM, joined by MediaMuxer.
 */
public class BitmapVideoWriter {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    private static final int FRAME_RATE = 5;
    private static final long TIMEOUT_US = 10000;
    // Chunk ids of a WAV file read as little-endian ints: "fmt " and "data".
    private static final int FMT_CHUNK = 0x20746d66;
    private static final int DATA_CHUNK = 0x61746164;

    private final String audioPath;
    private final Bitmap bitmap;
    private final String outputPath;
    private MediaMuxer muxer;
    private final int[] tracks = {-1, -1};
    private boolean muxerStarted;

    public BitmapVideoWriter(String audioPath, Bitmap bitmap, String outputPath) {
        this.audioPath = audioPath;
        this.bitmap = bitmap;
        this.outputPath = outputPath;
    }

    public void encode() throws IOException {
        RandomAccessFile file = new RandomAccessFile(audioPath, "r");
        ByteBuffer wav = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()).order(ByteOrder.LITTLE_ENDIAN);
        file.close();
        int channels = 0, sampleRate = 0, byteRate = 0;
        ByteBuffer pcm = null;
        // After the 12-byte RIFF header come chunks (id, size, body padded to an even size).
        for (int pos = 12; pos + 8 <= wav.limit() && pcm == null; pos += 8 + ((wav.getInt(pos + 4) + 1) & ~1)) {
            if (wav.getInt(pos) == FMT_CHUNK) {
                channels = wav.getShort(pos + 10);
                sampleRate = wav.getInt(pos + 12);
                byteRate = wav.getInt(pos + 16);
            } else if (wav.getInt(pos) == DATA_CHUNK) {
                wav.position(pos + 8).limit(Math.min(wav.limit(), pos + 8 + wav.getInt(pos + 4)));
                pcm = wav.slice();
            }
        }
        if (pcm == null || byteRate == 0) {
            throw new IOException("not a PCM WAV: " + audioPath);
        }
        ByteBuffer frame = ByteBuffer.wrap(toNV12(Bitmap.createScaledBitmap(bitmap, WIDTH, HEIGHT, true)));
        // One picture more than the take's length in frames, so the picture lasts to its end.
        long videoBytes = ((long) pcm.limit() * FRAME_RATE / byteRate + 1) * frame.limit();

        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec video = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        video.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec audio = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audio.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            video.start();
            audio.start();
            long videoFed = 0, audioFed = 0;
            boolean videoDone = false, audioDone = false;
            while (!videoDone || !audioDone) {
                if (videoFed >= 0) videoFed = feed(video, frame, videoFed, videoBytes, (long) frame.limit() * FRAME_RATE);
                if (audioFed >= 0) audioFed = feed(audio, pcm, audioFed, pcm.limit(), byteRate);
                // Output is only waited for once an encoder has all its input.
                if (!videoDone) videoDone = drain(video, 0, videoFed < 0 ? TIMEOUT_US : 0);
                if (!audioDone) audioDone = drain(audio, 1, audioFed < 0 ? TIMEOUT_US : 0);
            }
            muxer.stop();
        } finally {
            video.release();
            audio.release();
            muxer.release();
        }
    }

    /**
     * Queues the next piece of the source (data repeated up to total bytes) into a free input
     * buffer, a piece never crossing the end of data; once all is queued, queues the end of
     * stream. Returns the bytes queued so far, or -1 after the end of stream.
     */
    private static long feed(MediaCodec codec, ByteBuffer data, long fed, long total, long bytesPerSecond) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) return fed;
        ByteBuffer input = codec.getInputBuffer(index);
        int start = (int) (fed % data.limit());
        int size = (int) Math.min(Math.min(input.remaining(), total - fed), data.limit() - start);
        ByteBuffer piece = data.duplicate();
        piece.position(start).limit(start + size);
        input.put(piece);
        codec.queueInputBuffer(index, 0, size, fed * 1000000L / bytesPerSecond, size == 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return size == 0 ? -1 : fed + size;
    }

    /**
     * Moves the encoded samples of one encoder into the muxer; true once its end of stream came
     * out. Samples wait in the encoder until both tracks are added and the muxer has started.
     */
    private boolean drain(MediaCodec codec, int track, long timeoutUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (tracks[track] < 0 || muxerStarted) {
            int index = codec.dequeueOutputBuffer(info, timeoutUs);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                tracks[track] = muxer.addTrack(codec.getOutputFormat());
                if (tracks[0] >= 0 && tracks[1] >= 0) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(tracks[track], codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * ARGB pixels to YUV 4:2:0 with interleaved U/V (NV12), BT.601 video range.
     */
    private static byte[] toNV12(Bitmap picture) {
        int[] argb = new int[WIDTH * HEIGHT];
        picture.getPixels(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        int uv = WIDTH * HEIGHT;
        for (int j = 0; j < HEIGHT; j++) {
            for (int i = 0; i < WIDTH; i++) {
                int c = argb[j * WIDTH + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[j * WIDTH + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
