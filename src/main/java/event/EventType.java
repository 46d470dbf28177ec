package event;

public enum EventType {
    APP_ENTER_BACKGROUND,
    SHARE_PAGE_CLOSE,
    PRO_SUB_PURCHASED,
    MUSIC_CHANGED
}
