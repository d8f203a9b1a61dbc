/*
 * Contract for reading one named, typed value from a Bundle.
 */
package drive.metadata;

import android.os.Bundle;

public interface PropertyReader<T> {
    T read(Bundle bundle);

    String getName();
}
