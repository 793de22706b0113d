/*
 * Object definition for nodes. The two-argument constructor reuses the key as the name, the
 * no-argument one leaves all fields null, and the identifier flag defaults to false.
 */
package at.velrelia.geo.filtering;

public class NodeDefinition extends ObjectDefinition<at.velrelia.geo.filtering.Node> {

    public NodeDefinition() {
        super(null, null, null, null);
    }
    
    public NodeDefinition(String key, String value) {
        super(key, value, key, null);
    }
    
    public NodeDefinition(String key, String value, String name, String description) {
        super(key, value, name, description);
    }
    public NodeDefinition(String key, String value, String name, String description, boolean isIdentifier) {
        super(key, value, name, description, isIdentifier);
    }
}
