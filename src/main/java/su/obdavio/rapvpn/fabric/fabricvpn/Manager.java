/*
 * Wraps a Go-side manager object, identified by an integer refnum, behind native methods that are
 * dispatched through that refnum. Both constructors register the refnum with Seq.trackGoRef, so
 * the Go object stays referenced while this Java handle is live.
 */
package su.obdavio.rapvpn.fabric.fabricvpn;

import go.Seq;

import java.util.Arrays;

public final class Manager implements Seq.Proxy {
  static { Fabricvpn.touch(); }
  
  private final int refnum;
  
  @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
  }
  
  public Manager() {
    this.refnum = __NewManager();
    Seq.trackGoRef(refnum, this);
  }
  
  private static native int __NewManager();
  
  /**
   * Wraps the refnum of an existing Go object instead of allocating a new one.
   */
  Manager(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public native byte[] receivePacket(long timeout) throws Exception;
  
  public native void reconnect() throws Exception;
  
  public native void sendPacket(byte[] packet) throws Exception;
  
  public native void setSocketProtector(SocketProtector protector);
  
  public native String snapshotJSON();
  
  public native void start(String cfgJSON) throws Exception;
  
  public native void stop();
  
  @Override public boolean equals(Object o) {
    if (o == null || !(o instanceof Manager)) {
      return false;
    }
    return true;
  }
  
  @Override public int hashCode() {
    // Hashes an empty array, so every instance gets 1, consistent with equals comparing no fields.
    return Arrays.hashCode(new Object[] {  });
  }
  
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Manager").append("{");
    return b.append("}").toString();
  }
}
