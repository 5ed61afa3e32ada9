/*
 * Describes a pattern style: name, grid rows and columns, cell size, the list of PatternCell
 * objects, background, theme, title and sizing values. Everything is set once in the constructor
 * and read through getters; there are no setters.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.pattern;

import java.util.List;

public class PatternStyle {
    private String name;
    private int rows;
    private int spacing;
    private int columns;
    private List<PatternCell> cells;
    private String background;
    private LockStyle theme;
    private int width;
    private int height;
    private String caption;
    private String title;
    private int padding;
    private int margin;
    private String hint;

    public String getTitle() {
        return title;
    }

    /**
     * Parameters map to fields by position, not by name: cellWidth goes to spacing (read by
     * getCellWidth), slug to width, pid to height, state to caption, share to padding, dots to
     * margin and symbol to hint. caption has no getter.
     */
    public PatternStyle(
            String name,
            int rows,
            int cellWidth,
            int columns,
            List<PatternCell> cells,
            String background,
            String title,
            LockStyle theme,
            int slug,
            int pid,
            String state,
            int share,
            int dots,
            String symbol) {
        this.name = name;
        this.rows = rows;
        this.spacing = cellWidth;
        this.columns = columns;
        // The list is kept by reference, so getCells returns the caller's own list and changes to
        // it show through here.
        this.cells = cells;
        this.background = background;
        this.theme = theme;
        this.width = slug;
        this.height = pid;
        this.caption = state;
        this.title = title;
        this.padding = share;
        this.margin = dots;
        this.hint = symbol;
    }

    public int getMargin() {
        return margin;
    }

    public String getHint() {
        return hint;
    }

    public int getPadding() {
        return padding;
    }

    public int getCellWidth() {
        return spacing;
    }

    public int getRows() {
        return rows;
    }

    public String getName() {
        return name;
    }

    public LockStyle getTheme() {
        return theme;
    }

    public List<PatternCell> getCells() {
        return cells;
    }

    public int getColumns() {
        return columns;
    }

    public String getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
