package com.valrator.lockscreen.locker.utils;

/**
 * One cell of the 3x3 unlock pattern grid. There is one instance per row and column, so cells
 * from of() can be compared by identity.
 */
public class PatternCell {

    private static final PatternCell[][] CELLS = new PatternCell[3][3];

    static {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                CELLS[i][j] = new PatternCell(i, j);
            }
        }
    }

    private final int row;
    private final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Throws IllegalArgumentException for a row or column outside 0..2.
     */
    public static PatternCell of(int row, int column) {
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            throw new IllegalArgumentException("row " + row + ", column " + column);
        }
        return CELLS[row][column];
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
