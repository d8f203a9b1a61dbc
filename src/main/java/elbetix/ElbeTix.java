package elbetix;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.util.List;

/**
 * A stamp pack interface that describes general behaviors of stamp pack(s)
 */
public interface ElbeTix {
    /**
     * Returns the stamps held by this pack.
     */
    public List<DaltetroDomStamp> getStampsInPack();
}
