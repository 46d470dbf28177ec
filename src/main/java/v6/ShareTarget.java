package v6;

/**
 * A share button: the app that receives the picture, or the system chooser when packageName is
 * null.
 */
public final class ShareTarget {
    public final String packageName;
    public final CharSequence label;

    public ShareTarget(String packageName, CharSequence label) {
        this.packageName = packageName;
        this.label = label;
    }
}
