package com.norletor.lib.Updater;

/**
 * Class maps firmware ids to firmware class types.
 */
final public class FirmwareIds {
	
	/**
	 * Returns class type for specific firmware id
	 * 
	 * @param firmwareId
	 *		firmware id for which class type should be returned
	 * @return
	 *		class type of the firmware, or 0 if unknown firmware id provided.
	 */
	public static int getClassType(int firmwareId) {
		// Every id from 1 to 33 maps to a class between 1 and 10. Zero, negative ids and ids above
		// 33 fall through to 0.
		switch (firmwareId) {
			case 1:
			case 3:
			case 8:
			case 12:
			case 16:
			case 21:
			return 1;

		case 2:
		case 4:
			return 2;

		case 5:
		case 10:
		case 11:
		case 33:
			return 3;

		case 6:
		case 9:
		case 13:
			return 4;

		case 7:
			return 5;

		case 14:
			return 6;

		case 15:
			return 7;

		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 29:
		return 8;

		case 28:
		case 30:
		case 31:
		return 9;

		case 32:
			return 10;

		default:
		return 0;
		}
	}

}
