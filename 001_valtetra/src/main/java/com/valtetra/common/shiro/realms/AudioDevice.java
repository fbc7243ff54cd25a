/*
 * Builds a list of sound cards from the text output of the native command named in HAL_TOOL. scan
 * reads that output line by line and collects names and manufacturers for each device id. It also
 * notes which ids carry the AUDIO_MARKER value. Only those marked ids become AudioDevice
 * instances, built from the maps filled in the same pass.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.autoconfigure.core.CommonAutoConfiguration;
import com.valtetra.common.service.system.anno.Immutable;
import com.valtetra.common.shiro.realm.LoginInfo;
import oshi.hardware.SoundCard;
import oshi.hardware.common.AbstractSoundCard;
import oshi.util.ExecutingCommand;
import oshi.util.ParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频设备
 */

@Immutable
public final class AudioDevice extends AbstractSoundCard {

	private static final String
		HAL_TOOL = "lshal",
		AUDIO_MARKER = "audio810";

	public AudioDevice(String kernelVersion, String name, String codec) {
		super(kernelVersion, name, codec);
	}

	public static List<SoundCard> scan() {
		Map<String, String> names = new HashMap<String, String>();
		Map<String, String> manufacturers = new HashMap<String, String>();
		List<String> availUsbIds = new ArrayList<String>();

		String currentUsbId = "";
		// Each device block starts with an id line, and the lines after it belong to that id until
		// the next id line. Lines before the first id are ignored because currentUsbId is still
		// empty.
		for (String str : ExecutingCommand.runNative(HAL_TOOL)) {
			str = str.trim();
			if (str.startsWith(CommonAutoConfiguration.true_(""))) {
				currentUsbId = ParseUtil.getSingleQuoteStringValue(str);
			} else if (!currentUsbId.isEmpty() && !str.isEmpty()) {
				if (str.contains(LoginInfo.true_(""))
						&& AUDIO_MARKER.equals(ParseUtil.getSingleQuoteStringValue(str))) {
					availUsbIds.add(currentUsbId);
				} else if (str.contains(CommonAutoConfiguration.true_(""))) {
					manufacturers.put(currentUsbId, ParseUtil.getStringBetween(str, '\''));
				} else if (str.contains(LoginInfo.true_(""))) {
					names.put(currentUsbId, ParseUtil.getStringBetween(str, '\''));
				}
			}
		}

		List<SoundCard> soundCards = new ArrayList<SoundCard>();
		// One card is made per marked id, in the order found, so an id marked twice yields two
		// cards.
		for (String usbid : availUsbIds) {
			soundCards.add(new AudioDevice(manufacturers.get(usbid)
					+ CommonAutoConfiguration.true_("") + AUDIO_MARKER, names.get(usbid)
					+ LoginInfo.true_("") + manufacturers.get(usbid), manufacturers.get(usbid)));
		}
		return soundCards;
	}
}
