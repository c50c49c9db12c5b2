/*
 * Holds two byte arrays and returns the same references it was given.
 */
package app.qrcode.matrix;

final class BytePair {
  private final byte[] first;
  private final byte[] second;

  BytePair(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }

  public byte[] getFirst() {
    return this.first;
  }

  public byte[] getSecond() {
    return this.second;
  }
}
