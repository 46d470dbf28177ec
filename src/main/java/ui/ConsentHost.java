package ui;

/**
 * A screen that shows the consent form when one has loaded.
 */
public interface ConsentHost {
}
