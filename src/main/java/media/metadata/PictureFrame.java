/*
 * Holds one embedded picture record: its type, MIME type, description, size, color details and raw
 * image bytes. parse reads these fields from a byte buffer in a fixed order, and equals and
 * hashCode compare all eight fields, including the byte contents. The a and c overrides return
 * null, and b hands the type and bytes to the builder it receives.
 */
package media.metadata;

import androidx.media3.common.e0_2;
import androidx.media3.common.g0_2;
import androidx.media3.common.j0_2;
import androidx.media3.common.s_2;

import util.ParsableBytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PictureFrame implements g0_2 {
    public final int width;
    public final int pictureType;
    public final String mimeType;
    public final byte[] pictureData;
    public final String description;
    public final int colorCount;
    public final int colorDepth;
    public final int height;

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    /**
     * The read order is type, a length-prefixed US-ASCII MIME type, a length-prefixed UTF-8
     * description, then width, height, depth, color count and a length-prefixed data block. Any
     * change in order misaligns every later field.
     */
    public static PictureFrame parse(ParsableBytes data) {
        int type = data.readInt();
        String mime = j0_2.m(data.readString(data.readInt(), StandardCharsets.US_ASCII));
        String desc = data.readString(data.readInt(), StandardCharsets.UTF_8);
        int width = data.readInt();
        int height = data.readInt();
        int depth = data.readInt();
        int colors = data.readInt();
        int dataLen = data.readInt();
        // A negative length read from the buffer makes this allocation throw
        // NegativeArraySizeException.
        byte[] bytes = new byte[dataLen];
        // Fills the array from index 0 with exactly dataLen bytes taken from the buffer.
        data.readBytes(0, bytes, dataLen);
        return new PictureFrame(type, mime, desc, width, height, depth, colors, bytes);
    }

    @Override
    public final s_2 a() {
        return null;
    }

    @Override
    public final void b(e0_2 builder) {
        byte[] bytes = this.pictureData;
        // Passes the stored array reference, not a copy made here.
        builder.a(this.pictureType, bytes);
    }

    @Override
    public final byte[] c() {
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class otherClass = other.getClass();
            // Requires the exact same class, and Arrays.equals below compares byte contents, not
            // array identity.
            if (PictureFrame.class == otherClass) {
                PictureFrame frame = (PictureFrame) other;
                if (this.pictureType == frame.pictureType && this.mimeType.equals(frame.mimeType) && this.description.equals(frame.description) && this.width == frame.width && this.height == frame.height && this.colorDepth == frame.colorDepth && this.colorCount == frame.colorCount && Arrays.equals(this.pictureData, frame.pictureData)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from 17 times 31, which is 527, and folds in each field with a multiply by 31.
        // For example, pictureType 3 gives (527 + 3) * 31 = 16430.
        int result = (527 + this.pictureType) * 31;
        result = androidx.privacysandbox.ads.adservices.java.internal.a_2.d(result, 31, this.mimeType);
        result = androidx.privacysandbox.ads.adservices.java.internal.a_2.d(result, 31, this.description);
        int temp;
        temp = (result + this.width) * 31;
        temp += this.height;
        temp *= 31;
        temp += this.colorDepth;
        temp *= 31;
        temp += this.colorCount;
        temp *= 31;
        // Hashes the array's contents, so it agrees with the Arrays.equals check in equals.
        return Arrays.hashCode(this.pictureData) + temp;
    }

    @Override
    public final String toString() {
        // Reports only the MIME type and description, leaving the dimensions and image bytes out.
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }
}
