package com.zentefen.ToolBox;

import java.util.Random;

public class GameRandom {
    private static final Random sRandom = new Random();

    /**
     * Uniform random int from 0 to n, both inclusive.
     */
    public static int getIntRandomZeroTo(int n) {
        return sRandom.nextInt(n + 1);
    }
}
