/*
 * Scores a ByteMatrix with four separate penalties, each reading the internal array directly, and
 * tells whether one of eight mask formulas selects a given cell. A cell counts as set only when it
 * equals 1.
 */
package app.qrcode.matrix;

final class MatrixScorer {
  /**
   * The sum of the row pass and the column pass.
   */
  static int runPenalty(ByteMatrix matrix) {
    return directionalRunPenalty(matrix, true) + directionalRunPenalty(matrix, false);
  }

  // Penalizes runs of five or more equal cells along rows (horizontal) or columns.
  private static int directionalRunPenalty(ByteMatrix matrix, boolean horizontal) {
    int penalty = 0;
    int lineCount;
    int lineLength;
    if (horizontal) {
      lineCount = matrix.getHeight();
      lineLength = matrix.getWidth();
    } else {
      lineCount = matrix.getWidth();
      lineLength = matrix.getHeight();
    }
    byte[][] array = matrix.getArray();
    for (int m = 0; m < lineCount; ++m) {
      int runLength = 0;
      // Because runLength starts at 0, the first run always starts at length 1, whatever the first
      // cell holds.
      byte previous = -1;
      for (int n = 0; n < lineLength; ++n) {
        byte current;
        if (horizontal) {
          current = array[m][n];
        } else {
          current = array[n][m];
        }
        if (current == previous) {
          runLength++;
        } else {
          if (runLength >= 5)
            penalty += 3 + (runLength - 5);
          previous = current;
          runLength = 1;
        }
      }
      // A run that reaches the end of the line is scored here, since no change of value follows
      // it.
      if (runLength >= 5)
        penalty += 3 + (runLength - 5);
    }
    return penalty;
  }

  // Counts 2x2 blocks of equal cells.
  static int blockPenalty(ByteMatrix matrix) {
    // Overlapping blocks count separately: a 3x3 area of one value holds four blocks, worth 12.
    int count = 0;
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int m = 0; m < height - 1; ++m) {
      byte[] row = array[m];
      for (int n = 0; n < width - 1; ++n) {
        int value = row[n];
        if (value == row[n + 1] && value == array[m + 1][n] && value == array[m + 1][n + 1])
          count++;
      }
    }
    return count * 3;
  }

  // Counts 1:1:3:1:1 patterns that have four clear cells on either side.
  static int finderPenalty(ByteMatrix matrix) {
    int count = 0;
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int m = 0; m < height; ++m)
      for (int n = 0; n < width; ++n) {
        byte[] row = array[m];
        // Horizontal test starting at this cell. The clear check looks at the four cells before or
        // after the pattern, clipped at the edges, so a pattern flush against an edge counts as
        // having a clear side.
        if (n + 6 < width && row[n] == 1 && row[n + 1] == 0 && row[n + 2] == 1 && row[n + 3] == 1 && row[n + 4] == 1 && row[n + 5] == 0 && row[n + 6] == 1 && (isRowClear(row, n - 4, n) || isRowClear(row, n + 7, n + 11))) {
          count++;
        }
        // The same test down the column, so one cell can add up to 2, one per direction.
        if (m + 6 < height && array[m][n] == 1 && array[m + 1][n] == 0 && array[m + 2][n] == 1 && array[m + 3][n] == 1 && array[m + 4][n] == 1 && array[m + 5][n] == 0 && array[m + 6][n] == 1 && (isColumnClear(array, n, m - 4, m) || isColumnClear(array, n, m + 7, m + 11)))
          ++count;
      }
    return count * 40;
  }

  /**
   * Checks the half-open range [from, to) after clipping it to the row. A range that is empty
   * after clipping counts as clear.
   */
  private static boolean isRowClear(byte[] row, int from, int to) {
    int start = Math.max(from, 0);
    int end = Math.min(to, row.length);
    for (int k = start; k < end; ++k)
      if (row[k] == 1)
        return false;
    return true;
  }

  /**
   * Works like isRowClear for one column, clipped to the number of rows.
   */
  private static boolean isColumnClear(byte[][] array, int column, int from, int to) {
    int start = Math.max(from, 0);
    int end = Math.min(to, array.length);
    for (int k = start; k < end; ++k)
      if (array[k][column] == 1)
        return false;
    return true;
  }

  // Penalizes deviation of the share of set cells from 50%.
  static int balancePenalty(ByteMatrix matrix) {
    int setCount = 0;
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int m = 0; m < height; ++m) {
      byte[] row = array[m];
      for (int n = 0; n < width; ++n)
        if (row[n] == 1)
          ++setCount;
    }
    int total = matrix.getHeight() * matrix.getWidth();
    // Example: a 10x10 matrix with 30 set cells gives |60 - 100| = 40; times 10 is 400, divided by
    // 100 is 4, and times 10 gives 40. Integer division makes 48 set cells score 0. An empty
    // matrix makes total 0, and the division throws ArithmeticException.
    return Math.abs((setCount << 1) - total) * 10 / total * 10;
  }

  /**
   * Returns true when the chosen formula is zero at (x, y). Patterns outside 0 to 7 throw
   * IllegalArgumentException.
   */
  static boolean isMaskApplied(int maskPattern, int x, int y) {
    int i;
    switch (maskPattern) {
      case 0:
        i = (y + x) % 2;
        break;
      case 1:
        i = y % 2;
        break;
      case 2:
        i = x % 3;
        break;
      case 3:
        i = (y + x) % 3;
        break;
      case 4:
        // Integer division groups the cells into blocks 2 rows tall and 3 columns wide.
        i = (y / 2 + x / 3) % 2;
        break;
      case 5:
        i = y * x;
        // Zero only when x*y is even and a multiple of 3: (2,3) gives 6 and returns true, while
        // (1,2) gives 2 and returns false.
        i = (i & 1) + i % 3;
        break;
      case 6:
        i = y * x;
        i = (i % 2 + i % 3) % 2;
        break;
      case 7:
        i = ((y + x) % 2 + y * x % 3) % 2;
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return i == 0;
  }
}
