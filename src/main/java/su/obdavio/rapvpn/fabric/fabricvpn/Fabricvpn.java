package su.obdavio.rapvpn.fabric.fabricvpn;

import go.Seq;

public abstract class Fabricvpn {
  static {
    // Seq must be set up before the native package init runs, so this order matters.
    Seq.touch();
    _init();
  }
  
  private Fabricvpn() {}
  
  // touch is called from other bound packages to initialize this package
  public static void touch() {}
  
  private static native void _init();
  
  /**
   * Wraps a protector that lives on the Go side; the refnum ties this object to that Go value.
   */
  private static final class proxySocketProtector implements Seq.Proxy, SocketProtector {
    private final int refnum;
    
    @Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }
    
    proxySocketProtector(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Implemented on the Go side.
    @Override public native boolean protect(long fd);
  }
  
  public static native Manager newManager();
}
