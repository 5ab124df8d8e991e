/*
 * Builds, serializes and parses the fixed-layout unit datagrams in two layouts chosen by the
 * opcode byte. The request/set layout carries client IP, HTTP port, MAC, IP, gateway, mask,
 * password, id, error code, RTSP port and version. The challenge layout carries MAC, challenge and
 * digest. Constructors zero every field and then copy in what they are given. code() sizes its
 * buffer through get_packet_size and writes fields at fixed offsets, while decode() reads a 59 to
 * 63 byte buffer back into the same fields for the getters.
 */
package ClientServer;

import MyUtils.Utils;

public class VTCPPacket extends Packet {
	private final int OPCODE_LENGTH = 1;
	private final int CHALLENGE_LENGTH = 10;
	private final int DIGEST_LENGTH = 40;
	private final int IP_LENGTH = 4;
	private final int PORT_LENGTH = 2;
	private final int MAC_LENGTH = 6;
	private final int PASSWD_LENGTH = 8; // include the \0
	private final int SERVER_ID_LENGTH = 25;
	private final int VERSION_LENGTH = 2; // major and minor

	// opcode + client ip + http port + mac + ip/gateway/mask + password + id
	// + error code + rtsp port + version
	private final int REQUEST_PACKET_LENGTH = OPCODE_LENGTH + IP_LENGTH + PORT_LENGTH + MAC_LENGTH
			+ IP_LENGTH * 3 + PASSWD_LENGTH + SERVER_ID_LENGTH + 1 + PORT_LENGTH + VERSION_LENGTH;
	/**
	 * Challenge fields take 1 + 6 + 10 + 40 = 57 bytes, so code() leaves the last 6 of these 63
	 * bytes zero.
	 */
	private final int CHALLENGE_PACKET_LENGTH = 63;
	private byte[] client_ip = new byte[IP_LENGTH];
	private short server_http_port = 0;
	private byte[] server_mac = new byte[MAC_LENGTH];
	private byte[] server_ip = new byte[IP_LENGTH];
	private byte[] server_gateway = new byte[IP_LENGTH];
	private byte[] server_mask = new byte[IP_LENGTH];
	private byte[] password = new byte[PASSWD_LENGTH];
	private byte[] server_id = new byte[SERVER_ID_LENGTH];
	private byte err_code = Packet.error_list.OK;
	private short server_rtsp_port = 0;
	private byte[] server_version = new byte[VERSION_LENGTH];
	private byte[] challenge = new byte[CHALLENGE_LENGTH];
	private byte[] digest = new byte[DIGEST_LENGTH];

	public VTCPPacket() {
		client_ip[0] = 127;
		client_ip[1] = 0;
		client_ip[2] = 0;
		client_ip[3] = 1;
		for (int i = 0; i < IP_LENGTH; i++) {
			server_ip[i] = 0;
			server_mask[i] = 0;
			server_gateway[i] = 0;
		}
		for (int i = 0; i < MAC_LENGTH; i++) {
			server_mac[i] = 0x0;
		}
		password[0] = 0x00;
		server_id[0] = 0x00;
		server_http_port = 0;
		server_rtsp_port = 0;
		for (int i = 0; i < VERSION_LENGTH; i++) {
			server_version[i] = 0;
		}
		// With NONE, get_packet_size returns 0, so a packet must carry REQUEST, SET or CHALLENGE
		// before code() is called.
		opcode = opcode_list.NONE;
	}

	public VTCPPacket(byte opcode) {
		this();
		this.opcode = opcode;
	}

	/**
	 * Builds a packet carrying the unit network parameters.
	 */
	public VTCPPacket(byte opcode, byte[] server_mac_value, byte[] server_ip_value, byte[] server_mask_value,
			byte[] server_gateway_value, byte[] server_id_value, int server_http_port_value,
			int server_rtsp_port_value,
			byte[] server_version_value) {
		// Each array is copied up to its field length: longer input is cut, and shorter input
		// leaves the tail zero. For example, a 10-byte id fills bytes 0 to 9, and bytes 10 to 24
		// stay 0. The int ports are narrowed to short, so 65535 is stored as -1.
		this(opcode);
		System.arraycopy(server_mac_value, 0, server_mac, 0, Math.min(server_mac_value.length, MAC_LENGTH));
		System.arraycopy(server_ip_value, 0, server_ip, 0, Math.min(server_ip_value.length, IP_LENGTH));
		System.arraycopy(server_mask_value, 0, server_mask, 0, Math.min(server_mask_value.length, IP_LENGTH));
		System.arraycopy(server_gateway_value, 0, server_gateway, 0, Math.min(server_gateway_value.length, IP_LENGTH));
		System.arraycopy(server_id_value, 0, server_id, 0, Math.min(server_id_value.length, SERVER_ID_LENGTH));
		server_http_port = (short) server_http_port_value;
		server_rtsp_port = (short) server_rtsp_port_value;
		System.arraycopy(server_version_value, 0, server_version, 0,
				Math.min(server_version_value.length, VERSION_LENGTH));
	}

