/*
 * Holds each movement key, digit and arrow alike, for 300 ms and checks that the player's position
 * moved the expected way. It then waits for any shot in the player's pool to become active, and
 * toggles the side-gun lock with 53 and SELECT.
 */
package NorvaRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	@Test
	public void thePlayerMovesShootsAndLocksTheSideGuns() {
		Object game = Phone.play();
		Object player = Phone.get(game, "player");
		// key, field it moves, direction
		Object[][] moves = { { 54, "startX", 1 }, { 52, "startX", -1 }, { 56, "startY", 1 }, { 50, "startY", -1 },
				{ Phone.RIGHT, "startX", 1 }, { Phone.LEFT, "startX", -1 }, { Phone.DOWN, "startY", 1 },
				{ Phone.UP, "startY", -1 } };
		// moved times the direction is positive only when the player went the expected way. 56 and
		// 50 are KEY_NUM8 and KEY_NUM2.
		for (Object[] move : moves) {
			int before = Phone.num(player, (String) move[1]);
			Phone.hold((Integer) move[0], 300);
			int moved = Phone.num(player, (String) move[1]) - before;
			assertTrue("key " + move[0] + " moved " + moved, moved * (Integer) move[2] > 0);
		}
		// playerShots is a fixed pool; a shot counts as fired once any entry is active.
		Object[] shots = (Object[]) Phone.get(game, "playerShots");
		Phone.waitFor("a shot", () -> {
			for (Object shot : shots) {
				if (Phone.is(shot, "active")) {
					return true;
				}
			}
			return false;
		});
		// 53 (KEY_NUM5) sets aimLocked, and SELECT clears it.
		Phone.press(53);
		Phone.waitFor("side guns locked", () -> Phone.is(game, "aimLocked"));
		Phone.press(Phone.SELECT);
		Phone.waitFor("side guns free", () -> !Phone.is(game, "aimLocked"));
		assertFalse(Phone.is(game, "aimLocked"));
	}
}
