package elbetix;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.io.Serializable;
import java.util.List;

/**
 * Basic ElbeTix implementation that holds the stamps of the pack.
 */
public class ElbeTixBase implements ElbeTix,Serializable {

    @Override
    public List<DaltetroDomStamp> getStampsInPack() {
        // Returns the stored list itself, not a copy, and null until setStampsInPack is called.
        return stampsInPack;
    }

    public void setStampsInPack(List<DaltetroDomStamp> stampsInPack) {
        this.stampsInPack = stampsInPack;
    }

    /**
     * Serializing the pack only succeeds if the list and its stamps are serializable.
     */
    private List<DaltetroDomStamp> stampsInPack;
}
