/*
 * Encodes the mirrored screen as H.264 on a background thread and streams each encoded buffer over
 * TCP to owner.host and owner.port behind a 128-byte header. begin() starts the thread and waits
 * until run() has set running. run() connects, then keeps draining the encoder, rebuilding it
 * whenever the owner flags a size change. shutdown() sets stopRequested, closes the socket and
 * waits for run() to clear the flag in its cleanup. The thread reads and writes ScreenMirror's
 * fields directly: sizes, sizeChanged, the reusable frame and header buffers, the virtual display
 * and errorCode.
 */
package com.belnenex.mirror;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

class EncoderThread extends Thread {

	final ScreenMirror owner;
	private Socket socket;
	private Surface surface;
	private MediaCodec codec;
	/**
	 * Set by shutdown() on the caller's thread and cleared at the end of run(); volatile so each
	 * thread sees the other's writes.
	 */
	private volatile boolean stopRequested;
	private volatile boolean running;

	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	/**
	 * Each dequeueOutputBuffer call waits at most 10,000 µs (10 ms).
	 */
	private final long timeoutUs;

	@SuppressLint("NewApi")
	public EncoderThread(ScreenMirror owner) {
		super();
		this.owner = owner;
		timeoutUs = 10000;
	}

	private void pause(long ms) {
		try {
			// An interrupt ends the sleep early and is only printed.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Header: size (int), type (short), reserved (short), timestamp, padded to 128 bytes
	private boolean sendFrame(byte[] frame, int size, short type, long pts) {
		boolean isSent = false;
		owner.timestampBuffer.rewind();
		// Both buffers are rewound so the header fills from offset 0 and the timestamp bytes are
		// copied from their start.
		PacketTimestamp.of(pts).writeTo(owner.timestampBuffer, 0);
		owner.headerBuffer.rewind();
		owner.headerBuffer.position(0);
		owner.headerBuffer.putInt(size);
		owner.headerBuffer.putShort(type);
		owner.headerBuffer.putShort((short) 0);
		// Header layout: bytes 0-3 size, 4-5 type, 6-7 zero, 8-15 timestamp; bytes 16-127 are not
		// written here.
		owner.headerBuffer.put(owner.timestampBuffer);
		try {
			// The full 128-byte array is sent whatever the buffer position, so a 1,500-byte frame
			// costs 1,628 bytes on the wire.
			socket.getOutputStream().write(owner.headerBuffer.array());
			if (size > 0) socket.getOutputStream().write(frame, 0, size);
			socket.getOutputStream().flush();
			isSent = true;
		} catch (Exception e) {
			Log.d("belnenex", "send h264 failed");
		}
		return isSent;
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    private boolean connect() {
        boolean isConnected;
        try {
            socket = new Socket();
            InetAddress serverAddr = InetAddress.getByName(owner.host);
            // Connect waits up to 5 s and reads time out after 3 s; an unresolvable host is also
            // an IOException and yields false.
            socket.connect(new InetSocketAddress(serverAddr, owner.port), 5*1000);
            socket.setSoTimeout(3*1000);
            isConnected = true;
        } catch (IOException e) {
        	e.printStackTrace();
            isConnected = false;
        }
        return isConnected;
    }

	/**
	 * Blocks the caller in 50 ms steps until run() begins, even when connecting later fails.
	 */
	public void begin() {
		start();
		while (!running)
			pause(50);
	}

	@SuppressLint("NewApi")
	protected void onOutputBuffer(MediaCodec.BufferInfo bufferInfo, ByteBuffer encodedData) {
		// The buffer only grows, so it ends up sized for the largest frame seen.
		if (owner.frameBuffer.length < bufferInfo.size) {
			owner.frameBuffer = new byte[bufferInfo.size];
		}
		encodedData.position(bufferInfo.offset);
		encodedData.limit(bufferInfo.offset + bufferInfo.size);
		encodedData.get(owner.frameBuffer, 0, bufferInfo.size);

		// Microseconds become milliseconds by truncation, e.g. 33,366 µs becomes 33.
		long pts = bufferInfo.presentationTimeUs / 1000;
		// Codec configuration buffers are sent as type 256 and frame data as type 257; either send
		// failure sets error code 0x0103.
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
			if (!sendFrame(owner.frameBuffer, bufferInfo.size, (short) 256, pts)) {
				owner.errorCode = 0x0103;
			}
		} else {
			if (!sendFrame(owner.frameBuffer, bufferInfo.size, (short) 257, pts)) {
				owner.errorCode = 0x0103;
			}
		}
	}

	protected void releaseVirtualDisplay(Surface surface) {
		if (owner.virtualDisplay != null) {
			owner.virtualDisplay.release();
			owner.virtualDisplay = null;
		}
	}

	protected void createVirtualDisplay(Surface surface, int width, int height, int densityDpi) {
		// Without a held projection no display is created, so the encoder surface receives no
		// frames.
		if (owner.projection.hasProjection()) {
			owner.virtualDisplay = ProjectionHolder.getInstance().getMediaProjection().createVirtualDisplay("belnenex mirror",
					width,
					height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					surface, null, null);
		}
	}

	public void shutdown() {
		if (running) {
			stopRequested = true;
			// Closing the socket makes a blocked write fail, so run() can reach its cleanup.
			closeSocket();
			// Waits until run() clears stopRequested in its finally block, or has already ended.
			while (stopRequested && running)
				pause(50);
			running = false;
		}
	}

	@SuppressLint("NewApi")
	void drainEncoder() {
		int encoderStatus;

		// When stopping, ending input makes the codec emit an END_OF_STREAM buffer, which ends
		// both loops below.
		if (stopRequested) codec.signalEndOfInputStream();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ByteBuffer[] buffers = codec.getOutputBuffers();
			while (true) {
				encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// Before Lollipop the output buffers come from an array that must be fetched
					// again when the codec reports it changed; an idle timeout exits only once
					// running is false.
					if (!running) break;
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) buffers = codec.getOutputBuffers();
				else if (encoderStatus >= 0) {
					ByteBuffer encodedData = buffers[encoderStatus];
					encodedData.position(bufferInfo.offset);
					encodedData.limit(bufferInfo.offset + bufferInfo.size);
					boolean end = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
					if (!end) onOutputBuffer(bufferInfo, encodedData);
					codec.releaseOutputBuffer(encoderStatus, false);
					if (end) break;
				}

			}
		} else {
			while (true) {
				encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// An idle timeout exits only when stopping or when a size change is pending,
					// which hands control back to run() to rebuild the encoder.
					if (stopRequested || owner.sizeChanged) break;
				} else if (encoderStatus >= 0) {
					ByteBuffer encodedData = codec.getOutputBuffer(encoderStatus);
					if (encodedData != null) {
						boolean end = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
						if (!end) onOutputBuffer(bufferInfo, encodedData);
						codec.releaseOutputBuffer(encoderStatus, false);
						if (end) break;
					}
				}
				// Polling metrics on each pass is what detects a rotation, e.g. 1280x720 becoming
				// 720x1280 sets sizeChanged.
				owner.updateDisplayMetrics();
			}
		}
	}

	@SuppressLint("NewApi")
	void releaseCodec() {
		try {
			releaseVirtualDisplay(surface);
			if (codec != null) {
				codec.stop();
				codec.release();
			}
			if (surface != null) {
				surface.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	void configureEncoder() {
		// 4,000,000 bit/s, 30 fps, a key frame every 10 seconds, Baseline profile at level 3.1.
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", owner.lastWidth, owner.lastHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 1000 * 4000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
		format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
		format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
		try {
			codec = MediaCodec.createEncoderByType("video/avc");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The input surface must be created after configure() and before start(); the virtual
		// display then renders into it.
		surface = codec.createInputSurface();
		createVirtualDisplay(surface, owner.lastWidth, owner.lastHeight, owner.densityDpi);
		codec.start();
	}

	@Override
	public void run() {
		long t0 = System.currentTimeMillis();
		running = true;
		try {
			if(!connect()) {
				if (owner.listener != null) {
					// Connect failure reports 256, while success reports 0 before any frame is
					// sent.
					owner.listener.onStateChanged(256);
				}
				return ;
			}
			if (owner.listener != null) owner.listener.onStateChanged(0);
			while (running && !stopRequested) {
				if (owner.sizeChanged) {
					releaseCodec();
					configureEncoder();
					owner.sizeChanged = false;
				}
				drainEncoder();
			}
			// This last pass runs with stopRequested set, so it signals end of input and drains
			// the remaining output.
			drainEncoder();
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("belnenex", "exception....");
		} finally {
			long dt = System.currentTimeMillis() - t0;
			// A run of 100 ms or less sleeps another 100 ms before releasing anything.
			if (dt <= 100) pause(100);
			releaseCodec();
			closeSocket();
			// Clearing the flag lets the wait loop in shutdown() return.
			stopRequested = false;
			running = false;
		}
	}

}
