// Stand-in for the app maker's saved-state helper: puts a value of a type that a Bundle can't hold into one.
package com.evernote.android.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Bundler<T> {
    void put(@NonNull String key, @NonNull T value, @NonNull Bundle bundle);

    @Nullable
    T get(@NonNull String key, @NonNull Bundle bundle);
}
