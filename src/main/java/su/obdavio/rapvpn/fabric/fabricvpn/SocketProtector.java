/*
 * Callback whose protect method takes a socket file descriptor as a long and returns a boolean.
 */
package su.obdavio.rapvpn.fabric.fabricvpn;

public interface SocketProtector {
  boolean protect(long fd);
}
