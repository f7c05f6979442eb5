package admanager;

/**
 * The type of the splash screen's ad manager field. The splash only clears that field; the ads
 * themselves are run by app.ads.
 */
public class AdManager {
}
