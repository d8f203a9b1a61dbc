/*
 * Contract for writing one to-do checkbox from its attribute map.
 */
package enml;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface TodoRenderer {
    public void writeTodo(Writer writer, Map<String, String> attributes) throws IOException;
}
