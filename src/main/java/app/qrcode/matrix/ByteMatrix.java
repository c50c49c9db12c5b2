/*
 * A fixed-size grid of bytes indexed as (x, y), which MatrixScorer reads as its board. getArray
 * hands out the internal rows, so writes through that array change the matrix.
 */
package app.qrcode.matrix;

import java.util.Arrays;

public final class ByteMatrix {
  private final byte[][] bytes;
  private final int width;
  private final int height;

  public ByteMatrix(int width, int height) {
    // rows first: bytes[y][x]
    this.bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  /**
   * Sets every cell to the same value, for example a value other than 0 or 1, which toString
   * prints as blank.
   */
  public void fill(byte value) {
    for (byte[] row : this.bytes)
      Arrays.fill(row, value);
  }

  public byte get(int x, int y) {
    return this.bytes[y][x];
  }

  public byte[][] getArray() {
    return this.bytes;
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }

  /**
   * Only the low 8 bits of value are stored.
   */
  public void set(int x, int y, int value) {
    this.bytes[y][x] = (byte) value;
  }

  public void setBoolean(int x, int y, boolean value) {
    this.bytes[y][x] = (byte) (value ? 1 : 0);
  }

  /**
   * Each cell takes two characters: " 0", " 1", or two spaces for any other value. Each row ends
   * with a newline.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      byte[] row = bytes[y];
      for (int x = 0; x < width; ++x)
        switch (row[x]) {
          case 0:
            builder.append(" 0");
            break;
          case 1:
            builder.append(" 1");
            break;
          default:
            builder.append("  ");
        }

      builder.append('\n');
    }
    return builder.toString();
  }
}
