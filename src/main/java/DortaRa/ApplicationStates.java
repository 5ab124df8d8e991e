/*
 * Integer codes 1 to 4 naming the application's states.
 */
package DortaRa;

abstract class ApplicationStates {
	public static final int STATE_RETRIEVE_IP = 1,
			STATE_IDLE = 2,
			STATE_SET_NEW_PARAMS = 3,
			STATE_CHALLENGE_REPLY = 4;

}
