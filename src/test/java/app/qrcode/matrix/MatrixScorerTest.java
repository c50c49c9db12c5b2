/*
 * Pins MatrixScorer's four mask penalty rules and its eight mask patterns on small ByteMatrix
 * grids built from digit strings, and pins ByteMatrix.toString. Each grid keeps its expected score
 * small enough to trace by hand.
 */
package app.qrcode.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MatrixScorerTest {

    // A matrix of the given width whose rows are given as strings of digits.
    private static ByteMatrix matrix(int width, String... rows) {
        // Each character becomes its digit value, for example '1' - '0' = 1; rows shorter than the
        // width would throw.
        ByteMatrix matrix = new ByteMatrix(width, rows.length);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < width; x++)
                matrix.set(x, y, rows[y].charAt(x) - '0');
        return matrix;
    }

    @Test
    public void runsOfFiveAndMoreAlongRowsAndColumns() {
        // A run of five or more equal cells costs 3 plus its length beyond 5, so a run of six ones
        // costs 4. Runs are counted along both rows and columns.
        assertEquals(4, MatrixScorer.runPenalty(matrix(7, "1111110")));
        assertEquals(3, MatrixScorer.runPenalty(matrix(7, "0011111")));
        assertEquals(4, MatrixScorer.runPenalty(matrix(7, "0111111")));
        assertEquals(3, MatrixScorer.runPenalty(matrix(1, "1", "1", "1", "1", "1")));
        // Runs of four cost nothing in either direction.
        assertEquals(0, MatrixScorer.runPenalty(matrix(4, "1111", "1111")));
    }

    @Test
    public void overlappingTwoByTwoBlocks() {
        // Each 2x2 block of one colour costs 3, and blocks may overlap, so a 3x3 grid of zeros
        // holds four blocks and costs 12.
        assertEquals(12, MatrixScorer.blockPenalty(matrix(3, "000", "000", "000")));
        // Only the top-left block is all ones, so the score is 3.
        assertEquals(3, MatrixScorer.blockPenalty(matrix(3, "110", "110", "001")));
        assertEquals(0, MatrixScorer.blockPenalty(matrix(3, "010", "101", "010")));
    }

    @Test
    public void finderPatternNeedsClearCellsOnOneSide() {
        // The 1,0,1,1,1,0,1 pattern costs 40. Cells past the edge count as clear, so a bare
        // pattern of seven cells scores.
        assertEquals(40, MatrixScorer.finderPenalty(matrix(7, "1011101")));
        assertEquals(40, MatrixScorer.finderPenalty(matrix(1, "1", "0", "1", "1", "1", "0", "1")));
        // Four zeros on the left are enough even though the cell to the right is dark.
        assertEquals(40, MatrixScorer.finderPenalty(matrix(12, "000010111011")));
        // Both sides hold dark cells here, so the pattern does not score.
        assertEquals(0, MatrixScorer.finderPenalty(matrix(15, "111110111011111")));
        assertEquals(0, MatrixScorer.finderPenalty(matrix(7, "1011001")));
    }

    @Test
    public void balanceStepsOfTen() {
        // 16 of the 25 cells are dark, which is 64 percent. That is 14 points from 50, which makes
        // 2 whole steps of five and a score of 20.
        assertEquals(20, MatrixScorer.balancePenalty(matrix(5, "11111", "11111", "11111", "10000", "00000")));
        assertEquals(0, MatrixScorer.balancePenalty(matrix(2, "10")));
        // No dark cells is 50 points off, which makes 10 steps and a score of 100.
        assertEquals(100, MatrixScorer.balancePenalty(matrix(2, "00")));
    }

    @Test
    public void maskPatterns() {
        int[][] cells = {{0, 0}, {1, 2}, {3, 1}, {2, 3}, {3, 2}};
        // Each letter gives the expected result for patterns 0 to 7. At (1,2), pattern 0 is false
        // because 1+2 is odd, and pattern 1 is true because row 2 is even; at (0,0) every pattern
        // applies.
        String[] expected = {"TTTTTTTT", "FTFTFFTF", "TFTFFFFT", "FFFFFTTF", "FTTFTTTF"};
        for (int c = 0; c < cells.length; c++)
            for (int pattern = 0; pattern < 8; pattern++)
                assertEquals("pattern " + pattern + " at " + cells[c][0] + "," + cells[c][1],
                        expected[c].charAt(pattern) == 'T', MatrixScorer.isMaskApplied(pattern, cells[c][0], cells[c][1]));
        // Pattern numbers outside 0 to 7 throw, at both ends of the range.
        assertThrows(IllegalArgumentException.class, () -> MatrixScorer.isMaskApplied(8, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> MatrixScorer.isMaskApplied(-1, 0, 0));
    }

    @Test
    public void toStringPrintsZerosOnesAndBlanks() {
        ByteMatrix matrix = matrix(3, "012", "100");
        // Each cell takes two characters: 0 and 1 print with a leading space, any other value
        // prints two blanks, and each row ends with a newline.
        assertEquals(" 0 1  \n 1 0 0\n", matrix.toString());
    }
}
