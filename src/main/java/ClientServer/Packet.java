/*
 * Holds what the protocol packets share: the opcode byte that goes first in each datagram, the 59
 * to 63 byte length range that decode() accepts, and the opcode and error byte constants.
 */
package ClientServer;

abstract class Packet {
	protected byte opcode = 0;
	public static final int MAX_PACKET_LENGTH = 63,
			MIN_PACKET_LENGTH = 59;

	public abstract class opcode_list {
		public static final byte REQUEST = 0x01,
				REPLY = 0x02,
				SET = 0x03,
				ERROR = 0x04,
				NONE = 0x05,
				REPLY_SET = 0x06,
				CHALLENGE = 0x07;
	}

	public abstract class error_list {
		public static final byte OK = 0x00,
				WRONG_PWD = 0x01,
				INVALID_PACKET = 0x02,
				INVALID_NET_CONF = 0x03,
				ERROR_RESETING_NET = 0x04,
				UNKNOWN = 0x05,
				AUTH_FAILED = 0x06,
				SET_TIMEOUT = 0x07,
				CHALLENGE_REPLY_TIMEOUT = 0x08;
	}

}
