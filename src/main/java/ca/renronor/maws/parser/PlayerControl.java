package ca.renronor.maws.parser;

import ca.renronor.mame.model.ControlDetail;
import ca.renronor.mame.model.ControlDetail.Axis;
import ca.renronor.mame.model.ControlDetail.ControlType;
import ca.renronor.mame.model.ControlDetail.Side;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Reads the controls.ini / Colors.ini keys that name a player's control.
 */
public class PlayerControl {

	/**
	 * P, player, '_', control type, then an optional side, count and "_axis": P1_JOYSTICKLEFT_UP
	 * gives player 1, joystick, left, up; P2_BUTTON3 gives player 2, button, count 3. Anything after
	 * them, such as the "_V" of P1_PADDLE_V, is left unread.
	 */
	static final Pattern keyPat = Pattern.compile("P(\\d+)_(" + names(ControlType.values()) + ")(" + names(Side.values())
			+ ")?(\\d*)(?:_(" + names(Axis.values()) + "))?(?:_\\w*)?", Pattern.CASE_INSENSITIVE);

	private static String names(Enum[] values) {
		return Arrays.stream(values).map(Enum::name).collect(Collectors.joining("|"));
	}

	/**
	 * Null for a key that names no player's control, such as gameName or P1NumButtons.
	 */
	public static ControlDetail parse(String key) {
		Matcher m = keyPat.matcher(key);
		if (!m.matches()) return null;
		ControlDetail ctl = new ControlDetail();
		ctl.setBaseName(key);
		ctl.setPlayerNum(Integer.parseInt(m.group(1)));
		ctl.setType(ControlType.valueOf(m.group(2).toLowerCase()));
		if (m.group(3) != null) ctl.setSide(Side.valueOf(m.group(3).toLowerCase()));
		if (m.group(4).length() > 0) ctl.setCount(Integer.parseInt(m.group(4)));
		if (m.group(5) != null) ctl.setAxis(Axis.valueOf(m.group(5).toLowerCase()));
		return ctl;
	}
}
