package binding;

import androidx.annotation.NonNull;

/**
 * A screen that sets a stream up again when the binding named by the id has dropped it.
 */
public interface RebindListener {

    void onRebind(@NonNull String id);
}
