/**
 * Holds one quest's location and level list, and reads or updates its progress in the shared
 * GameState. packedId carries a game number above its low 8 bits and the quest index in them; the
 * game number selects GameState's row of level bits and star counts. levelIds is never assigned in
 * this class, and while it is null every level query behaves as if the quest has no levels.
 */
public final class QuestProgress implements GameContext {
    public final int packedId;

    public final Unit location;

    public int bestScore;

    public int stars;

    int[] levelIds;

    public QuestProgress(Unit location, int packedId) {
        super();
        this.location = location;
        this.packedId = packedId;
    }

    public final int getQuestIndex() {
        // For example, packedId 515 (0x203) gives quest 3 of game 2.
        return this.packedId & 255;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer().append("game ").append(this.packedId >> 8).append(", quest ").append(this.getQuestIndex()).append(" at ").append(this.location).append("; levels ");
        return buffer.append(TextUtil.formatArray(this.levelIds)).toString();
    }

    public final int getLevelCount() {
        if(this.levelIds != null) {
            return this.levelIds.length;
        }

        return 0;
    }

    public final int getLevelId(int index) {
        if((index >= 0) && (index < this.getLevelCount())) {
            return this.levelIds[index];
        }

        return -1;
    }

    public final int countCompleted() {
        // A status of 3 or more counts every level as done without checking the bits.
        if(GameState.getStatus(this.packedId) >= 3) {
            return this.getLevelCount();
        }

        int count;
        // Counts only the leading run of completed levels. If the bits for levels 0, 1 and 3 are
        // set, the result is 2.
        for(count = 0; (count < this.getLevelCount()) && (GameState.isBit(this.packedId >> 8, this.levelIds[count])); ++count) {
        }

        return count;
    }

    public final int totalScore() {
        int index;
        int total = 0;
        for(index = 0; index < this.getLevelCount(); ++index) {
            total += GameState.stars[this.packedId >> 8][this.levelIds[index]];
        }

        return total;
    }

    public final int getDisplayQuest() {
        int quest;
        if(this.packedId >> 8 == 0) {
            quest = 0;
            quest = MathUtil2.max(quest, this.getQuestIndex() - 1);
        }
        else {
            quest = this.getQuestIndex();
        }

        return quest;
    }

    public final void updateStars(int newStars) {
        int index;
        // Status only rises, so a lower star count changes neither GameState nor the stars field.
        // A count of 3 or more also sets every level's bit in this quest.
        if(newStars > GameState.getStatus(this.packedId)) {
            GameState.setStatus(this.packedId, newStars);
            this.stars = newStars;
        }

        if(newStars >= 3) {
            for(index = 0; index < this.getLevelCount(); ++index) {
                GameState.setBit(this.packedId >> 8, this.levelIds[index]);
            }
        }
    }
}