	/**
	 * Builds a challenge packet with the given challenge and digest.
	 */

	public VTCPPacket(byte opcode, byte[] server_mac_value, byte[] challenge_value, byte[] digest_value) {
		this(opcode);
		System.arraycopy(server_mac_value, 0, server_mac, 0, Math.min(server_mac_value.length, MAC_LENGTH));
		System.arraycopy(challenge_value, 0, challenge, 0, Math.min(challenge_value.length, CHALLENGE_LENGTH));
		System.arraycopy(digest_value, 0, digest, 0, Math.min(digest_value.length, DIGEST_LENGTH));
	}

	/**
	 * The request/set length is 1 + 4 + 2 + 6 + 3 * 4 + 8 + 25 + 1 + 2 + 2 = 63 bytes; any opcode
	 * other than REQUEST, SET or CHALLENGE gives 0.
	 */
	public int get_packet_size() {
		switch (opcode) {
			case Packet.opcode_list.REQUEST:
			case Packet.opcode_list.SET:
				return REQUEST_PACKET_LENGTH;
			case Packet.opcode_list.CHALLENGE:
				return CHALLENGE_PACKET_LENGTH;
			default:
				return 0;
		}
	}

	public byte get_opcode() {
		return opcode;
	}

	public String get_serial_number() {
		// Built from all 25 bytes of the id field with the default charset, so zero bytes after a
		// shorter id stay in the string.
		return new String(server_id);
	}

	public byte[] get_mac_address() {
		// Returns the packet's own array, not a copy; the other array getters do the same.
		return server_mac;
	}

	public byte[] get_server_ip_address() {
		return server_ip;
	}

	public byte[] get_mask() {
		return server_mask;
	}

	public byte[] get_gateway() {
		return server_gateway;
	}

	public int get_http_port() {
		// The port is held as a signed short, so values above 32767 are stored negative; the raw
		// short goes to Utils.unsign_short for the int result.
		return Utils.unsign_short(server_http_port);
	}

	public int get_rtsp_port() {
		return Utils.unsign_short(server_rtsp_port);
	}

	public byte[] get_server_version() {
		return server_version;
	}

	public byte[] get_challenge() {
		return challenge;
	}

	public byte get_error_code() {
		return err_code;
	}

	public byte[] code() {
		// coding depends on the field length -> decide how many bytes should be sent
		byte[] bytes = new byte[get_packet_size()];
		// For an opcode with no layout the array has length 0, and this write throws
		// ArrayIndexOutOfBoundsException.
		bytes[0] = opcode;
		int index = OPCODE_LENGTH;
		switch (opcode) {
			// Request/set offsets are client IP 1-4, HTTP port 5-6, MAC 7-12, IP 13-16, gateway
			// 17-20, mask 21-24, password 25-32, id 33-57, error 58, RTSP port 59-60 and version
			// 61-62; gateway comes before mask.
			case Packet.opcode_list.REQUEST:
			case Packet.opcode_list.SET:
				// COPYING INFORMATIONS
				System.arraycopy(client_ip, 0, bytes, index, IP_LENGTH);
				index += IP_LENGTH;
				byte[] port_value_bytes = Utils.s2b(server_http_port);
				for (int i = 0; i < PORT_LENGTH; i++) {
					bytes[index] = port_value_bytes[i];
					index++;
				}
				System.arraycopy(server_mac, 0, bytes, index, MAC_LENGTH);
				index += MAC_LENGTH;
				System.arraycopy(server_ip, 0, bytes, index, IP_LENGTH);
				index += IP_LENGTH;
				System.arraycopy(server_gateway, 0, bytes, index, IP_LENGTH);
				index += IP_LENGTH;
				System.arraycopy(server_mask, 0, bytes, index, IP_LENGTH);
				index += IP_LENGTH;
				System.arraycopy(password, 0, bytes, index, PASSWD_LENGTH);
				index += PASSWD_LENGTH;
				System.arraycopy(server_id, 0, bytes, index, SERVER_ID_LENGTH);
				index += SERVER_ID_LENGTH;
				// Only WRONG_PWD is sent as 1; every other code, AUTH_FAILED included, goes out as
				// 0.
				switch (err_code) {
					case Packet.error_list.WRONG_PWD:
						bytes[index] = (byte) 0x01;
						break;
					default:
						bytes[index] = (byte) 0x00;
						break;
				}
				index += 1;
				byte[] rtsp_port_value_bytes = Utils.s2b(server_rtsp_port);
				for (int i = 0; i < PORT_LENGTH; i++) {
					bytes[index] = rtsp_port_value_bytes[i];
					index++;
				}
				System.arraycopy(server_version, 0, bytes, index, VERSION_LENGTH);
				index += VERSION_LENGTH;
				break;
			case Packet.opcode_list.CHALLENGE:
				// Challenge offsets are MAC 1-6, challenge 7-16 and digest 17-56.
				System.arraycopy(server_mac, 0, bytes, index, MAC_LENGTH);
				index += MAC_LENGTH;
				System.arraycopy(challenge, 0, bytes, index, CHALLENGE_LENGTH);
				index += CHALLENGE_LENGTH;
				System.arraycopy(digest, 0, bytes, index, DIGEST_LENGTH);
				index += DIGEST_LENGTH;
			default:
				break;
		}
		return bytes;
	}

