package app.resources;

/**
 * Raw resource ids.
 */
public final class LayoutIds {
    /**
     * Fixed id, valid only while it matches the generated resource id.
     */
    public static final int layoutMain = 2131492929;

}
