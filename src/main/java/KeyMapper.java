import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    /**
     * Maps a device key to a game key. Up, down, left and right give 1 to 4, fire gives 5, GAME_A
     * to GAME_D give 6 to 9, and the special codes below give 10 to 13. Anything else gives 0.
     */
    public static final int toGameKey(Canvas canvas, int keyCode) {
        int gameKey;
        // These raw codes are checked before getGameAction, so they never turn into a game action.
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

            switch(canvas.getGameAction(keyCode)) {
                case 1:
                    gameKey = 1;
                    break;
                case 2:
                    gameKey = 3;
                    break;
                case 5:
                    gameKey = 4;
                    break;
                case 6:
                    gameKey = 2;
                    break;
                case 8:
                    gameKey = 5;
                    break;
                case 9:
                    gameKey = 6;
                    break;
                case 10:
                    gameKey = 7;
                    break;
                case 11:
                    gameKey = 8;
                    break;
                case 12:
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
