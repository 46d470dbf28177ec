package app.display;

import com.calvotor.style.daguerre.utils.PhotoAsset;

/** When and where a photo was taken, as its metadata tells; location is null when it has none */
public final class PlaceInfo {
    public final long dateTaken;
    public final PhotoAsset.Location location;

    public PlaceInfo(long dateTaken, PhotoAsset.Location location) {
        this.dateTaken = dateTaken;
        this.location = location;
    }
}
