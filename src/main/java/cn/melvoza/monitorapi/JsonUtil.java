/*
 * Static helpers around the Jackson 1 ObjectMapper that convert objects to JSON and back. Each
 * call creates its own mapper.
 */
package cn.melvoza.monitorapi;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class JsonUtil {
	
	
	public static String toJsonStr(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(object);
	}
    
	public static <T> T toObject(String json,Class<T> classes) throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, classes);
	}
    
    @SuppressWarnings("rawtypes")
	public static Object toCollectionType(String json,Class<?> collectionClass,Class<?> elementClasses) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// For example, List.class with MonitorData.class gives the type List<MonitorData>, so
		// elements are read as MonitorData rather than as maps.
		JavaType javaType = objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
		return objectMapper.readValue(json, javaType);
	}
    
}
