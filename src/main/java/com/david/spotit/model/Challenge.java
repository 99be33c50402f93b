/*
 * Derives a challenge's level, part within the level, score target and time limit from one index,
 * where index = level × 3 + part. Index -1 stands for an untimed game played to GAME_END_AT_SCORE.
 */
package com.david.spotit.model;

public class Challenge {

    public static final int GAME_END_AT_SCORE = 20;
    private static final int MINIMUM_TARGET = 3;
    private static final int NUMBER_OF_PARTS_IN_LEVEL = 3;

    private final int mChallengeIndex;
    private final int mLevel;
    private final int mLevelPart;
    private int mTarget;
    private final long mTimeToSolve;

    public Challenge() {
        mChallengeIndex = -1;
        mLevel = -1;
        mLevelPart = -1;
        mTarget = GAME_END_AT_SCORE;
        mTimeToSolve = 0;
    }

    public Challenge(int level, int levelPart) {
        this(level * NUMBER_OF_PARTS_IN_LEVEL + levelPart);
    }

    public Challenge(int challengeIndex) {
        this(challengeIndex, false);
    }

    public Challenge(int challengeIndex, boolean singlePlayer) {
        mChallengeIndex = challengeIndex;
        mLevel = challengeIndex / NUMBER_OF_PARTS_IN_LEVEL;
        // In single-player mode the part is forced to 0 while the level still comes from index /
        // 3.
        mLevelPart = singlePlayer ? 0 : challengeIndex % NUMBER_OF_PARTS_IN_LEVEL;
        mTarget = mLevel / NUMBER_OF_PARTS_IN_LEVEL + MINIMUM_TARGET;

        int factor1 = 100;
        int factor2 = 7000;
        // Integer arithmetic, left to right, widened to long only at the end: index 7 gives level
        // 2, part 1, target 3, and 3·1000·9·100 / 107 = 25233, plus 7000 = 32233 ms.
        mTimeToSolve = (mLevel / NUMBER_OF_PARTS_IN_LEVEL + MINIMUM_TARGET) * 1000 * (10 - mLevelPart) * factor1 / (challengeIndex + factor1) + factor2;
    }

    public int getChallengeIndex() {
        return mChallengeIndex;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getLevelPart() {
        return mLevelPart;
    }

    public Challenge getNextPart() {
        // The untimed challenge returns itself; otherwise the one-argument constructor is used, so
        // the result is not in single-player mode.
        return mChallengeIndex < 0 ? this : new Challenge(mChallengeIndex + 1);
    }

    public int getTarget() {
        return mTarget;
    }

    public long getTimeToSolve() {
        return mTimeToSolve;
    }

    public boolean isLastLevelPart() {
        return mLevelPart + 1 == NUMBER_OF_PARTS_IN_LEVEL;
    }

    public Challenge restartLevel() {
        // Subtracting the part returns to part 0 of the same level.
        return mChallengeIndex < 0 ? this : new Challenge(mChallengeIndex - mLevelPart);
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    @Override
    public String toString() {
        return "Challenge{" +
                "mChallengeIndex=" + mChallengeIndex +
                ", mLevel=" + mLevel +
                ", mLevelPart=" + mLevelPart +
                ", mTarget=" + mTarget +
                ", mTimeToSolve=" + mTimeToSolve +
                '}';
    }
}
