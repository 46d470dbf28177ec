/*
 * Ignores the token's arg and turns the location into text by asking the Geocoder for one address
 * in the app's locale.
 */
package app.style;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.calvotor.style.daguerre.utils.PhotoAsset;

import java.io.IOException;
import java.util.List;

import app.display.LocaleUtils;

/** The place name of a location, its coordinates when none is found, and "" for NO_LOCATION */
public final class LocationToken implements TokenResolver {
    public final Context context;
    public final PhotoAsset.Location location;

    public LocationToken(Context context, PhotoAsset.Location location) {
        this.context = context;
        this.location = location;
    }

    @Override
    public String resolve(String arg) {
        // This is an identity check: only the NO_LOCATION instance itself gives the empty string.
        if (location == PhotoAsset.NO_LOCATION) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context, LocaleUtils.getLocale())
                    .getFromLocation(location.latitude, location.longitude, 1);
            // A null or empty result, or an address without a locality, falls through to the
            // coordinates.
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                return found.get(0).getLocality();
            }
        } catch (IOException e) {
            // no geocoder service: the coordinates are shown
        }
        // Four decimals in the app's locale: 52.52, 13.405 gives 52.5200, 13.4050, with a comma as
        // the decimal mark in locales that use one.
        return String.format(LocaleUtils.getLocale(), "%.4f, %.4f", location.latitude, location.longitude);
    }
}
