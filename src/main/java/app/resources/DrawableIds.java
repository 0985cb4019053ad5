/*
 * Drawable resource ids held as fixed integers, valid only while the built resource table keeps
 * them.
 */
package app.resources;

/**
 * Raw resource ids.
 */
public final class DrawableIds {
    public static final int iconRateUs = 2130837505;
    public static final int iconShare = 2130837506;
    public static final int iconScanner = 2130837518;
    public static final int iconHistory = 2130837519;

}
