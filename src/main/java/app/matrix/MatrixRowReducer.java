package app.matrix;

import org.ejml.data.DMatrixD1;
import org.ejml.data.DMatrixRMaj;
import org.ejml.data.Matrix;

public class MatrixRowReducer {

	double threshold;

	/**
	 * <p>Performs Gauss-Jordan elimination on the matrix, reducing it in place to reduced row echelon form.</p>
	 *
	 * <p>Each pivot is set to one and all other entries in the pivot's column are set to zero.</p>
	 *
	 * <p>Pivoting is done for each column: the element with the largest absolute value at or below
	 * the current row is chosen.  If no element is larger than the threshold the column is skipped.
	 * Otherwise that element's row is swapped with the current row.</p>
	 *
	 * @param A (Input/Output) Matrix to be reduced.  Modified in place.
	 * @param Y (Input) Number of leading columns to eliminate.  Must not exceed the number of columns in A.
	 */
	public void gaussJordanEliminate( Matrix A , int Y )
	{
		// The parameter type is cast to DMatrixRMaj and then read as a DMatrixD1; any argument that
		// is not a DMatrixRMaj fails here with ClassCastException before any row is touched.
		DMatrixD1 a = (DMatrixRMaj)A;

		if( a.numCols < Y )
			throw new IllegalArgumentException("The system must be at least as wide as A");

		// row advances only when a pivot is found, so skipped columns leave rows free for later
		// pivots and the result may have fewer pivots than Y.
		int row = 0;
		for( int col = 0; col < Y; col++ ) {

			// Use the largest possible value for pivoting
			int bestRow = -1;
			// Starting the search at threshold, not zero, means a column whose largest candidate
			// is at or below threshold is skipped; with the default of 0.0 only an all-zero column
			// is skipped.
			double bestValue = threshold;
			for( int i = row; i < a.numRows; i++ ) {
				double value = Math.abs(a.data[i*a.numCols + col]);
				if( value > bestValue ) {
					bestValue = value;
					bestRow = i;
				}
			}

			// no usable pivot in this column
			if( bestRow == -1 )
				continue;

			// swap the rows
			if( row != bestRow ) {
				int numCols = a.numCols;
				int index0 = row*numCols;
				int index1 = bestRow*numCols;
				for( int i = 0; i < a.numCols; i++, index0++, index1++ ) {
					double temp = a.data[index0];
					a.data[index0] = a.data[index1];
					a.data[index1] = temp;
				}
			}

			// zero the pivot column in every other row
			for( int i = 0; i < a.numRows; i++ ) {
				if( i == row )
					continue;
				int numCols = a.numCols;
				int indexPivot = row*numCols + col;
				int indexTarget = i*numCols + col;
				// The pivot is nonzero here because it beat threshold. Example: pivot 2, target 6
				// gives alpha 3, so the target row loses three pivot rows.
				double alpha = a.data[indexTarget]/a.data[indexPivot];
				// Written as an exact zero instead of computing 6 - 2*3, so rounding cannot leave
				// a tiny residue. Entries left of col are already zero in the pivot row, so the
				// inner loop starts at col + 1.
				a.data[indexTarget] = 0.0;
				indexPivot++;
				indexTarget++;
				for( int j = col + 1; j < a.numCols; j++, indexTarget++, indexPivot++ ) {
					a.data[indexTarget] -= a.data[indexPivot]*alpha;
				}
			}

			// scale the pivot row so the pivot becomes one
			int pivotIndex = a.numCols*row + col;
			// Scaling runs after elimination because alpha above divides by the unscaled pivot;
			// the order of the two steps can swap only if alpha is rewritten to match.
			double scale = 1.0/a.data[pivotIndex];
			a.data[pivotIndex] = 1.0;
			pivotIndex++;
			for( int j = col + 1; j < a.numCols; j++, pivotIndex++ ) {
				a.data[pivotIndex] *= scale;
			}

			// go to the next row
			row++;
		}
	}

	public void setThreshold(double threshold)
	{
		this.threshold = threshold;
	}
}
