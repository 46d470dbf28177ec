/*
 * Describes one music track that either comes from device media, marked by a fixed license
 * constant, or is downloaded into an app cache and checked against a SHA-1 sum. It can be built
 * from JSON, from a duration, title, artist and ID, or from a Parcel. Its availability and
 * playable Uri both depend on that local flag: local tracks map to a MediaStore audio entry, and
 * cached tracks map to a file under the "music" storage folder.
 */
package com.calvotor.daguerre.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;


import java.io.File;

import org.json.JSONObject;

import storage.FileStorage;

import app.display.AppUtils;

public class MusicInfo implements Parcelable
{
    public final String mTitle;
    public final String mArtist;
    public final String mVideoId;
    public final String mTrackUrl;
    public final String mArtistUrl;
    public final int mLicenseType;
    public final long mLength;
    public final String mCheckSum;

    public static Uri sAudioContentUri;

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) { return new MusicInfo(in); }

        @Override
        public MusicInfo[] newArray(int size) { return new MusicInfo[size]; }
    };

    /**
     * Keys missing from the JSON fall back to optString's empty string and optInt or optLong's
     * zero, so a missing license_type makes the track non-local.
     */
    public MusicInfo(final JSONObject jo)
    {
        mTitle = jo.optString("title");
        mArtist = jo.optString("artist");
        mVideoId = jo.optString("vid");
        mTrackUrl = jo.optString("track_url");
        mArtistUrl = jo.optString("artist_url");
        mLicenseType = jo.optInt("license_type");
        mLength = jo.optLong("len");
        mCheckSum = jo.optString("check_sum");
    }

    /**
     * Compares against the same constant the duration-based constructor assigns, so tracks built
     * that way always count as local.
     */
    public final boolean isLocal()
    {
        return mLicenseType == 0x2711;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Local tracks count as available without touching the disk. Any other track needs a regular
     * file at the cache path whose SHA-1 matches mCheckSum.
     */
    public final boolean isAvailable()
    {
        final File file = new File(getCachePath());
        return isLocal() ||
                file.isFile() &&
                AppUtils.checkSha1(file, mCheckSum);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj instanceof MusicInfo)
            if (mVideoId.equals(((MusicInfo)obj).mVideoId)) return true;

        return false;
    }

    @Override
    public final int hashCode()
    {
        return mVideoId == null ? 0 : mVideoId.hashCode();
    }

    public final String getCachePath()
    {
        // A local ID is parsed as a decimal long and written in hex, so "255" becomes the file
        // name "ff". A non-numeric local ID throws NumberFormatException.
        return FileStorage.getPath("music", isLocal() ? Long.toHexString(Long.parseLong(mVideoId)) : mVideoId);
    }

    public final Uri getUri()
    {
        if (isLocal())
        {
            // The content Uri is resolved once and kept in a static field shared by every
            // instance.
            if (sAudioContentUri == null)
            {
                if (Build.VERSION.SDK_INT >= 29)
                    sAudioContentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                else
                    sAudioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            return ContentUris.withAppendedId(sAudioContentUri, Long.parseLong(mVideoId));
        }

        final File file = new File(getCachePath());
        // Returns null unless the cached file exists and passes the checksum, so callers must
        // handle a missing or corrupt download.
        return file.exists() && AppUtils.checkSha1(file, mCheckSum) ? Uri.fromFile(file) : null;
    }

    @Override
    public final void writeToParcel(Parcel dst, int flags)
    {
        dst.writeString(mTitle);
        dst.writeString(mArtist);
        dst.writeString(mVideoId);
        dst.writeString(mTrackUrl);
        dst.writeString(mArtistUrl);
        dst.writeInt(mLicenseType);
        dst.writeLong(mLength);
        dst.writeString(mCheckSum);
    }

    /**
     * The duration is taken in milliseconds and stored as whole seconds by integer division, so
     * 215500 becomes 215.
     */
    public MusicInfo(final long duration, final String title, final String artist, final String videoId)
    {
        mTitle = title;
        mArtist = artist;
        mVideoId = videoId;
        mTrackUrl = "";
        mArtistUrl = "";
        mLicenseType = 0x2711;
        mLength = duration / 1000;
        mCheckSum = "";
    }

    /**
     * The reads must keep the exact order of writeToParcel.
     */
    public MusicInfo(final Parcel src)
    {
        mTitle = src.readString();
        mArtist = src.readString();
        mVideoId = src.readString();
        mTrackUrl = src.readString();
        mArtistUrl = src.readString();
        mLicenseType = src.readInt();
        mLength = src.readLong();
        mCheckSum = src.readString();
    }
}
