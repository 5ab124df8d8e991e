/*
 * Computes the SHA-1 digest of a string's bytes in the platform default charset and returns it as
 * 40 lowercase hex digits. The input is packed big-endian into 32-bit words along with the padding
 * bit and bit length, and each 16-word block then runs 80 rounds that update five running state
 * words.
 */
package MyUtils;

public class Sha1
{
	private static int rol(int num, int cnt) 
	{
		return (num << cnt) | (num >>> (32 - cnt));
	}
   
	public static String encode(String _key_string) 
	{
		byte[] key_bytes = _key_string.getBytes();
		// Inputs of 0–55 bytes need 16 words and 56–119 bytes need 32; e.g. 3 bytes gives
		// ((11>>6)+1)<<4 = 16. The last word holds the length times 8, and the word before it
		// stays zero.
		int[] words = new int[((((key_bytes.length + 8) >> 6) + 1) << 4)];
		int x = 0;
		int[] w = new int[80];
		int a = 0x67452301, b = 0xEFCDAB89, c = 0x98BADCFE, d = 0x10325476, e = 0xC3D2E1F0;
		int a_old, b_old, c_old, d_old, e_old;

		while(x < key_bytes.length) 
		{
			// Byte x goes into word x/4, with the first byte of each group in the highest 8 bits.
			words[x >> 2] |= (key_bytes[x] & 0xFF) << ((3 - (x % 4)) * 8);
			x++;
		}
		words[x >> 2] |= 0x80 << ((3 - (x % 4)) * 8);
		words[words.length - 1] = key_bytes.length * 8;

		for(x = 0; x < words.length; x += 16) 
		{
			a_old = a;
			b_old = b;
			c_old = c;
			d_old = d;
			e_old = e;

			for(int i = 0; i < 80; i++) 
         	{
				w[i] = (i < 16) ? words[x + i] :
					rol(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
				int t = rol(a, 5) + e + w[i] + ((i < 20) ? 0x5A827999 + ((b & c) | ((~b) & d)) :
						(i < 40) ? 0x6ED9EBA1 + (b ^ c ^ d) : (i < 60) ? 0x8F1BBCDC + ((b & c) | (b & d) | (c & d)) :
							0xCA62C1D6 + (b ^ c ^ d));
				e = d;
				d = c;
				c = rol(b, 30);
				b = a;
				a = t;
			}
	   
			a += a_old;
			b += b_old;
			c += c_old;
			d += d_old;
			e += e_old;
		}

		int[] buf = {a,b,c,d,e};
		String digest = "";
		String hex = "";
		for(x = 0; x < buf.length; x++) 
		{
			// Each state word is left-padded to 8 hex digits, so the result is always 40
			// characters.
			hex = Integer.toHexString(buf[x]);
			while(hex.length() < 8)
				hex = "0" + hex;
			digest += hex;
		}
		return digest;
	}
}
