/*
 * Holds one track's title, artist, video id, two URLs, license type and length. It is built either
 * from a JSON object or from a parcel written by writeToParcel, and its identity is the video id
 * alone.
 */
package com.calvotor.style.daguerre.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Track information read from a JSON object */
public class MusicInfo implements Parcelable {
	public final String title;
	public final String artist;
	public final String videoId;
	public final String trackUrl;
	public final String downloadUrl;
	
	public final int licenseType;
	
	/** Track length */
	public final long length;
		
	public MusicInfo(JSONObject json) {
		// For missing keys optString yields an empty string and optInt and optLong yield 0, so a
		// JSON-built object holds no null strings.
		this.title = json.optString("title");
		this.artist = json.optString("artist");
		this.videoId = json.optString("vid");
		
		this.trackUrl = json.optString("track_url");
		this.downloadUrl = json.optString("download_url");
		
		this.licenseType = json.optInt("license_type");
		this.length = json.optLong("len");
	}
	
	@Override
	public final boolean equals(Object item) {
		// Two tracks are equal when their video ids match, whatever their other fields hold;
		// hashCode uses the same id, so equal tracks hash alike.
		return item instanceof MusicInfo && (this == item 
			|| this.videoId.equals(((MusicInfo)item).videoId));
	}
	
	@Override
	public final int hashCode() {
		return this.videoId == null ? 0 : this.videoId.hashCode();
	}
		
	//-------------------------------------------------------------------------------------
	// Parcelable interface

	@Override
	public final int describeContents() { return 0; }	
	
	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the parcel constructor's reads: five strings, then the int,
		// then the long.
		parcel.writeString(this.title);
		parcel.writeString(this.artist);
		parcel.writeString(this.videoId);
		parcel.writeString(this.trackUrl);
		parcel.writeString(this.downloadUrl);
		parcel.writeInt(this.licenseType);
		parcel.writeLong(this.length);
	}
	
	public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
		@Override
		public final MusicInfo createFromParcel(Parcel parcel) {
			return new MusicInfo(parcel);
		}

		@Override
		public final MusicInfo[] newArray(int size) {
			return new MusicInfo[size];
		}
	};
	
	public MusicInfo(Parcel parcel) {
		this.title = parcel.readString();
		this.artist = parcel.readString();
		this.videoId = parcel.readString();
		this.trackUrl = parcel.readString();
		this.downloadUrl = parcel.readString();
		this.licenseType = parcel.readInt();
		this.length = parcel.readLong();
	}
}
