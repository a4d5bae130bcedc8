/*
 * Frames byte arrays as tag-length-value records in the style of BER. encode writes a one-byte
 * type tag, then the length bytes from encodeSize, then the payload. decode reads such a record
 * starting at a given position in a larger buffer. It returns the payload, the tag and the total
 * bytes the record used, so a caller can step to the next record.
 */
package its.backbone.sdd;

class Ber {
	/**
	 * Tag bytes that callers pass to encode as the first byte of a record.
	 */
	public final static byte TYPE_SCHEMA	= 0x41;
	public final static byte TYPE_CONTENTS  = 0x42;
	public final static byte TYPE_DATA      = 0x43;
	public final static byte TYPE_SERIAL_NUM = 0x44;
	public final static byte TYPE_EXTRACTOR	= 0x45;

	static class DecodedBuffer {
		private final byte[] data;
		private final byte type;
		/**
		 * Total bytes the record occupies: the tag, the length bytes and the payload.
		 */
		private final int size;

		public DecodedBuffer(byte[] data, byte type, int size) {
			this.data = data;
			this.type = type;
			this.size = size;
		}

		public byte[] getData() {
			return this.data;
		}

		public byte getType() {
			return this.type;
		}

		public int getSize() {
			return this.size;
		}
	}

	public static byte[] encode(byte[] buf, byte type) {
		int len;
		byte[] ber_size;
		byte[] encoded_buf;

		len = buf.length;

		ber_size = encodeSize(len);

		encoded_buf = new byte[1 + ber_size.length + len];

		encoded_buf[0] = type;

		System.arraycopy(ber_size, 0, encoded_buf, 1, ber_size.length);

		System.arraycopy(buf, 0, encoded_buf, ber_size.length + 1, len);

		return encoded_buf;
	}

	public static byte[] encodeSize(int buf_size) {
		int i;
		byte[] buf;
		int t;
		int num_bytes;

		// Long form is a count byte with the high bit set, then the length in big-endian bytes:
		// 300 (0x012C) needs two bytes and gives {0x82, 0x01, 0x2C}. Lengths of 127 and below stay
		// a single short-form byte.
		if (buf_size >= 128) {
			num_bytes = 0;
			t = buf_size;
			while (t > 0) {
				t = (t >> 8);
				num_bytes++;
			}

			buf = new byte[num_bytes+1];
			t = buf_size;
			for(i=num_bytes; i >= 1; i--) {
				buf[i] = (byte)(t & 0xff);
				t = t >> 8;
			}
			buf[0] = (byte) (num_bytes | 0x80);
		}
		else {
			buf = new byte[1];
			buf[0] = (byte) buf_size;
		}

		return buf;
	}

	static DecodedBuffer decode(byte[] buf, int iStart) throws Exception {
		int size;
		byte[] decoded_buf;
		byte type;
		int offset;
		int sizeByteCount;
		int decode_size;

		type = buf[iStart];

		size = decodeSize(buf, iStart+1);

		decoded_buf = new byte[size];

		// The number of length bytes is recomputed from the value, which matches the minimal form
		// encodeSize writes. For 300 this gives 2, so the payload starts 4 bytes in and the record
		// spans 304.
		sizeByteCount = getSizeByteCount(size);

		offset = (1 + 1 + sizeByteCount);
				// 1-tag field, 1-length, size of length

		decode_size = offset + size;

		System.arraycopy(buf, iStart + offset, decoded_buf, 0, size);

		return new DecodedBuffer(decoded_buf, type, decode_size);
	}

	private static int decodeSize(byte[] buf, int iStart) throws Exception {
		int i;
		int sizeByteCount;
		int result = 0;

		if ((buf[iStart] & 0x80) == 0x80) {
			sizeByteCount = (buf[iStart] & 0x7f);
			// More than four length bytes would not fit in an int.
			if (sizeByteCount > 4)
				throw new Exception("decodeSize: number of BER length bytes exceeds int size");
			for(i=iStart; i < (iStart+sizeByteCount); i++) {
				result = result << 8;
				result |= (0x000000ff & buf[i+1]);
			}
		} else {
			result = buf[iStart];
		}

		return result;
	}

	private static int getSizeByteCount(int size) {
		if (size < 128)
			return 0;
		if (size < (1 << 8))
			return 1;
		if (size < (1 << 16))
			return 2;
		if (size < (1 << 24))
			return 3;

		return 4;
	}
};