	public boolean decode(byte[] data) {
		// VERIFY IF PACKET LENGTH IS CORRECT
		int s = data.length;
		// The length check ignores the opcode, so a challenge packet must also arrive as 59 to 63
		// bytes even though only its first 17 are read.
		if (MIN_PACKET_LENGTH <= s && MAX_PACKET_LENGTH >= s) {
			opcode = data[0];
			int index = OPCODE_LENGTH;
			switch (opcode) {
				// The digest is not read, so it keeps whatever it held before.
				case Packet.opcode_list.CHALLENGE:
					System.arraycopy(data, index, server_mac, 0, MAC_LENGTH);
					index += MAC_LENGTH;
					System.arraycopy(data, index, challenge, 0, CHALLENGE_LENGTH);
					index += CHALLENGE_LENGTH;
					break;
				// Any opcode other than CHALLENGE, unknown ones included, is parsed with the
				// request/set layout.
				default:
					System.arraycopy(data, index, client_ip, 0, IP_LENGTH);
					index += IP_LENGTH;
					server_http_port = Utils.b2s(data[index], data[index + 1]);
					index += PORT_LENGTH;
					System.arraycopy(data, index, server_mac, 0, MAC_LENGTH);
					index += MAC_LENGTH;
					System.arraycopy(data, index, server_ip, 0, IP_LENGTH);
					index += IP_LENGTH;
					System.arraycopy(data, index, server_gateway, 0, IP_LENGTH);
					index += IP_LENGTH;
					System.arraycopy(data, index, server_mask, 0, IP_LENGTH);
					index += IP_LENGTH;
					System.arraycopy(data, index, password, 0, PASSWD_LENGTH);
					index += PASSWD_LENGTH;
					System.arraycopy(data, index, server_id, 0, SERVER_ID_LENGTH);
					index += SERVER_ID_LENGTH;
					// This is offset 58, the last byte of a minimum 59-byte packet, so every
					// earlier read stays in bounds.
					err_code = data[index];
					index += 1;
					// The trailing fields depend on length: 59 or 60 bytes gives RTSP port 0 and
					// version 0.0, 61 or 62 reads the port and zeroes the version, and 63 reads
					// both.
					if (data.length >= MIN_PACKET_LENGTH + PORT_LENGTH) {
						server_rtsp_port = Utils.b2s(data[index], data[index + 1]);
						index += PORT_LENGTH;
						if (data.length >= (MIN_PACKET_LENGTH + PORT_LENGTH + VERSION_LENGTH)) {
							System.arraycopy(data, index, server_version, 0, VERSION_LENGTH);
						} else {
							server_version[0] = 0;
							server_version[1] = 0;
						}
					} else {
						server_rtsp_port = 0;
						server_version[0] = 0;
						server_version[1] = 0;
					}
					index += PORT_LENGTH + VERSION_LENGTH;
					break;
			}
			return true;
		}
		return false;
	}
}
