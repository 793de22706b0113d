/*
 * Holds the shared data of the map objects: a key/value property map, a separate metadata map, a
 * type string, ID, version, timestamp, a category bitmap and a DataState. The setters for type,
 * ID, version, timestamp and properties raise the hasChanges flag through their own checks, while
 * setState, putMetaInfo and the parcel reader write fields directly. Both maps travel as JSON text
 * of the form {"properties":[{"key":..,"value":..}]}. serialize and parse write and read the
 * fields in one fixed order, which subclasses extend by appending their own data.
 */
package at.velrelia.geodata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Geo objects can be points, ways, or polygons.
 *
 */
public abstract class GeoObject implements Parcelable, at.velrelia.geo.filtering.GeoObject {

	/**
	 * Field names of each JSON entry; properties and metadata use the same names, so
	 * parseProperties can read both strings back.
	 */
	private static final String KEY_KEY = "key";

	private static final String VALUE_KEY = "value";
	
	/**
	 * Wrapper key around the entry array, also used for the metadata string.
	 */
	private static final String PROPERTIES_KEY = "properties";
	
	/**
	 * map for object properties
	 */
	private HashMap<String,String> properties = new HashMap<String, String>();
	
	/**
	 * map for object meta data.
	 */
	private HashMap<String,String> metaData = new HashMap<String,String>();

	/**
	 *	the object category, e.g. amenity/restaurant
	 */
	private String type = null;
	
	/**
	 * marks modified objects
	 */
	private boolean hasChanges = false;

	private long ID;
	
	private int version;
	/**
	 * millisecond timestamp of last change
	 */
	private long timeStamp;
	
	/**
	 * Bitmap of category flags built from the property keys by getTypeMap;
	 * readPropertiesFromString rebuilds it, and it travels through the parcel as one byte.
	 */
	public byte typeMap = 0; 
	
	/**
	 * Each flag is a single bit, one per category prefix, so several categories can be combined in
	 * typeMap with bitwise OR.
	 */
	public static final int BITMAP_WATERWAY = 0x01;
	public static final int BITMAP_LANDUSE = 0x10;
	public static final int BITMAP_BUILDING = 0x20;
	public static final int BITMAP_RAILWAY = 0x40;
	public static final int BITMAP_HIGHWAY = 0x80;
	public static final int BITMAP_NATURAL = 0x02;
	public static final int BITMAP_AMENITY = 0x04;
	public static final int BITMAP_LEISURE = 0x08;
	
	public static final String URN_IMAGE = "urn:metadata:image";	
	public static final String URN_AUDIO = "urn:metadata:audio";	
	
	/**
	 * The default LOCAL is replaced by the constructor argument and, for objects built from a
	 * parcel, by the state read in parse.
	 */
	private DataState state = DataState.LOCAL;
	
	public GeoObject(DataState state){
		this.state = state;
	}
	
