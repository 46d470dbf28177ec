/*
 * Three sticker kinds; their ordinals follow declaration order, with bitmap first.
 */
package app.sticker;

public enum StickerType {
    STICKER_TYPE_BITMAP,
    STICKER_TYPE_MASK,
    STICKER_TYPE_VECTOR
}
