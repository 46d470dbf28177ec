package app.pro;

/**
 * What an item's load reports to.
 */
public interface UnlockAction {
}
