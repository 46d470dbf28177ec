package app.sticker;

/** Slot 1 of a pack's resource array: bundled, downloadable, premium. */
public enum PackType {
    BUNDLED,
    DOWNLOADABLE,
    PREMIUM,
    THIRD_PARTY
}
