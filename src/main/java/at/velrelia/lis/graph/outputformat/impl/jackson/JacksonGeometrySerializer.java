/*
 * Jackson serializer that writes a JTS Geometry as one JSON string holding its WKT text from
 * toText, the same form the segment writer uses for geometry.
 */
package at.velrelia.lis.graph.outputformat.impl.jackson;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class JacksonGeometrySerializer extends JsonSerializer<Geometry> {

	@Override
	public void serialize(Geometry geom, JsonGenerator generator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
		generator.writeString(geom.toText());
	}

}
