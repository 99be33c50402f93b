package app.ads;

import m2.l_2;

/** The result of an AdLoader.load. */
public abstract class AdLoadCallback {
  /** Failed to load. */
  public void a(l_2 loadAdError) {
  }

  /** Loaded. */
  public void b(AdLoader ad) {
  }
}
