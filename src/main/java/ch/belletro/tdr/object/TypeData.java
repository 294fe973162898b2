/*
 * Describes one kind of record: its table, ID column and SQL, maps from object field names to
 * database columns, the loaded GenericShort list, a sort map and filter categories. The copy
 * constructor duplicates each collection but shares its elements. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order, and each map travels as a count
 * followed by key/value string pairs.
 */
package ch.belletro.tdr.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class TypeData implements Parcelable {

    public String type;
    public String typeStringName;
    public String databaseTable;
    public String mediaPictureGenericQuery;
    public String genericShortGenerationQuery;
    public String databaseIDName;
    public ArrayList<String> objectSearch;
    /**
     * Keyed by GenericShort field name; each value is a column name or bracketed SQL, which is how
     * Database reads it.
     */
    public HashMap<String,String> genericShortMatchingObjectDatabase;
    /**
     * Same layout as above, but for Generic fields.
     */
    public HashMap<String,String> genericMatchingObjectDatabase;
    public ArrayList<GenericShort> genericShortArray;
    public HashMap<String,String> sortElementMap;
    public ArrayList<String> allFilterCategoryArray;

    /**
     * Strings start empty and every collection starts null, so a caller must create a collection
     * before adding to it.
     */
    public TypeData() {
        this.type = "";
        this.typeStringName = "";
        this.databaseTable = "";
        this.mediaPictureGenericQuery = "";
        this.genericShortGenerationQuery = "";
        this.databaseIDName = "";
        this.objectSearch = null;
        this.genericShortMatchingObjectDatabase = null;
        this.genericMatchingObjectDatabase = null;
        this.genericShortArray = null;
        this.sortElementMap = null;
        this.allFilterCategoryArray = null;
    }

    /**
     * Each non-null collection gets a new container, so adding to or removing from the copy leaves
     * the source alone, but the GenericShort elements are the same objects in both. A null
     * collection stays null because its field is left unassigned.
     */
    public TypeData(TypeData _typeData) {
        this.type = _typeData.type;
        this.typeStringName = _typeData.typeStringName;
        this.databaseTable = _typeData.databaseTable;
        this.genericShortGenerationQuery = _typeData.genericShortGenerationQuery;
        this.databaseIDName = _typeData.databaseIDName;
        this.mediaPictureGenericQuery = _typeData.mediaPictureGenericQuery;
        if (_typeData.objectSearch != null) this.objectSearch = new ArrayList<String>(_typeData.objectSearch);
        if (_typeData.genericShortMatchingObjectDatabase != null) this.genericShortMatchingObjectDatabase = new HashMap<String,String>(_typeData.genericShortMatchingObjectDatabase);
        if (_typeData.genericMatchingObjectDatabase != null) this.genericMatchingObjectDatabase = new HashMap<String,String>(_typeData.genericMatchingObjectDatabase);
        if (_typeData.genericShortArray != null) this.genericShortArray = new ArrayList<GenericShort>(_typeData.genericShortArray);
        if (_typeData.sortElementMap != null) this.sortElementMap = new HashMap<String,String>(_typeData.sortElementMap);
        if (_typeData.allFilterCategoryArray != null) this.allFilterCategoryArray = new ArrayList<String>(_typeData.allFilterCategoryArray);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format, and the Parcel constructor reads it back in the same
        // order. Reordering or adding a field means changing both methods.
        dest.writeString(type);
        dest.writeString(typeStringName);
        dest.writeString(databaseTable);
        dest.writeString(genericShortGenerationQuery);
        dest.writeString(databaseIDName);
        dest.writeString(mediaPictureGenericQuery);
        // A null collection is written with writeValue. The reader always assigns fresh
        // collections, so an unparceled TypeData has no null collection fields.
        if (objectSearch != null) dest.writeList(objectSearch);
        else dest.writeValue(objectSearch);
        if (genericShortMatchingObjectDatabase != null) {
            // Each map is written as its size, then a key and a value string per entry. For
            // example, {a=x} writes 1, "a", "x". HashMap order does not matter because the reader
            // rebuilds a HashMap.
            dest.writeInt(genericShortMatchingObjectDatabase.size());
            for (String key: genericShortMatchingObjectDatabase.keySet()) {
                dest.writeString(key);
                dest.writeString(genericShortMatchingObjectDatabase.get(key));
            }
        } else dest.writeValue(genericShortMatchingObjectDatabase);
        if (genericMatchingObjectDatabase != null) {
            dest.writeInt(genericMatchingObjectDatabase.size());
            for (String key: genericMatchingObjectDatabase.keySet()) {
                dest.writeString(key);
                dest.writeString(genericMatchingObjectDatabase.get(key));
            }
        } else dest.writeValue(genericMatchingObjectDatabase);
        // Each GenericShort writes itself, and readTypedList rebuilds the elements with
        // GenericShort.CREATOR.
        if (genericShortArray != null) dest.writeTypedList(genericShortArray);
        else dest.writeValue(genericShortArray);
        if (sortElementMap != null) {
            dest.writeInt(sortElementMap.size());
            for (String key: sortElementMap.keySet()) {
                dest.writeString(key);
                dest.writeString(sortElementMap.get(key));
            }
        } else dest.writeValue(sortElementMap);
        if (allFilterCategoryArray != null) dest.writeList(allFilterCategoryArray);
        else dest.writeValue(allFilterCategoryArray);
    }

    /**
     * Reached only through CREATOR.
     */
    @SuppressWarnings("unchecked")
    private TypeData(Parcel in) {
        this.type = in.readString();
        this.typeStringName = in.readString();
        this.databaseTable = in.readString();
        this.genericShortGenerationQuery = in.readString();
        this.databaseIDName = in.readString();
        this.mediaPictureGenericQuery = in.readString();
        this.objectSearch = new ArrayList<String>();
        // A null class loader is enough because the list holds only strings.
        in.readList(objectSearch, null);
        this.genericShortMatchingObjectDatabase = new HashMap<String, String>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            genericShortMatchingObjectDatabase.put(key, value);
        }
        this.genericMatchingObjectDatabase = new HashMap<String, String>();
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            genericMatchingObjectDatabase.put(key, value);
        }
        this.genericShortArray = new ArrayList<GenericShort>();
        in.readTypedList(genericShortArray, GenericShort.CREATOR);
        this.sortElementMap = new HashMap<String, String>();
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            sortElementMap.put(key, value);
        }
        this.allFilterCategoryArray = new ArrayList<String>();
        in.readList(allFilterCategoryArray, null);
    }

    /**
     * This is the factory Android requires. createFromParcel delegates to the private constructor,
     * and newArray sizes arrays of TypeData.
     */
    public static final Parcelable.Creator<TypeData> CREATOR = new Parcelable.Creator<TypeData>() {
        public TypeData createFromParcel(Parcel in) {
            return new TypeData(in);
        }

        public TypeData[] newArray(int size) {
            return new TypeData[size];
        }
    };

    /**
     * Turns a Parcelable[], such as one read from a Bundle, into a typed array. arraycopy checks
     * each element and throws ArrayStoreException if one is not a TypeData.
     */
    public static TypeData[] toMyObjects(Parcelable[] parcelables) {
        TypeData[] objects = new TypeData[parcelables.length];
        System.arraycopy(parcelables, 0, objects, 0, parcelables.length);
        return objects;
    }

}
