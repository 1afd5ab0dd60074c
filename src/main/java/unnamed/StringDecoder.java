/*
 * Rebuilds a String from an int array, one char per element, by passing each element through seven
 * rounds of 8-bit transforms. Which transform each round uses depends only on the element's index
 * and the round number.
 */
package unnamed;

public final class StringDecoder {

	public static String decode(int[] chars) {
		StringBuilder builder = new StringBuilder(chars.length);

		for (int i = 0; i < chars.length; i++) {
			int value = chars[i];
			// each round applies one of four byte transforms, chosen from the index and the round
			for (int k = 7; k > 0; --k) {
				int counter = (i + k) & 0xFF;
				// Only the low two bits of the mixed counter survive, and they select one of the
				// four cases.
				switch ((((rotateRight(counter, 1) + 0x75) & 0xFF) ^ k) + k & 0xFF & 0b00000011) {
					case 0:
						int offset = (reverseBits((i + 1 << 2 & 0xFF) + i) & 0xFF);
						int shifted = (rotateRight(value, 3) - offset) & 0xFF;
						int rotated = rotateLeft(reverseBits(shifted) - 1 & 0xFF, k);
						value = ((rotated & 0xFF) + i) + offset & 0xFF;
						break;
					case 1:
						int reversed = reverseBits(value);
						// XOR with itself starts the count at 0. The loop counts set bits across
						// eight one-bit rotations, which leave reversed unchanged, and the result
						// is then rotated by that count modulo 8.
						int setBits = reversed ^ reversed;
						int bit = 0;
						while (bit <= 7) {
							setBits += (reversed & 1);
							reversed = rotateRight(reversed, 1);
							setBits &= 0xFF;
							++bit;
						}
						value = rotateRight(reversed, setBits);
						break;
					case 2:
						int part1 = rotateLeft(k, 3);
						int part2 = rotateLeft(value ^ i, k);
						part2 = reverseBits(part2);
						value = part1 ^ part2;
						break;
					case 3:
						int mixed = rotateRight(0x5A ^ value, k);
						// Places the eight low bits of mixed in a fixed new order, so each source
						// bit lands in a distinct position.
						int bits = 0
								| rotateLeft((rotateRight(mixed, 1) & 1), 3)
								| (((rotateRight(mixed, 2) & 1) << 6) & 0xFF)
								| (rotateRight(mixed, 5) & 1)
								| ((mixed & 1) << 4 & 0xFF)
								| rotateLeft(((mixed >>> 7) & 0xFF & 1), 2)
								| rotateLeft((rotateRight(mixed, 4) & 1), 7)
								| (((mixed >>> 3) & 0xFF & 1) << 1) & 0xFF
								| rotateLeft((rotateRight(mixed, 6) & 1), 5);
						value = bits;
						break;
				}
			}
			builder.append((char) value);
		}

		return builder.toString();
	}

	/**
	 * Reverses the low 8 bits; for example, 0x01 gives 0x80.
	 */
	private static int reverseBits(int i) {
		int nibbles = ((i & 0xF0) >> 4) | ((i & 0x0F) << 4);
		int pairs = ((nibbles & 0xCC) >> 2) | ((nibbles & 0x33) << 2);
		return (((pairs & 0xAA) >> 1) | ((pairs & 0x55) << 1)) & 0xFF;
	}

	/**
	 * Rotates left within 8 bits by the count modulo 8; for example, rotateLeft(0x81, 1) is 0x03.
	 */
	private static int rotateLeft(int i, int hiWord) {
		int bitCount = (hiWord & 7);
		int mask = (1 << bitCount) - 1;
		return (i << bitCount & 255 - mask) | (i >> 8 - bitCount & mask);
	}

	private static int rotateRight(int i, int hiWord) {
		int bitCount = hiWord & 7;
		return i >>> bitCount | (i & ((1 << bitCount) - 1)) << 8 - bitCount;
	}

}
