/*
 * Base item record with the fields that lists and maps need: identity, type tag, names,
 * coordinates, thumbnail and a computed distance. computeDistance fills distance from the shared
 * Manager's current position. After that, the static comparators, used directly or through the
 * Comparators enum, can order lists by name, partner rank, distance or date. The class is
 * Parcelable, and Generic repeats its field order and flag scheme after its own fields, so the two
 * classes must change together.
 */
package ch.belletro.tdr.object;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import ch.belletro.tdr.App;
import ch.belletro.tdr.singelton.Manager;

import java.util.Comparator;

public class GenericShort implements Parcelable {
	
	public Boolean enabled;
	public String _type; // Type (cf Constants, type...)
	public String ID; // ID (Cf external ID)
	public String name1; // Name
	public String name2; // Name2
	public String description; // Description
	public String thumbnailUrl; // Picture Url
	public String latitude; // Latitude
	public String longitude; // Longitude
	public double distance; // Distance to my location (from longitude/latitude and user location)
	public String partnerRank; // Partner rank
	public String category;
	public String date;
	public Drawable thumbImage; // Real picture
	
	public GenericShort() {
		this.enabled = true;
		this.ID = "";
		this._type = "";
		this.name1 = "";
		this.name2 = "";
		this.description = "";
		this.thumbnailUrl = "";
		this.latitude = "";
		this.longitude = "";
		this.distance = 0;
		this.partnerRank = "";
		this.category = "";
		this.date = "";
		this.thumbImage = null;
	}
	
	// Compute distance function
	public void computeDistance() {
		// Reset first so that no stale value survives; when the position is unknown or the item
		// has no coordinates, distance stays 0.
		this.distance = 0;
		
		if (Manager.sharedInstance().isLocalizationFounded) {
			double myLatitude = Manager.sharedInstance().myLatitude;
			double myLongitude = Manager.sharedInstance().myLongitude;
			
			// Once non-empty, latitude and longitude must be numeric text: Float.valueOf throws
			// NumberFormatException on anything else and parses at float precision.
			if (!this.latitude.equals("") && !this.longitude.equals("")) {
				double lat = Math.PI * Float.valueOf(this.latitude) / 180.0;
				double lng = Math.PI * Float.valueOf(this.longitude) / 180.0;
				double lat2 = Math.PI * myLatitude / 180.0;
				double lng2 = Math.PI * myLongitude / 180.0;

				// Spherical law of cosines with Earth radius 6371 km: the three terms reduce to
				// cos(lat)cos(lat2)cos(lng−lng2) + sin(lat)sin(lat2). The same point gives acos(1)
				// = 0; one degree of latitude apart on one meridian gives 6371 × 0.01745 ≈ 111.2
				// km.
				this.distance = 6371.0 * Math.acos(Math.cos(lat) * Math.cos(lat2) * Math.cos(lng) * Math.cos(lng2)
				+ Math.cos(lat) * Math.sin(lng) * Math.cos(lat2) * Math.sin(lng2)
				+ Math.sin(lat) * Math.sin(lat2));
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	    	// enabled is written inverted, 0 for true and 1 for false; the Parcel constructor and
	    	// Generic both depend on that encoding.
	    	out.writeInt((this.enabled) ? 0:1);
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
            	    		// thumbImage must be a BitmapDrawable, because other Drawable types
            	    		// fail this cast.
            	    		Bitmap bitmap = ((BitmapDrawable) this.thumbImage).getBitmap();
	        		out.writeParcelable(bitmap, flags);
	    	} else {
	    	    		out.writeInt(0);
	    	}
	}
	
	public static final Parcelable.Creator<GenericShort> CREATOR = new Parcelable.Creator<GenericShort>() {
	    	public GenericShort createFromParcel(Parcel in) {
	        	return new GenericShort(in);
	    	}
	    
	    	public GenericShort[] newArray(int size) {
	        	return new GenericShort[size];
	    	}
	};

	/**
	 * Reads the fields in the same order writeToParcel wrote them; a mismatch would shift every
	 * later value.
	 */
	private GenericShort(Parcel in) {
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
	        		this.thumbImage = new BitmapDrawable(App.getContext().getResources(), bitmap);
	    	}
	}
	
	// Comparator for sorting object with specific attributs
	public enum Comparators {
	    	
	    	/**
	    	 * The enum is its own class and is initialized on first use, so the static comparator
	    	 * fields below are already set when these constants read them.
	    	 */
	    	COMPARE_BY_NAME(CompareByName),
	    	COMPARE_BY_PARTNER_RANK(CompareByPartnerRank),
	    	COMPARE_BY_DISTANCE(CompareByDistance),
	    	COMPARE_BY_DATE(CompareByDate);

	    	/**
	    	 * Raw Comparator type, so callers get no generic type check and must pass only
	    	 * GenericShort lists.
	    	 */
	    	private Comparator comparator;

	    	Comparators(Comparator comparator) {
	        	this.comparator = comparator;
	    	}

	    	public Comparator getComparator() {
	        	return comparator;
	    	}
	}
    
    	public static Comparator<GenericShort> CompareByName = new Comparator<GenericShort>() {
    	
	    	public int compare(GenericShort g1, GenericShort g2) {
			// String.compareTo is case-sensitive: "Zeta" sorts before "apple" because uppercase
			// letters come first. A null name1 throws.
			return g1.name1.compareTo(g2.name1);
	    	}
	};

	public static Comparator<GenericShort> CompareByPartnerRank = new Comparator<GenericShort>() {
	    	
	    	public int compare(GenericShort g1, GenericShort g2) {
			// Ranks compare as text, so "10" sorts before "9" because '1' comes before '9'.
			return g1.partnerRank.compareTo(g2.partnerRank);
	    	}
	};

	public static Comparator<GenericShort> CompareByDistance = new Comparator<GenericShort>() {
	   
	    	public int compare(GenericShort g1, GenericShort g2) {
			Double d1 = g1.distance;
			Double d2 = g2.distance;
			// The nearest item comes first: 2.0 sorts before 5.0, and items left at 0 go first.
			return d1.compareTo(d2);
	    	}
	};
	
	public static Comparator<GenericShort> CompareByDate = new Comparator<GenericShort>() {
	   
	    	public int compare(GenericShort h1, GenericShort h2) {
			// Dates compare as text, so the order is chronological only when every date uses one
			// fixed-width, year-first layout such as yyyy-MM-dd.
			return h1.date.compareTo(h2.date);
	    	}
	};
}
