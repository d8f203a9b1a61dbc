/*
 * Decodes a result struct that holds only exception structs: ids 1, 2 and 3 fill sectionOne,
 * sectionTwo and sectionThree, and id 0 or any other id is skipped. The constructor reduces mode
 * to 0 or 1, and read picks a loop by mode. Both loops read field headers until the stop marker
 * and skip anything of an unexpected type. Checked exceptions thrown while reading pass through
 * sneakyRethrow, so read declares none yet can still throw a TException from the protocol.
 */
package app.promo;

import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class ResultReader {
    /**
     * Each field stays null unless its id arrives with struct type 12. A non-null field after read
     * tells the caller which exception the response carried.
     */
    EdamUserException sectionOne;

    EvernoteApiException sectionTwo;

    ClaimAlreadyLinkedException sectionThree;

    /**
     * Public and mutable: read switches on the value current at the call, and any value other than
     * 0 takes the default loop.
     */
    public int mode;

    /**
     * The handler argument is ignored.
     */
    public ResultReader(MessageHandler handler, int mode) {
        this.mode = mode;
        // Any value other than 1 collapses to 0; for example, a mode of 5 or -1 is stored as 0.
        if (mode != 1) {
            this.mode = 0;
            return;
        }
        this.mode = 1;
    }

    // Both modes read the same fields
    public void read(TProtocol iprot) {
        try {
            switch (this.mode) {
                case 0:
                    // This loop exits only by returning on the stop field or by an exception, so
                    // control never falls through into the default branch.
                    while (true) {
                        TField schemeField = iprot.readFieldBegin();
                        if (schemeField.type == (byte) 0) {
                            return;
                        }
                        switch (schemeField.id) {
                            case (short) 1:
                                // Id 1 carries EdamUserException, 2 EvernoteApiException and 3
                                // ClaimAlreadyLinkedException. ListResultReader numbers 2 and 3
                                // the other way round, so the two mappings must be kept
                                // separately.
                                if (schemeField.type == (byte) 12) {
                                    this.sectionOne = new EdamUserException();
                                    this.sectionOne.read(iprot);
                                    break;
                                }
                                // An id 1 field of the wrong type is consumed and discarded so the
                                // next header is read at the right offset.
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                            case (short) 2:
                                if (schemeField.type == (byte) 12) {
                                    this.sectionTwo = new EvernoteApiException();
                                    this.sectionTwo.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                            case (short) 3:
                                if (schemeField.type == (byte) 12) {
                                    this.sectionThree = new ClaimAlreadyLinkedException();
                                    this.sectionThree.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                            // Any id other than 1 to 3, including 0, is skipped.
                            default:
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
                // Reached for mode 1, or for any non-zero value assigned to mode after
                // construction.
                default:
                    while (true) {
                        TField schemeField = iprot.readFieldBegin();
                        if (schemeField.type == (byte) 0) {
                            return;
                        }
                        switch (schemeField.id) {
                            case (short) 1:
                                if (schemeField.type == (byte) 12) {
                                    this.sectionOne = new EdamUserException();
                                    this.sectionOne.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                            case (short) 2:
                                if (schemeField.type == (byte) 12) {
                                    this.sectionTwo = new EvernoteApiException();
                                    this.sectionTwo.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                            case (short) 3:
                                if (schemeField.type == (byte) 12) {
                                    this.sectionThree = new ClaimAlreadyLinkedException();
                                    this.sectionThree.read(iprot);
                                    break;
                                }
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                            default:
                                TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
            }
        } catch (Throwable thrown) {
            // This throw is never reached at run time because sneakyRethrow always throws; it
            // tells the compiler that the path ends here. Errors and runtime exceptions also pass
            // through unchanged, with their original type.
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time. At the call site T is
        // inferred as RuntimeException, so the compiler asks for no throws clause.
        throw (T) thrown;
    }

}
