/*
 * Computes time-based one-time passwords. Unix seconds divided by the time step give a counter,
 * whose eight big-endian bytes are HMAC-signed with the key; 31 bits taken from the hash are then
 * cut to the wanted digit count and zero-padded.
 */
package se.priratia.utils;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenCalculator {

	public static int generateOtp(final byte[] key, final int timeStepInSeconds, long time, final int returnDigits, final HashAlgorithm algorithm) {
		// Modulo keeps the last returnDigits digits, e.g. 1234567 with 6 digits gives 234567.
		return computeOtpAtTime(key, timeStepInSeconds, time, algorithm) % (int) Math.pow(10.0, returnDigits);
	}

	public static String generateToken(final byte[] key) {
		long time = System.currentTimeMillis() / 1000;
		int otp = generateOtp(key, 30, time, 6, defaultAlgorithm);
		return padNumber(otp, 6);
	}

	public static final HashAlgorithm defaultAlgorithm = HashAlgorithm.SHA1;
	
	private static int computeOtp(final byte[] key, final long counter, final HashAlgorithm algorithm) {
		try {
			final byte[] data = ByteBuffer.allocate(8).putLong(counter).array();
			byte[] hash = hmac(algorithm, key, data);
			// The low four bits of the last byte pick an offset of 0 to 15, so the four bytes read
			// stay inside even a 20-byte SHA-1 hash. Masking the first of those bytes with 0x7F
			// keeps the result non-negative.
			int offset = hash[hash.length - 1] & 0xF;
			return ((hash[offset] & 0x7F) << 24 | (hash[offset + 1] & 0xFF) << 16 | (hash[offset + 2] & 0xFF) << 8 | (hash[offset + 3] & 0xFF));
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	private static int computeOtpAtTime(final byte[] key, final int timeStepInSeconds, long time, final HashAlgorithm algorithm) {
		// Integer division holds the counter for a whole step: with 30 s, times 60 to 89 all give
		// 2.
		return computeOtp(key, time / timeStepInSeconds, algorithm);
	}
	
	public static String padNumber(final int n, final int numDigits) {
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setMinimumIntegerDigits(numDigits);
		nf.setGroupingUsed(false);
		// Locale.ENGLISH keeps ASCII digits and grouping is off, so 4207 with six digits becomes
		// "004207".
		return nf.format(n);
	}
	
	private static byte[] hmac(final HashAlgorithm algorithm, final byte[] key, final byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
		final String algo = "Hmac" + algorithm.toString();
		final Mac hmac = Mac.getInstance(algo);
		final Key macKey = new SecretKeySpec(key, algo);
		hmac.init(macKey);
		return hmac.doFinal(data);
	}
	
	public enum HashAlgorithm {SHA1, SHA256, SHA512}

	private static final char[] codeAlphabet = new char[]{'2', '3', '4', '5', '6', '7', '8', '9', 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'M', 'N', 'P', 'Q', 'R', 'T', 'V', 'W', 'X', 'Y'};
}
