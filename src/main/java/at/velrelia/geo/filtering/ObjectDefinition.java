/*
 * Describes one object type by a primary key and value, with "*" wildcards, plus an optional
 * secondary key and value. It also holds rules for other keys: mandatory and optional evaluators,
 * implied values and restricted keys. matches and matchesOptional check a whole object and return
 * one EvaluationResult per examined key, or an empty map when the object is not of this type. The
 * three-argument forms check a single tag the same way. FilterParser fills the rule collections
 * through the getters, and getNodeDefinition and getWayDefinition copy everything into a new
 * definition of either kind.
 */
package at.velrelia.geo.filtering;

import at.velrelia.geo.filtering.ValueEvaluator.EvaluationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ObjectDefinition<T extends GeoObject> {
    private String secondaryKey;
    private String secondaryValue;
    
    /**
     * Maps each key to the evaluator that checks its value. It is filled in place through
     * getMandatoryKeys, so this final map is shared with callers.
     */
    protected final HashMap<String, ValueEvaluator> mandatoryKeys = new HashMap<String, ValueEvaluator>();
    protected final HashMap<String, ValueEvaluator> optionalKeys  = new HashMap<String, ValueEvaluator>();
    /**
     * Maps each key to the value the type assumes. Only an explicit value that differs is
     * reported.
     */
    protected final HashMap<String, String> impliedValues  = new HashMap<String, String>();
    /**
     * Holds plain key names, or name__=__value pairs that forbid only that one value. Duplicates
     * are allowed.
     */
    protected final ArrayList<String> restrictedKeys = new ArrayList<String>();
    protected String key;
    protected String value;
    protected String name;
    protected String description;
    /**
     * Marks a definition that also claims objects with no keys at all; see isA.
     */
    private boolean isIdentifier;
    
    public ObjectDefinition(String key, String value, String name, String description, boolean isIdentifier) {
        this.key = key;
        this.value = value;
        this.name = name;
        this.description = description;
        this.isIdentifier = isIdentifier;
    }
    
    /**
     * The identifier flag defaults to false.
     */
    public ObjectDefinition(String key, String value, String name, String description) {
        this(key, value, name, description, false);
    }
    
    /**
     * The primary match works like this: key amenity with value * accepts any object carrying
     * amenity, while * with * accepts every object.
     */
    public Map<String,ValueEvaluator.EvaluationResult> matches(T object){
        if (((object.getKeys().contains(key) && object.getProperty(key) != null && object.getProperty(key).equals(value)) || ("*".equals(key) && "*".equals(value)) || (object.getKeys().contains(key) && "*".equals(value)))) {
            // The secondary pair only rules out objects that carry the secondary key, so an object
            // without it passes. A mismatch returns the same empty map as a primary miss.
            if(secondaryKey != null && object.getKeys().contains(secondaryKey)){
                String sVal = object.getProperty(secondaryKey);
                if((secondaryValue == null || (!secondaryValue.equals("*") && !secondaryValue.equals(sVal))) ){
                    // Secondary Key Value does not match --> not a match
                    return new HashMap<String, ValueEvaluator.EvaluationResult>();
                }
            }
            HashMap<String, ValueEvaluator.EvaluationResult> map = new HashMap<String, ValueEvaluator.EvaluationResult>();
            Set<String> keys = new TreeSet<String>(object.getKeys()); //for faster comparison
            
            Set<String> mandatoryKeys = new TreeSet<String>(this.mandatoryKeys.keySet()); //for faster comparison
            Set<String> optionalKeys = new TreeSet<String>(this.optionalKeys.keySet()); //for faster comparison

            // Entries are written in the order implied, mandatory, optional, restricted. A later
            // loop therefore overwrites an earlier result for the same key, and INVALID_KEY wins.
            for (String lKey : impliedValues.keySet()) {
                String value = object.getProperty(lKey);
                if(value!= null && !value.equals(impliedValues.get(lKey))){
                    map.put(lKey, ValueEvaluator.EvaluationResult.OVERRIDES_IMPLIED);
                }
            }
            
            // Unlike LayerDefinition, every mandatory key gets an entry, including OK results.
            for (String lKey : mandatoryKeys) {
                String objectValue = object.getProperty(lKey);
                if (keys.contains(lKey)) {
                    EvaluationResult result = this.mandatoryKeys.get(lKey).isValid(objectValue);
                    map.put(lKey, result);
                }else{
                    map.put(lKey, ValueEvaluator.EvaluationResult.NOT_SET);
                }
            }
            
            for (String lKey : optionalKeys) {
                String objectValue = object.getProperty(lKey);
                ValueEvaluator valueEvaluator = this.optionalKeys.get(lKey);
                if (keys.contains(lKey)) {
                    EvaluationResult result = valueEvaluator.isValid(objectValue);
                    // Optional results are mapped by strictness, so a bad optional value reads
                    // differently from a bad mandatory one.
                    result = EvaluationResult.getOptionalFor(result, valueEvaluator.isOptionalStrict());
                    map.put(lKey, result);
                    
                } else {
                    if (valueEvaluator.isOptionalStrict()){
                        map.put(lKey, EvaluationResult.OPTIONAL_NOT_SET);
                    }else{
                        map.put(lKey, EvaluationResult.OPTIONAL_NOT_SET_NOT_STRICT);
                    }
                }
            }
            
            for (String rKey : restrictedKeys) {
                if (object.getKeys().contains(rKey)) {
                    map.put(rKey, EvaluationResult.INVALID_KEY);
                }
                else if(rKey.contains("__=__")){
                    int index = rKey.indexOf("__=__");
                    String key = rKey.substring(0,index);
                    String value = rKey.substring(index+5);
                    if (object.getKeys().contains(key) && value.equals(object.getProperty(key))) {
                        map.put(key, EvaluationResult.INVALID_KEY);
                    }
                }
            }
            
            return map;
            
            
        }
        // Objects of another type get no entries rather than failures.
        return new HashMap<String, ValueEvaluator.EvaluationResult>();
    }
    
    
    /**
     * Treats optional keys like mandatory ones and skips the secondary key check. Raw evaluator
     * results are stored without strictness mapping.
     */
    public Map<String,ValueEvaluator.EvaluationResult> matchesOptional(T object){
        if (((object.getKeys().contains(key) && object.getProperty(key) != null && object.getProperty(key).equals(value)) || ("*".equals(key) && "*".equals(value)) || (object.getKeys().contains(key) && "*".equals(value)))) {
            HashMap<String, ValueEvaluator.EvaluationResult> map = new HashMap<String, ValueEvaluator.EvaluationResult>();
            Set<String> keys = new TreeSet<String>(object.getKeys()); //for faster comparison
            
            Set<String> mandatoryKeys = new TreeSet<String>(this.mandatoryKeys.keySet()); //for faster comparison
            mandatoryKeys.addAll(optionalKeys.keySet());

            for (String lKey : impliedValues.keySet()) {
                String value = object.getProperty(lKey);
                if(value!= null && !value.equals(impliedValues.get(lKey))){
                    map.put(lKey, ValueEvaluator.EvaluationResult.OVERRIDES_IMPLIED);
                }
            }
            
            for (String lKey : mandatoryKeys) {
                String objectValue = object.getProperty(lKey);
                System.out.println(lKey+" -- "+objectValue);
                // the key set also holds the optional keys
                ValueEvaluator valueEvaluator = this.mandatoryKeys.containsKey(lKey) ? this.mandatoryKeys.get(lKey) : this.optionalKeys.get(lKey);
                if (keys.contains(lKey)) {
                    EvaluationResult result = valueEvaluator.isValid(objectValue);
                    map.put(lKey, result);
                }else{
                    // A missing key is NOT_SET only when its evaluator is strict. This applies to
                    // mandatory keys as well, since the set mixes both kinds.
                    if(valueEvaluator.optionalStrict){                        
                        map.put(lKey, ValueEvaluator.EvaluationResult.NOT_SET);
                    }else{
                        map.put(lKey, ValueEvaluator.EvaluationResult.OPTIONAL_NOT_SET_NOT_STRICT);
                    }
                }
            }
            
            
            for (String rKey : restrictedKeys) {
                // Only exact key names are flagged here; the name__=__value pair form is not
                // split.
                if (object.getKeys().contains(rKey)) {
                    map.put(rKey, EvaluationResult.INVALID_KEY);
                }
            }
            
            return map;
            
            
        }
        return new HashMap<String, ValueEvaluator.EvaluationResult>();
    }
    
    
    /**
     * Checks a single tag k=v against this definition. On a match, mandatory keys are validated
     * and restricted keys give INVALID_KEY; other keys give OK.
     */
    public EvaluationResult matches(GeoObject object,String k, String v){
        // Tag matches the definition
        if (((object.getKeys().contains(key) && object.getProperty(key) != null && object.getProperty(key).equals(value)) || ("*".equals(key) && "*".equals(value)) || (object.getKeys().contains(key) && "*".equals(value)))){
            // Tag is a mandatory tag test the value
            if(mandatoryKeys.containsKey(k)){
                // Mandatory is checked before restricted, so a key that is in both gets its
                // evaluator's result.
                return mandatoryKeys.get(k).isValid(v);
            // tag is restricted
            }else if(restrictedKeys.contains(k)){
                return EvaluationResult.INVALID_KEY;
            }
            // Keys this definition does not mention pass. The restricted check compares whole
            // strings, so a name__=__value entry never equals a bare key.
            return EvaluationResult.OK;
        }
            
        // An object of another type has nothing to violate, so every tag passes.
        return EvaluationResult.OK;
    }
    
    
    public EvaluationResult matchesOptional(GeoObject object,String k, String v){
        // Tag does not match the definition
        if (!(((object.getKeys().contains(key) && object.getProperty(key) != null && object.getProperty(key).equals(value)) || ("*".equals(key) && "*".equals(value)) || (object.getKeys().contains(key) && "*".equals(value))))){
            return EvaluationResult.OK;
        // Tag is a mandatory tag test the value
        }else if(mandatoryKeys.containsKey(k)){
            return mandatoryKeys.get(k).isValid(v);
        // tag is restricted
        }else if(restrictedKeys.contains(k)){
            return EvaluationResult.INVALID_KEY;
        }
        // key is optional, test the value
        else if(optionalKeys.containsKey(k)){
            ValueEvaluator va = optionalKeys.get(k);
            EvaluationResult result = va.isValid(v);
            // This is the same strictness mapping that matches uses for optional keys.
            result = EvaluationResult.getOptionalFor(result, va.isOptionalStrict());
            return result;
        }
            
        return EvaluationResult.OK;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public HashMap<String, ValueEvaluator> getMandatoryKeys() {
        return mandatoryKeys;
    }

    public ArrayList<String> getRestrictedKeys() {
        return restrictedKeys;
    }

    public HashMap<String, ValueEvaluator> getOptionalKeys() {
        return optionalKeys;
    }
    
    public void setSecondaryKey(String secondaryKey){
        this.secondaryKey = secondaryKey;
    }
    public void setSecontaryValue(String secontaryValue){
        this.secondaryValue = secontaryValue;
    }
    public String getSecondaryKey(){
        return secondaryKey;
    }
    public String getSecontaryValue(){
        return secondaryValue;
    }

    public void setSecondaryKeyValue(String key, String value) {
        setSecondaryKey(key);
        setSecontaryValue(value);
    }

    public boolean isIdentifier(){
        return isIdentifier;
    }
    public void setIdentifier(boolean isIdentifier) {
        this.isIdentifier = isIdentifier;
    }

    public HashMap<String, String> getImpliedValues() {
        return impliedValues;
    }
    
    public boolean isA(GeoObject object){
        // Uses the same primary test as matches, without the secondary check. It adds one case: an
        // object with no keys at all counts when this definition is an identifier.
        return (object.getKeys().size() == 0 && isIdentifier) || (object.getKeys().contains(key) && object.getProperty(key) != null && object.getProperty(key).equals(value)) || ("*".equals(key) && "*".equals(value)) || (object.getKeys().contains(key) && "*".equals(value));
    }
    public NodeDefinition getNodeDefinition(){
       NodeDefinition def = new NodeDefinition(getKey(), getValue(), getName(), getDescription(), isIdentifier());
       def.setSecondaryKeyValue(getSecondaryKey(), getSecontaryValue());
       // putAll copies the map entries, so the new definition shares the evaluator objects with
       // this one, and changing an evaluator affects both.
       def.impliedValues.putAll(impliedValues);
       def.mandatoryKeys.putAll(mandatoryKeys);
       def.optionalKeys.putAll(optionalKeys);
       def.restrictedKeys.addAll(restrictedKeys);
       return def;
    }
    public WayDefinition getWayDefinition(){
        // Way counterpart of getNodeDefinition, with the same shallow copy.
        WayDefinition def = new WayDefinition(getKey(), getValue(), getName(), getDescription(), isIdentifier());
        def.setSecondaryKeyValue(getSecondaryKey(), getSecontaryValue());
        def.impliedValues.putAll(impliedValues);
        def.mandatoryKeys.putAll(mandatoryKeys);
        def.optionalKeys.putAll(optionalKeys);
        def.restrictedKeys.addAll(restrictedKeys);
        return def;
    }
}
