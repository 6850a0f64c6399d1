/*
 * One shared Random; max must be greater than min or Random.nextInt throws, so nextInt(3, 7) gives
 * 3 to 6.
 */
package util;

import java.util.Random;

public class RandomUtil {

	static final Random random = new Random();

	/** A random number from min up to, not including, max. */
	public static int nextInt(int min, int max) {
		return min + random.nextInt(max - min);
	}
}
