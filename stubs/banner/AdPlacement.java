// Stand-in for IronSource's banner size type (ISBannerSize), of which only BANNER is used.
package banner;

public class AdPlacement {
    public static final AdPlacement BANNER = new AdPlacement();

    private AdPlacement() {
    }
}
