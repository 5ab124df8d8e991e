/*
 * Holds one device's network identity as reported (serial, MAC, IP, mask, gateway, ports, version)
 * and the network values a user wants to apply, and turns them into display strings and byte
 * arrays. Byte-array inputs are copied into fixed-size arrays, and the array getters return fresh
 * arrays. Each wanted value is read once through its pop method. Authentication needs a fixed
 * order: set_password, then set_challenge, which hashes the challenge with the password into a
 * digest and forgets the password; get_digest then reads the result.
 */
package DortaRa;

import MyUtils.Sha1;
import MyUtils.Utils;

public class Unit 
{
	/**
	 * Serial layout is 6 date chars, 4 model-code chars and 4 counter chars; e.g. "ABCDEFGHIJKLMN"
	 * splits into "ABCDEF", "GHIJ" and "KLMN".
	 */
	public static final int SERIAL_NUMBER_LENGTH = 14;
	
	private static final int DATE_PART_LENGTH = 6;
	private static final int CODE_PART_LENGTH = 4;
	private static final int IP_LENGTH = 4;
	private static final int MAC_LENGTH = 6;
	
	// server parameters
	private String      serial_number;
	private byte[]	    mac_address;
	private byte[]		ip;
	private byte[]		mask;
	private byte[]		gateway;
	private int 		http_port;
	private int 		rtsp_port;
	private byte[]      server_version; 
	private byte[]      challenge;
	private byte[]      digest;
	
	// user-specified parameters
	private byte[]		password;
	private byte[] 		wanted_ip;
	private byte[] 		wanted_mask;
	private byte[] 		wanted_gateway;
	
	public Unit(final String serial_number, final byte[] mac_address, final byte[] ip_address, final byte[] mask, final byte[] gateway)
	{
		this.serial_number = serial_number;
		
		// The MAC is always stored as 6 bytes: a shorter input leaves trailing zeros, and a longer
		// one is cut to its first 6.
		this.mac_address = new byte[Unit.MAC_LENGTH];
		System.arraycopy(mac_address, 0, this.mac_address, 0, Math.min(mac_address.length, this.mac_address.length));
		
		this.set_ip_address(ip_address);
		this.set_mask(mask);
		this.set_gateway(gateway);
		
		this.wanted_ip = new byte[IP_LENGTH];
		this.wanted_mask = new byte[IP_LENGTH];
		this.wanted_gateway = new byte[IP_LENGTH];
	}
	
	public Unit(final String serial_number, final byte[] mac_address, final byte[] ip_address, final byte[] mask, final byte[] gateway, 
				final int http_port, final int rtsp_port, final byte[] server_version)
	{
		// Units built with the five-argument constructor keep both ports at 0, which
		// formatLabelStr shows as "-", and keep server_version null.
		this(serial_number, mac_address, ip_address, mask, gateway);
		
		this.http_port = http_port;
		this.rtsp_port = rtsp_port;
		this.server_version = new byte[server_version.length];
		System.arraycopy(server_version, 0, this.server_version, 0, server_version.length);
	}
	
	/**
	 * Returns an empty string instead of throwing when the serial is too short, so a 12-char
	 * serial gives an empty counter; characters past position 14 are ignored by every part getter.
	 */
	private String get_serial_number_part(int from, int to)
	{
		String part;
		
		try
		{
			part = this.serial_number.substring(from, to);
		}
		catch(IndexOutOfBoundsException e)
		{
			part = new String();
		}
		
		return part;
	}
	
	private String ip_toString(byte[] ip)
	{
		String ip_str = Utils.unsign_byte(ip[0]) + "." + 
						Utils.unsign_byte(ip[1]) + "." +
						Utils.unsign_byte(ip[2]) + "." + 
						Utils.unsign_byte(ip[3]);
		
		return ip_str;
	}
	
	/**
	 * Throws NullPointerException if param is null, which is the case after the matching pop until
	 * set_wanted_* is called again.
	 */
	private byte[] copy_wanted_network_param(byte[] param)
	{
		byte[] param_copy = new byte[IP_LENGTH];
		System.arraycopy(param, 0, param_copy, 0, IP_LENGTH);
		return param_copy;
	}
	
	public String get_serial_number()
	{
		return this.serial_number;
	}
	
	public String get_model_code()
	{
		return get_serial_number_part(DATE_PART_LENGTH, DATE_PART_LENGTH+CODE_PART_LENGTH);
	}
	
	public String get_date()
	{
		return get_serial_number_part(0, DATE_PART_LENGTH);
	}
	
	public String get_counter()
	{
		return get_serial_number_part(DATE_PART_LENGTH+CODE_PART_LENGTH, SERIAL_NUMBER_LENGTH);
	}
	
