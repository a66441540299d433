/*
 * Stand-in for the TV box (a device, not rebuilt here). It listens on loopback only: a TCP command
 * link that takes the phone's text commands (a first line naming the command, its lines, an empty
 * line) and answers those that need an answer, and a UDP port that answers the discovery probe and
 * takes frame packets; a second UDP port, the speaker port, takes the sound. It prints what it
 * receives and keeps it for whoever started it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxStandIn {

    public final String name;
    public final String sn;
    /** Every command block taken on the link, without its closing empty line. */
    public final List<String> commands = new CopyOnWriteArrayList<String>();
    /** The apps the box holds: label, package, class, type (0 installed by the user, 1 system). */
    public final List<String[]> apps = new CopyOnWriteArrayList<String[]>();
    /** Every UDP datagram taken that was not a discovery probe. */
    public final List<byte[]> packets = new CopyOnWriteArrayList<byte[]>();
    /** Every sound datagram taken on the speaker port (UDP, as the phone's microphone streams). */
    public final List<byte[]> sound = new CopyOnWriteArrayList<byte[]>();
    /** The phone's web server port, where Openfile fetches the file; the size of each fetch. */
    public volatile int webPort = 8000;
    public final List<Long> fetched = new CopyOnWriteArrayList<Long>();

    private final ServerSocket server;
    private final DatagramSocket udp;
    private final DatagramSocket speaker;
    private final DatagramSocket probes;
    private final List<Socket> links = new CopyOnWriteArrayList<Socket>();
    private volatile boolean closed;

    /**
     * Starts the box on 127.0.0.1: the command link on a free port, UDP on udpPort (0 for a free
     * one).
     */
    public BoxStandIn(String name, String sn, int udpPort) throws IOException {
        this(name, sn, "127.0.0.1", udpPort);
    }

    /**
     * Starts the box on the loopback address ip (127.0.0.2 for a second box). It hears the
     * discovery probe on 127.255.255.255:48689, loopback's broadcast address, which the phone
     * probes when its Wi-Fi address is 127.255.255.x, and answers from ip.
     */
    public BoxStandIn(String name, String sn, String ip, int udpPort) throws IOException {
        this.name = name;
        this.sn = sn;
        InetAddress loopback = InetAddress.getByName(ip);
        server = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(udpPort, loopback);
        speaker = new DatagramSocket(0, loopback);
        start(new Runnable() {
            public void run() {
                receiveSound();
            }
        });
        start(new Runnable() {
            public void run() {
                acceptLinks();
            }
        });
        start(new Runnable() {
            public void run() {
                receiveDatagrams();
            }
        });
        probes = new DatagramSocket(null);
        probes.setReuseAddress(true);
        probes.bind(new java.net.InetSocketAddress("127.255.255.255", 48689));
        start(new Runnable() {
            public void run() {
                answerProbes();
            }
        });
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The speaker port (UDP) that takes the phone's microphone; a discovery reply names it. */
    public int getSpeakerPort() {
        return speaker.getLocalPort();
    }

    /** Closes the box: its command links, the command listener and the three UDP sockets. */
    public void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        udp.close();
        speaker.close();
        probes.close();
        dropLinks();
    }

    /** The command port refuses from now on; discovery still answers. */
    public void refuse() throws IOException {
        server.close();
    }

    /** Drops the open command links, as a box does when its network blinks. */
    public void dropLinks() {
        for (Socket s : links) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Waits up to timeoutMs for a command block starting with prefix; returns it or null. */
    public String awaitCommand(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (String c : commands) {
                if (c.startsWith(prefix)) {
                    return c;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "box-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void receiveSound() {
        byte[] buf = new byte[4096];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                speaker.receive(p);
            } catch (IOException e) {
                return;
            }
            sound.add(java.util.Arrays.copyOf(p.getData(), p.getLength()));
            if (sound.size() % 1000 == 1) {
                System.out.println("[box " + name + "] sound: " + sound.size() + " datagrams, last "
                        + p.getLength() + " bytes");
            }
        }
    }

    private void acceptLinks() {
        while (!closed) {
            try {
                final Socket s = server.accept();
                links.add(s);
                start(new Runnable() {
                    public void run() {
                        readLink(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLink(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                pending.write(buf, 0, n);
                String text = new String(pending.toByteArray(), StandardCharsets.UTF_8);
                int end;
                while ((end = text.indexOf("\r\n\r\n")) >= 0) {
                    String block = text.substring(0, end);
                    text = text.substring(end + 4);
                    if (block.trim().length() > 0) {
                        commands.add(block);
                        System.out.println("[box " + name + "] received: " + block.replace("\r\n", " | "));
                        answer(block, out);
                    }
                }
                pending.reset();
                pending.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the phone closed the link
        } finally {
            links.remove(s);
        }
    }

    /**
     * Answers the commands that need an answer: auth where the sn has bit 6 (0x40) set, and
     * GETAPPINFOSEVNET with the app list blob. UNINSTALLAPPEVNET drops the named package from the
     * apps, without an answer. On Openfile ("Open <path> <mime>") it fetches the file from the
     * phone's web server.
     */
    private void answer(String block, OutputStream out) throws IOException {
        String[] lines = block.split("\r\n");
        if (lines[0].equals("GETAPPINFOSEVNET")) {
            out.write(appList());
            out.flush();
        } else if (lines[0].equals("UNINSTALLAPPEVNET")) {
            for (String[] app : apps) {
                if (app[1].equals(lines[1])) {
                    apps.remove(app);
                }
            }
        } else if (lines[0].equals("auth") && ((Long.parseLong(sn.substring(5), 16) >> 6) & 1) == 1) {
            out.write("auth\r\nok\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        } else if (lines[0].equals("Openfile")) {
            String path = lines[1].split(" ")[1];
            long size = 0;
            try {
                InputStream in = new java.net.URL("http://127.0.0.1:" + webPort + "/" + path).openStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    size += n;
                }
                in.close();
            } catch (IOException e) {
                size = -1;
            }
            fetched.add(size);
            System.out.println("[box " + name + "] fetched " + path + ": " + size + " bytes");
        }
    }

    /**
     * The app list blob: its whole length, then per app label, package, class, type and a PNG icon,
     * each a little-endian length and its bytes.
     */
    private byte[] appList() throws IOException {
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        for (String[] app : apps) {
            field(entries, app[0].getBytes(StandardCharsets.UTF_8));
            field(entries, app[1].getBytes(StandardCharsets.UTF_8));
            field(entries, app[2].getBytes(StandardCharsets.UTF_8));
            field(entries, littleEndian(Integer.parseInt(app[3])));
            java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(16, 16,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[256];
            java.util.Arrays.fill(pixels, app[1].hashCode());
            icon.setRGB(0, 0, 16, 16, pixels, 0, 16);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(icon, "png", png);
            field(entries, png.toByteArray());
        }
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        blob.write(littleEndian(4 + entries.size()));
        entries.writeTo(blob);
        return blob.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, byte[] bytes) throws IOException {
        out.write(littleEndian(bytes.length));
        out.write(bytes);
    }

    private static byte[] littleEndian(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Answers "FindECloudBox" with "ECloudBox516Pro:name:port:speakerPort:x:sn=0x....". */
    private void answerProbes() {
        byte[] buf = new byte[50];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                probes.receive(p);
                if (new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).contains("FindECloudBox")) {
                    byte[] reply = ("ECloudBox516Pro:" + name + ":" + getPort() + ":" + getSpeakerPort() + ":x:" + sn)
                            .getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receiveDatagrams() {
        byte[] buf = new byte[65536];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] data = java.util.Arrays.copyOf(p.getData(), p.getLength());
            packets.add(data);
            ByteBuffer h = ByteBuffer.wrap(data);
            if (data.length == 1450 && h.getShort(24) == 0) {
                System.out.println("[box " + name + "] frame " + h.getInt(12) + ": " + h.getInt(20)
                        + " bytes in " + h.getShort(26) + " packets, rotation " + h.getShort(16));
            }
        }
    }
}
