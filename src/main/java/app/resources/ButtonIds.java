package app.resources;

/**
 * Raw resource ids.
 */
public final class ButtonIds {
    /**
     * Fixed id, valid only while it matches the generated resource id.
     */
    public static final int buttonRateUs = 2131230930;

}