	public String get_mac_address()
	{
		String[] mac_addr_hex = new String[MAC_LENGTH];
		String mac_str;
		
		// copy components in hex format
		for(int i=0; i<MAC_LENGTH; i++)
		{
			// Each byte becomes two uppercase hex digits, e.g. 10 → "a" → "A" → "0A", so the
			// joined result is always 17 characters, like "00:1A:2B:3C:4D:5E".
			mac_addr_hex[i] = Integer.toHexString(Utils.unsign_byte(this.mac_address[i]));
			mac_addr_hex[i] = mac_addr_hex[i].toUpperCase();
			if(mac_addr_hex[i].length() < 2)
				mac_addr_hex[i] = "0"+mac_addr_hex[i];
		}
		
		// create a complete MAC address string
		mac_str = new String();
		for(int i=0; i<MAC_LENGTH; i++)
		{
			if(i == MAC_LENGTH-1)
				mac_str += mac_addr_hex[i];
			else
				mac_str += mac_addr_hex[i]+":";
		}
	
		return mac_str;
	}
	
	public byte[] get_mac_address_array()
	{
		byte[] buf = new byte[this.mac_address.length];
		System.arraycopy(this.mac_address, 0, buf, 0, this.mac_address.length);
		return buf;
	}
	
	public String get_ip_address()
	{
		return ip_toString(this.ip);
	}
	
	public String get_mask()
	{
		return ip_toString(this.mask);
	}
	
	public String get_gateway()
	{
		return ip_toString(this.gateway);
	}
	
	/**
	 * Returns a copy and drops the stored value, so each wanted value can be read once per
	 * set_wanted_* call; a second pop throws NullPointerException.
	 */
	public byte[] pop_wanted_ip_address()
	{
		byte[] ip_copy = copy_wanted_network_param(this.wanted_ip);
		this.wanted_ip = null;
		return ip_copy;
	}
	
	public byte[] pop_wanted_mask()
	{
		byte[] mask_copy = copy_wanted_network_param(this.wanted_mask);
		this.wanted_mask = null;
		return mask_copy;
	}
	
	public byte[] pop_wanted_gateway()
	{
		byte[] gateway_copy = copy_wanted_network_param(this.wanted_gateway);
		this.wanted_gateway = null;
		return gateway_copy;
	}
	
	public int get_http_port()
	{
		return this.http_port;
	}
	
	public int get_rtsp_port()
	{
		return this.rtsp_port;
	}
	
	/**
	 * Encodes with the platform default charset.
	 */
	public byte[] get_serial_number_array()
	{
		return this.serial_number.getBytes();
	}
	
	public byte[] get_server_version_array()
	{
		byte[] version = new byte[this.server_version.length];
		System.arraycopy(this.server_version, 0, version, 0, this.server_version.length);
		return version;
	}
	
	public byte[] get_challenge()
	{
		byte[] challenge_copy;
		
		if(null != this.challenge)
		{
			challenge_copy = new byte[this.challenge.length];
			System.arraycopy(this.challenge, 0, challenge_copy, 0, this.challenge.length);
		}
		else
		{
			challenge_copy = null;
		}
		
		return challenge_copy;
	}
	
	public void set_ip_address(byte[] ip_address)
	{
		this.ip = new byte[Unit.IP_LENGTH];
		System.arraycopy(ip_address, 0, this.ip, 0, Math.min(ip_address.length, this.ip.length));
	}
	
	public void set_mask(byte[] mask)
	{
		this.mask = new byte[Unit.IP_LENGTH];
		System.arraycopy(mask, 0, this.mask, 0, Math.min(mask.length, this.mask.length));
	}
	
	public void set_gateway(byte[] gateway)
	{
		this.gateway = new byte[Unit.IP_LENGTH];
		System.arraycopy(gateway, 0, this.gateway, 0, Math.min(gateway.length, this.gateway.length));
	}
	
	/**
	 * Like set_ip_address, this copies at most 4 bytes and zero-fills the rest; it also restores a
	 * field that a pop has cleared.
	 */
	public void set_wanted_ip_address(byte[] ip_address)
	{
		this.wanted_ip = new byte[Unit.IP_LENGTH];
		System.arraycopy(ip_address, 0, this.wanted_ip, 0, Math.min(ip_address.length, this.wanted_ip.length));
	}
	
	public void set_wanted_mask(byte[] mask)
	{
		this.wanted_mask = new byte[Unit.IP_LENGTH];
		System.arraycopy(mask, 0, this.wanted_mask, 0, Math.min(mask.length, this.wanted_mask.length));
	}
	
