package ui;

/**
 * A screen that can show and hide a blocking progress message.
 */
public interface ProgressDisplay {
    void showProgress(int msgResource);

    void hideProgress();
}
