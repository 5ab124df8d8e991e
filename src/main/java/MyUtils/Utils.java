/*
 * Static helpers that convert between Java's signed byte and short and their unsigned values,
 * convert dotted IPv4 text to bytes, pack shorts little-endian, validate IP, mask and gateway
 * text, and check by ping whether a new IP is already in use. The validators return false on
 * malformed numbers.
 */
package MyUtils;

public class Utils
{	
	public static int unsign_byte(byte b)
	{
		int i = b;
		// E.g. -1 → 255 and -128 → 128.
		return (i<0) ? i+256 : i;
	}
	
	public static byte sign_byte(int i)
	{
		// E.g. 200 → -56; values outside 0–255 wrap through the cast.
		return (i>127) ? (byte)(i-256) : (byte)i; 
	}
	
	public static int unsign_short(short s)
	{
		int i = s;
		return (i<0) ? i+65536 : i;
	}
	
	public static byte[] ip_stob(String ip)
	{
		// Missing or non-numeric parts become 0, so "10.1" → {10, 1, 0, 0}; parts beyond the
		// fourth are ignored.
		String[] parts = ip.split("[.]");
		byte[] b = new byte[4];
		
		for(int i=0; i<4; i++)
		{
			try
			{
				b[i] = Utils.sign_byte(Integer.parseInt(parts[i]));
			}
			catch(Exception e)
			{
				b[i] = 0;
			}
		}
		
		return b;
	}
	
	public static byte[] s2b(Short s)
	{
		long l = s;
		byte[] b = new byte[2];
		
		// Little-endian, low byte first: 0x1234 → {0x34, 0x12}; b2s reverses this.
		b[0] = (byte) l;
		l = l >> 8;
		b[1] = (byte) l;
		
		return b;
	}
	
	public static short b2s(byte b1, byte b2)
	{
		return (short)(unsign_byte(b1) + (unsign_byte(b2)<<8));
	}
	
	public static boolean check_IP_format(String ip)
	{
		String[] parts = ip.split("[.]");
		int[] sub_parts = new int[4];
		
		if (4 != parts.length)
			return false;

		// convert string parts in integer in order to perform numeric checks
		for(int i=0; i<4; i++)
		{	
			try
			{
				sub_parts[i] = Integer.valueOf(parts[i]).intValue();
			}
			catch (NumberFormatException e) 
			{
				return false;
			}
		}
		
		// check if each parts hold value between 0-255
		for(int i=0; i<4; i++)
		{
			if((sub_parts[i]<0) || (sub_parts[i]>255))
				return false;
		}
		
		if(0 == sub_parts[3])
			return false;
		if((0 == sub_parts[2]) && (0 == sub_parts[3]))
			return false;
		if((0 == sub_parts[1]) && (0 == sub_parts[2]) && (0 == sub_parts[3]))
			return false;
		if((0 == sub_parts[0]) && (0 == sub_parts[1]) && (0 == sub_parts[2]) && (0 == sub_parts[3]))
			return false;
		
		return true;
	}
	
	public static boolean check_mask_format(String mask)
	{
		String[] parts = mask.split("[.]");
		String[] possible_values = {"0", "128", "192", "224", "240", "248", "252", "254", "255"};
		
		if (4 != parts.length)
			return false;

		// each part must be one of the allowed mask byte values
		for(int i=0; i<4; i++)
		{
			boolean found = false;
			// Uses exact string matching, so "025" or " 255" fail; each octet is checked on its
			// own, not against the others.
			for(int j=0; j<possible_values.length; j++)
			{
				if(0 == parts[i].compareTo(possible_values[j]))
				{
					found = true;
					break;
				}
			}
			
			if(!found)
				return false;
		}
		
		return true;
	}
	
	public static boolean is_gateway_reachable(String ip, String mask, String gateway)
	{
		String[] ip_parts = ip.split("[.]");
		String[] mask_parts = mask.split("[.]");
		String[] gateway_parts = gateway.split("[.]");
		
		if((4 != ip_parts.length) || (4 != gateway_parts.length) || (4 != mask_parts.length))
			return false;
		
		// Rejects identical strings for any pair before the numeric check.
		if((0 == ip.compareTo(gateway)) || (0 == ip.compareTo(mask)) || (0 == mask.compareTo(gateway)))
			return false;

		for(int i=0; i<4; i++)
		{	
			try
			{
				int sub_part = Integer.valueOf(ip_parts[i]).intValue() & Integer.valueOf(mask_parts[i]).intValue();
				int sub_part_gateway = Integer.valueOf(gateway_parts[i]).intValue() & Integer.valueOf(mask_parts[i]).intValue();
				
				if(sub_part != sub_part_gateway)
					return false;
			}
			catch (NumberFormatException e) 
			{
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean is_new_ip_available(String old_ip, String new_ip)
	{
		boolean ret_value = true;
		String os_family;
		
		// if they are equal don't change anything
		if(0 == old_ip.compareTo(new_ip))
			return true;
		
		// file.separator picks the ping variant. With "/", ping's exit code 0 means a reply, so
		// the IP counts as taken; with "\\", WinPingHostAlive returns 0 when it reads 0% loss.
		// Other results, including errors, count as available, and an unknown separator gives
		// false.
		os_family = System.getProperty("file.separator");
		if(0 == os_family.compareTo("/"))	// unix
		{
			if(0 == pinger.UnixPingHostAlive(new_ip))
				ret_value = false;
			else
				ret_value = true;
		}
		else if(0 == os_family.compareTo("\\"))
		{
			if(0 == pinger.WinPingHostAlive(new_ip))
				ret_value = false;
			else
				ret_value = true;
		}
		else				// unknown 
			ret_value = false;
		
		return ret_value;
	}
}
