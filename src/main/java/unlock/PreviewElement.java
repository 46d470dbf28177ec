package unlock;

/**
 * An item that a rewarded ad can unlock.
 */
public interface PreviewElement {
    void unlock();
}
