/*
 * Full detail record for one item: Generic adds contact, address, media and link fields to the
 * list-level data in GenericShort and can be passed between Android components as a Parcelable.
 * writeToParcel writes Generic's own fields first and then every inherited field, and the private
 * Parcel constructor reads them back in exactly that order. Any field that is added or moved must
 * therefore change on both sides together. The optional thumbnail is sent as a Bitmap behind a 0/1
 * flag and rebuilt as a BitmapDrawable on arrival.
 */
package ch.belletro.tdr.object;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import ch.belletro.tdr.App;

import java.util.ArrayList;

public class Generic extends GenericShort implements Parcelable {
	
	public String street; // Street name
	public String streetNb; // Street number
	public String zip; // Street ZIP
	public String city; // Street City
	public String country; // Country
	public String email;
	public String internet;
	public String telephone;
	public String fax;
	public String gsm;
	public String skype;
	public String facebook;
	public String twitter;
	public String pdf;
	public String teaser;
	public String services; // Services
	public String virtualCity; // Virtual City
	public String videoLink; // Video
	public String label;
	public String partnerID;
	/**
	 * The no-argument constructor leaves this null, unlike the String fields, so readers must
	 * check it before iterating.
	 */
	public ArrayList<String> mediaUrlArray; // Pictures
	public String webUrl;
	
	public Generic() {
		// super() has already set the inherited fields to the same defaults, so the reassignments
		// below only repeat them; enabled keeps the true value set there.
		super();
		this.ID = "";
		this._type = "";
		this.category = "";
		this.name1 = "";
		this.name2 = "";
		this.street = "";
		this.streetNb = "";
		this.zip = "";
		this.city = "";
		this.country = "";
		this.email = "";
		this.internet = "";
		this.telephone = "";
		this.fax = "";
		this.gsm = "";
		this.skype = "";
		this.facebook = "";
		this.twitter = "";
		this.pdf = "";
		this.teaser = "";
		this.description = "";
		this.services = "";
		this.virtualCity = "";
		this.videoLink = "";
		this.thumbnailUrl = "";
		this.latitude = "";
		this.longitude = "";
		this.label = "";
		this.partnerID = "";
		this.mediaUrlArray = null;
		this.webUrl = "";
	}
	
	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	    	out.writeString(this.street);
	    	out.writeString(this.streetNb);
	    	out.writeString(this.zip);
	    	out.writeString(this.city);
	    	out.writeString(this.country);
	    	out.writeString(this.email);
	    	out.writeString(this.internet);
	    	out.writeString(this.telephone);
	    	out.writeString(this.fax);
	    	out.writeString(this.gsm);
	    	out.writeString(this.skype);
	    	out.writeString(this.facebook);
	    	out.writeString(this.twitter);
	    	out.writeString(this.pdf);
	    	out.writeString(this.teaser);
	    	out.writeString(this.services);
	    	out.writeString(this.virtualCity);
	    	out.writeString(this.videoLink);
	    	out.writeString(this.label);
	    	out.writeString(this.partnerID);
	    	// A null list is written as a length marker of -1, and readList then adds nothing, so
	    	// a null list arrives as an empty one.
	    	out.writeList(this.mediaUrlArray);
	    	out.writeString(this.webUrl);
	    	// Inverted encoding as in GenericShort: true is written as 0 and false as 1. enabled
	    	// must be non-null, or the unboxing throws.
	    	out.writeInt((this.enabled) ? 0 : 1);
	    	out.writeString(this._type);
	    	out.writeString(this.ID);
	    	out.writeString(this.name1);
	    	out.writeString(this.name2);
	    	out.writeString(this.description);
	    	out.writeString(this.thumbnailUrl);
	    	out.writeString(this.latitude);
	    	out.writeString(this.longitude);
	    	out.writeDouble(this.distance);
	    	out.writeString(this.partnerRank);
	    	out.writeString(this.category);
	    	out.writeString(this.date);
	    	
	    	// Flag telling the reader whether a bitmap follows
	    	if (this.thumbImage != null) {
	    	    	out.writeInt(1);
            	    	// thumbImage must be a BitmapDrawable here, because any other Drawable
            	    	// fails this cast.
            	    	Bitmap bitmap = ((BitmapDrawable) this.thumbImage).getBitmap();
            	    	out.writeParcelable(bitmap, flags);
	    	} else {
	    	    	out.writeInt(0);
	    	}
	}
	
	/**
	 * Android uses CREATOR to rebuild a Generic from a Parcel and to create typed arrays for
	 * parcelled lists.
	 */
	public static final Parcelable.Creator<Generic> CREATOR = new Parcelable.Creator<Generic>() {
	    	public Generic createFromParcel(Parcel in) {
	        	return new Generic(in);
	    	}
	    
	    	public Generic[] newArray(int size) {
	        	return new Generic[size];
	    	}
	};
	
	/**
	 * The implicit super() runs GenericShort's no-argument constructor first, and then every field
	 * is overwritten from the parcel.
	 */
	private Generic(Parcel in) {
	    	this.street = in.readString();
	    	this.streetNb = in.readString();
	    	this.zip = in.readString();
	    	this.city = in.readString();
	    	this.country = in.readString();
	    	this.email = in.readString();
	    	this.internet = in.readString();
	    	this.telephone = in.readString();
	    	this.fax = in.readString();
	    	this.gsm = in.readString();
	    	this.skype = in.readString();
	    	this.facebook = in.readString();
	    	this.twitter = in.readString();
	    	this.pdf = in.readString();
	    	this.teaser = in.readString();
	    	this.services = in.readString();
	    	this.virtualCity = in.readString();
	    	this.videoLink = in.readString();
	    	this.label = in.readString();
	    	this.partnerID = in.readString();
	    	this.mediaUrlArray = new ArrayList<String>();
		in.readList(this.mediaUrlArray, null);
	    	this.webUrl = in.readString();
	    	// 0 reads back as true, mirroring the write above.
	    	this.enabled = in.readInt() == 0;
	    	this._type = in.readString();
	    	this.ID = in.readString();
	    	this.name1 = in.readString();
	    	this.name2 = in.readString();
	    	this.description = in.readString();
	    	this.thumbnailUrl = in.readString();
	    	this.latitude = in.readString();
	    	this.longitude = in.readString();
	    	this.distance = in.readDouble();
	    	this.partnerRank = in.readString();
	    	this.category = in.readString();
	    	this.date = in.readString();
	    	
	    	if (in.readInt() == 1) {
            	    	Bitmap bitmap = (Bitmap) in.readParcelable(getClass().getClassLoader());
            	    	// App.getContext() must be available here, because the drawable is rebuilt
            	    	// with the app's Resources.
            	    	this.thumbImage = new BitmapDrawable(App.getContext().getResources(), bitmap);
        	}
	}
}
