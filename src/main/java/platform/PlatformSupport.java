package platform;

/** Platform features that not every runtime has; the base leaves them out. */
public class PlatformSupport {
    /** Attaches exception to cause where the platform can; the base does nothing. */
    public void addSuppressed(Throwable cause, Throwable exception) {
    }
}
