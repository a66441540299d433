package com.zalletia.escreen;

import java.net.DatagramPacket;

import com.zalletia.escreen.stream.FrameBuffer;
import com.zalletia.escreen.stream.PacketSink;

class UdpPacketSender
  implements PacketSink
{
  final ScreenCapService service;

  UdpPacketSender(ScreenCapService service)
  {
    this.service = service;
  }

  @Override
  public void sendPacket(byte[] paramArrayOfByte)
  {
    // Always sends exactly 1450 bytes to port 48689. A shorter buffer throws here, outside the
    // try. Send failures, including a null socket, are dropped silently.
    DatagramPacket localDatagramPacket = new DatagramPacket(paramArrayOfByte, FrameBuffer.PACKET_SIZE, this.service.remoteAddress, 48689);
    try { ScreenCapService.udpSocket.send(localDatagramPacket);
    } catch (Exception localException) {
    }
  }
}
