package crypto.mode;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple cipher.
 */
public class CbcBlockCipher implements BlockCipher {
    
    private byte[] iv;
    private byte[] cbcV;
    private byte[] temp;

    private boolean encrypting;

    private int blockSize;
    private BlockCipher underlyingCipher = null;

    /**
     * Basic constructor.
     *
     * @param cipher the block cipher to be used as the basis of chaining.
     */
    public CbcBlockCipher(
            BlockCipher cipher) {
        this.underlyingCipher = cipher;

        // The size is fixed at 16 bytes here; iv, cbcV, temp and both length checks use it, while
        // getBlockSize reports the underlying cipher's size.
        this.blockSize = 16;

        iv = new byte[blockSize];
        cbcV = new byte[blockSize];
        temp = new byte[blockSize];
    }


    /**
     * Initialise the cipher and, possibly, the initialisation vector (IV).
     *
     * @param encrypting if true the cipher is initialised for encryption, if false for decryption.
     * @param params     the key and other data required by the cipher.
     * @throws IllegalArgumentException if the params argument is inappropriate.
     */
    @Override
    public void init(
            boolean encrypting,
            CipherParameters params)
            throws IllegalArgumentException {
        // Kept so that a call without a key cannot switch direction: the underlying cipher would
        // keep its old key setup.
        boolean lastencrypting = this.encrypting;

        this.encrypting = encrypting;

        if (params instanceof ParametersWithIV) {
            ParametersWithIV ivParam = (ParametersWithIV) params;
            byte[] iv = ivParam.getIV();

            if (iv.length != blockSize) {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }

            System.arraycopy(iv, 0, this.iv, 0, iv.length);

            // reset runs after the IV copy, so cbcV starts from the new IV.
            reset();

            // if null it's an IV changed only.
            if (ivParam.getParameters() != null) {
                // A null inner parameter keeps the current key and replaces only the IV.
                underlyingCipher.init(encrypting, ivParam.getParameters());
            } else if (lastencrypting != encrypting) {
                throw new IllegalArgumentException("cannot change encrypting state without providing key.");
            }
        } else {
            reset();

            // if it's null, key is to be reused.
            if (params != null) {
                underlyingCipher.init(encrypting, params);
            } else if (lastencrypting != encrypting) {
                throw new IllegalArgumentException("cannot change encrypting state without providing key.");
            }
        }
    }

    /**
     * return the block size of the underlying cipher.
     *
     * @return the block size of the underlying cipher.
     */
    @Override
    public String getAlgorithmName() {
        return underlyingCipher.getAlgorithmName() + "/CBC";
    }

    @Override
    public int getBlockSize() {
        return underlyingCipher.getBlockSize();
    }


    @Override
    public int processBlock(
            byte[] in,
            int inOff,
            byte[] out,
            int outOff)
            throws DataLengthException, IllegalStateException {
        // The direction is the one set by the most recent init.
        return encrypting
                ? encryptBlock(in, inOff, out, outOff)
                : decryptBlock(in, inOff, out, outOff);
    }

    /**
     * Resets the cipher to the initial state. The next encryption operation will use the initialisation
     * vector again.
     */
    @Override
    public void reset() {
        // cbcV holds the previous ciphertext block; setting it to the IV restarts the chain.
        System.arraycopy(iv, 0, cbcV, 0, iv.length);

        // Zeroing temp leaves no block from before the reset.
        clearArray(temp);

        underlyingCipher.reset();
    }

    /**
     * Sets the contents of passed array to zero.
     *
     * @param array Array to be zeroed.
     */
    private void clearArray(final byte[] array) {
        Arrays.fill(array, (byte) 0);
    }


    private int encryptBlock(final byte[] in_buf, int inOff, final byte[] out_buf, int outOff)
            throws DataLengthException, IllegalStateException {

        // A full block is needed from inOff; for example, inOff 20 on a 32-byte buffer fails,
        // since 36 > 32.
        if (inOff + blockSize > in_buf.length) {
            throw new DataLengthException("input buffer too short");
        }

        /*
         * XOR the cbcV and the input,
         * then encrypt the cbcV
         */
        for (int i = 0; i < blockSize; i++) {
            // cbcV is overwritten with plaintext XOR the previous ciphertext, so it holds the
            // chain value again only after the copy below.
            cbcV[i] ^= in_buf[inOff + i];
        }

        // The ciphertext written to out_buf becomes the next chain value.
        int length = underlyingCipher.processBlock(cbcV, 0, out_buf, outOff);

        /*
         * copy ciphertext to cbcV
         */
        System.arraycopy(out_buf, outOff, cbcV, 0, cbcV.length);

        return length;
    }

    private int decryptBlock(final byte[] in_buf, int inOff, final byte[] out_buf, int outOff)
            throws DataLengthException, IllegalStateException {

        // Only the input length is checked here.
        if (inOff + blockSize > in_buf.length) {
            throw new DataLengthException("input buffer too short");
        }

        /*
         * copy ciphertext to cbcV
         */
        System.arraycopy(in_buf, inOff, temp, 0, blockSize);

        /*
         * decrypt it
         */
        int length = underlyingCipher.processBlock(in_buf, inOff, out_buf, outOff);

        /**
         * XOR the cbcV and the output
         */
        for (int i = 0; i < blockSize; i++) {
            // cbcV still holds the previous ciphertext; the current block was saved to temp before
            // decryption, which keeps this correct when in_buf and out_buf overlap.
            out_buf[outOff + i] ^= cbcV[i];
        }

        /*
         * swap the back up buffer into next position
         */
        byte[] tmp;

        // Swapping arrays instead of copying makes the saved ciphertext the chain value and reuses
        // the old array as the next scratch.
        tmp = cbcV;
        cbcV = temp;
        temp = tmp;

        return length;
    }
}
