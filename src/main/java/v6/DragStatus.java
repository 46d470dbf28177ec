package v6;

/**
 * Timeline drag state of the video editor.
 */
public enum DragStatus {
    DRAG_STATUS_NORMAL,
    DRAG_STATUS_BEGIN,
    DRAG_STATUS_MOVING,
    DRAG_STATUS_END
}
