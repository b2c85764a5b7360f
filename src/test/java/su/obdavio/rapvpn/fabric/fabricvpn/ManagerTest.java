/*
 * Drives a manager against a loopback UDP echo server, checking that startup needs a server
 * address and an accepting socket protector, that packets round-trip, and that calls fail after
 * stop.
 */
package su.obdavio.rapvpn.fabric.fabricvpn;

import static org.junit.Assert.*;

import java.net.*;
import org.junit.Test;

public class ManagerTest {
  @Test public void carriesPacketsToTheServer() throws Exception {
    var server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    var cfg = "{\"server\":\"127.0.0.1:" + server.getLocalPort() + "\"}";
    var fds = new java.util.ArrayList<Long>();
    var m = Fabricvpn.newManager();
    assertThrows(Exception.class, () -> new Manager().start("{}"));
    m.setSocketProtector(fd -> false);
    assertThrows(Exception.class, () -> m.start(cfg));
    m.setSocketProtector(fds::add);
    m.start(cfg);
    m.reconnect();
    // The socket opened by start and the one opened by reconnect each reach the protector.
    assertEquals(2, fds.size());
    m.sendPacket("ping".getBytes());
    var p = new DatagramPacket(new byte[9], 9);
    server.receive(p);
    // Echoes the datagram back to the address it came from.
    server.send(p);
    assertEquals("ping", new String(m.receivePacket(5000)));
    assertNull(m.receivePacket(10));
    assertEquals("{\"running\":true," + cfg.substring(1), m.snapshotJSON());
    m.stop();
    assertThrows(Exception.class, () -> m.sendPacket(null));
    assertThrows(Exception.class, m::reconnect);
  }
}
