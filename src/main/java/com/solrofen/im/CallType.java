/*
 * Maps call kinds to fixed int ids and back, with getInstance turning any unmatched int into
 * UNKNOWN.
 */
package com.solrofen.im;

public enum CallType {
	UNKNOWN(0), AUDIO_CALL(1), VIDEO_CALL(2), GAME_CALL(3), GROUP_CALL(4);

	private int id;

	public int id() {
		return id;
	}

	CallType(int i) {
		id = i;
	}
	
	/**
	 * Looks ids up by value, not by ordinal; for example, 2 gives VIDEO_CALL, while 7 or -1 give
	 * UNKNOWN.
	 */
	public static CallType getInstance(int i){
		CallType callType;
		switch (i) {
			case 0:
				callType = CallType.UNKNOWN;
				break;
			case 1:
				callType = CallType.AUDIO_CALL;
				break;
			case 2:
				callType = CallType.VIDEO_CALL;
				break;
			case 3:
				callType = CallType.GAME_CALL;
				break;
			case 4:
				callType = CallType.GROUP_CALL;
				break;
			default:
				callType = CallType.UNKNOWN;
				break;
		}
		return callType;
	}
}
