package com.zalletia.emylive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Records mono 16-bit PCM at 11025 Hz from the microphone. Each 320-byte block goes out as one UDP
 * datagram to host:port until stopStreaming.
 */
public class AudioStreamThread extends Thread {
	private final String host;
	private final int port;
	private final int sampleRate = 11025;
	private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private AudioRecord audioRecord;
	private volatile boolean stopped;
	private DatagramSocket socket;

	public AudioStreamThread(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Called from another thread. Setting the flag first lets the loop exit once the released
	 * recorder or closed socket makes a pass fail.
	 */
	public void stopStreaming(){
		stopped = true;
		if (audioRecord != null) {
			try {
				audioRecord.stop();
				audioRecord.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		if (socket != null) {
			try {
				socket.disconnect();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			socket = new DatagramSocket();
			socket.setSendBufferSize(2048);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		try{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			// 256 个 320 字节的缓冲区轮流使用
			byte[][] buffers = new byte[256][320];
			InetAddress remoteAddress = InetAddress.getByName(host);
			int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minBufferSize);
			audioRecord.startRecording();
			int idx = 0;
			// A failed read or send is logged, and the loop carries on until stopped.
			while (!stopped) {
				try {
					// 320 bytes is 160 samples, about 14.5 ms at 11025 Hz. With 256 rotating
					// buffers, a buffer is reused only after 255 others.
					byte[] b = buffers[idx++ % buffers.length];
					audioRecord.read(b, 0, b.length);
					socket.send(new DatagramPacket(b, b.length, remoteAddress, port));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (UnknownHostException e){
			e.printStackTrace();
		} catch (IllegalStateException e ){
			e.printStackTrace();
		}

	}
}
