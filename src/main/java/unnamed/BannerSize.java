package unnamed;

import com.google.android.gms.ads.AdSize;

/**
 * Wrapper around AdMob ad sizes.
 */
@Deprecated
public final class BannerSize {

  /**
   * Size that fills the available width with an automatic height.
   */
  public static final BannerSize SMART_BANNER = new BannerSize(-1, -2, "mb");

  /**
   * 320x50 banner.
   */
  public static final BannerSize BANNER = new BannerSize(320, 50, "mb");

  /**
   * 300x250 medium rectangle.
   */
  public static final BannerSize MEDIUM_RECTANGLE = new BannerSize(300, 250, "as");

  /**
   * 468x60 full banner.
   */
  public static final BannerSize FULL_BANNER = new BannerSize(468, 60, "as");

  /**
   * 728x90 leaderboard.
   */
  public static final BannerSize LEADERBOARD = new BannerSize(728, 90, "as");

  /**
   * 160x600 wide skyscraper.
   */
  public static final BannerSize WIDE_SKYSCRAPER = new BannerSize(160, 600, "as");

  private final AdSize adSize;

  /**
   * Constructs a {@code BannerSize} with the given size; the type tag is not used.
   *
   * @param width The width.
   * @param height The height.
   * @param type The size's type tag.
   */
  private BannerSize(int width, int height, String type) {
    // The type tag is dropped. Negative sizes such as SMART_BANNER's -1 and -2 are passed to
    // AdSize unchanged, where they are its full-width and auto-height markers.
    this(new AdSize(width, height));
  }

  /**
   * Constructs a {@code BannerSize} from an {@link AdSize}.
   *
   * @param adSize The ad size to use.
   */
  public BannerSize(final AdSize adSize) {
    this.adSize = adSize;
  }

  public int getWidth() {
    return adSize.getWidth();
  }

  public int getHeight() {
    return adSize.getHeight();
  }

  /**
   * Equality depends only on the wrapped AdSize, so the type tag plays no part. hashCode delegates
   * to the same AdSize, which keeps the two consistent.
   */
  @Override
  public boolean equals(Object o) {
    // The instanceof check also returns false for null.
    if (!(o instanceof BannerSize)) {
      return false;
    }

    final BannerSize other = (BannerSize)o;
    return adSize.equals(other.adSize);
  }

  @Override
  public int hashCode() {
    return adSize.hashCode();
  }

  @Override
  public String toString() {
    return adSize.toString();
  }
}