	/**
	 * Sets a property with the given key and value. A null value removes
	 * the property.
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value) {
		// Check if the property already exists
		if (this.properties.containsKey(key)) {
			String current_value = this.properties.get(key);
			if ((current_value != null && !current_value.equals(value))) {
				if (value == null) {
					this.properties.remove(key);
					hasChanges = true;
				} else {
					this.properties.put(key, value);
					hasChanges = true;
				}
			} else {
				if(value != null){
					this.properties.put(key, value);
					hasChanges = true;					
				}else{
					hasChanges = true;
					this.properties.remove(key);
				}
			}
		} else {
			// An absent key with a null value changes nothing and leaves hasChanges as it was.
			if (value != null) {
				hasChanges = true;
				this.properties.put(key, value);
			}
		}
	}

	/**
	 * Returns the value of the property with the given key.
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public String getProperty(String key) {
		return this.properties.get(key);
	}

	@Override
	public Set<String> getKeys() {
		return this.properties.keySet();
	}

	/**
	 * Returns the type of the object, e.g amenity/restaurant
	 * 
	 * @return
	 */
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		// True when the new type differs from the current one, null included; assigning the same
		// value, or null over null, leaves hasChanges untouched.
		if ((type != null) && (!type.equals(this.type))
				|| ((type == null) && (this.type != null))) {
			this.type = type;
			hasChanges = true;
		}
	}

	public void setHasChanges(boolean hasChanges) {
		this.hasChanges = hasChanges;
	}

	public boolean hasChanges() {
		return this.hasChanges;
	}

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		if (ID != id){
			hasChanges = true;
			ID = id;
		}
	}

	public int getVersion(){
		return version;
	}
	
	public void setVersion(int version){
		if (this.version != version){
			hasChanges = true;
			this.version = version;
		}			
	}
	
	/**
	 * Increase the version counter if no changes have been
	 * made to the object. Otherwise the version is not changed.
	 * 
	 * @return The version number of this GeoObject
	 */
	public int increaseVersion(){
		// A pending change blocks the bump. On an unchanged object two calls take version 3 to 4
		// and then 5, because the increment bypasses setVersion and so never sets hasChanges.
		// After setID or setProperty the version stays at 3 until setHasChanges(false).
		if (!hasChanges){
			version++;
		}
		return version;
	}
	
	public long getTimeStamp(){
		return timeStamp;
	}
	
	public void setTimeStamp(long timeStamp){
		if (this.timeStamp != timeStamp){
			hasChanges = true;
			this.timeStamp = timeStamp;			
		}
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		// Objects of different concrete classes never compare equal even with the same ID, and a
		// LOCAL and a SERVER object with one ID are also unequal.
		if (obj == null || !(getClass().equals(obj.getClass())))
			return false;
		return (ID == ((GeoObject) obj).ID) && (state == ((GeoObject)obj).state);
	}

	@Override
	public int hashCode() {
		// State is left out of the hash; this stays consistent with equals because equal objects
		// share class and ID.
		return getClass().hashCode() ^ (new Long(this.ID)).hashCode();
	}

	public String getPropertiesAsString() throws JSONException{
		// An empty map yields null rather than an empty array; parseProperties turns null back
		// into an empty map, so the round trip holds.
		if (properties.size() != 0){
			JSONObject props = new JSONObject();
			JSONArray array = new JSONArray();			
		    for (String key : this.properties.keySet()) {
		    	JSONObject obj = new JSONObject();
		    	obj.put(KEY_KEY, key);
		    	obj.put(VALUE_KEY, properties.get(key));
		    	array.put(obj);
		    }
		    props.put(PROPERTIES_KEY, array);
		    return props.toString();
		}else{
			return null;
		}
	}
	
	public String getMetaAsString() throws JSONException{
		if (metaData.size() != 0){
			JSONObject props = new JSONObject();
			JSONArray array = new JSONArray();			
		    for (String key : this.metaData.keySet()) {
		    	JSONObject obj = new JSONObject();
		    	obj.put(KEY_KEY, key);
		    	obj.put(VALUE_KEY, metaData.get(key));
		    	array.put(obj);
		    }
		    // Metadata reuses the properties wrapper key, which is why readMetadataFromString can
		    // go through parseProperties.
		    props.put(PROPERTIES_KEY, array);
		    return props.toString();
		}else{
			return null;
		}
	}
	
	public void readPropertiesFromString(String props) throws JSONException{
		// Clearing first makes the parsed entries replace the old properties instead of merging
		// with them; the bitmap is then rebuilt from the parsed keys.
		properties.clear();
		typeMap = parseProperties(props, properties);		
	}

	public static byte parseProperties(String props, HashMap<String,String> properties) throws JSONException{
		byte typeMap = 0;
		// Null or blank input adds nothing and returns 0. An entry missing its key or value throws
		// JSONException, and the entries read before it stay in the map.
		if (props != null && props.trim().length() != 0 ){
			JSONArray array = new JSONObject(new JSONTokener(props)).getJSONArray(PROPERTIES_KEY);
			for (int i = 0; i < array.length();i++){
				JSONObject o = array.getJSONObject(i);
				String key = o.getString(KEY_KEY);
				String value = o.getString(VALUE_KEY);
				properties.put(key,value);
				// Each key, not its value, is ORed into the bitmap; for example, keys "amenity"
				// then "building" give BITMAP_AMENITY | BITMAP_BUILDING.
				typeMap = getTypeMap(key, typeMap);
			}
			
		}
		return typeMap;
	}
	
	
	@Override
	public String toString() {
		return new StringBuilder(this.getClass().getSimpleName()).append(": ").append(ID).toString();
	}
	
	
	
	public abstract GeoObject copy();

	/**
	 * Reads in exactly the order serialize writes, so a change to one must be mirrored in the
	 * other; subclasses read their own fields only after this returns.
	 */
	public void parse(Parcel source) {
		
		this.ID = source.readLong();
		hasChanges = (source.readInt() == 1);
		this.timeStamp = source.readLong();
		this.type = source.readString();
		this.version = source.readInt(); 
		this.typeMap = source.readByte();
		String state = source.readString();
		// The state travels as its enum name; DataState.valueOf throws IllegalArgumentException
		// for an unknown name and NullPointerException for null.
		this.state = DataState.valueOf(state);
		
		try {
			// These JSON strings are null when the maps were empty on the writing side, which
			// readPropertiesFromString and readMetadataFromString treat as empty.
			readPropertiesFromString(source.readString());
		} catch (JSONException e) {
			Log.w(Settings.TAG, "Error Reading properties from parcel",e);
		} 
		
		try {
			readMetadataFromString(source.readString());
		} catch (JSONException e) {
			Log.w(Settings.TAG, "Error Reading Metadata from parcel",e);
		}
			
	}
	
	public void serialize(Parcel dest){
		dest.writeLong(this.ID);
		// The boolean is packed as 1 or 0, which parse matches with its == 1 test.
		dest.writeInt(hasChanges ? 1:0 );
		dest.writeLong(this.timeStamp);
		dest.writeString(type);
		dest.writeInt(version);
		dest.writeByte(typeMap);
		dest.writeString(this.state.name());
		
		try {
			dest.writeString(getPropertiesAsString());
		} catch (JSONException e) {
			Log.w(Settings.TAG, "Error Writing properties to parcel",e);
		}
		try {
			dest.writeString(getMetaAsString());
		} catch (JSONException e) {
			Log.w(Settings.TAG, "Error Writing Metadata to parcel",e);
		}
	}

	public void clearProperties() {
		properties .clear();
	}

	/**
	 * Adds the bitmap flag matching the category prefix to the given bitmap.
	 * 
	 * @param category
	 * @param bitmap
	 * @return the updated bitmap
	 */
	public static byte getTypeMap(String category, byte bitmap){
		// Only the first matching prefix is applied, and null or unmatched categories return the
		// bitmap unchanged; for example, "highway" with bitmap BITMAP_AMENITY gives BITMAP_AMENITY
		// | BITMAP_HIGHWAY.
		if (category != null){
			if (category.startsWith("amenity")){
				bitmap |= BITMAP_AMENITY;
			}else if (category.startsWith("building")){
				bitmap |= BITMAP_BUILDING;
			}else if (category.startsWith("leisure")){
				bitmap |= BITMAP_LEISURE;
			}else if (category.startsWith("highway")){
				bitmap |= BITMAP_HIGHWAY;
			}else if (category.startsWith("landuse")){
				bitmap |= BITMAP_LANDUSE;
			}else if (category.startsWith("natural")){
				bitmap |= BITMAP_NATURAL;
			}else if (category.startsWith("railway")){
				bitmap |= BITMAP_RAILWAY;
			}else if (category.startsWith("waterway")){
				bitmap |= BITMAP_WATERWAY;
			}
		}
		return bitmap;
	}

	public void removeProperty(String key) {
		// Goes through setProperty, so removing an existing key marks the object as changed.
		setProperty(key, null);
	}

	public void setState(DataState state){
		this.state = state;
	}
	
	public DataState getState(){
		return state;
	}
	
	public String getMetaInfo(String key){
		return metaData.get(key);
	}

	/**
	 * Metadata edits never touch hasChanges. A null value removes the key, and only a null key
	 * returns false.
	 */
	public boolean putMetaInfo(String key, String val){
		boolean result = true;
		if (val != null && key != null){
			metaData.put(key, val);
		}else if (key != null){
			metaData.remove(key);
		}else {
			result = false;
		}
		return result;
	}
	
	public boolean hasMetaInfo(String key){
		return metaData.containsKey(key);
	}
		
	public void readMetadataFromString(String props) throws JSONException{
		metaData.clear();
		// The category bitmap returned for metadata keys is discarded, so typeMap reflects
		// properties only.
		parseProperties(props, metaData);		
	}

	public boolean hasMetaInfo(){
		return !metaData.isEmpty();
	}
}
