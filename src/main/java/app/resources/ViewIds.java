package app.resources;

/**
 * Raw resource ids.
 */
public final class ViewIds {
    /**
     * Fixed id, valid only while it matches the generated resource id.
     */
    public static final int viewPreview = 2131361795;

}
