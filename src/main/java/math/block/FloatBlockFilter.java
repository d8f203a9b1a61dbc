/*
 * Runs a decomposition that expects block-ordered data on a row-major float matrix. decompose
 * points a reused block matrix at the input's own data array, reorders that array into blocks in
 * place, and runs the wrapped decomposition. The array goes back to row-major only when the
 * wrapped step reports its input unmodified. The scratch buffer persists between calls and grows
 * as needed.
 */
package math.block;

import org.ejml.data.FMatrixD1;
import org.ejml.data.FMatrixRBlock;
import org.ejml.data.FMatrixRMaj;
import org.ejml.data.Matrix;
import org.ejml.dense.block.MatrixOps_FDRB;
import org.ejml.interfaces.decomposition.DecompositionInterface;

public class FloatBlockFilter implements DecompositionInterface {

    /**
     * Reused header whose data field is aimed at each input's array, so no matrix values are
     * copied into it.
     */
    protected FMatrixRBlock workMatrix = new FMatrixRBlock();
    protected DecompositionInterface<FMatrixRBlock> next;
    protected int blockLength;
    /**
     * Scratch space of at least min(blockLength, rows) * cols values; grown but never shrunk, and
     * shared by decompose and prepareBuffer.
     */
    protected float[] buffer;

    /**
     * @param next        The next processing element
     * @param blockLength The matrix's inner block size.
     */
    public FloatBlockFilter(DecompositionInterface<FMatrixRBlock> next, int blockLength) {
        this.next = next;
        this.blockLength = blockLength;

    }

    @Override
    public boolean inputModified() {
        return next.inputModified();
    }

    @Override
    public boolean decompose(Matrix arg) {
        // An argument that is not an FMatrixRMaj fails here with a ClassCastException.
        FMatrixD1 src = (FMatrixRMaj) arg;

        workMatrix.numRows = src.numRows;
        workMatrix.numCols = src.numCols;
        workMatrix.blockLength = blockLength;
        // Shares the caller's array, so the reordering and the wrapped decomposition change the
        // caller's matrix.
        workMatrix.data = src.data;

        int length = Math.min(workMatrix.blockLength, src.numRows) * src.numCols;
        if (buffer == null || buffer.length <  length) {
            buffer = new float[length];
        }

        // Rearrange the row-major data into block order in place
        int numRows = src.numRows;
        int numCols = src.numCols;
        int blockLen = workMatrix.blockLength;
        float[] data = src.data;
        int tmpLength = Math.min(blockLen, numRows) * numCols;
        if (buffer.length < tmpLength) {
            throw new IllegalArgumentException("tmp must be at least " + tmpLength + " long ");
        }
        // Each pass copies a band of up to blockLen rows into buffer and writes its blocks back
        // row by row; for 3x3 with blockLen 2, band 0 fills data[0..3] from buffer[0..1] and
        // [3..4], then data[4] and data[5] from column 2, and band 1 (rowStart 6) fills data[6..7]
        // and data[8].
        for (int row = 0; row < numRows; row += blockLen) {
            int blockHeight = Math.min(blockLen, numRows - row);
            int rowStart = row * numCols;
            System.arraycopy(data, rowStart, buffer, 0, blockHeight * numCols);
            for (int col = 0; col < numCols; col += blockLen) {
                int blockWidth = Math.min(blockLen, numCols - col);
                // Blocks of this band left of column col take blockHeight*col values, so this
                // block starts that far past the band's first index.
                int dst = blockHeight * col + rowStart;
                int srcIndex = col;
                for (int k = 0; k < blockHeight; k++) {
                    System.arraycopy(buffer, srcIndex, data, dst, blockWidth);
                    dst += blockWidth;
                    srcIndex += numCols;
                }
            }
        }

        boolean ret = next.decompose(workMatrix);
        // When the wrapped step may have written into the data it stays in block order; otherwise
        // the caller's matrix is returned to row-major with buffer as scratch.
        if (!next.inputModified()) {
            MatrixOps_FDRB.convertBlockToRow(src.numRows, src.numCols,workMatrix.blockLength,src.data, buffer);
        }

        return ret;
    }

    /**
     * Converts the given block-ordered array back to row-major in place with this filter's buffer
     * as scratch; the conversion uses workMatrix.blockLength, while the blockLength argument only
     * sizes the buffer.
     */
    public void prepareBuffer(int numRows, int numCols, int blockLength, float[] buffer) {

        // Convert block-ordered data back to row-major order
        int length = Math.min(blockLength, numRows) * numCols;
        if (this.buffer == null || this.buffer.length <  length) {
            this.buffer = new float[length];
        }

        MatrixOps_FDRB.convertBlockToRow(numRows, numCols,workMatrix.blockLength,
                buffer, this.buffer);
    }
}