	public void set_wanted_gateway(byte[] gateway)
	{
		this.wanted_gateway = new byte[Unit.IP_LENGTH];
		System.arraycopy(gateway, 0, this.wanted_gateway, 0, Math.min(gateway.length, this.wanted_gateway.length));
	}
	
	/**
	 * Must follow set_password: if no password is stored, or the challenge is null, both challenge
	 * and digest become null. In every case the password is cleared, so each new digest needs
	 * another set_password call.
	 */
	public void set_challenge(byte[] challenge)
	{
		if((null != challenge) && (null != password))
		{
			this.challenge = new byte[challenge.length];
			System.arraycopy(challenge,0,this.challenge,0,challenge.length);
			
			// Challenge bytes are joined as signed decimal numbers with no separator, e.g. {1, -2,
			// 30} → "1-230". The password is appended, and the 40-character hex SHA-1 text of that
			// string is stored as bytes.
			String challenge_string = new String();
			for(int i=0; i<this.challenge.length; i++)
				challenge_string += this.challenge[i];
			String password_string = new String(this.password);
			this.digest = Sha1.encode(challenge_string+password_string).getBytes();	
		}
		else
		{
			this.challenge = null;
			this.digest = null;
		}
		
		this.password = null;
	}
	
	public void set_password(byte[] password)
	{
		if(null != password)
		{
			this.password = new byte[password.length];
			System.arraycopy(password, 0 , this.password, 0, password.length);
		}
		else
		{
			this.password = null;
		}
	}
	
	public byte[] get_digest()
	{
		byte[] digest_copy;
		
		if(null != this.digest)
		{
			digest_copy = new byte[this.digest.length];
			System.arraycopy(this.digest, 0, digest_copy, 0, this.digest.length);
		}
		else
		{
			digest_copy = null;
		}
		
		return digest_copy;
	}
	
	/**
	 * Two units match on serial, both ports, MAC and IP; mask, gateway, version and wanted values
	 * are ignored. UnitSet relies on this to skip duplicates. The cast comes before the try, so a
	 * non-Unit argument throws ClassCastException, while null triggers a caught
	 * NullPointerException and returns false.
	 */
	@Override
	public boolean equals(Object unit)
	{
		Unit u = (Unit)unit;
		
		try
		{
			if(0 != this.serial_number.compareTo(u.serial_number))
				return false;
			
			if(this.http_port != u.http_port)
				return false;
			
			if(this.rtsp_port != u.rtsp_port)
				return false;
			
			if(this.mac_address.length != u.mac_address.length)
				return false;
			for(int i=0;i<this.mac_address.length;i++)
				if(this.mac_address[i] != u.mac_address[i])
					return false;
			
			if(this.ip.length != u.ip.length)
				return false;
			for(int i=0;i<this.ip.length;i++)
				if(this.ip[i] != u.ip[i])
					return false;
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Builds one fixed-column row: the serial as date.code.counter, then the MAC, the padded IP,
	 * the padded HTTP port and the RTSP port; a port of 0 prints as "-".
	 */
	public String formatLabelStr()
	{
		String serial_number = this.get_date()+"."+
		  					   this.get_model_code()+"."+
		  					   this.get_counter();
		
		String mac_address = this.get_mac_address();
		String ip_address = this.get_ip_address();
		String http_port;

		String rtsp_port;
		
		int padding_amount;
		
		if(this.http_port == 0)
			http_port = "-";
		else
			http_port = String.valueOf(this.http_port);
		
		if(this.rtsp_port == 0)
			rtsp_port = "-";
		else
			rtsp_port = String.valueOf(this.rtsp_port);
		
		// add padding to IP address string
		final String IP_PADDING_CHARS = " ";
		final int IP_PADDING_LENGTH = 15;
		padding_amount = IP_PADDING_LENGTH - ip_address.length();
		String ip_padding = "";
		for(int i=0; i<padding_amount; i++)
			ip_padding += IP_PADDING_CHARS;
		
		// add padding to HTTP_port string
		final String HTTPPORT_PADDING_CHARS = " ";
		final int HTTPPORT_PADDING_LENGTH = 4;
		// Pads the HTTP port to 4 chars: 80 → "80" plus 2 spaces, and 0 → "-" plus 3 spaces; a
		// 5-digit port gets no padding.
		padding_amount = HTTPPORT_PADDING_LENGTH - http_port.length();
		String http_port_padding = "";
		for(int i=0; i<padding_amount; i++)
			http_port_padding += HTTPPORT_PADDING_CHARS;
		
		return "  "+ serial_number + "   "+mac_address + "     " + ip_address +
			   ip_padding +"      "+ http_port + http_port_padding +" "+rtsp_port;
	}
}
