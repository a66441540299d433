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
  public void sendPacket(byte[] packet)
  {
    // Always sends exactly 1450 bytes to port 48689. A shorter buffer throws here, outside the
    // try. Send failures, including a null socket, are dropped silently.
    DatagramPacket datagram = new DatagramPacket(packet, FrameBuffer.PACKET_SIZE, this.service.remoteAddress, 48689);
    try { ScreenCapService.udpSocket.send(datagram);
    } catch (Exception e) {
    }
  }
}
