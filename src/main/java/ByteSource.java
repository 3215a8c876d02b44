/**
 * Reading side of a byte cursor: remaining count and single-byte reads.
 */
public interface ByteSource {

    int remaining();

    int readUnsignedByte();

    int readByte();

}
