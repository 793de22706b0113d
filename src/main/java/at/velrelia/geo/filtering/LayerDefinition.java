/*
 * Defines a display layer: an object definition whose match checks only mandatory keys and can be
 * limited to nodes or ways by its Type. isInLayer decides membership from the failure map built by
 * matches. Layers sort case-insensitively by description. Each layer owns a mutable LayerStyle
 * that holds drawing values and the icon given at construction.
 */
package at.velrelia.geo.filtering;

import at.velrelia.geo.filtering.LayerFilter.Type;
import at.velrelia.geo.filtering.ValueEvaluator.EvaluationResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LayerDefinition extends ObjectDefinition<GeoObject> implements Comparable<ObjectDefinition<GeoObject>>  {

    private Type type;

    boolean active = true;
    private LayerStyle style = new LayerStyle();
    
    
    public LayerDefinition(String key, String value, String name, String description, int icon) {
        super(key, value, name, description,false);
        style.icon = icon;
    }
    
    public boolean isInLayer(GeoObject object){
        Set<String> mandatoryKeys = this.mandatoryKeys.keySet();
        Map<String, ValueEvaluator.EvaluationResult> match = matches(object);
        // Null means the object kind does not fit the layer. Otherwise, fewer failures than
        // mandatory keys is enough: with 3 mandatory keys, 2 failing still counts but 3 failing
        // does not. A layer with no mandatory keys accepts every object of a fitting kind.
        return match != null && (match.size() == 0 || match.size() < mandatoryKeys.size());
    }
    
    @Override
    public Map<String,ValueEvaluator.EvaluationResult> matches(GeoObject object){
        HashMap<String, ValueEvaluator.EvaluationResult> errorKeys = new HashMap<String, ValueEvaluator.EvaluationResult>();
        Set<String> keys = object.getKeys();
        Set<String> mandatoryKeys = this.mandatoryKeys.keySet();
        
        // A null or All type skips both kind checks. Unlike the base class, the definition's own
        // key and value are not tested, and only failing keys are recorded.
        if(this.type == Type.Way && object instanceof Node){
            errorKeys = null;
        }else if(this.type == Type.Node && object instanceof Way){
            errorKeys = null;
        }else{
            for (String lKey : mandatoryKeys) {
                String objectValue = object.getProperty(lKey);
                if (keys.contains(lKey)) {
                    EvaluationResult result = this.mandatoryKeys.get(lKey).isValid(objectValue);
                    if(result != EvaluationResult.OK){
                        errorKeys.put(lKey, result);
                    }
                }else{
                    errorKeys.put(lKey, ValueEvaluator.EvaluationResult.NOT_SET);
                }
            }
        }
        
        return errorKeys;
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    /**
     * activates or deactivates the layer.
     * @param active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    
    public void setType(Type type) {
        this.type = type;
    }
    public Type getType() {
        return type;
    }

    public int getIcon() {
        return style.icon;
    }
    
    public LayerStyle getStyle() {
        return style;
    }
    
    @Override
    public int compareTo(ObjectDefinition<GeoObject> other) {
        // Both descriptions must be non-null, or this throws.
        return this.description.compareToIgnoreCase(other.description);
    }

    public static class LayerStyle{
        public int color = 0x646464;
        public int selectedColor = 0xFFCCCCCC;
        public float strokeWidth = 8;
        public int alpha = 0xAA;
        public int icon = -1;

        public LayerStyle(){
            
        }
        
        /**
         * selectedColor keeps its default.
         */
        public LayerStyle(int color, float strokeWidth, int alpha, int icon) {
            super();
            this.color = color;
            this.strokeWidth = strokeWidth;
            this.alpha = alpha;
            this.icon = icon;
            
        }
        
    }

}
