/*
 * Translates a MIDP Canvas key code into the game's own key numbers. The raw codes -6, -7 and -8
 * and the code 0 map directly to 10, 11, 12 and 13. Any other code goes through
 * Canvas.getGameAction and gives 1 to 9 for the four directions, fire and the four game buttons,
 * or 0 when no game action matches.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    public static final int toGameKey(Canvas canvas, int keyCode) {
        int gameKey;
        if(keyCode == -6) {
            gameKey = 10;
        }
        else {
            if(keyCode == -7) {
                gameKey = 11;
                return gameKey;
            }

            if(keyCode == -8) {
                gameKey = 12;
                return gameKey;
            }

            if(keyCode == 0) {
                return 13;
            }

            // getGameAction returns 0 for a key with no game action, which lands in the default
            // case.
            switch(canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    gameKey = 1;
                    break;
                case Canvas.LEFT:
                    gameKey = 3;
                    break;
                case Canvas.RIGHT:
                    gameKey = 4;
                    break;
                case Canvas.DOWN:
                    gameKey = 2;
                    break;
                case Canvas.FIRE:
                    gameKey = 5;
                    break;
                case Canvas.GAME_A:
                    gameKey = 6;
                    break;
                case Canvas.GAME_B:
                    gameKey = 7;
                    break;
                case Canvas.GAME_C:
                    gameKey = 8;
                    break;
                case Canvas.GAME_D:
                    gameKey = 9;
                    break;
                default:
                    gameKey = 0;
                    break;
            }
        }

        return gameKey;
    }
}
