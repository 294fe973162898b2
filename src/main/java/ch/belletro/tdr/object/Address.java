/*
 * Plain data holders for a city, street and house hierarchy: a City owns a list of Streets, and
 * each Street owns a list of Houses. Every String field starts as an empty string and every list
 * starts empty, so callers can test for "" rather than null. Coordinates are stored as text, not
 * numbers.
 */
package ch.belletro.tdr.object;

import java.util.ArrayList;

public class Address {
	
	public static class City {
		
		public String name;
		public String zip;
		public String longitude;
		public String latitude;
		
		public ArrayList<Street> streetArray;
		
		public City() {
			this.name = "";
			this.zip = "";
			this.longitude = "";
			this.latitude = "";
			
			this.streetArray = new ArrayList<Street>();
		}
		
		public City(String _name) {
			this.name = _name;
			this.zip = "";
			this.longitude = "";
			this.latitude = "";
			
			this.streetArray = new ArrayList<Street>();
		}
	}
	
	public static class Street {
		
		public String ID = "";
		public String name = "";
		public String number = "";
		public String longitude = "";
		public String latitude = "";
		
		public ArrayList<House> houseArray = new ArrayList<House>();
	}
	
	public static class House {  
		
		public String name = "";
		public String longitude = "";
		public String latitude = "";
	}
}
