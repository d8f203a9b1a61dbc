package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

/**
 * Takes a stamp's tail away; unapply gives it back at its old angle.
 */
public class RemoveStampTailOperation extends AddStampTailOperation {

    public RemoveStampTailOperation(DaltetroDomStamp stamp) {
        super(stamp, null);
    }
}
