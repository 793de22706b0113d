/*
 * Holds one process-wide pair of filters, an object filter and a layer filter, and tells
 * registered listeners whenever either one is replaced. Both start as empty anonymous subclasses
 * of the abstract filters, so the getters return a usable filter until a caller sets something
 * else. The setters compare by reference and call the matching notify method only on a real
 * change. Each notify method walks the listener map under its lock. Listeners are held weakly, so
 * one that is no longer referenced elsewhere drops out without being removed.
 */
package at.velrelia.geo.filtering;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The FilterManager manages an ObjectFilter and a LayerFilter.
 * to add filter listeners use {@link FilterManager#addFilterListener}
 * 
 *
 */
public class FilterManager  {
    
    
    private static FilterManager instance = new FilterManager();
    
    

    /**
     * this FilterManager is used globally.
     * @return the shared instance
     */
    public static FilterManager getInstance(){
        return instance;
    }
    
    
    
    private ObjectFilter objectFilter = new AbstractObjectFilter(){
    };

    private LayerFilter layerFilter = new AbstractLayerFilter(){
        
    };
    /**
     * The same value is stored for every listener, because the map serves as a weak set and only
     * its keys matter.
     */
    private final Object token = new Object();
    
    // we are using weak hash maps, so hopefully there are no memory leaks if the listeners won't remove themselves when you destroy them. 
    Map<FilterManager.FilterChangedListener,Object> listeners = Collections.synchronizedMap(new WeakHashMap<FilterManager.FilterChangedListener, Object>()) ;



    protected FilterManager() {
    }
    
    public ObjectFilter getObjectFilter() {
        return objectFilter;
    }

    
    public LayerFilter getLayerFilter() {
        return layerFilter;
    }

    public void setObjectFilter(ObjectFilter objectFilter) {
        // This compares references, so passing the current instance again sends no event, while
        // switching to null notifies with null.
        if(this.objectFilter != objectFilter){
            this.objectFilter = objectFilter;
            notifyObjectFilterChanged(this.objectFilter);
        }
    }
    
    public void setLayerFilter(LayerFilter layerFilter) {
        if(this.layerFilter != layerFilter){
            this.layerFilter = layerFilter;
            notifyLayerFilterChanged(this.layerFilter);
        }
    }
    
    public void addFilterListener(FilterManager.FilterChangedListener listener){
        listeners.put(listener, token);
    }
    
    public void removeFilterListener(FilterManager.FilterChangedListener listener){
        listeners.remove(listener);
    }
    
    public interface FilterChangedListener {
        void onLayerFilterChanged(LayerFilter layerFilter);
        void onObjectFilterChanged(ObjectFilter objectFilter);
    }
    
    protected void notifyObjectFilterChanged(ObjectFilter objectFilter){
        // Iterating a synchronized map's key set needs the map's own lock. Listeners run while
        // that lock is held, so other threads adding or removing listeners wait until all
        // callbacks return.
        synchronized (listeners) {
        
            for(FilterManager.FilterChangedListener listener : listeners.keySet()){
                if(listener != null){
                    listener.onObjectFilterChanged(objectFilter);
                }
                
            }
        
        }
    }
    
    protected void notifyLayerFilterChanged(LayerFilter layerFilter){
        synchronized (listeners) {
        
            for(FilterManager.FilterChangedListener listener : listeners.keySet()){
                if(listener != null){
                    listener.onLayerFilterChanged(layerFilter);
                }
                
            }
        
        }
        
        
    }



}
