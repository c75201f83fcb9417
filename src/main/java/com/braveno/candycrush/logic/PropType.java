/*
 * Maps the image values 7 to 12 to prop kinds, and through activate expands a prop cell into the
 * list of cell indices to clear. GameLogic calls activate right after a swap, once with each cell
 * as the prop, and a null result means that cell holds no prop. Returned lists are type 8
 * ShortLists, which GameLogic scores and passes to sink.
 */
package com.braveno.candycrush.logic;

public enum PropType {
    SMALL_BOMB(7),
    BIG_BOMB(8),
    LINE_CRUSH(9),
    CROSS_CRUSH(10),
    HAMMER(11),
    COLOR_CRUSH(12);

    /**
     * Equals the image nibble GameLogic stores for a prop cell, so every code must stay within
     * 0–15.
     */
    public final int code;

    PropType(int code) {
        this.code = code;
    }

    /**
     * Collects a square of side 2·radius+1, clamped to the board and including the prop cell.
     * Radius 1 at the top-left corner clamps to rows 0–1 and cols 0–1, at most 4 cells.
     */
    private static void crushArea(ShortList list, GameLogic game, int index, int radius) {
        int row = game.rowOf(index);
        int dr = 0;
        // 当前点所在行的上下边界要先 clamp 到棋盘内。
        dr = row - radius;
        if (dr < 0) dr = 0;
        int maxDr = row + radius;
        if (maxDr >= game.getRows()) maxDr = game.getRows() - 1;

        int col = game.colOf(index);
        int minCol = col - radius;
        if (minCol < 0) minCol = 0;
        int maxDc = col + radius;
        if (maxDc >= game.getCols()) maxDc = game.getCols() - 1;
        // 外层遍历目标行，内层遍历目标列；只收集非空格子。
        while (dr <= maxDr) {
            for (int c = minCol; c <= maxDc; c++) {
                int target = game.indexOf(dr, c);
                if (game.typeAt(target) == 0) continue;
                list.add(target);
            }
            dr++;
        }
    }

    // 把 index 当前列上所有非空位置加入待消除列表，本身由调用方负责加入。
    private static void crushColumn(ShortList list, GameLogic game, int index) {
        int col = game.colOf(index);
        for (int r = 0; r < game.getRows(); r++) {
            int target = game.indexOf(r, col);
            // The prop cell is skipped because activate adds it first. That way CROSS_CRUSH lists
            // it once, even though both its row and column pass through it.
            if (target == index) continue;
            if (game.typeAt(target) == 0) continue;
            list.add(target);
        }
    }

    // 把 index 当前行上所有非空位置加入待消除列表，本身由调用方负责加入。
    private static void crushRow(ShortList list, GameLogic game, int index) {
        int row = game.rowOf(index);
        for (int c = 0; c < game.getCols(); c++) {
            int target = game.indexOf(row, c);
            if (target == index) continue;
            if (game.typeAt(target) == 0) continue;
            list.add(target);
        }
    }

    // 颜色消除：把所有与 index 图片相同的非空位置加入待消除列表。
    private static void crushColor(ShortList list, GameLogic game, int index) {
        int type = game.imageAt(index);
        int n = game.getRows() * game.getCols();
        for (int i = 0; i < n; i++) {
            if (game.typeAt(i) == 0) continue;
            if (game.imageAt(i) != type) continue;
            list.add(i);
        }
    }

    public static ShortList activate(int propIndex, int targetIndex, GameLogic game) {
        // The prop kind is read from the image nibble, not the type. Any other image returns null.
        int type = game.imageAt(propIndex);
        if (type == SMALL_BOMB.code) {
            // 小炸弹：3x3。
            ShortList list = ShortList.obtain((byte) 8);
            crushArea(list, game, propIndex, 1);
            return list;
        } else if (type == BIG_BOMB.code) {
            // 大炸弹：5x5。
            ShortList list = ShortList.obtain((byte) 8);
            crushArea(list, game, propIndex, 2);
            return list;
        } else if (type == LINE_CRUSH.code) {
            // 条纹道具：同行或同列，具体取决于交换方向。
            ShortList list = ShortList.obtain((byte) 8);
            list.add(propIndex);
            // The same row means a horizontal swap, which clears the prop's column. A vertical
            // swap clears its row.
            if (game.rowOf(propIndex) == game.rowOf(targetIndex)) {
                crushColumn(list, game, propIndex);
            } else {
                crushRow(list, game, propIndex);
            }
            return list;
        } else if (type == CROSS_CRUSH.code) {
            // 十字消除：所在整列与整行。
            ShortList list = ShortList.obtain((byte) 8);
            list.add(propIndex);
            crushColumn(list, game, propIndex);
            crushRow(list, game, propIndex);
            return list;
        } else if (type == HAMMER.code) {
            // 锤子：只消除道具自身。
            ShortList list = ShortList.obtain((byte) 8);
            list.add(propIndex);
            return list;
        } else if (type == COLOR_CRUSH.code) {
            // 颜色消除：道具自身加上与交换目标同图片的所有格子。
            ShortList list = ShortList.obtain((byte) 8);
            list.add(propIndex);
            // GameLogic has already applied the swap, so targetIndex holds the partner, and its
            // image decides which image is cleared.
            crushColor(list, game, targetIndex);
            return list;
        }
        return null;
    }
}
